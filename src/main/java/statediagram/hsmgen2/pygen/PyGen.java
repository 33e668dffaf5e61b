package statediagram.hsmgen2.pygen;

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

/**
 * Generator to generate Python HSM
 *  
 */

public class PyGen extends HsmGen2
{
    PySceleton sceleton;


    public PyGen(Model model, String xmlfilename)
    {
        super(model,xmlfilename);
        sceleton = new PySceleton();
    }

    
    private String getIsInCode(ActionWriter writer,int nestingDepth, String machineName, Model model)
    {
        String str = "";
        for (IState state : model.getTree().getStates() )
        {
            if (state.isInitial())
                continue;
            List<IState> stateList = new ArrayList<IState>();
            model.getTree().searchUp(state, stateList);

            String text = writer.tab(nestingDepth) + "def isIn" + state.getName() + "(self):\n";
            text += writer.tab(nestingDepth + 1);
            text += "return(( True if(";
            for (int cou = 0; cou < (stateList.size() - 1); cou++)
            {
                //get state from state stack list
                String stateVarName = ( "self."+sceleton.getStateVarName()); 
                if (stateList.get(cou).getParent()!= (model.getTree().getRoot()))
                    stateVarName+= stateList.get(cou).getParent().getName();    
                text += "("+ stateVarName + "== \""; 
                text += stateList.get(cou).getName();
                text += "\")";
                if (cou < (stateList.size() - 2))
                    text += " and ";
            }
            text += ") else False))\n\n";
            
            str += text;
        }
        return str;
    }


    private String getInnermostActiveStateId(ActionWriter writer,int nestingDepth, String machineName, Model model)
    {
        StringBuffer text = new StringBuffer();
        List<IState> stateList = sortLeavesNotes(model.getTree().getLeaveNodes(), model);
        
        text.append(writer.tab(nestingDepth) 
                    + "def getInnermostActiveState(self):\n");

        boolean firstTime=true;
        boolean elseif=false;
        int nrStates = stateList.size();
        
        int cou=nrStates-1;
        while (nrStates>0)
        {
            if ((firstTime==false) && (cou >= 0)) 
                elseif=true;
            String stateName = stateList.get(cou).getName(); 
            if (firstTime)
            {
                text.append(writer.tab(nestingDepth + 1) +
                                  "if self.isIn"+stateName+"():\n");
                text.append(writer.tab(nestingDepth + 2) + "return \"" +
                                  stateName + "\"\n");
                
            } 
            else
                if (elseif)
                {
                    text.append(writer.tab(nestingDepth + 1) + "elif self.isIn"+ 
                            stateName+"():\n");
                    text.append(writer.tab(nestingDepth + 2) + "return \"" +
                                      stateName + "\"\n");
                    
                }

                
            firstTime=false;
            nrStates--;
            cou--;
        }
        text.append(writer.tab(nestingDepth + 1) + "else:\n");
        text.append(writer.tab(nestingDepth + 2) + "return None\n");        
        text.append(writer.tab(nestingDepth + 1) + "\n"); //empty line

        text.append(writer.tab(nestingDepth));
        return text.toString();
        
    }    
    
    
    
