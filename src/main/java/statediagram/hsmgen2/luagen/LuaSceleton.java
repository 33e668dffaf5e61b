/*
 * Gives the Lua-specific text pieces the generic generator assembles: comment markers, self-based
 * accessors for state variables and the state table, if/elseif chains over states, entry, exit and
 * action code, trace calls, and region handler headers and calls. Many methods return fixed or
 * empty strings where Lua needs no counterpart. The case methods derive the state variable name
 * from where the state sits in the model. getCaseStart opens an if chain that getCaseIntermediate
 * extends and getSwitchEnd closes.
 */
package statediagram.hsmgen2.luagen;

import codegen.CodegenException;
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

public class LuaSceleton implements ISceleton{

	/**
	 * Shared writer used for the indentation and line breaks in returned snippets.
	 */
	ActionWriter w=new ActionWriter();
	
	public LuaSceleton() {		
	}
	
	/**
	 * Base name of every state variable; region and nested variables append the region or parent
	 * name, e.g. stateVarMain.
	 */
	public String getStateVarName() {
		return "stateVar";
	}

	/**
	 * Lua has no switch, so nothing opens the chain here; getCaseStart emits the opening if.
	 */
	public String getSwitchBegin(String expr) {
		return "";
	}
	
	public String getSwitchEnd(String expr) {
		return w.tab(1)+"end";
	}

	/**
	 * Builds "if self.<var> == self.states.<child> then". The variable is stateVar, plus the
	 * region name when the child's parent is root inside a region, plus the parent's cooked name
	 * when the parent is not root. E.g. child Idle under parent Main gives if self.stateVarMain ==
	 * self.states.Idle then.
	 */
	public String getCaseStart(IState child, Model model) {
		Model mod;
		String varName=getStateVarName();
		
		// If the owning model cannot be found, the exception is swallowed and the region suffix is
		// skipped.
		try {
			mod = model.findModelStateBelongsTo(child);
			if(mod.isRegion()) {
				Region r=(Region)mod;
				if(child.getParent().getName().equals("root")) {
					varName+=r.getName();
				}
			}
		} catch (CodegenException e) {
			
		}
		
		if(!child.getParent().getName().equals("root")) {
			  varName+=child.getParent().getCookedName();
		    }
		
		return "if self."+varName+" == "+getStateAccessor()+child.getCookedName()+" then ";
	}
	
	public String getCaseEnd(String childName) {
		return "";
	}
	
	/**
	 * Applies the same naming rules as getCaseStart but continues the chain with elseif, so it
	 * belongs after a getCaseStart line.
	 */
	public String getCaseIntermediate(IState child, Model model) {
		Model mod;
		String varName=getStateVarName();
		
		try {
			mod = model.findModelStateBelongsTo(child);
			if(mod.isRegion()) {
				Region r=(Region)mod;
				if(child.getParent().getName().equals("root")) {
					varName+=r.getName();
				}
			}
		} catch (CodegenException e) {
			
		}
		
		if(!child.getParent().getName().equals("root")) {
			  varName+=child.getParent().getCookedName();
		    }
		
		return "elseif self."+varName+" == "+getStateAccessor()+child.getCookedName()+" then ";
	}

	public String commentBegin() {
		// Lua block comments run from --[[ to ]], so commentBegin and commentEnd bracket one
		// comment.
		return "--[[ ";
	}

	public String commentEnd() {
		return "]]";
	}

	public String commentMultiline() {
		return "    ";
	}

	public String getStateVarAccessor(HsmGen2.COPY_OPTIONS opts) {
		// opts is ignored; the state variable is always read through self.
		return "self."+getStateVarName();
	}

	public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS opts) {
		return "";
	}

	public String getChangeStateAccessCode(boolean isTargetStateVarPrefixed) {
		return "";
	}

	public String getInstanceVarAccessor() {
		return "";
	}

	public String getInstanceVarName() {
		return null;
	}

	public String getMsgString(String machineName) {
		// The argument is ignored; generated handlers read the event from the event field of their
		// Event parameter.
		return "Event.event";
	}

	public String getMethodAccessor() {
		return "self:";
	}

	public String processEvent(String handlerName) {
		return handlerName;
	}

	public String getValidationCode(String entryName, String destRegionName, String hsmReference) {
		return "-- validation not supported";
	}

	/**
	 * Appends a line break after the exit code; a null state or one without exit code gives an
	 * empty string. getEntryCode and getActionCode follow the same rule.
	 */
	public String getExitCode(IState s) {
		String ret="";
		if(s!=null && s.hasExit()) {
			ret=s.getOnExit()+w.getCR();
		}
		return ret;
	}

	public String getEntryCode(IState s) {
		String ret="";
		if(s!=null && s.hasEntry()) {
			ret=s.getOnEntry()+w.getCR();
		}
		return ret;
	}
	
	public String getActionCode(IState s) {
		String ret="";
		if(s!=null && s.hasAction()) {
			ret=s.getAction()+w.getCR();
		}
		return ret;
	}

	/**
	 * Returns null when tracing is off, and a null target counts as empty. Condition transitions
	 * trace the event name as a quoted string. Other transitions trace the event constant, joined
	 * with the target in brackets when given, e.g. TraceEvent(self.events.GO.."[Idle]").
	 */
	public String trace(Transition t, String targetState, EventMap map) {
		if(!Configuration.getInstance().isTrace()) return null;
		if(targetState==null) targetState="";
		if(t.isCondition()) {
			return "TraceEvent(\""+t.getEvent()+"\")";
		} else if(targetState.length()!=0) {
			return "TraceEvent(self.events."+t.getEvent()+"..\"["+targetState+"]\")";
		} else {
			return "TraceEvent(self.events."+t.getEvent()+")";
		}
	}

	public String traceInitMachine(int currentIndex) {
		// Returns null when tracing is off; otherwise it traces the entry at index currentIndex of
		// self.events.
		if(!Configuration.getInstance().isTrace()) return null;
		return "TraceEvent(self.events["+currentIndex+"]);";
	}

	public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model m, IState target, boolean l) {
		return null;
	}

	public String getStateType() {
		return "";
	}

	public String getStateAccessor() {
		return "self.states.";
	}

	public String getRegionHandlerSignatureDefinition(String stateMachine, Region region) {
		// The returned text closes the parameter list, so a handler header takes Event as its only
		// parameter.
		return "Event)";
	}

	public String getRegionHandlerSignatureCaller(String from, Region region, boolean isGlobal) {
		return "Event";
	}

	public String getEventConsumedType(String eventProcessed) {
		return "function ";
	}

	public String getHandlerNamePrefix(String machineName) {
		// The colon makes each handler a Lua method, so it receives self implicitly.
		return machineName+":";
	}

	public String getRegionHandlerCodeStart(String stateName) {
		return "";
	}

	public String getRegionHandlerCodeBottom() {
		return "end";
	}

	public String getEventConsumedDefinition(String eventIsProcessedArg, IEvent ev) {
		return "local evConsumed = 0";
	}

	public String getRegionCall(Model model, Region region, String branchTo) {
		// Each region handler's result is combined into evConsumed with a bitwise or, so the flag
		// is 1 when any region took the event. The call is self: plus branchTo plus the region
		// name.
		return "evConsumed = evConsumed | "+getMethodAccessor()+branchTo+region.getName()+"(Event);";
	}

	public String getRegionHandlerFunctionPrefix() {
		return "";
	}

	public String getTraceCode(IState source, IState target, Transition currentTransition) {
		return null;
	}
}
