package statediagram.hsmgen2.rustgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.Collection;
import java.util.Iterator;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IEvent;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.parser.OwnedAttribute;

import tools.Writer;

public class RustGen extends HsmGen2{
    RustSceleton sceleton;


    public RustGen(Model model, String mName) {
        super(model,mName);
        sceleton = new RustSceleton(mName);
    }

    public void generateRustFile(String machineName, FileWriter outFile, String xmlFileName,
                                 Model model)
            throws CodegenException{

        this.outFile = outFile;
        this.xmlfilename = xmlFileName;
        int indent = 0;
        String version = Configuration.getInstance().getVersion();

        ActionWriter writer = new ActionWriter();
        writer.setFileWriter(outFile);
        Writer.setMachineName(machineName);

        generateCopyright(writer, sceleton);

        writer.writeln(sceleton.commentBegin()+
                " This file is generated from "+xmlFileName
                +" - do not edit manually "
                +sceleton.commentEnd());
        writer.writeln(sceleton.commentBegin()+
                " Generated on: " + Configuration.getInstance().getGenerationDate()+version+
                sceleton.commentEnd()+"\n\n");

        if (model.hasHeader()) {
            writer.writeln(model.getHeader());
            writer.writeln("");
        }


        //write import header
        writer.writeln("use std::fmt;");
        writer.writeln("");
        writer.writeln("");

        // State enum
        generateStateEnum(writer, indent, model);
        writer.writeln("");
        writer.writeln("");

         //write display for state enum
        generateDisplayStateEnum(writer, indent, model);
        writer.writeln("");
        writer.writeln("");

        // Event enum
        generateEventEnum(writer, indent, model);
        writer.writeln("");

        //write display for event enum
        generateDisplayEventEnum(writer, indent, model);
        writer.writeln("");
        writer.writeln("");

        // macro containing the state machine struct and the main and region event handlers
        generateStateMachineEventHandler(machineName,xmlFileName,model,indent,sceleton,writer,false);

    }

    private void writeInitializeMethodCode(ActionWriter writer, int indent, String mname, Model model)
            throws CodegenException {

        writer.writeln(writer.tab(indent)+"pub fn initialize(&mut self, data:$data_t, " +
                "timer_service:$timer_service_t){");
        writer.writeln(writer.tab(indent+1)+"self.is_init = true;");

        String code = getEntryCodeFromInitStates(model.getTree().getRoot(),model,0);

        writer.writeln("\n");
        if(code.length() != 0){
            writer.writeln(writer.indent(code,indent+1, false));
        }

        writer.writeln(writer.tab(indent)+"}");


    }

