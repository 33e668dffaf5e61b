package statediagram.hsmgen2.cgen;

import codegen.CodegenException;

import java.io.FileWriter;

import statediagram.hsmgen2.HsmGen2;
import statediagram.model.Model;

/**
 * This class is a generator which generates c code.
 *
 *
 */
public class C2Gen extends HsmGen2 {
    
    /**
     * Create generator.
     * @param model model to generate code for
     * @param sourceMachineName 
     */
    public C2Gen ( Model model, String sourceMachineName ) {
      super ( model, sourceMachineName );
    }

    
    /**
     * Order is C file, debug header, external header, then header; each part goes only to its own
     * writer, and every sub-generator gets this instance for shared settings and helpers.
     */
    public void generateAll ( String machineName, FileWriter codeWriter, FileWriter externalDebugHeaderWriter,
                              FileWriter externalHeaderWriter, FileWriter headerWriter,
                              String fileName, Model model ) throws CodegenException {
      C2GenCFile cFileGen = new C2GenCFile(this);
      cFileGen.generateCfile(machineName, codeWriter, fileName, model);
      
      C2GenDebugHeader dbgHeaderFileGen = new C2GenDebugHeader(this);
      dbgHeaderFileGen.generateDbgHeader(machineName, externalDebugHeaderWriter, fileName, model);
      
      C2GenExtHeader extHeaderFilesGen = new C2GenExtHeader ( this );
      extHeaderFilesGen.generateHeaderExt(machineName, externalHeaderWriter, fileName, model);

      C2GenHeader headerFileGen = new C2GenHeader(this);
      headerFileGen.generateHeader(machineName, headerWriter, fileName, model);
    }
    
    public void generateValidate ( String machineName, FileWriter codeWriter, FileWriter headerWriter, String fileName, Model model ) {
    	// One validation generator writes both the code file and the header file from the same
    	// machine name.
    	C2GenValidate gen = new C2GenValidate (this);
    	gen.generateValidateCodeFile(machineName, codeWriter, fileName, model);
    	gen.generateValidateHeaderFile(machineName, headerWriter, fileName);
    }

	/**
	 * Get if completion guard and default transition in regions should be generated
	 * @return true = generate extra code for explicit completion guard
	 */
	public boolean getGenerateRegionCode() {
		// Read by the C file generator when it picks the instance copy postfix for the entry
		// guard.
		return generateRegionCode;
	}
    
}
