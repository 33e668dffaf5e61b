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

public class CppGenStateClassWriter extends HsmGen2 {

	public CppGenStateClassWriter(Model m, String fsmName) {
		super(m, fsmName);
	}

	public void generateCppStates(String outputPath, String fsmName, String testFile, Model testdata) throws CodegenException {
		if (Configuration.getInstance().getSeparateStateClasses()) {
			if (Configuration.getInstance().getCreateOneCppStateHeaderFileOnly()) {
				File cppFile = null;
				File hFile = null;

				cppFile = new File(outputPath + "State.cpp");
				hFile = new File(outputPath + "State.h");
				try (FileWriter cppW = new FileWriter(cppFile);
					FileWriter hW = new FileWriter(hFile)) {

					generateOneStateClassCpp(fsmName, cppW, testFile, testdata);
					generateOneStateClassH(fsmName, hW, testFile, testdata);

					cppW.close();
					hW.close();
				} catch (IOException ex) {
					throw new CodegenException("Error in generating the state class files\n");
				}
			} else {
				try {
					generateStateClasses(new File(outputPath).getParentFile(), fsmName, testFile, testdata);
				} catch (IOException ex) {
					throw new CodegenException("Error in generating the state class files\n");
				}
			}
		}
	}
	
	private void generateOneStateClassH(String fsmName, FileWriter w, String testFile, Model testdata) {

		this.outFile = w;
		int sc = 0;
		ISceleton sceleton = new CppSceleton();

		final String version = Configuration.getInstance().getVersion();
		ActionWriter b = new ActionWriter();
		b.setFileWriter(w);

		CppGenHelper h = new CppGenHelper();
		
		generateCopyright(b, sceleton);
		b.writeln(sceleton.commentBegin() + " This file is generated from " + testFile + " - do not edit manually " + sceleton.commentEnd());
		b.writeln(sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getGenerationDate() + version + " */\n\n");

		try {

			int batch = 0;
			String s = Configuration.getInstance().getBaseClassStates();
			if (!s.isEmpty()) batch = 1;

			h.getHeaderProtectionString(b,fsmName.toUpperCase()+h.getHeaderSubstring()+"_STATE");
			
			b.writeln("");

			if (batch!=0) {
			    b.writeln("#include \"" + s + ".h\"");
				b.writeln("");
			}
			CppGenHelper h2 = new CppGenHelper();
			sc = h2.optionallyBeginNamespace(b, sc);
			
			b.writeln("");
			if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
				b.writeln("class " + fsmName + ";");
			}

			b.writeln("");
			for (IState state : testdata.getStates(true)) {
				if (state.getName() != null) {
					if (batch!=0) {
					   b.writeln(b.tab(sc) + "class " + state.getName() + "State : public "+s);
					} else {
						b.writeln(b.tab(sc) + "class " + state.getName() + "State");
					}
					b.writeln(b.tab(sc) + "{");
					generateStateClassHeaderMethods(fsmName, sc + 1, state, b);
					b.writeln(b.tab(sc) + "};");
					b.writeln("");
					b.writeln("");
				}
				b.writeln("");
			}

			h2.optionallyEndNamespace(b, sc);
			
            b.writeln("\n#endif");
		} catch (Exception ex) {
			System.out.println("Could not create cpp file.");
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}

	}
	
	private void generateOneStateClassCpp(String fsmName, FileWriter w, String testFile, Model testdata) {

		this.outFile = w;
		int sc = 0;
		ISceleton sceleton = new CppSceleton();

		final String version = Configuration.getInstance().getVersion();
		ActionWriter b = new ActionWriter();
		b.setFileWriter(w);
		generateCopyright(b, sceleton);
		b.writeln("/* This file is generated from " + testFile
				+ " - do not edit manually*/");
		b.writeln("/* Generated on: " + Configuration.getInstance().getGenerationDate() + version
				+ " */\n\n");
		b.writeln("");
		b.writeln("");
		b.writeln("#include \"" + fsmName + "State.h\"");
		if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
			b.writeln("#include \"" + fsmName + ".h\"");
		}

		b.writeln("");
		b.writeln("");
		if (testdata.getCppHeader()!=null) b.writeln(testdata.getCppHeader());
		b.writeln("");
		
		CppGenHelper h = new CppGenHelper();
		sc = h.optionallyBeginNamespace(b, sc);
		
		for (IState state : testdata.getStates(true)) {
			if (state.getName() != null) {
				generateStateClassMethods(fsmName,sc, state, b);
			}
		}
		
		h.optionallyEndNamespace(b, sc);
	}

	
	private void generateStateClasses(File folder, String fsmName, String testFile, Model testdata) throws IOException {
		
		ISceleton sceleton = new CppSceleton();
		int sc = 0;
		
		final String version = Configuration.getInstance().getVersion();
		CppGenHelper h = new CppGenHelper();
		
		int batch = 0;
		String s = Configuration.getInstance().getBaseClassStates();
		if (!s.isEmpty()) batch = 1;
		
		for (IState state : testdata.getStates(true)) {
			
			if (state.getName() != null) {
				
				final String cppName = state.getName() + "State.cpp";
				final String hName = state.getName() + "State.h";

				File cppFile = new File(folder, cppName);
				File hFile = new File(folder, hName);

				try (FileWriter cppW = new FileWriter(cppFile);
					FileWriter hW = new FileWriter(hFile)) {
				
				ActionWriter cppB = new ActionWriter();
				cppB.setFileWriter(cppW);
				
				ActionWriter hB = new ActionWriter();
				hB.setFileWriter(hW);
				
				generateCopyright(hB, sceleton);
				hB.writeln("/* This file is generated from " + testFile
						+ " - do not edit manually*/");
				hB.writeln("/* Generated on: " + Configuration.getInstance().getGenerationDate() + version
						+ " */\n\n");
				
                h.getHeaderProtectionString(hB, state.getName()+h.getHeaderSubstring()+"_STATE");
				hB.writeln("");
				hB.writeln("");
				
				if (!Configuration.getInstance().getAdditionalIncludesStates().isEmpty()) {
				    hB.write(hB.indent(Configuration.getInstance().getAdditionalIncludesStates(), sc, false));
					hB.writeln("");
				}
				
				int n = 0;
				CppGenHelper h2;
				
				if (batch!=0) {
					hB.writeln("#include \"" + s + ".h\"");
 					h2 = new CppGenHelper();
					n = h2.optionallyBeginNamespace(hB, n);
					hB.writeln("");
					if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
						hB.writeln("class " + fsmName + ";");
					}
					hB.writeln("");
				    hB.writeln(hB.tab(n) + "class " + state.getName() + "State : public "+s);
				} else {
 					h2 = new CppGenHelper();
					n = h2.optionallyBeginNamespace(hB, n);					
					if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
						hB.writeln("class " + fsmName + ";");
					}
				    hB.writeln(hB.tab(n) + "class " + state.getName() + "State");
				}
				
				hB.writeln(hB.tab(n) + "{");
				generateStateClassHeaderMethods(fsmName, n + 1, state, hB);
				hB.writeln(hB.tab(n) + "};");
				hB.writeln("");
				
				n = h2.optionallyEndNamespace(hB, n);
				
				hB.writeln("\n#endif");
				
				generateCopyright(cppB, sceleton);
				cppB.writeln("/* This file is generated from " + testFile
						+ " - do not edit manually*/");
				cppB.writeln("/* Generated on: " + Configuration.getInstance().getGenerationDate() + version
						+ " */\n\n");
				cppB.writeln("#include \"" + state.getName()	+ "State.h\"");
				
				if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
					cppB.writeln("#include \"" + fsmName + ".h\"");
				}
				
				if (testdata.getCppHeader()!=null) cppB.writeln(testdata.getCppHeader());
                cppB.writeln("");

 				h2 = new CppGenHelper();
				n = h2.optionallyBeginNamespace(cppB, n);
				generateStateClassMethods(fsmName,n, state, cppB);
				
				n = h2.optionallyEndNamespace(cppB, n);
				
				hW.close();
				cppW.close();
				}
			}
		}
	}
	
	private void generateStateClassHeaderMethods(String fsmName, int sceleton, IState state,ActionWriter b) {

		b.writeln("");
		b.writeln(b.tab(sceleton) + "protected:");
		if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
			b.writeln(b.tab(sceleton + 1) + fsmName + "* machine;");
		}
		b.writeln("");

		b.writeln(b.tab(sceleton) + "public:");
		b.writeln("");
		b.writeln(b.tab(sceleton + 1) + "explicit " + state.getName()
				+ "State(void);");

		if (state.hasEntry()) {
			b.writeln(b.tab(sceleton + 1) + "void entry(void);");
		}
		if (state.hasExit()) {
			b.writeln(b.tab(sceleton + 1) + "void exit(void);");
		}
		if (state.hasAction()) {
			b.writeln(b.tab(sceleton + 1) + "void action(void);");
		}
		b.writeln("");
		
		if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
            b.writeln(b.tab(sceleton + 1) + "void setBackRef("+fsmName+"* test);");
		}
	}

	
	private void generateStateClassMethods(String fsmName, int sc, IState state, ActionWriter b) {

		b.writeln(b.tab(sc) + state.getName() + "State::" + state.getName()
				+ "State(void)");
		b.writeln(b.tab(sc) + "{");
		b.writeln(b.tab(sc) + "}");
		b.writeln("");

		
		if (state.hasEntry()) {
			b.writeln(b.tab(sc)+"void "+state.getName() + "State::entry(void)");
			b.writeln(b.tab(sc)+"{");
			b.writeln(b.indent(state.getOnEntry(), sc + 1, false));
			b.writeln(b.tab(sc)+"}");
			b.writeln("");
		}
		if (state.hasExit()) {
			b.writeln(b.tab(sc)+"void "+state.getName() + "State::exit(void)");
			b.writeln(b.tab(sc)+"{");
			b.writeln(b.indent(state.getOnExit(), sc + 1, false));
			b.writeln(b.tab(sc)+"}");
			b.writeln("");
		}
		if (state.hasAction()) {
			b.writeln(b.tab(sc)+"void "+state.getName() + "State::action(void)");
			b.writeln(b.tab(sc)+"{");
			b.writeln(b.indent(state.getAction(), sc + 1, false));
			b.writeln(b.tab(sc)+"}");
			b.writeln("");
		}
        
		if (Configuration.getInstance().getBackrefToMachineInStateClasses() && Configuration.getInstance().getSeparateStateClasses()) {
   			b.writeln(b.tab(sc)+"void "+state.getName() + "State::setBackRef("+fsmName+"* _machine)");
   			b.writeln(b.tab(sc)+"{");
   			b.writeln(b.tab(sc+1)+"machine = _machine;");
   			b.writeln(b.tab(sc)+"}");
   			b.writeln(""+b.tab(sc));
        }
	}
	
}
