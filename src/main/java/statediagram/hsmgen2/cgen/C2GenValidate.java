package statediagram.hsmgen2.cgen;

import codegen.Configuration;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.ISceleton;
import statediagram.hsmgen2.gentools.Hamming;
import statediagram.model.Model;
import statediagram.model.Transition;

//--------------------------------------------------------------------
/**
 * Generates the code to check if a transition is valid or not
 *
 */
public class C2GenValidate extends C2GenBase{

   //--------------------------------------------------------------------
   C2GenValidate(C2Gen c2GenArg){
      super(c2GenArg);
   }

   //--------------------------------------------------------------------
   /**
    * Generates the header file for the validation routine
    * 
    * @param machineName      The name of the machine
    * @param writer    the writer used for output
    */
   private final void generateValidateHeaderFile(String machineName, ActionWriter writer){

      Configuration configuration;
      configuration = Configuration.getInstance();

      String UP_machineName;
      UP_machineName = machineName.toUpperCase();

      //--------------------------
      //   generate intro
      //--------------------------
      /*      generate start of the header file   */
      if(Configuration.getInstance().getUseUnderlineForIncludeProtection()){
         writer.writeln("#ifndef __"+UP_machineName+"VALIDATE_H__");
         writer.writeln("#define __"+UP_machineName+"VALIDATE_H__");

      }else{

         writer.writeln("#ifndef "+UP_machineName+"VALIDATE_H");
         writer.writeln("#define "+UP_machineName+"VALIDATE_H");
      }


      writer.writeln("");
      writer.writeln("");

      /*      generate additional include files      */
      String includeStatesCpt;
      includeStatesCpt = configuration.getAdditionalValidateIncludes();
      writer.writeln(includeStatesCpt);

      writer.writeln("#include \"" + machineName + "_ext.h\"");
      writer.writeln("#include \"" + machineName + ".h\"");
      writer.writeln("");

      /*      generate validation handler code      */
      writer.writeln("/* Prototype of the validation handler.                                         */");
      writer.writeln("/* You have to implement this function yourself and define your own             */");
      writer.writeln("/* reaction if the validation fails.                                            */");

      String type;
      type = UP_machineName+"_STATES_T";

      String argType;
      argType = configuration.getUINT8Type();
      
      writer.writeln("void "+machineName+
            "ValidationHandler("+type+" from, "+type+" to, "+argType+" machineId);");

      writer.writeln("");
      writer.writeln("");
      writer.writeln("");

      /*      generate validation function code      */
      writer.writeln("/* Prototype of the validate function */");
      writer.writeln("/* To be called by the xxxValidationHandler */");
      String retType;
      retType = configuration.getBOOLType();
      
      String argType16;
      argType16 = configuration.getUINT16Type();

      writer.writeln(retType+" "+machineName+"Validate("+argType16+" from, "+argType16+" to);");

      writer.writeln("");
      writer.writeln("#endif");
      writer.writeln("");

   }

