/*
 * Each -p format's sample goes through generate, and the C text it returns is checked for each
 * state's case label and for the events, guard and code, then compiled with a forced-include
 * declarations header. generate is shared by all tests: it copies a sample, applies text
 * replacements in pairs, runs -p type [-t path] -l CX -o dir/x and returns x.c. The other tests
 * use those replacements to build small model variants that each test one parser rule. The CADIFRA
 * junction test also edits its model again in place and runs the generator a second time with the
 * output stem y.
 */
package statediagram.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import codegen.CodegenProcess;

/**
 * Job 3: every -p input format reads its sample (models/parsers) into the same machine, which the
 * C back end writes out. Each sample holds: initial states, Idle and the composite Cooking with
 * Heating and Holding, events evStart/evHot/evStop, guard doorClosed(), transition actions
 * beep()/stopTimer(), entry code lampOff()/heatOn() and exit code heatOff().
 */
class InputFormatTest {

	/**
	 * A new folder is made for each test and for each row of the parameterized test.
	 */
	@TempDir
	File dir;

	/**
	 * The CADIFRA row leaves classPath blank, which CsvSource passes as null, so generate adds no
	 * -t option.
	 */
	@ParameterizedTest(name = "-p {0}")
	@CsvSource({
		"CADIFRA,  ,               cadifra.cdd",
		"EA,       Pkg:Oven,       ea.xml",
		"MD,       Model:Pkg:Oven, md.xml",
		"UMODEL,   Pkg:Oven,       umodel.xml",
		"ARGOUML,  Model:Pkg:Oven, argouml.xmi",
		"VP,       Pkg:Oven,       vp.xml",
		"Modelio,  Pkg:Oven,       modelio.xmi",
		"MM,       Pkg:Oven,       metamill.xmi",
		"StarUML,  Pkg:Oven,       staruml.xmi" })
	void sampleIsReadIntoCompilableC(String type, String classPath, String sample) throws Exception {
		String code = generate(type, classPath, "parsers/" + sample);
		// Each state must show up as a case label in the generated switch code.
		for (String state : List.of("Idle", "Cooking", "Heating", "Holding"))
			assertTrue(code.contains("case " + state + ":"), "state " + state + " missing in\n" + code);
		for (String text : List.of("evStart", "evHot", "evStop", "doorClosed()", "beep();", "stopTimer();",
				"lampOff();", "heatOn();", "heatOff();"))
			assertTrue(code.contains(text), text + " missing in\n" + code);

		// decls.h declares every function the model calls so gcc meets no undeclared calls; -c
		// skips linking, so no definitions are needed.
		Files.writeString(new File(dir, "decls.h").toPath(), "void lampOff(void); void heatOn(void); void heatOff(void);"
				+ " void beep(void); void stopTimer(void); int doorClosed(void);\n");
		CodegenProcess gcc = CodegenProcess.run(dir, null, "gcc", "-c", "-include", "decls.h", "x.c");
		assertEquals(0, gcc.exitCode, gcc.toString());
	}

	/** Copies models/sample into dir with texts replaced (from, to, ...), runs -p type -l CX and returns x.c. */
	private String generate(String type, String classPath, String sample, String... fromTo) throws Exception {
		File model = CodegenProcess.resource("models/" + sample, dir);
		String text = Files.readString(model.toPath());
		// fromTo is read in pairs, so it must have an even length; with an odd length, fromTo[i +
		// 1] throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fromTo.length; i += 2) {
			// replace changes every occurrence, and the pairs apply in order, so a later pair also
			// sees text that an earlier pair inserted.
			assertTrue(text.contains(fromTo[i]), fromTo[i]);
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		Files.writeString(model.toPath(), text);
		List<String> args = new ArrayList<>(List.of("-p", type));
		// A null classPath leaves out -t, as the CADIFRA row and tests need.
		if (classPath != null)
			args.addAll(List.of("-t", classPath));
		args.addAll(List.of("-l", "CX", "-o", new File(dir, "x").getPath(), model.getPath()));
		CodegenProcess p = CodegenProcess.codegen(dir, null, args.toArray(new String[0]));
		assertEquals(0, p.exitCode, p.toString());
		File c = new File(dir, "x.c");
		// A zero exit code alone does not prove that x.c was written.
		assertTrue(c.isFile(), "no x.c written\n" + p);
		return Files.readString(c.toPath());
	}

	@Test
	void argoUmlClassInNestedPackageIsFound() throws Exception {
		// The first pair wraps Pkg's opening tag inside Outer's. The second turns each closing tag
		// into two, so the tags only stay balanced if the sample closes one package.
		String code = generate("ARGOUML", "Model:Outer:Pkg:Oven", "parsers/argouml.xmi",
				"<UML:Package xmi.id=\"p\" name=\"Pkg\">",
				"<UML:Package xmi.id=\"po\" name=\"Outer\"><UML:Namespace.ownedElement><UML:Package xmi.id=\"p\" name=\"Pkg\">",
				"</UML:Package>", "</UML:Package></UML:Namespace.ownedElement></UML:Package>");
		assertTrue(code.contains("case Heating:"), code);
	}

