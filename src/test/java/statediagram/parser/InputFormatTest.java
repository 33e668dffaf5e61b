package statediagram.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	@TempDir
	File dir;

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
		File model = CodegenProcess.resource("models/parsers/" + sample, dir);
		List<String> args = new ArrayList<>(List.of("-p", type));
		if (classPath != null)
			args.addAll(List.of("-t", classPath));
		args.addAll(List.of("-l", "CX", "-o", new File(dir, "x").getPath(), model.getPath()));

		CodegenProcess p = CodegenProcess.codegen(dir, null, args.toArray(new String[0]));
		assertEquals(0, p.exitCode, p.toString());
		File c = new File(dir, "x.c");
		assertTrue(c.isFile(), "no x.c written\n" + p);
		String code = Files.readString(c.toPath());
		for (String state : List.of("Idle", "Cooking", "Heating", "Holding"))
			assertTrue(code.contains("case " + state + ":"), "state " + state + " missing in\n" + code);
		for (String text : List.of("evStart", "evHot", "evStop", "doorClosed()", "beep();", "stopTimer();",
				"lampOff();", "heatOn();", "heatOff();"))
			assertTrue(code.contains(text), text + " missing in\n" + code);

		Files.writeString(new File(dir, "decls.h").toPath(), "void lampOff(void); void heatOn(void); void heatOff(void);"
				+ " void beep(void); void stopTimer(void); int doorClosed(void);\n");
		CodegenProcess gcc = CodegenProcess.run(dir, null, "gcc", "-c", "-include", "decls.h", "x.c");
		assertEquals(0, gcc.exitCode, gcc.toString());
	}
}
