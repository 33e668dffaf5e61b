package statediagram.simulator;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.Transition;

/**
 * The table of event strings ("event" or "event[guard]") of a machine. Generated trace code
 * refers to an event by its index in this table; the simulation coverage counts the entries.
 * Each string is stored once, in the order of the given transitions; transitions without
 * event and guard (e.g. initial ones) are left out.
 */
public class EventMap {

	private final List<String> transitionArray = new ArrayList<String>();
	private final List<Transition> rawTransitions = new ArrayList<Transition>();

	/**
	 * @param transitions transitions whose guard is folded into the event text, as
	 *        Model.getCombinationOfEventGuard gives them
	 */
	public void initialize(List<Transition> transitions) {
		transitionArray.clear();
		rawTransitions.clear();
		for (Transition t : transitions) {
			String eventGuard = t.toStringWithOutAction();
			if (eventGuard.isEmpty() || transitionArray.contains(eventGuard))
				continue;
			transitionArray.add(eventGuard);
			rawTransitions.add(t);
		}
	}

	public List<String> getTransitionArray() {
		return transitionArray;
	}

	public List<Transition> getRawTransitions() {
		return rawTransitions;
	}

	public int size() {
		return transitionArray.size();
	}

	/**
	 * @return the index of the transition's event (with the given guard) in the table, as text;
	 *         "-1" if the table does not hold it
	 */
	public String getRefFromTransition(Transition t, String guard) {
		String eventGuard = (t.getEvent() == null) ? "" : t.getEvent();
		if (guard != null && guard.length() != 0)
			eventGuard += "[" + guard + "]";
		return String.valueOf(transitionArray.indexOf(eventGuard));
	}
}
