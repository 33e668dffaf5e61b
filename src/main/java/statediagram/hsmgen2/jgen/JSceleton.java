/*
 * Supplies the Java-specific code fragments that the shared state-machine generator stitches
 * together. These include the switch/case framing over the state variables and the comment
 * delimiters. They also include the state type and prefix, which depend on whether Java enums or
 * int constants are configured, plus entry, exit and action code taken from states and optional
 * trace calls. JGen keeps one instance and uses getStateType, getStateVarName and getStateAccessor
 * to declare and initialise its state fields. Every method reads its settings from the
 * Configuration singleton on each call, so nothing is cached.
 */
package statediagram.hsmgen2.jgen;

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

public class JSceleton implements ISceleton {
    
    /**
     * Serves only tab() and indent() for formatting the returned strings; it is never given a file
     * writer.
     */
    ActionWriter writer = new ActionWriter();

    public JSceleton() {
    }
    
    public String getStateVarName(){
        return "stateVar";
    }

    /**
     * Appends refId to "stateVar", so a composite's name picks its own history field declared by
     * JGen; for example, refId "Red" yields switch (stateVarRed) {.
     */
    public String getSwitchBegin(String refId) {
        return "switch (" + getStateVarAccessor(HsmGen2.COPY_OPTIONS.NONE) + refId + ") {";
    }

    /**
     * The default branch holds the configured unknown-state handler code, indented two tabs, or a
     * blank comment when none is set. The closing brace is tagged with refId so nested switches
     * stay readable.
     */
    public String getSwitchEnd(String refId) {
        String ret = "";
        ret += writer.tab(1) + "default:\n";

        String unknownStateCode = Configuration.getInstance().getUnknownStateHandlerCode();
        if (unknownStateCode != null){
            ret += writer.indent(unknownStateCode, 2, false) + "\n";
        }else {
            ret += writer.tab(2) + commentBegin() + " Intentionally left blank" + commentEnd() + "\n";
        }
        ret += writer.tab(1) + "break;\n";        
        ret += "} " + commentBegin() + " end switch " + refId + commentEnd();
        return ret;
    }

    public String getMethodAccessor() {
        return "";
    }

    public String getValidationCode(String method, String event, String tab) {
        return "";
    }

    /**
     * Uses the cooked name, matching the constant names used in resetHistory helpers; enum case
     * labels must be unqualified, so no States. prefix here.
     */
    public String getCaseStart(IState state, Model model) {
        return "case " + state.getCookedName() + ":";
    }

    public String getCaseEnd(String refId) {
        return "break; " + commentBegin() + " end of case " + refId + " "  + commentEnd();
    }
    
    public String commentBegin(){
        return "/*";
    }

    public String commentEnd(){
        return " */";
    }

    public String commentMultiline(){
        return " ";
    }

    public String getStateVarAccessor(HsmGen2.COPY_OPTIONS copyOpt){
        return getStateVarName();
    }

    public String getInstanceAccessCode(HsmGen2.COPY_OPTIONS copyOpt) {
        return "";
    }

    public String getChangeStateAccessCode(boolean reg) {
        return "";
    }

    public String getInstanceVarAccessor() {
        return "";
    }

    /**
     * The property is compared without regard to case; with "yes" and machine "Door" the result is
     * "DoorMsg", otherwise plain "msg".
     */
    public String getMsgString(String machineName) {
        String ret;
        
        if ( Configuration.getInstance().getPropertyObject().getProperty("PrefixMsgWithMachineName").equalsIgnoreCase("yes")){
            ret = machineName + "Msg";
        }else{
            ret = "msg";
        }
        
        return ret;
    }

    /**
     * Yields null rather than an empty string when tracing is off; when on, the event reference
     * comes from the event map for this transition.
     */
    public String trace(Transition trans, String machineName, EventMap eventMap) {
        if (Configuration.getInstance().isTrace()){
            return "TraceEvent(" + eventMap.getRefFromTransition(trans, machineName) + ");";
        }else{
            return null;
        }
    }

    /**
     * The int form carries a trailing space, which stays harmless because JGen always adds its own
     * separator after the type.
     */
    public String getStateType() {
        if (Configuration.getInstance().getUseJavaEnums() == true){
            return "States";
        }else{
            return "int ";
        }
    }

    /**
     * Prefix placed before state names: "States.Red" in enum mode, " Red" in int mode, where the
     * constants are fields of the generated class itself.
     */
    public String getStateAccessor() {
        if (Configuration.getInstance().getUseJavaEnums() ==true){
            return "States.";
        }else{
            return " ";
        }
    }

    /**
     * A newline is appended so consecutive snippets stay on separate lines; a null state or one
     * without exit code gives an empty string.
     */
    public String getExitCode(IState state) {
        String ret = "";
        if (state != null) {
            if (state.hasExit()) {
                ret = state.getOnExit() + "\n";
            }
        }
        return ret;
    }

    public String getEntryCode(IState state) {
        String ret = "";
        if (state != null) {
            if (state.hasEntry()){
                ret = state.getOnEntry() + "\n";
            }
        }
        return ret;
    }

    public String getActionCode(IState state) {
        String ret = "";
        if (state != null) {
            if (state.hasAction()){
                ret = state.getAction() + "\n";
            }
        }
        return ret;
    }

    public String getRegionHandlerSignatureDefinition(String eventType, Region reg) {
        System.out.println("Missing code in getRegionHandlerSignatureDefinition for Java;");
        System.exit(1);
        return null;
    }

    public String getRegionHandlerSignatureCaller(String eventType, Region reg,
            boolean onProcessEventCaller) {
        System.out.println("Missing code in getRegionHandlerSignatureCaller for Java;");
        System.exit(1);
        return null;
    }

    public String getEventConsumedType(String x) {
        return null;
    }

    public String getHandlerNamePrefix(String x) {
        return null;
    }

    public HsmGen2.COPY_OPTIONS getInstVarCopyPostfix(Model model, IState state, boolean doCopy) {
        return HsmGen2.COPY_OPTIONS.NONE;
    }

    public String getInstanceVarName() {
        return "";
    }

    public String processEvent(String v) {
        return v;    
    }
    
    /**
     * Same label as a normal case; the model is not needed for Java.
     */
    public String getCaseIntermediate(IState state, Model model) {
        return getCaseStart(state, null);
    }

    /**
     * Traces initialisation by a plain numeric event index instead of a transition reference.
     */
    public String traceInitMachine(int i) {
        if (Configuration.getInstance().isTrace()){
            return "TraceEvent(" + i + ");";
        }else{
            return null;
        }
    }

    public String getRegionHandlerCodeStart(String debugInfo) {
        return null;
    }

    public String getRegionHandlerCodeBottom() {
        return null;
    }

    public String getEventConsumedDefinition(String eventType, IEvent ev) {
        return null;
    }

    public String getRegionCall(Model model, Region reg,
            String lParens) {
        
        return null;
    }

    public String getRegionHandlerFunctionPrefix() {
        return "";
    }

    public String getTraceCode(IState stateSrc, IState stateDst, Transition trans) {
        return null;
    }
    
}
