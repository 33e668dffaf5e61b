package statediagram.hsmgen2.cppgen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

/**
 * C++ code that marks an event as processed, so that a parent state does not handle an event a
 * sub state (or region) already consumed.
 */
public class CppEventImplementation implements IEvent {

	private static final String CONSUMED_VAR = "evConsumed";

	@Override
	public String getCheckIfEventProcessedCode() {
		return "if(" + CONSUMED_VAR + "==0U){";
	}

	@Override
	public String getSetEventProcessedCode(Transition transition) {
		// Condition transitions store 16U, normal ones 1U. Both fail the ==0U check.
		if (transition.isCondition()) {
			return CONSUMED_VAR + "=16U;";
		} else {
			return CONSUMED_VAR + "=1U;";
		}
	}

	@Override
	public String getCheckIfEventProcessedCodeEnd() {
		return "}";
	}

	/**
	 * CppGen wraps this literal in a static_cast to the configured return type.
	 */
	@Override
	public String getEventProcessedInitValue() {
		return "0U";
	}
}
