/*
 * Supplies the Lua snippets that guard code with a test that evConsumed is still 0 and mark the
 * event as taken by setting it to 1.
 */
package statediagram.hsmgen2.luagen;

import statediagram.hsmgen2.IEvent;
import statediagram.model.Transition;

public class LuaEventImplementation  implements IEvent{
   public static final String CONSUMED_VAR="evConsumed";	
	public String getCheckIfEventProcessedCode() {
		return "if " + CONSUMED_VAR + " == 0 then";
	}

	public String getSetEventProcessedCode(Transition t) {
		return CONSUMED_VAR+"=1";
	}

	public String getCheckIfEventProcessedCodeEnd() {
		return "end";
	}

	public String getEventProcessedInitValue() {
		// No initial value is given here; the generated handlers declare evConsumed as 0
		// themselves, as LuaSceleton.getEventConsumedDefinition does.
		return "";
	}
}
