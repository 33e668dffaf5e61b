package statediagram.hsmgen2.jgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Tree;
import statediagram.simulator.EventMap;

public class JGen extends HsmGen2 {
    
    JSceleton sceleton = new JSceleton();
    
    public JGen(Model model, String configDir) {
        super(model, configDir);
    }
    
    public void generateJavaFile(String outputFileName, FileWriter fw, String xmlName, Model model) throws CodegenException {
        int indent = 0;
        String version = Configuration.getInstance().getVersion();
        ActionWriter writer;
        
        outFile = fw;
        xmlfilename = xmlName;
        
        writer = new ActionWriter();
        writer.setFileWriter(outFile);
        ActionWriter.setMachineName(outputFileName);

        String nSpace =  Configuration.getInstance().getNamespace();

        if (nSpace.length() != 0) {
            writer.writeln(nSpace);
            writer.writeln("");
        }
        
        generateCopyright(writer, sceleton);
        
        writer.writeln(sceleton.commentBegin() + " This file is generated from " + xmlName + " - do not edit manually " + sceleton.commentEnd());
        writer.writeln(sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getGenerationDate() + version + " " + "*/\n\n");

        
        if (model.hasHeader()){
            writer.writeln(model.getHeader());
        }
        generateMachineClass(writer, indent, model); 

        String eventParam=""; 
        if (Configuration.getInstance().useEventObject() == true){
            eventParam = "I" + outputFileName + "Event evObj";
        } else {
            if (Configuration.getInstance().getUseJavaEnums() == true){
                eventParam = "Events msg";
            } else {
                eventParam = "int msg";
            }
        }       
        
        writer.writeln("");
        
        writer.writeln("");
        writer.writeln(writer.tab(indent + 1) + "public " + "int " + "processEvent(" + eventParam + "){");
        writer.writeln("");
        
        writer.writeln(writer.tab(indent + 2) + "int evConsumed = 0;"); 
        
        writer.writeln("");
        writer.writeln(writer.indent(Configuration.getInstance().getPropertyObject().getProperty("AdditionalLocalMachineVars"), 2, false));
        writer.writeln("");

        writer.writeln(writer.tab(indent + 2) + "if(m_initialized==false) return 0;");
        writer.writeln("");
        
        if (model.hasAction() == true){
            writer.writeln(writer.tab(indent + 2) + "/* action code */");
            writer.writeln(writer.indent(model.getAction(), indent + 2, false));
            writer.writeln("");
        }
        
        super.generate(writer, xmlName, 2, model);
        
        
        
        if (model.hasPostAction()== true){
            String action = model.getPostAction();
            writer.writeln("");
            writer.writeln(writer.tab(1) + "/* Post Action Code */");
            writer.write(writer.indent(action, 1, false));
            writer.writeln("");
        }
        
        writer.writeln(writer.tab(2) + "return evConsumed;");
        writer.writeln(writer.tab(1) + "}");
        writer.writeln("}");
    }

    private String getStateVariables(String machinName, IState state, Model model) {
            String ret ="";
            List<IState> childs = model.getTree().getDirectChilds(state, false);
            for (IState childState : childs) {
                if(childState.getChildren().isEmpty() == false){
                    ret += sceleton.getStateType() + " " + sceleton.getStateVarName() + childState.getName() + ";\n";
                    ret += getStateVariables(machinName, childState, model);
                }
            }
        return ret;
    }