    public void generatePythonFile(String machineNameWithNamespace, FileWriter pyFileWriter,
                                   String xmlFileName, Model model) throws CodegenException 
    {
        outFile = pyFileWriter;
        xmlfilename = xmlFileName;
        
        int nestingDepth = 0;
        String codeGenVersion = Configuration.getInstance().getVersion();
        ActionWriter writer = new ActionWriter();
        writer.setFileWriter(pyFileWriter);
        ActionWriter.setMachineName(machineNameWithNamespace);

        String namespace = Configuration.getInstance().getNamespace();
        if (!(namespace.length() == 0))
        {
            writer.writeln(namespace);
            writer.writeln(""); 
        }
        generateCopyright(writer,sceleton);        

        
        writer.writeln(sceleton.commentBegin()
                + " This file is generated from " + xmlFileName
                + " - do not edit manually " + sceleton.commentEnd());
        writer.writeln(sceleton.commentBegin() + " Generated on: "
                + Configuration.getInstance().getGenerationDate() + codeGenVersion + sceleton.commentEnd()
                + "\n\n");
        
        if (model.hasHeader())
            writer.writeln(model.getHeader());

        generateMachineClass(writer, nestingDepth, model);
        writer.writeln("");
        writer.writeln("");
        
          
        //place process event code here
        writer.writeln(writer.tab(nestingDepth + 1)+ "def processEvent(self,  event):"); 
        writer.writeln("");
        // initialization of event consumed variable -> set to 0 (not consumed)
        writer.writeln(writer.tab(nestingDepth + 2) 
                       + "self.eventConsumed=False");
        writer.writeln("");
        writer.writeln(writer.indent(Configuration.getInstance()
            .getPropertyObject().getProperty("AdditionalLocalMachineVars"),2, false));
        
        
        writer.writeln("");
        
        if (model.hasAction())
        {
            writer.writeln(writer.tab(nestingDepth + 2) + "# action code");
            writer.writeln(writer.indent(model.getAction(),nestingDepth + 2, false));
            writer.writeln("");
        }
        super.generate(writer, xmlFileName, nestingDepth + 1, model);
        
    
        // generate post action
        if ((model.hasPostAction()))
        {
            String action = model.getPostAction();
            writer.writeln("");
            writer.writeln(writer.tab(2) + "# Post Action Code ");
            writer.write(writer.indent(action, 2, false));
            writer.writeln(""); // empty line
        }

        writer.writeln(writer.tab(2) + "return self.eventConsumed");
        writer.writeln(""); 
        writer.writeln(""); 
        // generate py_isIn code
        writer.writeln(writer.tab(nestingDepth + 1)+ "# Helper(s) to find out if the machine is in a certain state\n");
        writer.write(getIsInCode(writer, nestingDepth + 1, machineNameWithNamespace,model));
        writer.writeln("");        
        writer.writeln(writer.tab(nestingDepth + 1)+ "# Helper to get id of innermost active state\n");
        writer.write(getInnermostActiveStateId(writer,
                                                  nestingDepth + 1,
                                                  machineNameWithNamespace,
                                                  model));        
        writer.writeln("");
    }

    private void generateMachineClass(ActionWriter writer, int nestingDepth, Model model)
    {
        List<IState> stateList = model.getTree().getStates();
        boolean singleton = false;
        
        if (!Configuration.getInstance().getBaseClassMachine().isEmpty())
        {
            singleton = true;
        }
        
        try
        {
            writer.writeln("");
            if (singleton == true)
            {
                writer.writeln(writer.tab(nestingDepth) + "class " + machineName + "(" 
                        + Configuration.getInstance().getBaseClassMachine()+ "):");
            }
            else
            {
                writer.writeln(writer.tab(nestingDepth) + "class " + machineName + ":");                
            }            
            writer.writeln("");
            nestingDepth++;
            writer.writeln(writer.tab(nestingDepth)+ "def __init__(self, errorhandler=None):");            
            writer.write("\n");
                 
            // cookedStates = true -> get cooked names if values are set
            // for the states
            boolean cookedStates = false;                
            // set all state variables initially to their init states

            writer.writeln(writer.tab(nestingDepth+1)+ "''' Set state vars to default states '''");
            String stateVarString = "self."+sceleton.getStateVarName()+ " = \"";
            stateVarString += sceleton.getStateAccessor() + model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot()).getName()+"\" # set init state of top state \n";
            
            writer.writeln(writer.indent(stateVarString + getStateVarInitCode(machineName,
                                                       model.getTree().getRoot(),
                                                       model),
                                         nestingDepth + 1,
                                         false));
            writer.writeln("");
            
            // call init entry code of first level (this operation is recursive)
            writer.writeln(writer.tab(nestingDepth+1)+ "''' call on entry code of default states '''");
            writer.writeln(writer.indent(getEntryCodeFromInitStates(model.getTree().getRoot(),
                           model, 0),nestingDepth + 1, cookedStates));        
    
            writer.writeln("");
           
            generateEventEnum(writer, nestingDepth + 1, model);

            // initialization of event consumed variable -> set to 0 (not
            // consumed)
            writer.writeln(writer.tab(nestingDepth + 1) 
                    + "self.eventConsumed=False");

            writer.writeln("");            
            writer.writeln(writer.tab(nestingDepth + 1) 
                    + "if errorhandler is None:");
            writer.writeln(writer.tab(nestingDepth + 2) 
                    + "self.ehlr=self.errorhandler");
            writer.writeln(writer.tab(nestingDepth + 1) 
                    + "else:");
            writer.writeln(writer.tab(nestingDepth + 2) 
                    + "self.ehlr=errorhandler");            
            writer.writeln("");              
            writer.writeln("");               
            
            writer.writeln(writer.tab(nestingDepth) 
            + "def errorhandler(self, msg):");
            writer.writeln(writer.tab(nestingDepth+1) 
            + "print (\"Error:\"  + msg)");
        } catch (Exception e)
        {
            System.out
                    .println("Internal error creating the machine class. Please create a bug report.");
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }
    
