package statediagram.hsmgen2.cppgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IEvent;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.Transition;
import statediagram.parser.OwnedAttribute;

public class CppGen extends HsmGen2 {

	public CppGen(Model model, String xmlfilename)
	{
		super(model,xmlfilename);
	}
	public void generateCppStateMachineHeaderExtFile(String machineName,FileWriter outFile,String xmlfilename,Model model)
	{
		int indent=0;
		this.outFile=outFile;
		ISceleton sceleton = new CppSceleton();
		Configuration cfg = Configuration.getInstance();
		String versionString = cfg.getVersion();

		ActionWriter w=new ActionWriter();
		w.setFileWriter(outFile);
		CppGenHelper gh = new CppGenHelper();
		generateCopyright(w,sceleton);
		w.writeln(sceleton.commentBegin()+" This file is generated from "+xmlfilename+" - do not edit manually "+sceleton.commentEnd());
        w.writeln(sceleton.commentBegin()+" Generated on: "+Configuration.getInstance().getGenerationDate()+versionString+" */\n\n");

        gh.getHeaderProtectionString(w,machineName.toUpperCase()+gh.getHeaderSubstring()+"_EXT");
        w.writeln("");
        
        if(Configuration.getInstance().getUseStdLibrary())
        {
        	w.writeln("#include <cstdint>");
        	w.writeln("");
        }
        w.writeln("// Events which can be sent to the state-machine");
        String str;
        Set set = new HashSet();
        
        Iterator<Transition> it=model.getEventTransitions().iterator();
        while(it.hasNext())
        {
        	Transition t=it.next();
        	if(t.getIsExternallyDefined()==true)
        	{
        		// externally defined events are not declared here
        		continue;
        	}
        	if(t.getEvent()!=null)
            {
        		if(t.getEvent().compareTo("")!=0)
        		{
        			if(!t.isCondition())
        			{
        				str=t.getEvent();
        				set.add(str);
        			}
        		}	
            }				
        }
        
        
        Iterator itt=set.iterator();
        String eventType;
        int noMsgFound=0;
        int p=Integer.parseInt(Configuration.getInstance().getPropertyObject().getProperty("EventFirstValue"));
        boolean flag=true;
        gh.optionallyBeginNamespace(w,indent);
        if(Configuration.getInstance().getUseEnumBaseTypes()==true)
        {
        	String baseType=Configuration.getInstance().getEnumBaseTypeForEvents();
        	w.writeln(w.tab(indent+1)+"enum class "+machineName.toUpperCase()+"_EVENT_T : "+baseType+" {");
        }
        else
        {
        	w.writeln(w.tab(indent+1)+"enum "+machineName.toUpperCase()+"_EVENT_T {");	
        }
        while(itt.hasNext())
        {
        	eventType=(String) itt.next();
        	if(eventType.compareTo(machineName.toUpperCase()+"_NO_MSG")==0)
        	{
        		//dont prepend the NO_MSG if it was already defined
        		noMsgFound=1;
        	}
        	if(flag==true)
        	{
        		w.writeln(w.tab(indent+3)+eventType+"="+p+"U,");
        		flag=false;
        		continue;
        	}
        	w.writeln(w.tab(indent+3)+eventType+",");
        }
        if(noMsgFound==0)
        {
        	w.writeln(w.tab(indent+3)+machineName.toUpperCase()+"_NO_MSG");
        }
        w.writeln(w.tab(indent+1)+"};\n");
        w.writeln("");
        w.writeln("");
        w.writeln("");
        w.writeln("");
        gh.optionallyEndNamespace(w,indent);
        w.writeln("\n#endif");
	}
	
