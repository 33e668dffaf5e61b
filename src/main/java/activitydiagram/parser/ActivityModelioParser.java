package activitydiagram.parser;

import activitydiagram.model.Action;
import activitydiagram.model.ActivityModel;
import activitydiagram.model.ConditionalNode;
import activitydiagram.model.Edge;
import activitydiagram.model.LoopNode;
import activitydiagram.model.Node;

import codegen.CodegenException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * provides functionality to parse Modelio models
 * 
 */
public class ActivityModelioParser extends ActivityXMIParser {

	/**
	 * contains a mapping between UML value specification action ids in the
	 * model and their value. This is necessary because values for actions that
	 * serve as LoopNode (test or setup) are stored as uml value specifications
	 * in the model.
	 */
	HashMap<String, String> valueSpecificationAction = new HashMap<String, String>();

	@Override
	protected void parsePackageWithClassOfInterest(List<Element> stateMachines,
			Element pkg, String name) throws CodegenException {

		// search for class, save class name for later reference
		for (Object object : pkg.getChildren()) {
			Element e = (Element) object;

			// check for all class model elements
			String type = e.getAttributeValue("type", xmi);
			if (type == null) {
				// no type => we are not interested
				continue;
			}

			if (type.compareTo("uml:Class") == 0) {
				String n = e.getAttributeValue("name");
				if ((n != null) && (n.compareTo(name) == 0)) {
					selectedClass = e;
				}

			} else if (type.compareTo("uml:Comment") == 0) {
				Comment comment = new Comment();
				comment.text = e.getAttributeValue("body");
				comment.id = e.getAttributeValue("id", xmi);
				Element annotatedElem = e.getChild("annotatedElement");
				if (annotatedElem != null) {
					comment.idRef = annotatedElem.getAttributeValue("idref",
							xmi);
				}
				comments.add(comment);
			}
		}

		// error handling
		if (selectedClass == null) {
			throw new CodegenException("Could not find class " + name
					+ " in the input file");
		}

		// search in all nested content for activities or comments
		for (Object object : selectedClass.getChildren()) {
			Element child = (Element) object;
			String type = child.getAttributeValue("type", xmi);
			if (type == null) {
				// if no type information is given, we are not interested 
				continue;
			}

			// Every typed child of the class is checked, not only ownedBehavior children, and
			// matching is by substring.
			if (type.contains("uml:Activity")) {
				stateMachines.add(child);

			} else if (type.contains("uml:Comment")) {
				Comment c = new Comment();
				// Comments nested in the class take their text from a body child element and get
				// no id or idRef, unlike package-level comments, which read the body attribute.
				c.text = child.getChildText("body");
				comments.add(c);
			}
		}// for stateMachines
	}

	/**
	 * The package itself is the search root; no child lookup is needed.
	 */
	@Override
	void preGetStateMachinesInClass(Element pkg, PreInfo info) {
		// no additional search required
		info.element = pkg;
	}

	@Override
	public void parseEdge(Element element, Edge edge) {

		// handle modelio specific things in edge here
		for (Object object : element.getChildren()) {

			Element e = (Element) object;
			if (e.getName().compareTo("guard") == 0) {
				// The guard text sits in a nested body element rather than in an attribute.
				Element body = e.getChild("body");
				if (body != null) {
					String guard = body.getText();
					if (guard != null) {
						edge.setGuard(guard);
					}
				}
			}
		}
	}// parseEdge

	@Override
	public void parseAction(Element actionElement, Action action) {
		// handle modelio specific things in Action here
	}

	@Override
	public void parseActionEffect(Action action, String effect) {
		action.setEffect(effect);
	}

	@Override
	public void postProcessNotes(ActivityModel model) {
		// handle modelio specific things in this method
	}

	@Override
	protected boolean processUnknownElements(ActivityModel model, Element nodes) {

		// find ValueSepcificationActionId and label
		Attribute type = nodes.getAttribute("type", xmi);
		if (type == null) {
			return false;
		}
		// The element must have a value child; its value attribute is stored under the element's
		// xmi id, a repeated id overwrites the earlier entry, and returning true marks the element
		// as consumed.
		if (type.getValue().compareTo("uml:ValueSpecificationAction") == 0) {
			String id = nodes.getAttributeValue("id", xmi);
			Element value = nodes.getChild("value");
			String operationLabel = value.getAttributeValue("value");

			// link value specification with action
			valueSpecificationAction.put(id, operationLabel);

			// the entry for this node has been written
			return true;
		}

		return false;
	}

	@Override
	void postProcessLoopNodes(ActivityModel model) {
		// all model elements have been read at this point
		// we can link the value specifications to loop nodes
		for (Node n : model.getAllNodes()) {
			// Runs after reading because the lookup table is filled while elements are read; an id
			// with no entry sets the test or setup action to null.
			if (n instanceof LoopNode) {
				LoopNode loop = (LoopNode) n;
				// test
				loop.setTestAction(valueSpecificationAction
						.get(loop.getTestActionXMIId()));
				// setup
				loop.setSetupAction(valueSpecificationAction.get(loop
						.getSetupActionXMIId()));
			}
		}
	}

	@Override
	void postProcessConditionalNodes(ActivityModel model) {
		// all model elements have been read at this point
		// we can link the value specifications to conditional nodes
		for (Node n : model.getAllNodes()) {

			// if we have an conditional node
			if (n instanceof ConditionalNode) {

				// iterate through all its clauses and set the parse test
				for (ConditionalNode.Clause c : ((ConditionalNode) n).getClauses()) {
					// Before this call c.test holds the xmi id of a value specification action; it
					// is replaced by that action's label, or null if the id is unknown. Running it
					// a second time would look up labels as ids.
					c.setTest(valueSpecificationAction.get(c.test));
				}// iterator over any number of clauses
			}
		}// foreach node
	}// postProcessConditionalNodes

	@Override
	void toolSpecificParseConditionalNode(Element nodeElem,
			Map<String, String> localComments, ConditionalNode node) {

		// Modelio behaves totally differently that other tools
		// they link incoming and outgoing links as XML attributes instead of
		// plain XML elements

		parseMulipleIncomingOutgoingAsAttribute(nodeElem, node);

		// handle modelio specific things in conditional block
		for (Object object : nodeElem.getChildren()) {
			Element e = (Element) object;

			String name = e.getName();
			if (name.compareToIgnoreCase("clause") == 0) {

				String id = e.getAttributeValue("id", xmi);
				// The body attribute holds the id of a node element, not text; it is stored as the
				// clause body and swapped for that node's text below. The test attribute is
				// likewise an id, resolved in postProcessConditionalNodes.
				String elseClause = e.getAttributeValue("body");
				String test = e.getAttributeValue("test");

				node.addClause(elseClause, test, id, "");

			} else if (name.compareToIgnoreCase("node") == 0) {
				String id = e.getAttributeValue("id", xmi);

				Element eBody = e.getChild("body");
				// A node without a body element maps to an empty string, so clauses pointing at it
				// get an empty body instead of null.
				if (eBody != null) {
					String body = eBody.getText();
					if (body != null) {
						localComments.put(id, body);
					}
				} else {
					// if no body is given => body is empty
					localComments.put(id, "");
				}

			} else {
				// Unknown children are reported and skipped.
				System.err.println("Unknown element in ConditionalNode: "
						+ name);
				continue;
			}
		}

		// now transfers the comments to the clauses
		for (ConditionalNode.Clause clause : node.getClauses()) {
			// A clause body naming no node in localComments becomes null; localComments comes from
			// the caller and may already hold entries.
			clause.setBody(localComments.get(clause.body));
		}
	}
}
