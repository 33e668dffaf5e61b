package activitydiagram.parser;

import activitydiagram.model.Action;
import activitydiagram.model.ActivityModel;
import activitydiagram.model.ConditionalNode;
import activitydiagram.model.Edge;

import codegen.CodegenException;

import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 * provides functionality to parse enterprise architect models
 * 
 */
public class ActivityEaParser extends ActivityXMIParser {

	/**
	 * sets information parameter info
	 */
	@Override
	void preGetStateMachinesInClass(Element pkg, PreInfo info) {
		// This format places the content under a uml Model child of the given element; if there is
		// none, info.element is null.
		info.element = pkg.getChild("Model", uml);
	}

	/**
	 * looks up the class of interest in the package, records comments of the
	 * package and collects the activities owned by the class
	 */
	@Override
	protected void parsePackageWithClassOfInterest(List<Element> stateMachines,
			Element pkg, String className) throws CodegenException {

		// search for class, save class name for later reference
		for (Object object : pkg.getChildren()) {
			Element e = (Element) object;

			// check for all class model elements
			String type = e.getAttributeValue("type", xmi);
			if (type == null) {
				// no type => we are not interested
				continue;
			}

			// Names match exactly and case-sensitively; if several classes share the name, the
			// last one in document order is kept.
			if (type.compareTo("uml:Class") == 0) {
				// class
				String n = e.getAttributeValue("name");
				if ((n != null) && (n.compareTo(className) == 0)) {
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
			throw new CodegenException("Could not find class " + className
					+ " in the input file");
		}

		// search in all owned behaviors for activities
		for (Object object : selectedClass.getChildren("ownedBehavior")) {
			Element child = (Element) object;
			// Every ownedBehavior is expected to carry an xmi type; any type containing
			// "uml:Activity" is accepted.
			if (child.getAttributeValue("type", xmi).contains("uml:Activity")) {
				stateMachines.add(child);
			}
		}
	}

	@Override
	protected boolean processUnknownElements(ActivityModel model, Element nodes) {
		// Returning false tells the caller the element was not handled here.
		return false;
	}

	@Override
	public void parseEdge(Element element, Edge edge) {

		// handle ea specific things in edge here
		for (Object object : element.getChildren()) {

			Element e = (Element) object;
			if (e.getName().compareTo("guard") == 0) {
				String guard = e.getAttributeValue("body");
				// A guard child without a body attribute leaves the edge unchanged.
				if (guard != null) {
					edge.setGuard(guard);
				}
			}
		}
	}// parseEdge

	@Override
	public void parseAction(Element actionElement, Action action) {
		// handel ea specific things in Action here
	}

	@Override
	public void postProcessNotes(ActivityModel model) {
		// handel ea specific things in this method
	}

	@Override
	public void parseActionEffect(Action action, String effect) {
		// The effect text is taken as is, with no character conversion.
		action.setEffect(effect);
	}

	@Override
	void postProcessLoopNodes(ActivityModel model) {
		// handel ea specific things in this method
	}

	@Override
	void postProcessConditionalNodes(ActivityModel model) {
		// handel ea specific things in this method
	}

	@Override
	void toolSpecificParseConditionalNode(Element e,
			Map<String, String> localComments, ConditionalNode node) {
		genericParseConditionalNode(e, localComments, node);
	}
}
