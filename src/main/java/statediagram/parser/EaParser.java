/*
 * Reads one tool's XMI export of a UML class and its state machines, filling the format-specific
 * hooks that XMIParser calls. parsePackageWithClassOfInterest scans a package for classes,
 * comments and data types, picks the class of interest and parses its attributes and operations
 * into the shared Configuration singleton. It also collects every trigger and the class's state
 * machine behaviours into the caller's lists. The entry, exit, do, transition and connection-point
 * methods then fill model objects from individual elements. Every xmi-qualified lookup here
 * (idref, type, id) uses the namespace fields set in createNamespace, so that call must come
 * first.
 */
package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

import statediagram.model.Choice;
import statediagram.model.EntryPoint;
import statediagram.model.ExitPoint;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

/**
 * Parser for Enterprise Architects XMI format
 */
public class EaParser extends XMIParser {
	@Override
	void createNamespace(Element root) {
		// Both namespaces are read from the root element's declared prefixes and must be set
		// before any other method here runs, because later attribute lookups pass xmi explicitly.
		uml = root.getNamespace("uml");
		xmi = root.getNamespace("xmi");
	} // createNamespace( Element root )
	
	@Override
	List<Comment> postProcessComment( List<Comment> comments )
	{
		// Comments pass through unchanged: this format needs no filtering or reordering of the
		// collected comments.
		return comments;
	}
	
	/**
	 * Linear search of the inherited transitions list for the first transition whose id equals the
	 * given id; returns null when none matches, which postProcessChoices turns into an exception.
	 */
	private Transition getTransition(String id) {
		for (Transition t: transitions) {
			if (t.getId().compareTo(id) == 0) {
				return t;
			} 
		}
		return null;
	}
	
	@Override
	protected void parseExitPoint(Element eTransistions, ExitPoint exitPoint) {
		// Each child is classified by its element name: incoming and outgoing children contribute
		// their xmi:idref as a transition id, and any other child is printed and ignored.
		List<Element> transitions = eTransistions.getChildren();
		for (Iterator<Element> iterator2 = transitions.iterator(); iterator2.hasNext();) {
			Element eExitPoint = iterator2.next();
			String name = eExitPoint.getName();
			if (name.compareTo("incoming")==0) {
				exitPoint.addIncomingTransition(eExitPoint.getAttributeValue("idref", xmi));
			} else if (name.compareTo("outgoing") == 0) {
				exitPoint.addOutgoingTransition(eExitPoint.getAttributeValue("idref", xmi));
			} else {
				System.out.println("Unknown element in exitPoint: " + name );
			}
			
		}
	}

	@Override
	protected void parseEntryPoint(Element eTransistions, EntryPoint entryPoint) {
		// Same scheme as parseExitPoint: incoming and outgoing children give transition ids
		// through xmi:idref, other children are only reported on standard output.
		List<Element> transitions = eTransistions.getChildren();
		for (Iterator<Element> iterator2 = transitions.iterator(); iterator2.hasNext();) {
			Element ePoint = iterator2.next();
			String name = ePoint.getName();
			if (name.compareTo("incoming")==0) {
				entryPoint.addIncomingTransition(ePoint.getAttributeValue("idref", xmi));
			} else if (name.compareTo("outgoing") == 0) {
				entryPoint.addOutgoingTransition(ePoint.getAttributeValue("idref", xmi));
			} else {
				System.out.println("Unknown element in entryPoint\t: " + name );
			}
			
		}
	}

	@Override
	protected void postProcessChoices(Tree tree) throws CodegenException {
		// Rewires transitions so choices become real endpoints: every incoming transition gets the
		// choice as its target and every outgoing one gets it as its source. Example: choice C
		// listing incoming T1 and outgoing T2, T3 ends with T1.toState = C and T2.fromState =
		// T3.fromState = C. It needs the transitions list to be parsed already.
		List<Choice> choices = tree.getChoices();
		for (Choice c: choices) {
			List<String> incomingTransitions = c.getIncomingTransition();
			for (String idRef: incomingTransitions) {
				Transition t = getTransition(idRef);
				if (t != null) {
					t.setToState(c.getId());
					// A found transition skips the throw below, so only an id with no matching
					// transition reaches it. Transitions rewired before that point keep their new
					// endpoints.
					continue;
				}
				throw new CodegenException("Could not find transition for idref=" + idRef);
			}
			List<String> outgoingTransitions = c.getOutgoingTransitions();
			for (String idRef: outgoingTransitions) {
				Transition t = getTransition(idRef);
				if (t != null) {
					t.setFromState(c.getId());
					continue;
				}
				throw new CodegenException("Could not find transition for idref=" + idRef);
			}
		}
	}