	/**
	* Write the header file of the hsm
	* @param machineName sthe name of the state-machine (for example DoorMachine)
	* @param outFile The FileWriter object to write to.
	* @param xmlfilename The name of the file with the uml description.
	*/
	public void generateCppStateMachineHeaderFile(String machineName,FileWriter outFile,String xmlfilename,Model model) throws CodegenException
	{
		this.outFile=outFile;
		int indent=0;
		ISceleton sceleton = new CppSceleton();
		Configuration cfg = Configuration.getInstance();
        String versionString = cfg.getVersion();

        ActionWriter w=new ActionWriter();
        w.setFileWriter(outFile);
        CppGenHelper gh = new CppGenHelper();
        generateCopyright(w,sceleton);
        w.writeln(sceleton.commentBegin()+" This file is generated from "+xmlfilename+" - do not edit manually "+sceleton.commentEnd());
        w.writeln(sceleton.commentBegin()+" Generated on: "+Configuration.getInstance().getGenerationDate()+versionString+" */\n\n");

        gh.getHeaderProtectionString(w,machineName.toUpperCase()+gh.getHeaderSubstring());
        w.writeln("");
        
        if(Configuration.getInstance().isDoxygen()==true)
        {
        	try
        	{
        		w.writeln(createInlineDot(model));
        	}
        	catch(Exception ex)
        	{
        		w.writeln("/* Error - could not create dot representation of the machine */");
        	}
        }
        
        String aml = Configuration.getInstance().getAdditionalMachineInclude();
        if(!aml.isBlank())
        {
        	w.writeln("// User defined includes");
        	w.writeln(aml);
        	w.writeln("");
        }
        if(Configuration.getInstance().getUseStdLibrary())
        {
        	w.writeln("#include <cstdint>");
        	w.writeln("#include <string>");
        	
        }
        w.writeln("#include \""+machineName+"_ext.h\"");
        if(Configuration.getInstance().getSeparateStateClasses())
        {
        	// optional include of the state base class header
        	String factoryBaseHeaderToInclude=Configuration.getInstance().getBaseClassStates();
        	if(!factoryBaseHeaderToInclude.isEmpty())
        	{
        		w.writeln("#include \""+factoryBaseHeaderToInclude+".h\"");
        	}
        	w.writeln("#include \""+machineName+"Factory.h\"");
        	if(Configuration.getInstance().getCreateOneCppStateHeaderFileOnly())
            {
        		w.writeln("#include \""+machineName+"State.h\"");      		
            }
            else
            {
            	// each state in a seperate header
            	Iterator<IState> it= model.getStates(true).iterator();
            	while(it.hasNext())
            	{
            		IState state=it.next();
            		if(state.getName()!=null)
            		{
            			w.writeln("#include \""+state.getName()+"State"+".h\"");
            		}
            		
            	}
            }
        }
        if(!Configuration.getInstance().getBaseClassMachine().isEmpty())
        {
        	w.writeln("#include \""+Configuration.getInstance().getBaseClassMachine()+".h\"");
        }
              
        indent=gh.optionallyBeginNamespace(w,indent);
        
        
        
        if(!Configuration.getInstance().getBaseClassMachine().isEmpty())
        {
        	w.writeln(w.tab(indent)+"class "+machineName+": public "+Configuration.getInstance().getBaseClassMachine());
        }
        else
        {
        	w.writeln(w.tab(indent)+"class "+machineName);
        }
        	
        
        	
        w.writeln(w.tab(indent)+"{");
        w.writeln(w.tab(indent+1)+"public:");
        w.writeln(w.tab(indent+2)+"explicit "+machineName+"(void);");
       
        if(Configuration.getInstance().getSeparateStateClasses())
        {
        	
        	w.writeln(w.tab(indent+2)+"explicit "+machineName+"("+machineName+"Factory* ptr);");
        }
        w.writeln("");
        String dtor = getDtor(true);
        if(dtor.length()!=0)
        {
        	w.writeln("");
        	w.writeln(w.tab(indent+2)+dtor+"();");
        }
        
        w.writeln("");
        // with templates the event handler is written into the class body further below
        if(Configuration.getInstance().getCppxTemplateUse()==false)
        {
        	if(Configuration.getInstance().getCppHsmFunctionWithEventParameter()==true)
        	{
        		w.writeln(w.tab(indent+2)+sceleton.getEventConsumedType(machineName)+"processEvent("+"const "+machineName.toUpperCase()+"_EVENT_T msg);");
        	}
        	else
        	{
        		w.writeln(w.tab(indent+2)+sceleton.getEventConsumedType(machineName)+"processEvent(void);");
        	}
        }
        w.writeln("");
        w.writeln(w.tab(indent+2)+"void initialize(void);");
                
        w.writeln("");
        String initHelper = getResetHistoryHeader(w,indent+2,machineName,model.getTree().getRoot(),model);
        if(!initHelper.isBlank())
        {
        	w.writeln(w.tab(indent+2)+"// Helper(s) to reset history");
        	w.write(initHelper);
        }
        
        
        w.writeln("");
        w.write(w.tab(indent+2)+"// Helper(s) to find out if the machine is in a certain state\n");
        String getIsInCode = getIsInHeader(w,indent+2,machineName,model);
        w.write(getIsInCode);
        w.writeln("");
        w.writeln("");
        w.writeln(w.tab(indent+2)+"// Helper returning the innermost active state id.");
        String innermostActiveState;
        if(Configuration.getInstance().getUseEnumBaseTypes()==true)
        {
        	String eb=Configuration.getInstance().getEnumBaseTypeForStates();
        	innermostActiveState="enum class States : "+eb+" {";
        }
        else
        {
        	innermostActiveState="enum States{";
        }
        
        w.writeln(w.tab(indent+2)+innermostActiveState);
        for(IState s : model.getStates(true))
        {
        	if(s.getName()!=null)
        	{
        		w.writeln(w.tab(indent+3)+s.getName()+",");
        	}
        }
        w.writeln(w.tab(indent+3)+"NUM_STATES  // number of states in the machine");        	
        		
        w.writeln(w.tab(indent+2)+"};");
		
        w.writeln("");
        w.writeln(w.tab(indent+2)+"States  getInnermostActiveState(void) const;");        
        w.writeln("");
        
        w.writeln("");
        if(Configuration.getInstance().getUseStdLibrary()==true)
        {
        	w.writeln(w.tab(indent+2)+"// Returns the state name as string");        	
        	w.writeln(w.tab(indent+2)+"const std::string getNameByState(const States state) const;");
        	w.writeln("");
        	w.writeln(w.tab(indent+2)+"// Returns the event as string");        	
        	w.writeln(w.tab(indent+2)+"const std::string getNameByEvent(const "+machineName.toUpperCase()+"_EVENT_T evt) const;");
        }
        else
        {
        	w.writeln(w.tab(indent+2)+"// Returns the state name as string");
        	w.writeln(w.tab(indent+2)+"const char* getNameByState(const unsigned short state) const;");        	
        	w.writeln("");
        	w.writeln(w.tab(indent+2)+"// Returns the event as string");
        	w.writeln(w.tab(indent+2)+"const char* getNameByEvent(const "+machineName.toUpperCase()+"_EVENT_T evt) const;");
        }
        
        w.writeln("");
        
        w.writeln(w.tab(indent+1)+Configuration.getInstance().getVisibilityInitializedVar());
        String flagInitializedType=Configuration.getInstance().getInitializedFlagTypeOfStateMachine();
        w.writeln("");
        if(Configuration.getInstance().getValidationCall()==true)
        {
        	w.writeln(w.tab(indent+2)+"// Prototype of the validation handler.");
        	w.writeln(w.tab(indent+2)+"// You have to implement this function yourself and define your own");
        	w.writeln(w.tab(indent+2)+"// reaction if the validation fails.");
        	w.writeln(w.tab(indent+2)+"virtual void validationHandler(const States from, const States to) const=0;");
        }
        w.writeln("");
        w.writeln(w.tab(indent+2)+flagInitializedType+" m_initialized;");
        w.writeln("");
        if(Configuration.getInstance().getSeparateStateClasses())
        {
        	//declare state variables
        	String stateVarName;
        	w.writeln("");
        	w.writeln(w.tab(indent+1)+"//states");
        	for(IState st:model.getStates(true))
        	{
        		if(st.getName()!=null)
        		{
        			stateVarName=st.getName();
        			w.writeln(w.tab(indent+1)+stateVarName+"State * m_"+stateVarName.toLowerCase()+";");
        		}
        	}
        	w.writeln("");
        	w.writeln(w.tab(indent+1)+"//factory to create states");
        	w.writeln(w.tab(indent+1)+machineName+"Factory* m_factory;");
        }
        w.writeln("");
        //Here the state variables are declared
        w.writeln("");
        w.writeln(w.tab(indent+1)+Configuration.getInstance().getVisibilityStateVars());
        w.writeln(w.tab(indent+2)+"// State variables");
        w.writeln(w.tab(indent+2)+"struct stateVarsT{");
        writeStateVarDeclaration(machineName,model,indent+2,w);
        
        w.writeln(w.tab(indent+2)+"};");
        w.writeln("");
        w.writeln(w.tab(indent+2)+"stateVarsT stateVars;");
        w.writeln(w.tab(indent+2)+"stateVarsT stateVarsCopy;"); // a local copy handled in the event handler processEvent()
        w.writeln("");
        
        if(Configuration.getInstance().classAttributes.size()>0)
        {
        	w.writeln(w.tab(indent+1)+"// Additional instance variables");
        }
        String visibility="";
        for(OwnedAttribute attr: Configuration.getInstance().classAttributes)
        {
        	if(!visibility.equals(attr.visibility))
        	{
        		w.writeln("");
        		visibility=attr.visibility;
        		w.writeln(w.tab(indent+1)+attr.visibility+":");
        	}
        	w.writeln(w.tab(indent+2)+attr.dataType+" "+attr.variableName+";");        	
        }
        w.writeln("");

        if(Configuration.getInstance().getInlineChangeToStateCode()==false)
        {
        	w.writeln("");
        	w.writeln(w.tab(indent+2)+"// Prototypes for the change state function");
        	w.writeln(w.tab(indent+2)+"void "+machineName.toLowerCase()+"ChangeToState(States state);");
        	String changeStates=getChangeStateHeader(machineName,model.getTree().getRoot(),w,model);
        	w.write(w.indent(changeStates,indent+2,false));
        	

        	w.writeln("");
        }       
        w.writeln("");
        w.writeln("");
        w.writeln("");
        
        if(Configuration.getInstance().getCppxTemplateUse()==false)
        {
        	//for region handling
        	writeRegionHandlerPrototypes(machineName,model,cfg,w,sceleton,indent+2);
        }        
        w.writeln("");
        if(Configuration.getInstance().getCppxTemplateUse()==true)
        {
        	w.writeln(w.tab(indent+1)+"public:");
        	// Write the event handler into the class body in case of templates
        	generateStateMachineEventHandler(machineName,xmlfilename,model, indent+2,sceleton,w,false);
        }
        
        w.writeln(w.tab(indent)+"};");
        gh.optionallyEndNamespace(w,indent);
        w.writeln("");
        w.writeln("#endif // __"+machineName.toUpperCase()+gh.getHeaderSubstring()+"_H__");
        w.writeln("");
		
	}
	
