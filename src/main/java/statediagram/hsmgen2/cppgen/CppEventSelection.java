package statediagram.hsmgen2.cppgen;

import codegen.Configuration;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;

import tools.Writer;

/**
 * Writes the if/else-if chain that selects the event (or guard) in the C++ machine.
 */
public class CppEventSelection implements IEventSelection {

	Writer writer;
	ISceleton sceleton;

	public CppEventSelection(ISceleton sceleton) {
		this.writer = new ActionWriter();
		this.sceleton = sceleton;
	}

	/**
	 * n 0 opens the chain and n equal to cnt closes it, with an else branch holding the
	 * UnknownEventHandler code when a default is wanted. An empty condition in between gives a plain
	 * else.
	 */
	@Override
	public String getEventSelection(String eventContent, int n, int cnt, boolean defaultAttribute, boolean withInits) {
		if (cnt == 0) return "";
		if (n == 0) {
			return "if(" + eventContent + "){";
		}

		if ((n == cnt) && (defaultAttribute)) {
			String elseDefault = "}else{\n";

			String codeFromConfig = Configuration.getInstance().getUnknownEventHandlerCodeFromConfigFile();
			if (codeFromConfig == null) {
				elseDefault += writer.tab(1) + sceleton.commentBegin() + " Intentionally left blank" + sceleton.commentEnd() + "\n";
			} else {
				elseDefault += writer.indent(codeFromConfig, 1, false) + "\n";
			}

			return elseDefault + "} " + sceleton.commentBegin() + "end of event selection" + sceleton.commentEnd();
		}

		if ((n == cnt) && (!defaultAttribute)) {
			return "} " + sceleton.commentBegin() + "end of event selection" + sceleton.commentEnd();
		}

		if (eventContent.length() == 0) {
			return "}else{";
		} else {
			return "}else if(" + eventContent + "){";
		}
	}

	/**
	 * Raw conditions are used as they are. Events are compared with the message; with enum base
	 * types the events are an enum class, so they need the enum type as qualifier.
	 */
	@Override
	public String getCodeForEventSelection(String condition, boolean isConditionRaw, String machineName) {
		if (isConditionRaw) {
			return condition;
		}

		if (Configuration.getInstance().getUseEnumBaseTypes()) {
			return sceleton.getMsgString(machineName) + "==" + machineName.toUpperCase() + "_EVENT_T::" + condition;
		} else {
			return sceleton.getMsgString(machineName) + "==" + condition;
		}
	}

	@Override
	public String getPrefixGuard(String guard) {
		return guard;
	}

	@Override
	public String getPrefixAction(String action) {
		return action;
	}
}
