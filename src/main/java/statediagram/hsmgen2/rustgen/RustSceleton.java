/*
 * Builds the Rust text fragments that the generator assembles into a state machine handler. The
 * fragments include a `match` on `self.state_var` with one arm per state, block comments, region
 * handler calls and an optional trace call. The constructor sets `machineName`, which prefixes
 * state arms (`<machineName>States::<state>`), the state accessor and the trace code. Several
 * members return fixed strings or empty text, so Rust output only contains the constructs these
 * fragments produce.
 */
package statediagram.hsmgen2.rustgen;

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

public class RustSceleton implements ISceleton {
	/**
	 * Only `getSwitchEnd` uses this writer, to indent the wildcard arm.
	 */
	ActionWriter writer = new ActionWriter();
	/**
	 * Set once by the constructor and used as the enum prefix, so it must match the generated
	 * states enum name.
	 */
	String machineName = "";

	@Override
	public String getStateVarName() {
		return "state_var";
	}

	public RustSceleton(String name) {
		machineName = name;
	}

	@Override
	public String getSwitchBegin(String switchVar) {
		// The accessor and the variable are joined with no separator: switchVar "Sub" gives "match
		// self.state_varSub {", and an empty switchVar matches `self.state_var` itself.
		return ("match "
				+ getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + switchVar + " {");
	}

	@Override
	public String getSwitchEnd(String switchVar) {
		// The `_` arm keeps the match exhaustive. It holds the configured unknown-state handler
		// code indented two levels, or a blank comment when none is configured.
		String content = "";
		content += writer.tab(1) + "_ => {"+"\n";
		String code = Configuration.getInstance().getUnknownStateHandlerCode();
		if (code != null) {
			content += writer.indent(code, 2, false) + "\n";
		} else {
			content += writer.tab(2) + this.commentBegin()
					+ " Intentionally left blank" + this.commentEnd() + "\n";
		}
		content += writer.tab(1) + " }\n ";

		content += "} " + this.commentBegin() + " End match " + switchVar
				+ this.commentEnd();
		return (content);
	}

	@Override
	public String getCaseStart(IState state, Model model) {
		// The model is not used here, so `getCaseIntermediate` can pass null.
		return machineName + "States::" + state.getCookedName() + " => " + "{";
	}

	@Override
	public String getCaseEnd(String switchVar) {
		return ("} " + this.commentBegin() + " end of match " + switchVar + " " + this
				.commentEnd());
	}

	@Override
	public String getCaseIntermediate(IState state, Model model) {
		return this.getCaseStart(state, null);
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
	public String getStateVarAccessor(HsmGen2.COPY_OPTIONS copy) {
		// Both copy options give the same text, so reads and writes go straight to
		// `self.state_var`.
		if (copy.equals(HsmGen2.COPY_OPTIONS.NONE)) {
			return "self." + getStateVarName();
		} else {
			return "self." + getStateVarName();
		}
	}

	@Override
	public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS copy) {
		return "";
	}

	@Override
	public String getChangeStateAccessCode(boolean copy) {
		return "// only inline change to state code supported";
	}

	@Override
	public String getInstanceVarAccessor() {
		return null;
	}

	@Override
	public String getMsgString(String varName) {
		// The parameter is ignored, and every event comparison is made against the handler
		// argument `ev`.
		return "ev";
	}

	@Override
	public String getMethodAccessor() {
		return "self.";
	}

	@Override
	public String getValidationCode(String erlangName, String stateName,
			String event) {
		return "// validation not supported";
	}

	@Override
	public String getExitCode(IState state) {
		// A null state or a state without exit code gives an empty string. Otherwise the user code
		// gets a trailing newline so that the next fragment starts on its own line.
		if (state == null || !(state.hasExit())) {
			return ("");
		}
		return state.getOnExit() + "\n";
	}

	@Override
	public String getEntryCode(IState state) {
		if (state == null || !(state.hasEntry())) {
			return ("");
		}
		return state.getOnEntry() + "\n";
	}

	@Override
	public String getActionCode(IState state) {
		if (state == null || !(state.hasAction())) {
			return ("");
		}
		return state.getAction() + "\n";
	}

	@Override
	public String trace(Transition trans, String name, EventMap map) {
		return null;
	}

	@Override
	public String traceInitMachine(int endState) {
		return ("traceInitMachine");
	}

	@Override
	public String getStateType() {
		return "getStateType";
	}
	
	@Override
	public String getStateAccessor() {
		return this.machineName + "States::";
	}
	
	@Override
	public String getRegionHandlerSignatureDefinition(String machineName, Region region) {
		String retVal = "";
		return retVal;
	}
	@Override
	public String getRegionHandlerSignatureCaller(String machineName, Region region, boolean pre) {
		return "getRegionHandlerSignatureCaller";
	}

	@Override
	public String getEventConsumedType(String funcName) {
		return "";
		
	}
	
	@Override
	public String getHandlerNamePrefix(String machineName) {
		return "";
		
	}

	@Override
	public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model model, IState state, boolean state2) {
		return HsmGen2.COPY_OPTIONS.COPY;
	}

	@Override
	public String getInstanceVarName() {
		return "getInstanceVarName";
	}

	@Override
	public String processEvent(String machineName) {
		return machineName;
	}

	@Override
	public String getRegionHandlerCodeStart(String name) {
		return "{";
		
	}

	@Override
	public String getRegionHandlerFunctionPrefix() {
		return "pub fn ";	
	}
	
	@Override
	public String getRegionHandlerCodeBottom() {
		return "}";
		
	}
	@Override
	public String getRegionCall(Model model, Region region, String name) {
		// The call is OR-ed into `ev_consumed`, so once any region reports consumption the flag
		// stays set across later region calls. The handler name joins `name` and the region name
		// with "_", each passed through `RustGen.makeFistCharLowerCase`.
		return "ev_consumed |= " + this.getMethodAccessor() +
				 RustGen.makeFistCharLowerCase(name) + "_" + 
				 RustGen.makeFistCharLowerCase(region.getName()) + "(ev, data, timer_service)"+";";
	}
	@Override
	public String getEventConsumedDefinition(String machineName, IEvent event) {
		// `getEventConsumedType` returns "", so the result is "ev_consumed = <init>;". `event`
		// must not be null.
		return getEventConsumedType(machineName) + "ev_consumed"+" = " + 
				event.getEventProcessedInitValue()+";";
	}	
	@Override
	public String getTraceCode(IState fromState, IState toState, 
			Transition trans) {
		// When tracing is on, all three arguments must be non-null. The call logs the cooked
		// source and target names and the transition text without its action, each converted with
		// `.to_string()`.
		if (Configuration.getInstance().isTrace()) {
			String fromStateName = fromState.getCookedName();
			String toStateName = toState.getCookedName();
			String event = trans.toStringWithOutAction();
			String code = "";
			String prefix = machineName+"States::";
			String eventPrefix = machineName+"Events::";
			code += "data.log(" + "\"" + fromStateName + "\"" + ".to_string()" +
					", " + "\"" + toStateName + "\"" +
					".to_string(), " + "\"" + event + "\"" + ".to_string()" + ");";
			return code;
		} else {
			return "";
		}
	};
}
