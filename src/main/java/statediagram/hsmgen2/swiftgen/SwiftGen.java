package statediagram.hsmgen2.swiftgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;

import tools.Writer;

public class SwiftGen extends HsmGen2 {
	
	public SwiftGen(Model model, String outputDirectory) {
		super(model, outputDirectory);
	}
	
	public void generateSwiftFile(String className, FileWriter outFile, String xmlfilename, Model model) {
		this.outFile = outFile;
		this.xmlfilename = xmlfilename;
		int tabLevel = 0;

		ISceleton sceleton = new SwiftSceleton();
		SwiftEventImplementation event = new SwiftEventImplementation();
		
		String versionInfo = Configuration.getInstance().getVersion();

		ActionWriter writer = new ActionWriter();
		writer.setFileWriter(outFile);
		
		Writer.setMachineName(className);
		generateCopyright(writer, sceleton);

		writer.writeln(sceleton.commentBegin() + " This file is generated from " + xmlfilename
				+ " - do not edit manually " + sceleton.commentEnd());
		writer.writeln(sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getGenerationDate()
				+ versionInfo + " */\n\n");
			
		if(model.hasHeader()) {
			writer.writeln(model.getHeader());
		}
		else {
			writer.writeln("/* No includes defined in UML model */");
		}
		writer.writeln("");
		boolean baseClass = false;

		if(!Configuration.getInstance().getBaseClassMachine().isEmpty()) {
			baseClass = true;
		}
		if(Configuration.getInstance().isDoxygen()) {
			try{
				writer.writeln(createInlineDot(model));
			} catch(Exception e) {
				writer.writeln("/* Error - could not create dot representation of the machine */");
			}
		}
		try{
			writer.writeln("");
			if(baseClass) {
				writer.writeln(writer.tab(tabLevel) + "class "+ className+" : "+ Configuration.getInstance().getBaseClassMachine());
			}
			else{
				writer.writeln(writer.tab(tabLevel) + "class "+ className);
			}
			writer.writeln(writer.tab(tabLevel) + "{");
			writer.writeln("");
			tabLevel++;

			generateStateEnum(writer, tabLevel, model);
			generateEventEnum(writer, tabLevel, model);
				
			generateStateVarStructure(writer, tabLevel, model);
		
			writer.writeln("");
			writer.writeln(writer.tab(tabLevel) + "// flag if initialized");
			writer.writeln(writer.tab(tabLevel) + "var initialized : Bool = false");
			writer.writeln("");
			writer.writeln(writer.tab(tabLevel) + "// state vars and copy of state vars");
			writer.writeln(writer.tab(tabLevel) + "var stateVars : StateVars = StateVars()");
			writer.writeln(writer.tab(tabLevel) + "var stateVarsCopy : StateVars = StateVars()");
			writer.writeln("");
			writer.writeln("");
			writer.writeln(writer.tab(tabLevel) + "// Reset method. Allows to reset the machine into init state");
			generateResetFunction(writer, tabLevel, className, model);

			/*
			 * Generate event handler. Handler uses the template parameter value of getSwiftEventHandlerParameters.
			 */
			
			writer.writeln("");
			writer.writeln(writer.tab(tabLevel) + "// State machine event handler");
			writer.writeln(writer.tab(tabLevel)+"func processEvent( "+ 
					Configuration.getInstance().getSwiftEventHandlerParameters()+" ) -> Int {");
			writer.writeln("");
			
			writer.writeln(writer.tab(tabLevel+1) + sceleton.getEventConsumedDefinition(null, null));
			
			
			writer.writeln("");
			
			// local machine vars
			writer.writeln(writer.indent(Configuration.getInstance().getPropertyObject().getProperty("AdditionalLocalMachineVars"), 1, false));
			writer.writeln("");
			// create copy of state vars
			writer.writeln(writer.tab(tabLevel+1) + "//Create copy of statevar");
			writer.writeln(writer.tab(tabLevel+1) + "stateVarsCopy = stateVars");
			writer.writeln("");
			if(model.hasAction()) {
				String actionCode = model.getAction();

				writer.writeln(writer.tab(tabLevel+1) + "// action code");
				writer.writeln(writer.indent(actionCode, tabLevel+1, false));
				writer.writeln("");
			}
			
			super.generate(writer, xmlfilename, tabLevel+1, model);

			writer.writeln("");
			if(model.hasPostAction()) {
				String postActionCode = model.getPostAction();
				writer.writeln("");
				writer.writeln(writer.tab(tabLevel+1) + "// Post Action Code");
				writer.write(writer.indent(postActionCode, tabLevel, false));
				writer.writeln("");
			}
			writer.writeln(writer.tab(tabLevel+1) + "// Copy state variables back");
			writer.writeln(writer.tab(tabLevel+1) + "stateVars = stateVarsCopy");
			writer.writeln("");
	
			writer.writeln(writer.tab(tabLevel+1) + "return evConsumed");
			writer.writeln(writer.tab(tabLevel) + "} // end processEvent");
			

			writer.writeln("");
			// declare code for all region handlers
			writeRegionHandlerCode(className, xmlfilename, model, sceleton, event, writer, tabLevel);
			writer.writeln("}");
		} catch(Exception e) {
			System.out.println("Internal error creating the swift machine class. Please create a bug report.");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void generateResetFunction(ActionWriter writer, int tabLevel, 
			String className, Model model) 
			throws CodegenException {
		writer.writeln(writer.tab(tabLevel) + "func reset(){");
		writer.writeln(writer.tab(tabLevel + 1) + "//Set copy of vars to default states");
		writer.writeln(writer.tab(tabLevel + 1) + "stateVarsCopy = StateVars()");
		writer.writeln(writer.tab(tabLevel + 1) + "// Set state vars to default states");
		writer.writeln(writer.tab(tabLevel + 1) + "stateVars = StateVars()");
		writer.writeln("");
		/* Initialize code from default states in case there is also region
		 * related initialization code
		 */
		String code = getEntryCodeFromInitStates(model.getTree().getRoot(), 
				model,0);
		if (code.length()!=0) {
			writer.writeln(writer.tab(tabLevel + 1) + "// Initialize code from default states");
			writer.writeln(writer.indent(code,2,false));
		}
		writer.writeln(writer.tab(tabLevel) + "}");
		
	}

	/**
	 * Generates the state variables struct for swift 
	 * @param tabLevel 
	 * @param model 
	 * @throws CodegenException 
	 */
	private void generateStateVarStructure(Writer writer, int tabLevel, 
			Model model)
			throws CodegenException {

		writer.writeln(writer.tab(tabLevel)+"// State variables");
		writer.writeln(writer.tab(tabLevel)+"struct StateVars {");
		writeStateVarDeclarationHlp(machineName, model, tabLevel, writer);
		writer.writeln(writer.tab(tabLevel)+"}");
	}

	private void writeStateVarDeclarationHlp(String className, Model model,
			int tabLevel, Writer writer) throws CodegenException {

		String code;
		writer.writeln(writer.tab(tabLevel+1)+"var "+ sceleton.getStateVarName()+" : States = " + 
				"."+model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot()).getName()+";");
		code = getSwiftStateVariables(className, model.getTree().getRoot(), model, "var ", " : States");
		writer.write(writer.indent(code,tabLevel+1, false));

	}
	
	/**
	 * Recursively creates the state variable declarations of all composite
	 * states and regions below the given state, each set to its init state.
	 */
	public String getSwiftStateVariables(String className, IState s, Model model, String prefix, 
			String postfix) throws CodegenException {

		String retVal = "";

		for(IState ss : model.getTree().getDirectChilds(s,false)) {
			if(!ss.getChildren().isEmpty()) {
				IState initChoice = model.getInitStateIncludingChoiceStateConsideringElsePath(ss);
				retVal +=prefix + sceleton.getStateVarName()+ss.getName() + postfix+" = "+"."+ 
						initChoice.getName()+"; /* set init state of "+ss.getName()+" */" + " \n" ;
				retVal += getSwiftStateVariables(className, ss, model, prefix, postfix);
			}
			else if (ss.hasRegions()){
				for(Region r: ss.getRegions()) {
					if(ss.equals(r.getParent())) {
						retVal +=prefix +
								sceleton.getStateVarName()+r.getName() + postfix+" = "+"."+
								r.getInitStateIncludingChoiceStateConsideringElsePath(r.getTree().getRoot()).getName()
								+ "; /* set init state of "+r.getName()+"; */" + 
								"\n" ;
					}
					else{
						System.out.println("Fatal Error getStateVariables. Issue a bug report with a simple statediagram.model causing this problem.");
						System.exit(1);
					}
					retVal += getSwiftStateVariables(className, r.getTree().getRoot(), r, prefix, postfix);
				}
			}
		}
		return retVal;
	}

	/**
	 * Collect all state names in enum array
	 * @param tabLevel 
	 * @param model 
	 */
	private void generateStateEnum(ActionWriter writer, int tabLevel, Model model) {

		List<IState> stateArray = model.getStates(true);
		boolean firstState = true;

		writer.writeln(writer.tab(tabLevel)+"enum States : Int {");
		for(IState ns : stateArray) {

			if(ns.getName() != null){
				if(firstState == true) {
					writer.write(writer.tab(tabLevel+1)+"case " + ns.getName() + ", ");
					firstState = false;
				}
				else{
					writer.write(ns.getName() + ", ");
				}

			}
		}
		writer.writeln("__" + machineName.toUpperCase() +"_LAST_STATE__");
		writer.writeln("");
		writer.writeln(writer.tab(tabLevel+1) + "func getNameFromState() -> String {");
		writer.writeln(writer.tab(tabLevel+2) + "switch self {");
		for(IState ns : stateArray) {

			if(ns.getName() != null){
				writer.writeln(writer.tab(tabLevel+3) + "case ." + ns.getName() + ":");
				writer.writeln(writer.tab(tabLevel+4) + "return \"" + ns.getName() +"\"");
			}
		}
		writer.writeln(writer.tab(tabLevel+3) + "default:");
		writer.writeln(writer.tab(tabLevel+4) + "return \"__" + machineName.toUpperCase() + 
				"_LAST_STATE__\"");
		writer.writeln(writer.tab(tabLevel+2) + "}"); //close switch
		writer.writeln(writer.tab(tabLevel+1) + "}");
		writer.writeln(writer.tab(tabLevel) + "}");
		writer.writeln("");
	}

	/**
	 * 
	 * Create event enum
	 * @param tabLevel 
	 * @param model 
	 */
	private void generateEventEnum(ActionWriter writer, int tabLevel, 
			Model model) {
		
		boolean foundNoMsgToken = false;
		boolean firstEvent = true;

		 Iterator<String> e = getEventStrings(model).iterator();
		 // generate the enum Events
		 writer.writeln( writer.tab(tabLevel) + "enum Events : Int {");
		 while(e.hasNext())
		 {       
			 String enumStr = e.next();

			 if(enumStr.compareTo(machineName.toUpperCase() +"_NO_MSG") == 0) {
				 // we do not use an extra NO_MSG define as this token appears in the list
				 foundNoMsgToken = true;
			 } 
			 if(firstEvent == true) {
				 writer.write(writer.tab(tabLevel+1)+ "case " + enumStr);
				 firstEvent = false;
			 }
			 else
			 {
				 writer.write(", " + enumStr);
			 }
		 }
		 if(foundNoMsgToken == false) {
			 // xml does not contain _NO_MSG string. Use the default generated token name
			 writer.writeln((firstEvent ? writer.tab(tabLevel+1) + "case " : ", ") + machineName.toUpperCase() +"_NO_MSG");
		 }
		 else {
			 writer.writeln("");
		 }
		 writer.writeln("");
		 e = getEventStrings(model).iterator();
		 writer.writeln(writer.tab(tabLevel+1) + "func getNameFromEvent() -> String {");
		 writer.writeln(writer.tab(tabLevel+2) + "switch self {");
		 while(e.hasNext())
		 {       
			 String enumStr = e.next();
			 writer.writeln(writer.tab(tabLevel+3) + "case ." + enumStr + ":");
			 writer.writeln(writer.tab(tabLevel+4) + "return \"" + enumStr +"\"");
		 }
		 writer.writeln(writer.tab(tabLevel+3) + "default:");
		 writer.writeln(writer.tab(tabLevel+4) + "return \"" + machineName.toUpperCase() + 
				 "_NO_MSG\"");
		 writer.writeln(writer.tab(tabLevel+2) + "}"); //close switch
		 writer.writeln(writer.tab(tabLevel+1) + "}");
		 writer.writeln(writer.tab(tabLevel) + "}\n");

	}
	/**
	 *
	 *	Create signature for the method that can be called for a region
	 *	We need to distinguish between the definition of the procedure (where we may add some comments)
	 *	and the caller. The caller declaration only knows the names but does not need to know the type.
	 */
	@Override
	protected String getRegionHandlerSignatureDefinition(String machineName, 
			ISceleton sceleton, Region region, boolean pre) {
		String code;

		code = "func "+machineName+region.getName() + "("+
				sceleton.getRegionHandlerSignatureDefinition(machineName, region)+ ") -> Int ";
		
		return code;
	}
}
