package statediagram.hsmgen2.cgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.ISceleton;
import statediagram.hsmgen2.gentools.Hamming;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.parser.Operation;
import statediagram.parser.OwnedAttribute;
import statediagram.parser.OwnedAttribute.Aggregation;

public class C2GenHeader extends C2GenBase{

	final static String MACHINE_ID_VAR_NAME = "inst_id";
	final static String MACHINE_ID_TYPE = "_INST_ID_T";

	public C2GenHeader(C2Gen c2gen) {
		super(c2gen);
	}

	public void generateHeader(String shortName, FileWriter callerHandle,
			String cookedSourcefile, Model model) throws CodegenException{
		ActionWriter actionWriter = new ActionWriter();
		actionWriter.setFileWriter(callerHandle);
		CSceleton sceleton = new CSceleton();
		
		c2gen.generateCopyright(actionWriter, sceleton);
		actionWriter.writeln("/* This file is generated from " +  cookedSourcefile + " - do not edit manually*/");
		actionWriter.writeln("/* Generated on: " + Configuration.getInstance().getGenerationDate() + Configuration.getInstance().getVersion() + " */" + "\n\n");
		if(Configuration.getInstance().getUseUnderlineForIncludeProtection()) {
			actionWriter.writeln("#ifndef __" + shortName.toUpperCase() + "_H__");
			actionWriter.writeln("#define __" + shortName.toUpperCase() + "_H__");
		} else {
			actionWriter.writeln("#ifndef " + shortName.toUpperCase() + "_H");
			actionWriter.writeln("#define " + shortName.toUpperCase() + "_H");
		}

		C2GenHeader header = new C2GenHeader(c2gen);
		header.generateHeaderWorker(actionWriter, shortName, sceleton, model);

		actionWriter.writeln("\n#endif");
	}

	private void generateHeaderWorker(ActionWriter actionWriter,
			String machineName, ISceleton sceleton, Model model)
			throws CodegenException {
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("/* Header to define simple data types */");
		actionWriter.writeln(Configuration.getInstance().getAdditionalMachineInclude());

		actionWriter.writeln("");
		actionWriter.writeln("/* State definitions */");
		actionWriter.writeln("typedef enum{");
		List<String> stateNames = model.getStateNames(true);
		// write all states as comma separated list ...
		Iterator<String> it = stateNames.iterator();
		// if neccessary use hamming enums for enums
		if (Configuration.getInstance().getUseHammingCodesForStates()) {
			Hamming hammingEnums;
			try {
				hammingEnums = new Hamming(stateNames.size() + 1,
						Configuration.getInstance().getHammingDistance());
				int i = 0;
				while (it.hasNext()) {
					actionWriter.writeln(actionWriter.tab(1) + it.next() + " = "
							+ hammingEnums.getCode(i++) + ",");
				}
				actionWriter.writeln(actionWriter.tab(1) + "__"
						+ machineName.toUpperCase() + "_LAST_STATE__ = "
						+ hammingEnums.getCode(i++));
			} catch (Exception e) {
				System.out.println("Internal error during creation of the state enum. Submit a bug report");
				throw new RuntimeException("Internal error during creation of the state enum", e);
			}

		} else {
			while (it.hasNext()) {
				actionWriter.writeln(actionWriter.tab(1) + it.next() + ",");
			}
			actionWriter.write(actionWriter.tab(1) + "__"
					+ machineName.toUpperCase() + "_LAST_STATE__");
		}
		// end last state. Note the define to get the number of states from the
		// header file ...
		actionWriter.writeln("} " + machineName.toUpperCase()
				+ "_STATES_T;");

		actionWriter.writeln("");
		actionWriter.writeln("");

		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter
				.writeln("/* Predefined types required by the codegen. You can provide your own  */");
		actionWriter
				.writeln("/* definitions by setting the following define somewhere in your built env. */");
		if(Configuration.getInstance().getUseUnderlineForIncludeProtection()) {
			actionWriter.writeln("#ifndef __PROVIDE_OWN_" + machineName.toUpperCase()
					+ "_STATEMACHINE_TYPES__");
		} else {
			actionWriter.writeln("#ifndef PROVIDE_OWN_" + machineName.toUpperCase()
					+ "_STATEMACHINE_TYPES");
		}
		actionWriter.writeln(actionWriter.tab(1) + "typedef " + Configuration.getInstance().getUINT8Type() + " "
				+ machineName.toUpperCase() + "_ENTRY_FLAG_T;");
		actionWriter.writeln(actionWriter.tab(1) + "typedef "
				+ machineName.toUpperCase() + "_STATES_T "
				+ machineName.toUpperCase() + "_STATEVAR_T;");

		actionWriter.writeln(actionWriter.tab(1) + "typedef " + Configuration.getInstance().getUINT8Type() + " "
				+ machineName.toUpperCase() + MACHINE_ID_TYPE + ";");

		actionWriter.writeln(actionWriter.tab(1) + "typedef " + Configuration.getInstance().getUINT8Type() + " " + sceleton.getEventConsumedType(machineName) + ";" );

		//check if we want to use the defines as default for the events
		if (Configuration.getInstance().getPropertyObject().getProperty("EventDeclarationType").compareToIgnoreCase("DEFINE") == 0){
			String strEvtType = Configuration.getInstance().getPropertyObject().getProperty("EventTypeInCaseOfDefine");
			actionWriter.writeln(actionWriter.tab(1) + "typedef " + strEvtType + " " + machineName.toUpperCase() + "_EVENT_T;" );
		}

		actionWriter.writeln("#endif");
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter
				.writeln("/* Instance data definition of state machine */");
		actionWriter.writeln("typedef struct{");
		IState dummyState = model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot());
		actionWriter.writeln(actionWriter.tab(1) + machineName.toUpperCase()
				+ "_ENTRY_FLAG_T " + getOnEntryGuardVar(dummyState) + ";");
		actionWriter.writeln(actionWriter.tab(1) + machineName.toUpperCase()
				+ "_STATEVAR_T " + sceleton.getStateVarName() + ";");
		actionWriter.write(actionWriter.indent(
				c2gen.getStateVariables(machineName, model.getTree().getRoot(), model, machineName
						.toUpperCase()
						+ "_STATEVAR_T ", ";\n"), 1, false));
		actionWriter.writeln("");

