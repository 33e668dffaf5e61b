package statediagram.hsmgen2.cgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.IEvent;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.parser.Operation;
import statediagram.parser.OwnedAttribute;

import tools.Writer;

/**
 * This class is a generator which generates the c file.
 * 
 * 
 */
public class C2GenCFile extends C2GenBase {

  /**
   * Create generator.
   */
  public C2GenCFile ( C2Gen c2gen ) {
    super (c2gen);
  }

  /**
   * Get prefix of the state machine function. By default the configured
   * StateMachineFunctionPrefixCFile is returned. If configuration flag
   * ReturnEventProcessed is set the event consumed type is
   * returned. Because the return type of the run method must match, too, the
   * interface instance is required.
   * This function is implemented for the usage in C and C++.
   * 
   * @param createHeaderFile
   *          Determines whether the header file is generated(true) or only the
   *          C file(false)
   * @param sceleton
   *          Sceleton used to get the prefix from
   * @param machineName
   *          Name of the sate machine (e.g. used in C result file for other
   *          defines)
   * @return see the function description
   */
  private String writeStateMachineFunctionPrefixCFile (
      boolean createHeaderFile, ISceleton sceleton, String machineName) {
    String rc;
    Configuration c = Configuration.getInstance();
    rc = "";

    /*
     * use the event consumed type if ReturnEventProcessed is set or the
     * header file is generated
     */
    if (Configuration.getInstance().getReturnEventProcessed()
        || createHeaderFile) {
      rc = sceleton.getEventConsumedType (machineName);
    }
    String tmp = c.getStateMachineFunctionPrefixCFile ();
    /*
     * check - if both settings are set print out a warning that this might be
     * not what the user wants because one wins - priority is on
     * ReturnEventProcessed
     */
    if (rc.length () != 0 && tmp.length () != 0 && !createHeaderFile) {
      System.out.println ("Warning: conflicting configuration flags");
      System.out
          .println ("Both flags ReturnEventProcessed and StateMachineFunctionPrefixCFile are set.");
      System.out
          .println ("This might be wanted. But if not set ReturnEventProcessed to 'No' or StateMachineFunctionPrefixCFile to an empty string");
      System.out.println ("ReturnEventProcessed has priority");
      return rc;
    } else if (rc.length () != 0) {
      return rc;
    }

    return tmp + " ";
  }
  

