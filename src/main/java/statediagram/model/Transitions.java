/*
 * Keeps the transitions of a diagram in one list and finds them by id. addTransition refuses null
 * and ids already present, but addTransitions, add and setTransitions store their input without
 * that check. Readers get either an unmodifiable live view or a shallow copy of the list.
 */
package statediagram.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides a list of transitions with some checks for unique identification.
 * 
 *
 */
public class Transitions implements Serializable {
    private static final long serialVersionUID = 5527179852269773086L;
    private List<Transition> transitions = new ArrayList<Transition>();

    /**
     * Linear scan by id equality; every stored transition must have a non-null id.
     */
    private boolean transitionsWithSameIdExists(Transition trans) {
        for (Transition transition : transitions) {
            if (transition.getId().equals(trans.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Live view: later additions show through, and mutating it throws
     * UnsupportedOperationException, though the Transition objects themselves stay mutable.
     */
    public List<Transition> getReadOnly() {
        return Collections.unmodifiableList(transitions);
    }

    /**
     * Shallow copy: a new list holding the same Transition objects. The cast requires the backing
     * list to be an ArrayList.
     */
    public ArrayList<Transition> getClone() {
        @SuppressWarnings("unchecked")
        ArrayList<Transition> result = (ArrayList<Transition>) ((ArrayList<Transition>) transitions).clone();
        return result;
    }

    public Transition getTransitionFromId(String id) {
        for (Transition trans: getReadOnly()) {
            // Using unique id
            if (trans.getId().equals(id)) {
                return trans;
            }
        }
        return null;
    }

    /**
     * Same search as getTransitionFromId but walks the backing list directly; both return the
     * first match or null.
     */
    public Transition getTransitionFromIdReadWrite(String id) {
        for (Transition trans: transitions) {
            // Using unique id
            if (trans.getId().equals(id)) {
                return trans;
            }
        }
        return null;
    }

    /**
     * FIXME: What about checks for unique transition identifiers?
     * @param transitions
     */
    public void setTransitions(List<Transition> transitions) {
        // Keeps the caller's list by reference, so later changes on either side are shared.
        this.transitions = transitions;
    }

    public void addTransitions(List<Transition> toAdd) {
        transitions.addAll(toAdd);
    }

    public void addTransition(Transition newTransition) {
        // Null and duplicate ids are both dropped with the same console message and no exception,
        // so callers cannot tell whether the add happened.
        if ( (newTransition == null) || transitionsWithSameIdExists(newTransition)) {
            System.out.println("addTransition error: Transition with id exists already\n");
            return;
        }
        transitions.add(newTransition);
    }

    /**
     * Transition does not override equals, so this removes by identity.
     */
    void remove(Transition transition) {
        transitions.remove(transition);
    }

    void removeAll(List<Transition> filtered) {
        transitions.removeAll(filtered);
    }

    void add(Transition transition) {
        transitions.add(transition);
    }

    public int size() {
        return transitions.size();
    }

}