    /**
     * Writes the def_fsm macro with the state machine struct, its default values,
     * the public event handler, the region handlers, the initialize method and the main machine.
     * @param machineName
     * @param xmlFileName
     * @param model
     * @param indent
     * @param sceleton
     * @param writer
     * @throws CodegenException
     */
    private void generateStateMachineEventHandler(String machineName, String xmlFileName, Model model, int indent, RustSceleton sceleton, ActionWriter writer, boolean includeGuard) throws CodegenException {

        writer.writeln(writer.tab(indent)+"#[macro_export]");
        writer.writeln(writer.tab(indent)+"macro_rules! def_fsm{");
        writer.writeln(writer.tab(indent+1)+"($data_t:ty , $timer_service_t:ty $(,$element:ident: $ty:ty = $ex:expr)*) => {");
        writer.writeln("");
        getRustStateStruct(writer, indent+1,model);
        writer.writeln("");

        getRustDefaultForStateMachineStruct(writer, indent+1,model);

        writer.writeln("");

        writer.writeln(writer.tab(indent+1)+"impl "+machineName+"{");
        writer.writeln(writer.tab(indent+2)+"pub fn handle_event(&mut self, ev: "+machineName+"Events,");
        writer.writeln(writer.tab(indent+3)+"data:$data_t, timer_service:$timer_service_t");
        writer.writeln(writer.tab(indent+3)+") -> usize {");


        writer.writeln("");

        writer.writeln("");

        writer.writeln(writer.tab(indent+3)+"let ev_consumed : usize;");
        writer.writeln("");
        writer.writeln(writer.tab(indent+3)+"// Create copy of statevar");
        writer.writeln(writer.tab(indent+3)+"let mut fsm_clone : "+machineName+" = self.clone();");
        writer.writeln("");
        writer.writeln(writer.tab(indent+3)+"if self.is_init == false {");
        writer.writeln(writer.tab(indent+4)+"fsm_clone.is_init = true;");
        writer.writeln(writer.tab(indent+4)+"fsm_clone.initialize(data, timer_service);");
        writer.writeln(writer.tab(indent+3)+"}");

        if (model.hasAction() == true) {
            String action = model.getAction();
            writer.writeln("");
            writer.writeln(writer.tab(indent+3)+"// Action code");
            writer.writeln(writer.indent(action, indent + 3, false));
            writer.writeln("");
        }

        writer.writeln(writer.tab(indent+3)+"ev_consumed = fsm_clone."+makeFistCharLowerCase(machineName)+"_main_machine(ev, data, timer_service);");
        writer.writeln("");
        writer.writeln(writer.tab(indent+3)+"// Copy state variables back");
        writer.writeln(writer.tab(indent+3)+"*self = fsm_clone;");
        writer.writeln("");


        if (model.hasPostAction() == true) {
            String action = model.getPostAction();
            writer.writeln("");
            writer.writeln(writer.tab(indent+3)+"// Post action code");
            writer.write(writer.indent(action,indent+1, false));
            writer.writeln("");
            writer.writeln("");
        }
        writer.writeln(writer.tab(indent+3)+"return ev_consumed;");
        writer.writeln(writer.tab(indent+2)+"}");

        writeRustRegionHandlerCode(machineName,xmlFileName,model,sceleton,new RustEventImplementation(),writer,indent+2);

        writeInitializeMethodCode(writer, indent+2, machineName, model);
        writer.writeln("");
        writer.writeln("");
        writeMainStateMachineCode(machineName,xmlFileName,model,sceleton,writer,indent+2);

        writer.writeln("");
        writer.writeln("");

        writer.writeln(writer.tab(indent+1)+"}");

        writer.writeln(writer.tab(indent)+"};");



        writer.writeln(writer.tab(indent)+"}");

        writer.writeln("");
        writer.writeln("");

    }

    /**
     * Writes the main state machine function
     * @param machineName
     * @param xmlFileName
     * @param model
     * @param sceleton
     * @param writer
     * @param indent
     * @throws CodegenException
     */
    public void writeMainStateMachineCode(String machineName, String xmlFileName, Model model, ISceleton sceleton, ActionWriter writer, int indent) throws CodegenException {
        writer.writeln(writer.tab(indent)+"fn "+makeFistCharLowerCase(machineName)+"_main_machine(&mut self, ev: "+machineName+"Events,");
        writer.writeln(writer.tab(indent+1)+"data:$data_t, timer_service:$timer_service_t) -> usize {");
        writer.writeln("");
        writer.writeln("");

        writer.writeln(writer.tab(indent+1)+"let mut ev_consumed : usize = 0;");
        writer.writeln("");

        super.generate(writer, xmlFileName, indent + 1, model);

        writer.writeln(writer.tab(indent+1)+"return ev_consumed;");

        writer.writeln(writer.tab(indent)+"}");

    }

    public void writeRustRegionHandlerCode(String machineName, String xmlFileName, Model model, ISceleton sceleton, IEvent event, ActionWriter writer, int indent) throws CodegenException {
        // write region handlers
        writer.writeln("");
        writer.writeln("");
        for (Region region : model.getRegions()) {

            writer.writeln("");
            writer.writeln("");
            writer.writeln(writer.tab(indent)+sceleton.commentBegin()+" Region code for state "+region.getName()+
                    sceleton.commentEnd());
            writer.writeln("");

            writer.writeln(writer.tab(indent)+"fn "+machineName.substring(0,1).toLowerCase()+machineName.substring(1)+"_"+region.getName().substring(0,1).toLowerCase()+region.getName().substring(1)+"(&mut self, ev: "+machineName+"Events,");
            writer.writeln(writer.tab(indent+1)+"data:$data_t, timer_service:$timer_service_t) -> usize {");
            writer.writeln("");
            writer.writeln(writer.tab(indent+1)+"let mut ev_consumed : usize = 0;");
            generateRegion(writer, xmlFileName, indent + 1, region);
            writer.writeln("");
            writer.writeln(writer.tab(indent+1)+"return ev_consumed;");
            writer.writeln(writer.tab(indent)+sceleton.getRegionHandlerCodeBottom());
            writer.writeln("");
            writer.writeln("");
        }
    }