   //--------------------------------------------------------------------
   /**
    * Generates the code file for the validation routine
    * 
    * @param machineName      The name of the machine
    * @param writer    the writer used for output
    */
   private final void generateValidateCodeFile(String machineName, ActionWriter writer, Model model){

      Configuration configuration;
      configuration = Configuration.getInstance();
      
      List statenames;
      statenames = model.getStates(true);
      
      Hamming hamming = new Hamming(statenames.size(),configuration.getHammingDistance());
       
      int maxHammingCode = 0;
      try {
	maxHammingCode = hamming.getCode(hamming.length()-1);
      } catch(Exception e) {
	 System.out.println("Internal error in creating the validation table. Submit a bug report");
	 System.exit(1);
      }
      
      //--------------------------
      //   generate intro
      //--------------------------
      /*      generate include of the header file   */
      writer.writeln("");
      writer.writeln("#include \""+machineName+"_validate.h\"");
      writer.writeln("");
      
      writer.writeln("#define SIZE_TRANSITION_TABLE ("+getCntOfTransitions(model)+"U)");

      if (configuration.getUseHammingCodesForStates()) {
	 writer.writeln("#define TRANSITION(from,to)  ("+configuration.getUINT16Type()+")(((from) * "+maxHammingCode+"U) + (to))");
      } else {
	 writer.writeln("#define TRANSITION(from,to)  ("+configuration.getUINT16Type()+")(((from) * "+statenames.size()+"U) + (to))");
      }
      writer.writeln("");

      /*      generate validation table code      */
      writer.writeln("/* Hash table of valid transitions */");
      writer.writeln("static const " + configuration.getUINT16Type() + " valid_transitions[] = {");
      
      List<String> stateIdentifiers = model.getStateNames(true);

      //!!! can't we get rid of the last parameter????!!!      
      List<Transition> listOfTransitions = model.getCombinationOfEventGuard(model.getTransitions().getReadOnly(),Model.TYPE_OF_ESCAPING.ESCAPE_QUOTATiON_MARKS, Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES, true);

      List<Integer> tmp = new ArrayList();

      int cntOfTransitions = getCntOfTransitions(model);

      for (Transition tTmp : listOfTransitions) {
         String id1;
         id1 = tTmp.getFromStateId();
         
         String id2;
         id2 = tTmp.getToStateId();

         if (model.getStateFromIdConsideringRegions(id1).isInitial()) {
            continue;
         }
         String name1;
         name1 = model.getStateFromIdConsideringRegions(id1).getCookedName();
         String name2;
         name2 = model.getStateFromIdConsideringRegions(id2).getCookedName();

         int number = 0;
	 try {
	    if (configuration.getUseHammingCodesForStates()) {
	       number = hamming.getCode(stateIdentifiers.indexOf(name1))*maxHammingCode + hamming.getCode(stateIdentifiers.indexOf(name2));
	    } else {
	       number = stateIdentifiers.indexOf(name1) * statenames.size() + stateIdentifiers.indexOf(name2);
	    }
	  } catch(Exception e) {
	     System.out.println("Internal error in creating the validation table. Submit a bug report");
	     System.exit(1);
	  }	    
         
	 
         if (tmp.contains(number)) {
            continue;
         }
         writer.writeln(number + "U , /* " + name1 + "->" + name2 + " */", 1);
         tmp.add(number);

      }

      writer.writeln("};");
      
   //----------------------------------------------------------------
      // generate the function code
      
      /*      create the function   */
      writer.writeln("");
      
      String type16;
      type16 = configuration.getUINT16Type();
      
      writer.writeln(""); 
      writer.writeln(configuration.getBOOLType()+" "+machineName+"Validate("+type16+
            " from, "+type16+" to){");     
      
      writer.writeln("");
      writer.writeln(configuration.getUINT16Type()+" hash = TRANSITION(from,to);",1);
      writer.writeln(configuration.getUINT16Type()+" x;",1);
      writer.writeln(configuration.getBOOLType()+" retVal="+configuration.getBoolFalse()+";",1);
      writer.writeln("");
      writer.writeln("for(x = 0U; x < SIZE_TRANSITION_TABLE; x ++)",1);
      writer.writeln("{",1);
      writer.writeln("if(valid_transitions[x] == hash)",2);
      writer.writeln("{",2);
      writer.writeln("retVal = "+configuration.getBoolTrue()+";",3);
      writer.writeln("break;",3);
      writer.writeln("}",2);
      writer.writeln("}",1);
      writer.writeln("/* return result value */",1);
      writer.writeln("return retVal;",1);
      writer.writeln("}");
 }

   
   //--------------------------------------------------------------------
   private int getCntOfTransitions(Model model) {
      List<Transition> listOfTransitions = model.getCombinationOfEventGuard(model.getTransitions().getReadOnly(),Model.TYPE_OF_ESCAPING.ESCAPE_QUOTATiON_MARKS, Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES, true);

      List<String> tmp = new java.util.ArrayList<String>();
      
      for (Transition tTmp : listOfTransitions) {
         String id1;
         id1 = tTmp.getFromStateId();
         
         String id2;
         id2 = tTmp.getToStateId();
         
         if (model.getStateFromIdConsideringRegions(id1).isInitial()){
            continue;
         }

         String name1;
         name1 = model.getStateFromIdConsideringRegions(id1).getName();
         String name2;
         name2 = model.getStateFromIdConsideringRegions(id2).getName();

         
         if (tmp.contains(name1 + "->" + name2)){
            continue;
         }
         tmp.add(name1 + "->" + name2);
      }
      
      return tmp.size();
   }
   
   
   
   //--------------------------------------------------------------------
   /**
    * Generates the source code for the validation routine
    * 
    * @param machineName      The name of the machine
    */
   public final void generateValidateCodeFile(String machineName, FileWriter f, String outputPath, Model model){

      Configuration configuration;
      configuration = Configuration.getInstance();

      String sizeCPT;
      sizeCPT = configuration.getVersion();

      ISceleton sceleton;
      sceleton = new CSceleton();

      ActionWriter writer;
      writer = new ActionWriter();
      writer.setFileWriter(f);

      c2gen.generateCopyright(writer, sceleton);
      writer.writeln(sceleton.commentBegin() + " This file is generated from " + outputPath
            + " - do not edit manually " + sceleton.commentEnd());
      String date;
      date = configuration.getGenerationDate();

      writer.writeln(sceleton.commentBegin() + " Generated on: " + date + sizeCPT
            + " */\n\n");

      /* create the code file */
      generateValidateCodeFile(machineName, writer, model);
   }


   //--------------------------------------------------------------------
   /**
    * Generates the header file for the validation routine
    * 
    * @param machineName The name of the machine
    */
   public final void generateValidateHeaderFile(String machineName, FileWriter f, String outputPath){

      /*      init all needed configuration data      */
      String sizeCPT;
      sizeCPT = Configuration.getInstance().getVersion();

      ISceleton sceleton;
      sceleton = new CSceleton();

      ActionWriter writer;
      writer = new ActionWriter();
      writer.setFileWriter(f);

      /*      create copyright statement      */
      c2gen.generateCopyright(writer, sceleton);

      writer.writeln(sceleton.commentBegin() + " This file is generated from " + outputPath
            + " - do not edit manually " + sceleton.commentEnd());
      String date;
      date = Configuration.getInstance().getGenerationDate();

      writer.writeln(sceleton.commentBegin() + " Generated on: " + date + sizeCPT
            + " */\n\n");

      /* at first create the header file */
      generateValidateHeaderFile(machineName, writer);
      writer.writeln("");
   }

}
