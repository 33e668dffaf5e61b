package statediagram.hsmgen2.csharpgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;

import tools.Writer;

public class CsharpGen extends HsmGen2 {

	CsharpSceleton m_sceleton = new CsharpSceleton();

	public CsharpGen(Model model, String filename) {
		super(model, filename);
	}
	
	/** Generates .cs file */
	public void generateCsharpFile(String machineName, FileWriter outFile, String xmlFileName, Model model)
			throws CodegenException {
		
		this.outFile=outFile;
		this.xmlfilename=xmlFileName;
		int tabs = 0;

		String version = Configuration.getInstance().getVersion();
		ActionWriter writer = new ActionWriter();
		writer.setFileWriter(outFile);

		Writer.setMachineName(machineName);

		generateCopyright(writer, m_sceleton);
		
				writer.writeln(m_sceleton.commentBegin()+" This file is generated from "+xmlFileName + " - do not edit manually "+m_sceleton.commentEnd());
				writer.writeln(m_sceleton.commentBegin()+" Generated on: " + Configuration.getInstance().getGenerationDate()+version+" */\n\n");
		
		if (model.hasHeader())
			writer.writeln(model.getHeader());
		
		// namespace => use namespace as defined in the xml
		String namespace = Configuration.getInstance().getNamespace();
		if(namespace.length() != 0)
		{
			writer.writeln("namespace " + namespace);
			writer.writeln("{");
			writer.writeln("");
			tabs++;
		}
				
		// create state classes
		if (Configuration.getInstance().getSeparateStateClasses()) {
			generateStateClasses(model.getStates(true), model.getCppHeader(), writer, tabs);
			writer.writeln("");
			generateFactoryClass(model.getStates(true), machineName, writer, tabs);
		}

		// generate machine class
		writer.writeln("");
		generateMachineClass(writer, tabs,model);
		writer.writeln("");

		// generate code of event handler
		writer.writeln("");

		String retType = "int ";

		if (Configuration.getInstance().useEventObject()) {
			String eventType = Configuration.getInstance().getEventObjectType();

			writer.writeln(writer.tab(tabs + 1) + "public " + retType + "ProcessEvent(" + eventType + " userData){");

		} else {
			writer.writeln(writer.tab(tabs + 1) + "public " + retType + "ProcessEvent(Events msg){");
		}

		writer.writeln("");
		writer.writeln(writer.tab(tabs + 2) + "int evConsumed = 0;");
		writer.writeln("");

		// additional optional local machine variables
		String localVars = Configuration.getInstance().getPropertyObject().getProperty("AdditionalLocalMachineVars");
		writer.writeln(writer.indent(localVars, tabs + 2, false));
		writer.writeln("");

		// add default msg prefix to process event
		if (Configuration.getInstance().useEventObject() && localVars.isBlank()) {
			writer.writeln(writer.tab(tabs + 2) + "// Default code - overwrite 'AdditionalLocalMachineVars' to change.");
			writer.writeln(writer.tab(tabs + 2) + "Events msg = userData.msg;");
			writer.writeln("");
		}

		writer.writeln(writer.tab(tabs + 2) + "if(m_initialized==false) return 0;");
		writer.writeln("");

		if (model.hasAction()) {
			writer.writeln(writer.tab(tabs + 2) + "// Action code ");
			writer.writeln(writer.indent(model.getAction(), tabs + 2, false));
			writer.writeln("");
		}

		// switch(msg processing)
		super.generate(writer,xmlFileName, tabs + 2, model);

		if (model.hasPostAction()) {
			String postActionTA = model.getPostAction();

			writer.writeln("");
			writer.writeln(writer.tab(2) + "// Post action code ");
			writer.write(writer.indent(postActionTA, 2, false));
			writer.writeln("");
		}

		writer.writeln(writer.tab(2) + "return evConsumed;");
		writer.writeln(writer.tab(1) + "}");

		// generate region handler process event code
		CsharpEventImplementation csharpImplement = new CsharpEventImplementation();
		writeRegionHandlerCode(machineName, xmlFileName, model, m_sceleton, csharpImplement, writer, tabs);

		writer.writeln("}"); // closes class

		// end namespace
		if(namespace.length() != 0)
			writer.writeln("} // End of namespace");
	} 	// end GenerateCsharpFile

