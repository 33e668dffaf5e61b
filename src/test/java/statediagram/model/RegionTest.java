package statediagram.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;

/**
 * A state with two orthogonal regions, simulated on the command line (-s): one event moves both
 * regions. The C code of the same model is checked in CGenerationTest.
 */
class RegionTest {

	@TempDir
	File dir;

	@Test
	void anEventMovesBothRegions() throws Exception {
		CodegenProcess.resource("models/c_fan.xml", dir);
		CodegenProcess p = CodegenProcess.codegen(dir, "evOn\nevUp\nDUMP\nevGo\nDUMP\n", "-s", "-p", "SSC", "c_fan.xml");
		assertEquals(0, p.exitCode, p.toString());
		List<Set<String>> dumps = p.out.lines().filter(l -> l.startsWith("Innermost active state is: "))
				.map(l -> Set.of(l.substring(27).split(" "))).collect(Collectors.toList());
		assertEquals(List.of(Set.of("Stopped", "Fast"), Set.of("Running", "Slow")), dumps, p.toString());
	}

	@Test
	void compositeInitialChildrenAreNotInnermostStates() throws Exception {
		// Outer starts in Par (two regions); region R2 starts in the composite Comp.
		CodegenProcess.resource("models/sim_nested.xml", dir);
		CodegenProcess p = CodegenProcess.codegen(dir, "DUMP\nev1\nev2\nDUMP\n", "-s", "-p", "SSC", "sim_nested.xml");
		assertEquals(0, p.exitCode, p.toString());
		List<Set<String>> dumps = p.out.lines().filter(l -> l.startsWith("Innermost active state is: "))
				.map(l -> Set.of(l.substring(27).split(" "))).collect(Collectors.toList());
		assertEquals(List.of(Set.of("A1", "C1"), Set.of("B1", "C2")), dumps, p.toString());
	}

	@Test
	void aCompositeInitialChildIsNotAnInnermostState() throws Exception {
		// Outer starts in the composite Mid, which starts in Leaf1.
		CodegenProcess.resource("models/sim_composite.xml", dir);
		CodegenProcess p = CodegenProcess.codegen(dir, "DUMP\nevNext\nDUMP\n", "-s", "-p", "SSC", "sim_composite.xml");
		assertEquals(0, p.exitCode, p.toString());
		assertTrue(p.out.contains("Innermost active state is: Leaf1\n") && p.out.contains("Innermost active state is: Leaf2\n"), p.toString());
	}
}
