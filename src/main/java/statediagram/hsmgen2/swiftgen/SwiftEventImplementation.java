package statediagram.hsmgen2.swiftgen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

/**
 * Swift uses "evConsumed" for the consumed event flag and sets
 * it to 1 when an event was processed.
 */
public class SwiftEventImplementation implements IEvent {

	public static final String CONSUMED_VAR = "evConsumed";

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getCheckIfEventProcessedCode()
	 */
	@Override
	public String getCheckIfEventProcessedCode() {
		// Produces "if(evConsumed==0){", so the block runs only while no event has been consumed.
		return "if(" + CONSUMED_VAR + '=' + '=' + 
				getEventProcessedInitValue() + "){"; 
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getSetEventProcessedCode()
	 */
	@Override
	public String getSetEventProcessedCode(Transition trans) {
		String retVal;
		
		// Plain transitions set 1 and conditional ones set 16. Both differ from the init value 0,
		// so the consumed check treats either as handled.
		if (!trans.isCondition()) {
			retVal = CONSUMED_VAR + "=1;";
		} else {
			retVal = CONSUMED_VAR + "=16;";
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getCheckIfEventProcessedCodeEnd()
	 */
	@Override
	public String getCheckIfEventProcessedCodeEnd() {
		return "}";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEvent#getEventProcessedInitValue()
	 */
	@Override
	public String getEventProcessedInitValue() {
		return "0";
	}

}
