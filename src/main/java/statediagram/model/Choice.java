package statediagram.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Choice extends AbstractPseudoState {

	private static final long serialVersionUID = 1L;

	public Choice() {
		super();
	}

	public List<String> getIncomingTransition() {
		return this.incomingTransitionIds;
	}

	public void setOutgoingTransitions(List<String> ids) {
		this.outgoingTransitionIds.clear();
		this.outgoingTransitionIds.addAll(ids);
	}

	public void clearOutgoingTransitions() {
		this.outgoingTransitionIds.clear();
	}
	
	public void clearIncomingTransitions() {
		this.incomingTransitionIds.clear();
	}
	
	public void setIncomingTransition(String id) {
		this.incomingTransitionIds.clear();
		this.incomingTransitionIds.add(id);
	}

	public void setIncomingTransitions(List<String> ids) {
		this.incomingTransitionIds.clear();
		this.incomingTransitionIds.addAll(ids);
	}

	/**
	 * Sorts the transitions from the choice by guard. But makes sure the
	 * "else" transition is at the end of the list.
	 * @param diag 
	 */
	public List<String> getOutgoingTransitionsSorted(Model diag) {
		// Keyed by guard text, so the order is alphabetical by guard. Of two transitions with the
		// same guard the last one keeps its place; the earlier one follows the sorted ones.
		Map<String, String> result = new TreeMap<String, String>();
		ArrayList<String> noMapped = new ArrayList<String>();
		for (String transId : this.outgoingTransitionIds) {
			Transition t = diag.getTransitions().getTransitionFromId(transId);
			// Every outgoing transition needs a non-null guard, because a TreeMap rejects null
			// keys.
			if (result.containsKey(t.getGuard())) {
				noMapped.add(result.get(t.getGuard()));
			}
			result.put(t.getGuard(), transId);
		}

		// Manually handle the "else" transition and appended the value at the
		// end of the list.
		List<String> resultList = null;
		// "else" would otherwise sort among the other guards, so it is pulled out and appended
		// last, e.g. {"x>1", "else", "a"} gives a, x>1, else.
		if (result.containsKey("else")) {
			String id = result.get("else");
			result.remove("else");
			resultList = new ArrayList<String>(result.values());
			resultList.addAll(noMapped);
			resultList.add(id);
		} else {
			resultList = new ArrayList<String>(result.values());
			resultList.addAll(noMapped);
		}

		return resultList;
	}
}
