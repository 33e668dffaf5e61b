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
 * provides functionality to parse umodel models
 * 
 */
public class ActivityUmodelParser extends ActivityXMIParser {

	@Override
	protected void parsePackageWithClassOfInterest(List<Element> stateMachines,
			Element pkg, String className) throws CodegenException {

		// search for class, save class name for later reference
		for (Object object : pkg.getChildren()) {
			Element e = (Element) object;

			// check for all class model elements
			String type = e.getAttributeValue("type", xmi);
			if (type == null) {
				// if no type information is given, we are not interested 
				continue;
			}

			if (type.compareTo("uml:Class") == 0) {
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
			} else if (type.compareTo("uml:SignalEvent") == 0) {
				// known type, nothing to do
			}
			// packageNames
			else if (type.compareTo("uml:Package") == 0) {
				// known type, nothing to do
			} else {
				// Types other than class, comment, signal event and package are reported and
				// skipped.
				System.out.println("Unknown type (" + type
						+ ") in package containing the class");
			}
		}// for loop over package

		// error handling
		if (selectedClass == null) {
			throw new CodegenException("Could not find class " + className
					+ " in the input file");
		}

		// search in all owned behaviors of the class of interest for activities
		for (Object object : selectedClass.getChildren("ownedBehavior")) {
			Element child = (Element) object;
			// Every ownedBehavior is expected to carry an xmi type; any type containing
			// "uml:Activity" is accepted.
			if (child.getAttributeValue("type", xmi).contains("uml:Activity")) {
				stateMachines.add(child);
			}
		}// for loop over class	
	}// parsePackageWithClassOfInterest

	@Override
	void preGetStateMachinesInClass(Element pkg, PreInfo info) {
		// A uml Package child is preferred and a uml Model child is the fallback; if neither
		// exists, info.element is null.
		info.element = pkg.getChild("Package", uml);

		// models created in umodels may have "Model"
		if (info.element == null) {
			info.element = pkg.getChild("Model", uml);
		}
	}

	@Override
	public void parseEdge(Element element, Edge edge) {

		// handle umodel specific things in edge here
		for (Object object : element.getChildren()) {
			Element e = (Element) object;
			if (e.getName().compareTo("guard") == 0) {
				// The guard text comes from the value attribute.
				String guard = e.getAttributeValue("value");
				if (guard != null) {
					edge.setGuard(guard);
				}
			}
		}// foreach child
	}// parseEdge

	@Override
	public void parseAction(Element actionElement, Action action) {

		// quick check for invalid parameters
		if ((actionElement == null) || (action == null)) {
			return;
		}

		// handle umodel specific things in Action here
		Element ownedComment = actionElement.getChild("ownedComment");
		// An action's owned comment supplies its effect, with section signs turned into line
		// breaks.
		if (ownedComment != null) {
			String effect = ownedComment.getAttributeValue("body");
			if (effect != null) {
				effect = replaceSpecialLineEndChar(effect);
				action.setEffect(effect);
			}
		}
	}

	// umodel stores line breaks as the section sign
	private String replaceSpecialLineEndChar(String text) {
		// Each section sign becomes '\n' and all other characters are kept: "a§b§c" becomes
		// "a\nb\nc". The text must not be null.
		String tmp = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u00a7') {
				c = '\n';
			}
			tmp += c;
		}
		return tmp;
	}

	@Override
	public void postProcessNotes(ActivityModel model) {
		// handle umodel specific things in this method

		for (Comment comment : this.comments) {
			String text = comment.text;
			if (text != null) {
				// Comment texts are rewritten in place; null texts are left for processNotes to
				// report.
				comment.text = replaceSpecialLineEndChar(text);
			}
		}
	}

	@Override
	public void parseActionEffect(Action action, String effect) {
		// Same conversion as for owned comments; a missing effect is skipped.
		if (effect == null)
			return;
		effect = replaceSpecialLineEndChar(effect);
		action.setEffect(effect);
	}

	@Override
	protected boolean processUnknownElements(ActivityModel model, Element nodes) {
		return false;
	}

	@Override
	void postProcessLoopNodes(ActivityModel model) {
		// handle umodel specific things in this method
	}

	@Override
	void postProcessConditionalNodes(ActivityModel model) {
		// handle umodel specific things in this method
	}

	@Override
	void toolSpecificParseConditionalNode(Element e,
			Map<String, String> localComments, ConditionalNode node) {
		genericParseConditionalNode(e, localComments, node);
	}
}
