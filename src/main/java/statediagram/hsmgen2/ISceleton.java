/*
 * Declares the target-code fragments a language back end supplies for a generated state machine.
 * These cover switch and case scaffolding over states, comment markers, state and instance
 * variable accessors, entry, exit and action code, tracing, and per-region event handler
 * signatures and calls. Each method returns a String. Several take model objects such as IState,
 * Region, Transition or Model, so the fragment can depend on them. getInstVarCopyPostfix yields
 * the HsmGen2.COPY_OPTIONS value type that the two accessors below take as their postfix argument.
 */
package statediagram.hsmgen2;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;

/** Interface providing the methods for writing the basic code translations */

public interface ISceleton
{
	/**
	 * Interface fields are implicitly public static final, so these names are constants shared by
	 * every implementation.
	 */
	static final String INSTANCE_USERVAR_NAME = "userInstanceVar"; 
	static final String OOStatePostfix = "State";

	public String getStateVarName();
	public String getSwitchBegin(String indent);
	public String getSwitchEnd(String indent);
	public String getCaseStart(IState state, Model model);
	public String getCaseEnd(String indent);
	public String getCaseIntermediate(IState state, Model model);
	public String commentBegin();
	public String commentEnd();
	public String commentMultiline();

	/**
	 * Takes the same COPY_OPTIONS type that getInstVarCopyPostfix returns, as does
	 * getInstanceAccessCode.
	 */
	public String getStateVarAccessor(HsmGen2.COPY_OPTIONS postfix);
	public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS postfix);
	public String getChangeStateAccessCode(boolean condition);
	public String getTraceCode(IState parent, IState nextState, Transition transition);
	public String getInstanceVarAccessor();
	public String getMsgString(String msg);
	public String getMethodAccessor();
	public String getValidationCode(String functionSignature, String stateName, String params);

	public String getExitCode(IState state);
	public String getEntryCode(IState state);
	public String getActionCode(IState state);

	public String trace(Transition transition, String prefix, EventMap sceletonScxmlEventHandler);
	public String traceInitMachine(int regionIndent);

	public String getStateType();
	public String getStateAccessor();
	public String getRegionHandlerSignatureDefinition(String event, Region region);
	public String getRegionHandlerSignatureCaller(String event, Region region, boolean showType);
	public String getEventConsumedType(String regionIndent);
	public String getHandlerNamePrefix(String regionName);
	public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model model, IState state, boolean isPrevious);
	public String getInstanceVarName();
	public String processEvent(String eventName);
	public String getRegionHandlerCodeStart(String regionName);
	public String getRegionHandlerFunctionPrefix();
	public String getRegionHandlerCodeBottom();
	public String getRegionCall(Model model, Region region, String functionPrefix);
	public String getEventConsumedDefinition(String regionName, IEvent eventProccessedCode);
}