    private void generateEventEnum(ActionWriter writer, int indent, Model model) {

        int includesNoMsg = 0;
        Iterator it = getEventStrings(model).iterator();

        writer.writeln(writer.tab(indent)+"/// Events that can be sent to the state machine\n#[derive(Debug,PartialEq,Copy,Clone)]");
        //Write the event
        writer.writeln(writer.tab(indent)+"pub enum "+machineName+"Events {");
        while(it.hasNext()){
            String member = (String) it.next();
            if(member.compareTo(machineName+"NoMsg") == 0){includesNoMsg = 1;}
            writer.writeln(writer.tab(indent+1)+member+",");
        }
        if(includesNoMsg == 0){
            String name = machineName+"NoMsg";
            writer.writeln(writer.tab(indent+1)+name+",");
        }
        writer.writeln(writer.tab(indent)+"}\n");
    }

    private void generateDisplayEventEnum(ActionWriter writer, int indent, Model model) {

        int includesNoMsg = 0;
        Iterator it = getEventStrings(model).iterator();

        writer.writeln(writer.tab(indent)+"impl fmt::Display for "+machineName+"Events {");
        writer.writeln(writer.tab(indent+1)+"fn fmt(&self, f: &mut fmt::Formatter) -> fmt::Result {");
        writer.writeln(writer.tab(indent+2)+"match *self {");
        while(it.hasNext()) {
            String member = (String) it.next();
            if(member.compareTo(machineName+"NoMsg") == 0){includesNoMsg = 1;}
            writer.writeln(writer.tab(indent+3)+machineName+"Events::"+member+" => write!(f, \""+member+"\"),");
        }
        if(includesNoMsg == 0){
            String name = machineName+"NoMsg";
            writer.writeln(writer.tab(indent+3)+machineName+"Events::"+name+" => write!(f, \""+name+"\"),");
        }
        writer.writeln(writer.tab(indent+2)+"}");
        writer.writeln(writer.tab(indent+1)+"}");
        writer.writeln(writer.tab(indent)+"}");
    }

    private void generateDisplayStateEnum(ActionWriter writer, int indent, Model model) {
        Collection states = model.getStates(true);

        writer.writeln(writer.tab(indent)+"impl fmt::Display for "+machineName+"States {");
        writer.writeln(writer.tab(indent+1)+"fn fmt(&self, f: &mut fmt::Formatter) -> fmt::Result {");
        writer.writeln(writer.tab(indent+2)+"match *self {");
        Iterator it = states.iterator();
        while(it.hasNext()){
            IState member = (IState) it.next();
            if(member.getName() == null){continue;}
            writer.writeln(writer.tab(indent+3)+machineName+"States::"+member.getName() + " => write!(f, \""+member.getName()+"\"),");
        }
        writer.writeln(writer.tab(indent+2)+"}");
        writer.writeln(writer.tab(indent+1)+"}");
        writer.writeln(writer.tab(indent)+"}");

    }

    private void generateStateEnum(ActionWriter writer, int indent, Model model) {
        Collection states = model.getStates(true);

        writer.writeln(writer.tab(indent)+"/// States in which the state machine can be\n#[derive(Debug,PartialEq,Copy,Clone)]");
        writer.writeln(writer.tab(indent)+"pub enum "+machineName+"States{");
        Iterator it = states.iterator();
        while(it.hasNext()){
             IState member = (IState) it.next();
            if(member.getName() == null){continue;}
            writer.writeln(writer.tab(indent+1)+member.getName()+",");
        }
        writer.write(writer.tab(indent)+"}");
    }

    public void getRustStateStruct(ActionWriter writer, int indent, Model model){
        // state variable
        String code = "";
        code+="/* State machine struct\n * is_init flag indicates whether the machine event handler was called the first time \n " +
                "* "+sceleton.getStateVarName()+" is the top level state variable \n * StateXXX are the state variables for hierachical or regions \n */";

        writer.writeln(writer.indent(code, indent, false));
        writer.writeln(writer.tab(indent)+"#[derive(Debug,Copy,Clone)]");
        writer.writeln(writer.tab(indent)+"pub struct "+machineName+" {");
        writer.writeln(writer.tab(indent+1)+"pub is_init: bool,");
        writer.writeln(writer.tab(indent+1)+"pub "+sceleton.getStateVarName()+": " + machineName+"States,");

        String decl = getStateVariables(machineName,model.getTree().getRoot(), model, "pub ",": "+machineName+
                "States,\n");

        if(decl.length() != 0){
            writer.write(writer.indent(decl, indent + 1, false));
        }

        getUserDefineAttributes(writer,indent+1);
        writer.writeln(writer.tab(indent)+"}");
    }

