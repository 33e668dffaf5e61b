/*
 * Generates the lamp model for each -l target through a forked codegen. Where the compiler or
 * interpreter is available (javac, python3, lua5.4, rustc), a driver sends evOn and then evToggle,
 * and the printed top and inner states are compared. C# and Swift output is checked only as text.
 * Further tests use the fan model, a one-state model, SSC round-tripping and Rust attributes from
 * a user configuration. @BeforeEach copies a fresh lamp model for each test, and a test may
 * replace model before generating.
 */
package codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per target language (-l): the lamp model is generated, compiled where this machine has
 * the compiler, and run on evOn, evToggle, which ends in On/Bright. C and C++ have their own tests.
 */
class TargetLanguageTest {

	@TempDir
	File dir;

	/**
	 * This is the copy in dir. generate passes only its name, because the process runs in dir.
	 */
	File model;

	@BeforeEach
	void copyModel() throws Exception {
		model = CodegenProcess.resource("models/lang_lamp.xml", dir);
	}

	/**
	 * Extra options such as "-U attr.cfg" go in front of the fixed arguments. For example, -o lamp
	 * gives lamp.java, lamp.py or lamp.rs.
	 */
	private String generate(String language, String out, String... options) throws Exception {
		List<String> args = new ArrayList<>(List.of(options));
		args.addAll(List.of("-p", "SSC", "-l", language, "-o", out, model.getName()));
		CodegenProcess p = CodegenProcess.codegen(dir, null, args.toArray(new String[0]));
		assertEquals(0, p.exitCode, p.toString());
		return p.out;
	}

	private String read(String file) throws Exception {
		return Files.readString(new File(dir, file).toPath());
	}

	/**
	 * Stdout is compared after strip. Compile steps pass "" because they must print nothing and
	 * exit with code 0.
	 */
	private void assertRuns(String expected, String... cmd) throws Exception {
		CodegenProcess p = CodegenProcess.run(dir, null, cmd);
		assertEquals(0, p.exitCode, p.toString());
		assertEquals(expected, p.out.strip(), p.toString());
	}

	@Test
	void java() throws Exception {
		generate("JAVA", "lamp");
		Files.writeString(new File(dir, "Run.java").toPath(), "public class Run { public static void main(String[] a) {\n"
				+ " lamp m = new lamp(); m.initialize();\n"
				+ " m.processEvent(lamp.Events.evOn); m.processEvent(lamp.Events.evToggle);\n"
				+ " System.out.println(m.isInOn() + \" \" + m.isInBright()); } }\n");
		// javac compiles the generated class together with the driver. The run then prints isInOn
		// and isInBright, which must both be true.
		assertRuns("", "javac", "lamp.java", "Run.java");
		assertRuns("true true", "java", "-cp", ".", "Run");
	}

	@Test
	void python() throws Exception {
		generate("PYTHON", "lamp");
		// python3 -c searches the working directory, so "from lamp import lamp" finds the
		// generated lamp.py in dir.
		assertRuns("On Bright", "python3", "-c",
				"from lamp import lamp\nm = lamp()\nm.processEvent('evOn')\nm.processEvent('evToggle')\nprint(m.stateVar, m.stateVarOn)");
	}

	@Test
	void lua() throws Exception {
		generate("LUA", "lamp");
		// Lua's print separates values with a tab, hence "On\tBright". Events are passed as tables
		// with an event field.
		assertRuns("On\tBright", "lua5.4", "-e",
				"dofile('lamp.lua') m = lamp:new() m:processEvent({event = m.events.evOn}) m:processEvent({event = m.events.evToggle}) print(m.stateVar, m.stateVarOn)");
	}

	@Test
	void rust() throws Exception {
		generate("RUST", "lamp");
		// include! pastes lamp.rs into main.rs, and def_fsm! is invoked with the arguments the
		// generated file expects. The two zeros fill handle_event's further parameters.
		Files.writeString(new File(dir, "main.rs").toPath(), "include!(\"lamp.rs\");\ndef_fsm!(u8, u8);\n"
				+ "fn main() { let mut m = Lamp::default();\n"
				+ " for ev in [LampEvents::evOn, LampEvents::evToggle] { m.handle_event(ev, 0, 0); }\n"
				+ " println!(\"{} {}\", m.state_var, m.state_varOn); }\n");
		// "-A warnings" silences all warnings, so only errors would print output and fail the
		// empty-output check.
		assertRuns("", "rustc", "-A", "warnings", "main.rs", "-o", "lamprs");
		assertRuns("On Bright", "./lamprs");
	}

