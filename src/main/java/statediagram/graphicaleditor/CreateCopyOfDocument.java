package statediagram.graphicaleditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.filter.Filters;

/**
 * Renames the elements of an exported state (see ScXmlGen.exportFromState) so that the document
 * can be pasted next to the original without name clashes. Every state, final state, choice,
 * initial state and region gets the prefix in front of its name and id, and every transition end
 * that refers to one of them is changed the same way. References to elements outside the exported
 * subtree are kept.
 */
public class CreateCopyOfDocument {

	/**
	 * The prefix of the last copy, shared by all instances so the next copy can offer it again.
	 */
	private static String renamingPrefix = "Copy_";

	/**
	 * @return the prefix used by the last successful copy, or the default "Copy_"
	 */
	public String getRenamingPrefix() {
		return renamingPrefix;
	}

	/**
	 * Renames all elements below root in place.
	 *
	 * @param root   root element of the exported document
	 * @param prefix put in front of every name and id; null (prompt cancelled) or a prefix that is
	 *               not a valid start of a state name throws IllegalArgumentException and leaves the
	 *               document unchanged
	 */
	public void createCopyOfElements(Element root, String prefix) {
		if (prefix == null)
			throw new IllegalArgumentException("No prefix given for the copy");
		if (!new StateNameValidator().isValid(prefix))
			throw new IllegalArgumentException("The prefix '" + prefix + "' is not a valid beginning of a state name");

		List<Element> elements = new ArrayList<Element>();
		for (Element e : root.getDescendants(Filters.element()))
			elements.add(e);

		// First the names and ids the copy defines, then every attribute that defines or refers
		// to one of them.
		Map<String, String> newNames = new HashMap<String, String>();
		for (Element e : elements) {
			for (Attribute a : namingAttributes(e))
				newNames.put(a.getValue(), prefix + a.getValue());
		}

		for (Element e : elements) {
			for (Attribute a : namingAttributes(e))
				a.setValue(newNames.get(a.getValue()));

			if (e.getName().equals("Transition") || e.getName().equals("InnerTransition")) {
				renameReference(e.getAttribute("FromState"), newNames);
				renameReference(e.getAttribute("ToState"), newNames);
			}
		}

		renamingPrefix = prefix;
	}

	/**
	 * The attributes that give an element its name or id: State and Region have a name that is
	 * also their id, final states and choices have both, initial states only an id.
	 */
	private List<Attribute> namingAttributes(Element e) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		String kind = e.getName();
		if (kind.equals("State") || kind.equals("Region") || kind.equals("FinalState") || kind.equals("ChoiceState")) {
			if (e.getAttribute("Name") != null)
				attributes.add(e.getAttribute("Name"));
		}
		if (kind.equals("FinalState") || kind.equals("ChoiceState") || kind.equals("InitState")) {
			if (e.getAttribute("Id") != null)
				attributes.add(e.getAttribute("Id"));
		}
		return attributes;
	}

	private void renameReference(Attribute reference, Map<String, String> newNames) {
		if (reference == null)
			return;
		String newName = newNames.get(reference.getValue());
		if (newName != null)
			reference.setValue(newName);
	}
}