	protected void writeStateVarDeclaration(String machineName,Model model,int indent,ActionWriter w)
	{
		String stateVarName;
		stateVarName=sceleton.getStateVarName();
		w.writeln(w.tab(indent+1)+"States "+stateVarName+";");
		String str =  getStateVariables(machineName,model.getTree().getRoot(),model,"States ",";\n");
        if(str.length()!=0)
        {
        	w.write(w.indent(str, indent+1, false));
        }
	}
	private String getChangeStateHeader(String machineName,IState parent,ActionWriter w,Model model)
	{
		String sl="";		
		List s = model.getTree().getDirectChilds(parent,false);
		for(Iterator i=s.iterator();i.hasNext();)
		{
			IState state = (IState)i.next();
			if(!state.getChildren().isEmpty())
			{
				sl+="void "+machineName.toLowerCase()+"ChangeToState"+state.getName()+"(States state);\n";
				sl+=getChangeStateHeader(machineName,state,w,model);
			}
			if(state.hasRegions()) for(Region region : state.getRegions())
			{
				sl+="void "+machineName.toLowerCase()+"ChangeToState"+region.getName()+"(States state);\n";
				sl+=getChangeStateHeader(machineName,region.getTree().getRoot(),w,region);
			}
		}
		return(sl);
	}
	
	private String getIsInHeader(ActionWriter w,int indent,String machineName,Model model)
	{
		String str="";
		String sl;
		List listOfStates = model.getTree().getStates();		
		for(Iterator i=listOfStates.iterator();i.hasNext();)
		{
			IState s=(IState)i.next();
			if(s.isInitial())
			{
				continue;
			}
			sl=w.tab(indent)+"bool isIn"+s.getName()+"(void) const;\n";
			str+=sl;
		}
		return(str);
	}
	

	private String getResetHistoryHeader(ActionWriter w,int indent,String machineName,IState parent,Model model)
	{
		String sl="";		
		List s = model.getTree().getDirectChilds(parent,false);
		for(Iterator i=s.iterator();i.hasNext();)
		{
			IState state = (IState)i.next();
			if(!state.getChildren().isEmpty())
			{
				sl+=w.tab(indent)+"void resetHistory"+state.getName()+"(void);\n";
				sl+=getResetHistoryHeader(w,indent,machineName,state,model);
			}
		}
		return(sl);
	}
	private String getInnermostActiveStateId(ActionWriter w,int indent,String machineName,Model model)
	{
		StringBuffer buff = new StringBuffer();
		ISceleton sceleton = new CppSceleton();
		List actStList = sortLeavesNotes(model.getTree().getLeaveNodes(),model);

		String eb = machineName+"::States";

		buff.append(w.tab(indent)+eb+" "+machineName+"::getInnermostActiveState(void) const {\n");
		buff.append("\n");
		buff.append(w.tab(indent+1)+machineName+"::States state = "+sceleton.getStateAccessor()+"NUM_STATES;\n");
		buff.append("\n");
        boolean flag=true; // used to generate the if statement correctly. first one is an if, all others are else if.
        // The closing else has no if condition!
        boolean elseif = false;
        
        int index = actStList.size()-1;
        int ls = actStList.size();
        while(ls>0)
        {
        	if(flag==false && index>=0)
        	{
        		elseif = true;
        	}
        	String id = ((IState)actStList.get(index)).getName();
        	
            if(flag==true)
            {
            	flag=false;
            	buff.append(w.tab(indent+1)+"if(isIn"+id+"()){\n");
                buff.append(w.tab(indent+2)+"state = "+sceleton.getStateAccessor()+id+";\n");
            }
            else if(elseif == true)
            {
            	buff.append(w.tab(indent+1)+"}else if(isIn"+id+"()){\n");
                buff.append(w.tab(indent+2)+"state = "+sceleton.getStateAccessor()+id+";\n");
            }
            flag=false;
            ls--;
            index--;
        	
        }
        
        buff.append(w.tab(indent+1)+"}else{\n");
        buff.append(w.tab(indent+2)+"// intentionally left blank\n");
        buff.append(w.tab(indent+1)+"}\n");

        buff.append(w.tab(indent+1)+"return (state);\n");
		buff.append(w.tab(indent)+"}");
		buff.append("\n");
		return(buff.toString());
	}
	
