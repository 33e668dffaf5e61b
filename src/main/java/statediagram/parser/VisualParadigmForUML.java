package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

/**
 * This class parsers an XMI file which was exported from Visual Paradigm for UML.
 * 
 */
public class VisualParadigmForUML extends XMIParser
{
	@Override
	final void createNamespace(final org.jdom2.Element objRootNode)
	{
		// set namespaces
		uml = objRootNode.getNamespace("uml");
		xmi = objRootNode.getNamespace("xmi");
	}

	/**
	 * Entry, exit and do texts come from the "body" attribute, with no EOL conversion.
	 */
	@Override
	final void parseEntry(final org.jdom2.Element xmlElem, final State state, String classId)
	{
		state.setOnEntry(xmlElem.getAttributeValue("body"));
	}

	/**
	 * Comments are passed through unchanged, without any keyword splitting.
	 */
	@Override
	final List<Comment> postProcessComment(final List<Comment> listCmt)
	{
		return listCmt;
	}

	@Override
	final void parseExit(final org.jdom2.Element xmlElem, final State state)
	{
		state.setOnExit(xmlElem.getAttributeValue("body"));
	}

	@Override
	final void parseDo(final org.jdom2.Element xmlElem, final State state)
	{
		state.setAction(xmlElem.getAttributeValue("body"));
	}

	@Override
	final void preGetStateMachinesInClass(final Element objClassElemOfInterest, PreInfo info)
	{
	}

	@Override
	protected final void parseTransitionDetails(final Element xmlElem, final Transition tmpTran)
	{
		List<Element> list = xmlElem.getChildren();

		for (Element xsd : list)
		{
			// + trigger
			// + guard
			// + effect -> action

			String key = xsd.getName();
			if (key.compareTo("trigger") == 0)
			{
				// here we have the idref tag
				tmpTran.setTrigger(xsd.getAttributeValue("idref", xmi));
			}
			else if (key.compareTo("guard") == 0)
			{
				Element guardDetails = xsd.getChild("specification");
				if (guardDetails != null)
				{
					tmpTran.setGuard(guardDetails.getAttributeValue("body"));
				}
			}
			else if (key.compareTo("effect") == 0)
			{
				tmpTran.setAction(xsd.getAttributeValue("body"));
			}
			else if (key.compareTo("Extension") == 0)
			{
				// NOOP
			}
		}
	}

	@Override
	protected final void parseChoice(Element objElem, Choice tmChoice) throws CodegenException
	{
		// not supported yet!!!
	}

	@Override
	protected final void parsePackageWithClassOfInterest(final List<Element> listCompositeStateMachines,
		final List<Element> listSignalEvent, final Element packageWithClassOfInterest,
		final String strClassToGenerate) throws CodegenException
	{
		// not supported yet!!!
	}

