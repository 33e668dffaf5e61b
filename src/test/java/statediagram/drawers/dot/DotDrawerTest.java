/*
 * Parses dot_machine.xml in this JVM through Glue and draws it with Drawer into a DOT body. That
 * body is piped into the external "dot -Tjson", and the JSON is inspected: clusters carry "bb" and
 * nodes do not. The tests cover both layout directions with click-map hit tests built by
 * GraphvizJsonParser, a region drawn in its own diagram, highlight colours for a selected state
 * and for the simulation, and the \dot block that -doxygen writes into generated C. Configuration
 * is a singleton shared by all tests, so @AfterEach removes the display keys one test sets.
 */
package statediagram.drawers.dot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import codegen.CodegenProcess;
import codegen.Configuration;
import codegen.Glue;
import statediagram.drawers.Drawer;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.simulator.json.GraphvizJsonParser;
import statediagram.simulator.json.StateWithCoordinates;
import statediagram.simulator2.HsmSimulation2;

/**
 * Draws an SSC model through Drawer as the inline doxygen graph and the main window do, lays it
 * out with Graphviz (dot -Tjson) and checks the objects the diagram's click map is built from.
 */
class DotDrawerTest {

	@TempDir
	File dir;

	Model model;

	@BeforeEach
	void parseModel() throws Exception {
		// The global Configuration must hold the parser type and the user properties before Glue
		// parses the copied model.
		Configuration.getInstance().setParserType(Configuration.ParserType.SCXML);
		Configuration.getInstance().readUserSpecificProperties();
		Glue glue = new Glue();
		glue.parseInputFile(CodegenProcess.resource("models/dot_machine.xml", dir).getPath());
		model = glue.getModel();
	}

	@AfterEach
	void resetSettings() {
		// The singleton outlives the test, so the two keys are removed to keep later tests on
		// their defaults.
		Configuration.getInstance().getPropertyObject().remove("DisplayEntryExitDoCode");
		Configuration.getInstance().getPropertyObject().remove("ShowStateNotes");
	}

	/** Draws like HsmGen2.createInlineDot, wraps the body and runs dot -Tjson on it. */
	private JsonObject layout(Model m, Drawer drawer, HsmSimulation2 sim, Drawer.HighlightMode mode) throws Exception {
		// draw returns only the graph body, so it is wrapped in a digraph. Any "Warning" on stderr
		// also fails, so DOT that dot merely tolerates is rejected too.
		String dot = "digraph G {\n" + drawer.draw(null, "", m, sim, mode, new ArrayList<StateWithCoordinates>()) + "}\n";
		CodegenProcess p = CodegenProcess.run(dir, dot, "dot", "-Tjson");
		assertEquals(0, p.exitCode, p + "\n--- input\n" + dot);
		assertFalse(p.err.contains("Warning"), p + "\n--- input\n" + dot);
		return JsonParser.parseString(p.out).getAsJsonObject();
	}

	private HsmSimulation2 startedSimulation(Model m) throws Exception {
		HsmSimulation2 sim = new HsmSimulation2();
		// The simulation is started at the tree's root. After start it stands in Idle, which the
		// SIMULATION check relies on.
		sim.init(m.getTree().getRoot(), m);
		return sim;
	}