	/**
	* Write the cpp file
	* @param machineName sthe name of the state-machine (for example DoorMachine)
	* @param outFile The FileWriter object to write to.
	* @param xmlfilename The name of the file with the uml description.
	*/
	public void generateCppStateMachineCppFile(String machineName,FileWriter outFile,String xmlfilename,Model model) throws CodegenException
	{
		this.outFile=outFile;
		this.xmlfilename = xmlfilename;
		int indent=0;
		ISceleton sceleton = new CppSceleton();
		String versionString = Configuration.getInstance().getVersion();
		ActionWriter w=new ActionWriter();
        w.setFileWriter(outFile);
        ActionWriter.setMachineName(machineName);
        CppGenHelper gh = new CppGenHelper();
        generateCopyright(w,sceleton);
        w.writeln(sceleton.commentBegin()+" This file is generated from "+xmlfilename+" - do not edit manually "+sceleton.commentEnd());
        w.writeln(sceleton.commentBegin()+" Generated on: "+Configuration.getInstance().getGenerationDate()+versionString+" */\n\n");
        if(model.hasHeader()==true)
        {
        	w.writeln(model.getHeader());
        }
        else
        {
        	String hdItem;
        	hdItem = "/* Include default headers (no header definition in UML state-chart provided) */";
        	w.writeln(hdItem);
        	hdItem = "/* Define a header comment in your statediagram.model to define own includes here. */";
        	w.writeln(hdItem);
        	w.writeln("#include <cstdint>");

        	if(Configuration.getInstance().getUseStdLibrary())
        	{
        		w.writeln("#include <array>");
            	w.writeln("#include <string>");        		
        	}        	
        	w.writeln("#include \""+machineName+"_ext.h\"");
            w.writeln("#include \""+machineName+".h\"");    
        }    	            

        indent=gh.optionallyBeginNamespace(w,indent);
        //for the constructor
        w.writeln(w.tab(indent)+machineName+"::"+machineName+"(void)");
        w.writeln(w.tab(indent)+"{");
        w.writeln(w.tab(indent+1)+"m_initialized=static_cast<"+Configuration.getInstance().getInitializedFlagTypeOfStateMachine()+">(0U);");
        if(Configuration.getInstance().getSeparateStateClasses())
        {
        	w.writeln(w.tab(indent+1)+"m_factory=0;");
        }
        
        if(Configuration.getInstance().getCallInitializeInCtor())
        {
        	w.writeln(w.tab(indent+1)+"initialize();");
        }
        w.writeln(w.tab(indent)+"}");
        w.writeln("");
        if(Configuration.getInstance().getSeparateStateClasses())
        {
        	//2nd ctor
        	w.writeln(w.tab(indent)+machineName+"::"+machineName+"("+machineName+"Factory *ptr)");
        	w.writeln(w.tab(indent)+"{");
        	w.writeln(w.tab(indent+1)+"m_initialized=static_cast<"+Configuration.getInstance().getInitializedFlagTypeOfStateMachine()+">(0U);");
        	w.writeln(w.tab(indent+1)+"if(ptr!=0){");
        	w.writeln(w.tab(indent+2)+"m_factory = ptr;"); 
        	w.writeln(w.tab(indent+1)+"}else{");
        	w.writeln(w.tab(indent+2)+"m_factory=0;");
        	w.writeln(w.tab(indent+1)+"}");
        		if(Configuration.getInstance().getCallInitializeInCtor())
        		{
        			w.writeln(w.tab(indent+1)+"initialize();");
        		}
        	w.writeln(w.tab(indent)+"}");
        	w.writeln("");
        }
        //Generate dbg helper for c++
        
        w.writeln("");
        
        // Create strings with state names and event names
        if(Configuration.getInstance().getUseStdLibrary()==true)
        {
        	generateDbgCppPartStd(w,machineName,indent,model);
        }
        else
        {        
        	generateDbgCppPart(w,machineName,indent,model);
        }
        w.writeln("");
        w.writeln(w.tab(indent)+"// Helper(s) to reset history");
        String initCode = getResetHistoryCode(w,indent,machineName,model.getTree().getRoot(),model);
        w.write(initCode);
        w.writeln("");
        //isIn helper code
        w.writeln(w.tab(indent)+"// Helper(s) to find out if the machine is in a certain state\n");
        String getIsInCode = getIsInCode(w,indent,machineName,model);
        w.write(getIsInCode);
        w.writeln("");
        //getInnermostActiveStateId() code
        w.writeln(w.tab(indent)+"// Helper to get id of innermost active state\n");
        String getInnermostActiveStateIdCode = getInnermostActiveStateId(w,indent,machineName,model);
        w.write(getInnermostActiveStateIdCode);
        w.writeln("");
        
        //generate for init method.
        w.writeln(w.tab(indent)+"// Initialize method. Must be called once to init the machine");        
        getInitializeMethodCode(w,indent,machineName,model);
        
     
        if(Configuration.getInstance().getInlineChangeToStateCode()==false)
        {
        	w.writeln("");
        	w.writeln(w.tab(indent)+"void "+machineName+" :: "+machineName.toLowerCase()+"ChangeToState(States state){");
        	w.writeln(w.tab(indent+1)+"stateVarsCopy."+sceleton.getStateVarName()+"=state;");
        	w.writeln(w.tab(indent)+"}");
        	w.writeln("");
        	String changeStateCode = getChangeStateCode(machineName,model.getTree().getRoot(),w,model);
        	w.write(w.indent(changeStateCode,indent,false));
        	w.writeln("");
        }
        w.writeln("");
        String dtor = getDtor(false);
        if(dtor.length()!=0)
        {
        	w.writeln(w.tab(indent)+machineName+" :: "+dtor+"(){");
        	if(Configuration.getInstance().getSeparateStateClasses())
            {
        		w.writeln(w.tab(indent+1)+"if(m_initialized==static_cast<"+Configuration.getInstance().getInitializedFlagTypeOfStateMachine()+">(1U)){");
        		//for all states
        		
        		for(IState st : model.getStates(true))
        		{
        			if(st.getName()!=null)
        			{
        				w.writeln(w.tab(indent+2)+"if(m_"+st.getName().toLowerCase()+"!=0) delete m_"+st.getName().toLowerCase()+";");
        			}
        			
        		}
        		
        		w.writeln(w.tab(indent+1)+"}");
            }
        	w.writeln(w.tab(indent)+"}");
        	w.writeln("");
        }
        w.writeln("");
        
        if(Configuration.getInstance().getCppxTemplateUse()==false)
        {
        	String machineClassName = machineName;
        	generateStateMachineEventHandler(machineClassName,xmlfilename,model,indent,sceleton,w,false);
        }
        gh.optionallyEndNamespace(w,indent);
	}
	/**
	 * Writes the state machine event handler processEvent() and the region handler code.
	 * @param qualifyUserCode Flag: If true, the function signature contains className::function, else only function is used and user has to
	 *                              write correct code into file to resolve the class
	 * @throws CodegenException
	 */
	private void generateStateMachineEventHandler(String machineName,String xmlfilename,Model model, int indent,ISceleton sceleton,ActionWriter w,boolean qualifyUserCode) throws CodegenException
	{
		IEvent evt = new CppEventImplementation();
		w.writeln(w.tab(indent)+"// State machine event handler");
        String evConsumedType = sceleton.getEventConsumedType(machineName);
        String prefixForUserCode="";
        if(qualifyUserCode==true)
        {
        	prefixForUserCode=machineName+"::";
        }
        
        if(Configuration.getInstance().getCppxTemplateUse()==true && Configuration.getInstance().getCppHsmFunctionWithEventParameter()==true)
        {
        	//in this case there are two function parameters!
        	w.writeln(w.tab(indent)+"template <typename T>");        	
        	w.writeln(w.tab(indent)+""+sceleton.getEventConsumedType(machineName)+prefixForUserCode+"processEvent("+"const "+machineName.toUpperCase()+"_EVENT_T msg, "+Configuration.getInstance().getCppxTemplateParameter()+"){");        	
        }
        else
        {
        	if(Configuration.getInstance().getCppxTemplateUse()==true)
        	{
        		w.writeln(w.tab(indent)+"template <typename T>");
        		// Write for template, an empty function only has the template parameter
        		w.writeln(w.tab(indent)+""+sceleton.getEventConsumedType(machineName)+prefixForUserCode+"processEvent("+Configuration.getInstance().getCppxTemplateParameter()+"){");
        	}
        	else
        	{
        		if(Configuration.getInstance().getCppHsmFunctionWithEventParameter()==true)
                {
        			w.writeln(w.tab(indent)+""+evConsumedType+sceleton.getHandlerNamePrefix(machineName)+prefixForUserCode+"processEvent("+"const "+machineName.toUpperCase()+"_EVENT_T msg){");
                }
                else
                {
                	w.writeln(w.tab(indent)+""+evConsumedType+sceleton.getHandlerNamePrefix(machineName)+prefixForUserCode+"processEvent(void){");        
                }
        	}
        }
        
        w.writeln("");
        // with templates and no event parameter the event is read via the configured msg accessor
        if(Configuration.getInstance().getCppxTemplateUse()==true && Configuration.getInstance().getCppHsmFunctionWithEventParameter()==false)
        {
        	String str1;
        	str1= machineName.toUpperCase()+"_EVENT_T msg = "+Configuration.getInstance().getCppxTemplateMsgAccessor();
        	w.writeln(w.tab(indent+1)+str1);
        	w.writeln("");
        }
        if(Configuration.getInstance().getUseStdLibrary()==true)
        {
        	w.writeln(w.tab(indent+1)+sceleton.getEventConsumedType(machineName)+"evConsumed = static_cast<"+Configuration.getInstance().getReturnAndProcessEventTypeOfStateMachine()+">("+evt.getEventProcessedInitValue()+");");
        }
        else
        {
        	w.writeln(w.tab(indent+1)+sceleton.getEventConsumedType(machineName)+"evConsumed = "+evt.getEventProcessedInitValue()+";");        
        }
        w.writeln("");
        String localVarsForMachine=Configuration.getInstance().getPropertyObject().getProperty("AdditionalLocalMachineVars");
        w.writeln(w.indent(localVarsForMachine,1,false));
        w.writeln("");
        
        // Only check m_initialized when initialize() is not called in the ctor
        if(Configuration.getInstance().getCallInitializeInCtor()==false)
        {
        	w.writeln(w.tab(indent+1)+"if(m_initialized==static_cast<"+Configuration.getInstance().getReturnAndProcessEventTypeOfStateMachine()+">(0U)){");
        	w.writeln(w.tab(indent+2)+"return static_cast<"+Configuration.getInstance().getReturnAndProcessEventTypeOfStateMachine()+">(0);");
        	w.writeln(w.tab(indent+1)+"}");
        	w.writeln("");
        }
        
        
        w.writeln(w.tab(indent+1)+"//Create copy of statevar");
        w.writeln(w.tab(indent+1)+"stateVarsCopy = stateVars;");
        w.writeln("");
        
        if(model.hasAction()==true)
        {
        	//from <action> element
        	w.writeln(w.tab(indent+1)+"/* action code */");
        	String action=model.getAction();
        	w.writeln(w.indent(action, indent+1, false));
        	w.writeln("");
        }
        super.generate(w,xmlfilename,indent+1,model);
        
        w.writeln("");
        w.writeln(w.tab(indent+1)+"// Copy state variables back");
        w.writeln(w.tab(indent+1)+"stateVars = stateVarsCopy;");
        w.writeln("");
        // postaction code
        if(model.hasPostAction()==true)
        {
        	String s = model.getPostAction();
        	w.writeln("");
        	w.writeln(w.tab(indent+1)+"/* Post Action Code */");
        	w.write(w.indent(s,indent+1,false));            
        	w.writeln("");
            w.writeln("");
        }
        
        w.writeln(w.tab(indent+1)+"return (evConsumed);");
        w.writeln(w.tab(indent)+"} // end processEvent");
        w.writeln("");
		w.writeln("");
		w.writeln("");
		w.writeln("");
		//all regions and their entry/exit as well props
		writeRegionHandlerCode(machineName,xmlfilename,model,sceleton,evt,w,indent);
	}
	
