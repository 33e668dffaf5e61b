/*
 * Generates Java fragments that track through an int variable named evConsumed whether an event
 * has been handled. There is a guard that runs only while it is 0, assignments that mark it, and
 * its initial value "0".
 */
package statediagram.hsmgen2.jgen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

/**
 * Java function implementation for the {@link IEvent} interface
 */
public class JEventImplementation implements IEvent {

	public static final String CONSUMED_VAR = "evConsumed";
	
	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getCheckIfEventProcessedCode()
	 */
	public String getCheckIfEventProcessedCode() {
		return "if("+JEventImplementation.CONSUMED_VAR+"==0){";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getSetEventProcessedCode(statediagram.model.Transition)
	 */
	public String getSetEventProcessedCode(Transition t) {
		String setcodes = "";
		
		
		if(!t.isCondition()) {
			setcodes += JEventImplementation.CONSUMED_VAR + "=1;";
		} else {
			// A condition transition stores 16 instead of 1, so the variable shows which kind of
			// transition consumed the event.
			setcodes += JEventImplementation.CONSUMED_VAR + "=16;";
		}
				
		return setcodes;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getCheckIfEventProcessedCodeEnd()
	 */
	public String getCheckIfEventProcessedCodeEnd() {
		return "}";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getEventProcessedInitValue()
	 */
	public String getEventProcessedInitValue() {
		return "0";
	}
}