  /**
   * Create code which implements the reset history functions for sub machines.
   * @param writer Code writer
   * @param indent initial indent
   * @param machineName Name of the state machine
   * @param state State point
   */
  private String getResetHistoryCodeAsFunction(ActionWriter writer, int indent, String machineName, IState state, Model model) throws CodegenException{
      String rc = "";
      ISceleton sceleton = new CSceleton();
      String instVar = sceleton.getInstanceAccessCode(HsmGen2.COPY_OPTIONS.NONE);
      List<IState> sons = model.getTree().getDirectChilds(state, false);
      Iterator<IState> it = sons.iterator();
      while(it.hasNext()){
         IState s = it.next();
         if(!s.getChildren().isEmpty()){
            String funcName = machineName+ "ResetHistory" + s.getName();
            IState initState = model.getInitStateIncludingChoiceStateConsideringElsePath(s);
            rc +=  writer.tab(indent) + "void " + funcName + "(" +  getHsmHelperFunctionSignature(machineName, sceleton, true, true) + "){\n";
            rc +=  writer.tab(indent + 1) + instVar + "stateVar" + s.getName() + "=" + initState.getCookedName() + ";\n";
            rc +=  writer.tab(indent) +"}\n";
            rc +=  "\n";
            rc +=  getResetHistoryCodeAsFunction(writer, indent, machineName, s, model);
         }
      }

      return rc;
  }

  
/**
 * Create C code which evaluates if the state machine is in a state.
 * The information is needed for composite(sequential) states or not if the
 * machine has only on region.
 * 
 * @param writer
 *          Code writer
 * @param indent
 *          Number of indents
 * @param machineName
 *          Name of state machine
 * @param model
 *          Model pointer
 * @param parentName
 *          Name of parent state (composite/sequential)
 * @return C code of the test function(s)
 */
private String getIsInCode (ActionWriter writer, int indent, String machineName, Model model, String parentName) {
  String rc;
  rc = "";
  ISceleton sceleton = new CSceleton ();
  String instVar = sceleton.getInstanceAccessCode (HsmGen2.COPY_OPTIONS.NONE);
  Configuration c = Configuration.getInstance ();
  /* get all states */
  Iterator<IState> states = model.getTree ().getStates ().iterator ();
  while (states.hasNext ()) {
    IState s = states.next ();
    if (s.isInitial ()) {
      continue;
    }
    List<IState> list = new ArrayList<IState> ();
    model.getTree ().searchUp (s, list);
    String tmp = writer.tab (indent) + c.getBOOLType () + " " + machineName +
        "IsIn" +
        s.getName () + "(" + getHsmHelperFunctionSignature (machineName, sceleton, false, true) +
        "){\n";

    tmp += writer.tab (indent + 1) + "return((";
    for (int i = 0; i < list.size () - 1; i++) {
      String state_var_name = sceleton.getStateVarName ();
      if (list.get (i).getParent () != model.getTree ().getRoot ()) {
        state_var_name += list.get (i).getParent ().getName ();
      } else {
        if (model instanceof Region) {
          state_var_name += ((Region) model).getName ();
        }
      }
      tmp += "(" + instVar + state_var_name + "== " +
           list.get (i).getCookedName () + ")";
      if (i < list.size () - 2) {
        tmp += "&&";
      }
    }
    if (parentName.length () > 0) {
      String pTmp = machineName + "IsIn" + parentName + "(" +  sceleton.getChangeStateAccessCode(false) + ")";
      tmp = tmp + " && (" + pTmp + ")";
    }
    tmp += ") ? (" + c.getBoolTrue () + ") : (" + c.getBoolFalse ()
        + "))";
    tmp += ";";
    tmp += "\n}\n\n";
    if (s.hasRegions ()) {
      Iterator<Region> regions=s.getRegions().iterator();
      while (regions.hasNext()){
        Region r=regions.next();
        String stateName = r.getParent().getName();
        tmp += getIsInCode (writer, indent, machineName, r, stateName);
      }
    }
    rc += tmp;
  }

  return rc;
}
  
/**
 * Create function which evaluates the id of the innermost active state.
 * @param writer
 *          Code writer
 * @param indent
 *          Number of indents
 * @param machineName
 *          Name of state machine
 * @param model
 *          Model pointer
 * @param sceleton
 *          Sceleton
 * @return C code of the function
 */
private String getInnermostActiveState (ActionWriter writer, int indent, String machineName, Model model, ISceleton sceleton) {
  StringBuffer rc = new StringBuffer ();
  /* get leve nodes */
  List<IState> leaveNodes = model.getTree ().getLeaveNodes ();
  /* get leave defs sorted */
  List<IState> leaves = c2gen.sortLeavesNotes (leaveNodes, model);
  String addInstAccess = "";
  Configuration c = Configuration.getInstance ();
  if (c.getUseInstancePointer ()) {
    addInstAccess = sceleton.getInstanceVarName ();
  }
  rc.append (writer.tab (indent) + machineName.toUpperCase () + "_STATES_T " + machineName +
             "GetInnermostActiveState(" +
             getHsmHelperFunctionSignature (machineName, sceleton, false, true) +
             "){\n");
  
  boolean ifPart = true;
  boolean elsePart = false;
  int counter = leaves.size ()-1;
  int size = leaves.size ();
  while (size > 0) {
    if (!(ifPart) && counter >= 0) {
      elsePart = true;
    }
    String leaveName = leaves.get (counter).getName (), leaveCookedName = leaves.get (counter). getCookedName ();
    if (ifPart) {
      rc.append (writer.tab (indent + 1) + machineName.toUpperCase () + "_STATES_T innermost;\n\n");
      rc.append (writer.tab (indent + 1) + "if(" + machineName + "IsIn" + leaveName + "(" + addInstAccess + ")" + "){\n");
      rc.append (writer.tab (indent + 2) + "innermost =" + leaveCookedName + ";\n");
    } else if (elsePart) {
      rc.append (writer.tab (indent + 1) + "}else if(" + machineName + "IsIn" + leaveName + "(" + addInstAccess + ")" + "){\n");
      rc.append (writer.tab (indent + 2) + "innermost = " + leaveCookedName + ";\n");
    }
    ifPart = false;
    
    size--;
    counter--;
  }

  rc.append (writer.tab (indent + 1) + "}else{\n");
  rc.append (writer.tab (indent + 2) + "innermost = __" + machineName.toUpperCase () + "_LAST_STATE__;\n");
  rc.append (writer.tab (indent + 1) + "}\n");
  rc.append (writer.tab (indent + 1) + "return innermost;");
  rc.append (writer.tab (indent) + "}");
  return rc.toString ();
}