	@Test
	void metamillMetaElementWithPlainIdrefIsRead() throws Exception {
		// The variant refers from metaElement to s1 with a plain idref attribute instead of
		// xmi:idref.
		String code = generate("MM", "Pkg:Oven", "parsers/metamill.xmi", "<metaElement xmi:idref=\"s1\">", "<metaElement idref=\"s1\">");
		assertTrue(code.contains("lampOff();"), code);
	}

	@Test
	void cadifraTransitionTextWithBlanksAroundSlashGivesCleanAction() throws Exception {
		// The check fails if the blank and slash before beep(); end up in the action.
		String code = generate("CADIFRA", null, "parsers/cadifra.cdd", "evStart[doorClosed()]/beep();", "evStart[doorClosed()] / beep();");
		assertTrue(code.contains("beep();") && !code.contains("/ beep();"), code);
	}

	@Test
	void cadifraJunctionJoinsItsIncomingTransitionsButNotOneFromAChoice() throws Exception {
		// The existing t5 opening tag is an anchor: the junction j1 and the transitions t6 (s1 to
		// j1 on evGo) and t7 (j1 to s2 with joined()) are inserted before it.
		String t5 = "<Transition id=\"t5\">";
		String code = generate("CADIFRA", null, "parsers/cadifra.cdd", t5, "<State id=\"j1\"><Text>(j1)</Text></State>"
				+ cadifraTransition("t6", "s1", "j1", "evGo") + cadifraTransition("t7", "j1", "s2", "/joined();") + t5);
		assertTrue(code.contains("joined();"), code);

		// The same junction entered from a choice breaks the junction rules
		File model = new File(dir, "cadifra.cdd");
		// t6 is swapped for a choice c1 (text <c1>, escaped) with t6 from s1 to c1, t8 to j1 under
		// [a()] and t9 to s2 under [else].
		Files.writeString(model.toPath(), Files.readString(model.toPath()).replace(cadifraTransition("t6", "s1", "j1", "evGo"),
				"<State id=\"c1\"><Text>&lt;c1&gt;</Text></State>" + cadifraTransition("t6", "s1", "c1", "evGo")
						+ cadifraTransition("t8", "c1", "j1", "[a()]") + cadifraTransition("t9", "c1", "s2", "[else]")));
		// The stem y keeps this run's output apart from the x files the first run wrote.
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-p", "CADIFRA", "-l", "CX", "-o", new File(dir, "y").getPath(), model.getPath());
		assertTrue(p.exitCode != 0 && p.toString().contains("M1046"), p.toString());
	}

	/**
	 * The from state goes into the End with Type="1", the to state into the End with Type="2", and
	 * text into the FreeText of one segment.
	 */
	private static String cadifraTransition(String id, String from, String to, String text) {
		return "<Transition id=\"" + id + "\"><End Type=\"1\" State=\"" + from + "\"/><End Type=\"2\" State=\"" + to
				+ "\"/><Segment><Anchor><FreeText><Text>" + text + "</Text></FreeText></Anchor></Segment></Transition>";
	}

	@Test
	void eaCommentOwnedByStateSetsItsCompartment() throws Exception {
		String entry = "<entry xmi:type=\"uml:Activity\" xmi:id=\"e1\" name=\"lampOff();\"/>";
		// &#10; is an XML newline, so the comment body reads compartment:, then onExit: lampOn();
		// on the next line.
		String code = generate("EA", "Pkg:Oven", "parsers/ea.xml", entry, entry
				+ "<ownedComment xmi:type=\"uml:Comment\" xmi:id=\"cm1\" body=\"compartment:&#10;onExit: lampOn();\"/>");
		assertTrue(code.contains("lampOn();"), code);
	}

	@Test
	void sscTransitionMarkedNotConditionalStaysAnEvent() throws Exception {
		// The check requires a test of msg against evStart even with IsConditional="False" set.
		String code = generate("SSC", null, "c_oven.xml", "Event=\"evStart\"/>",
				"Event=\"evStart\" IsConditional=\"False\" IsExternallyDefined=\"False\"/>");
		assertTrue(code.contains("msg==(X_EVENT_T)evStart"), code);
	}

	@Test
	void umodelCompartmentSplitsAtStateKeywords() throws Exception {
		String entry = "<entry xmi:type=\"uml:Activity\" xmi:id=\"e1\" name=\"lampOff();\"/>";
		String code = generate("UMODEL", "Pkg:Oven", "parsers/umodel.xml", entry, entry + "<ownedComment xmi:type=\"uml:Comment\""
				+ " xmi:id=\"cm1\" body=\"compartment:&#10;onExit: lampOn();&#10;onEvent: evTick/tick();\"/>");
		// The compartment text has to be split at onExit: and onEvent:, with neither keyword left
		// in the C code.
		assertTrue(code.contains("lampOn();") && code.contains("tick();") && !code.contains("onEvent:"), code);
	}

	@Test
	void eaExtensionWithoutEntryCodeIsAccepted() throws Exception {
		// The appended extension lists Idle (s1) with no entry code; lampOff() from the model must
		// still come out.
		String code = generate("EA", "Pkg:Oven", "parsers/ea.xml", "</uml:Model>", "</uml:Model><xmi:Extension extender=\"Enterprise Architect\">"
				+ "<elements><element xmi:idref=\"s1\" xmi:type=\"uml:State\" name=\"Idle\"><extendedProperties tagged=\"0\"/>"
				+ "</element></elements></xmi:Extension>");
		assertTrue(code.contains("lampOff();"), code);
	}
}
