/*
 * Produces the Lua branch lines that choose among a state's events, and the condition each branch
 * tests. getCodeForEventSelection builds a condition such as Event.event==self.events.X.
 * getEventSelection wraps a condition as if, elseif, else or end depending on its position in the
 * event list.
 */
package statediagram.hsmgen2.luagen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class LuaEventSelection implements IEventSelection{

	/**
	 * Used only to indent the closing lines when the last branch carries a guard.
	 */
	Writer writer=new ActionWriter();
	ISceleton sceleton;
	
	
	public LuaEventSelection(ISceleton sceleton) {
		this.sceleton=sceleton;
	}

	/**
	 * With no events the result is empty. Position 0 opens with if. Position numberOfEvents
	 * closes, adding an empty else branch before end when hasGuard is set. An empty code between
	 * these yields a bare else, and other positions add elseif. even_no_msg_added does not change
	 * the output. E.g. 2 events without guard: if, elseif, end.
	 */
	public String getEventSelection(String code, int currentEventNumber, int numberOfEvents, boolean hasGuard, boolean even_no_msg_added) {
    	String ret=null;       	
    	if((numberOfEvents==0)) {
    		ret = "";
    	} else if(currentEventNumber==0) {
    		if (!even_no_msg_added) {
    			ret = "if "+code+" then";
    		} else {
    			ret = "if "+code+" then";
    		}
    	} else if(currentEventNumber==numberOfEvents && hasGuard) {
    		ret = "else\n"+
    				writer.tab(1)+"--  Intentionally left blank\n" +
    				writer.tab(0)+
    				"end\n";
    	} else if(currentEventNumber==numberOfEvents && !hasGuard) {
    		ret = "end";
    	} else if(code.length()==0) {
    			ret = "else";
    	} else {
    		if(!even_no_msg_added) {
    			ret = "elseif "+code+" then";
    		} else {
    			ret = "elseif "+code+" then";
    		}
    	}    	
    	return ret;
	}

	public String getCodeForEventSelection(String event, boolean hasDefaultEvent, String transitionEventString) {
		String ret;
		// With a default event, the caller's text becomes the condition unchanged.
		if(hasDefaultEvent) {
    		ret = event;
    	} else {
    		// transitionEventString only reaches getMsgString, which in LuaSceleton ignores it and
    		// returns Event.event.
    		ret = sceleton.getMsgString(transitionEventString) +"=="+"self.events."+event;
    	}
		return ret;
	}

	public String getPrefixGuard(String guard) {
		return guard;
	}

	public String getPrefixAction(String action) {
		return action;
	}

}
