package statediagram.hsmgen2.luagen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.Iterator;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;

import tools.Writer;

public class LuaGen extends HsmGen2{

	LuaSceleton sceleton=new LuaSceleton();
	
	public LuaGen(Model m, String is_statevar_standard) {
		super(m, is_statevar_standard);
	}
	
	/**
	 * 
	 * @param name: name of the generated machine
	 * @param outputFile: filestream for output file
	 * @param xmlfilename: name of the model input file
	 * @param model: data structure representing statediagram.model
	 * @throws CodegenException 
	 */
	public void generateLuaFile(String name, FileWriter outputFile, String xmlfilename,
			Model model) throws CodegenException{                                                	
      
    	//export to global state vars
    	this.outFile=outputFile;
    	this.xmlfilename=xmlfilename;
    	
    	int indent_0=0;
    	    	    	    	    	
    	String xtuMLversion = Configuration.getInstance().getVersion();    	    	    	
    	ActionWriter writer=new ActionWriter();
    	writer.setFileWriter(outFile);
    	Writer.setMachineName(name);
    	
    	generateCopyright(writer, sceleton);
    	
    	writer.writeln(sceleton.commentBegin()+" This file is generated from "+xmlfilename+" - do not edit manually "+
				sceleton.commentEnd());
		writer.writeln(sceleton.commentBegin()+" Generated on: "+ Configuration.getInstance().getGenerationDate()+
				xtuMLversion+sceleton.commentEnd()+"\n\n");
         
         //Print the header code block,
		if(model.hasHeader()) {
			writer.writeln(model.getHeader());
		}
	    writer.writeln("");
	    
	    //generate machine class
	    generateMachineClass(writer, indent_0, model);
	    
	    writer.writeln("");
	    writer.writeln("");
	    writer.writeln(writer.tab(indent_0)+"function "+name+":processEvent(Event)");
	    writer.writeln("");
	    
	    writer.writeln(writer.tab(indent_0+1)+"local evConsumed=0;");
	    writer.writeln("");
	    
	    writer.writeln(writer.tab(indent_0+1)+"if self.init==false then");
	    writer.writeln(writer.tab(indent_0+2) +"-- call on entry code of default states '''");
	    String code=getEntryCodeFromInitStates(model.getTree().getRoot(), model, 0);
	    writer.writeln(writer.indent(code,indent_0+2,false));
	    writer.writeln(writer.tab(indent_0+2) +"self.init=true;");
	    writer.writeln(writer.tab(indent_0+1)+"end");
	    writer.writeln("");
	    
	    //write machine specific action code
	    if(model.hasAction()) {
	    	writer.writeln(writer.tab(indent_0+1)+"-- action code");
	        writer.writeln(writer.indent(model.getAction(),indent_0+1,false));
		    writer.writeln("");
	    }
        
         generate(writer,xmlfilename,indent_0,model);
         
         writer.writeln("");
          
         //Post-Action execution
         
         if(model.hasPostAction()) {
 			String action=model.getPostAction();		
 			writer.writeln("");
 			writer.writeln(writer.tab(2)+"-- Post Action Code ");		
 			writer.write(writer.indent(action,2,false));
 			writer.writeln("");
         }
         
         writer.writeln("");
         writer.writeln("");
         writer.writeln(writer.tab(indent_0+1)+ "return evConsumed;");
         writer.writeln("end");
         writer.writeln("");
         
        LuaEventImplementation ssI = new LuaEventImplementation();
        writeRegionHandlerCode(name, xmlfilename, model, sceleton, ssI, writer, indent_0);
    	           
        writer.writeln("");
        writer.writeln("return "+name);
        
        return;
	}
	
    private void generateStateEnum(ActionWriter a, int indentlevel, Model model) {	    	    	
		a.writeln(a.tab(indentlevel+1)+"-- machine states");
		a.writeln(a.tab(indentlevel+1)+"new_inst.states = {");
		for(IState state:model.getStates(true)) {
			if(state.getName()!=null)
			a.writeln(a.tab(indentlevel+2)+state.getName()+"=\""+state.getName()+"\",");
		}
		a.write(a.tab(indentlevel+2)+"__UNKNOWN_STATE__=\"__UNKNOWN_STATE__\"\n");	    		 	    		
		a.write(a.tab(indentlevel+1)+"}");	
	}
    
