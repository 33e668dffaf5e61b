/*
 * Each test runs the code generator as a separate process with its own config file, checks which
 * C++ files it wrote, then builds them with g++ together with the main program in MAIN and runs
 * the result. generate must come before compileAndRun, because compileAndRun compiles every .cpp
 * in the shared temp folder, and that includes the generated ones. The built program prints OK and
 * exits with its count of failed checks. The tests differ only in their options: inline
 * change-to-state code with tracing, separate state classes with enum base types, or separate
 * state classes with change-to-state functions.
 */
package statediagram.hsmgen2.cppgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
 * Generates C++ for a small machine (composite state with entry/exit code, a state with two
 * orthogonal regions) through codegen.Main, compiles it with g++ and runs it on a few events.
 */
class CppGenerationTest {

	/**
	 * JUnit makes a new folder for each test, so the sources from one configuration never end up
	 * in another test's g++ run.
	 */
	@TempDir
	File dir;

	/** Sends events and checks the states reached. WITH_FACTORY and WITH_TRACE select extra checks. */
	private static final String MAIN = """
			#include <cstdio>
			#include <cstdint>
			#include "lamp.h"

			int offEntries = 0, onEntries = 0, onExits = 0, lowExits = 0;
			static int failures = 0;

			static void check(bool ok, const char* what) {
			    if (!ok) { std::printf("FAIL %s\\n", what); failures++; }
			}

			#ifdef WITH_TRACE
			static int traces = 0;
			void lampTraceEvent(uint16_t) { traces++; }
			void lampFanTraceEvent(uint16_t) { traces++; }
			void lampMotorTraceEvent(uint16_t) { traces++; }
			#endif

			#ifdef WITH_FACTORY
			static int created = 0;
			class CountingFactory : public lampFactory {
			public:
			    OnState* createOnState(void) {
			        OnState* s = lampFactory::createOnState();
			        if (s != 0) created++;
			        return s;
			    }
			};
			#endif

			int main() {
			#ifdef WITH_FACTORY
			    CountingFactory factory;
			    lamp m(&factory);
			#else
			    lamp m;
			#endif
			    m.initialize();
			    check(m.isInOff() && offEntries == 1, "init");
			    m.processEvent(LAMP_EVENT_T::evOn);
			    check(m.isInOn() && m.isInLow() && onEntries == 1, "evOn");
			    m.processEvent(LAMP_EVENT_T::evUp);
			    check(m.isInHigh() && lowExits == 1, "evUp");
			    m.processEvent(LAMP_EVENT_T::evDown);
			    check(m.isInLow(), "evDown");
			    m.processEvent(LAMP_EVENT_T::evBusy);
			    check(m.isInBusy() && onExits == 1 && lowExits == 2, "evBusy");
			    check(m.processEvent(LAMP_EVENT_T::evGo) != 0, "evGo taken in region Motor");
			    check(m.processEvent(LAMP_EVENT_T::evGo) == 0, "evGo ignored in Running");
			    check(m.processEvent(LAMP_EVENT_T::evUp) != 0, "evUp taken in region Fan");
			    check(m.processEvent(LAMP_EVENT_T::evUp) == 0, "evUp ignored in Fast");
			    m.processEvent(LAMP_EVENT_T::evOff);
			    check(m.isInOff() && offEntries == 2, "evOff");
			#ifdef WITH_FACTORY
			    check(created == 1, "factory used");
			#endif
			#ifdef WITH_TRACE
			    check(traces == 8, "trace calls");
			#endif
			    std::printf(failures == 0 ? "OK\\n" : "FAILED\\n");
			    return failures;
			}
			""";

	@Test
	void machineWithoutStateClassesCompilesAndRuns() throws Exception {
		// -Trace must also produce lamp_trace.h, and main then expects its three trace hooks to be
		// called 8 times in total.
		generate("InlineChangeToStateCode=yes\n", "-Trace");

		assertFalse(new File(dir, "lampFactory.h").exists(), "factory only with SeparateStateClasses=yes");
		assertTrue(new File(dir, "lamp_trace.h").exists());
		// -include makes g++ read lamp_trace.h before each compiled .cpp, so main.cpp gets its
		// declarations without an include line of its own.
		compileAndRun("-DWITH_TRACE", "-include", "lamp_trace.h");
	}

