/*
 * Produces Java if/else-if text that compares a state variable with state constants, so a
 * generator can emit a chain of state checks. getSelection derives each piece from its position:
 * index 0 opens the chain, indices 1 to stateCount-1 add else-if branches, and index stateCount
 * closes it, so callers step through 0..stateCount inclusive. getStart, getElseIf and getElseIfEnd
 * build the same pieces from a bare variable name and leave the order to the caller.
 */
package statediagram.hsmgen2.jgen;

import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

/**
 * Provides java function implementation for the {@link IChainStateSelection} interface
 */
public class JChainStateSelection implements IChainStateSelection {

	JSceleton	sceleton;
	
	public JChainStateSelection(Writer writer, ISceleton sceleton) {
		// The cast throws ClassCastException if the sceleton is not a JSceleton; the writer
		// argument is not stored.
		this.sceleton = (JSceleton) sceleton;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IChainStateSelection#getSelection(java.lang.String, java.lang.String, int, int)
	 */
	public String getSelection(String varname, String stateName, int stateIndex, int stateCount) {
		
		String code = "";
		
		if(stateIndex == 0) {
			code = "if("+sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)+varname+ "== "+sceleton.getStateAccessor()+stateName+"){";			
		} else {
			if(stateIndex == stateCount) {
				code = "}";
			} else {
				code = "}else if("+sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)+varname+ "== "+sceleton.getStateAccessor()+stateName+"){";
			} 
		}
		
		return code;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IChainStateSelection#getStart(java.lang.String, java.lang.String)
	 */
	public String getStart(String varname, String stateName) {
		return "if("+varname+ " == "+sceleton.getStateAccessor()+stateName+"){";
	}
	
	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IChainStateSelection#getElseIf(java.lang.String, java.lang.String)
	 */
	public String getElseIf(String varname, String stateName) {
		return "}else if("+varname+ " == "+sceleton.getStateAccessor()+stateName+"){";
	}
	
	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.IChainStateSelection#getElseIfEnd()
	 */
	public String getElseIfEnd( ) {
		return "}";
	}	
}
