/*
 * Generates C from small model resources through the codegen process, then compiles the generated
 * files with a test main.c using gcc and compares the program's output with an expected trace.
 * generate builds the command line and fails on a non-zero exit code. compileAndRun then builds
 * and runs the program in the same temporary directory, so generated files are found by their
 * relative names. The tests vary the settings file to cover inlined and user-supplied state
 * changes, validation, tracing, regions, global instance data, optimized exit code and attributes
 * read from a UML model.
 */
package statediagram.hsmgen2.cgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;

/**
 * C generation (-l CX) through codegen.Main: the generated files are compiled with gcc together
 * with a small main that sends events, and the states the machine reaches are checked.
 */
class CGenerationTest {

	@TempDir
	File dir;

	/** Generates C from a model, with an optional configuration file and extra flags. */
	private void generate(String model, String cfg, String... flags) throws Exception {
		File xml = CodegenProcess.resource("models/" + model + ".xml", dir);
		// -p selects the parser and -l the target language; extra flags go in before -o so the
		// input file name stays last.
		List<String> args = new ArrayList<>(Arrays.asList("-p", "SSC", "-l", "CX"));
		if (cfg != null) {
			// The settings file is written into the working directory of the process and passed by
			// its relative name.
			Files.writeString(new File(dir, "u.cfg").toPath(), cfg);
			args.addAll(Arrays.asList("-U", "u.cfg"));
		}
		args.addAll(Arrays.asList(flags));
		// The last part of the -o path is the base name of the generated files, for example
		// dir/c_oven giving c_oven.c and c_oven.h.
		args.addAll(Arrays.asList("-o", new File(dir, model).getPath(), xml.getName()));
		CodegenProcess p = CodegenProcess.codegen(dir, null, args.toArray(new String[0]));
		assertEquals(0, p.exitCode, p.toString());
	}

	/** Compiles main.c with the given generated C files (warnings are errors) and runs it. */
	private String compileAndRun(String mainC, String... cFiles) throws Exception {
		Files.writeString(new File(dir, "main.c").toPath(), mainC);
		// With -Wall and -Werror, any warning in the generated code fails the test; everything is
		// compiled as C99.
		List<String> cmd = new ArrayList<>(Arrays.asList("gcc", "-std=c99", "-Wall", "-Werror", "-o", "machine", "main.c"));
		// The entries may be source files or gcc options, such as -include tr.h in the deep-exit
		// test.
		cmd.addAll(Arrays.asList(cFiles));
		CodegenProcess gcc = CodegenProcess.run(dir, null, cmd.toArray(new String[0]));
		assertEquals(0, gcc.exitCode, gcc.toString());
		// The program must exit with 0; its standard output is returned for comparison.
		CodegenProcess run = CodegenProcess.run(dir, null, new File(dir, "machine").getPath());
		assertEquals(0, run.exitCode, run.toString());
		return run.out;
	}

	private void assertFilesExist(String... names) {
		for (String name : names) {
			assertTrue(new File(dir, name).isFile(), name + " missing in " + Arrays.toString(dir.list()));
		}
	}

	@Test
	void compositeStateAndChoiceRunAsModelled() throws Exception {
		generate("c_oven", null);
		assertFilesExist("c_oven.c", "c_oven.h", "c_oven_ext.h", "c_oven_dbg.h");

		// Default settings: instance pointer and event are parameters, state changes are inlined.
		String out = compileAndRun("""
				#include <stdio.h>
				#include "c_oven_ext.h"
				#include "c_oven.h"
				#include "c_oven_dbg.h"

				int main(void){
				    C_OVEN_INSTANCEDATA_T m = C_OVEN_INSTANCEDATA_INIT;
				    C_OVEN_EVENT_T evs[] = {evStart, evStart, evPause, evResume, evStop};
				    unsigned i;
				    m.door = 1U;
				    for(i = 0U; i < sizeof(evs)/sizeof(evs[0]); i++){
				        c_oven(&m, evs[i]);
				        printf("%s %s %u\\n", c_ovenGetNameByEvent(evs[i]),
				               c_ovenGetNameByState(c_ovenGetInnermostActiveState(&m)), (unsigned)m.lamp);
				        m.door = 0U;
				    }
				    return 0;
				}
				""", "c_oven.c");

		// The first evStart leaves the oven in Idle because door is 1; once the loop clears door,
		// the second evStart enters Heating and lamp becomes 1.
		assertEquals("""
				evStart Idle 0
				evStart Heating 1
				evPause Paused 1
				evResume Heating 1
				evStop Idle 0
				""", out);
	}

