/*
 * Builds Java if/else-if/else chains that choose among events, taking comment markers and the
 * message variable name from the sceleton. getCodeForEventSelection forms each condition, and
 * getEventSelection wraps it by position: 0 opens the chain, 1 to max-1 continue it, and max
 * closes it.
 */
package statediagram.hsmgen2.jgen;

import codegen.Configuration;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

/**
 * Provides java function implementation for the {@link IEventSelection} interface
 */
public class JEventSelection implements IEventSelection {

	Writer writer;
	ISceleton sceleton;
	
	public JEventSelection(ISceleton sceleton) {
		this.writer = new ActionWriter();
		this.sceleton = sceleton;		
	}	

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEventSelection#getEventSelection(java.lang.String, int, int, boolean, boolean)
	 */
	public String getEventSelection(String selection, int current, int max, boolean hasDefault, boolean isEvMsg) {
		
		String code = "";
		
		// With no branches nothing is produced, not even for index 0.
		if(max == 0) return "";
		
		if(current == 0) {
			code = "if("+selection+"){";		
		} else {
			// At the last index the selection text is ignored; hasDefault inserts an empty else
			// branch before the closing brace.
			if(current == max && hasDefault) {
				code = "}else{\n" + writer.tab(1) + sceleton.commentBegin()+ " Intentionally left blank" + sceleton.commentEnd() + "\n} "+ sceleton.commentBegin() + "end of event selection"+sceleton.commentEnd();				
			} else if(current == max && !hasDefault) {
				code = "} "+sceleton.commentBegin() +"end of event selection"+ sceleton.commentEnd();				
			} else {
				// An empty condition in the middle of the chain becomes a plain else.
				if(selection.length() == 0)
					code = "}else{";
				else
					code = "}else if("+selection+"){";
			}
		}
		
		return code;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEventSelection#getCodeForEventSelection(java.lang.String, boolean, java.lang.String)
	 */
	public String getCodeForEventSelection(String origin, boolean direct, String machineName) {
		String selection = "";
		
		if(direct) {
			selection = origin;
		} else {
			// Gives e.g. "msg==Events.START" with enums or "msg==START" without; in direct mode
			// the origin is already the full condition.
			if(Configuration.getInstance().getUseJavaEnums()) {
				selection = this.sceleton.getMsgString(machineName) + "==Events."+origin;
			} else {
				selection = this.sceleton.getMsgString(machineName) + "=="+origin;
			}
		}
		
		return selection;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEventSelection#getPrefixGuard(java.lang.String)
	 */
	public String getPrefixGuard(String str) {
		return str;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IEventSelection#getPrefixAction(java.lang.String)
	 */
	public String getPrefixAction(String str) {
		return str;
	}
}