	private String getChangeStateCode(String machineName, IState state, ActionWriter writer, Model model) {

		String initCode = "";

		if (!Configuration.getInstance().getInlineChangeToStateCode()) {

			List<IState> ss = model.getTree().getDirectChilds(state, false);
			for (IState s : ss) {

				if (!s.getChildren().isEmpty()) {
					initCode = initCode + "protected void " + machineName.toLowerCase() + "ChangeToState" + s.getName()
							+ "(" + m_sceleton.getStateType() + " state){\n";
					initCode = initCode + writer.tab(1) + "stateVar" + s.getName() + " = state;\n";
					initCode = initCode + "}\n\n";
					initCode = initCode + getChangeStateCode(machineName, s, writer, model);
				}
			}
		}
		return initCode;
	}

	private void generateMachineClass(ActionWriter writer, int tabs, Model model) {

		model.getTree().getStates();

		// declare machine class
		boolean useBaseClass = false;
		if (!Configuration.getInstance().getBaseClassMachine().isEmpty())
			useBaseClass = true;

		try {
			writer.writeln("");

			if (useBaseClass)
				writer.writeln(
						writer.tab(tabs) + "public class " + machineName + " : " + Configuration.getInstance().getBaseClassMachine());
			else {
				if(Configuration.getInstance().isPartialClass())
					writer.writeln(writer.tab(tabs) + "public partial class " + machineName );
				else
					writer.writeln(writer.tab(tabs) + "public class " + machineName );					
			}
			writer.writeln(writer.tab(tabs) + "{");
			writer.writeln("");

			tabs++;

			// generate state and event enums
			generateStateEnum(writer, tabs, model.getStates(true));
			generateEventEnum(writer, tabs, model);

			writer.writeln("");

			writer.writeln(writer.tab(tabs) + "// flag if initialized");
			writer.writeln(writer.tab(tabs) + "protected bool m_initialized=false;");
			writer.writeln("");

			// generate list of states for the dynamic states creator
			if (Configuration.getInstance().getSeparateStateClasses()) {
				writer.writeln("#pragma warning disable 414"); // state fields may be assigned but never used
				writer.writeln(writer.tab(tabs) + "//states");
				for (IState s : model.getStates(true)) {
					if (s.getName() != null)
						writer.writeln(writer.tab(tabs) + s.getName() + " m_" + s.getName().toLowerCase() + ";");
				}
				writer.writeln("");
				writer.writeln(writer.tab(tabs) + "//factory to create states");
				writer.writeln(writer.tab(tabs) + "private " + machineName + "Factory m_factory;");
				writer.writeln("");
			}

			writer.writeln("");

			writer.writeln(writer.tab(tabs) + "//state variables");
			writer.writeln(writer.tab(tabs) + m_sceleton.getStateType() + " " + m_sceleton.getStateVarName() + ";");
			// generate additional state var(s) of composite states and regions
			String regions = getStateVariables(machineName, model.getTree().getRoot(), model, "States ", ";\n");
			if (regions.length() != 0)
				writer.write(writer.indent(regions, tabs, false));

			writer.writeln("");

			// generate constructor
			writer.writeln(writer.tab(tabs) + "// State handler class default ctor");
			writer.writeln(writer.tab(tabs) + "public " + machineName + "()");
			writer.writeln(writer.tab(tabs) + "{");
			writer.writeln(writer.tab(tabs + 1) + "m_initialized=false;");
			if (Configuration.getInstance().getSeparateStateClasses())
				writer.writeln(writer.tab(tabs + 1) + "m_factory=null;");
			writer.writeln(writer.tab(tabs) + "}");
			writer.writeln("");

			// generate declarations of user defined state entry, do or exit actions
			Map<String, String> methodsList = model.getListOfMethods();
			if (!methodsList.isEmpty()) {
				String methodA = Configuration.getInstance().getPrefixActivityMethodsTypeA();
				String methodB = Configuration.getInstance().getPrefixActivityMethodsTypeB();
				String methodC = Configuration.getInstance().getPrefixActivityMethodsTypeC();

				writer.writeln(writer.tab(tabs) + "// User defined state entry/do/exit method declarations");

				Set<String> it = methodsList.keySet();
				for (String s : it) {
					String type = methodsList.get(s);
					switch (type) {
						case "A":
							writer.writeln(writer.tab(tabs) + methodA + s + " {}");
							break;
						case "B":
							writer.writeln(writer.tab(tabs) + methodB + s + " {}");
							break;
						case "C":
							writer.writeln(writer.tab(tabs) + methodC + s + " {}");
							break;
					}
				}

				writer.writeln("");
				writer.writeln("");
			}

			// generate constructor accepting state factory if option was set
			if (Configuration.getInstance().getSeparateStateClasses()) {
				writer.writeln(writer.tab(tabs) + "// State handler class ctor with factory");
				writer.writeln(
						writer.tab(tabs) + "public " + machineName + "(" + machineName + "Factory factory)");
				writer.writeln(writer.tab(tabs) + "{");
				writer.writeln(writer.tab(tabs + 1) + "m_initialized=false;");
				writer.writeln(writer.tab(tabs + 1) + "if((object)factory!=null){");
				writer.writeln(writer.tab(tabs + 2) + "m_factory = factory;");
				writer.writeln(writer.tab(tabs + 1) + "}else{");
				writer.writeln(writer.tab(tabs + 2) + "m_factory=null;");
				writer.writeln(writer.tab(tabs + 1) + "}");
				writer.writeln(writer.tab(tabs) + "}");
				writer.writeln("");
			}

			// generate history code			
			writer.writeln(writer.tab(tabs) + "/* Helper(s) to reset history */");
			writer.write(writer.indent(getResetHistoryCode(machineName, model.getTree().getRoot(), model), tabs, false));
			writer.writeln("");

			// generate innermost active state
			writer.writeln(writer.tab(tabs) + "/* Helper to get innermost active state id */");
			writer.writeln(writer.indent(getInnermostActiveStateIdCode(machineName, tabs, writer, model), tabs, false));
			writer.writeln("");


			//validation handler (it is virtual so it can be overwritten by the user)
			// derived class can overwrite this method to do the validation
			if (Configuration.getInstance().getValidationCall()) {
				writer.writeln(writer.tab(tabs) + "// Prototype of the validation handler.")	;
				writer.writeln(writer.tab(tabs) + "// You have to implement this function yourself and define your own");
				writer.writeln(writer.tab(tabs) + "// reaction if the validation fails.");
				writer.writeln(writer.tab(tabs) + "protected virtual void validationHandler(States from, States to){");
				writer.writeln(writer.tab(tabs + 1) + "Console.WriteLine(\"Change state from: \" + Enum.GetName(typeof(States), from) + \" to \" + Enum.GetName(typeof(States), to));");
				writer.writeln(writer.tab(tabs) + "}");
			}
			writer.writeln("");

			writer.writeln("");
			// generate helper to test if in a certain state
			writer.writeln(writer.tab(tabs) + "// Helper(s) to find out if the machine is in a certain state");
			for (IState s : model.getTree().getStates()) {

				if (s.isInitial()) { // skip init state
					continue;
				}

				List<IState> list = new ArrayList<IState>();
				model.getTree().searchUp(s, list);

				String code = "public bool IsIn" + s.getName() + "(){return ((";

				for (int i = 0; i < list.size() - 1; i++) {

					String regionName = m_sceleton.getStateVarName();

					if (list.get(i).getParent() != model.getTree().getRoot()) { // add parent name to get the right state variable
						regionName = regionName + list.get(i).getParent().getName();
					}

					code = code + "(" + regionName + "== " + m_sceleton.getStateAccessor() + list.get(i).getName() + ")";

					if (i < list.size() - 2)
						code = code + "&&";
				}

				code = code + ") ? (true) : (false));}";

				writer.writeln(writer.tab(tabs) + code);
			}

			writer.writeln("");
			writer.writeln("");
			
			// generate trace method that is called if an event occurs, so one can add
			// logging etc
			if (Configuration.getInstance().isTrace()) {
				writer.writeln(writer.tab(tabs) + "// overwrite method to add own trace code");
				writer.writeln(writer.tab(tabs) + "protected virtual void " + machineName + "TraceEvent(int evt){");
				writer.writeln(writer.tab(tabs + 1) + "" + " Console.WriteLine(\"Trace Event: \" + traceEvents[evt]);");
				writer.writeln(writer.tab(tabs) + "}");
				writer.writeln("");

				for (Region r : model.getRegions()) {
					writer.writeln(writer.tab(tabs) + "protected virtual void " + machineName + r.toString()
							+ "TraceEvent(int evt){");
					writer.writeln(writer.tab(tabs + 1) + "" + " Console.WriteLine(\"Trace Event: \" + traceEvents[evt]);");
					writer.writeln(writer.tab(tabs) + "}");
					writer.writeln("");
				}
				
				List<String> transitionArray = getEventMap().getTransitionArray();
				writer.writeln(writer.tab(tabs) + "public String[] traceEvents={");
				if (transitionArray.size()>0) {
					for (int i = 0; i <= transitionArray.size()-2; i++) {
						writer.writeln(writer.tab(tabs + 1) + "\"" + transitionArray.get(i) + "\",");		
					}
					writer.writeln(writer.tab(tabs + 1) + "\"" + transitionArray.get(transitionArray.size()-1) + "\"");		
				}

				writer.writeln(writer.tab(tabs) + "};");
				writer.writeln("");
				writer.writeln("");				
			}
			
			writer.writeln("");
			writer.writeln("");
			writer.writeln(writer.tab(tabs) + "public void Initialize(){");
			writer.writeln("");
			writer.writeln(writer.tab(tabs + 1) + "if(m_initialized==false){");
			writer.writeln("");

			writer.writeln(writer.tab(tabs + 2) + "m_initialized=true;");
			
			writer.writeln("");
			if (Configuration.getInstance().getSeparateStateClasses()) {
				writer.writeln(writer.tab(tabs + 2) + "if((object)m_factory!=null){");
				writer.writeln(writer.tab(tabs + 3) + "// use factory");
				for (IState s : model.getStates(true)) {
					if (s.getName() != null)
						writer.writeln(writer.tab(tabs + 3) + "m_" + s.getName().toLowerCase() + " = m_factory.Create"
								+ s.getName() + "();");
				}

				writer.writeln("");
				writer.writeln(writer.tab(tabs + 2) + "}else{");
				for (IState s : model.getStates(true)) {
					if (s.getName() != null)
						writer.writeln(writer.tab(tabs + 3) + "m_" + s.getName().toLowerCase() + " = new " + s.getName()
								+ "();");
				}

				writer.writeln(writer.tab(tabs + 2) + "}");
				writer.writeln("");
			}

			writer.writeln("");
			writer.writeln(writer.tab(tabs + 2) + "// Set state vars to default states");
			// create list of initial states
			String initCode = m_sceleton.getStateVarName() + " = " + m_sceleton.getStateAccessor()
					+ model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot()).getName()
					+ "; /* set init state of top state */\n";

			writer.writeln(writer.indent(initCode + getStateVarInitCode(machineName, model.getTree().getRoot(), model),
					tabs + 2, false));

			writer.writeln("");
			writer.writeln(writer.tab(tabs + 2) + "//call on entry code of default states");
			// call on entry actions of the initial states
			writer.writeln(writer.indent(getEntryCodeFromInitStates(model.getTree().getRoot(), model, 0), tabs + 2, false));
			writer.writeln("");

			writer.writeln(writer.tab(tabs + 1) + "}");
			writer.writeln("");
			writer.writeln(writer.tab(tabs) + "}");
			writer.writeln("");

			writer.writeln(writer.tab(tabs) + "protected void " + machineName.toLowerCase() + "ChangeToState" + "("
					+ m_sceleton.getStateType() + " state){");
			writer.writeln(writer.tab(tabs + 1) + "stateVar=state;");
			writer.writeln(writer.tab(tabs) + "}");
			writer.writeln("");

			writer.write(writer.indent(getChangeStateCode(machineName, model.getTree().getRoot(), writer, model), tabs, false));
			writer.writeln("");

		} catch (Exception e) {
			System.out.println("Internal error creating the machine class. Please create a bug report.");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private String getInnermostActiveStateIdCode(String machineName, int tab, ActionWriter writer, Model model) {
		StringBuffer out = new StringBuffer();
		List<IState> list = sortLeavesNotes(model.getTree().getLeaveNodes(), model);
		
		if (Configuration.getInstance().getUseJavaEnums())
			out.append("public States GetInnermostActiveState() {\n");
		else
			out.append("public int GetInnermostActiveState() {\n");
		
		boolean firstRun = true;
		boolean multipleLeaves = false;
		int idx = list.size() - 1;

		for (int i = list.size(); i > 0;) {
			if (firstRun == false && idx >= 0) {

				multipleLeaves = true;
			}

			String curLeaveName = list.get(idx).getName();

			if (firstRun) {
				out.append(writer.tab(tab) + "if(IsIn" + curLeaveName + "()){\n");
				if (Configuration.getInstance().getUseJavaEnums())
					out.append(writer.tab(tab + 1) + "return States." + curLeaveName + ";\n");
				else
					out.append(writer.tab(tab + 1) + "return " + curLeaveName + ";\n");
				
			} else {
				if (multipleLeaves) {
					out.append(writer.tab(tab) + "}else if(IsIn" + curLeaveName + "()){\n");
					if (Configuration.getInstance().getUseJavaEnums())
						out.append(writer.tab(tab + 1) + "return States." + curLeaveName + ";\n");
					else
						out.append(writer.tab(tab + 1) + "return " + curLeaveName + ";\n");
				}
			}

			firstRun = false;
			i--;
			idx--;
		}

		out.append(writer.tab(tab) + "}else{\n");
		if (Configuration.getInstance().getUseJavaEnums())
			out.append(writer.tab(tab + 1) + "return States.__UNKNOWN_STATE__;\n");
		else
			out.append(writer.tab(tab + 1) + "return __UNKNOWN_STATE__;\n");
		out.append(writer.tab(tab) + "}\n");

		// end get innermost active state
		out.append("}");

		return out.toString();
	}

	private void generateEventEnum(ActionWriter writer, int tabs, Model model) {
		boolean no_msg = false;

		Iterator<String> it = getEventStrings(model).iterator();

		writer.writeln(writer.tab(tabs) + "public enum Events : int {");
		while (it.hasNext()) {
			String newStr = it.next();
			if (newStr.compareTo(machineName.toUpperCase() + "_NO_MSG") == 0)
				no_msg = true;

			writer.writeln(writer.tab(tabs + 1) + newStr + ",");				
		}

		if (!no_msg) {
			writer.writeln(
					writer.tab(tabs + 1) + machineName.toUpperCase() + "_NO_MSG");
		}
		writer.writeln(writer.tab(tabs) + "}\n");
	}

	private void generateStateEnum(ActionWriter writer, int tabs, List<IState> states) {
		writer.writeln(writer.tab(tabs) + "public enum States : int{");
		for (IState s : states) {
			if (s.getName() != null)
				writer.writeln(writer.tab(tabs + 1) + s.getName() + ",");
		}
		writer.writeln(writer.tab(tabs + 1) + "__UNKNOWN_STATE__");
		writer.writeln(writer.tab(tabs) + "}");
		writer.writeln("");
	}

	private String getResetHistoryCode(String machineName, IState state, Model model) throws CodegenException {
		String initCode = "";

		// add other composite states if exist
		List<IState> ss = model.getTree().getDirectChilds(state, false);
		for (IState s : ss) {

			if (!s.getChildren().isEmpty()) { // state or composite state

				IState init = model.getInitStateIncludingChoiceStateConsideringElsePath(s);				
				initCode = initCode + "public void " + "ResetHistory" + s.getName() + "(){" + m_sceleton.getStateVarName() + s.getName()
						+ "=" + m_sceleton.getStateAccessor() + init.getCookedName() + ";}\n";

				// get init code of childs if exists
				initCode = initCode + getResetHistoryCode(machineName, s, model);		
			}
		}

		return initCode;
	}

	private String getStateVarInitCode(String machineName, IState state, Model model) throws CodegenException {
		String initCode = "";

		List<IState> ss = model.getTree().getDirectChilds(state, false);
		for (IState s : ss) {
			if (!s.getChildren().isEmpty()) { // state or composite state				
				IState init = model.getInitStateIncludingChoiceStateConsideringElsePath(s);
				initCode = initCode + m_sceleton.getStateVarName() + s.getName() + " = " + m_sceleton.getStateAccessor()
						+ init.getName() + "; /* set init state of " + s.getName() + " */\n";

				// get init code of childs if exists
				initCode = initCode + getStateVarInitCode(machineName, s, model);
			} else { // if s has regions -> init the state vars of its regions

				if (s.hasRegions()) {
					// set init state of all regions					
					for (Region r : s.getRegions()) {

						if (s.equals(r.getParent())) {
							initCode = initCode + m_sceleton.getStateVarName() + r.getName() + " = " + m_sceleton.getStateAccessor()
									+ r.getInitStateIncludingChoiceStateConsideringElsePath(r.getTree().getRoot()).getName()
									+ "; /* set init state of " + r.getName() + " */\n";							
						} else {
							System.out.println("Fatal Error getStateVarInitCode. Issue a bug report with a simple statediagram.model causing this problem.");
							System.exit(1);
						}
						initCode = initCode + getStateVarInitCode(machineName, r.getTree().getRoot(), r /* model for getInitState */
						);
					}
				}
			}
		}

		return initCode;
	}

	private void generateStateClasses(List<IState> states, String cppHeader, ActionWriter writer, int tabs) {
		try {
			boolean useBaseClass = false;
			String baseClass = Configuration.getInstance().getBaseClassStates();

			if (!baseClass.isEmpty())
				useBaseClass = true;

			for (IState s : states) {

				if (s.getName() != null) {
					if (cppHeader != null)
						writer.write(cppHeader);

					if (useBaseClass)
						writer.write("");

					if (useBaseClass)
						writer.writeln(writer.tab(tabs) + "public class " + s.getName() + " : " + baseClass + "{");
					else
						writer.writeln(writer.tab(tabs) + "public class " + s.getName() + "{");
					writer.write("");

					writer.writeln(writer.tab(tabs + 1) + "public " + s.getName() + "()");
					writer.writeln(writer.tab(tabs + 1) + "{");										
					writer.writeln(writer.tab(tabs + 1) + "}");

					writer.write("");
					if (s.hasEntry()) {
						writer.writeln(writer.tab(tabs + 1) + "public virtual void Entry()");
						writer.writeln(writer.tab(tabs + 1) + "{");
						writer.writeln(writer.tab(tabs + 2) + s.getOnEntry());
						writer.writeln(writer.tab(tabs + 1) + "}");
						writer.write("");
					}
					if (s.hasExit()) {
						writer.writeln(writer.tab(tabs + 1) + "public virtual void Exit()");
						writer.writeln(writer.tab(tabs + 1) + "{");
						writer.writeln(writer.tab(tabs + 2) + s.getOnExit());
						writer.writeln(writer.tab(tabs + 1) + "}");
						writer.write("");
					}
					if (s.hasAction()) {
						writer.writeln(writer.tab(tabs + 1) + "public virtual void Action()");
						writer.writeln(writer.tab(tabs + 1) + "{");
						writer.writeln(writer.tab(tabs + 2) + s.getAction());
						writer.writeln(writer.tab(tabs + 1) + "}");
						writer.writeln("");
					}
					writer.writeln(writer.tab(tabs) + "}");
					writer.writeln("");
				}
			}

		} catch (Exception e) {
			System.out.println("Internal problem generating c# state classes. Please report a bug!");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void generateFactoryClass(List<IState> states, String machineName, ActionWriter writer, int tabs) {
		try {
			writer.writeln("");

			writer.writeln(writer.tab(tabs) + "public class " + machineName + "Factory");
			writer.writeln(writer.tab(tabs) + "{");
			writer.writeln("");
			writer.writeln(writer.tab(tabs + 1) + "~ " + machineName + "Factory() {} // empty dtor");
			writer.writeln("");

			for (IState s : states) {

				if (s.getName() != null) {
					String virtual = "virtual ";
					writer.writeln(
							writer.tab(tabs + 1) + "public " + virtual + s.getName() + " Create" + s.getName() + "() {");
					writer.writeln(writer.tab(tabs + 2) + "return new " + s.getName() + "();");
					writer.writeln(writer.tab(tabs + 1) + "}");
					writer.writeln("");

				}
			}
			writer.writeln(writer.tab(tabs) + "} // end factory class");
		} catch (Exception e) {
			System.out.println("Could not create c# factory class. Please report a bug.");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
