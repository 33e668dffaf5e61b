package statediagram.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

	/** Simulates models/name on the command line and returns the innermost states of each DUMP. */
	private List<Set<String>> dumps(String name, String events) throws Exception {
		CodegenProcess.resource("models/" + name, dir);
		CodegenProcess p = CodegenProcess.codegen(dir, events, "-s", "-p", "SSC", name);
		assertEquals(0, p.exitCode, p.toString());
		return p.out.lines().filter(l -> l.startsWith("Innermost active state is: "))
				.map(l -> Set.of(l.substring(27).split(" "))).collect(Collectors.toList());
	}

	@Test
	void anEventMovesBothRegions() throws Exception {
		assertEquals(List.of(Set.of("Stopped", "Fast"), Set.of("Running", "Slow")),
				dumps("c_fan.xml", "evOn\nevUp\nDUMP\nevGo\nDUMP\n"));
	}

	@Test
	void compositeInitialChildrenAreNotInnermostStates() throws Exception {
		// Outer starts in Par (two regions); region R2 starts in the composite Comp.
		assertEquals(List.of(Set.of("A1", "C1"), Set.of("B1", "C2")), dumps("sim_nested.xml", "DUMP\nev1\nev2\nDUMP\n"));
	}

	@Test
	void aCompositeInitialChildIsNotAnInnermostState() throws Exception {
		// Outer starts in the composite Mid, which starts in Leaf1.
		assertEquals(List.of(Set.of("Leaf1"), Set.of("Leaf2")), dumps("sim_composite.xml", "DUMP\nevNext\nDUMP\n"));
	}
}
