/*
 * Entry point of the code generator: parses the command line into the shared Configuration
 * singleton and then starts either a Swing editor or simulator, or a command-line code generation
 * run. main calls parseCommandLineArgs first, which fixes the simulation mode, language, parser
 * type and the input and output file names held in the static fields. It then creates the shared
 * Glue object. In GUI modes, startGui runs on the Swing event thread and uses that Glue to check
 * the license, load the model and open the MainView. Otherwise Glue generates code straight from
 * the input file and the process exits.
 */
package codegen;

import java.awt.EventQueue;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import codegen.Configuration.CommentType;
import codegen.Configuration.CoverageAlgoritms;
import codegen.Configuration.GeneratorEnginge;
import codegen.Configuration.LanguageType;
import codegen.Configuration.ParserType;
import codegen.Configuration.SimulationMode;
import statediagram.graphicaleditor.MainView;
import statediagram.model.Tree;

public class Main {
	/**
	 * Built when the class loads, so Configuration.getInstance() already runs at that point to
	 * fetch the version shown in the usage text.
	 */
	private static final String USAGE_MSG = "sinelaboreRT codegen " + Configuration.getInstance().getVersion() + "\n" +
			 	"Usage: java " + 
			               "-cp \"PATH-TO-JAR/*\" codegen.Main [-xls] [-gencfg] [-doxygen] [-Trace] [-verbose] [-U configfile]" +
			               "[-t route:to:class] [-l cppx|cx|SSC|java|swift|csharp|lua|python|rust] [-A] [-s|-S|-E] " +
			               "[-c|-c1] [-p EA|MD|CADIFRA|UMODEL|ARGOUML|SSC|ASTAH|VP|Modelio|MM] [-o outfilename] modelfile\n"
			               ;
	/**
	 * Filled in by parseCommandLineArgs, either from -o or derived from the input file name, and
	 * then handed to Glue or to the GUI.
	 */
	public static String outputfile = null;
	public static String inputfile = null;
	
	/**
	 * Created in main before any GUI work is queued, because startGui reads this field for
	 * licensing and model access.
	 */
	static Glue glue = null;