	/**
	 * With clusters true, only objects that have "bb" are kept. With false, only those without it
	 * are kept. A repeated name keeps the last object.
	 */
	private static Map<String, JsonObject> objectsByName(JsonObject graph, boolean clusters) {
		Map<String, JsonObject> map = new HashMap<String, JsonObject>();
		for (JsonElement e : graph.getAsJsonArray("objects")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("bb") == clusters)
				map.put(o.get("name").getAsString(), o);
		}
		return map;
	}

	/** The click test of ImageComponent2: the first box holding the point, prefix stripped. */
	private static String clickedState(List<StateWithCoordinates> map, float x, float y) {
		for (StateWithCoordinates st : map) {
			if (x >= st.rect.x1 && x <= st.rect.x2 && y >= st.rect.y1 && y <= st.rect.y2) {
				if (st.name.startsWith("struct"))
					return st.name.substring(6);
				if (st.name.startsWith("cluster"))
					return st.name.substring(7);
				return "";
			}
		}
		return null;
	}

	@Test
	void everyLayoutIsAcceptedByDotAndClicksFindTheirState() throws Exception {
		// Entry, exit and do code and state notes are switched on, so that labels are larger and
		// the noteIdle node is drawn.
		Configuration.getInstance().getPropertyObject().setProperty("DisplayEntryExitDoCode", "yes");
		Configuration.getInstance().getPropertyObject().setProperty("ShowStateNotes", "yes");

		for (boolean leftRight : new boolean[] { false, true }) {
			model.setDrawLeftRight(leftRight);
			JsonObject graph = layout(model, new Drawer(Drawer.Drawers.DOT), startedSimulation(model), Drawer.HighlightMode.NOTHING);

			Map<String, JsonObject> clusters = objectsByName(graph, true);
			Map<String, JsonObject> nodes = objectsByName(graph, false);
			// Sorting the names makes the comparison exact. Active must appear as a cluster, never
			// as a struct node.
			assertEquals(List.of("clusterActive", "clusterParallel", "clusterParallel.Left", "clusterParallel.Right", "clusterRunning"),
					clusters.keySet().stream().sorted().toList());
			for (String state : List.of("Idle", "Fast", "Slow", "Paused", "L1", "R1", "Check", "Done"))
				assertTrue(nodes.containsKey("struct" + state), state + " in " + nodes.keySet());
			assertFalse(nodes.containsKey("structActive"));
			assertTrue(nodes.containsKey("noteIdle"));

			// the click map as the diagram builds it, one entry per object in reverse order: a
			// cluster is hit inside its corner, a named node in its middle, and each leads back to
			// its own state; so does the node an edge to or from a composite state ends at
			GraphvizJsonParser parser = new Gson().fromJson(graph, GraphvizJsonParser.class);
			List<StateWithCoordinates> map = new ArrayList<StateWithCoordinates>();
			parser.postProcessGraphviz(map);
			JsonArray objects = graph.getAsJsonArray("objects");
			// Maps each object's _gvid to the state its click should yield, taken from struct and
			// cluster names.
			Map<Integer, String> expected = new HashMap<Integer, String>();
			for (JsonElement e : objects) {
				String name = e.getAsJsonObject().get("name").getAsString();
				if (name.startsWith("struct") || name.startsWith("cluster"))
					expected.put(e.getAsJsonObject().get("_gvid").getAsInt(), name.substring(name.startsWith("struct") ? 6 : 7));
			}
			// For an edge to or from a composite state, lhead or ltail names the cluster while
			// head or tail is the id of the node it ends at. That node's click must yield the
			// cluster's state, so this entry overrides the node's own.
			for (JsonElement e : graph.getAsJsonArray("edges")) {
				JsonObject edge = e.getAsJsonObject();
				if (edge.has("lhead"))
					expected.put(edge.get("head").getAsInt(), edge.get("lhead").getAsString().substring(7));
				if (edge.has("ltail"))
					expected.put(edge.get("tail").getAsInt(), edge.get("ltail").getAsString().substring(7));
			}
			// Objects that are neither states nor edge ends, such as notes, are skipped.
			for (int i = 0; i < objects.size(); i++) {
				int id = objects.get(i).getAsJsonObject().get("_gvid").getAsInt();
				if (!expected.containsKey(id))
					continue;
				// The map lists objects in reverse, so object i is entry size-1-i. For example,
				// with 20 objects, object 0 is map entry 19.
				StateWithCoordinates st = map.get(map.size() - 1 - i);
				boolean box = objects.get(i).getAsJsonObject().has("bb");
				// A cluster is clicked 2 pixels inside its corner, because its middle lies over
				// nested states. A node is clicked in its middle.
				float x = box ? st.rect.x1 + 2 : (st.rect.x1 + st.rect.x2) / 2;
				float y = box ? st.rect.y1 + 2 : (st.rect.y1 + st.rect.y2) / 2;
				assertEquals(expected.get(id), clickedState(map, x, y), st.name + " leftRight=" + leftRight);
			}
		}
	}

	@Test
	void regionInItsOwnTabIsLeftOutOfTheMainDiagramAndDrawnAlone() throws Exception {
		// Marking Left for its own diagram must remove its cluster and L1 from the main graph
		// while keeping Right.
		Region left = model.getRegions().getRegionById("Left");
		left.setDrawInSeparateDiagram(true);

		JsonObject main = layout(model, new Drawer(Drawer.Drawers.DOT), startedSimulation(model), Drawer.HighlightMode.NOTHING);
		assertFalse(objectsByName(main, true).containsKey("clusterParallel.Left"));
		assertFalse(objectsByName(main, false).containsKey("structL1"));
		assertTrue(objectsByName(main, true).containsKey("clusterParallel.Right"));

		// The region itself is drawn as the model, so its graph holds L1 but none of the machine's
		// other states, such as Idle.
		JsonObject tab = layout(left, new Drawer(Drawer.Drawers.DOT), startedSimulation(model), Drawer.HighlightMode.NOTHING);
		assertTrue(objectsByName(tab, false).containsKey("structL1"));
		assertFalse(objectsByName(tab, false).containsKey("structIdle"));
	}

	@Test
	void selectedStateAndActiveStateAreMarked() throws Exception {
		Drawer drawer = new Drawer(Drawer.Drawers.DOT);
		// Only the selected Running cluster turns red. Active stays uncoloured, and the node Idle
		// gets no color at all.
		drawer.setHighlighedState(model.getStateFromId("Running"));
		JsonObject selected = layout(model, drawer, startedSimulation(model), Drawer.HighlightMode.SELECTED_STATE);
		assertEquals("red", objectsByName(selected, true).get("clusterRunning").get("color").getAsString());
		assertNotEquals("red", objectsByName(selected, true).get("clusterActive").get("color").getAsString());
		assertNull(objectsByName(selected, false).get("structIdle").get("color"));

		// after start the simulation stands in Idle; its transition evStart is enabled
		JsonObject simulated = layout(model, new Drawer(Drawer.Drawers.DOT), startedSimulation(model), Drawer.HighlightMode.SIMULATION);
		Map<String, JsonObject> nodes = objectsByName(simulated, false);
		assertEquals("red", nodes.get("structIdle").get("color").getAsString());
		assertNull(nodes.get("structFast").get("color"));
		// Maps object ids to names so that edge tails and heads can be read.
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (JsonElement e : simulated.getAsJsonArray("objects"))
			names.put(e.getAsJsonObject().get("_gvid").getAsInt(), e.getAsJsonObject().get("name").getAsString());
		for (JsonElement e : simulated.getAsJsonArray("edges")) {
			JsonObject edge = e.getAsJsonObject();
			String tail = names.get(edge.get("tail").getAsInt());
			boolean red = edge.has("color") && edge.get("color").getAsString().equals("red");
			// In SIMULATION mode, an edge is red exactly when it leaves structIdle, the active
			// state.
			assertEquals(tail.equals("structIdle"), red, tail + " -> " + names.get(edge.get("head").getAsInt()));
		}
	}

	@Test
	void doxygenOptionPutsAGraphThatDotAcceptsIntoTheCFile() throws Exception {
		File xml = CodegenProcess.resource("models/dot_machine.xml", dir);
		// The region Left is laid out left-right on its own; the machine's graph stays top-down.
		Files.writeString(xml.toPath(), Files.readString(xml.toPath(), StandardCharsets.ISO_8859_1).replace("<Region Name=\"Left\">",
				"<Region Name=\"Left\"><LayoutLRDirection>yes</LayoutLRDirection>"), StandardCharsets.ISO_8859_1);
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "SSC", "-l", "CX", "-doxygen", "-o", "machine", xml.getName());
		assertEquals(0, p.exitCode, p.toString());
		String c = Files.readString(new File(dir, "machine.c").toPath(), StandardCharsets.ISO_8859_1);
		int start = c.indexOf("\\dot\n");
		int end = c.indexOf("\\enddot");
		assertTrue(start >= 0 && end > start, c);
		String graph = c.substring(start + 5, end);
		assertFalse(graph.contains("*/"), graph);
		assertTrue(graph.contains("rankdir=TB;"), graph);

		// Unlike layout, the block is passed whole, because it already contains its own graph
		// header.
		CodegenProcess dot = CodegenProcess.run(dir, graph, "dot", "-Tjson");
		assertEquals(0, dot.exitCode, dot + "\n--- input\n" + graph);
		assertNotNull(objectsByName(JsonParser.parseString(dot.out).getAsJsonObject(), true).get("clusterActive"), dot.out);
	}
}
