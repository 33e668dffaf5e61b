/*
 * Generates the C# text of an if / else-if chain that tests a state variable against state
 * constants. getSelection picks the fragment from the position i: the first test, a middle test,
 * or the closing brace when i equals size. So a caller walks i from 0 through size. getStart,
 * getElseIf and getElseIfEnd emit the same chain shape, but they compare stateName directly
 * instead of prefixing it with the state-variable accessor.
 */
package statediagram.hsmgen2.csharpgen;

import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

public class CsharpChainStateSelection implements IChainStateSelection {
	CsharpSceleton sceleton;

	public CsharpChainStateSelection(Writer out, ISceleton sceleton) {
		super();
		// The cast fails with ClassCastException unless the skeleton passed in is a
		// CsharpSceleton.
		this.sceleton = (CsharpSceleton) sceleton;
	}

	@Override
	public String getSelection(String stateName, String state, int i, int size) {
		// Because i is tested first, i == 0 always opens the chain, even when size is 0. With size
		// 2: i=0 gives "if(", i=1 gives "}else if(", and i=2 gives "}".
		if (i == 0)
			return "if("
					+ sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)
					+ stateName + "== " + sceleton.getStateAccessor() + state
					+ "){";
		else if (i == size) {
			return "}";
		} else {
			return "}else if("
					+ sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)
					+ stateName + "== " + sceleton.getStateAccessor() + state
					+ "){";
		}
	}

	@Override
	public String getStart(String stateName, String state) {
		return "if(" + stateName + " == " + sceleton.getStateAccessor() + state
				+ "){";
	}

	@Override
	public String getElseIf(String stateName, String state) {
		return "}else if(" + stateName + " == " + sceleton.getStateAccessor()
				+ state + "){";
	}

	@Override
	public String getElseIfEnd() {
		return "}";
	}
}