	/**
	 * Returns true only when -i was given, which makes main exit with status 0 after printing the
	 * version; false means to continue. Any malformed flag is thrown as an Exception, and main
	 * prints its message and exits with status 1.
	 */
	private static boolean parseCommandLineArgs(String[] args)  throws Exception {

		int i = 0;
		boolean verbose =false;
		boolean generateConfirguration = false;
		boolean hasUserSpecificPropertiesBeenRead=false;
		String argument= null;
		String language=  null;
		
		MyLogger.getInstance();
		MyLogger.myLogger.log(Level.INFO, "Sinelabore Version: " + Configuration.getInstance().getVersion());
		
		/* Load the basic configuration for this process. */
		Configuration config = Configuration.getInstance();
		// CX is the default language when no -l flag is given.
		config.setLanguageType(LanguageType.CX);
		
		// The whole argument list is joined with trailing spaces and stored in the configuration,
		// so later code can see exactly what was passed.
		String cl = "";
		for (String eachArg: args)
			cl += eachArg + " ";
		
		config.setCommandLine(cl);

		/* Get the command line parameters: parse them. */
		if (args.length == 0) {
			// With no arguments at all, the editor opens. The loop below does not run, and reading
			// args[0] later throws, which the catch there reports as "No input file given."
			config.setSimMode(SimulationMode.GUI_EDITOR);
			
			config.setLanguageType(LanguageType.CX);
			config.setParserType(ParserType.SCXML);
		}
		
		// A single argument without a leading dash is taken as a model file to open in the editor.
		// No flag parsing happens in that case, and i stays 0 so that args[0] becomes the input
		// file.
		if (args.length == 1 && args[0].charAt(0) != '-') {
			System.out.println("Statechart in editor mode.");
			config.setSimMode(SimulationMode.GUI_EDITOR);
			
			config.setLanguageType(LanguageType.CX);
			config.setParserType(ParserType.SCXML);
		}
		else {
			// Consumes leading dash arguments in order, and flags that take a value advance i past
			// it. The first argument without a dash stops the loop and is left as the model file.
			while (i < args.length && args[i].startsWith("-")) {
				argument = args[i++];
				if (argument.equalsIgnoreCase("-gencfg")) {
					generateConfirguration = true;
				}
				else if (argument.equalsIgnoreCase("-verbose") || argument.equalsIgnoreCase("-v")) {
					System.out.println("Verbose mode on");
					verbose = true;
					config.setVerbose(true);
				}
				else if (argument.equalsIgnoreCase("-port")){
					try {
						// The port is stored in the user properties, so they are read first.
						if (!hasUserSpecificPropertiesBeenRead) {
							// Setting the flag keeps the fallback read at the end of parsing from
							// running again after the port has been set.
							config.readUserSpecificProperties();
							hasUserSpecificPropertiesBeenRead = true;
						}
						config.setUpdPort(Integer.parseInt(args[i++]));
						System.out.println("UDP port beeing used is ");
					}
					catch (NumberFormatException e) {
						System.err.println("Specify correct UDP port value");
						System.exit(1);
					}
				}
				else if (argument.equalsIgnoreCase("-doxygen")){
					System.out.println("Create inline doxygen of state machine function");
					config.setDoxygen(true);
				}
				
				else if (argument.equalsIgnoreCase("-debug") || argument.equalsIgnoreCase("-d")) {
					System.out.println("Debug messages on");
					config.setDebug(true);
				}
				else if (argument.equalsIgnoreCase("-Trace")) {
					System.out.println("Generate trace code");
					config.setTrace(true);
				}
				else if (argument.equalsIgnoreCase("-xls")) {
					System.out.println("Generate state table in xls format");
					config.setExcel(true);
				}
				else if (argument.compareTo("-s") == 0){
					System.out.print("Command line simulation mode enabled");
					System.out.println("-->No code will be generated!");
					config.setSimMode(SimulationMode.CMD_LINE_INTERACTIVE);
				}
				else if (argument.compareTo("-S") == 0) {
					System.out.println("Start in graphical simulation mode.");
					System.out.println("-->No code will be generated!");
					config.setSimMode(SimulationMode.GUI_INTERACTIVE);
				}
				else if (argument.compareTo("-E") == 0) {
					System.out.println("Statechart in editor mode.");
					config.setSimMode(SimulationMode.GUI_EDITOR);
				}
				else if (argument.contains("-a") || argument.contains("-A")){
					Configuration.getInstance().setGeneratorMode(GeneratorEnginge.ACTIVITYDIAGRAM);
				}
				else if (argument.equalsIgnoreCase("-i")){
					System.out.println(config.getVersion());
					return true;
				}
				else if (argument.equalsIgnoreCase("-c")){
					System.err.println("Note: coverage algorithms not always reach 100% coverage");
					config.setCoverageAlgorihtm(CoverageAlgoritms.DepthFirst);
					config.setDumpCoverageInfo(true);
				}
				else if (argument.equalsIgnoreCase("-c1")){
					System.err.println("Note: coverage algorithms not always reach 100% coverage");
					config.setCoverageAlgorihtm(CoverageAlgoritms.BreadthFirst);
					config.setDumpCoverageInfo(true);
				}
				else if (argument.contains("-cL") || argument.contains("-cl") ){
					try {
						// The loop length comes straight after the three-character prefix, so for
						// example "-cL5" gives 5. If no number follows (plain "-cl"), the
						// exception is ignored and the configured loop length is left as it was.
						int loopLength  = Integer.parseInt(argument.substring(3));
						config.setLoopLength(loopLength);
					}
					catch (NumberFormatException nfe){
					}
					config.setCoverageAlgorihtm(CoverageAlgoritms.LoopDetection);
					config.setDumpCoverageInfo(true);
				}
				else if (argument.equalsIgnoreCase("-t")) {
					if (i < args.length) 
						config.setXmiPath(args[i++]);
					else 
						throw new Exception("-t requires the path to the class in the xmi file. E.g. \"Model:Class Model:test\""); 
				}
				else if (argument.equals("-U")) {
					// Reading the named configuration file here means later flags on the same
					// command line can still override its values.
					if (i < args.length) {
							hasUserSpecificPropertiesBeenRead = true;
							config.setConfigFileName(args[i++]);
							config.readUserSpecificProperties();
						}
					else 
						throw new Exception("-U requires a filename"); 
				}
				else if (argument.equals("-L")) {
					if (i < args.length) 
						config.setLicenseFileName(args[i++]);
					else 
						throw new Exception("-U requires a filename"); 
				}
				else if (argument.equals("-l")) {
					if (i < args.length) {
						// The raw language name is kept because -gencfg below uses it to choose
						// which option sections to print.
						language = args[i++];
						if (language.equalsIgnoreCase("C")) {
							config.setLanguageType(LanguageType.C);
							System.out.println(">>>>> This backend is not maintained anymore. Please switch to CX soon. <<<<");
						}
						else if (language.equalsIgnoreCase("CX")) {
							config.setLanguageType(LanguageType.CX);
						}
						else if (language.equalsIgnoreCase("CPP")) {
							config.setLanguageType(LanguageType.CPP);
							System.out.println(">>>>> This backend is not maintained anymore. Please switch to CPPX soon. <<<<");
						}
						else if (language.equalsIgnoreCase("CPPX")) {
							config.setLanguageType(LanguageType.CPPX);
						}
						else if (language.equalsIgnoreCase("OBJC")) {
							System.out.println(">>>>> This backend is not supported in this version.  <<<<");
							System.exit(1);
						}						
						else if (language.equalsIgnoreCase("NESC")) {
							System.out.println(">>>>> This backend is not supported in this version.  <<<<");
							System.exit(1);
						}
						else if (language.equalsIgnoreCase("SSC")) {
							config.setLanguageType(LanguageType.SCXML);
						}
						else if (language.equalsIgnoreCase("ADA")) {
							System.out.println(">>>>> This backend is not supported in this version.  <<<<");
							System.exit(1);
						}
						else if (language.equalsIgnoreCase("JAVA")) {
							config.setLanguageType(LanguageType.JAVA);
							// Java, C#, Swift and Python all use the same C++-like comment style,
							// while Lua and Rust get their own settings.
							config.setCommentType(CommentType.CPP_LIKE);
						}
						else if (language.equalsIgnoreCase("CSHARP")) {
							config.setLanguageType(LanguageType.CSHARP);
							System.out.println("ReturnEventProcessed set to 'yes' by default. Don't overwrite by config file.");
							config.setCommentType(CommentType.CPP_LIKE);
						}
						else if (language.equalsIgnoreCase("SWIFT")) {
							config.setLanguageType(LanguageType.SWIFT);
							config.setCommentType(CommentType.CPP_LIKE);
						}
						else if (language.equalsIgnoreCase("PYTHON")) {
							config.setLanguageType(LanguageType.PYTHON);
							config.setCommentType(CommentType.CPP_LIKE);
						}
						else if (language.equalsIgnoreCase("LUA")) {
							config.setLanguageType(LanguageType.LUA);
							config.setCommentType(CommentType.LUA_LIKE);
						}
						else if (language.equalsIgnoreCase("RUST")) {
							config.setLanguageType(LanguageType.RUST);
							config.setCommentType(CommentType.C_LIKE);
						}
					
						else 
							throw new Exception("-l requires a langage C, CPP, SSC, Java, Swift, Lua, Python, Rust or CSHARP "); 
					} 
					else 
						throw new Exception("-l requires a langage C, CPP, SSC, Java, Swift, Lua, Python, Rust or CSHARP ..."); 
				}
				else if (argument.equalsIgnoreCase("-Levents")){
					System.out.println("List events");
					config.setListEvents(true);
				}
				else if (argument.equalsIgnoreCase("-Lstates")){
					System.out.println("List states");
					config.setListStates(true);
				}
				else if (argument.equals("-o")) {
					if (i < args.length) 
						outputfile = args[i++];
					else 
						throw new Exception("-o requires a filename"); 
				}
				else if (argument.equals("-p")) {
					// When -p is the last argument, nothing is consumed and the parser type stays
					// unchanged.
					if (i < args.length) {
						String ptype = args[i++];
						
						if (ptype.equalsIgnoreCase("EA"))
							config.setParserType(ParserType.EA);
						else if (ptype.equalsIgnoreCase("CADIFRA"))
							config.setParserType(ParserType.CADIFRA);
						else if (ptype.equalsIgnoreCase("MD"))
							config.setParserType(ParserType.MAGIC_DRAW);
						else if (ptype.equalsIgnoreCase("UMODEL"))
							config.setParserType(ParserType.UMODEL);
						else if (ptype.equalsIgnoreCase("ARGOUML"))
							config.setParserType(ParserType.ARGOUML);
						else if (ptype.equalsIgnoreCase("SSC"))
							config.setParserType(ParserType.SCXML);
						else if (ptype.equalsIgnoreCase("ASTAH"))
							config.setParserType(ParserType.ASTAH);
						else if (ptype.equalsIgnoreCase("VP"))
							config.setParserType(ParserType.VP);
						else if (ptype.equalsIgnoreCase("Modelio"))
							config.setParserType(ParserType.Modelio);
						else if (ptype.equalsIgnoreCase("MM"))
							config.setParserType(ParserType.MM);
						else if (ptype.equalsIgnoreCase("StarUML"))
							config.setParserType(ParserType.StarUML);
						else
							throw new Exception("-p requires a statediagram.parser type (either EA, MD, UMODEL, SSC, ASTAH, VP, Modelio or CADIFRA)");
					}
				} 
				else
					throw new Exception("Unsupported command line flag " + argument);
			}
		}
		// -gencfg only prints configuration templates and exits with status 0 before any input
		// file checks. The language must come from -l. Languages not listed below, such as Lua or
		// Python, get only the common sections.
		if(generateConfirguration){
			if (language == null){
				System.out.println("You must specify the target language to generate a config file!\n");
				System.exit(1);
			}
			System.out.println("# Output configuration options for the given language. Pipe them into a file for further use!");
			System.out.println(config.getNamingConventions());
			System.out.println(config.getVisualEditorParameter());
			System.out.println(config.getAllLangOptions());
			if (language.equalsIgnoreCase("C")){
				System.out.println(config.getCDefaultOptions());
			}
			else if (language.equalsIgnoreCase("CX")){
				System.out.println(config.getCDefaultOptions());
			}
			else if (language.equalsIgnoreCase("CPP") || language.equalsIgnoreCase("CPPX")){
				System.out.println(config.getGenericOOParameter());
				System.out.println(config.getCppParameter());
			}
			else if (language.equalsIgnoreCase("OBJC")){
				System.out.println(config.getGenericOOParameter());
				System.out.println(config.getObjCParameter());
			}
			else if (language.equalsIgnoreCase("ADA")){
				System.out.println(config.getAdaParameter());
			}
			else if (language.equalsIgnoreCase("JAVA")){
				System.out.println(config.getGenericOOParameter());
				System.out.println(config.getJavaParameter());
			}
			else if (language.equalsIgnoreCase("CSHARP")){
				System.out.println(config.getGenericOOParameter());
				System.out.println(config.getCSharpParameter());
			}
			else if (language.equalsIgnoreCase("SWIFT")){
				System.out.println(config.getSwiftParameter());
			}
			System.exit(0);
		}
		
		// In code generation mode, exactly one argument must be left after the flags. For example,
		// "-l cx a.xml" ends the loop at i=2, which is the last index, so it passes. Any extra or
		// missing trailing argument gives the usage message.
		if ((i != args.length - 1) && (config.getSimMode() == SimulationMode.NONE)) {
			throw new Exception(USAGE_MSG);
		}

		/* Read the statediagram.model file name */
		try {
			// When no argument is left here (the no-arguments editor case), the array access
			// throws and the catch below only prints a note, leaving inputfile null.
			inputfile = args[i++];
			
			if ((inputfile == null) && (config.getSimMode() == SimulationMode.NONE) && (config.getSimMode() != SimulationMode.NONE))
				throw new Exception(USAGE_MSG);
		}
		catch (Exception mexc) {
			System.out.println("No input file given.");
		}
		
		/* output file is only required for code generation. */
		if ((outputfile == null) &&  (config.getSimMode() == SimulationMode.NONE) ) {
			// Derives the output name by cutting the input at the first dot after the last path
			// separator. For example, "models/door.xml" gives s=7 and f=11, so the output is
			// "models/door". With no dot, or a name starting with a dot, f falls back to the full
			// length and the whole input name is used.
			int s = Math.max(inputfile.lastIndexOf('/'), inputfile.lastIndexOf('\\')) + 1;
			int f = inputfile.indexOf('.', s);
			if (f <= s) 
				f = inputfile.length();
			outputfile = inputfile.substring(0, f);
			System.out.println("No output file name specified. Using " + outputfile + " + language specific postfix.");
		}
		
		/*
		 * These parsers need the path to the class to be selected from the model file.
		 */
		if ((config.getParserType().compareTo(ParserType.EA) == 0 || 
			 config.getParserType().compareTo(ParserType.MAGIC_DRAW) == 0 ||
			 config.getParserType().compareTo(ParserType.ARGOUML) == 0 ||
			 config.getParserType().compareTo(ParserType.ASTAH) == 0 ||
			 config.getParserType().compareTo(ParserType.VP) == 0 ||
			 config.getParserType().compareTo(ParserType.UMODEL) == 0 ||		
			 config.getParserType().compareTo(ParserType.MM) == 0 ||
			 config.getParserType().compareTo(ParserType.Modelio) == 0
			)			
			 && 
			 config.getXmiPath() == null) { 
			throw new Exception("No path to class in statediagram.model file specified. Use -t to define path.\n");
		}
			
		if (verbose)
			System.out.println("Command line parsing success!");
		
		
		// User properties are always loaded exactly once, either here or earlier by -U or -port.
		if (!hasUserSpecificPropertiesBeenRead)
			config.readUserSpecificProperties();
		
		return false;
	}
    public static void main(String[] args) throws CodegenException {
		
    	// Asks the macOS look and feel to put menus in the screen menu bar. It is set before any
    	// Swing component is created so that it takes effect.
    	System.setProperty("apple.laf.useScreenMenuBar", "true");
    	
    	boolean exit = false;
    	try {
    		exit = parseCommandLineArgs(args);
    	}
    	catch (Exception parserError) {
    		System.err.print(parserError.getMessage());
    		System.exit(1);
    	}
		
    	if (exit)
    		System.exit(0);
		
		
		// Warns without stopping the run when reversed state processing order is combined with
		// coverage output, because the generated test cases assume UML processing order.
		if (Configuration.getInstance().getReverseStateProcessingOrderQuickCheck() && 
			Configuration.getInstance().isDumpCoverageInfo()) {
			System.err.println("Reverse processing order configured in configuration file.");
			System.err.println("The coverage algorithm assumes UML like processing order.");
			System.err.println("Printed testcases for coverage will not be correct.");
		}
		
		try {
			glue = new Glue();
			if (Configuration.getInstance().getSimMode() == SimulationMode.GUI_EDITOR || 
				Configuration.getInstance().getSimMode() == SimulationMode.GUI_INTERACTIVE) {
				// All Swing work, including license dialogs and model loading, runs on the event
				// dispatch thread. Errors there end the process with status 1.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						try {
							startGui(outputfile, inputfile);
						}
						catch (Exception e) {
							System.err.println(e.getMessage());
							System.exit(1);
						}
					}
				});
				
				// The main thread sleeps here without end while the GUI runs, so the System.exit
				// calls below are not reached in GUI modes.
				while (true) {
					Thread.sleep(1000);
				}
			}
			else {
				// Command-line generation runs on the main thread, and the process exits with
				// status 0 once it returns without throwing.
				glue.startCommandLineCodegeneration(outputfile, inputfile);
				System.exit(0);
			}
		}
		catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
    }

	/**
	 * Only called from main in GUI_EDITOR or GUI_INTERACTIVE mode, so one of the two branches
	 * below always creates the view.
	 */
	public static void startGui(String outputfile, String inputfile) throws CodegenException {

		Configuration.getInstance();
		Configuration.getInstance().sanitCheck();
		
		// The license is checked before the model is read. In demo mode, either expiry check shows
		// a dialog and ends the process with status 1.
		glue.getLicensing().checkValidLicense();
		
		if (Configuration.getInstance().isDemoMode()) {
			if (glue.getLicensing().checkVersionIsExpired()) {
				System.out.println("Your version is expired. ");
				System.out.println("Demo version expired. Please get in touch with the sinelabore suppport.");
				JOptionPane.showMessageDialog(null, "Demo version expired. Please get in touch with the sinelabore suppport.");
				System.exit(1);
			}
			
			if (glue.getLicensing().checkRuntimeWithoutLicense()) {
				System.out.println("You have tried sinelabore for 30 days now and you also want to be paid for your work.");
				System.out.println("Please be fair and buy a license now! Thank you for your support.");
				JOptionPane.showMessageDialog(null, "You have been using the demo version for some time now.\nPlease be fair and buy a license now.");
				System.exit(1);
			}
		}
		
		/* Read the statediagram.statemachine. */
		try {
			// A model that fails to parse does not stop the GUI: the model gets an empty Tree, so
			// the editor opens with a blank diagram.
			glue.parseInputFile(inputfile);
		}
		catch (Exception e) {
			MyLogger.myLogger.log(Level.INFO, "Exception in parsing model file: " + inputfile);
			System.out.println(e.getMessage());
			System.out.println("Create empty statediagram.model.");
			/* Create an empty statediagram.model. */
			glue.getModel().setTree(new Tree());
		}


		try {
			MainView mainView = null;

			if (Configuration.getInstance().getSimMode() == SimulationMode.GUI_INTERACTIVE) {
				// Simulation and editor views differ only in the mode passed in. Both get the file
				// names and the absolute config path so the view can work with them later.
				mainView = new MainView(MainView.GUIMODE.SIMULATION, outputfile, inputfile, Configuration.getInstance().getAbsolutePathConfigFileName());
								
			}
			else if (Configuration.getInstance().getSimMode() == SimulationMode.GUI_EDITOR){
				mainView = new MainView(MainView.GUIMODE.EDITOR, outputfile, inputfile, Configuration.getInstance().getAbsolutePathConfigFileName());

			}
			
			// The loaded model is handed to the view before it becomes visible. Errors here are
			// printed with a stack trace, but the process is not ended.
			mainView.simulate(glue.getModel());
			mainView.setVisible(true);
		}
		catch (Exception e){
			System.out.println("Error in statediagram.simulator. Issue a bug report.");
			e.printStackTrace();
		}
	}
}