    private void generateEventEnum(ActionWriter a, int indentlevel, Model model) {	    	    	
		Iterator<String> it=getEventStrings(model).iterator();
		boolean hasNoMsg=false;
		a.writeln(a.tab(indentlevel)+"-- machine events");
		a.writeln(a.tab(indentlevel)+"new_inst.events = {");
		while(it.hasNext()) {
			String str=it.next();		    		
			if(str.compareTo(machineName.toUpperCase() + "_NO_MSG")==0) {
				hasNoMsg=true;
			}
			a.writeln(a.tab(indentlevel+1)+str+"=\""+str+"\",");
		}
		if(!hasNoMsg) {
			String noMsg=machineName.toUpperCase() + "_NO_MSG";
			a.writeln(a.tab(indentlevel+1)+noMsg+"=\""+noMsg+"\"");
		}
		a.writeln(a.tab(indentlevel)+"}\n");
	}
    
    public String getLuaStateVariables(String machineName, IState state, Model model) throws CodegenException {
	    String content = "";
        
        for(IState child:model.getTree().getDirectChilds(state, false)) {           	
        	if(!child.getChildren().isEmpty()) {
        		IState initState=model.getInitStateIncludingChoiceStateConsideringElsePath(child);
    		    content+="new_inst."+sceleton.getStateVarName() + child.getName()+ " = new_inst.states." + initState.getName() + " -- set init state of "+child.getName()+" \n";
        		content+=getLuaStateVariables(machineName, child, model);
        		continue;
        	}
        	
           if(child.hasRegions())
        	   for (Region region : child.getRegions()) {
	        		// Verify region connection
	        		if(child.equals(region.getParent())) {
	        			IState initState=region.getInitStateIncludingChoiceStateConsideringElsePath(region.getTree().getRoot());
	        			content+="new_inst."+sceleton.getStateVarName()+region.getName()+" = new_inst.states."+
	        					initState.getName()+ " -- set init state of "+region.getName()+"\n";
	        		}else {
	        			System.out.println("Fatal Error getStateVariables. Issue a bug report with a simple statediagram.model causing this problem.");
	        			System.exit(1);
	        		}
	        	
	        		 content+=getLuaStateVariables(machineName,region.getTree().getRoot(), region);
        	   }
           
        }	
		
		return content;
	}
    
    private void generateMachineClass(ActionWriter a, int indentLevel, Model model) throws CodegenException {
		
		a.writeln("");
		a.writeln(a.tab(indentLevel)+machineName+" = {}");
		a.writeln(a.tab(indentLevel)+machineName+".__index = "+machineName);
		a.writeln("");
		a.writeln("");
		a.writeln(a.tab(indentLevel)+"function "+machineName+":new()");
		a.writeln(a.tab(indentLevel+1)+"local new_inst = {}");
		a.writeln(a.tab(indentLevel+1)+"setmetatable( new_inst, "+machineName+")");
		a.writeln("");
			    	
		generateStateEnum(a, indentLevel, model);
		a.writeln("");
		a.writeln("");
		generateEventEnum(a, indentLevel+1, model);
	    
	    a.writeln(a.tab(indentLevel+1)+"-- Set state vars to default states");
	    
	    IState initState=model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot());
	    a.writeln(a.tab(indentLevel+1)+"new_inst."+sceleton.getStateVarName() + " = new_inst.states."+ initState.getName());
	    a.write(a.indent(getLuaStateVariables(machineName, model.getTree().getRoot(), model),indentLevel+1,false));
	    a.writeln("");
	    a.writeln(a.tab(indentLevel+1)+"new_inst.init=false");
	    
	    a.writeln(a.tab(indentLevel+1)+"return new_inst");
	    a.writeln(a.tab(indentLevel)+"end");	
	}
	
}
