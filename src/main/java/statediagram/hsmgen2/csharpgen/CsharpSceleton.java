/*
 * Supplies the C# text fragments a state-machine generator splices into generated code: switch and
 * case framing over the state variable, comments, region handler signatures and calls,
 * entry/exit/action calls, and trace and validation calls. Several fragments are built from each
 * other. The switch header uses the state variable name, case labels use the "States." prefix, and
 * getRegionCall passes msg to match the parameter named in getRegionHandlerSignatureDefinition.
 * Output follows the current settings of the shared Configuration singleton (separate state
 * classes, enums, tracing, unknown-state handler, message prefix). Many methods return an empty
 * string where C# needs no accessor or prefix, and the trace methods return null when tracing is
 * off.
 */
package statediagram.hsmgen2.csharpgen;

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
 * C# Implementation of the {@link ISceleton} interface
 * 
 * Provides C# related helper methods for things like brackets, comments, ... to simplify and encapsulate code generation.
 */
public class CsharpSceleton implements ISceleton {

	/**The writer is used to provide e.g. correct indenting during code generation*/
	ActionWriter		writer = new ActionWriter();
	
	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getStateVarName()
	 */
	public String getStateVarName() {
		// getStateVarAccessor returns this name unchanged, so a switch on refname "Main" reads
		// "switch (stateVarMain) {".
		return "stateVar";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getSwitchBegin(java.lang.String)
	 */
	public String getSwitchBegin(String refname) {
		// The COPY_OPTIONS value has no effect here, and refname is appended to the variable name
		// with no separator.
		String tmp = "switch ("+getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE)+ refname +") {";
		return tmp;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getSwitchEnd(java.lang.String)
	 */
	public String getSwitchEnd(String refname) {
		String tmp = "";
		
		// Every switch closed by this method gets a default branch, so a state without a case
		// lands in the configured handler or an empty placeholder.
		tmp += writer.tab(1) + "default:\n";
		// When no handler code is configured (null), a comment placeholder is written instead;
		// configured code is indented two levels so it sits under the default label.
		String unknownstatecode = Configuration.getInstance().getUnknownStateHandlerCode();
		if(unknownstatecode != null)
		{
			tmp += writer.indent(unknownstatecode, 2, false)+"\n";
		}
		else
		{
			tmp += writer.tab(2) +commentBegin()+" Intentionally left blank"+commentEnd()+"\n";
		}
		tmp += writer.tab(1) + "break;\n";
		tmp += "} "+commentBegin()+" end switch " + refname + commentEnd();

		return tmp;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getMethodAccessor()
	 */
	public String getMethodAccessor() {
		// The empty string is concatenated into getRegionCall, so region handlers are called
		// without any qualifier.
		return "";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getValidationCode(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String getValidationCode(String state1name, String state2name, String suffix) {
		// Both states are passed as enum members and suffix is not used, e.g.
		// "validationHandler(States.A, States.B);".
		return "validationHandler("+getStateAccessor()+state1name+", "+getStateAccessor()+state2name+");";
	}

	public String getCaseStart(IState s, Model m) {
		// The label always uses the States prefix and the cooked name, even when getStateType
		// yields int; the model is not read, e.g. "case States.Idle:".
		String tmp = "case States." + s.getCookedName() + ":";

		return tmp;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getCaseIntermediate(statediagram.model.IState, statediagram.model.Model)
	 */
	public String getCaseIntermediate(IState s, Model m) {
		// Passing null as the model is harmless because getCaseStart never reads it, so
		// intermediate and start cases get identical labels.
		return getCaseStart(s, null);
	}

	public String getCaseEnd(String refname) {
		return "break; "+commentBegin()+" end of case " + refname + " "+commentEnd();
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#commentBegin()
	 */
	public String commentBegin() {
		return "/*";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#commentEnd()
	 */
	public String commentEnd() {
		return " */";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#commentMultiline()
	 */
	public String commentMultiline() {
		return " ";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getStateVarAccessor(statediagram.hsmgen2.HsmGen2.COPY_OPTIONS)
	 */
	public String getStateVarAccessor(HsmGen2.COPY_OPTIONS prefixpostfix){
		// The copy option is not used; the plain state variable name is always returned.
		return getStateVarName();
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getInstanceAccessCode(statediagram.hsmgen2.HsmGen2.COPY_OPTIONS)
	 */
	public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS prefixpostfix)
	{
		// No instance qualifier is produced, so any code that prepends it adds nothing.
		return "";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getChangeStateAccessCode(boolean)
	 */
	public String getChangeStateAccessCode(boolean bappend) 
	{
		return "";		
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getInstanceVarAccessor()
	 */
	public String getInstanceVarAccessor() 
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getMsgString(java.lang.String)
	 */
	public String getMsgString(String machineName) 
	{
		// The "PrefixMsgWithMachineName" property is compared case-insensitively; "yes" turns
		// machine "Pump" into "PumpMsg", and any other value gives "msg".
		if(Configuration.getInstance().getPropertyObject().getProperty("PrefixMsgWithMachineName").equalsIgnoreCase("yes"))
			return machineName + "Msg";
		else
			return "msg";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#trace(statediagram.model.Transition, java.lang.String, statediagram.simulator.EventMap)
	 */
	public String trace(Transition t, String xml_filename, EventMap em) {
		// The event reference is looked up in the EventMap from the transition and XML file name;
		// with tracing off the result is null rather than an empty string.
		if(Configuration.getInstance().isTrace())
			return "TraceEvent("+em.getRefFromTransition(t, xml_filename)+");";
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#traceInitMachine(int)
	 */
	public String traceInitMachine(int machineid) {
		// The machine id is written as a number, e.g. "TraceEvent(3);".
		if(Configuration.getInstance().isTrace())
			return "TraceEvent("+machineid+");";
		else
			return null;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getStateType()
	 */
	public String getStateType() {
		// The int form ends in a space so a variable name can follow it directly.
		if(Configuration.getInstance().getUseJavaEnums())
			return "States";
		else
			return "int ";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getStateAccessor()
	 */
	public String getStateAccessor() {
		return "States.";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getExitCode(statediagram.model.IState)
	 */
	public String getExitCode(IState state) {
		// A null state or a state without exit code gives an empty string. With separate state
		// classes it calls Exit() on a field named "m_" plus the lowercased state name, e.g.
		// "m_idle.Exit();". Otherwise the model's exit text is inlined. A newline is appended in
		// both cases.
		String exitcode = "";
		
		if(state != null) {
			if(Configuration.getInstance().getSeparateStateClasses()) {
				if(state.hasExit())
					exitcode = "m_" + state.getName().toLowerCase() + ".Exit();\n";
			} else {
				if(state.hasExit()) {
					exitcode = state.getOnExit()+"\n";
				}	
			}
		}
		
		return exitcode;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getEntryCode(statediagram.model.IState)
	 */
	public String getEntryCode(IState state) {
		// Same pattern as getExitCode: an empty string, a call such as "m_idle.Entry();", or the
		// inlined entry text, each ending in a newline.
		String entrycode = "";
		
		if(state != null) {
			if(Configuration.getInstance().getSeparateStateClasses()) {
				if(state.hasEntry()) {
					entrycode = "m_" + state.getName().toLowerCase() + ".Entry();\n";
				}
			} else {
				if(state.hasEntry()) {
					entrycode = state.getOnEntry()+"\n";
				}	
			}
		}
		
		return entrycode;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getActionCode(statediagram.model.IState)
	 */
	public String getActionCode(IState state) {
		// Same pattern again for the state's action: an empty string, a call such as
		// "m_idle.Action();", or the inlined action text.
		String actioncode = "";
		
		if(state != null) {
			if(Configuration.getInstance().getSeparateStateClasses()) {
				if(state.hasAction())
					actioncode = "m_" + state.getName().toLowerCase() + ".Action();\n";
			} else {
				if(state.hasAction()) {
					actioncode = state.getAction()+"\n";
				}	
			}
		}
		
		return actioncode;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getRegionHandlerSignatureDefinition(java.lang.String, statediagram.model.Region)
	 */
	public String getRegionHandlerSignatureDefinition(String name, Region r) {
		// Only the parameter and the closing parenthesis are returned, and name and region are not
		// used, so the caller must already have written the method name and the opening
		// parenthesis.
		return "Events msg)" ;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getRegionHandlerSignatureCaller(java.lang.String, statediagram.model.Region, boolean)
	 */
	public String getRegionHandlerSignatureCaller(String name, Region r,  boolean orthogonal) {
			// The argument is always msg, matching the parameter declared above, whether the
			// region is orthogonal or not.
			return "msg";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getEventConsumedType(java.lang.String)
	 */
	public String getEventConsumedType(String name) {
		// An int consumption flag lets getRegionCall combine the results of several regions with
		// |=.
		return  "int ";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getHandlerNamePrefix(java.lang.String)
	 */
	public String getHandlerNamePrefix(String name) {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getInstVarCopyPostfix(statediagram.model.Model, statediagram.model.IState, boolean)
	 */
	public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model state, IState s, boolean causedByEvents) {		
		return HsmGen2.COPY_OPTIONS.NONE;
	}
	
	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getInstanceVarName()
	 */
	public String getInstanceVarName() {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#processEvent(java.lang.String)
	 */
	public String processEvent(String instruction) {
		return instruction;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getTraceCode(statediagram.model.IState, statediagram.model.IState, statediagram.model.Transition)
	 */
	public String getTraceCode(IState from, IState to, Transition t) {
		return null;
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getRegionHandlerCodeStart(java.lang.String)
	 */
	public String getRegionHandlerCodeStart(String region) {
		return "{";		
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getRegionHandlerCodeBottom()
	 */
	public String getRegionHandlerCodeBottom()
	{
		return "}";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getEventConsumedDefinition(java.lang.String, statediagram.hsmgen2.IEvent)
	 */
	public String getEventConsumedDefinition(String varname, IEvent event) {
		// The flag starts at 0, and each region call ORs its result into it.
		return "int evConsumed = 0;";		
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getRegionCall(statediagram.model.Model, statediagram.model.Region, java.lang.String)
	 */
	public String getRegionCall(Model m, Region r, String msgname) {
		// For msgname "Handle" and region "R1" this yields "evConsumed |= HandleR1(msg);".
		return "evConsumed |= "+getMethodAccessor()+ msgname + r.getName()+"(msg);";
	}

	/* (non-Javadoc)
	 * @see statediagram.hsmgen2.ISceleton#getRegionHandlerFunctionPrefix()
	 */
	public String getRegionHandlerFunctionPrefix() {
		// Region handler methods are emitted as protected members.
		return "protected ";
	}
}
