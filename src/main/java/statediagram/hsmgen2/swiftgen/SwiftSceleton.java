/*
 * Supplies the Swift text fragments a state machine code generator stitches together: switch and
 * case scaffolding over the state variable, comment delimiters, entry, exit and action bodies,
 * trace calls and region handler calls. Most methods return a string, or null where tracing is
 * off, and the only field is an ActionWriter used for indentation. Several hooks return empty
 * strings, so Swift output gets no instance, method or handler prefixes. Configuration values are
 * read at each call, so changing the configuration between calls changes the emitted text.
 */
package statediagram.hsmgen2.swiftgen;

import codegen.Configuration;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IEvent;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;

public class SwiftSceleton implements ISceleton {

	/**
	 * Used only by getSwitchEnd to produce tab indentation and to indent configured handler code.
	 */
	ActionWriter writer = new ActionWriter();

	@Override
	public String getStateVarName() {
		return "stateVar";
	}

	@Override
	public String getSwitchBegin(String statementName) {
		// The statement name is appended straight after the accessor, e.g. "X" gives "switch
		// (stateVars.stateVarX) {".
		return ("switch (" + getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + statementName + ") {");
	}

	@Override
	public String getSwitchEnd(String begin) {
		String unknownStateHandler = "";

		unknownStateHandler += writer.tab(1) + "default:\n";

		String code = Configuration.getInstance().getUnknownStateHandlerCode();
		// Configured unknown-state code is indented two levels; without it the default branch
		// holds only a comment.
		if (code != null) {
			unknownStateHandler += writer.indent(code, 2, false) + "\n";
		} else {
			unknownStateHandler += writer.tab(2) + commentBegin() + " Intentionally left blank" + commentEnd() + "\n";
		}

		unknownStateHandler += writer.tab(1) + "break;\n";
		unknownStateHandler += "} " + commentBegin() + " end switch " + begin + commentEnd();
		return unknownStateHandler;
	}

	@Override
	public String getCaseStart(IState val, Model parent) {
		// Uses the cooked name so the case label compiles, e.g. a state cooked as Idle gives "case
		// States.Idle:".
		return "case States." + val.getCookedName() + ":";
	}

	@Override
	public String getCaseEnd(String name) {
		return "break; " + this.commentBegin() + " end of case " + name + " " + this.commentEnd();
	}

	@Override
	public String commentBegin() {
		return "/*";
	}

	@Override
	public String commentEnd() {
		return " */";
	}

	@Override
	public String commentMultiline() {
		return " ";
	}

	@Override
	public String getStateVarAccessor(HsmGen2.COPY_OPTIONS option) {
		// NONE reads the live stateVars; every other option reads the stateVarsCopy snapshot.
		if (option.equals(HsmGen2.COPY_OPTIONS.NONE)) {
			return "stateVars." + this.getStateVarName();
		}
		return "stateVarsCopy." + this.getStateVarName();
	}

