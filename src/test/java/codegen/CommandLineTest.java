/*
 * Runs codegen.Main as a separate process, either on a copy of samples/oven.xml or on small models
 * written inline. Each test checks one job or flag by its exit code, its stdout or stderr text and
 * the files it leaves in the temporary folder. The jobs covered are the version, configuration
 * templates, usage errors, the demo limit, simulation fed from stdin, the xls state table, state
 * and event listings, test routes, a user configuration, exit actions, the SSC parser rejecting
 * -A, and default output naming. Tests that expect a failure call CodegenProcess.codegen directly,
 * because the local codegen helper requires exit code 0.
 */
package codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line jobs of codegen.Main, run in a forked JVM on the README's sample model. */
class CommandLineTest {

	@TempDir
	File dir;

	/**
	 * The source path is relative to the test JVM's working directory. The forked process runs in
	 * dir and is given the bare name "oven.xml", so the copy must sit in dir.
	 */
	private File oven() throws Exception {
		File copy = new File(dir, "oven.xml");
		Files.copy(new File("samples/oven.xml").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	private CodegenProcess codegen(String stdin, String... args) throws Exception {
		CodegenProcess p = CodegenProcess.codegen(dir, stdin, args);
		assertEquals(0, p.exitCode, p.toString());
		return p;
	}

	@Test
	void versionFlagPrintsTheVersionAndExitsZero() throws Exception {
		// strip drops the trailing newline. The expected version comes from Configuration loaded
		// in this JVM, which shares its class path with the forked one.
		assertEquals(Configuration.getInstance().getVersion(), codegen(null, "-i").out.strip());
	}

	@Test
	void configurationTemplateOfEveryLanguageHasAValueForEachKey() throws Exception {
		// For each language, -gencfg prints a template. "\nRealtab=no" must start a line, and any
		// "=null" would be a key printed without a value.
		for (String language : new String[] { "CX", "CPPX", "JAVA", "CSHARP", "PYTHON", "LUA", "RUST", "SWIFT", "SSC" }) {
			String out = codegen(null, "-gencfg", "-l", language).out;
			assertTrue(out.contains("\nRealtab=no"), language + ":\n" + out);
			assertFalse(out.contains("=null"), language + ":\n" + out);
		}
	}

	@Test
	void wrongUsageExitsOneWithItsMessage() throws Exception {
		// oven.xml exists, but the first call names no model file. The second call names the model
		// alongside an unknown flag, so its error comes from the flag.
		oven();
		CodegenProcess noModel = CodegenProcess.codegen(dir, null, "-p", "SSC");
		assertEquals(1, noModel.exitCode, noModel.toString());
		assertTrue(noModel.err.contains("Usage: java"), noModel.toString());
		CodegenProcess unknownFlag = CodegenProcess.codegen(dir, null, "-zz", "oven.xml");
		assertEquals(1, unknownFlag.exitCode, unknownFlag.toString());
		assertTrue(unknownFlag.err.contains("Unsupported command line flag -zz"), unknownFlag.toString());
	}

	@Test
	void demoModeRefusesAModelWithTenStates() throws Exception {
		// The model has exactly ten states, S0 to S9, chained by nine transitions on ev after the
		// initial one. Ten states are enough to be refused.
		StringBuilder xml = new StringBuilder("<StateChart Version=\"1.0\"><InitState Id=\"I\"/>");
		for (int i = 0; i < 10; i++)
			xml.append("<State Name=\"S" + i + "\"/>");
		xml.append("<Transition FromState=\"I\" ToState=\"S0\"/>");
		for (int i = 0; i < 9; i++)
			xml.append("<Transition FromState=\"S" + i + "\" ToState=\"S" + (i + 1) + "\" Event=\"ev\"/>");
		Files.writeString(new File(dir, "ten.xml").toPath(), xml + "</StateChart>");
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "SSC", "ten.xml");
		// 2000 & 0xFF is 208, the low byte that remains of the exit status.
		assertEquals(2000 & 0xFF, p.exitCode, p.toString()); // System.exit(2000) as the shell sees it
		assertTrue(p.out.contains("In the demo mode only up to 10 states are supported."), p.toString());
		// The refusal comes before any output, so no ten.c exists in the folder.
		assertFalse(new File(dir, "ten.c").exists());
	}

	@Test
	void simulationTakesEventsFromStdinAndWritesNoCode() throws Exception {
		oven();
		// Each line of stdin is one input. The DUMP after each event prints the active state, and
		// the three positions must increase, so Heating, Paused and Idle are reached in that
		// order. A missing message gives -1, which fails the first comparison.
		CodegenProcess p = codegen("evStart[doorClosed()]\nDUMP\nevPause\nDUMP\nevStop\nDUMP\n", "-s", "-p", "SSC", "oven.xml");
		String out = p.out;
		int heating = out.indexOf("Innermost active state is: Heating");
		int paused = out.indexOf("Innermost active state is: Paused");
		int idle = out.indexOf("Innermost active state is: Idle");
		assertTrue(heating > 0 && paused > heating && idle > paused, p.toString());
		assertTrue(out.contains("lamp = 0;\nbeep();"), p.toString()); // exit code of Cooking, then the action
		assertFalse(new File(dir, "oven.c").exists());
	}

	@Test
	void stateTableIsWrittenAsXls() throws Exception {
		oven();
		codegen(null, "-xls", "-p", "SSC", "-o", "table", "oven.xml");
		StringBuilder cells = new StringBuilder();
		// Every cell of the first sheet is stripped and followed by '|', so each expected text
		// must appear at the end of some cell.
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(new File(dir, "table.xls")))) {
			for (Row row : book.getSheetAt(0))
				for (Cell cell : row)
					cells.append(cell.toString().strip()).append('|');
		}
		for (String expected : new String[] { "Idle|", "Heating|", "Paused|", "evPause|", "evResume|", "evStart[doorClosed()]|" })
			assertTrue(cells.toString().contains(expected), expected + " in " + cells);
	}

	@Test
	void statesAndEventsAreListed() throws Exception {
		oven();
		String out = codegen(null, "-Lstates", "-Levents", "-p", "SSC", "oven.xml").out;
		assertTrue(out.contains("Heating: Id = Heating") && out.contains("Entry: power = 1;"), out);
		// The assertion fixes the event order evPause, evResume, evStart, evStop and shows evStart
		// listed without its guard.
		assertTrue(out.contains("Event list:\n\tevPause\n\tevResume\n\tevStart\n\tevStop"), out);
	}

	@Test
	void testRoutesCoverEveryTransition() throws Exception {
		oven();
		// -c and -c1 print routes differently, with square brackets and with quotes, but both must
		// report full transition coverage.
		String depthFirst = codegen(null, "-c", "-p", "SSC", "oven.xml").out;
		assertTrue(depthFirst.contains("taking event evPause ending in [Paused]"), depthFirst);
		assertTrue(depthFirst.contains("Transition Coverage for suggested path(s) 100%"), depthFirst);
		String breadthFirst = codegen(null, "-c1", "-p", "SSC", "oven.xml").out;
		assertTrue(breadthFirst.contains("From 'Paused' taking event evResume ending in 'Heating'"), breadthFirst);
		assertTrue(breadthFirst.contains("Transition Coverage for suggested path(s) 100%"), breadthFirst);
	}

	@Test
	void breadthFirstRoutesPrintAGuardWithAPercentSign() throws Exception {
		// The guard holds a percent sign, and the assertion requires it to be printed literally in
		// the -c1 route line. The same run must also write tick_tests.xls.
		Files.writeString(new File(dir, "tick.xml").toPath(), "<StateChart Version=\"1.0\"><InitState Id=\"I\"/>"
				+ "<State Name=\"A\"/><State Name=\"B\"/><Transition FromState=\"I\" ToState=\"A\"/>"
				+ "<Transition FromState=\"A\" ToState=\"B\" Event=\"evTick\" Guard=\"n % 2 == 0\"/>"
				+ "<Transition FromState=\"B\" ToState=\"A\" Event=\"evBack\"/></StateChart>");
		String out = codegen(null, "-c1", "-p", "SSC", "tick.xml").out;
		assertTrue(out.contains("From 'A' taking event evTick[n % 2 == 0] ending in 'B'"), out);
		assertTrue(new File(dir, "tick_tests.xls").isFile(), out);
	}

	@Test
	void configurationFileGivenWithUChangesTheOutput() throws Exception {
		oven();
		// The user file overrides one key, and the effect is checked in the written header
		// oven_ext.h through an exact #define line.
		Files.writeString(new File(dir, "my.cfg").toPath(), "EventDeclarationType=define\n");
		codegen(null, "-U", "my.cfg", "-p", "SSC", "oven.xml");
		String ext = Files.readString(new File(dir, "oven_ext.h").toPath());
		assertTrue(ext.contains("#define evStart ((uint8_t)2U)"), ext);
	}

	@Test
	void exitActionMarkedAsMethodStaysTheExitAction() throws Exception {
		// The exit code carries the "@A:" prefix. The output between "msg: evOpen" and "msg:
		// evClose" must show only the entry code, and leaveOpen(); must appear only after evClose.
		Files.writeString(new File(dir, "door.xml").toPath(), "<StateChart Version=\"1.0\"><InitState Id=\"I\"/>"
				+ "<State Name=\"Open\"><EntryCode>enterOpen();</EntryCode><ExitCode>@A:leaveOpen();</ExitCode></State>"
				+ "<State Name=\"Closed\"/><Transition FromState=\"I\" ToState=\"Closed\"/>"
				+ "<Transition FromState=\"Closed\" ToState=\"Open\" Event=\"evOpen\"/>"
				+ "<Transition FromState=\"Open\" ToState=\"Closed\" Event=\"evClose\"/></StateChart>");
		String out = codegen("evOpen\nevClose\n", "-s", "-p", "SSC", "door.xml").out;
		String opening = out.substring(out.indexOf("msg: evOpen"), out.indexOf("msg: evClose"));
		String closing = out.substring(out.indexOf("msg: evClose"));
		assertTrue(opening.contains("enterOpen();") && !opening.contains("leaveOpen"), out);
		assertTrue(closing.contains("leaveOpen();"), out);
	}

	@Test
	void failedGenerationExitsOneWithItsMessage() throws Exception {
		oven();
		// The SSC parser rejects -A with exit code 1 and a message on stderr.
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-A", "-p", "SSC", "oven.xml");
		assertEquals(1, p.exitCode, p.toString());
		assertTrue(p.err.contains("does not support code generation from activity diagrams"), p.toString());
	}

	@Test
	void outputNameWithoutOIsTheModelNameUpToItsFirstDot() throws Exception {
		// Both the folder and the file name contain dots. The output must be named from the file
		// name up to its first dot ("oven") and written beside the model in models.v1. decls.h
		// then declares what the oven's actions use, so oven.c compiles on its own.
		File sub = new File(dir, "models.v1");
		sub.mkdir();
		Files.copy(new File("samples/oven.xml").toPath(), new File(sub, "oven.v2.xml").toPath());
		codegen(null, "-p", "SSC", "./models.v1/oven.v2.xml");
		assertTrue(new File(sub, "oven.c").isFile(), String.join(" ", sub.list()));
		Files.writeString(new File(sub, "decls.h").toPath(), "extern int lamp, power; int doorClosed(void); void beep(void);\n");
		CodegenProcess gcc = CodegenProcess.run(sub, null, "gcc", "-c", "-include", "decls.h", "oven.c");
		assertEquals(0, gcc.exitCode, gcc.toString());
	}
}
