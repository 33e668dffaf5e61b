/*
 * Validates every junction of a diagram before code generation and throws a CodegenException that
 * carries a numeric error code at the first broken rule. checkJunctions runs three passes in a
 * fixed order: transition counts and the outgoing transition's event or guard, then the sources of
 * incoming transitions, then the target of the outgoing transition.
 */
package statediagram.model;

import codegen.CodegenException;

import java.util.ArrayList;

public class Junctions extends ArrayList<Junction> {

	private static final long serialVersionUID = 323776666L;

	/**
	 * check if this state is syntactically ok as a Junction.
	 * <p>
	 * <ul>
	 * <li>checks the number of incoming and outgoing transitions.</li>
	 * <li>outgoing transition must not have any events or guards</li>
	 * <li>incoming transitions must not start from another pseudo state</li>
	 * </ul>
	 */
	public void checkJunctions(Model diag) throws CodegenException {
		// Must run first: the later passes read the first outgoing id without a size check.
		checkInputOutputTransitions(diag);
		checkSourceOfIncomingTransitions(diag);
		checkTargetOfOutgoingTransition(diag);
	}

	private void checkSourceOfIncomingTransitions(Model diag) throws CodegenException {
		for (Junction junction : this) {
			for (String tid : junction.getIncomingTransitionIds()) {
				Transition trans = diag.getTransitions().getTransitionFromId(tid);
				IState source = diag.getStateFromId(trans.getFromId());
				// Only choice and junction sources are rejected.
				if ((source instanceof Choice) || (source instanceof Junction)) {
					CodegenException e = new CodegenException(
							"M1046: The transitions entering a junction must not start at another pseudostate (e.g. a choice).");
					e.setErrorCode(1046);
					throw e;
				}
			}
		}
	}

	private void checkTargetOfOutgoingTransition(Model diag) throws CodegenException {
		for (Junction junction : this) {
		// Safe to index because checkInputOutputTransitions already required exactly one outgoing
		// transition.
		String tid = junction.getOutgoingTransitions().get(0);
		Transition trans = diag.getTransitions().getTransitionFromId(tid);
		IState target = diag.getStateFromId(trans.getToId());
		// Only a junction target is rejected, so a junction may still lead into a choice.
		if (target instanceof Junction) {
			CodegenException e = new CodegenException(
					"M1045: The transition leaving a junction pseudostate must not end in another pseudostate (e.g. a junction). But it can enter a choice state.");
			e.setErrorCode(1045);
			throw e;
		}
		}
	}

	private void checkInputOutputTransitions(Model diag) throws CodegenException {
		for (Junction junction : this) {
			if (junction.getOutgoingTransitions().size() != 1) {
				CodegenException e = new CodegenException(
						"M1042: A junction must not have more than one outgoing transition but found "
								+ junction.getOutgoingTransitions().size());
				e.setErrorCode(1042);
				throw e;
			}
			// Fewer than two incoming transitions only prints a warning and does not stop
			// validation.
			if (junction.getIncomingTransitionIds().size() < 2) {
				// A warning
				System.out.println(
						"M1044: A junction should have more than one incoming transitions. Otherwise the junction does not really makes sense.");
			}
			String outId = junction.getOutgoingTransitions().get(0);
			Transition out = diag.getTransitions().getTransitionFromId(outId);
			if (out.hasEvent() || out.hasGuard()) {
				CodegenException e = new CodegenException(
						"M1043: The outgoing transition of a junction must not have an event or guard defined.");
				e.setErrorCode(1043);
				throw e;
			}
		}
	}

}