    /**
     * Prints the user defined instance data into the Rust struct
     * @param writer
     * @param indent
     */
    public void getUserDefineAttributes(ActionWriter writer,int indent){
        writer.writeln(writer.tab(indent)+"/* Start of user defined attributes */");
        writer.writeln(writer.tab(indent)+"$($element: $ty,)*");
        for (OwnedAttribute attr : Configuration.getInstance().getUserDefineInstanceDataAttributes()) {
            writer.writeln(writer.tab(indent)+"pub "+attr.variableName+" : "+attr.dataType+",");
        }
        writer.writeln(writer.tab(indent)+"/* End of user defined attributes */");
    }

    public void getUserDefineAttributesDefaults(ActionWriter writer,int indent){

        writer.writeln(writer.tab(indent)+"/* Start of user defined attributes */");
        writer.writeln(writer.tab(indent)+" $($element: $ex,)*");

        for (OwnedAttribute attr : Configuration.getInstance().getUserDefineInstanceDataAttributes()) {
            writer.writeln(writer.tab(indent)+attr.variableName+" : "+attr.defaultValue+",");
        }
        writer.writeln(writer.tab(indent)+"/* End of user defined attributes */");
    }

    //Creates a default value for the state struct
    public void getRustDefaultForStateMachineStruct(ActionWriter writer, int indent, Model model) throws CodegenException {


        writer.writeln(writer.tab(indent)+"impl Default for "+machineName+" {");
        writer.writeln(writer.tab(indent+1)+"fn default() -> Self{");
        writer.writeln(writer.tab(indent+2)+machineName+" {");
        writer.writeln(writer.tab(indent+3)+"is_init : false,");
        writer.writeln(writer.tab(indent+3) +sceleton.getStateVarName()+" : "+machineName+"States::"+
                   model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot()).getName()+ ", /* Set init for top level state */");

        writer.writeln(writer.indent(getStateVarInitCode(machineName,model.getTree().getRoot(),model),indent+3, false));

        getUserDefineAttributesDefaults(writer,indent+3);

        writer.writeln(writer.tab(indent+2)+"}");
        writer.writeln(writer.tab(indent+1)+"}");
        writer.writeln(writer.tab(indent)+"}");

    }


    /**
     * Returns the code to assign the default values to the state variables
     * @param machineName
     * @param parent
     * @param model
     * @return
     */
    private String getStateVarInitCode(String machineName, IState parent, Model model) throws CodegenException {
        String code = "";
        ISceleton sceleton = new RustSceleton(machineName);

        Iterator regionIter;

        for(IState child:model.getTree().getDirectChilds(parent,false)){

            if(child.getChildren().isEmpty() == false){

                IState valueState = model.getInitStateIncludingChoiceStateConsideringElsePath(child);
                code = code + sceleton.getStateVarName() + child.getName() + " : " +sceleton.getStateAccessor()+ valueState.getName() + ", /* set init state of " + child.getName() + " */\n";
                code = code + getStateVarInitCode(machineName, child, model);

            }else{

                if(child.hasRegions() != false){
                    Region region;
                    regionIter = child.getRegions().iterator();
                    //print all state variables for the regions
                    while(regionIter.hasNext()){
                        region = (Region)regionIter.next();
                        if(child.equals(region.getParent())){
                            code = code + sceleton.getStateVarName() + region.getName() + " : " +sceleton.getStateAccessor()+ region.getInitStateIncludingChoiceStateConsideringElsePath(region.getTree().getRoot()).getName() + ", /* set init state of " + region.getName() + " */\n";
                        }else{
                            System.out.println("Fatal Error getStateVarInitCode. Issue a bug report with a simple statediagram.model causing this problem.");
                            System.exit(1);
                        }
                        code = code + getStateVarInitCode(machineName,region.getTree().getRoot(),region);
                    }
                }
            }
        }

        return code;
    }

    /**
     * Lowercases the first letter of the identifier; the rest of the identifier
     * stays unchanged
     *
     */
    public static String makeFistCharLowerCase(String name) {
        return name.substring(0,1).toLowerCase()+name.substring(1);
    }

    /**
     * Uppercases the first letter of the identifier; the rest of the identifier
     * stays unchanged
     *
     */
    public static String makeFistCharUpperCase(String name) {
        return name.substring(0,1).toUpperCase()+name.substring(1);
    }
}