	@Test
	void machineWithStateClassesAndEnumClassesCompilesAndRuns() throws Exception {
		// With SeparateStateClasses=yes the generator also writes lampFactory.h and a header per
		// state class, and main's CountingFactory overrides createOnState.
		generate("InlineChangeToStateCode=yes\nSeparateStateClasses=yes\nUseEnumBaseTypes=yes\nCreateFactoryMethodsVirtual=yes\n");

		assertTrue(new File(dir, "lampFactory.h").exists());
		assertTrue(new File(dir, "OnState.h").exists());
		// main builds lamp with a CountingFactory and requires createOnState to return a non-null
		// state exactly once, since On is entered once by evOn.
		compileAndRun("-DWITH_FACTORY");
	}

	/**
	 * Arguments come out as -p SSC -l CPPX -U cpp.cfg, then extraArgs, then -o dir/lamp and the
	 * model path last; the -o stem lamp gives lamp.cpp, lamp.h and lamp_ext.h.
	 */
	private void generate(String config, String... extraArgs) throws Exception {
		File model = CodegenProcess.resource("models/cpp_lamp.xml", dir);
		// The config is one setting per line, for example "SeparateStateClasses=yes\n".
		Files.writeString(new File(dir, "cpp.cfg").toPath(), config);

		List<String> args = new ArrayList<>(Arrays.asList("-p", "SSC", "-l", "CPPX", "-U", new File(dir, "cpp.cfg").getPath()));
		args.addAll(Arrays.asList(extraArgs));
		args.addAll(Arrays.asList("-o", new File(dir, "lamp").getPath(), model.getPath()));
		// Run from another folder: every file must follow -o, the state class files too.
		File work = new File(dir, "work");
		work.mkdir();
		CodegenProcess p = CodegenProcess.codegen(work, null, args.toArray(new String[0]));
		// The process's toString serves as the failure message, so a non-zero exit shows what the
		// generator printed.
		assertEquals(0, p.exitCode, p.toString());
		for (String name : new String[] { "lamp.cpp", "lamp.h", "lamp_ext.h" }) {
			assertTrue(new File(dir, name).exists(), name + " missing\n" + p);
		}
	}

	private void compileAndRun(String... flags) throws Exception {
		// main.cpp goes into the same folder as the generated sources so the scan below picks it
		// up.
		Files.writeString(new File(dir, "main.cpp").toPath(), MAIN);

		List<String> cmd = new ArrayList<>(Arrays.asList("g++", "-std=c++17", "-Wall", "-o", "lamp_test"));
		cmd.addAll(Arrays.asList(flags));
		// list() gives bare names, which g++ resolves against dir because that is its working
		// folder; the subfolder work does not end in .cpp and is skipped.
		for (String name : dir.list()) {
			if (name.endsWith(".cpp")) {
				cmd.add(name);
			}
		}
		CodegenProcess gpp = CodegenProcess.run(dir, null, cmd.toArray(new String[0]));
		assertEquals(0, gpp.exitCode, gpp.toString());

		// A full path is passed because a bare program name would be looked up on the PATH, not in
		// dir.
		CodegenProcess run = CodegenProcess.run(dir, null, new File(dir, "lamp_test").getPath());
		// strip drops the newline that printf writes after OK.
		assertEquals("OK", run.out.strip(), run.toString());
		// The exit code is main's failure count, so it is 0 only when every check passed.
		assertEquals(0, run.exitCode, run.toString());
	}

	@Test
	void machineWithChangeToStateFunctionsCompilesAndRuns() throws Exception {
		// Same as the state-class test, but change-to-state code goes into functions and enum base
		// types stay off; the factory headers are not checked again.
		generate("InlineChangeToStateCode=no\nSeparateStateClasses=yes\nCreateFactoryMethodsVirtual=yes\n");
		compileAndRun("-DWITH_FACTORY");
	}
}