	private String getDtor(boolean inHeader)
	{
		String str="";
		String src = Configuration.getInstance().getStateMachineClassHasDestructor();
		
		if(src.equalsIgnoreCase("No"))
		{
			str="";
		}
		else if(src.equalsIgnoreCase("yes"))		
		{
			str="~"+machineName;
		}
		else if(src.equalsIgnoreCase("Virtual"))
		{
			if(inHeader)
			{
				str="virtual ~"+machineName;
			}
			else
			{
				str="~"+machineName;
			}
		}
		else
		{
			System.out.println("Unknown option for keyword StateMachineClassHasDestructor. Check your config file.");
		}
		return(str);
	}
	
	private String getStateVarInitCode(String machineName,IState parent,Model model) throws CodegenException
	{
		String sl="";		
		List s = model.getTree().getDirectChilds(parent,false);
		ISceleton sceleton = new CppSceleton();
		for(Iterator i=s.iterator();i.hasNext();)
		{
			IState state = (IState)i.next();
			if(!state.getChildren().isEmpty())
			{
				String defaultState;
				defaultState=sceleton.getStateAccessor();

				IState init = model.getInitStateIncludingChoiceStateConsideringElsePath(state);				

				String initName;
				initName=init.getName();

				defaultState+=initName;

				sl+="stateVarsCopy."+sceleton.getStateVarName()+state.getName()+" = "+defaultState+"; /* set init state of "+state.getName()+" */\n";
				sl+=getStateVarInitCode(machineName,state,model);
			}
			else
			{
				if(state.hasRegions())
				{
					Iterator<Region> it_r= state.getRegions().iterator();
					while(it_r.hasNext())
					{
						Region region = it_r.next();
						// State var init code for all regions of composite state
						if(state.equals(region.getParent()))
						{
							String defaultState;
							defaultState=sceleton.getStateAccessor();
							IState init = region.getInitStateIncludingChoiceStateConsideringElsePath(region.getTree().getRoot());
							String initName;
							initName=init.getName();
							defaultState+=initName;
							sl+="stateVarsCopy."+sceleton.getStateVarName()+region.getName()+" = "+defaultState+"; /* set init state of "+region.getName()+" */\n";													
						}
						else
						{
							System.out.println("Fatal Error getStateVarInitCode. Issue a bug report with a simple statediagram.model causing this problem.");
							System.exit(1);
						}
						// State var init code for all regions
						String init=getStateVarInitCode(machineName,region.getTree().getRoot(),region);
						sl+=init;
					}
				}
			}
		}
		return(sl);
	}
	
	
	private String getChangeStateCode(String machineName,IState parent,ActionWriter w,Model model)
	{
		String sl="";		
		
		List s = model.getTree().getDirectChilds(parent,false);
		for(Iterator i=s.iterator();i.hasNext();)
		{
			IState state = (IState)i.next();
			if(!state.getChildren().isEmpty())
			{
				
				String chgHeader,chgImpl;
				chgHeader="void "+machineName+"::"+machineName.toLowerCase()+"ChangeToState"+state.getName()+"(States state){";
				sl+=chgHeader+"\n";
				chgImpl=w.tab(1)+"stateVarsCopy.stateVar"+state.getName()+" = state;";
				sl+=chgImpl+"\n";
                sl+="}\n";				
				sl+=getChangeStateCode(machineName,state,w,model);
			}
			if(state.hasRegions()) for(Region region : state.getRegions())
			{
				sl+="void "+machineName+"::"+machineName.toLowerCase()+"ChangeToState"+region.getName()+"(States state){\n";
				sl+=w.tab(1)+"stateVarsCopy.stateVar"+region.getName()+" = state;\n}\n";
				sl+=getChangeStateCode(machineName,region.getTree().getRoot(),w,region);
			}
			
		}
		return(sl);
	}
	private void getInitializeMethodCode(ActionWriter w,int indent,String machineName,Model model) throws CodegenException
	{
		String clName = machineName+"::";

		ISceleton sceleton = new CppSceleton();
		w.writeln(w.tab(indent)+"void "+clName+"initialize(void){");
		if(Configuration.getInstance().isTrace()==true)
        {

			w.writeln(w.tab(indent+1)+sceleton.getMethodAccessor()+machineName+sceleton.traceInitMachine(getEventMapSize()));
        }

		w.writeln(w.tab(indent+1)+"//call on entry code of default states");
		w.writeln(w.tab(indent+1)+"if(m_initialized==static_cast<"+Configuration.getInstance().getInitializedFlagTypeOfStateMachine()+">(0U)){");
		w.writeln(w.tab(indent+2)+"m_initialized=static_cast<"+Configuration.getInstance().getInitializedFlagTypeOfStateMachine()+">(1U);");
		w.writeln("");
		//For compatibility to entry code, a temporary var used in entry must be filles. Similar as for processEvent
		w.writeln(w.tab(indent+2)+"//Create copy of statevar");
        w.writeln(w.tab(indent+2)+"stateVarsCopy = stateVars;");
		w.writeln("");
		w.writeln(w.tab(indent+2)+"// Set state vars to default states\n");
		
		IState initStateTop = model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot());
		String defaultState = "stateVarsCopy."+sceleton.getStateVarName()+" = "+sceleton.getStateAccessor()+initStateTop.getName()+"; /* set init state of top state */\n";
		