	/**
	 * Junctions need no post-processing in this format, so this hook does nothing.
	 */
	@Override
	public void postProcessJunctions(Tree tree) throws CodegenException
	{
	} 
	
	@Override
	void parseEntry(Element eEntry, State state, String extendedProperties)
	{
		// With no ownedOperation children the element itself holds the entry action. Otherwise
		// each operation is handed to the worker in document order.
		List<Element> ownedOperations = eEntry.getChildren( "ownedOperation" );
		if ( ownedOperations.size() == 0 ) 
			parseEntryWorker( state, eEntry );
		else {
			for (Iterator<Element> iterator = ownedOperations.iterator(); iterator.hasNext();) {
				Element eOperation = iterator.next();
				parseEntryWorker( state, eOperation );
			}
		}
		
		// Look for on entry code within extended properties
		if ( extendedProperties != null ) {
			// extendedProperties holds an id: the search starts at the document root for a
			// descendant whose xmi:idref equals it. Any code found there is set after the
			// ownedOperation results above.
			Element onEntryCode = findIdRefTag( rootNode, extendedProperties );
			List<Element> onEntryProperties = new ArrayList<Element>();
			if ( onEntryCode != null ) {
				// Index 0 holds the first extendedProperties element found under the
				// tagged element.
				findCode( onEntryCode, "extendedProperties", onEntryProperties );
				if ( onEntryProperties.size() != 0 ) {
					Element e = onEntryProperties.get( 0 );
					if ( e != null ) {
						List<Element> codeElements = new ArrayList<Element>();
						// Only the first code descendant of the first extendedProperties element
						// is used, and its value attribute becomes the on-entry code.
						findCode( e, "code", codeElements );
						Element entryCode = codeElements.isEmpty() ? null : codeElements.get( 0 );
						if ( entryCode != null ) {
							String code = entryCode.getAttributeValue( "value" );
							if ( code != null ) {
								System.out.println( code );
								state.setOnEntry( code );
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Finds a element with attribute xmi:idref that matches the given id.
	 * It scans the entire XML tree within element searching for a matching
	 * id.
	 * @param node The root XML element that we start searching
	 * @param id The id string to match
	 * @throws IllegalArgumentException
	 * @return The element found, null if the element is not found
	 */
	@SuppressWarnings("unchecked")
	public Element findIdRefTag( Element node, String id ) 
			throws IllegalArgumentException
	{
		// Recursive calls always pass a child element, so this check only fires for a null node
		// from an outside caller.
		if ( node == null )
			throw new IllegalArgumentException( 
					"Internal error. Element==null in findTag()."
					+ " Please submit a bug report.");
		
		// Depth-first pre-order search over descendants only; the starting node itself is never
		// tested. Example: root > A > B with xmi:idref "x": A does not match, the search recurses
		// into A, and B is returned up through each level.
		List<Element> children = node.getChildren();
		for ( Element child : children ) {
			String idAttr = child.getAttributeValue( "idref", xmi );
			if ( idAttr != null && idAttr.equals( id ) ) {
				return child;
			} else {
				try {
					Element e = findIdRefTag( child, id );
					if ( e != null ) {
						return e;
					} 
				} catch ( IllegalArgumentException e ) {}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void findCode( Element node, String id, List<Element> childList ) throws IllegalArgumentException
	{
		// Collects every descendant whose element name (not its id attribute) equals id, in
		// depth-first pre-order, appending to childList. The search continues below a match, so
		// nested elements with the same name are all added, outer before inner.
		List<Element> children = node.getChildren();		
		for ( Element child : children ) {
			if ( child.getName().equals( id ) ) {
				childList.add( child );
			} 
			findCode( child, id, childList );
			
		}
	}

	
	
	private void parseEntryWorker(State state, Element eEntry) {
		// Body-condition text wins over the name attribute. Example: a bodyCondition with body
		// "x++;" sets "x++;\n", while none sets the name.
		String doCode = eEntry.getAttributeValue( "name" );
		String code = getBodyCondition(eEntry);
		if ( !code.isEmpty() ) {
			state.setOnEntry( code );
		} else {
			state.setOnEntry( doCode );
		}		
	}

	@Override
	void parseExit(Element eExit, State state)
	{
		List<Element> ownedOperations = eExit.getChildren( "ownedOperation" );
		if ( ownedOperations.size() == 0 ) 
			parseExitWorker( state, eExit );
		else {
			for (Iterator<Element> iterator = ownedOperations.iterator(); iterator.hasNext();) {
				Element eOperation = iterator.next();
				parseExitWorker( state, eOperation );
			}
		}			
	}
	
	private void parseExitWorker(State state, Element eExit) {
		// Same choice as for entry: body-condition text if any, otherwise the name attribute
		// becomes the exit code.
		String exitCode = eExit.getAttributeValue( "name" );
		String code = getBodyCondition(eExit);
		if ( !code.isEmpty() ) {
			state.setOnExit( code );
		} else {
			state.setOnExit( exitCode );
		}		
	}

	@Override
	void parseDo(Element eDo, State state)
	{
		// With no ownedOperation children the element itself holds the do action; otherwise each
		// operation is handed to the worker in order.
		List<Element> ownedOperations = eDo.getChildren( "ownedOperation" );
		if ( ownedOperations.size() == 0 ) 
			parseDoWorker( state, eDo );
		else {
			for (Iterator<Element> iterator = ownedOperations.iterator(); iterator.hasNext();) {
				Element eOperation = iterator.next();
				parseDoWorker( state, eOperation );
			}
		}
	}
	
	private void parseDoWorker( State state, Element eDo ) {
		// Body-condition text if any, otherwise the name attribute, becomes the state's action.
		String doCode = eDo.getAttributeValue( "name" );
		String code = getBodyCondition(eDo);
		if ( !code.isEmpty() ) {
			state.setAction( code );
		} else {
			state.setAction( doCode );
		}	
	}
	
	private String getBodyCondition(Element eDo) {
		// Joins the specification body of every bodyCondition child, each followed by a newline.
		// It returns an empty string when there are none, which is the workers' signal to fall
		// back to the name attribute.
		List<Element> bodyConditions = eDo.getChildren( "bodyCondition" );
		String code = "";
		for (Iterator<Element> iterator = bodyConditions.iterator(); iterator.hasNext();) {
			Element eCode = iterator.next();
			Element eSpecification = eCode.getChild("specification");
			if ( eSpecification != null ) {
				String attribute = eSpecification.getAttributeValue("body");
				code = code + attribute + "\n";
			} 		
		}
		return code;		
	}

	@Override
	protected void parseTransitionDetails(Element t, Transition tr) {
		// Children are matched by element name: trigger gives the xmi:idref, guard the body of its
		// specification child, effect its own body attribute. Other children are skipped without
		// notice.
		List<Element> transitions = t.getChildren();
		for (Iterator<Element> iterator2 = transitions.iterator(); iterator2.hasNext();) {
			Element e = iterator2.next();
			String name = e.getName();
			if (name.compareTo("trigger")==0) {
				tr.setTrigger(e.getAttributeValue("idref", xmi));
			} else if (name.compareTo("guard")==0) {
				Element guard = e.getChild("specification");
				if (guard != null) {
					tr.setGuard(guard.getAttributeValue("body"));
				}
			} else if (name.compareTo("effect")==0) {
				tr.setAction(e.getAttributeValue("body"));				
			}
		}		
	}

	@Override
	void preGetStateMachinesInClass(Element eClass, PreInfo pre)
	{
		// pre.element is null when the class has no Model child in the uml namespace.
		pre.element = eClass.getChild( "Model", uml ); // Assumes that the child is called "Model"
	}

	protected void parseClassOwnedOperations( Element eClass )
	{
		String name;
		// Each ownedOperation becomes one Operation. A parameter named "return" sets the return
		// type, which stays "unknownType" if absent, and every other parameter becomes an
		// OwnedAttribute in document order.
		List<Element> ownedOperations = eClass.getChildren( "ownedOperation" );
		nextOperation:
		for (Element eOwnedOperation: ownedOperations ) {
			name = eOwnedOperation.getAttributeValue( "name" );
			String visibility = eOwnedOperation.getAttributeValue( "visibility" );			
			String returnDataType = "unknownType";
			List<OwnedAttribute> operationAttributes = new ArrayList<OwnedAttribute>();
			String bodyCondition = null;
			List<Element> children = eOwnedOperation.getChildren();
			for (Element e: children) {
				if (e.getName().equals("ownedParameter")) {
					String parameterName = e.getAttributeValue("name");
					String parameterType = e.getAttributeValue("type");
					// Model-defined types are looked up by parameter type id first. Only when none
					// matches is the built-in mapping tried.
					UMLDataType umlDataType = dataTypes.get( parameterType );
					String dataType;
					if ( umlDataType == null ) {
						dataType = mapUMLDataType( parameterType );
						// mapUMLDataType returning its input unchanged means no mapping exists.
						if ( dataType.equals( parameterType ) ) {
							System.err.println( "Unknown data type (" + parameterType + ") used in operation. "
									+ "It is recommended to use own data types by adding and using 'primitive types' in your model. "
									+ "Do not use EAs built in data types." );
							// This skips the current operation, so it is never added to the
							// configuration.
							continue nextOperation;
						}
						System.out.println( "EA data type (" + parameterType + ") was mapped to '" + dataType + "'. "
								+ "It is recommended to use own data types by adding and using 'primitive types' in your model" );
					} else {
						dataType = umlDataType.name;
					}
					
					if (parameterName.equals("return")	) {
						returnDataType = dataType;
					} else {			
						OwnedAttribute oa = new OwnedAttribute();
						oa.dataType = dataType;
						oa.variableName = parameterName;
						operationAttributes.add(oa);
					}
				} else if (e.getName().equals("bodyCondition")) {
					Element spec = e.getChild("specification");
					// Each bodyCondition overwrites the previous one, so the last one in the
					// element wins.
					bodyCondition = spec.getAttributeValue("body");
				}
			}
			Operation operation = new Operation(name, visibility, returnDataType, operationAttributes, bodyCondition);
			Configuration config = Configuration.getInstance();
			// The operation is appended to the shared Configuration singleton rather than
			// returned.
			config.operations.add(operation);
		}
	}

	protected void parseClassOwnedAttributes( Element eClass )
	{
		List<Element> ownedAttributes = eClass.getChildren( "ownedAttribute" );
		if ( ownedAttributes != null ) {
			for (Element e: ownedAttributes ) {
				String type = e.getAttributeValue( "type", xmi );
				// Only children typed uml:Property become class attributes; other ownedAttribute
				// children are ignored.
				if ( type.equals( "uml:Property" )) {
					OwnedAttribute classAttribute = new OwnedAttribute();
					classAttribute.variableName = e.getAttributeValue( "name" );					
					if ( e.getAttributeValue( "visibility" ) == null ) { // Defaults to public
						classAttribute.visibility = "public";
					} else {
						// A given visibility is lowercased, so "Private" is stored as "private".
						classAttribute.visibility = e.getAttributeValue( "visibility" ).toLowerCase();
					}
					List<Element> data = e.getChildren();
					for (Element oa: data) {
						if ( oa.getName().equals( "type" )) {
							// A type child with xmi:idref names a type by id; without it the href
							// attribute is passed to the built-in mapping instead.
							String targetClass = oa.getAttributeValue( "idref", xmi );
							if ( targetClass != null ) {
								classAttribute.dataTypeId = targetClass;
								UMLDataType umlDataType = dataTypes.get( classAttribute.dataTypeId );
								if ( umlDataType == null ) {
									String dataType = mapUMLDataType(targetClass);
									if ( !dataType.equals( targetClass )) {
										classAttribute.dataType = dataType;
										System.out.println( "EA data type (" + targetClass + ") was mapped to '" 
												+ classAttribute.dataType + "'. "
												+ "It is recommended to use own data types by adding and using 'primitive types' in your model" );
									} else {
										// No data type is assigned on this path, but the attribute
										// is still added below.
										System.err.println( "Unknown data type used in class. "
												+ "Please define own data types using "
												+ "'primitive types'. Do not use EAs built in data types." );
									}
								} else {
									classAttribute.dataType = umlDataType.name;
									classAttribute.setIsClass( umlDataType.isClass );
								}
							} else {
								String datatype = oa.getAttributeValue( "href");
								String dataType = mapUMLDataType(datatype);
								if ( !dataType.equals( datatype )) {
									classAttribute.dataType = dataType;									
								} else {
									System.err.println( "Unknown data type (" + datatype + ") used in class " + 
											classAttribute.variableName + ". "
											+ "It is recommended to use own data types by adding and using 'primitive types' in your model. Do not use EAs built in data types." );
								}
							}
						} else if ( oa.getName().equals( "defaultValue" )) {
							String eaType = oa.getAttributeValue( "type", xmi );
							String defaultValue = oa.getAttributeValue( "value" );
							// String and uml:Integer defaults keep the type found above. Boolean
							// and LiteralInteger defaults replace it with the configured boolean
							// or integer type.
							if ( eaType.equals( "uml:LiteralString" ) ) {								
								classAttribute.defaultValue = defaultValue;
							} else if ( eaType.equals("uml:Integer")) {
								classAttribute.defaultValue = defaultValue;
							} else if (eaType.equals("uml:LiteralBoolean")) {
								classAttribute.defaultValue = defaultValue;
								classAttribute.dataType = Configuration.getInstance().getBOOLType();
							} else if (eaType.equals("uml:LiteralInteger")) {
								classAttribute.defaultValue = defaultValue;
								classAttribute.dataType = Configuration.getInstance().getUMLIntType();
							} else {
								System.err.println( "Unknown data type of default value of class attribute. "
										+ "Please define own data types using 'primitive types'. Do not use EAs built in data types." );
							}
							
						}
					}
					// A missing or empty default becomes "0", so every stored attribute has a
					// default. Example: value "" is stored as "0".
					if ( classAttribute.defaultValue == null || classAttribute.defaultValue.isEmpty() ) {
						System.err.println( "Missing definition of class attribute's default value ("
								+ classAttribute.variableName + "). Set to 0." );
						classAttribute.defaultValue = "0";
					}
					Configuration config = Configuration.getInstance();
					config.classAttributes.add( classAttribute );
				}
			}
		}
	}
	
	/**
	 * Find class with class of interest, and note its id and name
	 * Also find comments and data types
	 * Get list of all triggers 
	 * @param package_node
	 * @throws CodegenException 
	 */
	@Override
	protected void parsePackageWithClassOfInterest( 
			List<Element> smList,  List<Element> triggerList,
			Element package_node, String classOfInterest) 
			throws CodegenException
	{
		// Only direct children carrying xmi:type are examined. Every named class is registered as
		// a data type with the class flag set, so classes can serve as attribute types.
		for ( Element child : package_node.getChildren() ) {
			String childType = child.getAttributeValue( "type", xmi );
			String name = null;
			if ( childType == null ) continue;
			if ( childType.compareTo( "uml:Class" ) == 0 ) {
				name = child.getAttributeValue( "name" );
				if ( name == null ) continue;
				addDataType( child, true );
				if ( name.compareTo( classOfInterest ) == 0) {
					// If several classes share the wanted name, the last one in document order is
					// selected.
					selectedClass = child;
					selectedClassId = selectedClass.getAttributeValue( "id", xmi );
				}
			} else if ( childType.compareTo( "uml:Comment" ) == 0 ) {
				Comment comment = new Comment();
				comment.text = child.getAttributeValue( "body" );
				comment.id = child.getAttributeValue( "id", xmi );
				Element annotatedElement = child.getChild( "annotatedElement" );
				if ( annotatedElement != null ) {
					comment.idRef = annotatedElement.getAttributeValue( "idref", xmi );
				}
				comments.add( comment );
			} else if ( childType.compareTo( "uml:DataType" ) == 0 ) {
				addDataType( child, false );

			} else if ( childType.compareTo( "uml:PrimitiveType" ) == 0 ) {
				addDataType( child, false );
			}
		}
		// Without a selected class nothing below can run, so parsing stops with an exception.
		if ( selectedClass == null ) {
			throw new CodegenException( "Could not find class " + classOfInterest + " in the input file" );
		}
		// Attributes and operations are parsed only after the loop above has filled dataTypes,
		// which both methods consult.
		parseClassOwnedAttributes(selectedClass);
		parseClassOwnedOperations(selectedClass);
		
		List<Element> ownedBehaviors = selectedClass.getChildren( "ownedBehavior" );

		XMIParserHelper helper = new XMIParserHelper( xmi );
		// Triggers are searched across the whole document under three element names, each search
		// appending to the same triggerList.
		helper.findElement( rootNode, "uml:Trigger", "nestedClassifier", triggerList );
		helper.findElement( rootNode, "uml:Trigger", "packagedElement", triggerList );
		helper.findElement( rootNode, "uml:Trigger", "ownedMember", triggerList );
		for (Iterator<Element> iterator = ownedBehaviors.iterator(); iterator.hasNext();) {
			Element behavior = iterator.next();
			String value = behavior.getAttributeValue("type", xmi);
			// A substring test, so any type value containing uml:StateMachine is accepted as a
			// state machine behaviour.
			if (value.contains("uml:StateMachine")) {
				smList.add(behavior);				
			}
		}
	} // parsePackageWithClassOfInterest
	
	@Override
	protected void handleConnectionPoint( Element eProperty, Tree tree) throws CodegenException
	{
		// The kind attribute may be null. It is passed unchanged to the inherited
		// parseConnectionPoint, which decides between entry and exit points.
		String kind = eProperty.getAttributeValue( "kind" );
		parseConnectionPoint( tree, eProperty, kind );
	}
	
	
}