		actionWriter.writeln(actionWriter.tab(1)
				+ "/* Start of user defined attributes */");
		List<OwnedAttribute> userDefineInstanceDataAttributes = Configuration
				.getInstance().getUserDefineInstanceDataAttributes();
		for (OwnedAttribute ownedAttribute : userDefineInstanceDataAttributes) {
			int upperValue;
			/*
			 * No aggregation -> don't declare ...
			 */
			if (ownedAttribute.getAggregation() == Aggregation.NONE) {
				continue;
			}
			if (ownedAttribute.getAggregation() == Aggregation.SHARED) {
				actionWriter.writeln(actionWriter.tab(1)
						+ ownedAttribute.dataType + " *"
						+ ownedAttribute.variableName + ";");
			} else {
				if (ownedAttribute.getUpperValue() > 1) {
					upperValue = ownedAttribute.getUpperValue();
					// it is an array
					actionWriter.writeln(actionWriter.tab(1)
							+ ownedAttribute.dataType + " "
							+ ownedAttribute.variableName + "[" + upperValue
							+ "];");
				} else {
					// variable declaration
					actionWriter.writeln(actionWriter.tab(1)
							+ ownedAttribute.dataType + " "
							+ ownedAttribute.variableName + ";");
				}
			}
		}
		actionWriter.writeln(actionWriter.tab(1)
				+ "/* End of user defined attributes */");
		actionWriter.writeln("");
		actionWriter.writeln(actionWriter.tab(1) + machineName.toUpperCase() + MACHINE_ID_TYPE + " " + MACHINE_ID_VAR_NAME + ";");
		actionWriter.writeln("} " + machineName.toUpperCase()
				+ "_INSTANCEDATA_T;");

		actionWriter.writeln("");