	@Test
	void validationAndTraceCallTheUserHandlers() throws Exception {
		// State changes through the user supplied ChangeToState functions.
		generate("c_oven", "ValidationCall=yes\nInlineChangeToStateCode=no\n", "-Trace", "-doxygen");
		// Validation and tracing each add their own source and header pair to the generated files.
		assertFilesExist("c_oven_validate.c", "c_oven_validate.h", "c_oven_trace.c", "c_oven_trace.h");

		String out = compileAndRun("""
				#include <stdio.h>
				#include "c_oven_ext.h"
				#include "c_oven.h"
				#include "c_oven_dbg.h"
				#include "c_oven_validate.h"
				#include "c_oven_trace.h"

				extern const char* const c_ovenTraceEvents[];

				void c_ovenChangeToState(C_OVEN_INSTANCEDATA_T *instanceVar, C_OVEN_STATES_T state){
				    instanceVar->stateVar = state;
				}
				void c_ovenChangeToStateCooking(C_OVEN_INSTANCEDATA_T *instanceVar, C_OVEN_STATES_T state){
				    instanceVar->stateVarCooking = state;
				}
				void c_ovenValidationHandler(C_OVEN_STATES_T from, C_OVEN_STATES_T to, uint8_t machineId){
				    printf("validate %s->%s %u\\n", c_ovenGetNameByState(from), c_ovenGetNameByState(to), (unsigned)machineId);
				}
				void c_ovenTraceEvent(uint16_t inst_id, uint16_t evt){
				    printf("trace %u %s\\n", (unsigned)inst_id, c_ovenTraceEvents[evt]);
				}

				int main(void){
				    C_OVEN_INSTANCEDATA_T m = C_OVEN_INSTANCEDATA_INIT;
				    m.inst_id = 7U;
				    c_oven(&m, evStart);
				    c_oven(&m, evStop);
				    printf("%s\\n", c_ovenGetNameByState(c_ovenGetInnermostActiveState(&m)));
				    return 0;
				}
				""", "c_oven.c", "c_oven_validate.c", "c_oven_trace.c");

		// The first call traces __INIT__, the trace name of evStart includes its guard on door,
		// and machineId in the validation handler receives inst_id 7.
		assertEquals("""
				trace 7 __INIT__
				validate Idle->Cooking 7
				trace 7 evStart[instanceVar->door == 0U]
				validate Cooking->Idle 7
				trace 7 evStop
				Idle
				""", out);
	}

	@Test
	void regionsHaveOneStateVariableEachWithPointerOrGlobalInstance() throws Exception {
		// Instance data passed by pointer: the region handlers get the pointer, the event and the
		// copy of the instance data.
		generate("c_fan", "InlineChangeToStateCode=yes\n");
		String header = Files.readString(new File(dir, "c_fan.h").toPath());
		// Each region, Motor and Blade, has its own state variable in the instance struct.
		assertTrue(header.contains("C_FAN_STATEVAR_T stateVarMotor;"), header);
		assertTrue(header.contains("C_FAN_STATEVAR_T stateVarBlade;"), header);

		String expected = """
				evOn On Stopped Slow
				evUp On Stopped Fast
				evGo On Running Slow
				evHalt On Stopped Slow
				evOff Off
				""";
		// Region states are printed only while On is active; after evOff only the top state is
		// shown.
		assertEquals(expected, compileAndRun("""
				#include <stdio.h>
				#include "c_fan_ext.h"
				#include "c_fan.h"
				#include "c_fan_dbg.h"

				int main(void){
				    C_FAN_INSTANCEDATA_T m = C_FAN_INSTANCEDATA_INIT;
				    C_FAN_EVENT_T evs[] = {evOn, evUp, evGo, evHalt, evOff};
				    unsigned i;
				    for(i = 0U; i < sizeof(evs)/sizeof(evs[0]); i++){
				        c_fan(&m, evs[i]);
				        printf("%s %s", c_fanGetNameByEvent(evs[i]), c_fanGetNameByState(m.stateVar));
				        if(c_fanIsInOn(&m)){
				            printf(" %s %s", c_fanGetNameByState(m.stateVarMotor), c_fanGetNameByState(m.stateVarBlade));
				        }
				        printf("\\n");
				    }
				    return 0;
				}
				""", "c_fan.c"));

		// Instance data as a global struct: no instance parameter anywhere, the machine function
		// takes only the event.
		generate("c_fan", "InlineChangeToStateCode=yes\nUseInstancePointer=no\nHsmFunctionWithInstanceParameters=no\n");
		// The second generate overwrites the c_fan files in the same directory, so this compile
		// uses the global-instance variant and must give the same trace.
		assertEquals(expected, compileAndRun("""
				#include <stdio.h>
				#include "c_fan_ext.h"
				#include "c_fan.h"
				#include "c_fan_dbg.h"

				C_FAN_INSTANCEDATA_T instanceVar = C_FAN_INSTANCEDATA_INIT;

				int main(void){
				    C_FAN_EVENT_T evs[] = {evOn, evUp, evGo, evHalt, evOff};
				    unsigned i;
				    for(i = 0U; i < sizeof(evs)/sizeof(evs[0]); i++){
				        c_fan(evs[i]);
				        printf("%s %s", c_fanGetNameByEvent(evs[i]), c_fanGetNameByState(instanceVar.stateVar));
				        if(c_fanIsInOn()){
				            printf(" %s %s", c_fanGetNameByState(instanceVar.stateVarMotor), c_fanGetNameByState(instanceVar.stateVarBlade));
				        }
				        printf("\\n");
				    }
				    return 0;
				}
				""", "c_fan.c"));
	}

