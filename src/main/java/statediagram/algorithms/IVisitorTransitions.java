/*
 * Callback for BreadthFirstTransitions: the reached simulation, the innermost states before and
 * after, the trigger, and the parent's hash code; false marks the simulation for expansion.
 */
package statediagram.algorithms;

import codegen.CodegenException;

import statediagram.model.Model;
import statediagram.simulator2.HsmSimulation2;
import statediagram.simulator2.InnermostActiveStates;

public interface IVisitorTransitions {
    boolean visit(HsmSimulation2 model,
                  InnermostActiveStates from,
                  InnermostActiveStates to,
                  String trigger,
                  int parentId,
                  Model m)
            throws CodegenException;
}