		actionWriter
				.writeln("/* Helper to initialize the machine's instance data */");
		actionWriter.writeln("#define " + machineName.toUpperCase()
				+ "_INSTANCEDATA_INIT {\\");
		actionWriter.writeln(actionWriter.tab(1) + "1,\\"); // initialize on entry flag
		IState initStateTop = model.getInitStateIncludingChoiceStateConsideringElsePath(model.getTree().getRoot());
		String linePrefix = "(" + machineName.toUpperCase() + "_STATEVAR_T) "
				+ initStateTop.getCookedName() + " /* set init state of top state */,\\\n";
		actionWriter.write(actionWriter.indent(linePrefix + getStateVarInitCode(machineName, model.getTree().getRoot(), model), 1, false));
		//write initial value for user defined attributes
		for (OwnedAttribute ownedAttribute : userDefineInstanceDataAttributes) {
			if (ownedAttribute.getAggregation() == Aggregation.NONE) {
				continue;
			}
			if (ownedAttribute.hasAssociation() && ownedAttribute.getAggregation() == Aggregation.COMPOSITE) {
				actionWriter.writeln(actionWriter.tab(1)
						+ "{0} /* user defined composition "
						+ ownedAttribute.variableName + " */,\\");
			} else if( ownedAttribute.getAggregation() == Aggregation.SHARED) {
				actionWriter.writeln(actionWriter.tab(1)
						+ "NULL /* user defined association "
						+ ownedAttribute.variableName + " */,\\");
			} else if (ownedAttribute.getUpperValue() > 1) {
					actionWriter.writeln(actionWriter.tab(1)
							+ "{0} /* init for array of user defined attribute "
							+ ownedAttribute.variableName + " */,\\");
				} else  if (ownedAttribute.isClass()) {
					actionWriter.writeln(actionWriter.tab(1)
							+ "{0} /* init for user defined attribute "
							+ ownedAttribute.variableName + " */,\\");
				} else {
					actionWriter.writeln(actionWriter.tab(1)
							+ ownedAttribute.defaultValue
							+ " /* init for user defined attribute "
							+ ownedAttribute.variableName + " */,\\");
				}
		}
		// instance id
		actionWriter.write(actionWriter.tab(1) + "0 /* instance id */ ");
		// the closing } bracket
		actionWriter.writeln("} ");
		
		actionWriter.writeln("");
		actionWriter.writeln("");

		// export user defined functions
		if(!Configuration.getInstance().operations.isEmpty()) {
			actionWriter.writeln("/* user defined functions */");
		}

		boolean useInstanceDataPointer = true;

		for(Operation operation : Configuration.getInstance().operations) {
			actionWriter.write(operation.getReturnType() + " " + operation.getName() + "(");
			if(useInstanceDataPointer) {
				String instanceDataPointer = getHsmHelperFunctionSignature(machineName, sceleton, true, false);
				if(!operation.getParameter().isEmpty()) {
					actionWriter.write(instanceDataPointer);
					if(!instanceDataPointer.isEmpty()) {
						actionWriter.write(", ");
					}
				} else {
					actionWriter.write(instanceDataPointer);
				}
			}
			if(operation.getParameter().isEmpty() && !Configuration.getInstance().getUseInstancePointer()) {
				actionWriter.writeln("void);");
				actionWriter.writeln("");				
			} else {
				Iterator<OwnedAttribute> paramIt = operation.getParameter().iterator();
				while(paramIt.hasNext()) {
					OwnedAttribute attr = paramIt.next();
					actionWriter.write(attr.dataType + " " + attr.variableName);
					if(paramIt.hasNext()) {
						actionWriter.write(", ");
					}
				}
				actionWriter.writeln(");");
				actionWriter.writeln("");				
			}
		}
		if(!Configuration.getInstance().operations.isEmpty()) {
			actionWriter.writeln("/* end user defined functions */");
		}

		
		if(model.height() > 1) {
			//reset history macros 
			actionWriter.writeln("/* Helper(s) to reset history */");
			String macros = getResetHistoryCodeAsMacro(machineName,
					model.getTree().getRoot(), model);
			actionWriter.write(macros);
		}
		
		if (!Configuration.getInstance().getInlineChangeToStateCode()) {
			actionWriter.writeln("");
			actionWriter.writeln("/*Prototypes for the change state function*/");
			actionWriter.write(writeChangeStateFunctionPrefixHeader()
					+ machineName.toLowerCase() + "ChangeToState(" + getChangeStateInstanceAccessCode(machineName, true, sceleton) + machineName.toUpperCase()
					+ "_STATES_T state);\n");
			actionWriter.write(getChangeStateCode(machineName, model.getTree().getRoot(),
					model, sceleton));
		}

