/*
 * Checks that the -A job turns a UML activity into C code. A parameterized test reads one sample
 * for each parser type, looks for the expected case labels and action code, and compiles the
 * result with gcc against a header that declares the called functions. The other tests build small
 * UMODEL documents from HEAD, node, edge and TAIL. generateAndRun then writes the document,
 * generates the code, links it with a counting main and runs it under a five-second timeout. An
 * activity whose generated loop never ends therefore fails instead of hanging, and results are
 * compared on the lines that main prints.
 */
package activitydiagram.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import codegen.CodegenProcess;

/**
 * Job 4: -A reads the activity "Regulate" of class Pkg:Ctrl in each format's sample
 * (models/parsers): initial node, action Measure, decision TooCold with guards "t &lt; 18" and
 * else, actions Heat and Idle, final node Done. The C it generates holds them and compiles.
 */
class ActivityFormatTest {

	/**
	 * JUnit gives each test a fresh folder. CodegenProcess runs every command with this folder as
	 * its working directory, so relative names such as "a.xml", "decls.h" and
	 * "x_Regulate_activities.c" resolve inside it.
	 */
	@TempDir
	File dir;

	/**
	 * Each CSV row supplies the -p parser type and the sample's file name, which arrive as type
	 * and sample.
	 */
	@ParameterizedTest(name = "-A -p {0}")
	@CsvSource({
		"EA,      ea_activity.xml",
		"UMODEL,  umodel_activity.xml",
		"Modelio, modelio_activity.xmi" })
	void activityIsReadIntoCompilableC(String type, String sample) throws Exception {
		// resource copies the sample from the test class path into dir and throws IOException when
		// the sample is absent.
		File model = CodegenProcess.resource("models/parsers/" + sample, dir);
		// The -o prefix "x" is an absolute path inside dir, so the expected output file is that
		// prefix joined with the activity name Regulate and "_activities.c".
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-A", "-p", type, "-t", "Pkg:Ctrl", "-l", "CX", "-o",
				new File(dir, "x").getPath(), model.getPath());
		// The message is the process's toString, so a failure shows the exit code, stdout and
		// stderr together.
		assertEquals(0, p.exitCode, p.toString());
		File c = new File(dir, "x_Regulate_activities.c");
		assertTrue(c.isFile(), "no x_Regulate_activities.c written\n" + p);
		String code = Files.readString(c.toPath());
		// The texts cover the entry function, each node's case label, the action bodies, the guard
		// turned into a C if, and the jump to the final node. Matching is by exact substring, so
		// "id=REGULATE_DONE;" (without spaces, unlike the other assignments) depends on the exact
		// spacing of the output.
		for (String text : List.of("Regulate(", "id = REGULATE_MEASURE;", "case REGULATE_MEASURE:", "t = readTemp();",
				"if(t < 18){", "id = REGULATE_HEAT;", "id = REGULATE_IDLE;", "case REGULATE_HEAT:", "heaterOn();",
				"case REGULATE_IDLE:", "heaterOff();", "id=REGULATE_DONE;", "case REGULATE_DONE:"))
			assertTrue(code.contains(text), text + " missing in\n" + code);