	@Test
	void csharpAndSwiftHoldTheMachine() throws Exception {
		// No C# or Swift compiler here: check the machine's states, events and handler.
		generate("CSHARP", "lamp");
		// These are plain substring checks of the state enum, the event and the nested state
		// assignment.
		String cs = read("lamp.cs");
		assertTrue(cs.contains("public class lamp") && cs.contains("enum States") && cs.contains("evToggle"), cs);
		assertTrue(cs.contains("case States.Dim:") && cs.contains("stateVarOn = States.Bright"), cs);
		generate("SWIFT", "lamp");
		String swift = read("lamp.swift");
		assertTrue(swift.contains("class lamp") && swift.contains("func processEvent"), swift);
		assertTrue(swift.contains("case .Dim:") && swift.contains("stateVarOn = States.Bright"), swift);
	}

	@Test
	void swiftRegionHandlersTakeTheMessageAndCsharpFindsBothTopLeaves() throws Exception {
		// The fan's top level has two leaves, Off and On; On holds the regions Motor and Blade.
		model = CodegenProcess.resource("models/c_fan.xml", dir);
		// The fan model replaces the lamp for this test only, because @BeforeEach copies the lamp
		// again for the next one.
		generate("SWIFT", "fan");
		String swift = read("fan.swift");
		assertTrue(swift.contains("func processEvent( msg : Events ) -> Int {"), swift);
		assertTrue(swift.contains("func fanMotor(msg : Events) -> Int {") && swift.contains("fanMotor( msg : msg )"), swift);
		generate("CSHARP", "fan");
		// Removing all whitespace makes the check independent of line breaks and indentation in
		// the C# output.
		String cs = read("fan.cs").replaceAll("\\s", "");
		assertTrue(cs.contains("if(IsInOn()){returnStates.On;}elseif(IsInOff()){returnStates.Off;}else"), cs);
	}

	@Test
	void sscOutputIsReadBack() throws Exception {
		// The SSC target writes copy.xml, which the SSC parser then reads back and simulates.
		generate("SSC", "copy");
		String ssc = read("copy.xml");
		assertTrue(ssc.contains("Name=\"Bright\"") && ssc.contains("Event=\"evToggle\""), ssc);
		// The written model is read again and simulated.
		CodegenProcess p = CodegenProcess.codegen(dir, "evOn\nevToggle\nDUMP\n", "-s", "-p", "SSC", "copy.xml");
		assertEquals(0, p.exitCode, p.toString());
		assertTrue(p.out.contains("Innermost active state is: Bright"), p.toString());
	}

	@Test
	void rustStructTakesMacroFieldsBesideConfiguredAttributes() throws Exception {
		// Attribute 0 is counter, a u32 defaulting to 7. The macro call below adds speed, a u16
		// set to 3, so the struct must hold both and print "On Bright 3 7".
		Files.writeString(new File(dir, "attr.cfg").toPath(),
				"INSTANCE_ATTRIBUTE_0=counter\nINSTANCE_ATTRIBUTE_TYPE_0=u32\nINSTANCE_ATTRIBUTE_DEFAULT_VALUE_0=7\n");
		generate("RUST", "lamp", "-U", "attr.cfg");
		Files.writeString(new File(dir, "main.rs").toPath(), "include!(\"lamp.rs\");\ndef_fsm!(u8, u8, speed: u16 = 3);\n"
				+ "fn main() { let mut m = Lamp::default();\n"
				+ " for ev in [LampEvents::evOn, LampEvents::evToggle] { m.handle_event(ev, 0, 0); }\n"
				+ " println!(\"{} {} {} {}\", m.state_var, m.state_varOn, m.speed, m.counter); }\n");
		assertRuns("", "rustc", "-A", "warnings", "main.rs", "-o", "lamprs");
		assertRuns("On Bright 3 7", "./lamprs");
	}

	@Test
	void swiftWithoutEventsDeclaresTheNoMessageCase() throws Exception {
		// The model has one state and no events, yet the Swift Events enum must still declare a
		// case whose name carries the upper-cased output name.
		Files.writeString(new File(dir, "one.xml").toPath(), "<StateChart Version=\"1.0\"><InitState Id=\"I\"/><State Name=\"A\"/>"
				+ "<Transition FromState=\"I\" ToState=\"A\"/></StateChart>");
		CodegenProcess g = CodegenProcess.codegen(dir, null, "-p", "SSC", "-l", "SWIFT", "-o", "one", "one.xml");
		assertEquals(0, g.exitCode, g.toString());
		String swift = read("one.swift");
		assertTrue(swift.contains("enum Events : Int {\n        case ONE_NO_MSG\n"), swift);
	}
}
