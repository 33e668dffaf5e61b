/*
 * Builds the C# if / else-if / else chain that dispatches on events, plus the condition text for
 * each branch. getEventSelection is called with i from 0 up to size. The final call closes the
 * chain, adding an empty else block when def is set. The prefix hooks leave guards and actions
 * unchanged.
 */
package statediagram.hsmgen2.csharpgen;

import codegen.Configuration;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class CsharpEventSelection implements IEventSelection {
	Writer writer = new ActionWriter();
	ISceleton sceleton;

	public CsharpEventSelection(ISceleton sceleton) {
		super();
		this.sceleton = sceleton;
	}

	@Override
	public String getEventSelection(String event, int i, int size, boolean def,
			boolean defaultAdded) {
		String result = "";
		// With size 0 every call returns "", whatever i and def are.
		if (size == 0) {
			// no events: nothing to select
		} else if (i == 0) {
			result = "if(" + event + "){";
		} else if (i == size && def) {
			// On the closing call with def set, the output is an else branch holding only a
			// comment, a closing brace, and an "end of event selection" comment.
			result = "}else{\n" + writer.tab(1) + sceleton.commentBegin()
					+ " Intentionally left blank" + sceleton.commentEnd()
					+ "\n} " + sceleton.commentBegin() + "end of "
					+ "event selection" + sceleton.commentEnd();
		} else if (i == size && !def) {
			result = "} " + sceleton.commentBegin() + "end of "
					+ "event selection" + sceleton.commentEnd();
		} else if (event.length() == 0) {
			// An empty event string at a middle position becomes an unconditional else.
			result = "}else{";
		} else {
			result = "}else if(" + event + "){";
		}
		return result;
	}

	@Override
	public String getCodeForEventSelection(String eventList,
			boolean isGlobalList, String currentMessageHandlerName) {
		String result = "";
		if (isGlobalList) {
			// A global list is already a complete condition, so it is used verbatim.
			result = eventList;
		} else {
			// With the enum option on, "A" becomes msg==Events.A, where msg is the handler's
			// message string. With it off, it becomes msg==A.
			if (Configuration.getInstance().getUseJavaEnums()) {
				result = sceleton.getMsgString(currentMessageHandlerName)
						+ "==Events." + eventList;
			} else {
				result = sceleton.getMsgString(currentMessageHandlerName)
						+ "==" + eventList;
			}
		}
		return result;
	}

	@Override
	public String getPrefixGuard(String argument) {
		// For C#, guards and actions need no prefix, so both hooks return their argument
		// unchanged.
		return argument;
	}

	@Override
	public String getPrefixAction(String argument) {
		return argument;
	}

}
