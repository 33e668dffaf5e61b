/*
 * The tests run the generator with -p ASTAH, the model path ctrl:Door:Motion and the C back end on
 * a project file in a temp folder. The first checks door.h, door_ext.h and door.c for the expected
 * states, events and code fragments and compiles door.c. The second checks that a missing project
 * file gives exit code 1 with the parser's error and no output. The third edits one transition in
 * the model's text before generating.
 */
package statediagram.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;

/** codegen.Main -p ASTAH reads a state machine through the Astah API stand-in (stubs/). */
class AstahParserTest {

	@TempDir
	File dir;

	@Test
	void generatesCFromTheStateMachineAtTheGivenPath() throws Exception {
		File model = CodegenProcess.resource("models/astah_door.xml", dir);
		// Only the file name is passed; it resolves because the generator runs with dir as its
		// working folder.
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "ASTAH", "-t", "ctrl:Door:Motion", "-l", "CX",
				"-o", new File(dir, "door").getPath(), model.getName());
		assertEquals(0, p.exitCode, p.toString());
		// The -o stem door names all three outputs: door.h, door_ext.h and door.c.
		String h = Files.readString(new File(dir, "door.h").toPath());
		String events = Files.readString(new File(dir, "door_ext.h").toPath());
		String c = Files.readString(new File(dir, "door.c").toPath());
		// states of the top level, of the composite state and the final state
		for (String state : new String[] { "Broken", "Closed", "Closing", "Moving", "Opening" })
			assertTrue(h.contains("    " + state + ",\n"), state + "\n" + h);
		// events of normal, nested and internal transitions
		for (String event : new String[] { "evReverse", "evOpen", "evStop", "evTick" })
			assertTrue(events.contains(event), event + "\n" + events);
		// header comment of the class, entry/exit/do code, the state's comment, transition action,
		// internal transition, nested transitions, choice guard and else branch into the final state
		for (String code : new String[] { "int sensorClosed(void);", "printf(\"lock\\n\");",
				"printf(\"motor on\\n\");", "printf(\"motor off\\n\");", "printf(\"moving\\n\");",
				"printf(\"unlock\\n\");", "printf(\"beep\\n\");", "printf(\"tick\\n\");",
				"if(sensorClosed()){", "Transition from Moving to Closed", "Transition from Moving to Broken",
				"Transition from Opening to Closing", "Transition from Closing to Opening" })
			assertTrue(c.contains(code), code + "\n" + c);
		// -c compiles without linking, so functions the code calls, such as sensorClosed, need no
		// definitions.
		CodegenProcess gcc = CodegenProcess.run(dir, null, "gcc", "-c", "door.c");
		assertEquals(0, gcc.exitCode, gcc.toString());
	}

	@Test
	void missingProjectFileGivesTheParsersErrorExit() throws Exception {
		// No missing.xml is ever written to dir, so the project cannot be found.
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "ASTAH", "-t", "ctrl:Door:Motion", "-l", "CX",
				"-o", new File(dir, "door").getPath(), "missing.xml");
		assertEquals(1, p.exitCode, p.toString());
		assertTrue(p.out.contains("Error: astah* projectNotFoundException"), p.toString());
		// A failed read must leave no partial C file behind.
		assertFalse(new File(dir, "door.c").exists(), p.toString());
	}

	@Test
	void noteOnTransitionKeepsItsEventAndAction() throws Exception {
		File model = CodegenProcess.resource("models/astah_door.xml", dir);
		// &quot; is the XML escape for a double quote, so after parsing the action reads
		// printf("beep\n");.
		String from = "Event=\"evOpen\" Action=\"printf(&quot;beep\\n&quot;);\"/>";
		String text = Files.readString(model.toPath());
		// String.replace silently changes nothing when the text is absent, so the presence is
		// asserted first.
		assertTrue(text.contains(from), from);
		// The self-closing Transition becomes an element with a child: Action="..."><Comment>opens
		// the door</Comment></Transition>.
		Files.writeString(model.toPath(), text.replace(from, from.replace("/>", "><Comment>opens the door</Comment></Transition>")));
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "ASTAH", "-t", "ctrl:Door:Motion", "-l", "CX",
				"-o", new File(dir, "door").getPath(), model.getName());
		assertEquals(0, p.exitCode, p.toString());
		String c = Files.readString(new File(dir, "door.c").toPath());
		// The comment must not take the place of the transition's event test or its action in the
		// C output.
		assertTrue(c.contains("(DOOR_EVENT_T)evOpen") && c.contains("printf(\"beep\\n\");"), c);
	}
}
