/*
 * Supplies the C++ text fragments that the generic generator requests through ISceleton: switch
 * and case scaffolding, comments, state variable access, entry, exit and action calls, trace
 * calls, and region handler signatures and calls. Most methods read the Configuration singleton on
 * each call, so the output follows the current settings. The field b is used only for its tab and
 * indent formatting.
 */
package statediagram.hsmgen2.cppgen;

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

public class CppSceleton implements ISceleton {

	ActionWriter b = new ActionWriter();
	
	@Override
	public String getStateVarName() {
		return "stateVar"; //$NON-NLS-1$
	}

	@Override
	public String getSwitchBegin(String testName) {
		// The test name is appended directly to the state variable. Example: "Main" gives "switch
		// (stateVars.stateVarMain) {".
		return "switch (" + getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + testName +") {"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public String getSwitchEnd(String testName) {

		// Configured unknown-state handler code is indented two levels under default; otherwise a
		// placeholder comment is written. A break and an annotated closing brace follow in both
		// cases.
		String result = b.tab(1) + "default:\n"; //$NON-NLS-1$
		
		String unknownStateHandlerCode = Configuration.getInstance().getUnknownStateHandlerCode();
		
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
	public String getCaseStart(IState state, Model testdata) {
		// With enum base types the label uses the scoped enumerator, for example "case
		// States::IDLE:", so it matches getStateAccessor.
		if (Configuration.getInstance().getUseEnumBaseTypes()) {
			return "case States::"+state.getCookedName()+":"; //$NON-NLS-1$
		} else {
			return "case "+state.getCookedName()+":"; //$NON-NLS-1$ //$NON-NLS-2$
		}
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

	@Override
	public String getValidationCode(String stateStart, String stateEnd, String tempStateVar) {
		// Both states get the same qualifier as the case labels, so the call compiles under either
		// enum style.
		return "validationHandler(" + getStateAccessor()+ stateStart + ", " + getStateAccessor() + stateEnd +");"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public String getStateVarAccessor(HsmGen2.COPY_OPTIONS copy) {
		
		String var = null;
		// COPY_OPTIONS.NONE reads the live stateVars struct; any other option reads stateVarsCopy.
		if (copy.equals(HsmGen2.COPY_OPTIONS.NONE)) {
			var = "stateVars." + getStateVarName();
		} else {
			var = "stateVarsCopy." + getStateVarName();
		}
		return var;
	}
	
	@Override
	public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model testdata, IState state, boolean uniqueState) {
		// Returns COPY for every argument.
		return  HsmGen2.COPY_OPTIONS.COPY;
	}
	
	@Override
	public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS copy) {
		return ""; //$NON-NLS-1$
	}
	
	@Override
	public String getChangeStateAccessCode(boolean useCurrentInstance) {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getInstanceVarName() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getInstanceVarAccessor() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getMsgString(String className) {
		
        String result = "msg"; //$NON-NLS-1$
		
		// Only the property value "yes", in any letter case, switches the name. Example: class Foo
		// gives "FooMsg" instead of "msg".
		if (Configuration.getInstance().getPropertyObject().getProperty("PrefixMsgWithMachineName").equalsIgnoreCase("yes")) { //$NON-NLS-1$ //$NON-NLS-2$
			result = className + "Msg"; //$NON-NLS-1$
		}
		
		return result;
	}

	@Override
	public String processEvent(String className) {
	    return className;
	}

	@Override
	public String traceInitMachine(int regionNumber) {
		// Returns null when tracing is off. With the standard library the number is cast to
		// uint16_t, for example "TraceEvent(static_cast<uint16_t>(3U));".
		if (Configuration.getInstance().isTrace()) {
			if (Configuration.getInstance().getUseStdLibrary()) {
				return "TraceEvent(static_cast<uint16_t>(" +regionNumber+"U));"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
			    return "TraceEvent("+regionNumber+"U);"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			return null; 
		}
	}

    @Override
	public String trace(Transition transition, String fromStateName, EventMap testdata) {
	    if (Configuration.getInstance().isTrace()) {
	    	if (Configuration.getInstance().getUseStdLibrary()) {
	    		// The trace number is looked up in the EventMap for this transition and source
	    		// state.
	    		return "TraceEvent(static_cast<uint16_t>(" +testdata.getRefFromTransition(transition,fromStateName)+"U));"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
	            return "TraceEvent("+testdata.getRefFromTransition(transition,fromStateName)+"U);";  //$NON-NLS-1$ //$NON-NLS-2$ 	    		
	    	}
	    } else {
	    	return null;
	    }
	}

	@Override
	public String getStateType() {
	    return "";
	}

	@Override
	public String getExitCode(IState fromState) {
		String result = "";
		
		if (fromState!=null) {
			// With separate state classes, the exit call goes through a member pointer named from
			// the lowercased state name. Example: state "Idle" gives "m_idle->exit();". Otherwise
			// the exit code itself is inlined. The result is empty when the state is null or has
			// no exit.
			if (Configuration.getInstance().getSeparateStateClasses()) {
				if (fromState.hasExit()) {
				    result = "m_"+fromState.getName().toLowerCase()+"->exit();\n";
				}
			} else {
        		if (fromState.hasExit()) result=fromState.getOnExit()+"\n";
			}
		}
		return result;
	}

	@Override
	public String getEntryCode(IState toState) {
		String result = "";

		if (toState!=null) {
			// Same pattern as getExitCode: either a call on m_<lowercased name> or the inlined
			// entry code.
			if (Configuration.getInstance().getSeparateStateClasses()) {
				if (toState.hasEntry()) {
				    result = "m_"+toState.getName().toLowerCase()+"->entry();\n";
				}
			} else {
        		if (toState.hasEntry()) result=toState.getOnEntry()+"\n";
			}
		}
		
		return result;
	}

	@Override
	public String getActionCode(IState toState) {
		String result = "";

		if (toState!=null) {
			// Same pattern as getExitCode: either a call on m_<lowercased name> or the inlined
			// action code.
			if (Configuration.getInstance().getSeparateStateClasses()) {
				if (toState.hasAction()) {
				    result = "m_"+toState.getName().toLowerCase()+"->action();\n";
				}
			} else {
        		if (toState.hasAction()) result=toState.getAction()+"\n";
			}
		}

		return result;
	}

	@Override
	public String getCaseIntermediate(IState state, Model hsmGen2) {
		// Passing null is harmless because getCaseStart does not read the model.
		return getCaseStart(state,null);
	}

	@Override
	public String getStateAccessor() {
		if (Configuration.getInstance().getUseEnumBaseTypes()) {
			return "States::"; //$NON-NLS-1$
		} else {
			return "";
		}
	}
	
	@Override
	public String getRegionHandlerSignatureDefinition(String className, Region r) {

		String result = "";
		
		if (Configuration.getInstance().getCppxTemplateUse()) {

			String p = Configuration.getInstance().getCppxTemplateParameter();
			// Example: class Foo with template parameter "T data" gives "FOO_EVENT_T msg, T data
			// )".
			result = className.toUpperCase()+"_EVENT_T msg"+", "+p+" )";
			
		} else {
			result = className.toUpperCase()+"_EVENT_T msg" +")";
		}
		return result;
	}

	@Override
	public String getRegionHandlerCodeStart(String className) {
	    return "{"; 
	}

	@Override
	public String getRegionHandlerCodeBottom() {
		return "}";
	}
	
	@Override
	public String getRegionHandlerSignatureCaller(String className, Region r, boolean getName) {
		return "msg";
	}

	@Override
	public String getEventConsumedDefinition(String className, IEvent processEvent) {

		// Declares evConsumed with the configured return type and the event's initial value. The
		// region calls then OR their results into it.
		String result = getEventConsumedType(className) + "evConsumed = "+ processEvent.getEventProcessedInitValue()+ ";"; 
		return result;
	}

	@Override
	public String getEventConsumedType(String className) {
		return Configuration.getInstance().getReturnAndProcessEventTypeOfStateMachine()+" ";
	}

	@Override
	public String getRegionCall(Model hsmGen2, Region r, String className) {

		String subState = null;
		if (Configuration.getInstance().getCppxTemplateUse()) {
			
			/* here we need to pass on the callers template parameter */
			
			String p = Configuration.getInstance().getCppxTemplateParameter();
			
			// The text after the last space is taken as the argument name. Example: "T data" gives
			// " data", so the call becomes "evConsumed |= FooSub(msg,  data);".
			int n = (p.lastIndexOf(" ")); 
			
			subState = "evConsumed |= " + getMethodAccessor() + className + r.getName() + "(msg, "+p.substring(n)+");"; //$NON-NLS-1$ //$NON-NLS-2$
			
		} else {
			
			subState = "evConsumed |= " + getMethodAccessor() + className + r.getName() + "(msg);"; //$NON-NLS-1$ //$NON-NLS-2$
			
		}
		
		return subState;
	}

	@Override
	public String getHandlerNamePrefix(String className) {
		// Qualifies handler names as class members, for example "Foo::".
		return className +"::";  
	}

	@Override
	public String getRegionHandlerFunctionPrefix() {

		String result = ""; //$NON-NLS-1$
		
		if (Configuration.getInstance().getCppxTemplateUse()) {
			// This prefix goes with the template parameter used in
			// getRegionHandlerSignatureDefinition and getRegionCall.
			result = "template <typename T> "; 
		}
		return result;
	}

	@Override
	public String getTraceCode(IState state, IState targetState, Transition transition) {
		// Returns null for every transition.
		return null;		
	}

}