		actionWriter.writeln("");
		actionWriter.writeln("/*Prototype of the state machine function */");
		actionWriter.writeln(getStateMachineHandlerSignature(sceleton, machineName));
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("/*Prototoye of the reset machine function */");
		actionWriter.writeln("void "+machineName+"ResetMachine("+getHsmHelperFunctionSignature(machineName, sceleton, true, true)+");");
		
		if(model.getTree().isHierarchical()) {
			actionWriter.writeln("");
			actionWriter.writeln("/* Helper(s) to reset history */");
			String helperFunctions = getResetHistoryHeader(actionWriter, 0, machineName, model.getTree().getRoot(), model, sceleton);
			actionWriter.write(helperFunctions);			
		}

		actionWriter.writeln("");
		actionWriter.writeln("/* Helper(s) to find out if the machine is in a certain state*/");
		String helperFunctions = getIsInHeader(actionWriter, 0, machineName, model, sceleton);
		actionWriter.write(helperFunctions);
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("/* Macros to test if the machine is in a certain state. */");
		for (IState state : model.getTree().getStates()) {
			if (state.isInitial()) {
				continue;
			}
			List<IState> statesUp = new ArrayList<IState>();
			model.getTree().searchUp(state, statesUp);
			// skip top state, if root
			String macro = "#define " + machineName.toUpperCase() + "_IS_IN_"
					+ state.getName().toUpperCase() + "(instance)((";
			for (int i = 0; i < statesUp.size() - 1; i++) {
				String stateVar = sceleton.getStateVarName();
				if (statesUp.get(i).getParent() != model.getTree().getRoot()) {
					// it is always hierarchical, if testing in region ...
					stateVar += statesUp.get(i).getParent().getName();
				}
				macro = macro + "((&instance)->" + stateVar + "=="
						+ statesUp.get(i).getCookedName() + ")";
				if (i < statesUp.size() - 2) {
					macro = macro + "&&";
				}
			}
			actionWriter.writeln(macro + ") ? ("
					+ Configuration.getInstance().getBoolTrue() + ") : ("
					+ Configuration.getInstance().getBoolFalse() + "))");
		}
		
