package activitydiagram.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenProcess;

/** codegen.Main -A -p ASTAH reads an activity diagram through the Astah API stand-in (stubs/). */
class AstahActivityTest {

	@TempDir
	File dir;

	@Test
	void generatesCompilableCFromTheActivityAtTheGivenPath() throws Exception {
		File model = CodegenProcess.resource("models/astah_pump.xml", dir);
		CodegenProcess p = CodegenProcess.codegen(dir, null, "-A", "-p", "ASTAH", "-t", "water:Pump:Fill",
				"-o", new File(dir, "y").getPath(), model.getName());
		assertEquals(0, p.exitCode, p.toString());
		File cFile = new File(dir, "y_Fill_activities.c");
		assertTrue(cFile.isFile(), p.toString());
		String c = Files.readString(cFile.toPath());
		// header comment, action code in flow order, decision with its guard and else branch
		for (String code : new String[] { "int level(void);", "int Fill(void){", "id = FILL_MEASURE;",
				"l = level();\n                id=FILL_FULL;", "if(l < 80){\n                    id = FILL_RUN;",
				"}else{\n                    id = FILL_STOP;", "printf(\"pump on\\n\");", "printf(\"pump off\\n\");" })
			assertTrue(c.contains(code), code + "\n" + c);
		CodegenProcess gcc = CodegenProcess.run(dir, null, "gcc", "-c", cFile.getName());
		assertEquals(0, gcc.exitCode, gcc.toString());
	}
}
