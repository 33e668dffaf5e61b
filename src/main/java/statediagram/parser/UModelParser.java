/*
 * Reads the UModel form of an XMI export for the code generator by filling in the hooks that the
 * XMIParser base class calls. parsePackageWithClassOfInterest walks the package that holds the
 * wanted class and does four things: it registers classes, data types and primitive types in
 * dataTypes, collects comments and signal events, and picks the class by name. Only after that
 * scan does it read the class's attributes and operations, which resolve their type ids against
 * dataTypes, and gather its state machines. The state, transition and comment hooks turn UModel
 * attribute text into model text; transition trigger names carry a leading '#' or '!' marker, and
 * comments are split at keywords such as action: and header:. The namespaced lookups here depend
 * on the uml and xmi namespaces that createNamespace sets.
 */
package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom2.Element;

import statediagram.model.State;
import statediagram.model.Transition;

import tools.StringTools;

/**
 * This class parsers an XMI file which was exported from UModel
 *
 */
public class UModelParser extends XMIParser
{
	@Override
	void createNamespace(final Element objRootNode)
	{
		// Takes the namespaces bound to the uml and xmi prefixes on the document root, so later
		// lookups match whatever URIs the export declares.
		uml = objRootNode.getNamespace("uml");
		xmi = objRootNode.getNamespace("xmi");
	}

