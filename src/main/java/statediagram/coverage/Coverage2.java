package statediagram.coverage;

import codegen.CodegenException;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;

/**
 * Base for coverage strategies implemented through findRoutes. The model field is not assigned
 * here and must be set before getUntakenTransitions is called.
 */
public abstract class Coverage2 {
    protected ArrayList<Route2> routes = new ArrayList<Route2>();
    protected String outfileName = "testcases.xls";
    protected Model model;

    protected Coverage2() {
    }

    /**
     * Calculates the transition coverage by comparing a list of taken transitions and compare that with a set
     * of available transitions (that should be taken). As a result you get a list of transitions that were
     * not taken.
     *
     * @param taken transitions that were traversed
     * @param wantTransitions transitions that should be taken
     * @param wantTemplate when true, the coverage summary is not printed
     * @return the transitions that were not taken, ignoring initial transitions
     */
    protected List<Transition> getUntakenTransitions(List<Transition> taken, List<Transition> wantTransitions, boolean wantTemplate) {
        int cov = 0;
        /**
         * Initial transitions are transitions of type fromState==initial || fromState== Region(initial state)
         */
        int initials = wantTransitions.size();
        for (Transition tr : wantTransitions) {
            IState state = model.getStateFromIdConsideringRegions(tr.getFromStateId());
            if (state.isInitial()) {
                initials--;
            }
        }
        if (initials == 0) {
            // avoid divide by zero
            cov = 0;
            if (!wantTemplate)
                System.out.println("Coverage can't be calculated.");
        } else {
            // Integer division truncates: 7 taken out of 9 gives 77.
            cov = taken.size() * 100 / initials;
        }
        if (!wantTemplate)
            System.out.println("Transition Coverage for suggested path(s) " + cov + "%");

        List<Transition> uncovered = new ArrayList<Transition>();
        // This report ignores wantTemplate.
        if (cov < 100) {
            System.out.println("\nCoverage = " + cov + "%. Missing transitions are:");
            // Initial transitions are never listed as missing and are never added to the result.
            for (Transition trans : wantTransitions) {
                // Ignore initial transitions. All Initial transitions have to be from initial states.
                IState fromState = model.getStateFromIdConsideringRegions(trans.getFromStateId());
                if (!fromState.isInitial()) {
                    if (!containsTransition(trans, taken)) {
                        uncovered.add(trans);
                        IState fromStateRegion = model.getStateFromIdConsideringRegions(trans.getFromId());
                        IState toStateRegion = model.getStateFromIdConsideringRegions(trans.getToId());
                        System.out.println(fromStateRegion.getName() + " -> " + toStateRegion.getName() + " triggered by " + trans.getEvent());
                    }
                }
            }
            System.out.println();
        }

        return uncovered;
    }

    /**
     * A null name keeps the previous value, which starts as "testcases.xls".
     */
    public void setOutfileName(String name) {
        if (name != null)
            outfileName = name;
    }

    /**
     * Transitions match by id string, not by object identity. This is a linear scan per call.
     */
    protected boolean containsTransition(Transition trans, List<Transition> trans2) {
        for (Transition trans_2 : trans2) {
            if (trans_2.getId().compareTo(trans.getId()) == 0)
                return true;
        }
        return false;
    }

    public abstract List<Transition> findRoutes() throws CodegenException ;
}