    private String getChangeStateCode(String machinName, IState state, ActionWriter writer, Model model) {
        String ret ="";
        List<IState> childs = model.getTree().getDirectChilds(state, false);
        for (IState childState : childs) {
            if(childState.getChildren().isEmpty() == false){
                ret += "protected void " + machinName.toLowerCase() + "ChangeToState" + childState.getName() + "(" + sceleton.getStateType() + " state){\n";
                ret += writer.tab(1) + sceleton.getStateVarName() + childState.getName() + " = state;" + "\n";
                ret += "}\n\n";
                ret += getChangeStateCode(machinName, childState, writer, model);
            }
        }
        return ret;
    }

    
    private void generateMachineClass(ActionWriter writer, int indent, Model model) {
        Tree tree = model.getTree();
        List<IState> states = tree.getStates();

        Configuration.getInstance().getBaseClassStates();
        int hasBaseClassMachine = 0;

        if (Configuration.getInstance().getBaseClassMachine().isEmpty() == false){
            hasBaseClassMachine = 1;
        }

        
        try {

            //  Machine class

            writer.writeln("");
            if (hasBaseClassMachine == 1) {
                writer.writeln(writer.tab(indent) + "public class " + machineName + " extends " + Configuration.getInstance().getBaseClassMachine() );
            }else{
                writer.writeln(writer.tab(indent) + "public class " + machineName );
            }
            
            writer.writeln(writer.tab(indent) + "{");
            writer.writeln("");
            indent++;
            
            if (Configuration.getInstance().getUseJavaEnums() == true){
                generateStateEnum(writer, indent, states);
                generateEventEnum(writer, indent, model);
            }else{
                generateStateConstInt(writer, indent, states);
                generateEventConstInt(writer, indent, model);
            }
            
            writer.writeln("");
            writer.writeln(writer.tab(indent) + "// flag if initialized");
            writer.writeln(writer.tab(indent) + "protected boolean m_initialized=false;");
            writer.writeln("");
            
            
            
            writer.writeln(writer.tab(indent) + sceleton.getStateType() + " " + sceleton.getStateVarName() + ";");
            writer.write(writer.indent(getStateVariables(machineName, tree.getRoot(), model), 1, false));
            writer.writeln("");
            
            writer.writeln(writer.tab(indent) + "// State handler class default ctor");
            writer.writeln(writer.tab(indent) + "public " +machineName + "()");
            writer.writeln(writer.tab(indent) + "{");
            writer.writeln(writer.tab(indent) + "}");
            writer.writeln("");
            writer.writeln(writer.tab(indent) + "/* Helper(s) to reset history */");
            
            writer.write(writer.indent(getResetHistoryCode(machineName, model.getTree().getRoot(), model), indent, false));
            
            writer.writeln("");
            writer.writeln(writer.tab(indent) + "/* Helper to get innermost active state id */");
            writer.writeln(writer.indent(getInnermostActiveStateIdCode(machineName, indent, writer, model), indent, false));

            
            writer.writeln("");
            writer.writeln(writer.tab(indent) + "// Helper(s) to find out if the machine is in a certain state");


            Iterator<IState> it = model.getTree().getStates().iterator();
            IState state;
            String stateName = null;
            while (it.hasNext()){
                state = it.next();
                if(state.isInitial()){
                    continue;
                }
                stateName = state.getName();
                List<IState> allParents = new ArrayList<IState>();
                model.getTree().searchUp(state, allParents);

                String ret = "public boolean isIn" + stateName + "(){return ((";
                for(int i = 0; i < allParents.size()-1; i++){

                    String parentName = sceleton.getStateVarName();
                    if(allParents.get(i).getParent() != model.getTree().getRoot()){
                        parentName += allParents.get(i).getParent().getName();                                        
                    }

                    ret += "(" + parentName +  "== " + sceleton.getStateAccessor() + allParents.get(i).getName() + ")";
                    if(i < allParents.size()-2){
                        ret += "&&";
                    }
                }
                ret += ") ? (true) : (false));}";
                writer.writeln(writer.tab(indent) + ret);
            }
            writer.writeln("");
            writer.writeln("");

            if (Configuration.getInstance().isTrace()){
                writer.writeln(writer.tab(indent) + "// overwrite method to add own trace code");
                writer.writeln(writer.tab(indent) + "protected void " + machineName + "TraceEvent(int evt){");
                writer.writeln(writer.tab(indent + 1) + " System.out.println(\"Trace Event: \" + traceEvents[evt]);");
                writer.writeln(writer.tab(indent) + "}");
                writer.writeln("");

                List<String> eventArray;
                EventMap eventMap;
                eventMap = getEventMap();
                eventArray = eventMap.getTransitionArray();

                //generate trace test arrays
                writer.writeln(writer.tab(indent) + "public String[] traceEvents={");
                for(int k = 0; k<=(eventArray.size()-2);k++ ){
                     writer.writeln(writer.tab(indent+1) + "\"" + eventArray.get(k) + "\",");
                }
                writer.writeln(writer.tab(indent+1) + "\"" + eventArray.get(eventArray.size()-1) + "\"");
                writer.writeln(writer.tab(indent) + "};");
                writer.writeln("");
                writer.writeln("");
            }

            writer.writeln("");
            writer.writeln("");

            writer.writeln(writer.tab(indent ) + "// Reinitialize the state machine");
            writer.writeln(writer.tab(indent ) + "public void reInitialize(){");
                writer.writeln(writer.tab(indent + 2) + "m_initialized=false;");
                writer.writeln(writer.tab(indent + 2) + "initialize();");
            writer.writeln(writer.tab(indent) + "}");
            writer.writeln("");
            writer.writeln(writer.tab(indent ) + "public void initialize(){");

                writer.writeln("");
                writer.writeln(writer.tab(indent + 1) + "if(m_initialized==false){");
                writer.writeln("");
                writer.writeln(writer.tab(indent + 2) + "m_initialized=true;");
                writer.writeln("");

                writer.writeln(writer.tab(indent + 2) + "// Set state vars to default states");
                String foo = "";
                foo += sceleton.getStateVarName() + " = " + sceleton.getStateAccessor() + model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot()).getName() + "; /* set init state of top state */\n";
                writer.writeln(writer.indent(foo + getStateVarInitCode(machineName, model.getTree().getRoot(), model), indent + 2, false));
                writer.writeln("");
                writer.writeln(writer.tab(indent + 2) + "//call on entry code of default states");
                writer.writeln(writer.indent(getEntryCodeFromInitStates(model.getTree().getRoot(), model, 0), indent + 2, false));
                writer.writeln("");
            writer.writeln(writer.tab(indent + 1) + "}");
            writer.writeln("");
            writer.writeln(writer.tab(indent ) + "}");
            writer.writeln("");
            
            writer.writeln(writer.tab(indent ) + "protected void "+ machineName.toLowerCase() + "ChangeToState(" + sceleton.getStateType() + " state){");
            writer.writeln(writer.tab(indent + 1) + "stateVar=state;");
            writer.writeln(writer.tab(indent ) + "}");
            writer.writeln("");
            writer.write(writer.indent(getChangeStateCode(machineName, model.getTree().getRoot(), writer, model), indent, false));
            
            writer.writeln("");
        
        }
        
