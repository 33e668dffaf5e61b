package statediagram.model;

import codegen.CodegenException;

import java.util.ArrayList;

/**
 * a list of all exit points used in this model.
 */
public class ExitPoints extends ArrayList<ExitPoint> {

	/**
	 * check if the exit points are valid for the code generator, i.e. that even
	 * the model is valid.
	 * 
	 * @param hsm
	 * @param diag
	 * @throws CodegenException
	 */
	public void checkExitPoints(Model hsm, Model diag) throws CodegenException {

		// Check that the meta model constraints are met for the exit points
		for (ExitPoint node : this) {
			int incomingCnt = node.getIncomingTransitionIds().size();
			int outgoingCnt = node.getOutgoingTransitions().size();

			// The same counts as for entry points: at least one incoming and exactly one outgoing.
			// The first failing point throws.
			if (incomingCnt == 0) {
				throw new CodegenException(
						"M1050: An exit point must have at least one incoming transition, name of exit point = " + node.getName());
			}
			if (outgoingCnt != 1) {
				throw new CodegenException(
						"M1051: An exit point must have exactly one outgoing transition, name of exit point = " + node.getName());
			}
			String transId = node.getOutgoingTransitions().get(0);
			// Here both the transition and its target are resolved in hsm, including states inside
			// regions.
			IState target = hsm.getStateFromIdConsideringRegions(hsm.getTransitions().getTransitionFromId(transId).getToStateId());
			// Rejects a missing target as well as any pseudo state target.
			if ((target == null) || (target instanceof AbstractPseudoState)) {
				throw new CodegenException(
						"M1052: The target state of a transition leaving an exit or entry state must be a normal state"
						+ " (i.e. no junction or choice state), name of exit point =  " + node.getName());
			}
		}

	}

}
