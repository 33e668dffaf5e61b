/*
 * Emits the C# fragments for the evConsumed flag: its initial value, a guard that runs only while
 * it is still 0, and the assignment that marks it.
 */
package statediagram.hsmgen2.csharpgen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

public class CsharpEventImplementation implements IEvent {

    public static final String CONSUMED_VAR = "evConsumed";

    @Override
	public String getCheckIfEventProcessedCode() {
		return "if(" + CONSUMED_VAR + "==" + "0" + "){";
	}

    @Override
	public String getSetEventProcessedCode(Transition trans) {
        // Conditional transitions store 16 and all others store 1. Both are nonzero, so the guard
        // built at 64 fails afterwards.
        if(trans.isCondition())
            return CONSUMED_VAR + "=" + "16" + ";"; // event is consumed for this statemachine
        else
            return CONSUMED_VAR + "=" + "1" + ";"; // event is consumed for this statemachine
	}

	@Override
	public String getCheckIfEventProcessedCodeEnd() {
		return "}";
	}

	@Override
	public String getEventProcessedInitValue() {
		return "0";
	}
}
