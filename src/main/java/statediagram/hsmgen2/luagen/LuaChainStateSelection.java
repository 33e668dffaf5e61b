/*
 * Builds the Lua if/elseif/end lines that pick a branch by comparing a state variable or machine
 * name with a state constant. getSelection picks the keyword from its counter, while getStart,
 * getElseIf and getElseIfEnd give the same chain one call at a time, all using the skeleton's
 * accessors.
 */
package statediagram.hsmgen2.luagen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

public class LuaChainStateSelection implements IChainStateSelection{

	LuaSceleton sceleton;

	public LuaChainStateSelection(ActionWriter writer, ISceleton sceleton) {
		// The cast requires a LuaSceleton; any other ISceleton throws ClassCastException. The
		// writer argument is not kept.
		this.sceleton=(LuaSceleton)sceleton;
	}


	/**
	 * Counter 0 opens the chain, a counter equal to endValue closes it with end, and any other
	 * value adds an elseif; e.g. with endValue 2, counters 0, 1, 2 give if, elseif, end.
	 */
	public String getSelection(String stateVarName, String stateName, int counter, int endValue) {
		if(counter==0) {
			return "if "+ sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + stateVarName + "=="+ 
		sceleton.getStateAccessor() + stateName+" then";
		} else if(counter==endValue) {
			return "end";
		} else {
		return "elseif "+ sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + stateVarName + "== "+ 
			sceleton.getStateAccessor() + stateName+" then";
		}
	}

	public String getStart(String machineName, String stateName) {
		// The state accessor and state name are placed inside quotes, so machineName is compared
		// with that literal text.
		return "if "+machineName +" == \""+sceleton.getStateAccessor() + stateName+"\" then";
	}

	public String getElseIf(String machineName, String stateName) {
		return "elseif "+machineName +" == \""+sceleton.getStateAccessor() + stateName+"\" then";
	}

	public String getElseIfEnd() {
		return "end";
	}
}