	@Test
	void validateAcceptsOnlyModelledTransitions() throws Exception {
		// 5 states, 3 transitions: the hash must not collide and Validate returns true for valid ones.
		generate("c_val", "ValidationCall=yes\n");
		String out = compileAndRun("""
				#include <stdio.h>
				#include "c_val_ext.h"
				#include "c_val.h"
				#include "c_val_dbg.h"
				#include "c_val_validate.h"

				void c_valValidationHandler(C_VAL_STATES_T from, C_VAL_STATES_T to, uint8_t machineId){
				    (void)from; (void)to; (void)machineId;
				}

				int main(void){
				    unsigned f, t;
				    for(f = 0U; f < (unsigned)__C_VAL_LAST_STATE__; f++){
				        for(t = 0U; t < (unsigned)__C_VAL_LAST_STATE__; t++){
				            if(c_valValidate((uint16_t)f, (uint16_t)t)){
				                printf("%s->%s\\n", c_valGetNameByState(f), c_valGetNameByState(t));
				            }
				        }
				    }
				    return 0;
				}
				""", "c_val.c", "c_val_validate.c");
		// The three lines are the three modelled transitions, including the self transition
		// Err->Err; the other 22 of the 5×5 pairs must return false.
		assertEquals("Err->Err\nIdle->Run\nRun->Idle\n", out);
	}

	@Test
	void optimizedExitCodeLeavesOnlyTheStatesEachTransitionLeaves() throws Exception {
		// evX from S: g==1 goes down into P (only S is left), g==0 goes to Y (S, P and Q are left).
		generate("c_deep", "OptimizeExitCode=yes\nReturnEventProcessed=yes\nMAX_MODEL_DEPTH_CX=5\n");
		// tr.h is forced into each compiled file with -include, so calls to tr from the generated
		// code are declared and compile under -Werror.
		Files.writeString(new File(dir, "tr.h").toPath(), "void tr(const char* s);\n");
		String out = compileAndRun("""
				#include <stdio.h>
				#include "c_deep_ext.h"
				#include "c_deep.h"
				#include "c_deep_dbg.h"

				void tr(const char* s){ printf("%s ", s); }

				int main(void){
				    C_DEEP_INSTANCEDATA_T m = C_DEEP_INSTANCEDATA_INIT;
				    m.g = 1U; c_deep(&m, evX);
				    printf("%s\\n", c_deepGetNameByState(c_deepGetInnermostActiveState(&m)));
				    m = (C_DEEP_INSTANCEDATA_T)C_DEEP_INSTANCEDATA_INIT;
				    m.g = 0U; c_deep(&m, evX);
				    printf("%s\\n", c_deepGetNameByState(c_deepGetInnermostActiveState(&m)));
				    return 0;
				}
				""", "-include", "tr.h", "c_deep.c");
		// With g=1 one exit, xS, prints and the machine ends in Z; with g=0 xS, xP and xQ print
		// and it ends in Y.
		assertEquals("xS Z\nxS xP xQ Y\n", out);
	}

	@Test
	void userAttributesFromUmlAreInitialisedInDeclarationOrder() throws Exception {
		// a1 has aggregation none (not declared), a2 has multiplicity 1 (a scalar with default 7).
		File xmi = CodegenProcess.resource("models/parsers/md_attributes.xml", dir);
		// -p MD reads a UML model, and -t names the element Model:Pkg:Oven to generate from.
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "MD", "-t", "Model:Pkg:Oven", "-l", "CX",
				"-o", new File(dir, "x").getPath(), xmi.getName());
		assertEquals(0, p.exitCode, p.toString());
		String out = compileAndRun("""
				#include <stdio.h>
				#include "x_ext.h"
				#include "x.h"
				int main(void){
				    X_INSTANCEDATA_T m = X_INSTANCEDATA_INIT;
				    printf("%u %u %u\\n", (unsigned)m.a2, (unsigned)m.a3, (unsigned)m.inst_id);
				    return 0;
				}
				""");
		// The INIT macro gives a2 its default 7, a3 the value 9 and inst_id 0.
		assertEquals("7 9 0\n", out);
	}
}
