package statediagram.hsmgen2.cppgen;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IChainStateSelection;
import statediagram.hsmgen2.ISceleton;

/**
 * Writes the if/else-if chain that selects the active sub state in the entry and exit chains of
 * the C++ machine. The state variables are read from the <code>stateVars</code> member.
 */
public class CppChainStateSelection implements IChainStateSelection {

	ActionWriter writer;
	ISceleton sceleton;

	public CppChainStateSelection(ActionWriter writer, ISceleton sceleton) {
		this.writer = writer;
		this.sceleton = sceleton;
	}

	/**
	 * n 0 opens the chain, n equal to cnt closes it with an empty else branch, every other n adds an
	 * else-if.
	 */
	@Override
	public String getSelection(String stateVariableName, String value, int n, int cnt) {
		String var = sceleton.getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + stateVariableName;

		if (n == 0) {
			return "if(" + var + "==" + sceleton.getStateAccessor() + value + "){";
		}

		if (n == cnt) {
			return "}else {\n" + writer.tab(1) + sceleton.commentBegin() + " Intentionally left blank" + sceleton.commentEnd() + "\n};\n";
		}

		return "}else if(" + var + "==" + sceleton.getStateAccessor() + value + "){";
	}

	@Override
	public String getStart(String left, String right) {
		return "if(" + left + " == " + sceleton.getStateAccessor() + right + "){";
	}

	@Override
	public String getElseIf(String left, String right) {
		return "}else if(" + left + " == " + sceleton.getStateAccessor() + right + "){";
	}

	@Override
	public String getElseIfEnd() {
		return "}";
	}
}