		actionWriter.writeln("");
		actionWriter.writeln("");
		actionWriter.writeln("/* Helper returning the innermost active state.*/");
		actionWriter.writeln(machineName.toUpperCase()+ "_STATES_T " + machineName + "GetInnermostActiveState("+getHsmHelperFunctionSignature(machineName, sceleton, false, true)+");");
	}

	public String getStateMachineHandlerSignature(ISceleton sceleton, String machineName) {
		return writeStateMachineFunctionPrefixHeader(sceleton, machineName) + machineName + "(" + getHsmFunctionSignature(machineName, sceleton) + ");";
	}

	private String writeStateMachineFunctionPrefixHeader(ISceleton sceleton, String machineName) {
		String retEventProcessed = "";
		String retVoid = "";
		
		if (Configuration.getInstance().getReturnEventProcessed()) {
			retEventProcessed = sceleton.getEventConsumedType(machineName);
		}
		
		retVoid = Configuration.getInstance().getStateMachineFunctionPrefixHeader();
		
		if(retEventProcessed.length() != 0 && retVoid.length() != 0) {
			System.out.println("Warning: conflicting configuration flags");
			System.out.println("Both flags ReturnEventProcessed and StateMachineFunctionPrefixHeader are set.");
			System.out.println("This might be wanted. But if not set ReturnEventProcessed to 'No' or StateMachineFunctionPrefixHeader to an empty string");
			System.out.println("ReturnEventProcessed has priority");
			return retEventProcessed;
		}
		
		if(retEventProcessed.length() != 0) {
			return retEventProcessed;
		}
		
		
		return retVoid+ " ";
	}
	
	private String getResetHistoryCodeAsMacro(String shortName, IState rootState, Model model){
		/*
		 * Use this helper to generate a reset history code.
		 */
		String helper = "";
		List<IState> statesAtThisLevel = model.getTree().getDirectChilds(rootState, false);
		for (IState state : statesAtThisLevel) {
			if (state.getChildren().isEmpty()) {
				continue;
			}
			// find initial of same region
			IState initState = model.getInitState(state);
			helper += "#define " + shortName.toUpperCase() + "_RESET_HISTORY_"
					+ state.getName().toUpperCase() + "(instance) ((&(instance))->stateVar"
					+ state.getName() + "=" + initState.getCookedName() + ")\n";
			helper += getResetHistoryCodeAsMacro(shortName, state, model);
		}
		return helper;
	}

	private String getChangeStateCode(String shortName, IState rootState,
			Model model, ISceleton sceleton) {
		/*
		 * Will create code prototype to change the state ...
		 */
		String helper = "";
		List<IState> statesAtThisLevel = model.getTree().getDirectChilds(rootState, false);

		for (IState state : statesAtThisLevel) {
			if (state.getChildren().isEmpty()) {
				continue;
			}
			helper += writeChangeStateFunctionPrefixHeader()
					+ shortName.toLowerCase() + "ChangeToState"
					+ state.getName() + "(" + getChangeStateInstanceAccessCode(shortName, true, sceleton) + shortName.toUpperCase()
					+ "_STATES_T state);\n";
			helper += getChangeStateCode(shortName, state, model, sceleton);
		}
		return helper;
	}

	private String getStateVarInitCode(String machineName, IState topState,
			Model model) throws CodegenException {
		String helper = "";
		List<IState> rootStates = model.getTree().getDirectChilds(topState, false);
		for (IState rootState : rootStates) {
			if (!rootState.getChildren().isEmpty()) {
				IState initState = model.getInitStateIncludingChoiceStateConsideringElsePath(rootState);
				helper += "(" + machineName.toUpperCase() + "_STATEVAR_T) "
						+ initState.getCookedName() + " /* set init state of "
						+ rootState.getCookedName() + " */,\\\n";
				helper += getStateVarInitCode(machineName, rootState, model);
			} else if(rootState.hasRegions()){
				for(Region r : rootState.getRegions()) {				
					if(rootState.equals(r.getParent())) {
						IState initState = r.getInitStateIncludingChoiceStateConsideringElsePath(r.getTree().getRoot());
						helper += "(" + machineName.toUpperCase() + "_STATEVAR_T) "
								+ initState.getCookedName() + " /* set init state of "
								+ r.getName() + " */,\\\n";
					} else {
						System.out.println("Fatal Error getStateVarInitCode. Issue a bug report with a simple statediagram.model causing this problem.");
						System.exit(1);
					}
					helper += getStateVarInitCode(machineName, r.getTree().getRoot(), r);
				}
			}
		}
		return helper;
	}

	private String getIsInHeader(ActionWriter actionWriter, int tabulators, String machineName,
			Model model, ISceleton sceleton) {
		String helper = "";
		Configuration config = Configuration.getInstance();
		for (IState state : model.getTree().getStates()) {
			if (state.isInitial())
				continue;
			String helperLine = actionWriter.tab(tabulators) + config.getBOOLType() + " " + machineName + "IsIn" + state.getName() + "("
					+ getHsmHelperFunctionSignature(machineName, sceleton, false, true) + ");\n";
			helper += helperLine;
			if(state.hasRegions()) {
				for(Region region : state.getRegions()) {
					helper += getIsInHeader(actionWriter, tabulators, machineName, region, sceleton);
				}
			}
		}
		return helper;
	}

	private String writeChangeStateFunctionPrefixHeader() {
		return Configuration.getInstance().getPropertyObject().getProperty(
				"ChangeStateFunctionPrefixHeader")
				+ " ";
	}

	private String getResetHistoryHeader(ActionWriter actionWriter, int indent, String shortName,
			IState rootState, Model model, ISceleton sceleton) {
		String helper = "";
		List<IState> statesAtThisLevel = model.getTree().getDirectChilds(rootState, false);

		for (IState state : statesAtThisLevel) {
			if (state.getChildren().isEmpty()) {
				continue;
			}
			helper += actionWriter.tab(indent) + "void " + shortName + "ResetHistory" + state.getName()
					+ "(" + getHsmHelperFunctionSignature(shortName, sceleton, true, true) + ");\n";
			helper += getResetHistoryHeader(actionWriter, indent, shortName, state, model, sceleton);
		}
		return helper;
	}

	private String getChangeStateInstanceAccessCode(String shortName, boolean appendComma, ISceleton sceleton) {
		String code = "";
		String prefix = "";
		if (Configuration.getInstance().getUseInstancePointer()) {

			code = shortName.toUpperCase() + "_INSTANCEDATA_T *" + sceleton.getInstanceVarName();

			if (appendComma) {
				code += ", ";
			}
		}
		return code;
	}
}
