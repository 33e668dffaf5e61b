package statediagram.hsmgen2;

import statediagram.model.Transition;

/** Interface providing the mechanism to write code for event processing */
public interface IEvent
{
	/**
	 * Processed flags for normal and conditional transitions. Their values 1 and 16 share no bit.
	 */
	int NORMAL_EVENT_PROCESSED = 1;
	int COND_EVENT_PROCESSED = 16;
	/**
	 * Written into generated code as is.
	 */
	String NOT_CONSUMED = "0";

	/** Returns the check if the event has been processed code */
	public String getCheckIfEventProcessedCode();

	/** Returns the set if the event has been processed code */
	public String getSetEventProcessedCode(Transition transition);

	/** Returns the check if the event has been processed end code */
	public String getCheckIfEventProcessedCodeEnd();

	/** Returns the start value of the <code>eventProcessed</code> variable. */
	public String getEventProcessedInitValue();
}
