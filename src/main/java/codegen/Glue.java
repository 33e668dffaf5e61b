/*
 * Runs one command-line generation pass. startCommandLineCodegeneration first sets up the message
 * and configuration singletons, then picks the state-machine path or the activity-diagram path
 * from the configured generator mode. On the state-machine path, parseInputFile reads the model
 * with the configured parser, fills the shared Model field and turns prefixed state actions into
 * method names. The path then optionally runs an interactive simulation, enforces the demo limits
 * and writes source files for the selected language, followed by optional coverage analysis. Every
 * step reads settings from Configuration.getInstance(), so that singleton must be set up before
 * any of these methods run.
 */
package codegen;

import activitydiagram.agen.cgen.ActivityCGen;
import activitydiagram.model.ActivityModel;
import activitydiagram.model.ActivityModelTransformation;
import activitydiagram.parser.ActivityAstahParser;
import activitydiagram.parser.ActivityEaParser;
import activitydiagram.parser.ActivityModelioParser;
import activitydiagram.parser.ActivityParser;
import activitydiagram.parser.ActivityUmodelParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

import statediagram.coverage.Binder.Binder;
import statediagram.coverage.StateTable;
import statediagram.coverage.cycleDetector.CycleDetector;
import statediagram.coverage.dfs_coverage.PathCoverage2;
import statediagram.hsmgen.scxmlgen.ScXmlGen;
import statediagram.hsmgen2.cgen.C2Gen;
import statediagram.hsmgen2.cppgen.CppGen;
import statediagram.hsmgen2.cppgen.CppGenFactoryWriter;
import statediagram.hsmgen2.cppgen.CppGenStateClassWriter;
import statediagram.hsmgen2.csharpgen.CsharpGen;
import statediagram.hsmgen2.jgen.JGen;
import statediagram.hsmgen2.luagen.LuaGen;
import statediagram.hsmgen2.pygen.PyGen;
import statediagram.hsmgen2.rustgen.RustGen;
import statediagram.hsmgen2.swiftgen.SwiftGen;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.ModelTransformation;
import statediagram.parser.ArgoUMLParser;
import statediagram.parser.AstahApiParser;
import statediagram.parser.CadifraParser;
import statediagram.parser.EaParser;
import statediagram.parser.MagicDrawParser;
import statediagram.parser.MetamillParser;
import statediagram.parser.ModelioParser;
import statediagram.parser.ParserInterface;
import statediagram.parser.SCXMLParser;
import statediagram.parser.StarUMLParser;
import statediagram.parser.UModelParser;
import statediagram.parser.VisualParadigmForUML;
import statediagram.simulator2.HsmSimulation2;

import tools.StringTools;

/**
 * Holds one Model for the whole run: parseInputFile fills it and every generator reads it, so one
 * Glue instance serves a single input file.
 */
public class Glue {
  
  /**
   * Created in the constructor, asked for runtime and expiry status in demo mode, and asked to
   * check the license after a successful parse.
   */
  private Licensing licensing;

  /**
   * Shared writer for the single-file backends; each branch opens it, passes it to the generator
   * and closes it in a finally block.
   */
  private FileWriter outFile;

  private Model model = null;

  /**
   * Parsed XML of the model file; it stays unset for the ASTAH parser type, which reads the file
   * path itself.
   */
  private Document document;

  /**
   * Root element that parseInputFile hands to each XML-based parser.
   */
  private Element root;

  /**
   * Set by parseInputFile; the state-machine path reads it again to list states and events and to
   * fetch the unknown-state handler.
   */
  private ParserInterface parser = null;

  public Model getModel() {
    return model;
  }

  /**
   * The demo check uses >=, so a demo model may have at most 9 states and one with 10 is refused.
   */
  private final static int MAX_NUMBER_OF_STATES_IN_DEMO = 10;

  /**
   * Likewise, a demo model may have at most 14 transitions; 15 or more are refused.
   */
  private final static int MAX_NUMBER_OF_TRANSITION_IN_DEMO = 15;

  public Licensing getLicensing() {
      return licensing;
  }
  