		String  str1 = defaultState+getStateVarInitCode(machineName,model.getTree().getRoot(),model);
		str1 = w.indent(str1,indent+2,false);
		w.writeln(str1);
		if(Configuration.getInstance().getSeparateStateClasses())
		{
			w.writeln(w.tab(indent+2)+"if(m_factory!=0){");
			w.writeln(w.tab(indent+3)+"// use factory");
			
			//for all states
    		String fn;
    		for(IState st : model.getStates(true))
    		{
    			if(st.getName()!=null)
    			{
    				fn="m_factory->create"+st.getName();
    				w.writeln(w.tab(indent+3)+"m_"+st.getName().toLowerCase()+" = "+fn+"State();");
    			}
    			
    		}
			w.writeln(w.tab(indent+2)+"}else{");
			//now the case of no factory. Allocate within
			//for all states
    		for(IState st : model.getStates(true))
    		{
    			if(st.getName()!=null)
    			{
    				
    				w.writeln(w.tab(indent+3)+"m_"+st.getName().toLowerCase()+" = new "+st.getName()+"State();");
    			}
    			
    		}
    		w.writeln(w.tab(indent+2)+"}");
    		
    		// back ref to machine if set
    		if(Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses())
    		{
    			w.writeln(w.tab(indent+2)+"// set state machine backref in state classes");
	    		for(IState st : model.getStates(true))
	    		{
	    			if(st.getName()!=null)
	    			{
	    				w.writeln(w.tab(indent+2)+"m_"+st.getName().toLowerCase()+"->setBackRef(this);");
	    			}
	    			
	    		}
    		}    		
		}
		if(Configuration.getInstance().classAttributes.size()>0)
        {
            	w.writeln(w.tab(indent+2)+"// Initialize additional instance variables");  
        }