        catch (Exception e) {
            System.out.println("Internal error creating the machine class. Please create a bug report.");
            e.printStackTrace();
            throw new RuntimeException("Internal error creating the machine class.", e);
        }
    }
    
    private String getInnermostActiveStateIdCode(String machName, int indent, ActionWriter writer, Model model) {
        StringBuffer buf = new StringBuffer();
        
        List states;
        states = model.getTree().getLeaveNodes();
        states = sortLeavesNotes(states, model);
            
        
        if (Configuration.getInstance().getUseJavaEnums() ==true){            
            buf.append("public States getInnermostActiveState() {\n");
        }else{
            buf.append("public int getInnermostActiveState() {\n");
        }
        
        boolean firstRun = true;
        boolean doElseIf = false;
        int ii = states.size() - 1;
        
        for ( int i = states.size(); i > 0; i--) {
            if    ((firstRun == false) && (ii >= 0) ){
                doElseIf = true;
            }

            IState state = (IState) states.get(ii);
            String stateName = state.getName();

            if (firstRun == true){
                buf.append(writer.tab(indent) + "if(isIn" + stateName + "()){\n");
                if (Configuration.getInstance().getUseJavaEnums() ==true){
                    buf.append(writer.tab(indent + 1) + "return States." + stateName + ";\n");
                }else{
                    buf.append(writer.tab(indent + 1) + "return " + stateName  + ";\n");
                }
                
            }else{
                if (doElseIf == true){
                    buf.append(writer.tab(indent) + "}else if(isIn" + stateName + "()){\n");
                    
                    if (Configuration.getInstance().getUseJavaEnums() ==true){
                        buf.append(writer.tab(indent + 1) + "return States." + stateName + ";\n");
                    }else{
                        buf.append(writer.tab(indent + 1) + "return " + stateName  + ";\n");
                    }
                }
            }
            firstRun = false;

            ii--;
        }
        buf.append(writer.tab(indent) + "}else{\n");

        if (Configuration.getInstance().getUseJavaEnums() == true){
            buf.append(writer.tab(indent + 1) + "return States.__UNKNOWN_STATE__;\n");
        }else{
            buf.append(writer.tab(indent + 1) + "return __UNKNOWN_STATE__;\n");
        }
        
        buf.append(writer.tab(indent) + "}\n");
        buf.append(  "}");
        return buf.toString();
    }
    
    private void generateEventConstInt(ActionWriter writer, int indent, Model model) {
        Iterator<String> eit;
        String event;
        
     // Declare fixed events always

        int noEventSpecified = 0;
        int constCount = 0;
                
        eit = getEventStrings(model).iterator();
        while (eit.hasNext()) {
            event = eit.next();
            if (event.compareTo(machineName.toUpperCase() + "_NO_MSG") == 0){
                noEventSpecified = 1;
            }
            writer.writeln(writer.tab(indent) + "public static final int " + event + " = " + constCount++ + ";");
        }
        
        if (noEventSpecified == 0){
            writer.writeln(writer.tab(indent) + "public static final int " + machineName.toUpperCase() + "_NO_MSG = " + constCount + ";");
        }
        
        writer.writeln(writer.tab(indent) + "\n");

    }
    
    private void generateStateConstInt(ActionWriter writer, int indent, List<IState> states) {
        
        int constCount = 0;
        Iterator<IState> sit = states.iterator();
        IState state;
        
        while (sit.hasNext()) {
            state = sit.next();
            if(state.getName() == null){
                continue;
            }
            writer.writeln(writer.tab(indent) + "public static final int " + state.getName() + " = " + constCount++ + ";");
        }
        writer.writeln(writer.tab(indent) + "public static final int __UNKNOWN_STATE__" + " = " + constCount + ";");
        writer.writeln("\n");
        
    }
    
    private void generateEventEnum(ActionWriter writer, int indent, Model model) {
        Iterator<String> eit;
        String event;
        
     // Declare fixed events always

        int noEventSpecified = 0;
        
        
        eit = getEventStrings(model).iterator();
        writer.writeln(writer.tab(indent) + "public enum Events  {");
        while (eit.hasNext()) {
            event = eit.next();
            if (event.compareTo(machineName.toUpperCase() + "_NO_MSG") == 0){
                noEventSpecified = 1;
            }
            writer.writeln(writer.tab(indent + 1) + event + ",");
        }
        
        if (noEventSpecified == 0){
            writer.writeln(writer.tab(indent + 1) + machineName.toUpperCase() + "_NO_MSG");
        }
        
        writer.writeln(writer.tab(indent) + "}\n");
        
    }
    
    private void generateStateEnum(ActionWriter writer, int indent, List<IState> states) {
        Iterator<IState> sit;
        IState state;
        
        writer.writeln(writer.tab(indent) + "public enum States {");
         
        sit = states.iterator();
        while (sit.hasNext()) {
            state = sit.next();
            if(state.getName() == null){
                continue;
            }
            writer.writeln(writer.tab(indent + 1) + state.getName() + ",");
        }
        writer.writeln(writer.tab(indent + 1) + "__UNKNOWN_STATE__");
        writer.writeln(writer.tab(indent) + "}");
        writer.writeln("");
        
    }
    
    private String getResetHistoryCode(String machName, IState state, Model model) throws CodegenException {
        IState deepInitState;
        String ret = "";
        List<IState> childNodes = model.getTree().getDirectChilds(state, false);
        
        Iterator<IState> it = childNodes.iterator();
        IState stat;
        while (it.hasNext()){
            stat = it.next();
            if(stat.getChildren().isEmpty()){
                continue;
            }
            /*
             * public void resetHistoryRedPhase1Child(){redPhase1Child = red;}
             */
            deepInitState = model.getInitStateIncludingChoiceStateConsideringElsePath(stat);

            ret += "public void resetHistory" + stat.getName() + "(){"  + sceleton.getStateVarName() + stat.getName() + "=" + sceleton.getStateAccessor() + deepInitState.getCookedName() + ";}\n";
            ret += getResetHistoryCode(machName, stat, model);
        }
        return ret;
    }
    
    private String getStateVarInitCode(String machName, IState state, Model model) throws CodegenException {
        IState initState;
        String ret = "";
        List<IState> childNodes = model.getTree().getDirectChilds(state, false);
        
        Iterator<IState> it = childNodes.iterator();
        IState st;

        while (it.hasNext()){
            st = it.next();
            if(st.getChildren().isEmpty()){
                continue;
            }
            /*
            * regPhase1Vok=phase1Vok;
            */
            initState = model.getInitStateIncludingChoiceStateConsideringElsePath(st);
            ret += sceleton.getStateVarName() + st.getName() + " = " + sceleton.getStateAccessor() + initState.getName() + "; /* set init state of " + st.getName() +" */\n";
            ret += getStateVarInitCode(machName, st, model);
        }         
        return ret;
    }
}