  public Glue() {
    this.licensing = new Licensing();
    model = new Model();
    // The top-level model is its own root model.
    model.setRootModel(model);
  }
  



  
  /**
   * Returns 0 when generation finishes; failures either throw or end the JVM through System.exit
   * in the called methods. outputFileName is a path without an extension, so "gen/motor" gives the
   * machine name "motor", and each backend appends its own suffixes to "gen/motor".
   */
  public int startCommandLineCodegeneration(String outputFileName, String inputFileName) throws Exception {
    String machineName = (outputFileName == null) ? "" : new File(outputFileName).getName();
    String inputModelFileName = (new File(inputFileName)).getName();
    // Computed up front but only consulted later, and only when demo mode is on.
    boolean runtimeWithoutLicense = licensing.checkRuntimeWithoutLicense();
    
    // The localization and configuration singletons are created before anything else because all
    // later steps read messages and settings through them.
    Messages.getInstance();
    Messages.setLocalization("en", "US");
    Configuration.getInstance();
    // Initialize machine name with default value
    Configuration.getInstance().setMachineName(machineName);
    
    // Runs the configuration's own consistency check before the input file is touched.
    Configuration.getInstance().sanitCheck();
    
    // Probes at runtime for the XML library used by parseInputFile; if it cannot be loaded, prints
    // install hints and exits with code 1.
    try {
        Class.forName("org.jdom2.input.SAXBuilder");
    } catch (ClassNotFoundException e) { 
        System.out.println("");
        System.out.println("jdom.jar file not found. Please check if jdom.jar was installed correctly.");
        System.out.println("");
        System.out.println("- Either copy the jdom.jar file to the ext folder in your Java installation directory"); 
        System.out.println("- Or point the java interpreter to the directoy where jdom.jar is located ");
        System.out.println("  Example to add the jdom.jar file path to the commandline options:");
        System.out.println("  java -Djava.ext.dirs=. -jar codegen.jar  ... ");
        System.out.println("");
        System.out.println("Read the manual (section installation) for more info.");
        System.exit(1);
    }


    // Any generator mode other than the state-diagram mode goes to the activity-diagram path.
    if (Configuration.getInstance().getGeneratorMode() == Configuration.GeneratorEnginge.STATEDIAGRAM) {
        parseAndGenerateStateMachineCode(inputFileName, runtimeWithoutLicense, outputFileName, machineName,
                inputModelFileName);
    } else {
        parseAndGenerateCodeFromActivityDiagram(inputFileName, outputFileName, machineName, inputModelFileName);
    }
    return 0;
  }