	int getNextCommentKeywordIndx(String comment, int startIndex)
	{
		// Because "stateheader:" contains "header:", both searches can hit the same keyword. The
		// earlier stateheader: start wins after sorting: in " a stateheader: b" the indices are 3
		// and 8, and 3 is returned.
		int numActionKW = comment.indexOf("action:");
		int numHeadIndx = comment.indexOf("header:");
		int numPostIndx = comment.indexOf("postAction:");
		int numStHdIndx = comment.indexOf("stateheader:");
		int unIndex = comment.indexOf("unknownStateHandler:");

		// Sorting moves the -1 results of missing keywords to the front, so the first non-negative
		// entry is the earliest keyword position. -1 is returned only when no keyword occurs.
		int[] arrIndices = { numActionKW, numHeadIndx, numPostIndx, numStHdIndx, unIndex };

		// get lowest index
		Arrays.sort(arrIndices);

		// return first positive value
		for (int i : arrIndices)
		{
			if (i >= 0)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Splits the comments at the keywords (action:, header:,...) into separate comments
	 * 
	 * @param listCmt
	 * @return the split comments
	 */
	@Override
	protected List<Comment> postProcessComment(final List<Comment> listCmt)
	{
		List<Comment> res = new ArrayList<Comment>();

		for (Comment cmt : listCmt)
		{
			// Builds a copy of the text with every '§' turned into '\n' before splitting, so both
			// the split segments and the fallback comment carry real line breaks.
			String txt = "";

			// EOL may be encoded as §
			for (int i = 0; i < cmt.text.length(); i++)
			{
				char c = cmt.text.charAt(i);
				if (c == '§')
				{
					c = '\n';
				}
				txt += c;
			}

			String txt2 = txt;
			// Each pass consumes one keyword segment, and the remainder always starts at the next
			// keyword found, so the following pass matches it. For example, "action: a=1; header:
			// #include x" yields "action:\na=1;" and then "header:\n#include x". An empty text
			// skips the loop and yields no comment at all.
			while (txt2.length() != 0)
			{
				if (txt2.startsWith("action:"))
				{
					// remove keyword
					String rest = txt2.substring("action:".length());

					// check if there are more comments
					int found = getNextCommentKeywordIndx(rest, 0);

					Comment c = new Comment(cmt);
					// found is measured within rest, so rest.substring(0, found) is exactly the
					// text up to the next keyword; in the example above, found is 6.
					if (found < 0)
					{
						// no further keywords
						c.text = "action:" + '\n' + rest.trim();
						txt2 = "";
					}
					else
					{
						// further keywords
						c.text = "action:" + '\n' + rest.substring(0, found).trim();
						txt2 = rest.substring(found);
					}
					res.add(c);
				}
				else if (txt2.startsWith("header:"))
				{
					// remove keyword
					String rest = txt2.substring("header:".length());

					// check if there are more comments
					int found = getNextCommentKeywordIndx(rest, 0);

					Comment c = new Comment(cmt);
					if (found < 0)
					{
						// no further keywords
						c.text = "header:" + '\n' + rest.trim();
						txt2 = "";
					}
					else
					{
						// further keywords
						c.text = "header:" + '\n' + rest.substring(0, found).trim();
						txt2 = rest.substring(found);
					}
					res.add(c);
				}
				else if (txt2.startsWith("unknownStateHandler:"))
				{
					// remove keyword
					String rest = txt2.substring("unknownStateHandler:".length());

					// check if there are more comments
					int found = getNextCommentKeywordIndx(rest, 0);

					Comment c = new Comment(cmt);
					if (found < 0)
					{
						// no further keywords
						c.text = "unknownStateHandler:" + '\n' + rest.trim();
						txt2 = "";
					}
					else
					{
						// further keywords
						c.text = "unknownStateHandler:" + '\n' + rest.substring(0, found).trim();
						txt2 = rest.substring(found);
					}
					res.add(c);
				}
				else if (txt2.startsWith("postAction:"))
				{
					// remove keyword
					String rest = txt2.substring("postAction:".length());

					// check if there are more comments
					int found = getNextCommentKeywordIndx(rest, 0);

					Comment c = new Comment(cmt);
					if (found < 0)
					{
						// no further keywords
						c.text = "postAction:" + '\n' + rest.trim();
						txt2 = "";
					}
					else
					{
						// further keywords
						c.text = "postAction:" + '\n' + rest.substring(0, found).trim();
						txt2 = rest.substring(found);
					}
					res.add(c);
				}
				else if (txt2.startsWith("stateheader:"))
				{
					// remove keyword
					String rest = txt2.substring("stateheader:".length());

					// check if there are more comments
					int found = getNextCommentKeywordIndx(rest, 0);

					Comment c = new Comment(cmt);
					if (found < 0)
					{
						// no further keywords
						c.text = "stateheader:" + '\n' + rest.trim();
						txt2 = "";
					}
					else
					{
						// further keywords
						c.text = "stateheader:" + '\n' + rest.substring(0, found).trim();
						txt2 = rest.substring(found);
					}
					res.add(c);
				}
				else
				{
					// Text that does not start with a keyword, including text with blanks before
					// its first keyword, is passed on whole as a single comment and ends the loop.
					Comment c = new Comment(cmt);
					c.text = txt;
					res.add(c);

					txt2 = "";
				}
			}
		}
		return res;
	}

	@Override
	void preGetStateMachinesInClass(final Element objClassElemOfInterest, PreInfo info)
	{
		// Looks for a uml:Package child first and falls back to the uml:Model child; if neither
		// exists, info.element stays null.
		info.element = objClassElemOfInterest.getChild("Package", uml);
		if (info.element == null)
		{
			// fall back to the Model element
			info.element = objClassElemOfInterest.getChild("Model", uml);
		}

	}

	@Override
	void parseEntry(Element xmlElem, State state, String currTreeIndx)
	{
		// UModel keeps the text of entry, exit and do behaviours in the name attribute, which is
		// passed through StringTools.changeEolEscapeSequence before it is stored.
		state.setOnEntry(StringTools.changeEolEscapeSequence(xmlElem.getAttributeValue("name")));
	}

	@Override
	void parseExit(Element xmlElem, State state)
	{
		state.setOnExit(StringTools.changeEolEscapeSequence(xmlElem.getAttributeValue("name")));
	}

	@Override
	void parseDo(Element xmlElem, State state)
	{
		state.setAction(StringTools.changeEolEscapeSequence(xmlElem.getAttributeValue("name")));
	}

	@Override
	protected void parseTransitionDetails(final Element xmlElem, final Transition tmpTran)
	{
		List<Element> list = xmlElem.getChildren();

		// Only trigger, guard and effect children are read; any other child is ignored.
		for (Element embeddedElem : list)
		{
			String key = embeddedElem.getName();
			if (key.compareTo("trigger") == 0)
			{
				String event = embeddedElem.getAttributeValue("name");

				// The first character of the trigger name selects its kind. "#x>0" marks a
				// condition with event "x>0", "!evTick" marks an externally defined trigger with
				// event "evTick", and any other name is kept whole as a plain event.
				if (event.charAt(0) == '#')
				{
					// condition
					tmpTran.setIsCondtion();
					tmpTran.setEvent(StringTools.changeEolEscapeSequence(event.substring(1)));
				}
				else if (event.charAt(0) == '!')
				{
					// externally defined trigger
					tmpTran.setEvent(StringTools.changeEolEscapeSequence(event.substring(1)));
					tmpTran.setIsExternallyDefined();
				}
				else
				{
					// plain trigger
					tmpTran.setEvent(StringTools.changeEolEscapeSequence(event));
				}
			}
			else if (key.compareTo("guard") == 0)
			{
				// A guard without a specification child leaves the transition's guard unset. Guard
				// text comes from the value attribute, while effects use name.
				Element guardDetails = embeddedElem.getChild("specification");
				if (guardDetails != null)
				{
					tmpTran.setGuard(StringTools.changeEolEscapeSequence(guardDetails.getAttributeValue("value")));
				}
			}
			else if (key.compareTo("effect") == 0)
			{
				tmpTran.setAction(StringTools.changeEolEscapeSequence(embeddedElem.getAttributeValue("name")));
			}
		}
	}

	protected void parseClassOwnedAttributes(final Element objClassElement)
	{
		List<Element> objAttributes = objClassElement.getChildren("ownedAttribute");

		if (objAttributes != null)
		{
			for (Element objElem : objAttributes)
			{
				// Read attributes only from classes and not from relations
				String type = objElem.getAttributeValue("type", xmi);
				// Only children whose xmi:type is uml:Property are read. The plain type attribute
				// read further down is a different attribute that holds the id of the data type.
				if (type.equals("uml:Property"))
				{
					OwnedAttribute node = new OwnedAttribute();

					// read the name
					node.variableName = objElem.getAttributeValue("name");

					// read the visibility (is optional)
					if (objElem.getAttributeValue("visibility") == null)
					{
						// A missing visibility defaults to public, and given values are
						// lower-cased.
						node.visibility = "public";
					}
					else
					{
						node.visibility = objElem.getAttributeValue("visibility").toLowerCase();
					}

					// read if aggregation
					node.setAggregation(objElem.getAttributeValue("aggregation"));

					// read if association
					node.setAssociation(objElem.getAttributeValue("association"));

					// read the data type
					String xmiid = objElem.getAttributeValue("type");
					// dataTypes is filled through addDataType during the package scan in
					// parsePackageWithClassOfInterest, which runs before this method. An id not
					// found there drops the attribute and prints only a message.
					UMLDataType objType = dataTypes.get(xmiid);
					if (objType != null)
					{
						node.dataType = objType.name;
						node.setIsClass(objType.isClass);

						// read default value and multiplicity
						for (Element objAttributeChild : objElem.getChildren())
						{
							if (objAttributeChild.getName().equals("defaultValue"))
							{
								String type2 = objAttributeChild.getAttributeValue("type", xmi);

								String defaultVal = objAttributeChild.getAttributeValue("value");
								// Only a uml:LiteralString default is taken as written; any other
								// literal kind becomes "0".
								if (type2.equals("uml:LiteralString"))
								{
									// default value is a string --- perfect
									node.defaultValue = defaultVal;
								}
								else
								{
									System.err.println("Unknown type for default value of attribute " + node.variableName
										+ ". Please send a minimal example for problem analysis.");
									node.defaultValue = "0";
								}
							}
							else if (objAttributeChild.getName().equals("lowerValue"))
							{
								node.setLowerValue(objAttributeChild.getAttributeValue("value"));
							}
							else if (objAttributeChild.getName().equals("upperValue"))
							{
								node.setUpperValue(objAttributeChild.getAttributeValue("value"));
							}
						}

						// default value should be defined
						if (node.defaultValue == null || node.defaultValue.isEmpty())
						{
							// A default left null or empty, whether absent or an empty literal, is
							// replaced by "0", so every attribute added to the configuration has a
							// default value.
							System.err.println("Missing definition of class attribute's default value (" + node.variableName
								+ "). Set to 0.");
							node.defaultValue = "0";
						}

						// node is ready -> add it
						Configuration.getInstance().classAttributes.add(node);
					}
					else
					{
						System.err.println("Unknown data type used in class for attribute " + node.variableName
							+ ". Please define own data types using 'primitive types'.");
					}
				}
			}
		}
	}

	/**
	 * Parses the operations that belong to the class and adds them to the configuration
	 * 
	 * @param rootNode
	 */
	private void parseClassOwnedOperations(final Element rootNode)
	{
		// The label lets a parameter problem abandon the whole operation and move on to the next
		// ownedOperation.
		nextOperation:
		for (Element objElem : rootNode.getChildren("ownedOperation"))
		{
			String name = objElem.getAttributeValue("name");
			String visibility = objElem.getAttributeValue("visibility");
			// returnType stays "unknownType" unless a parameter named return supplies it. body is
			// never assigned here, so every Operation is built with a null body.
			String returnType = "unknownType";
			String body = null;

			List<OwnedAttribute> listparams = new ArrayList<OwnedAttribute>();
			for (Element params : objElem.getChildren())
			{
				if (params.getName().equals("ownedParameter"))
				{
					String parameterName = params.getAttributeValue("name");
					String dataType = params.getAttributeValue("type");

					if (dataType == null)
					{
						System.err.println("Unknown data type for parameter '" + parameterName
							+ "' used in operation. It is recommended to use own data types by adding and using 'primitive types' in your model. Do not use EAs built in data types.");
						// The current operation is then not added. Later ownedOperations are
						// still parsed.
						continue nextOperation;
					}
					else
					{
						UMLDataType objType = dataTypes.get(dataType);
						// Type ids not declared in the model go through mapUMLDataType. An
						// unchanged result means no mapping exists and the operation is skipped; a
						// changed result replaces the id.
						if (objType == null)
						{
							// try to map the umodel datatype to common data type
							String type = mapUMLDataType(dataType);
							if (type.equals(dataType))
							{
								System.err
									.println("Unknown data type ("
										+ dataType
										+ ") used in operation. It is recommended to use own data types by adding and using 'primitive types' in your model. Do not use UModel's built in data types.");
								continue nextOperation;
							}
							else
							{
								// known umodel data type, mapped to type
								System.out.println("Umodel data type (" + dataType + ") was mapped to '" + type
									+ "'. It is recommended to use own data types by adding and using 'primitive types' in your model");
							}

							dataType = type;
						}
						else
						{
							dataType = objType.name;
						}
					}

					// found parameter
					if (parameterName.equals("return"))
					{
						// Return parameter
						returnType = dataType;
					}
					else
					{
						// not the return parameter
						OwnedAttribute objAttr = new OwnedAttribute();
						// Non-return parameters keep their document order in listparams; the
						// parameter named return only sets returnType.
						objAttr.dataType = dataType;
						objAttr.variableName = parameterName;
						listparams.add(objAttr);
					}
				}
			}
			Operation objStateOp = new Operation(name, visibility, returnType, listparams, body);
			// The finished operation goes to the shared Configuration singleton, next to the class
			// attributes.
			Configuration.getInstance().operations.add(objStateOp);
		}
	}

	@Override
	protected void parsePackageWithClassOfInterest(final List<Element> listCompositeStateMachines,
		final List<Element> listSignalEvent, final Element packageWithClassOfInterest,
		final String strClassToGenerate) throws CodegenException
	{
		// Start browsing package for classes
		for (Element objElement : packageWithClassOfInterest.getChildren())
		{
			String value = objElement.getAttributeValue("type", xmi);
			// Skip elements without xmi type
			if (value == null)
			{
				continue;
			}
			else if (value.compareTo("uml:Class") == 0)
			{
				// found a class
				String strName = objElement.getAttributeValue("name");
				// Every class in the package, not only the selected one, is registered as a data
				// type with isClass true, so attributes typed by another class of the package
				// resolve and are flagged as class-typed.
				addDataType(objElement, true);

				// Check if class is class of interest
				if (strName.compareTo(strClassToGenerate) == 0)
				{
					// found class of interest
					this.selectedClass = objElement;
					// If several classes share the wanted name, the last one scanned is kept.
					this.selectedClassId = objElement.getAttributeValue("id", xmi);
				}
			}
			else if (value.compareTo("uml:Comment") == 0)
			{
				Comment objCmt = new Comment();
				objCmt.text = objElement.getAttributeValue("body");
				objCmt.id = objElement.getAttributeValue("id", xmi);

				Element objAnnotatedElement = objElement.getChild("annotatedElement");
				if (objAnnotatedElement != null)
				{
					// idRef links the comment to the element it annotates; without an
					// annotatedElement child it stays unset.
					objCmt.idRef = objAnnotatedElement.getAttributeValue("idref", xmi);
				}

				comments.add(objCmt);
			}
			else if (value.compareTo("uml:SignalEvent") == 0)
			{
				listSignalEvent.add(objElement);
			}
			else if (value.compareTo("uml:Package") == 0)
			{
				// NOOP
			}
			else if (value.compareTo("uml:DataType") == 0)
			{
				addDataType(objElement, false);
			}
			else if (value.compareTo("uml:PrimitiveType") == 0)
			{
				addDataType(objElement, false);
			}
			else if (value.compareTo("uml:Association") == 0)
			{
				// NOOP
			}
			else
			{
				System.out.println("Unknown type (" + value + ") in package containing the class");
			}
		}

		// Attributes and operations are read only after the whole package has been scanned,
		// because their type ids are resolved through the dataTypes entries registered above.
		if (selectedClass == null)
		{
			throw new CodegenException("Could not find class " + strClassToGenerate + " in the input file");
		}

		// get all attributes of the class
		parseClassOwnedAttributes(selectedClass);

		// get all operations of the class
		parseClassOwnedOperations(selectedClass);

		/*
		 * Check if there is state machine in class
		 */
		List<Element> listStateMachines = selectedClass.getChildren("ownedBehavior");
		for (Element objElement : listStateMachines)
		{
			String value = objElement.getAttributeValue("type", xmi);
			// Only ownedBehavior children whose xmi:type contains uml:StateMachine are handed back
			// to the caller through listCompositeStateMachines.
			if (value.contains("uml:StateMachine"))
			{
				listCompositeStateMachines.add(objElement);
			}
		}

		// Check if class has comment
		Element objComment = selectedClass.getChild("ownedComment");
		// getChild returns only the first ownedComment. Its idRef is set to the class's own
		// xmi:id, which ties the comment to the class instead of to an annotatedElement.
		if (objComment != null)
		{
			String value = objComment.getAttributeValue("type", xmi);
			if (value.contains("uml:Comment"))
			{
				Comment objCmt = new Comment();
				objCmt.text = objComment.getAttributeValue("body");
				objCmt.id = objComment.getAttributeValue("id", xmi);
				objCmt.idRef = selectedClass.getAttributeValue("id", xmi);
				comments.add(objCmt);
			}
		}
	}

}