		// The generated code uses t, readTemp, heaterOn and heaterOff without declaring them. gcc
		// -include puts decls.h in front of the source, and -c compiles without linking, so no
		// definitions are needed.
		Files.writeString(new File(dir, "decls.h").toPath(),
				"extern int t; int readTemp(void); void heaterOn(void); void heaterOff(void);\n");
		CodegenProcess gcc = CodegenProcess.run(dir, null, "gcc", "-c", "-include", "decls.h", "x_Regulate_activities.c");
		assertEquals(0, gcc.exitCode, gcc.toString());
	}

	/**
	 * HEAD opens model Root, package Pkg, class Ctrl and activity Regulate, which together match
	 * the target "Pkg:Ctrl" and the file name. TAIL closes those five elements in reverse order,
	 * so an activity body goes between the two.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xmi:XMI xmlns:xmi=\"http://schema.omg.org/spec/XMI/2.1\" xmlns:uml=\"http://schema.omg.org/spec/UML/2.1\">"
			+ "<uml:Model xmi:id=\"m\" name=\"Root\"><packagedElement xmi:type=\"uml:Package\" xmi:id=\"p\" name=\"Pkg\">"
			+ "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"c\" name=\"Ctrl\">"
			+ "<ownedBehavior xmi:type=\"uml:Activity\" xmi:id=\"act\" name=\"Regulate\">\n";
	private static final String TAIL = "</ownedBehavior></packagedElement></packagedElement></uml:Model></xmi:XMI>\n";

	/**
	 * The in and out arguments are space-separated edge ids, and each becomes an incoming or
	 * outgoing idref. For example, "f2 f5" yields two incoming elements, while "" splits into one
	 * empty string, which is skipped, so no element is added. The body is added as an attribute
	 * only when it is not null, which is the case for actions.
	 */
	private static String node(String type, String id, String name, String body, String in, String out) {
		StringBuilder b = new StringBuilder("<node xmi:type=\"uml:" + type + "\" xmi:id=\"" + id + "\" name=\"" + name + "\""
				+ (body == null ? "" : " body=\"" + body + "\"") + ">");
		for (String e : in.split(" "))
			if (!e.isEmpty())
				b.append("<incoming xmi:idref=\"" + e + "\"/>");
		for (String e : out.split(" "))
			if (!e.isEmpty())
				b.append("<outgoing xmi:idref=\"" + e + "\"/>");
		return b + "</node>\n";
	}

	/**
	 * The guard text goes into the value attribute as written, so callers pass "&lt;" already
	 * escaped. Its id is "g" plus the edge id, which keeps it unique for each edge.
	 */
	private static String edge(String id, String source, String target, String guard) {
		return "<edge xmi:type=\"uml:ControlFlow\" xmi:id=\"" + id + "\" source=\"" + source + "\" target=\"" + target + "\">"
				+ (guard == null ? "" : "<guard xmi:type=\"uml:OpaqueExpression\" xmi:id=\"g" + id + "\" value=\"" + guard + "\"/>")
				+ "</edge>\n";
	}

	/** Generates C from the activity, links it with a main that counts readTemp calls and runs it. */
	private String generateAndRun(String activity, String readTemp) throws Exception {
		Files.writeString(new File(dir, "a.xml").toPath(), HEAD + activity + TAIL);
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-A", "-p", "UMODEL", "-t", "Pkg:Ctrl", "-l", "CX", "-o", "x", "a.xml");
		assertEquals(0, p.exitCode, p.toString());
		Files.writeString(new File(dir, "decls.h").toPath(),
				"extern int t; int readTemp(void); void heaterOn(void); void heaterOff(void);\n");
		// main.c defines t and a counter n. readTemp returns the caller's C expression, which may
		// advance n, so the expression both sets the temperature sequence and counts the calls.
		// main runs Regulate once and prints "done n".
		Files.writeString(new File(dir, "main.c").toPath(), "#include <stdio.h>\nint t; static int n;\n"
				+ "int readTemp(void){ return " + readTemp + "; }\nvoid heaterOn(void){ printf(\"on\\n\"); }\n"
				+ "void heaterOff(void){ printf(\"off\\n\"); }\nint Regulate(void);\n"
				+ "int main(void){ Regulate(); printf(\"done %d\\n\", n); return 0; }\n");
		CodegenProcess gcc = CodegenProcess.run(dir, null, "gcc", "-include", "decls.h", "-o", "a.out", "main.c",
				"x_Regulate_activities.c");
		assertEquals(0, gcc.exitCode, gcc.toString());
		// timeout stops a.out after five seconds with a non-zero status. The assertion then fails
		// with the generated source appended, instead of the test hanging.
		CodegenProcess run = CodegenProcess.run(dir, null, "timeout", "5", "./a.out");
		assertEquals(0, run.exitCode, "generated activity does not end\n" + run
				+ Files.readString(new File(dir, "x_Regulate_activities.c").toPath()));
		return run.out;
	}

	/** Loop: Measure and Heat lead to a merge node in front of the decision TooCold. */
	@Test
	void loopThroughAMergeIntoADecisionEnds() throws Exception {
		// Trace of "n++ < 3 ? 10 : 20": Measure reads 10 (n=1), which is too cold, so Heat prints
		// "on" and reads 10 (n=2). Passing through the merge back to the decision gives "on" and
		// 10 (n=3), then "on" and 20 (n=4). The else branch then leads to Done, giving three "on"
		// lines and "done 4".
		String out = generateAndRun(node("InitialNode", "n0", "Start", null, "", "f1")
				+ node("OpaqueAction", "n1", "Measure", "t = readTemp();", "f1", "f2")
				+ node("MergeNode", "m1", "Again", null, "f2 f5", "f7")
				+ node("DecisionNode", "n2", "TooCold", null, "f7", "f3 f4")
				+ node("OpaqueAction", "n3", "Heat", "heaterOn(); t = readTemp();", "f3", "f5")
				+ node("ActivityFinalNode", "n5", "Done", null, "f4", "")
				+ edge("f1", "n0", "n1", null) + edge("f2", "n1", "m1", null) + edge("f7", "m1", "n2", null)
				+ edge("f3", "n2", "n3", "t &lt; 18") + edge("f4", "n2", "n5", "else") + edge("f5", "n3", "m1", null),
				"n++ < 3 ? 10 : 20");
		assertEquals("on\non\non\ndone 4\n", out);
	}

	/** If without else: the else branch of the decision goes straight to the merge node in front of Done. */
	@Test
	void decisionBranchIntoAMergeEnds() throws Exception {
		// "20 + n++" returns 20 on the first call, so t < 18 is false. The else edge goes straight
		// to the merge and on to Done: no "on" line, and "done 1".
		String out = generateAndRun(node("InitialNode", "n0", "Start", null, "", "f1")
				+ node("OpaqueAction", "n1", "Measure", "t = readTemp();", "f1", "f2")
				+ node("DecisionNode", "n2", "TooCold", null, "f2", "f3 f4")
				+ node("OpaqueAction", "n3", "Heat", "heaterOn();", "f3", "f5")
				+ node("MergeNode", "m1", "Join", null, "f4 f5", "f6")
				+ node("ActivityFinalNode", "n5", "Done", null, "f6", "")
				+ edge("f1", "n0", "n1", null) + edge("f2", "n1", "n2", null) + edge("f3", "n2", "n3", "t &lt; 18")
				+ edge("f4", "n2", "m1", "else") + edge("f5", "n3", "m1", null) + edge("f6", "m1", "n5", null),
				"20 + n++");
		assertEquals("done 1\n", out);
	}

	/** Measure branches by guards itself; combining it with the action after one branch must keep the other branch. */
	@Test
	void actionWithTwoGuardedEdgesKeepsBothBranches() throws Exception {
		// Measure carries both guarded edges itself, with no decision node. With readTemp
		// returning 0 first, the run takes only the Heat branch, which is why the Idle branch is
		// checked in the source text below.
		String activity = node("InitialNode", "n0", "Start", null, "", "f1")
				+ node("OpaqueAction", "n1", "Measure", "t = readTemp();", "f1", "f3 f4")
				+ node("OpaqueAction", "n3", "Heat", "heaterOn();", "f3", "f5")
				+ node("OpaqueAction", "n4", "Idle", "heaterOff();", "f4", "f6")
				+ node("ActivityFinalNode", "n5", "Done", null, "f5 f6", "")
				+ edge("f1", "n0", "n1", null) + edge("f3", "n1", "n3", "t &lt; 18") + edge("f4", "n1", "n4", "else")
				+ edge("f5", "n3", "n5", null) + edge("f6", "n4", "n5", null);
		generateAndRun(activity, "n++");
		String code = Files.readString(new File(dir, "x_Regulate_activities.c").toPath());
		assertTrue(code.contains("if(t < 18){") && code.contains("heaterOn();") && code.contains("heaterOff();"), code);
	}
}