        for(OwnedAttribute attr: Configuration.getInstance().classAttributes)
        {
            	String str = attr.variableName+" = "+attr.defaultValue+";";  
            	w.writeln(w.tab(indent+2)+str); 
        }
		w.writeln("");
		// now the entry code of the init states is written
		String entry = getEntryCodeFromInitStates(model.getTree().getRoot(),model,0);		

		w.writeln("\n");
		if(entry.length()!=0)
		{
			entry = w.indent(entry,2,false);
			w.writeln(entry);
		}
		//restore copy after use in init
		w.writeln(w.tab(indent+2)+"// Copy state variables back");
        w.writeln(w.tab(indent+2)+"stateVars = stateVarsCopy;");
        w.writeln("");
        
        
        
		w.writeln(w.tab(indent+1)+"}");
		
		w.writeln("");
		
		w.writeln(w.tab(indent)+"}");
	}
	private String getResetHistoryCode(ActionWriter w,int indent,String machineName,IState parent,Model model) throws CodegenException
	{
		String sl="";		
		String clName = machineName+"::";
		List s = model.getTree().getDirectChilds(parent,false);
		ISceleton sceleton = new CppSceleton();
		for(Iterator i=s.iterator();i.hasNext();)
		{
			IState state = (IState)i.next();
			if(!state.getChildren().isEmpty())
			{
				String defaultState;
				defaultState=sceleton.getStateAccessor();
				IState initState = model.getInitStateIncludingChoiceStateConsideringElsePath(state);
				String initName;
				initName=initState.getCookedName();
				defaultState+=initName;
				String rs;
				rs=w.tab(indent)+"void "+clName+"resetHistory"+state.getName()+"(void){\n";
				sl+=rs;				
				sl+=w.tab(indent+1)+"stateVars.stateVar"+state.getName()+"="+defaultState+";\n";
				sl+=w.tab(indent)+"}\n";
				sl+="\n";	
				sl+=getResetHistoryCode(w,indent,machineName,state,model);
			}
		}
		return(sl);
	}
	private String getIsInCode(ActionWriter w,int indent,String machineName,Model model)
	{
		String str="";
		String sl;
		String str2;
		ISceleton sceleton = new CppSceleton();
		List listOfStates = model.getTree().getStates();
		IState s;
		for(Iterator i=listOfStates.iterator();i.hasNext();)
		{
			s=(IState)i.next();
			if(s.isInitial())
			{
				continue;
			}
			ArrayList list=new ArrayList();
			
			model.getTree().searchUp(s,list);
			
			sl=w.tab(indent)+"bool "+machineName+"::isIn"+s.getName()+"(void) const {return((";
			for(int j=0;j<list.size()-1;j++)
			{
				str2="stateVars."+sceleton.getStateVarName();
				// add the parent of s to str2
				if(((IState)list.get(j)).getParent()!=model.getTree().getRoot())
				{
					str2+=((IState)list.get(j)).getParent().getName();
				}
				str2+="== "+sceleton.getStateAccessor()+((IState)list.get(j)).getName();
				sl+="("+str2+")";
				if(j<list.size()-2)
				{
					sl+="&&";
				}
			}
			sl+=")"+" ? "+"(true)"+" : "+"(false)"+");}\n";
			str+=sl;
		}
		
		return(str);
	}
	private void generateDbgCppPart(ActionWriter w,String machineName,int indent,Model model)
	{
		int x;
		w.writeln("");
        w.writeln(w.tab(indent)+"/* State names */");
        String hsl="const char states[]=";
        w.writeln(w.tab(indent)+hsl);
        w.write(w.tab(indent+1)+"\"");
        Iterator it = model.getStates(true).iterator();
        while(it.hasNext())
        {
        	IState s=(IState)it.next();
        	if(s.getName()!=null)
        	{
        		hsl=s.getName()+"\\0";
            	w.write(hsl);
        	}		
        }
        hsl="\";";
        w.writeln(hsl);
        w.writeln("");
        hsl="const unsigned short state_idx[]={";
        w.writeln(w.tab(indent)+hsl);
        w.write(w.tab(indent+1)+"0,");
        it = model.getStates(true).iterator();
        x=0;
        while(it.hasNext())
        {
        	IState s=(IState)it.next();
        	if(s.getName()!=null)
        	{          		
        		x+=s.getName().length()+1;
        		if(it.hasNext())
        		{
        			hsl=x+",";
                	w.write(hsl);	
        		}    		
        		else
        		{
        			hsl=x+"";
                	w.write(hsl);	
        		}
        	}
    		
        }
        w.write("};");
        
        w.writeln("");
        Set setEvt = model.getEventStrings(false);
        x=0;
        it = setEvt.iterator();
        w.writeln("");
        w.writeln(w.tab(indent)+"/* Event names */");
        String s = "const char events[]=";
        w.writeln(w.tab(indent)+s);
        w.write(w.tab(indent+1)+"\"");
        int noMsgFound=0;
        while(it.hasNext())
        {            		
        	String event = (String)it.next();
        	if(event.compareTo("NO_MSG")==0)
        	{
        		//dont prepend the NO_MSG if it was already defined
        		noMsgFound=1;
        	}
        	s = event+"\\0";
        	w.write(s);	
        }
        if(noMsgFound==0)
        {
        	w.write("NO_MSG\\0");	
        }
        w.write("\";");
        w.writeln("");
        w.writeln("");
        w.writeln(w.tab(indent)+"const unsigned short evt_idx[]={");
        w.write(w.tab(indent+1)+"0,");
        x=0;
        it = setEvt.iterator();
        while(it.hasNext())
        {
        	String event =(String)it.next();
        	x+=event.length()+1;
        	if(it.hasNext())
        	{
        		hsl=x+",";
            	w.write(hsl);	
        	}
        	else
        	{
        		hsl=x+"";
        		w.write(hsl);
        	}
        }
        hsl="};";
        w.write(hsl);
        w.writeln("");
        w.writeln("");
        
        w.writeln(w.tab(indent)+"const char* "+machineName+"::getNameByState(const unsigned short state) const {");
        w.writeln(w.tab(indent+1)+"return (states+state_idx[state]);");
    	w.writeln(w.tab(indent)+"}");
    	w.writeln("");
    	w.writeln(w.tab(indent)+"const char* "+machineName+"::getNameByEvent(const "+machineName.toUpperCase()+"_EVENT_T evt) const {");
    	w.writeln(w.tab(indent+1)+"return (events+evt_idx[static_cast<unsigned short>(evt)]);");
    	w.writeln(w.tab(indent)+"}");
        w.writeln("");
	}
	private void generateDbgCppPartStd(ActionWriter w,String machineName,int indent,Model model)
	{
		int numStates=0;
        Iterator it = model.getStates(true).iterator();
        while(it.hasNext())
        {
        	IState state=(IState)it.next();
        	if(state.getName()!=null)
        	{
        		numStates++;
        	}    
        }
		w.writeln("");
        w.writeln(w.tab(indent)+"/* State names */");
        String hsl="const std::array<std::string, "+numStates+"> stateNames = { \\";
        w.writeln(w.tab(indent)+hsl);
        it = model.getStates(true).iterator();
        w.write(w.tab(indent+1));
        while(it.hasNext())
        {
        	IState s=(IState)it.next();
        	if(s.getName()!=null)
        	{
        		hsl="\""+s.getName()+"\"";
            	w.write(hsl);
            	if(it.hasNext())
            	{
            		w.write(",");
            	}
        	}
        }
        w.writeln(w.tab(indent)+"};");
        w.writeln("");
        w.writeln("");
        Set setEvt = model.getEventStrings(false);
        int numEvents=0;
        Iterator itEvent = setEvt.iterator();
        while(itEvent.hasNext())
        {
        	itEvent.next();
        	numEvents++;
        }
        numEvents++; // for NO_MSG
        
        itEvent = setEvt.iterator();
        
        w.writeln("");
        w.writeln(w.tab(indent)+"/* Event names */");
        String s = "const std::array<std::string, "+numEvents+"> eventNames = { \\";
        w.writeln(w.tab(indent)+s);
        
        int noMsgFound=0;
        
        w.write(w.tab(indent+1));
        while(itEvent.hasNext())
        {            		
        	String event = (String)itEvent.next();
        	if(event.compareTo("NO_MSG")==0)
        	{
        		//dont prepend the NO_MSG if it was already defined
        		noMsgFound=1;
        	}
        	s="\""+event+"\"";
        	w.write(s);
        	if(itEvent.hasNext())
        	{
        		w.write(",");
        	}
        }
        if(setEvt.size()==0)
        {
        	w.write("\"NO_MSG\"};");
        }
        else if(noMsgFound==0)
        {
        	w.write(",\"NO_MSG\"};");	
        }
        else
        {
        	w.write("};");
        }
        
        w.writeln("");
        w.writeln("");
        
        String ty = "const std::string "+machineName+"::getNameByState(const States state) const {";       
        w.writeln(w.tab(indent)+ty);
        w.writeln(w.tab(indent+1)+"return (static_cast<const std::string>(stateNames[static_cast<"+Configuration.getInstance().getEnumBaseTypeForStates()+">(state)]));");
        w.writeln(w.tab(indent)+"}");
        w.writeln("");
        ty = "const std::string "+machineName+"::getNameByEvent(const "+machineName.toUpperCase()+"_EVENT_T evt) const {";   
    	w.writeln(w.tab(indent)+ty);
        s = "return (static_cast<const std::string>(eventNames[static_cast<"+Configuration.getInstance().getEnumBaseTypeForEvents()+">(evt)]));";
    	w.writeln(w.tab(indent+1)+s);
    	w.writeln(w.tab(indent)+"}");
    	w.writeln("");
	}
}
