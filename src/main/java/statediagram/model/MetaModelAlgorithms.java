package statediagram.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetaModelAlgorithms {

	/**
	 * @param hsm
	 * @param ignoreExternal
	 * @return the map with a list for each event, containing the names of all states the event starts from.
	 */
	public Map<String, Set<String>> getEventsAndStateNamesTheyStartFrom(Model hsm, boolean ignoreExternal) {
		Map<String, Set<String>> result = new HashMap<String, Set<String>>();

		// Externally defined transitions are skipped only when ignoreExternal is true.
		for (Transition transition : hsm.getEventTransitions()) {
			if (transition.getIsExternallyDefined() && ignoreExternal) {
				continue;
			}

			String event = transition.getEvent();
			// Null or blank (whitespace-only) events are left out of the map entirely.
			if (event != null && !event.isBlank()) {
				Set<String> availableStates = null;
				
				if (result.containsKey(event)) {
					availableStates = result.get(event);
				} else {
					availableStates = new HashSet<String>();
				}
				
				// The sets hold names, so states that share a name collapse into one entry.
				// Sources that cannot be resolved are recorded as "unknown".
				IState srcState = hsm.getStateFromIdConsideringRegions(transition.getFromStateId());
				
				// name of the fromState is "unknown" if the source state can't be found
				String srcName = "";
				if (srcState == null) {
					srcName = "unknown";
				} else {
					srcName = srcState.getName();
				}

				availableStates.add(srcName);
				result.put(event, availableStates);
			}
		}


		return result;
	}

}
