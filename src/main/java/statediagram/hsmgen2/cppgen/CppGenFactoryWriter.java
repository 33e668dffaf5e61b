package statediagram.hsmgen2.cppgen;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import statediagram.hsmgen2.ActionWriter;
import statediagram.hsmgen2.HsmGen2;
import statediagram.hsmgen2.ISceleton;
import statediagram.model.IState;
import statediagram.model.Model;

/**
 * Writes the factory class the C++ machine uses to create its state objects when the states are
 * separate classes (SeparateStateClasses=yes). The machine includes <code>&lt;machine&gt;Factory.h</code>
 * and calls <code>m_factory-&gt;create&lt;State&gt;State()</code> for every named state.
 */
public class CppGenFactoryWriter extends HsmGen2 {

	public CppGenFactoryWriter(Model m, String fsmName) {
		super(m, fsmName);
	}

	public void generateCppStateMachineFactory(String outputFileName, String fsmName, String testFile, Model testdata) throws CodegenException {
		if (Configuration.getInstance().getSeparateStateClasses()) {
			File hFile = new File(outputFileName + "Factory.h");
			File cppFile = new File(outputFileName + "Factory.cpp");
			try (FileWriter hW = new FileWriter(hFile);
					FileWriter cppW = new FileWriter(cppFile)) {

				generateFactoryH(fsmName, hW, testFile, testdata);
				generateFactoryCpp(fsmName, cppW, testFile, testdata);

				hW.close();
				cppW.close();
			} catch (IOException ex) {
				throw new CodegenException("Error in generating the factory class files\n");
			}
		}
	}

	/**
	 * Writer for one generated file, which starts with the copyright and the generated-from lines.
	 */
	private ActionWriter beginFile(FileWriter w, String testFile) {
		this.outFile = w;
		ISceleton sceleton = new CppSceleton();
		ActionWriter b = new ActionWriter();
		b.setFileWriter(w);

		generateCopyright(b, sceleton);
		b.writeln(sceleton.commentBegin() + " This file is generated from " + testFile + " - do not edit manually " + sceleton.commentEnd());
		b.writeln(sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getGenerationDate() + Configuration.getInstance().getVersion() + " */\n\n");
		return b;
	}

	private void generateFactoryH(String fsmName, FileWriter w, String testFile, Model testdata) {

		int sc = 0;
		ActionWriter b = beginFile(w, testFile);
		CppGenHelper h = new CppGenHelper();

		h.getHeaderProtectionString(b, fsmName.toUpperCase() + h.getHeaderSubstring() + "_FACTORY");
		b.writeln("");

		if (!Configuration.getInstance().getAdditionalIncludesFactory().isEmpty()) {
			b.write(b.indent(Configuration.getInstance().getAdditionalIncludesFactory(), sc, false));
			b.writeln("");
		}

		String base = Configuration.getInstance().getBaseClassFactory();
		if (!base.isEmpty()) {
			b.writeln("#include \"" + base + ".h\"");
		}

		if (Configuration.getInstance().getCreateOneCppStateHeaderFileOnly()) {
			b.writeln("#include \"" + fsmName + "State.h\"");
		} else {
			for (IState state : testdata.getStates(true)) {
				if (state.getName() != null) {
					b.writeln("#include \"" + state.getName() + "State.h\"");
				}
			}
		}
		b.writeln("");

		sc = h.optionallyBeginNamespace(b, sc);

		if (!base.isEmpty()) {
			b.writeln(b.tab(sc) + "class " + fsmName + "Factory : public " + base);
		} else {
			b.writeln(b.tab(sc) + "class " + fsmName + "Factory");
		}
		b.writeln(b.tab(sc) + "{");
		b.writeln(b.tab(sc + 1) + "public:");

		String prefix = "";
		if (Configuration.getInstance().getCreateFactoryMethodsVirtual()) {
			prefix = "virtual ";
		}
		for (IState state : testdata.getStates(true)) {
			if (state.getName() != null) {
				b.writeln(b.tab(sc + 2) + prefix + state.getName() + "State* create" + state.getName() + "State(void);");
			}
		}
		b.writeln(b.tab(sc) + "};");

		sc = h.optionallyEndNamespace(b, sc);

		b.writeln("\n#endif");
	}

	private void generateFactoryCpp(String fsmName, FileWriter w, String testFile, Model testdata) {

		int sc = 0;
		ActionWriter b = beginFile(w, testFile);

		b.writeln("#include \"" + fsmName + "Factory.h\"");
		b.writeln("");

		CppGenHelper h = new CppGenHelper();
		sc = h.optionallyBeginNamespace(b, sc);

		for (IState state : testdata.getStates(true)) {
			if (state.getName() != null) {
				b.writeln(b.tab(sc) + state.getName() + "State* " + fsmName + "Factory::create" + state.getName() + "State(void)");
				b.writeln(b.tab(sc) + "{");
				b.writeln(b.tab(sc + 1) + "return new " + state.getName() + "State();");
				b.writeln(b.tab(sc) + "}");
				b.writeln("");
			}
		}

		h.optionallyEndNamespace(b, sc);
	}
}
