/*
 * Tracks which event-guard transitions of a model have been fired during an interactive run. The
 * constructor builds an EventMap from the model's transitions, with quotation marks escaped and
 * choices kept. Its guard strings and transitions fill three lists. sendEvent moves each new guard
 * from the remaining lists into the taken list. getCoverage and the two getters then report
 * progress. The getters return the live lists, so callers see later updates and can change the
 * state.
 */
package statediagram.coverage;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;
import statediagram.simulator2.HsmSimulation2;

public class InteractivePathCoverage {
    private List<String> listOfEventGuards = new ArrayList<String>();
    /**
     * This copy is never shrunk, so a guard that was already taken is still recognised as known.
     * The remaining list can therefore drop it.
     */
    private List<String> listOfEscapedEventGuardsForInternalChecksOnly = new ArrayList<String>();
    private List<String> takenTransitions = new ArrayList<String>(); // takenTransitions has eventGuards with escaped Characters
    private int noTransitions = 0;
    EventMap eventMap;
    private List<Transition> listOfTransitons = new ArrayList<Transition>();


    public InteractivePathCoverage(Model model, HsmSimulation2 sim) {
        assert(model != null);
        assert(sim != null);

        eventMap = new EventMap();
        List<Transition> curList = model.getCombinationOfEventGuard(model.getTransitions().getReadOnly(),
                Model.TYPE_OF_ESCAPING.ESCAPE_QUOTATiON_MARKS,
                Model.CHOICE_HANDLING.KEEP_TRANS2_COICES, true);
        eventMap.initialize(curList);
        listOfEventGuards.addAll(eventMap.getTransitionArray());
        listOfEscapedEventGuardsForInternalChecksOnly.addAll(eventMap.getTransitionArray());
        listOfTransitons.addAll(eventMap.getRawTransitions());
        noTransitions = eventMap.size();
        assert(eventMap.size() != 0);
    }

    /**
     * Integer percentage that rounds down. For example, 3 taken of 8 guards gives 300 / 8 = 37. It
     * relies on the map being non-empty.
     */
    public final int getCoverage() {
        //takenTransitions has eventGuards with escaped Characters
        return (takenTransitions.size()* 100)/ noTransitions;
    }

    public final void sendEvent(String eventGuard) {
        if (eventGuard == null)
            return;
        if (eventGuard.isEmpty())
            return;

        // eventGuard list is an escaped list. So eventGuard entrance has to be escaped in the same way.
        if (!isKnownEvent(eventGuard))
            return;

        // transitions has eventGuards with escaped Characters
        if (!takenTransitions.contains(eventGuard)) {
            takenTransitions.add(eventGuard);
            // A known guard that has not been taken yet is still in the remaining list, so indexOf
            // finds a valid index.
            int idx = listOfEventGuards.indexOf(eventGuard);
            listOfEventGuards.remove(idx);
            // Only the first matching transition is removed. The break also leaves the for-each
            // loop before its iterator advances over the changed list, which would otherwise throw
            // ConcurrentModificationException.
            for (Transition t : listOfTransitons) {
                if (t.equalsTo(eventGuard)) {
                    listOfTransitons.remove(t);
                    break;
                }
            }
        }
    }

    /**
     * Compares by string content, so the caller must escape the guard the same way the constructor
     * did.
     */
    private boolean isKnownEvent(String escapedEventGuard) {
        for (String s : listOfEscapedEventGuardsForInternalChecksOnly) {
            if (s.compareTo(escapedEventGuard) == 0)
                return true;
        }
        return false;
    }

    public final List<String> getRemainingTransitions() {
        return listOfEventGuards; // listOfEventGuards is filtered for traversed transitions
    }

    public final List<Transition> getRemainingTransitionObjects() {
        return listOfTransitons;
    }
}
