/*
 * Emits the Swift if / else-if chain that selects the handled event, plus the condition text for
 * each branch. `getEventSelection` is called with element indexes from 0 to `nrStates`. The
 * skeleton supplies comment delimiters and the event variable name. Guard and action prefixes pass
 * through unchanged.
 */
package statediagram.hsmgen2.swiftgen;

import codegen.Configuration;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

/**
 * Creates the if / else if chain selecting the event in Swift code
 */
public class SwiftEventSelection implements IEventSelection {

	Writer writer = new ActionWriter();
	ISceleton sceleton;

	public SwiftEventSelection(ISceleton sceleton) {
		this.sceleton = sceleton;
	}

	@Override
	public String getEventSelection(String event, int element, int nrStates,
			boolean addEmptyEndState, boolean baseState) {
		String retVal = "";

		// This check runs before the element tests, so with no states even element 0 yields
		// nothing.
		if (nrStates == 0) {
			retVal = "";
		} else if (element == 0) {
			retVal = ("if(" + event + "){");
		} else if (element == nrStates && addEmptyEndState) {
			retVal = "}else{\n"
					+ writer.tab(1)
					+ sceleton.commentBegin() + " Intentionally left blank"
					+ sceleton.commentEnd() + "\n" + "} "
					+ sceleton.commentBegin() + "end of event selection"
					+ sceleton.commentEnd();
		} else if (element == nrStates && !addEmptyEndState) {
			retVal = "} " + sceleton.commentBegin() + "end of event selection"
					+ sceleton.commentEnd();
		} else if (event.length() == 0) {
			retVal = "}else{";
		} else {
			retVal = ("}else if(" + event + "){");
		}
		return (retVal);
	}

	@Override
	public String getCodeForEventSelection(String msgStr, boolean coded,
			String msg) {
		// Coded conditions are used as given. Otherwise the event variable is compared with
		// "Events.<msgStr>" when Java enums are configured, or with `msgStr` directly when they
		// are not.
		if (coded) {
			return msgStr;
		} else {
			if (Configuration.getInstance().getUseJavaEnums()) {
				return (sceleton.getMsgString(msg) + "==Events." + msgStr);
			} else {
				return (sceleton.getMsgString(msg) + "==" + msgStr);
			}
		}
	}

	@Override
	public String getPrefixGuard(String str) {
		return (str);
	}

	@Override
	public String getPrefixAction(String str) {
		return (str);
	}

}
