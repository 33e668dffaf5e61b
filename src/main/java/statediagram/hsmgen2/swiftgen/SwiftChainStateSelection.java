/*
 * Emits Swift if / else-if chains that pick the active state by comparing a state variable against
 * enum cases written as `.Name`. `getSelection` is driven by an element index from 0 up to
 * `numberOfStates`. `getStart`, `getElseIf` and `getElseIfEnd` build the same chain from a
 * caller-supplied variable.
 */
package statediagram.hsmgen2.swiftgen;

import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

/**
 * Swift compares the state variable with "==" against enum cases
 * written with a leading "."
 */
public class SwiftChainStateSelection implements IChainStateSelection {

	/**
	 * The constructor casts the passed skeleton to this type, so anything other than a
	 * `SwiftSceleton` fails at construction. The `Writer` argument is ignored.
	 */
	SwiftSceleton swift;

	public SwiftChainStateSelection(Writer writer, ISceleton sceleton) {
		swift = (SwiftSceleton) sceleton;
	}

	@Override
	public String getSelection(String selectionVariable, String state,
			int element, int numberOfStates) {
		// With 3 states, elements 0, 1 and 2 give "if", "}else if" and "}else if", and element 3
		// gives the closing "}". Chain lines prefix the variable with the skeleton's state
		// accessor.
		if (element == 0) {
			return ("if(" + swift.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + 
					selectionVariable + " == ." + state + "){");
		} else if (element == numberOfStates) {
			return "}";
		} else {
			return ("}else if(" + swift.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + 
					selectionVariable + " == ." + state + "){");
		}
	}

	@Override
	public String getStart(String selectionVariable, String state) {
		return ("if(" + selectionVariable + " == ." + state + "){");
	}

	@Override
	public String getElseIf(String selectionVariable, String state) {
		return ("}else if(" + selectionVariable + " == ." + state + "){");
	}

	@Override
	public String getElseIfEnd() {
		return ("}");
	}

}