	/**
	 * starts parsing
	 * 
	 * @throws CodegenException
	 */
	@Override
	public final void parse(final Element objXmiRootNode) throws CodegenException
	{
		// Find Model node
		Element objDocModelElem = null;

		// all signal events
		List<Element> listSignalEvent = new ArrayList<Element>();

		if (objXmiRootNode == null)
		{
			throw new CodegenException("Error finding Model node in XMI file.");
		}

		// The exporter string is read before the walk down the path, because it later selects how
		// the state machine is located.
		String strExporter = showExporter(objXmiRootNode);
		createNamespace(objXmiRootNode);

		getPathInXMI();

		rootTree = new Tree();
		/*
		 * Find state machine according to path in XMI file
		 */

		// Get project element
		objDocModelElem = objXmiRootNode.getChild("Model", uml);

		if (objDocModelElem == null)
		{
			throw new CodegenException("Error finding Model node in XMI file.");
		}

		// Keeps the model root, because objDocModelElem is moved down the path in the loop below.
		final Element objModelElem = objDocModelElem;

		Element objTmpElem = objDocModelElem;
		// Each path item must name an ownedMember of the previous level. getNextLevelInProjectPath
		// throws if it does not.
		for (int i = 0; i < pathItems.length; i++)
		{
			if (Configuration.getInstance().isDebug())
			{
				// Note: if the model hierarchy is not correct below output looks odd, but works
				System.out.println(pathItems[i]);
			}
			// Find next subtree
			objTmpElem = getNextLevelInProjectPath(objDocModelElem, pathItems[i]);

			if (objTmpElem.getAttributeValue("type", xmi).compareTo("uml:Class") == 0)
			{
				// Matches node is class element

				// Get Element id
				selectedClassId = objTmpElem.getAttributeValue("id", xmi);

				// At this point objDocModelElem is still the level containing the class. The
				// comments read here are therefore the ownedComments of that parent level, not of
				// the class itself.
				List<Element> listElements = objDocModelElem.getChildren("ownedComment");
				for (Element element : listElements)
				{
					addComment(element);
				}
			}
			// Hierarchy is a tree, assign node
			objDocModelElem = objTmpElem;
		}

		// Check exporter version
		if (strExporter.equals("7.0.1"))
		{
			// For exporter "7.0.1", the last path element itself is parsed as the region.
			// Otherwise each uml:StateMachine in its ownedBehavior must have a region child.
			parseRegion(objDocModelElem, rootTree.getRoot(), false, rootTree);
		}
		else
		{
			// Look for state machines in ownedBehavior
			List<Element> listStateMachines = objDocModelElem.getChildren("ownedBehavior");
			for (Element objElement : listStateMachines)
			{
				String value = objElement.getAttributeValue("type", xmi);
				if (value.contains("uml:StateMachine"))
				{
					Element element = objElement.getChild("region");
					if (element == null)
					{
						throw new CodegenException(
							"Region missing in uml:statemachine. Send a minimal example to track down that problem");
					}
					parseRegion(element, rootTree.getRoot(), false, rootTree);
				}
			}
		}

		/*
		 * Check if statemachine/s exist in the XMI file
		 */
		// Iterate through model, check each component (state statemachine, class,...)

		List<Element> listElements = objModelElem.getChildren("ownedMember");

		// Only direct ownedMember children of the model root are scanned here. Signal events
		// nested deeper are not collected.
		for (Element objElement : listElements)
		{
			String value = objElement.getAttributeValue("type", xmi);
			if (value != null)
			{
				if (value.equals("uml:StateMachine"))
				{
					// Found a state machine

					// Statemachine found, get next level
					Element regionElemOfInterest = objElement.getChild("region");
					if (regionElemOfInterest == null)
					{
						throw new CodegenException("No transitions found in StateMachine.region");
					}
					else
					{
						parseRegion(regionElemOfInterest, null, false, null);
					}
				} // uml:StateMachine
				else if (value.equals("uml:SignalEvent"))
				{
					listSignalEvent.add(objElement);
				}
			}
		} // for

		// determine which triggers belong together
		parseUmlTrigger(listSignalEvent);

		// postprocessing
		postProcessChoices(rootTree);

		/*
		 * Non-mandatory Part #2: All found comments shall be added to the cells
		 */
		// add the comments to the model
		parseComment();

		/*
		 * Mandatory Part #2.1: Change the history states to enter, connect the history and deep history trees and define from/to
		 * of all transitions
		 */
		postprocessHistory(rootTree);

		/*
		 * All submachines are defined, now we have to recursively search through the sub machine with help of the entry and exit
		 * points and update the transitions from the main machine towards the submachine
		 */
		for (Region subRegion : rootTree.getAllRegions(rootTree.getRoot()))
		{
			// post-process submachine entry and exit points
			postProcessEntryExitPoints(subRegion.getTree());

			// post-process submachine choices
			postProcessChoices(subRegion.getTree());

			// post-process junctions
			postProcessJunctions(subRegion.getTree());
		}

		//
		// Finished parsing
		//
		if (Configuration.getInstance().isDebug())
		{
			rootTree.printTree();
			System.out.println();
			for (Transition transition : transitions)
			{
				transition.printTransition();
				System.out.println("------------------");
			}
		}
	}

	/**
	 * Gives the xmlNode of the element strElems which can be found in the xmlSubtree. If the element is not found, the
	 * function throws an exception.
	 * 
	 * @param xmlSubtree
	 * @param strElems
	 * @return the found element
	 */
	private Element getNextLevelInProjectPath(final Element xmlSubtree, final String strElems) throws CodegenException
	{
		// Returns the first ownedMember whose name matches exactly. A null subtree, a null name or
		// no match each throw a CodegenException.
		Element xmlElem = null;
		if (xmlSubtree == null)
		{
			throw new CodegenException("Can't find the statediagram.model element.");
		}
		if (strElems == null)
		{
			throw new CodegenException("Can't find the statediagram.model element.");
		}
		List<Element> objElements = xmlSubtree.getChildren("ownedMember");
		for (Element e : objElements)
		{
			String strItem = e.getAttributeValue("name");
			if (strItem != null)
			{
				if (strItem.compareTo(strElems) == 0)
				{
					xmlElem = e;
					break;
				}
			}
		}

		if (xmlElem == null)
		{
			throw new CodegenException("Can't find the statediagram.model element " + strElems);
		}
		return xmlElem;
	}
}
