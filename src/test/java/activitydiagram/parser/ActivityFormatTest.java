package activitydiagram.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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

	@TempDir
	File dir;

	@ParameterizedTest(name = "-A -p {0}")
	@CsvSource({
		"EA,      ea_activity.xml",
		"UMODEL,  umodel_activity.xml",
		"Modelio, modelio_activity.xmi" })
	void activityIsReadIntoCompilableC(String type, String sample) throws Exception {
		File model = CodegenProcess.resource("models/parsers/" + sample, dir);
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-A", "-p", type, "-t", "Pkg:Ctrl", "-l", "CX", "-o",
				new File(dir, "x").getPath(), model.getPath());
		assertEquals(0, p.exitCode, p.toString());
		File c = new File(dir, "x_Regulate_activities.c");
		assertTrue(c.isFile(), "no x_Regulate_activities.c written\n" + p);
		String code = Files.readString(c.toPath());
		for (String text : List.of("Regulate(", "id = REGULATE_MEASURE;", "case REGULATE_MEASURE:", "t = readTemp();",
				"if(t < 18){", "id = REGULATE_HEAT;", "id = REGULATE_IDLE;", "case REGULATE_HEAT:", "heaterOn();",
				"case REGULATE_IDLE:", "heaterOff();", "id=REGULATE_DONE;", "case REGULATE_DONE:"))
			assertTrue(code.contains(text), text + " missing in\n" + code);

		Files.writeString(new File(dir, "decls.h").toPath(),
				"extern int t; int readTemp(void); void heaterOn(void); void heaterOff(void);\n");
		CodegenProcess gcc = CodegenProcess.run(dir, null, "gcc", "-c", "-include", "decls.h", "x_Regulate_activities.c");
		assertEquals(0, gcc.exitCode, gcc.toString());
	}
}