  /**
   * Create statements which initializes the state variables.
   * The function iterates through the model and initializes state variables of all initial states.
   * It is NOT checked if the user provided an initial state for e.g. a sub state machine.     
   * @param sceleton
   *          Sceleton
   * @param state
   *          State to process
   * @param model
   *          Model pointer
   * @return Initialisation code including put into the nth initial state(no IF-checks)
   * @throws CodegenException
   */
  private String getStateVariablesAndInitState (ISceleton sceleton, IState state, Model model) throws CodegenException{
    String rc = "";
    List<IState> sons = model.getTree ().getDirectChilds (state, false);
    Iterator<IState> it = sons.iterator ();
    while (it.hasNext ()) {
      IState s = it.next ();
      if (!s.getChildren ().isEmpty ()) {
        IState initStatePost = model.getInitStateIncludingChoiceStateConsideringElsePath (s);
        rc += sceleton.getInstanceAccessCode (HsmGen2.COPY_OPTIONS.NONE) +
        		  sceleton.getStateVarName () + s.getName () + " = " +
                  initStatePost.getCookedName () + ";\n";
        rc += getStateVariablesAndInitState(sceleton, s, model);
      }
    }
    return rc;
  }

  
  
  /**
   * Get the C cource code signature of the state machine function.
   * The signature is not line broken.
   * 
   * @param sceleton
   *          Sceleton
   * @param machineName
   *          Name of the state machine
   * @return Function signature
   */
  public String getStateMachineFunctionSignature (ISceleton sceleton, String machineName) {
    String out = writeStateMachineFunctionPrefixCFile (false, sceleton, machineName) +
                 machineName + "(" +
                 getHsmFunctionSignature (machineName, sceleton) +
                 ")";
    return out;
  }

    
  public void generateCfile(String machineName, FileWriter cFileWriter, String fileName, Model model) throws CodegenException {
    ISceleton sceleton = new CSceleton();
    
    IEventSelection eventSelection = new CEventSelection(new CSceleton());
    IEvent event = new CEventImplementation();
    ActionWriter writer = new ActionWriter();
    writer.setFileWriter(cFileWriter);
    
    tools.Writer.setMachineName(machineName);
    
    c2gen.generateCopyright(writer, sceleton);

    writer.writeln(sceleton.commentBegin()+" This file is generated from "+ fileName+" - do not edit manually " + sceleton.commentEnd());
    writer.writeln(sceleton.commentBegin()+" Generated on: " +
                    Configuration.getInstance().getGenerationDate () +
                    Configuration.getInstance ().getVersion () +
                    " */\n\n");

    // generate includes and header defs, user may add defs
    if (model.hasHeader()) {
        writer.writeln(model.getHeader());
    } else {
        writer.writeln("/* Inlcude default headers (no header definition in UML state-chart provided) */");
        writer.writeln("/* Define a header comment in your statediagram.model to define own includes here. */");
        writer.writeln("#include \"" + machineName + "_ext.h\"");
        writer.writeln("#include \"" + machineName + ".h\"");
        if ( Configuration.getInstance().getValidationCall ()) {
        	writer.writeln("#include \"" + machineName + "_validate.h\"");
        }
        if (Configuration.getInstance().isTrace()) {
        	writer.writeln("#include \"" + machineName + "_trace.h\"");
        }
        writer.writeln("");
        writer.writeln("/* Refers to external var (no header definition in UML state-chart provided) */");
        writer.writeln("/* Define a header comment in your statediagram.model to define own definitions here. */");

        String userDefEventData;
        Configuration c=Configuration.getInstance();

        if(instanceParameterOnly()) {
          userDefEventData = c.getHsmFunctionUserDefinedParameter();
          if (userDefEventData.length()==0) {
            String rc = machineName.toUpperCase() + "_EVENT_T " +
            sceleton.getMsgString(machineName);
            writer.writeln("extern " + rc + ";");
          }
        } else if(eventParameterOnly()) {
          writer.writeln("extern " + machineName.toUpperCase() + "_INSTANCEDATA_T " + (c.getUseInstancePointer() ? "*" : "") + sceleton.getInstanceVarName() + ";");
        } else if(eventAndInstanceParameter()) {
          // no extern needed, event and instance data are passed as parameters
        }

    }
    writer.writeln("");

    if (Configuration.getInstance().isDoxygen ()) {
      try {
        String strDot = c2gen.createInlineDot(model);
        writer.writeln(strDot);
      } catch (Exception e) {
        writer.writeln("/* Error - could not create dot representation of the machine */");
      }
    }

    writer.writeln("");
    // write user defined operations
    if (! Configuration.getInstance().operations.isEmpty()) {
      writer.writeln("/* user defined functions */");
    }
    for (Operation operation : Configuration.getInstance().operations) {
      // only write functions that have body
      if (operation.hasBody()) {
        writer.write(operation.getReturnType() + " " + operation.getName() + "(");
        // write placeholder for parameters
        if (operation.getParameter().isEmpty() && !Configuration.getInstance().getUseInstancePointer ()) {
          // from C code production standards, empty parameter list needs to be
          // "void"
          writer.write("void");
        } else if (operation.getParameter().isEmpty() &&
                   Configuration.getInstance().getUseInstancePointer ()) {
          // instance pointer only, no writing of parameter list
          writer.write (getHsmHelperFunctionSignature (machineName, sceleton, true, false));
        } else {
          if (Configuration.getInstance().getUseInstancePointer ()) {
            // in case of instance pointer, write first parameter, followed by a ", " and comma separated parameters
            writer.write (getHsmHelperFunctionSignature (machineName, sceleton, true, false) + ", ");
          }
          Iterator<OwnedAttribute> iter = operation.getParameter().iterator();
          while (iter.hasNext()) {
            OwnedAttribute attribute = iter.next();
            writer.write(attribute.dataType + " " + attribute.variableName);
            if (iter.hasNext()) {
              writer.write(", ");
            }
          }
        }
        // write body
        if (operation.hasBody()) {
          // write curly bracket of the function, indent body and write curly closing bracket
          writer.writeln("){");
          writer.writeln(writer.indent(operation.getBody(), 1, false));
          writer.writeln("}");
          writer.writeln("");
        } else {
          // write closing bracket and semicolon
          writer.writeln(");");
          writer.writeln("");
        }
      }
    }
    if (! Configuration.getInstance().operations.isEmpty()){
      writer.writeln("/* end user defined functions */");
    }

    writer.writeln("");

    // write prototypes of region handler functions.
    c2gen.writeRegionHandlerPrototypes ( machineName, model, Configuration.getInstance(), writer, sceleton, 0);

    writer.writeln("");
    writer.writeln(getStateMachineFunctionSignature (sceleton, machineName) +"{" );
    if (Configuration.getInstance ().getReturnEventProcessed () ||
        model.getTree().isHierarchical() || model.regionExists()) {
      writer.writeln("");
      writer.writeln (writer.tab (1) + sceleton.getEventConsumedType(machineName) + "evConsumed = " + event.getEventProcessedInitValue() + ";");
      writer.writeln("");
    }
    //if a own instance data is defined, it must be assigned to the local not function parameter defined variable ptr
    if(Configuration.getInstance().getHsmFunctionUserDefinedParameter().length()!=0 && Configuration.getInstance().getHsmFunctionWithInstanceParameters()) {
        writer.writeln(writer.tab(1) + machineName.toUpperCase() + "_INSTANCEDATA_T *" + sceleton.getInstanceVarName() + "; /* ptr to instance data */");
        writer.writeln("");
        writer.writeln(writer.tab(1) + "/* Set instance var once */" );
        writer.writeln(writer.tab(1) + sceleton.getInstanceVarName() + "=&(userInstanceVar->" + sceleton.getInstanceVarName() + ");" );
        writer.writeln("");
    }
    
    // write the copy of the instance data only for regions because the "no regions" machines
    // have no risk to access changed variables during the run to step
    if (model.regionExists()) {
      writer.writeln("");
      writer.writeln(writer.tab(1) + "/* Create a copy of the instance data." );
      writer.writeln(writer.tab(1) + "   Changes during the machine execution are done on the copy " );
      writer.writeln(writer.tab(1) + "   while tests (e.g. isIn) must use the unmodified instance data */" );
      if (Configuration.getInstance().getUseInstancePointer ()) {
        writer.writeln(writer.tab(1) + machineName.toUpperCase() + "_INSTANCEDATA_T " + sceleton.getInstanceVarName() + "Copy = *" +
            sceleton.getInstanceVarName()+";");
      } else {
        writer.writeln(writer.tab(1) + machineName.toUpperCase() + "_INSTANCEDATA_T " + sceleton.getInstanceVarName() + "Copy = " +
            sceleton.getInstanceVarName()+";");
      }

    }

    // add additional user defined variables for the state machine
    String additionalVariables = Configuration.getInstance().getPropertyObject().getProperty("AdditionalLocalMachineVars");
    writer.writeln(writer.indent(additionalVariables, 1, false));

    String initBlock = eventSelection.getPrefixAction(
          c2gen.getEntryCodeFromInitStates(model.getTree().getRoot(), model, 0));
    if (initBlock.length() != 0 || Configuration.getInstance().isTrace()) {
      IState initPos = model.getInitStateIncludingChoiceStateConsideringElsePath(
                    model.getTree().getRoot());
      
      writer.writeln(writer.tab(1) + "/*execute entry code of default state once to init machine */");
      writer.writeln(writer.tab(1) + "if(" +
    		  			sceleton.getInstanceAccessCode(sceleton.getInstVarCopyPostfix(model, model.getTree().getRoot(), c2gen.getGenerateRegionCode())) +
    		  			getOnEntryGuardVar(initPos) + "==1U){");      
      if (Configuration.getInstance().isTrace()) {
    	String machineAccessor = sceleton.getMethodAccessor() + machineName;
        writer.writeln(writer.tab(2) + machineAccessor + sceleton.traceInitMachine(c2gen.getEventMapSize()));
      }
      
      writer.writeln(writer.indent(initBlock, 2, false));
      
      writer.writeln(writer.tab(2) +
                     sceleton.getInstanceAccessCode(sceleton.getInstVarCopyPostfix(model, model.getTree().getRoot(), c2gen.getGenerateRegionCode())) +
    	  			 getOnEntryGuardVar(initPos) + "=0U;");
      writer.writeln(writer.tab(1)+"}");
      writer.writeln("");
    }
    if (model.hasAction() ) {
    // add user defined action code of the state machine
      writer.writeln(writer.tab(1) + "/* action code */");
      writer.writeln(writer.indent(model.getAction(), 1, false));
      writer.writeln("");
    }
    c2gen.generate(writer, fileName, 1, model);
    if (model.hasPostAction() ) {
      String bodyPost = model.getPostAction ();
      // add user defined post action code of the state machine
      writer.writeln("");
      writer.writeln(writer.tab(1) + "/* Post Action Code */");
      writer.write(writer.indent(bodyPost, 1, false));
      writer.writeln("");
    }
    // copy the modified instance data into the original one only for regions because the "no regions" machines
    // have no risk to access changed variables during the run to step
    if (!model.getRegions().isEmpty()) {
      writer.writeln("");
      writer.writeln(writer.tab(1) + "/* Save the modified instance data */" );
      if (Configuration.getInstance().getUseInstancePointer ()) {
        writer.writeln(writer.tab(1) + "*"+ sceleton.getInstanceVarName()+" = " +
        		  sceleton.getInstanceVarName() + "Copy;");
      } else {
        writer.writeln(writer.tab(1) + sceleton.getInstanceVarName()+" = " +
        		  sceleton.getInstanceVarName() + "Copy;");
      }
    }
    if (Configuration.getInstance().getReturnEventProcessed ()) {
      writer.writeln("");
      writer.writeln(writer.tab(1) + "/* Return flag if an event was processed */" );
      writer.writeln(writer.tab(1) + "return evConsumed;");
    }
    writer.writeln("}");
    writer.writeln("");

    writer.writeln("/* Implementation of the reset machine function */");
    writer.writeln("void "+machineName+"ResetMachine("+getHsmHelperFunctionSignature(machineName, sceleton, true, true)+"){");
    IState initPos = model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot());
    writer.writeln(writer.tab(1) + sceleton.getInstanceAccessCode(HsmGen2.COPY_OPTIONS.NONE) +
    		  getOnEntryGuardVar (initPos) + " = 1U;");
    writer.writeln(writer.tab(1) + sceleton.getInstanceAccessCode(HsmGen2.COPY_OPTIONS.NONE) +
    	  			 sceleton.getStateVarName()+" = "+initPos.getCookedName() + ";");
    writer.writeln(writer.indent(getStateVariablesAndInitState (sceleton, model.getTree().getRoot(), model), 1, false));
    writer.writeln("}");

    if (model.getTree().isHierarchical()){
        writer.writeln("// Helper(s) to reset history");
        String rc = getResetHistoryCodeAsFunction(writer, 0, machineName, model.getTree().getRoot(), model);
        writer.write(rc);
    }


    writer.writeln("");
    writer.writeln("// Helper(s) to find out if the machine is in a certain state");
    writer.writeln("");
    String rc = getIsInCode(writer, 0, machineName, model, "");
    writer.write(rc);


    writer.writeln("");
    writer.writeln("// Helper to get id of innermost active state");
    rc = getInnermostActiveState(writer, 0, machineName, model, sceleton);
    writer.write(rc);

    c2gen.writeRegionHandlerCode ( machineName, fileName, model, sceleton, event, writer, 0);    
  }
  
}