    /**
     * generates a enum which contains the event strings
     * 
     * @param writer
     * @param nestingDepth
     * @param model
     */
    private void generateEventEnum(ActionWriter writer, int nestingDepth, Model model)
    {
        String str;
        Iterator it = getEventStrings(model).iterator();
        boolean bNoMsg = false;       

        // generate enum
        writer.writeln(writer.tab(nestingDepth) + "self.events = {");
        while (it.hasNext())
        {
            str = (String) it.next();
            if (str.compareTo(machineName.toUpperCase()
                    + "_NO_MSG") == 0)
                bNoMsg = true;
            writer.writeln(writer.tab(nestingDepth + 1) + "'" + str + "',");
        }

        // generate NoMsg Tag if not included in the XML file
        if (!bNoMsg)
            writer.writeln(writer.tab(nestingDepth + 1)
                    + "'" + machineName.toUpperCase()
                    + "_NO_MSG'");
        writer.writeln(writer.tab(nestingDepth) + "}\n");
    }

    // generates the state variable definition code, e.g.: self.stateVarTl1Team1
    private String getStateVariables(String machineNameWithNamespace, 
                                     IState parentState, Model model)
    {
        String text = "";
        // get first level states (parent states of a composite state)
        List<IState> states = model.getTree().getDirectChilds(parentState, false);
        for(IState state : states)
        {
            // if a state has no childs -> no state variable needed
            // -> actual state can be used
            if (!((state.getChildren().isEmpty()))) // if parent state of child state -> new
                                         // state entry
            {
                text += "self."+sceleton.getStateVarName()+state.getName()+ "\n";
                text += getStateVariables( machineNameWithNamespace, state, model);
                            //-> recursive call                
            }
        }
        
        return text;
    }

    private String getStateVarInitCode(String machineNameWithNamespace, IState myState, 
                                       Model model) throws CodegenException
    {
        String text = "";
        // get first level states (parent states of a composite state)
        List<IState> states = model.getTree().getDirectChilds(myState, false);
        
        for(IState state : states)
        {
            // if a state has no childs -> no state variable initialization
            // is needed -> actual state can be used
            if (!((state.getChildren().isEmpty()))) // if parent state of child state -> new
                                         // state entry
            {                
                    text = text+ "self."+sceleton.getStateVarName()+state.getName();
                    text += " = \"" + sceleton.getStateAccessor() +model.getInitStateIncludingChoiceStateConsideringElsePath(state).getName() + "\""; 
                    text += " # set init state of "+state.getName()+"\n";
                text = text + getStateVarInitCode(machineNameWithNamespace, state, model);
                            //-> recursive call
            }
        }
    
        return text;
    }
}
