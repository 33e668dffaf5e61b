package statediagram.algorithms;

import codegen.CodegenException;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.simulator2.HsmSimulation2;
import statediagram.simulator2.InnermostActiveStates;

/**
 * Explores the reachable simulation states breadth-first. For each outgoing transition of the
 * active states it clones the simulation and fires that transition's event.
 */
public class BreadthFirstTransitions {
    private IVisitorTransitions registeredVisitor = null;

    public BreadthFirstTransitions(IVisitorTransitions visitor) {
        registeredVisitor = visitor;
    }

    /**
     * @param startState has to be non-null; the search always starts from the root of the model.
     * @param model every visitor needs access to the model
     */
    public void bfs(IState startState, Model model) throws CodegenException {
        // If the start state, the model or the visitor is null, the call does nothing. startState
        // is only checked for null; the search always begins at the model's tree root.
        if (startState != null && model != null) {
            if (registeredVisitor != null) {
                List<HsmSimulation2> next = new ArrayList<HsmSimulation2>();
                HsmSimulation2 initModel = new HsmSimulation2();
                initModel.init(model.getTree().getRoot(), model);
                next.add(initModel);
                // The initial simulation is reported as the root node. It has null from/to states,
                // an empty trigger, and its own hash code as parent id.
                registeredVisitor.visit(initModel, null /* fromActiveStates */,
                                              null /* toActiveStates */,
                                              "" /* trigger */,
                                              initModel.hashCode() /* parentId */,
                                              model);

                while (!next.isEmpty()) {
                    HsmSimulation2 sim = next.get(0);
                    next.remove(0);
                    /**
                     * Simulate all transitions reachable from actives states of
                     * current simulation state.
                     * So for each transition that is triggered by an
                     * event, create a new Sim model and make it transfer to
                     * the new state.
                     */
                    List<Transition> transitions = sim.getOutgoingTransitionsFromActiveStates(Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES);
                    for (Transition transition : transitions) {
                        // Work on a copy so the current simulation state stays unchanged.
                        HsmSimulation2 clonedSim = new HsmSimulation2(sim);
                        // Reading the innermost active states before and after sending the event
                        // gives the visitor both ends of this edge.
                        InnermostActiveStates fromActiveStates = clonedSim.getInnermostActiveStates();
                        clonedSim.sendEvent(transition.getEvent());
                        InnermostActiveStates toActiveStates = clonedSim.getInnermostActiveStates();
                        // The reached simulation state is only expanded further if the visitor
                        // returns false for this transition.
                        if (!registeredVisitor.visit(clonedSim,
                                                     fromActiveStates,
                                                     toActiveStates,
                                                     transition.getEvent(),
                                                     sim.hashCode(),
                                                     model)) {
                            // Termination depends on the visitor. Every clone it answers false for
                            // is queued and expanded again, so on a cyclic diagram the queue keeps
                            // growing until the visitor returns true.
                            next.add(clonedSim);
                        }
                    }
                }
            }
        }
    }
}
