package statediagram.coverage.cycleDetector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;

/** codegen.Main -cL<n> prints the elementary cycles of the machine after generating its code. */
class LoopDetectionTest {

	@TempDir
	File dir;

	@Test
	void loopDetectionPrintsExactlyTheLoopsOfTheMachine() throws Exception {
		File model = CodegenProcess.resource("models/loops_counter.xml", dir);
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "SSC", "-cL3", "-o",
				new File(dir, "x").getPath(), model.getName());
		assertEquals(0, p.exitCode, p.toString());
		assertTrue(new File(dir, "x.c").isFile(), p.toString());
		// every printed line made only of state names joined by " -> " is a cycle
		List<String> cycles = new ArrayList<>();
		for (String line : p.out.split("\\R")) {
			if (line.matches("(Idle|Running|Off)( -> (Idle|Running|Off))*"))
				cycles.add(line);
		}
		assertEquals(List.of("Idle -> Running", "Running"), cycles, p.toString());
	}
}
