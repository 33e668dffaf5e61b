package statediagram.hsmgen2.cgen;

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

/**
 * C flavour of the skeleton. It supplies the code fragments the generic generator stitches into
 * the switch-based state machine function and the region handlers.
 *
 * The state variables live in the instance data struct. With UseInstancePointer it is reached
 * through the pointer "instanceVar", otherwise "instanceVar" is the struct itself. Machines with
 * regions work on the local struct "instanceVarCopy" and give the region handlers a pointer to it.
 */
public class CSceleton implements ISceleton {

	ActionWriter b = new ActionWriter();

	@Override
	public String getStateVarName() {
		return "stateVar"; //$NON-NLS-1$
	}

	@Override
	public String getSwitchBegin(String testName) {
		// The switch always reads the unmodified instance data, never the copy.
		return "switch (" + getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + testName +") {"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getSwitchEnd(String testName) {

		String result = b.tab(1) + "default:\n"; //$NON-NLS-1$

		String unknownStateHandlerCode = Configuration.getInstance().getUnknownStateHandlerCode();

		// Only null selects the placeholder comment.
		if (unknownStateHandlerCode!=null) {
			result += b.indent(unknownStateHandlerCode, 2, false)+"\n";
		} else {
			result += b.tab(2) + commentBegin() + " Intentionally left blank"+commentEnd()+"\n";
		}

		result += b.tab(1) + "break;\n";
		result += "} "+commentBegin()+" end switch "+testName+commentEnd();

		return result;
	}

	@Override
	public String getMethodAccessor() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getCaseStart(IState state, Model model) {
		return "case "+state.getCookedName()+":"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getCaseEnd(String testName) {
		return "break; " + commentBegin() + " end of case " + testName + " "+commentEnd(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String commentBegin() {
		return "/*"; //$NON-NLS-1$
	}

	@Override
	public String commentEnd() {
		return " */"; //$NON-NLS-1$
	}

	@Override
	public String commentMultiline() {
		return " "; //$NON-NLS-1$
	}

	/**
	 * Calls the user supplied validation handler declared in the _validate.h file, e.g.
	 * "ovenValidationHandler(Idle, Cooking, instanceVar->inst_id);".
	 */
	@Override
	public String getValidationCode(String stateStart, String stateEnd, String machineName) {
		return machineName + "ValidationHandler(" + stateStart + ", " + stateEnd + ", " //$NON-NLS-1$ //$NON-NLS-2$
				+ getInstanceAccessCode(HsmGen2.COPY_OPTIONS.NONE) + C2GenHeader.MACHINE_ID_VAR_NAME + ");"; //$NON-NLS-1$
	}

	/**
	 * The state variable inside the instance data, reached as getInstanceAccessCode gives it.
	 * Callers append the parent or region name.
	 */
	@Override
	public String getStateVarAccessor(HsmGen2.COPY_OPTIONS copy) {
		return getInstanceAccessCode(copy) + getStateVarName();
	}

	/**
	 * The copy of the instance data exists only if the machine has regions. Inside a region handler
	 * the copy is reached through the pointer the caller passes, elsewhere it is the local struct.
	 */
	@Override
	public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model model, IState state, boolean isRegionCode) {
		if (!model.regionExists()) {
			return HsmGen2.COPY_OPTIONS.NONE;
		}
		if (isRegionCode) {
			return HsmGen2.COPY_OPTIONS.AMPERSAND_COPY;
		}
		return HsmGen2.COPY_OPTIONS.COPY;
	}

	/**
	 * NONE: the instance data ("instanceVar->" or "instanceVar."), COPY: the local copy
	 * ("instanceVarCopy."), AMPERSAND_COPY: the copy passed by address to a region handler
	 * ("instanceVarCopy->").
	 */
	@Override
	public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS copy) {
		String result;

		if (copy.equals(HsmGen2.COPY_OPTIONS.COPY)) {
			result = getInstanceVarName() + "Copy."; //$NON-NLS-1$
		} else if (copy.equals(HsmGen2.COPY_OPTIONS.AMPERSAND_COPY)) {
			result = getInstanceVarName() + "Copy->"; //$NON-NLS-1$
		} else if (Configuration.getInstance().getUseInstancePointer()) {
			result = getInstanceVarName() + "->"; //$NON-NLS-1$
		} else {
			result = getInstanceVarName() + "."; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * First argument of the change-state and IsIn helpers. They take the instance pointer only with
	 * UseInstancePointer (see C2GenHeader.getChangeStateInstanceAccessCode).
	 */
	@Override
	public String getChangeStateAccessCode(boolean appendComma) {
		String result = ""; //$NON-NLS-1$

		if (Configuration.getInstance().getUseInstancePointer()) {
			result = getInstanceVarName();
			if (appendComma) {
				result += ", "; //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * "instanceVar", or the machine name plus "InstanceVar" with PrefixInstanceVarWithMachineName.
	 */
	@Override
	public String getInstanceVarName() {
		if (Configuration.getInstance().getPrefixInstanceVarWithMachineName()) {
			return b.getMachineName() + "InstanceVar"; //$NON-NLS-1$
		}
		return "instanceVar"; //$NON-NLS-1$
	}

	@Override
	public String getInstanceVarAccessor() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getMsgString(String machineName) {

		String result = "msg"; //$NON-NLS-1$

		// The machine-name prefix is used only when the property is "yes", in any letter case.
		if (Configuration.getInstance().getPropertyObject().getProperty("PrefixMsgWithMachineName").equalsIgnoreCase("yes")) { //$NON-NLS-1$ //$NON-NLS-2$
			result = machineName + "Msg"; //$NON-NLS-1$
		}

		return result;
	}

	@Override
	public String processEvent(String eventName) {
		return eventName;
	}

	/**
	 * Trace call of the machine initialisation. The caller prefixes the machine name, which gives
	 * e.g. "ovenTraceEvent(instanceVar->inst_id, 4U);" as declared in the _trace.h file.
	 */
	@Override
	public String traceInitMachine(int regionNumber) {
		if (Configuration.getInstance().isTrace()) {
			return "TraceEvent(" + getInstanceAccessCode(HsmGen2.COPY_OPTIONS.NONE) + C2GenHeader.MACHINE_ID_VAR_NAME //$NON-NLS-1$
					+ ", " + regionNumber + "U);"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Null, not an empty string, signals that no trace line is wanted.
			return null;
		}
	}

	/**
	 * Trace call of a transition with the index of its event string. The caller prefixes the
	 * machine name and, in a region handler, the region name.
	 */
	@Override
	public String trace(Transition transition, String guard, EventMap eventMap) {
		if (Configuration.getInstance().isTrace()) {
			return "TraceEvent(" + getInstanceAccessCode(HsmGen2.COPY_OPTIONS.NONE) + C2GenHeader.MACHINE_ID_VAR_NAME //$NON-NLS-1$
					+ ", " + eventMap.getRefFromTransition(transition, guard) + "U);"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return null;
		}
	}

	@Override
	public String getStateType() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getExitCode(IState fromState) {
		String result = ""; //$NON-NLS-1$

		if (fromState!=null && fromState.hasExit()) {
			result = fromState.getOnExit()+"\n"; //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public String getEntryCode(IState toState) {
		String result = ""; //$NON-NLS-1$

		if (toState!=null && toState.hasEntry()) {
			result = toState.getOnEntry()+"\n"; //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public String getActionCode(IState toState) {
		String result = ""; //$NON-NLS-1$

		if (toState!=null && toState.hasAction()) {
			result = toState.getAction()+"\n"; //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public String getCaseIntermediate(IState state, Model model) {
		return getCaseStart(state, model);
	}

	@Override
	public String getStateAccessor() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Parameter list of a region handler, including the closing ")"; the caller has written the
	 * opening "(". The handler gets what the machine function has as parameters (instance pointer,
	 * event or user data) and a pointer to the copy of the instance data it changes.
	 */
	@Override
	public String getRegionHandlerSignatureDefinition(String machineName, Region r) {
		Configuration c = Configuration.getInstance();
		String instanceType = machineName.toUpperCase() + "_INSTANCEDATA_T *"; //$NON-NLS-1$
		String result = ""; //$NON-NLS-1$

		if (c.getHsmFunctionWithInstanceParameters()) {
			result += instanceType + getInstanceVarName() + ", "; //$NON-NLS-1$
		}
		if (c.getHsmFunctionWithEventParameter()) {
			String eventData = c.getHsmFunctionUserDefinedEventParameter();
			if (eventData.length() == 0) {
				result += machineName.toUpperCase() + "_EVENT_T " + getMsgString(machineName) + ", "; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result += eventData + " *userData, "; //$NON-NLS-1$
			}
		}
		result += instanceType + getInstanceVarName() + "Copy)"; //$NON-NLS-1$
		return result;
	}

	@Override
	public String getRegionHandlerCodeStart(String machineName) {
		return "{"; //$NON-NLS-1$
	}

	@Override
	public String getRegionHandlerCodeBottom() {
		return "}"; //$NON-NLS-1$
	}

	/**
	 * Argument list matching getRegionHandlerSignatureDefinition. A region handler that calls the
	 * handler of an inner region passes its copy pointer on; the machine function passes the
	 * address of its local copy.
	 */
	@Override
	public String getRegionHandlerSignatureCaller(String machineName, Region r, boolean calledFromRegion) {
		Configuration c = Configuration.getInstance();
		String result = ""; //$NON-NLS-1$

		if (c.getHsmFunctionWithInstanceParameters()) {
			result += getInstanceVarName() + ", "; //$NON-NLS-1$
		}
		if (c.getHsmFunctionWithEventParameter()) {
			if (c.getHsmFunctionUserDefinedEventParameter().length() == 0) {
				result += getMsgString(machineName) + ", "; //$NON-NLS-1$
			} else {
				result += "userData, "; //$NON-NLS-1$
			}
		}
		if (calledFromRegion) {
			result += getInstanceVarName() + "Copy"; //$NON-NLS-1$
		} else {
			result += "&" + getInstanceVarName() + "Copy"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	@Override
	public String getEventConsumedDefinition(String machineName, IEvent processEvent) {
		return getEventConsumedType(machineName) + "evConsumed = "+ processEvent.getEventProcessedInitValue()+ ";"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Name of the type typedef'd in the machine header, followed by a space.
	 */
	@Override
	public String getEventConsumedType(String machineName) {
		return machineName.toUpperCase() + "_EV_CONSUMED_FLAG_T "; //$NON-NLS-1$
	}

	@Override
	public String getRegionCall(Model model, Region r, String machineName) {
		return "evConsumed |= " + getMethodAccessor() + machineName + r.getName() + "(" //$NON-NLS-1$ //$NON-NLS-2$
				+ getRegionHandlerSignatureCaller(machineName, r, model instanceof Region) + ");"; //$NON-NLS-1$
	}

	@Override
	public String getHandlerNamePrefix(String machineName) {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Region handlers are only used inside the generated C file.
	 */
	@Override
	public String getRegionHandlerFunctionPrefix() {
		return "static "; //$NON-NLS-1$
	}

	@Override
	public String getTraceCode(IState state, IState targetState, Transition transition) {
		// Only the Rust generator asks for per-transition trace code.
		return null;
	}

}