  /**
   * Parses the file, checks the license, optionally simulates, enforces the demo limits, then
   * writes files for exactly one language and optionally runs coverage. In editor mode, demo
   * failures throw CodegenException; in other modes the process exits.
   */
  private void parseAndGenerateStateMachineCode(String inputFileName,
        boolean runtimeWithoutLicense, String outputFileName, String machineName,
        String inputModelFileName) throws IOException, Exception, CodegenException {

    // A parse failure prints only the exception message and ends the process with code 1, whatever
    // the simulation mode.
    try {
      parser = parseInputFile(inputFileName);
    } catch (Exception e) {
      System.out.println(e.getMessage());
      System.exit(1);
    }
    
    // The license is checked only after a successful parse.
    licensing.checkValidLicense();

	String hsmSimMsg = "";
    // The simulator is always initialised on the model's root state, but events are fed to it only
    // in interactive command-line mode.
    HsmSimulation2 sim = new HsmSimulation2();
    String reply = sim.init(model.getTree().getRoot(), model);
    if (Configuration.getInstance().getSimMode()
            == Configuration.SimulationMode.CMD_LINE_INTERACTIVE) {

      System.out.print(reply);
      BufferedReader buf = new BufferedReader(new InputStreamReader(System.in));
      String strMsg;
      System.out.println("Enter event name and press return");
      strMsg = buf.readLine();
      // Reads lines until standard input ends. The word DUMP, in any letter case, prints the
      // innermost active states; every other line is sent as an event name and the simulator's
      // reply is printed.
      while (strMsg != null) {
    	 if (strMsg.equalsIgnoreCase("DUMP")) {
    	   System.out.println("Innermost active state is: "+sim.getInnermostActiveStates());
         } else {
           System.out.println("msg: " + strMsg);
           hsmSimMsg = sim.sendEvent(strMsg);
           System.out.println(hsmSimMsg);
           System.out.println("----------------------");
         }
        strMsg = buf.readLine();
      }
    }

    // Demo checks run in this order: license runtime, expiry, state count, transition count. In
    // editor mode each failure throws; otherwise the exit code is 1 for license or expiry and 2000
    // for the size limits.
    if (Configuration.getInstance().isDemoMode()) {
        Logger log = Logger.getLogger("sinelabore_log");
        log.info("Running in demo mode!"); System.out.println("Running in demo mode!");

        if (runtimeWithoutLicense) {
            String errorMsg = "You have tried sinelabore for 30 days now and you also want to be paid for your work.";
            log.info(errorMsg);
            log.info("Please be fair and buy a license now! Thank you for your support.");
            System.out.println(errorMsg);
            System.out.println("Please be fair and buy a license now! Thank you for your support.");
            if (Configuration.getInstance().getSimMode() == Configuration.SimulationMode.GUI_EDITOR) {
                throw new CodegenException(errorMsg);
            } else {
                System.exit(1);
            }
        }

        if (licensing.checkVersionIsExpired()) {
        	String errorMsg = "Your version is expired. ";
            log.info("Your version is expired.");
            log.info("Please be fair and buy a license now! Thank you for your support.");
            System.out.println(errorMsg);
            System.out.println("Please be fair and buy a license now! Thank you for your support.");
            if (Configuration.getInstance().getSimMode() == Configuration.SimulationMode.GUI_EDITOR) {
                throw new CodegenException("Your version is expired.\nPlease be fair and buy a license now!");
            } else {
                System.exit(1);
            }
        }

        // With MAX_NUMBER_OF_STATES_IN_DEMO at 10, a model with exactly 10 states already fails
        // this test.
        if (model.getTree().stateCount() >= MAX_NUMBER_OF_STATES_IN_DEMO) {
            log.warning("In the demo mode only up to " + MAX_NUMBER_OF_STATES_IN_DEMO + " states are supported.");
            System.out.println("In the demo mode only up to " + MAX_NUMBER_OF_STATES_IN_DEMO + " states are supported.");
            if (Configuration.getInstance().getSimMode() == Configuration.SimulationMode.GUI_EDITOR) {
                throw new CodegenException(
                        "In the demo mode only up to " + MAX_NUMBER_OF_STATES_IN_DEMO + " states are supported.");
            } else {
                System.exit(2000);
            }
        }
        // 14 transitions pass; 15 fail.
        if (model.getTransitions().size() >= MAX_NUMBER_OF_TRANSITION_IN_DEMO) {
            log.warning("In the demo mode only up to " + MAX_NUMBER_OF_TRANSITION_IN_DEMO + " transitions are supported.");
            System.out.println("In the demo mode only up to " + MAX_NUMBER_OF_TRANSITION_IN_DEMO + " transitions are supported.");
            if (Configuration.getInstance().getSimMode() == Configuration.SimulationMode.GUI_EDITOR) {
                throw new CodegenException("In the demo mode only up to " + MAX_NUMBER_OF_TRANSITION_IN_DEMO
                        + " transitions are supported.");
            } else {
                System.exit(2000);
            }
        }
    }
    
    // Command-line simulation (-s) generates no code.
    if (Configuration.getInstance().getSimMode() == Configuration.SimulationMode.CMD_LINE_INTERACTIVE)
        return;

    // The spreadsheet state table is written in addition to the generated code, not instead of it.
    if (Configuration.getInstance().isExcel()) {
        System.out.println("Creating state table in xls format");
        StateTable stateTable = new StateTable();
         stateTable.getTableWriter(StateTable.OutputType.EXCEL).create(outputFileName, null, model, StateTable.Type.StateState);
    }

    // The listings read the parser's own tree and transitions, which parseInputFile has already
    // copied into the model.
    if (Configuration.getInstance().isListStates()) {
      parser.getTree().printTree();
    }

    if (Configuration.getInstance().isListEvents()) {
      parser.getTree().printEvents(parser.getTransitions());
    }
    // A handler taken from the model wins; the config-file value is used only when the parser
    // returns null. The result is stored in the configuration so the generators can read it.
    String unknownStateHandlerCode = parser.getUnknownStateHandler();
    if (unknownStateHandlerCode == null) {
        unknownStateHandlerCode = Configuration.getInstance().getUnknownStateHandlerCodeFromConfigFile();
    }
    Configuration.getInstance().setUnknownStateHandlerCode(unknownStateHandlerCode);
    

    // Exactly one language branch runs. Each single-file backend writes outputFileName plus its
    // extension and closes the writer even if generation throws.
    if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.JAVA) {
      File outputFile = new File(outputFileName + ".java");
      outFile = new FileWriter(outputFile);
      try {
        new JGen(model, machineName).generateJavaFile(machineName,
            outFile, inputModelFileName, model);
      } finally {
        outFile.close();
      }

    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CSHARP) {
      File outputFile = new File(outputFileName + ".cs");
      outFile = new FileWriter(outputFile);
      try {
        new CsharpGen(model, machineName).generateCsharpFile(machineName, outFile, inputModelFileName,
              model);
      } finally {
        outFile.close();
      }

    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.PYTHON) {
      File outputFile = new File(outputFileName + ".py");
      outFile = new FileWriter(outputFile);
      try {
        new PyGen(model, machineName).generatePythonFile(machineName, outFile,
              inputModelFileName, model);
      } finally {
        outFile.close();
      }


    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CX) {
      // The C backend writes four files from one C2Gen call; for "gen/motor" these are
      // gen/motor.c, gen/motor.h, gen/motor_ext.h and gen/motor_dbg.h, all closed in the finally
      // block.
      File outputFile = new File(outputFileName + ".c");
      FileWriter outFile = new FileWriter(outputFile);
      C2Gen c2Gen = new C2Gen(model, machineName);

      String outputFileExtName_H = outputFileName + "_ext";
      File outputFileExt_H = new File(outputFileExtName_H + ".h");
      FileWriter outFileExt_H = new FileWriter(outputFileExt_H);

      File outputFileName_H = new File(outputFileName + ".h");
      FileWriter outFileName_H = new FileWriter(outputFileName_H);

      File outputFileName_DBG_H = new File(outputFileName + "_dbg" + ".h");
      FileWriter outFileName_DBG_H = new FileWriter(outputFileName_DBG_H);
      try {
        c2Gen.generateAll(machineName, outFile, outFileName_DBG_H,
                outFileExt_H, outFileName_H, inputModelFileName, model);
      } finally {
        outFile.close();
        outFileName_DBG_H.close();
        outFileName_H.close();
        outFileExt_H.close();
      }

      // The optional validation pair, e.g. gen/motor_validate.c and gen/motor_validate.h, reuses
      // the same C2Gen instance.
      if (Configuration.getInstance().getValidationCall()) {
        outputFile = new File(outputFileName + "_validate" + ".c");
        outFile = new FileWriter(outputFile);

        outputFileExt_H = new File(outputFileName + "_validate" + ".h");
        outFileExt_H = new FileWriter(outputFileExt_H);

        try {
          c2Gen.generateValidate(machineName, outFile, outFileExt_H, inputModelFileName, model);
        } finally {
          outFileExt_H.close();
          outFile.close();
        }
      }
      
      // Trace output calls generateHeaderSim twice, with true for the .java writer and false for
      // the .h writer, then writes the trace .c file with generateCSim.
      if (Configuration.getInstance().isTrace()) {
          File outFileName_TRACE_H = new File(outputFileName + "_trace" + ".h");
          FileWriter outFile_TRACE_H = new FileWriter(outFileName_TRACE_H);
		  
          File outFileName_TRACE_C = new File(outputFileName + "_trace" + ".c");
          FileWriter outFile_TRACE_C = new FileWriter(outFileName_TRACE_C);

          File outFileName_TRACE_JAVA = new File(outputFileName + "_trace" + ".java");
          FileWriter outFile_TRACE_JAVA = new FileWriter(outFileName_TRACE_JAVA);
  		
          c2Gen.generateHeaderSim(machineName, (machineName + "_trace"), outFile_TRACE_JAVA, inputModelFileName, true, model);
          c2Gen.generateHeaderSim(machineName, machineName + "_trace", outFile_TRACE_H, inputModelFileName, false, model);
          c2Gen.generateCSim(machineName, machineName + "_trace", outFile_TRACE_C, inputModelFileName, model);
          outFile_TRACE_JAVA.close();
          outFile_TRACE_H.close();
          outFile_TRACE_C.close();          
      }



    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.SWIFT) {
      File outputFile = new File(outputFileName + ".swift");
      outFile = new FileWriter(outputFile);
      try {
        new SwiftGen(model, machineName).generateSwiftFile(machineName,
                outFile, inputModelFileName, model);
      } finally {
        outFile.close();
      }

    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.LUA) {
      File outputFile = new File(outputFileName + ".lua");
      outFile = new FileWriter(outputFile);
      try {
        new LuaGen(model, machineName).generateLuaFile(machineName,
                outFile, inputModelFileName, model);
      } finally {
        outFile.close();
      }

    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.RUST) {
      File outputFile = new File(outputFileName + ".rs");
      outFile = new FileWriter(outputFile);
      
      // Replaces machineName with the result of RustGen.makeFistCharUpperCase before generation;
      // the file name still comes from outputFileName.
      machineName = RustGen.makeFistCharUpperCase(machineName);
      
      try {
        new RustGen(model, machineName).generateRustFile(machineName,
                outFile, inputModelFileName, model);
      } finally {
        outFile.close();
      }


    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CPPX) {
      // The C++ backend writes the .cpp, .h and _ext.h files through one CppGen, closing each
      // writer before opening the next. The factory and state-class writers then create their own
      // files from outputFileName.
      File outputFile = new File(outputFileName + ".cpp");
      outFile = new FileWriter(outputFile);
      CppGen cppGen = new CppGen(model, machineName);
      try {
        cppGen.generateCppStateMachineCppFile(machineName,
                outFile, inputModelFileName, model);
      } finally {
        outFile.close();
      }

      outputFile = new File(outputFileName + ".h");
      outFile = new FileWriter(outputFile);

      try {
        cppGen.generateCppStateMachineHeaderFile(machineName, outFile, inputModelFileName,
                model);
      } finally {
        outFile.close();
      }

      outputFile = new File(outputFileName + "_ext.h");
      outFile = new FileWriter(outputFile);

      try {
        cppGen.generateCppStateMachineHeaderExtFile(machineName, outFile, inputModelFileName,
                model);
      } finally {
        outFile.close();
      }

      CppGenFactoryWriter factory_gen = new CppGenFactoryWriter(model, machineName);
      factory_gen.generateCppStateMachineFactory(outputFileName, machineName, inputModelFileName, model);

      CppGenStateClassWriter state_gen = new CppGenStateClassWriter(model, machineName);
      state_gen.generateCppStates(outputFileName, machineName, inputModelFileName, model);
      
      if (Configuration.getInstance().isTrace()) {

          File outFileName_TRACE_H = new File(outputFileName + "_trace" + ".h");
          FileWriter outFile_TRACE_H = new FileWriter(outFileName_TRACE_H);
		  
          File outFileName_TRACE_JAVA = new File(outputFileName + "_trace" + ".java");
          FileWriter outFile_TRACE_JAVA = new FileWriter(outFileName_TRACE_JAVA);
		  
          cppGen.generateHeaderSim(machineName, machineName + "_trace", outFile_TRACE_JAVA, inputModelFileName, true, model);
          cppGen.generateHeaderSim(machineName, machineName + "_trace", outFile_TRACE_H, inputModelFileName, false, model);
          // The trace .cpp file is written only when the standard library option is off; the trace
          // .java and .h files are written either way.
          if (Configuration.getInstance().getUseStdLibrary() == false) {
              File outFileName_TRACE_C = new File(outputFileName + "_trace" + ".cpp");
              FileWriter outFile_TRACE_C = new FileWriter(outFileName_TRACE_C);
              cppGen.generateCppSim(machineName, machineName + "_trace", outFile_TRACE_C, inputModelFileName, model);
              outFile_TRACE_C.close();
          }
          outFile_TRACE_JAVA.close();
          outFile_TRACE_H.close();
          
      }
      
      
    } else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.SCXML) {
        // Writes outputFileName plus ".xml" in the configured encoding as a pretty-printed
        // document, built from the model and its header, action and C++ header text.
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter out = null;
        try {

            ScXmlGen sc = new ScXmlGen();
            sc.enableObfuscation();
            fileOutputStream = new FileOutputStream(outputFileName + ".xml");
            out =
                    new OutputStreamWriter(fileOutputStream, Configuration
                            .getInstance().SSC_ENCODING);
            Document doc =
                    sc.generate(model, model.getHeader(), model.getAction(),
                            model.getCppHeader());

            XMLOutputter xmlOutputter = new XMLOutputter();

            Format f = Format.getPrettyFormat();
            f.setEncoding(Configuration.getInstance().SSC_ENCODING);
            xmlOutputter.setFormat(f);

            xmlOutputter.output(doc, out);
            out.close();

            // Both references are nulled after a successful close so the finally block does not
            // close them again. If only the stream was opened, the finally block closes the
            // stream.
            out = null;
            fileOutputStream = null;
          } catch (IOException e) {
            // I/O errors are printed and not rethrown, so the coverage step below still runs.
            e.printStackTrace();
          } finally {
            try {
              if (out != null) {
                out.close();
              } else if (fileOutputStream != null) {
                fileOutputStream.close();
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          
    } else {
        // Any other language type stops with error code 2001 before any coverage work.
        CodegenException ex = new CodegenException("Unknown code generator selected.",2001);
        throw ex;
    }
    
    
    // Coverage runs after generation on the same model. Depth-first and breadth-first are given
    // outputFileName to name their output; any other setting falls back to cycle detection.
    if (Configuration.getInstance().isDumpCoverageInfo()) {
        if (Configuration.getInstance().getCoverageAlgorihtm() == Configuration.CoverageAlgoritms.DepthFirst) {
            PathCoverage2 paths = new PathCoverage2(model,false);
            paths.setOutfileName(outputFileName);
            paths.findRoutes();
        } else if (Configuration.getInstance().getCoverageAlgorihtm() == Configuration.CoverageAlgoritms.BreadthFirst) {
            Binder binder = new Binder(model);
            binder.setOutfileName(outputFileName);
            binder.findRoutes();
        } else { // Default is to run cycle detector
            CycleDetector cd = new CycleDetector();
            cd.detect(model);
        }
        
    }
  }

  /**
   * Chooses an activity parser from the parser type; four types are supported and any other throws
   * CodegenException. It then parses, checks the license and writes C output for each activity
   * model found. For any language other than CX, it prints a message per model and writes nothing.
   */
  private void parseAndGenerateCodeFromActivityDiagram(
          String inputFileName,
          String outputFileName,
          String machineName,
          String inputModelFileName) throws Exception, CodegenException {
      ActivityParser activityParser = null;
      if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.EA) == 0) {
          activityParser = new ActivityEaParser();
      } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.UMODEL) == 0) {
          activityParser = new ActivityUmodelParser();
      } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.ASTAH) == 0) {
          activityParser = new ActivityAstahParser();
      } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.Modelio) == 0) {
          activityParser = new ActivityModelioParser();
      } else {
          throw  new CodegenException("This tool does not support code generation from activity diagrams yet." +
                  " Send a feature request if you have a strong need!");
      }
      activityParser.parse(inputFileName);
      
      licensing.checkValidLicense();

      // Each model is validated before consecutive actions are merged and unique names refreshed,
      // so validation sees the model as parsed.
      for ( ActivityModel activityModel : activityParser.getModels()) {
          activityModel.validate();
          ActivityModelTransformation activityModelTransformation = new ActivityModelTransformation();
          activityModelTransformation.combineConsecutiveActions(activityModel);
          activityModel.updateUniqueNames();

          if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CX) {
              // For example, outputFileName "gen/ctl", root activity "Main" and postfix "_act"
              // give gen/ctl_Main_act.c and gen/ctl_Main_act.h, while generateHfile receives just
              // "Main_act".
              String outputCFileName = outputFileName + "_" + activityModel.getRootActivity().getName() + Configuration.getInstance().getActivityFileNamePostfix();
              String outputHFileName = activityModel.getRootActivity().getName() + Configuration.getInstance().getActivityFileNamePostfix();
              File outputFile = new File(outputCFileName + ".c");
              File outputHeaderFile = new File(outputFileName + "_" + outputHFileName + ".h");
              FileWriter outFile = new FileWriter(outputFile);
              FileWriter outHeaderFile = new FileWriter(outputHeaderFile);
              ActivityCGen aw = new ActivityCGen();
              try {
                aw.generateCfile(machineName, outFile, inputModelFileName, activityModel);
                aw.generateHfile(outputHFileName, outHeaderFile, inputModelFileName, activityModel);
              } finally {
                outFile.close();
                outHeaderFile.close();
              }
          } else {
              System.err.println("Sorry only CX lanuguage backend is supported so far for activity diagrams!");
          }
      }
  }

  
  /**
   * Builds the state-machine model from the input file and returns the parser used, which is also
   * kept in the parser field. Every parser type except ASTAH is read as XML first and given the
   * root element; the ASTAH parser receives the file path instead.
   */
  public ParserInterface parseInputFile(String inputFileName) throws Exception {

    if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.ASTAH) != 0) {
        try {

            SAXBuilder sb = new SAXBuilder();
            // Do not resolve external entities of the model file
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // SCXML input goes through an InputSource so the configured encoding is applied; other
            // formats leave encoding detection to the XML parser.
            if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.SCXML) == 0) {
                InputSource inSource = new InputSource(inputFileName);
                inSource.setEncoding(Configuration.getInstance().SSC_ENCODING);
                document = sb.build(inSource);
            } else {
                document = sb.build(inputFileName);
            }
            root = document.getRootElement();
            sb = null;
        } catch (Exception e) {
          throw new Exception("Exception: The statediagram.model file could not be found or is not well formed."
                  );
        }

    }
    if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.CADIFRA) == 0) {
        parser = new CadifraParser();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.EA) == 0) {
        parser = new EaParser();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.MAGIC_DRAW) == 0) {
        parser = new MagicDrawParser();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.UMODEL) == 0) {
        parser = new UModelParser();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.ARGOUML) == 0) {
        parser = new ArgoUMLParser();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.SCXML) == 0) {
        parser = new SCXMLParser();
        parser.parse(root);
        // The SCXML parser also passes a layout-direction flag into the model.
        model.setDrawLeftRight(((SCXMLParser) parser).getLDR());
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.VP) == 0) {
        parser = new VisualParadigmForUML();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.Modelio) == 0) {
        parser = new ModelioParser();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.MM) == 0) {
        parser = new MetamillParser();
        parser.parse(root);
    } else if (Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.StarUML) == 0) {
        // This parser receives extra header text before parsing: the configured include string,
        // with its end-of-line escape sequences converted by StringTools.
        parser = new StarUMLParser();
        ((StarUMLParser) parser)
                .appendToGeneratorFlagsHeader(StringTools.changeEolEscapeSequence(Configuration.getInstance()
                        .getAdditionalMachineImplementationInclude()));
        parser.parse(root);
    } else if ((Configuration.getInstance().getParserType().compareTo(Configuration.ParserType.ASTAH) == 0) ) {
        // Catches Throwable because a class that cannot be loaded raises an Error, not an
        // Exception. The process exits with code 1 after printing the class path and ext folders.
        try {
            parser = new AstahApiParser();
            parser.parse(inputFileName);
        } catch (Throwable t) {
            System.out.println("");
            System.out.println("The astah* jar files were not found. Please check if jar files were installed correctly.");
            System.out.println("");
            System.out.println("- Either copy the astah* jar files to the ext folder in your Java installation directory");
            System.out.println("- Or point the java interpreter to the directoy where the jar files were located ");
            System.out.println("  Example if the jar files are in the present directory:");
            System.out.println("  java -Djava.ext.dirs=. -jar codegen.jar  ... ");
            System.out.println("");
            System.out.println("Class path " + System.getProperty("java.class.path"));
            System.out.println("Ext Folders " + System.getProperty("java.ext.dirs"));

            System.out.println("Read the manual (section about using astah*) for more info.");
            System.exit(1);
        }
    }
  
    // Copies the parser's tree, transitions, actions and headers into the shared model;
    // postParseActivities then receives both the filled model and the parser.
    model.setTree(parser.getTree());
    model.getTransitions().setTransitions(parser.getTransitions());

    model.setPostAction(parser.getPostAction());
    model.setAction(parser.getAction());
    model.setHeader(parser.getGeneratorFlags().header);
    model.setCppHeader(parser.getCppStateHeader());
    
    ModelTransformation modelTransformation = new ModelTransformation();
    modelTransformation.postParseActivities(model,parser);
    
	// For each state, the entry, exit and do actions are tested against three configured prefixes
	// in the order A, B, C, and only the first matching prefix is applied to each action.
	List<IState> states = model.getStates(true);
	String prefixA = Configuration.getInstance().getIndicationActivitiesAreMethodsTypeA();
	String prefixB = Configuration.getInstance().getIndicationActivitiesAreMethodsTypeB();
	String prefixC = Configuration.getInstance().getIndicationActivitiesAreMethodsTypeC();
	
	// Filled in place by the extract methods below, mapping each extracted method name to its type
	// letter.
	Map<String, String> listOfMethods = model.getListOfMethods();

	for (IState state : states) {
		if (state.hasEntry()) {
			String onEntryAction = state.getOnEntry();
			String type=null;
			if (onEntryAction.startsWith(prefixA)) {
                type="A";
                extractEntryMethod(listOfMethods, prefixA, state, onEntryAction, type);
			} else if (onEntryAction.startsWith(prefixB)) {
                type="B";
                extractEntryMethod(listOfMethods, prefixB, state, onEntryAction, type);
			} else if (onEntryAction.startsWith(prefixC)) {
                type="C";
                extractEntryMethod(listOfMethods, prefixC, state, onEntryAction, type);
			}
		}
		if (state.hasExit()) {
			String onExitAction = state.getOnExit();
			String type=null;
			if (onExitAction.startsWith(prefixA)) {
                type="A";
                extractExitMethod(listOfMethods, prefixA, state, onExitAction, type);
			} else if (onExitAction.startsWith(prefixB)) {
				type="B";
                extractExitMethod(listOfMethods, prefixB, state, onExitAction, type);
			} else if (onExitAction.startsWith(prefixC)) {
                type="C";
                extractExitMethod(listOfMethods, prefixC, state, onExitAction, type);
			}
		}
		if (state.hasAction()) {
			String action = state.getAction();
			String type=null;
			if (action.startsWith(prefixA)) {
                type="A";
                extractDoMethod(listOfMethods, prefixA, state, action, type);
			} else if (action.startsWith(prefixB)) {
                type="B";
                extractDoMethod(listOfMethods, prefixB, state, action, type);
			} else if (action.startsWith(prefixC)) {
                type="C";
                extractDoMethod(listOfMethods, prefixC, state, action, type);
			}
		}
	}
    
    return parser;

  }

    /**
     * Strips the prefix from the entry action, stores the remainder back on the state, and records
     * that remainder minus its last character in listOfMethods with its type. With prefix "P" and
     * action "Pstart;", the entry becomes "start;" and the map gets "start" mapped to the type.
     */
    public void extractEntryMethod(Map<String, String> listOfMethods, String prefix, IState state, String onEntryAction, String type) {
        state.clearOnEntry();
        String actionNewName = onEntryAction.substring(prefix.length()); // strip the prefix
        state.setOnEntry(actionNewName);
        actionNewName = actionNewName.substring(0,actionNewName.length()-1); // drop the last character
        try {
            listOfMethods.put(actionNewName, type);
        }catch (Exception e) {
            System.out.println("key availabel");
        }
    }

    /**
     * Works like extractEntryMethod on the exit action: the state keeps the text after the prefix,
     * and the map key is that text without its last character.
     */
    public void extractExitMethod(Map<String, String> listOfMethods, String prefix, IState state, String onExitAction, String type) {
        state.clearOnExit();
        String actionNewName = onExitAction.substring(prefix.length());
        state.setOnExit(actionNewName);
        actionNewName = actionNewName.substring(0,actionNewName.length()-1); // drop the last character
        try {
            listOfMethods.put(actionNewName, type);
        }catch (Exception e) {
            System.out.println("key availabel");
        }
    }

    /**
     * Works like extractEntryMethod on the do action: the state keeps the text after the prefix,
     * and the map key is that text without its last character.
     */
    public void extractDoMethod(Map<String, String> listOfMethods, String prefix, IState state, String action, String type) {
        state.clearAction();
        String actionNewName = action.substring(prefix.length());
        state.setAction(actionNewName);
        actionNewName = actionNewName.substring(0,actionNewName.length()-1); // drop the last character
        try {
            listOfMethods.put(actionNewName, type);
        }catch (Exception e) {
            System.out.println("key availabel");
        }
    }

}