	@Override
	public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS option) {
		return "";
	}

	@Override
	public String getMethodAccessor() {
		return "";
	}

	@Override
	public String getChangeStateAccessCode(boolean init) {
		return "";
	}

	@Override
	public String getInstanceVarAccessor() {
		return "";
	}

	@Override
	public String getMsgString(String className) {
		// Only a property value of yes in any letter case switches to the prefixed form, e.g.
		// class Door gives "DoorMsg".
		boolean prefix = Configuration.getInstance().getPropertyObject().getProperty("PrefixMsgWithMachineName")
				.equalsIgnoreCase("yes");
		if (prefix) {
			return className + "Msg";
		} else {
			return "msg";
		}
	}

	@Override
	public String getValidationCode(String name, String source, String target) {
		return "";
	}

	@Override
	public String getExitCode(IState owner) {
		String retVal = "";
		// A null owner or one without an exit body yields an empty string; the entry and action
		// getters below follow the same rule.
		if ((owner != null) && owner.hasExit()) {
			retVal += owner.getOnExit() + "\n";
		}
		return retVal;
	}

	@Override
	public String getEntryCode(IState owner) {
		String retVal = "";
		if ((owner != null) && owner.hasEntry()) {
			retVal += owner.getOnEntry() + "\n";
		}
		return retVal;
	}

	@Override
	public String getActionCode(IState owner) {
		String retVal = "";
		if ((owner != null) && owner.hasAction()) {
			retVal += owner.getAction() + "\n";
		}
		return retVal;
	}

	@Override
	public String trace(Transition trans, String ev, EventMap evMap) {
		// Returning null, not an empty string, tells the caller that no trace line is to be
		// emitted.
		if (Configuration.getInstance().isTrace()) {
			String end = "";
			String ref = evMap.getRefFromTransition(trans, ev);
			end = "TraceEvent(" + ref + ");";
			return end;
		} else {
			return null;
		}
	}

	@Override
	public String getStateType() {
		return "States";
	}

	@Override
	public String getStateAccessor() {
		return "States.";
	}

	@Override
	public String getRegionHandlerSignatureDefinition(String name, Region eventRegion) {
		String regionParam = Configuration.getInstance().getSwiftRegionEventHandlerParameters();
		// A null or empty region parameter setting falls back to the general Swift event handler
		// parameters.
		if ((regionParam == null) || (regionParam.isEmpty())) {
			regionParam = Configuration.getInstance().getSwiftEventHandlerParameters();
		}
		return regionParam;
	}

	@Override
	public String getRegionHandlerSignatureCaller(String name, Region eventRegion, boolean calledOnHsm) {
		String debugParams = Configuration.getInstance().getSwiftRegionEventHandlerCallingParameters();
		// The default " msg : msg " forwards the incoming msg argument under the same label.
		if ((debugParams == null) || (debugParams.isEmpty())) {
			debugParams = " msg : msg ";
		}
		return debugParams;
	}

	@Override
	public String getEventConsumedType(String name) {
		return "Int ";
	}

	@Override
	public String getHandlerNamePrefix(String name) {
		return "";
	}

	@Override
	public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model node, IState now, boolean after) {
		// Always selects the copy, so generated code reads state through stateVarsCopy.
		return HsmGen2.COPY_OPTIONS.COPY;
	}

	@Override
	public String getInstanceVarName() {
		return "";
	}

	@Override
	public String processEvent(String name) {
		return (name);
	}

	@Override
	public String getCaseIntermediate(IState stateInRegions, Model caller) {
		// The caller is ignored; an intermediate case looks the same as a case start.
		return this.getCaseStart(stateInRegions, null);
	}

	@Override
	public String traceInitMachine(int number) {
		if (Configuration.getInstance().isTrace()) {
			String end = "";
			end = "TraceEvent(" + number + ");";
			return end;
		} else {
			return null;
		}
	}

	@Override
	public String getRegionHandlerCodeStart(String stateHandlerName2) {
		return "{";
	}

	@Override
	public String getRegionHandlerCodeBottom() {
		return "}";
	}

	@Override
	public String getEventConsumedDefinition(String name, IEvent event) {
		return "var evConsumed : Int = 0;";
	}

	@Override
	public String getRegionCall(Model caller, Region region, String evHandlerName) {
		String result = "";

		// Results of the region handlers are ORed into evConsumed, e.g. handler "handle" and
		// region "R1" with no configured parameters give "evConsumed |= handleR1( msg : msg );".
		result += "evConsumed |= " + this.getMethodAccessor() + evHandlerName + region.getName() + "("
				+ this.getRegionHandlerSignatureCaller(evHandlerName, region, caller instanceof Region) + ");";
		return result;
	}

	@Override
	public String getRegionHandlerFunctionPrefix() {
		return "";
	}

	@Override
	public String getTraceCode(IState source, IState target, Transition trans) {
		return null;
	}

}
