package statediagram.model;

import codegen.CodegenException;

import java.util.ArrayList;

/**
 * a list of all entry points used in this model.
 */
public class EntryPoints extends ArrayList<EntryPoint> {

	/**
	 * check if the entry points are valid for the code generator, i.e. that even
	 * the model is valid.
	 * 
	 * @param hsm
	 * @param diag 
	 * @throws CodegenException
	 */
	public void checkEntryPoints(Model hsm, Model diag) throws CodegenException {

		// Check that the meta model constraints are met for the entry points
		for (EntryPoint node : this) {

			int incomingCnt = node.getIncomingTransitionIds().size();
			int outgoingCnt = node.getOutgoingTransitions().size();

			// An entry point needs at least one incoming and exactly one outgoing transition. The
			// first failing point throws and stops the check.
			if (incomingCnt == 0) {
				throw new CodegenException(
						"M1048: An entry point must have at least one incoming transition, name of entry point =  " + node.getName());
			}
			if (outgoingCnt != 1) {
				throw new CodegenException(
						"M1049: An entry point must have exactly one outgoing transition, name of entry point =  " + node.getName());
			}
			String transId = node.getOutgoingTransitions().get(0);
			// The transition is taken from hsm, but its target is resolved in diag, including
			// states inside regions.
			IState target = diag.getStateFromIdConsideringRegions(hsm.getTransitions().getTransitionFromId(transId).getToStateId());
			// Rejects a missing target as well as any pseudo state target (entry, exit, choice or
			// junction).
			if ((target == null) || (target instanceof AbstractPseudoState)) {
				throw new CodegenException(
						"M1052: The target state of a transition leaving an exit or entry state must be a normal state"
						+ " (i.e. no junction or choice state), name of entry point =  " + node.getName());
			}
		}
	}

}
