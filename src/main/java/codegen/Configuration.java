/*
 * Holds every setting of the code generator in one shared object that getInstance creates on first
 * use. Settings come in two layers: a default Properties loaded from the bundled resource
 * /codegen/default.cfg, and an application Properties that falls back to those defaults and is
 * filled from the user's config files. Most getters look up one key in the application layer;
 * yes/no options are true only for a case-insensitive "yes", and a few read "no" as the only false
 * value. Run-mode flags such as verbose, debug or the language type are plain fields set by
 * callers and are not read from the files. Calls must follow this order: getInstance, then
 * optionally setLanguageType and setConfigFileName, then readUserSpecificProperties (and
 * optionally readProjectSpecificProperties), and only then the property getters and sanitCheck.
 * The get...Options and get...Parameter methods build commented key=value text from the default
 * layer.
 */
package codegen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import statediagram.graphicaleditor.GuiProperties;
import statediagram.helpers.FileUtilities;
import statediagram.parser.Operation;
import statediagram.parser.OwnedAttribute;

/**
 * Contains all configuration data read from the <b>codegen.cfg</b> file.
 * Implements the singleton pattern i.e. only one instance can be created.
 */
public class Configuration {
    /**
     * getVersion appends this value to a fixed prefix to build the version string.
     */
    private static String SVN_VERSION = "3515";

    /**
     * Single shared instance. The first getInstance call creates it, and nothing in this class
     * replaces it afterwards.
     */
    private static Configuration instance = null;

    //! Properties from the codegen.cfg file of the project
    private Properties applicationProps;  //! Properties set in the specific file e.g. myModel.cfg or codegen.cfg

    //! Default Properties of codegen
    private Properties defaultProps;
    /**
     * Starts as true. Only setDemoMode changes it, and isDemoMode reads it back.
     */
    private boolean demoMode = true;

    /**
     * This and the following run-mode switches are plain fields with setters. Nothing in this
     * class derives them from the property files.
     */
    private boolean dumpCoverageInfo = false;
    private boolean trace = false;
    private boolean listStates = false;
    private boolean listEvents = false;
    private boolean doxygen = false;
    private String commandLine = "";      //! Contains the CLI command including parameters used to start codegen
    /**
     * Holds 3 until setLanguageType resets it to 4 or setMaxModelDepth reads a MAX_MODEL_DEPTH_
     * key for the current language.
     */
    private int maxDepthModel = 3;
    /**
     * Public and mutable. This class does not use it when loading files; Properties.load on an
     * InputStream always decodes ISO-8859-1 no matter what this field holds.
     */
    public String SSC_ENCODING = "ISO-8859-1"; //! Character encoding of the files read

    /**
     * Loop length for test case generation. 0 means plain coverage without extra loops (see
     * setLoopLength); no range check is applied.
     */
    private int lengthLoops = 0;
    /**
     * Public and null until other code assigns it; this class never reads it.
     */
    public GuiProperties guiConf = null; //! User specific GUI settings
    /**
     * Empty until setMachineName stores a name; the getter returns whatever was stored last.
     */
    private String machineName = "";

    /**
     * Set and read only through its accessor pair. It is separate from the UnknownStateHandler
     * property that getUnknownStateHandlerCodeFromConfigFile reads.
     */
    protected String unknownStateHandlerCode;
    /**
     * Stored as given by setDotImageSize, with no range check.
     */
    private int dotImageSize = 7; //! Controls the size of the image in the GUI.
    /**
     * Feature names collected by addSpecialFeature. featureEnabled matches them exactly and
     * case-sensitively; duplicates are kept.
     */
    private ArrayList<String> enabledSpecialFeatures = new ArrayList<>();

    /**
     * Public list that getUserDefineInstanceDataAttributes fills once. Because it is public,
     * entries added elsewhere are returned together with those read from the config file.
     */
    public List<OwnedAttribute> classAttributes = new ArrayList<>();
    /**
     * Public list of operations; this class neither adds to it nor reads it.
     */
    public List<Operation> operations = new ArrayList<>();

    /**
     * Makes getUserDefineInstanceDataAttributes scan the INSTANCE_ATTRIBUTE_ keys at most once per
     * instance.
     */
    boolean userDefineInstanceDataAttributesRead = false;

    /**
     * A relative name, so readUserSpecificProperties and writeDefault resolve it against the
     * process working directory.
     */
    private String configFileName = "codegen.cfg";  //! name of the configuration file
    /**
     * Null until readUserSpecificProperties runs. After that it holds the absolute path of the
     * last of the main config file or codegen.cf that loaded, or a fixed message if neither could
     * be opened.
     */
    private String absolutePathConfigFileName = null;

    /**
     * Only setLicenseFileName sets this to true, and only when given a non-null name.
     */
    public boolean hasLicenseFileName = false;
    public String licenseFileName = "";             //! name of file with the copyright note to be added to each generated file

    /**
     * Default NONE; setSimMode replaces it.
     */
    private SimulationMode simMode = SimulationMode.NONE; // Simulation mode either GUI or command line
    /**
     * Default CX. setMaxModelDepth picks its MAX_MODEL_DEPTH_ key from this value.
     */
    private LanguageType languageType = LanguageType.CX;
    /**
     * Default CADIFRA until setParserType is called.
     */
    private ParserType parserType = ParserType.CADIFRA;
    private CommentType commentType = CommentType.C_LIKE;
    private GeneratorEnginge generatorMode = GeneratorEnginge.STATEDIAGRAM;
    /**
     * Default DepthFirst; setCoverageAlgorihtm replaces it.
     */
    private CoverageAlgoritms coverageAlgorihtm = CoverageAlgoritms.DepthFirst;

    // Execution Modes
    private boolean verbose = false;      //! Give detailed information while working
    private boolean debug = false;        //! Give and support additional information helpful for debugging
    private boolean excel = false;        //! Generate additional Excel coverage list
    private String xmiPath;               //! Input/source path of the input or sourcxe file

    /**
     * Getter function can be used to test/access the specific operation
     */
    public String getOtherClassInstanceAttributePostfix() {
        // Returns the raw value. The result is null if the key is neither in a loaded file nor in
        // the defaults, and the call needs the application layer to be loaded.
        return getPropertyObject().getProperty("OtherClassInstanceAttributePostfix");
    }

    /**
     * User defined instance attributes can be odded in the config file. They are the same for all state classes
     *
     * @return returns the list of the user defined instance attributes
     */
    public List<OwnedAttribute> getUserDefineInstanceDataAttributes() {
        // Loop control for the do-while below. Each branch assigns it before the loop test.
        boolean proceed = true;

        // If user specific attributes were added to the cfg file they must be read
        if (!userDefineInstanceDataAttributesRead) {
            // The flag is set before scanning. A scan that stops at an inconsistent entry is
            // therefore not retried on later calls, and attributes found before the stop stay in
            // the list.
            userDefineInstanceDataAttributesRead = true;

            // Index n for the keys INSTANCE_ATTRIBUTE_n, INSTANCE_ATTRIBUTE_TYPE_n and
            // INSTANCE_ATTRIBUTE_DEFAULT_VALUE_n. Scanning starts at 0 and ends at the first gap,
            // so numbering must be contiguous. Example: full sets for 0 and 1 with nothing for 2
            // give two attributes, and a set for 3 would not be read.
            int cnt = 0;
            do {
                String name = "";
                String type = "";
                String init = "";
                // All three parts are looked up through the application layer, so a part can come
                // from a project file, codegen.cf, the user home file or the defaults.
                name = getPropertyObject().getProperty("INSTANCE_ATTRIBUTE_" + cnt);
                type = getPropertyObject().getProperty("INSTANCE_ATTRIBUTE_TYPE_" + cnt);
                init = getPropertyObject().getProperty("INSTANCE_ATTRIBUTE_DEFAULT_VALUE_" + cnt);

                // All three parts present and non-empty: one OwnedAttribute is built from them and
                // the scan moves on to the next index.
                if ((name != null && !name.isEmpty()) && (init != null && !init.isEmpty()) && (type != null && !type.isEmpty())) {
                    OwnedAttribute a = new OwnedAttribute();
                    a.dataType = type;
                    a.variableName = name;
                    a.defaultValue = init;
                    classAttributes.add(a);
                    proceed = true;
                } else if ((name == null || name.isEmpty()) && (type == null || type.isEmpty()) && (init == null || init.isEmpty())) {
                    // this is ok, end of list
                    proceed = false;
                } else if ((name != null && !name.isEmpty()) && (type != null && !type.isEmpty()) && (init != null && !init.isEmpty())) {
                    // This is ok too
                    proceed = false;
                } else {
                    // Only some of the three parts are set: the message is printed and scanning
                    // stops, but attributes already added remain in classAttributes.
                    System.err.println("The config file contains additional instance attributes without default values or vice versa. Make the sepcification consistent.");
                    proceed = false;
                }

                // Advances to the next index. The loop test then decides whether that index is
                // read.
                cnt++;
            } while (proceed == true);
        }
        // Returns the field itself, so every call gets the same list and any change a caller makes
        // is visible to later callers.
        return this.classAttributes;
    }


    /**
     * Returns the ratio of each timer callback. Falls back to 1 if no
     * configuration is loaded or the value has a wrong format.
     *
     * @return returns the callback ratio
     */
    public int getTimerRatioDefault() {
        try {
            // With no user properties loaded it answers 1 without reading, so this method also
            // works before readUserSpecificProperties.
            if (applicationProps == null)
                return 1;

            String s = getPropertyObject().getProperty("TimerRatioDefault");
            // A missing key makes parseInt(null) throw NumberFormatException as well, so absent
            // and malformed values both fall back to 1. Example: '4' gives 4, and 'four' prints
            // the message and gives 1.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            System.err.println("TimerRatioDefault has wrong format");
            return 1;
        }
    }

    public String getTImerFunctionsMagicSequence() {
        // Raw string, or null when the key is absent from every layer.
        String s = getPropertyObject().getProperty("TimerFunctionsMagicSequence");
        return s;
    }

    public boolean getSCXMLObfuscation() {
        // Only a case-insensitive 'yes' enables this. equalsIgnoreCase is called on the looked-up
        // value, so the key must exist in the defaults or a loaded file.
        String ret = getPropertyObject().getProperty("EnabledSCXMLObfuscation");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    /**
     * Checks if a special feature is enabled
     *
     * @param s String with the internal name of the feature
     */
    boolean featureEnabled(String s) {
        // List.contains with String.equals, so 'featurex' does not match 'FeatureX'. With no
        // features added the result is false.
        if (enabledSpecialFeatures.contains(s) == true)
            return true;
        return false;
    }

    /**
     * Checks if the GUI selection feature is enabled in the configuration.
     */
    public boolean isEnabledGUISelection() {
        // 'YES' and 'Yes' count as enabled. 'true' or '1' do not.
        String ret = getPropertyObject().getProperty("EnabledGUISelection");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    /**
     * Adds special features given as a comma separated list.
     *
     * @param s String with the list of special features
     */
    public void addSpecialFeature(String s) {
        // A null or empty argument adds nothing and prints nothing.
        if (s == null || s.isEmpty())
            return;

        // Splits on commas together with any whitespace around them, so 'A , B,C' yields A, B and
        // C. Whitespace at the very start or end of the whole string stays attached to the first
        // or last name.
        List<String> featureList = Arrays.asList(s.split("\\s*,\\s*"));
        // Appends, so repeated calls accumulate features; no earlier entry is removed.
        enabledSpecialFeatures.addAll(featureList);
        // Prints the whole accumulated list, and only if setVerbose(true) was called before this.
        if (verbose == true) {
            System.out.println("Enabled special features: " + enabledSpecialFeatures + "\n");
        }
    }

    /**
     * Use this method to check if regions shall be supported in the GUI editor
     *
     * @return Returns the current status of the editor setting
     */
    public boolean supportRegionsInEditor() {
        // Read on every call, so a change made through getPropertyObject is seen at the next
        // check.
        String ret = getPropertyObject().getProperty("SupportRegionsInEditor");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }


    /**
     * Checks if the generator allows to have transitions into a state from within the same state.
     *
     * @return Returns if yes or no.
     */
    public boolean getIncludeTransitionsIntoStatesTheyStartFrom() {
        // The setter below can only turn this option on; no method here sets it back to 'no'.
        String ret = getPropertyObject().getProperty("IncludeTransitionsIntoStatesTheyStartFrom");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    /**
     * Set the option to allow a transition from within this state.
     */
    public void setIncludeTransitionsIntoStatesTheyStartFrom() {
        // Writes into the application layer. For the rest of the run this overrides a 'no' coming
        // from any file or from the defaults.
        getPropertyObject().setProperty("IncludeTransitionsIntoStatesTheyStartFrom", "yes");
    }

    /**
     * Use this method to check if Event() / Action is split into Event() \n Action
     *
     * @return Returns the current status of the editor setting
     */
    public boolean getSplitEventGuardActionInSeparateLines() {
        // Same yes-only rule as the other boolean getters; any other text, including an empty
        // value, gives false.
        String ret = getPropertyObject().getProperty("SplitEventGuardActionInSeparateLines");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public int getDotImageSize() {
        // Returns the value last passed to setDotImageSize, 7 if never set.
        return dotImageSize;
    }

    public void setDotImageSize(int dotImageSize) {
        this.dotImageSize = dotImageSize;
    }

    public String getActivityFileNamePostfix() {
        // Raw value, null if no layer defines ActivityFileNamePostfix.
        String s = getPropertyObject().getProperty("ActivityFileNamePostfix");
        return s;
    }

    /*!
     * \brief Get the definition string of the parameter of the subfunctions called from the Activity functions. e.g SomeEvent * eventVyValue
     */
    public String getActivitySubfunctionParameterDefintion() {
        // Raw value returned without trimming or defaulting.
        String s = getPropertyObject().getProperty("ActivitySubfunctionParameterDefintion");
        return s;
    }

    /*!
     * \brief Optional additional subfunction parameters e.g. formt of ", eventGuardData" Leave empty if not needed.
     *        The parameter has the exact type of the event object in the state machine!
     */
    public String getActivitySubfunctionCallingParameter() {
        // Raw value. An empty string in the file comes back as an empty string, not null.
        String s = getPropertyObject().getProperty("ActivitySubfunctionCallingParameter");
        return s;
    }

    public String getActivityFunctionParameterDefinition() {
        // Raw value from the application layer, falling back to the defaults.
        String s = getPropertyObject().getProperty("ActivityFunctionParameterDefinition");
        return s;
    }

    public String getActivityFunctionPrefixHeader() {
        // Header-file prefix. Its C-file counterpart below is a separate key, so the two can
        // differ.
        String s = getPropertyObject().getProperty("ActivityFunctionPrefixHeader");
        return s;
    }

    public String getActivityFunctionPrefixCFile() {
        // C-file prefix, read independently of the header prefix above.
        String s = getPropertyObject().getProperty("ActivityFunctionPrefixCFile");
        return s;
    }

    public String getActivityFunctionReturnCode() {
        // Raw value, null when the key is absent everywhere.
        String s = getPropertyObject().getProperty("ActivityFunctionReturnCode");
        return s;
    }

    public void setMachineName(String machineName) {
        // Stored as given; null is accepted.
        this.machineName = machineName;
    }

    public String getMachineName() {
        return machineName;
    }

    public boolean getPrefixStateNamesWithMachineName() {
        // True only for a case-insensitive 'yes'; the key must resolve in some layer.
        String ret = getPropertyObject().getProperty("PrefixStateNamesWithMachineName");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getOptimizeExitCode() {
        // True only for a case-insensitive 'yes'; 'no', other text or an empty value give false.
        String ret = getPropertyObject().getProperty("OptimizeExitCode");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }



    /*
     * \brief Returns whether the specifc machine name is written in front of the m_NextState / state traceing functions instance var.
     * \FunctionReturns State_Heating_vsm_element = m_NextStateHeating_vsm_element;
     * \return True / False
     */
    public boolean getPrefixInstanceVarWithMachineName() {
        // True only for a case-insensitive 'yes'.
        String ret = getPropertyObject().getProperty("PrefixInstanceVarWithMachineName");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getPrefixStateNamesWithParentName() {
        // True only for a case-insensitive 'yes'; it is read independently of the machine-name
        // prefix option.
        String ret = getPropertyObject().getProperty("PrefixStateNamesWithParentName");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public void setUnknownStateHandlerCode(String unknownStateHandlerCode) {
        // Only updates the field. The UnknownStateHandler property in the files stays unchanged.
        this.unknownStateHandlerCode = unknownStateHandlerCode;
    }

    public String getUnknownStateHandlerCode() {
        return this.unknownStateHandlerCode;
    }

    /**
     * Returns the commands that are defined to show an error handling of an unknown event.
     * The commands can be inserted into the error handling code and the default of a switch event statement.
     *
     * @return a string either with the code or null if this feature is not activated
     */
    public String getUnknownEventHandlerCodeFromConfigFile() {
        // Goes through getInstance instead of this. The result is the same whenever this object is
        // the singleton.
        String s = getInstance().getPropertyObject().getProperty("UnknownEventHandler");

        // An empty value becomes null, so callers can treat null as 'feature off' and any
        // non-empty text as code to insert.
        if (s.isEmpty())
            return null;

        return s;
    }

    /**
     * Returns the commands that are defined to show an error handling of an unknown state id.
     * The commands can be inserted into the error handling code and the default of a switch state statement.
     *
     * @return a string either with the code or null if this feature is not activated
     */
    public String getUnknownStateHandlerCodeFromConfigFile() {
        // Reads UnknownStateHandler from the properties, not the unknownStateHandlerCode field set
        // by setUnknownStateHandlerCode.
        String s = getInstance().getPropertyObject().getProperty("UnknownStateHandler");

        // Empty text becomes null, in the same way as for the event handler above.
        if (s.isEmpty())
            return null;

        return s;
    }


    /**
     * Get maximum depth of hierarchy allowed in the UML model.
     */
    public int getMaxDepthModel() {
        // 3 initially, 4 after setLanguageType, or the parsed MAX_MODEL_DEPTH_ value after
        // readUserSpecificProperties.
        return maxDepthModel;
    }

    /**
     * Return the command line used by codegen
     */
    public String getCommandLine() {
        // Empty string unless setCommandLine stored something.
        return commandLine;
    }

    /**
     * Set the command line used by codegen
     */
    public void setCommandLine(String newCommandLine) {
        // Stored as given; null is accepted and later returned as null.
        this.commandLine = newCommandLine;
    }

    /**
     * Is codegen working in Doxygen mode, were additional documentation is inserted
     */
    public boolean isDoxygen() {
        // False unless setDoxygen(true) was called.
        return doxygen;
    }

    /**
     * Activate codegen to work in Doxygen mode, were additional documentation is inserted
     */
    public void setDoxygen(boolean doxygen) {
        this.doxygen = doxygen;
    }

    /**
     * Returns the name of the file that contains the license information of the user.
     * This file is included in any code generated by codegen.
     *
     * @return a string with name of the licens search file.
     */
    public String getLicenseFileName() {
        // Empty string until setLicenseFileName is called with a non-null name.
        return licenseFileName;
    }

    /**
     * Checks if the user has defined a specific name for the license.
     * In case he did not use the default file name.
     */
    public boolean hasUserDefinedLicenseFile() {
        // True once a non-null name was set, even if that name was empty.
        return hasLicenseFileName;
    }

    /**
     * Sets the name of the file that contains the licence information.
     *
     * @param licenseFileName Name of the license file
     */
    public void setLicenseFileName(String licenseFileName) {
        // Null is ignored, leaving both the name and hasLicenseFileName unchanged. An empty string
        // is accepted and still marks the name as user defined.
        if (licenseFileName == null)
            return;

        this.licenseFileName = licenseFileName;
        hasLicenseFileName = true;
    }

    /**
     * Name of the config file used.
     */
    public String getConfigFileName() {
        return configFileName;
    }

    /**
     * Sets the name of the configuration file used for this generation process.
     * The default is codegen.cfg.
     *
     * @param configFileName Name of the config file
     */
    public void setConfigFileName(String configFileName) {
        // Null keeps the current name, codegen.cfg by default. Set this before
        // readUserSpecificProperties or writeDefault, since both open this name.
        if (configFileName != null)
            this.configFileName = configFileName;
    }

    /**
     * Returns if all states and their ids are written to the console.
     */
    public boolean isListStates() {
        // False unless setListStates(true) was called.
        return listStates;
    }

    public void setListStates(boolean listStates) {
        this.listStates = listStates;
    }

    /**
     * Returns if all events and their ids are written to the console.
     */
    public boolean isListEvents() {
        // False unless setListEvents(true) was called.
        return listEvents;
    }

    public void setListEvents(boolean listEvents) {
        this.listEvents = listEvents;
    }

    public CommentType getCommentType() {
        // C_LIKE unless setCommentType changed it.
        return commentType;
    }

    public void setCommentType(CommentType commentType) {
        this.commentType = commentType;
    }

    public Properties getDefaultPropertyObject() {
        // Returns the defaults layer itself, so a change made through it affects every lookup that
        // falls through to the defaults and the generated option text.
        return this.defaultProps;
    }

    public boolean isExcel() {
        // False unless setExcel(true) was called.
        return excel;
    }

    public void setExcel(boolean excel) {
        this.excel = excel;
    }

    public String getXmiPath() {
        // Null until setXmiPath stores a path.
        return xmiPath;
    }

    public void setXmiPath(String xmiPath) {
        this.xmiPath = xmiPath;
    }

    public final String getVersion() {
        // A fixed prefix followed by SVN_VERSION.
        String version = "Version 5.5.6." + SVN_VERSION;

        return version;
    }

    public final String getGenerationDate() {
        String ret = "";
        // Only 'yes' adds the current time from Date.toString followed by ' / '. Any other value
        // yields a single space, so callers always get a non-empty string.
        if (getInstance().getPropertyObject().getProperty(
                "IncludeDateFileHeaders").equalsIgnoreCase("yes"))
            ret = new Date().toString() + " / ";
        else
            ret = " ";

        return ret;
    }

    public final String getFinalExpiryDate() {
        return "13/05/2021";
    }

    public final boolean isAllowTransitionsWithSameEventOnMultipleHierarchies() {
        // Reached through getInstance; only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("AllowTransitionsWithSameEventOnMultipleHierarchies");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public final boolean isAllowMultipleIncomingTransitionsForChoice() {
        // Reached through getInstance; only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("AllowMultipleIncomingTransitionsForChoice");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public final boolean isDemoMode() {
        // True unless setDemoMode(false) was called.
        return this.demoMode;
    }

    public boolean isDumpCoverageInfo() {
        // False unless setDumpCoverageInfo(true) was called.
        return this.dumpCoverageInfo;
    }

    public void setDumpCoverageInfo(boolean b) {
        this.dumpCoverageInfo = b;
    }

    public void setDemoMode(boolean b) {
        this.demoMode = b;
    }

    public String getTypeOfDbgString() {
        // Raw value. getAllLangOptions and getCDefaultOptions both write the same key from the
        // defaults.
        return getInstance().getPropertyObject().getProperty("TypeOfDbgString");
    }

    public static Configuration getInstance() {
        // Lazy creation: the first call builds the object and loads the bundled defaults. User
        // files are not read here, so readUserSpecificProperties must follow before the property
        // getters are used.
        if (instance == null) {
            instance = new Configuration();
            instance.readDefault();
        }

        return instance;
    }

    /**
     * Defines the number of loops test cases shall contain.
     * Allowed are <br>
     * 0 = normal coverage without loops.
     * All simple transitions are covered.
     * All conditional transitions are
     * tested for all possible conditions.
     * >0 = additional loops of given length
     */
    public void setLoopLength(int lengthLoops) {
        // Stored without checks. 0 gives plain coverage, and 3 asks for additional loops of length
        // 3.
        this.lengthLoops = lengthLoops;
    }

    /**
     * Get loop lenght parameter.
     */
    public int getLoopLength() {
        // Returns the stored value, 0 if setLoopLength was never called.
        return lengthLoops;
    }

    /**
     * Loads the default properties from the jar file into variable
     * without reading anything from the external file system.
     */
    void readDefault() {

        // A fresh object on every call, so calling readDefault again discards earlier changes to
        // the defaults, such as the DotPath written by setDotPath.
        this.defaultProps = new Properties();
        try {
            // Looked up by classpath resource name rather than a file path, so the jar's copy is
            // used whatever the working directory is.
            InputStream inputStream = getClass().getResourceAsStream("/codegen/default.cfg");
            this.defaultProps.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // Missing defaults end the process with exit status 1, because every getter relies on
            // them as the fallback layer.
            System.out.print("Internal error: Default configuration file not found.\n");
            System.out.print("Please submit a bug report\n");
            System.exit(1);
        }
    }

    /**
     * Get the absolute path of the configuration file used.
     */
    public String getAbsolutePathConfigFileName() {
        return absolutePathConfigFileName;
    }

    /**
     * Reads several user specific configuration files in this order:
     * the configured config file, codegen.cf in the working directory and
     * codegen.cfg in the user home folder.
     */
    public void readUserSpecificProperties() {
        try {
            //Read project specific configuration
            applicationProps = new Properties(defaultProps);
            // configFileName is resolved against the working directory unless it is an absolute
            // path.
            File f = new File(this.getConfigFileName());
            try (FileInputStream in = new FileInputStream(f)) {
                // Keys from the main config file go into the application layer; keys it does not
                // define still resolve through the defaults.
                applicationProps.load(in);
            }
            this.absolutePathConfigFileName = f.getAbsolutePath();
            System.out.println("Config path: " + this.absolutePathConfigFileName);
        } catch (IOException e) {
            // The fixed text takes the place of a path, so getAbsolutePathConfigFileName still
            // returns something printable.
            this.absolutePathConfigFileName = "No config file given";
            System.out.print("Configuration file <" + this.getConfigFileName() + "> not found.\n");
            System.out.print("The configuration file must be located in the project directory.\n");
        }

        // Now check if a codegen.cf file is found in the working directory to overwrite/amend the options
        try {
            // codegen.cf is loaded into the same object, so its keys override those of the main
            // config file.
            String path = "codegen.cf";
            File f = new File(path);
            // The existence check only controls the message. The open below is attempted anyway,
            // and when the file is absent the resulting IOException is caught and ignored.
            if (f.exists())
                System.out.print("Configuration file codegen.cf found.\n");

            try (FileInputStream in = new FileInputStream(f)) {
                applicationProps.load(in);
            }
            // Replaces the main config file's path whenever codegen.cf loads.
            this.absolutePathConfigFileName = f.getAbsolutePath();
            System.out.println("Config path: " + this.absolutePathConfigFileName);
        } catch (IOException e) {
        }

        // Now check if another file is found in the user directory to overwrite/amend the default options
        try {
            // codegen.cfg in the user home is loaded last, so its keys win over both project
            // files. The recorded config path is not updated for it.
            String userHome = System.getProperty("user.home");
            String fileName = "codegen.cfg";
            String path = FileUtilities.combinePathAndFilename(userHome, fileName);

            File f = new File(path);
            try (FileInputStream in = new FileInputStream(f)) {
                applicationProps.load(in);
            }
        } catch (IOException e) {
            System.out.print("No default configuration in user folder (codegen.cfg).\n");
            System.out.print("Only project specific ones used.\n");
        }

        // Runs after all files are loaded so that MAX_MODEL_DEPTH_ values from them take effect.
        // It uses languageType as it stands at this moment.
        setMaxModelDepth();
    }

    /**
     * Reads the user project specific configuration file.
     * This file is the file specified with the parameter and is
     * located in the same folder as the source XML files.
     * All found properties are overwritten.
     */
    public int readProjectSpecificProperties(String inputPath, String configFileName) {
        // Loads into the existing applicationProps, so readUserSpecificProperties must have run
        // first. Keys found here override every earlier layer.
        try {
            // Read project specific configuration
            String path = FileUtilities.combinePathAndFilename(inputPath, configFileName);
            File f = new File(path);
            try (FileInputStream in = new FileInputStream(f)) {
                applicationProps.load(in);
            }
        } catch (IOException e) {
            // Returns 1 when the file cannot be opened or read and 0 after a successful load; the
            // caller decides how to react.
            return 1;
        }
        return 0;
    }

    private void setMaxModelDepth() {
        try {
            // Chooses the key by language. CX, CPPX, JAVA and CSHARP have their own key, and every
            // other language uses MAX_MODEL_DEPTH_OTHER. Example: languageType JAVA with
            // MAX_MODEL_DEPTH_JAVA=5 sets maxDepthModel to 5.
            if (this.languageType == LanguageType.CX)
                this.maxDepthModel = Integer.parseInt(getPropertyObject().getProperty("MAX_MODEL_DEPTH_CX"));
            else if (this.languageType == LanguageType.CPPX)
                this.maxDepthModel = Integer.parseInt(getPropertyObject().getProperty("MAX_MODEL_DEPTH_CPPX"));
            else if (this.languageType == LanguageType.JAVA)
                this.maxDepthModel = Integer.parseInt(getPropertyObject().getProperty("MAX_MODEL_DEPTH_JAVA"));
            else if (this.languageType == LanguageType.CSHARP)
                this.maxDepthModel = Integer.parseInt(getPropertyObject().getProperty("MAX_MODEL_DEPTH_CSHARP"));
            else
                this.maxDepthModel = Integer.parseInt(getPropertyObject().getProperty("MAX_MODEL_DEPTH_OTHER"));
        } catch (NumberFormatException e) {
            // On a malformed or missing value the field is not assigned and keeps its current
            // value: 3 initially, or 4 after setLanguageType.
            System.out.println("Max depth setting of state machine is not a number. Using 4 as default.");
        }
    }

    /**
     * Stored in the application layer, so it overrides any file value. The default layer, which
     * the option-text builders read, keeps its own value.
     */
    public void setAdditionalLocalMachineVars(String vars) {
        // Set this property into the currently used config.
        getInstance().getPropertyObject().setProperty("AdditionalLocalMachineVars", vars);
    }


    /*
     * Writes the default properties into the config file.
     */
    void writeDefault() {
        try {
            // Overwrites the file named by configFileName with the defaults layer only; values
            // loaded from user files are not written.
            FileOutputStream out = new FileOutputStream(getConfigFileName());
            this.defaultProps.store(out, "Codegen Configuration");
            out.close();
        } catch (Exception e) {
            // Failures are printed and not rethrown, so the caller cannot tell whether the file
            // was written.
            e.printStackTrace();
        }
    }

    /**
     * Gets the properties object holding the user specific configuration,
     * backed by the default configuration.
     *
     * @return a Property object. Null before the user specific properties are read.
     */
    public Properties getPropertyObject() {
        // Null until readUserSpecificProperties runs, and most getters dereference it directly.
        return this.applicationProps;
    }

    /**
     * Returns the type of the parser eg. EA or Cadifra used to parse the xml file.
     *
     * @return type of parser see ParserType
     */
    public ParserType getParserType() {
        // CADIFRA unless setParserType changed it.
        return parserType;
    }

    /**
     * Sets the type of the parser required to parse the xml input file.
     */
    public void setParserType(ParserType parserType) {
        // Stored as given; no parser is created here.
        this.parserType = parserType;
    }

    /**
     * Returns if codegen shall have a more verbose output during working.
     *
     * @return true if yes
     */
    public boolean isVerbose() {
        // Also controls whether addSpecialFeature prints the feature list.
        return verbose;
    }

    /**
     * Sets if codegen shall have a more verbose output during working.
     *
     * @param verbose true if yes
     */
    public void setVerbose(boolean verbose) {
        // Only affects output produced after the call, such as later addSpecialFeature prints.
        this.verbose = verbose;
    }

    /**
     * Returns if codegen shall have a more verbose output during working and provide additional information.
     *
     * @return true if yes
     */
    public boolean isDebug() {
        // False unless setDebug(true) was called.
        return debug;
    }

    /**
     * Sets if codegen shall have a more verbose output during working and provide additional information.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public SimulationMode getSimMode() {
        // NONE unless setSimMode changed it.
        return simMode;
    }

    public void setSimMode(SimulationMode simMode) {
        this.simMode = simMode;
    }

    public boolean getSaveCheckedOnly() {
        // True only for a case-insensitive 'yes'.
        String ret = getInstance().getPropertyObject().getProperty("SaveCheckedOnly");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getReturnEventProcessed() {
        // Also read by sanitCheck for the M1039 warning.
        String ret = getPropertyObject().getProperty("ReturnEventProcessed");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public void setReturnEventProcessed(boolean value) {
        // Stores 'yes' or 'no' in the application layer, which getReturnEventProcessed reads back.
        // The defaults layer is untouched.
        if (value == true)
            getPropertyObject().setProperty("ReturnEventProcessed", "yes");
        else
            getPropertyObject().setProperty("ReturnEventProcessed", "no");
    }


    public boolean getUseJavaEnums() {
        // True only for 'yes'; the key is among the Java options written by getJavaParameter.
        String ret = getInstance().getPropertyObject().getProperty("UseJavaEnums");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getUseEnumBaseTypes() {
        // Only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("UseEnumBaseTypes");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getUseStdLibrary() {
        // Only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("UseStdLibrary");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getUseUnderlineForIncludeProtection() {
        // Only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("UseUnderlineForIncludeProtection");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public String getProtectHeaderPrefixString() {
        // Raw prefix text, returned untrimmed.
        String s = getInstance().getPropertyObject().getProperty("ProtectHeaderPrefixString");
        return s;
    }

    public boolean getIncludeNamespaceInHeaderProtection() {
        // Only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("IncludeNamespaceInHeaderProtection");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    // Checks only the configuration setting, not the feature license
    public boolean getReverseStateProcessingOrderQuickCheck() {
        // Reads the same key as getReverseStateProcessingOrder, but it never checks the feature
        // list and never ends the process.
        String ret = getInstance().getPropertyObject().getProperty("ReverseStateProcessingOrder");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    // This function returns only true if a) ReverseStateProcessingOrder is set to yes AND
    // if the feature was licensed.
    public boolean getReverseStateProcessingOrder() {
        String ret = getInstance().getPropertyObject().getProperty("ReverseStateProcessingOrder");

        // A 'yes' without the name ReverseStateProcessingOrder in the feature list prints the
        // messages and ends the process with status 1. addSpecialFeature must therefore have been
        // called with that exact name first.
        if (ret.equalsIgnoreCase("yes")) {
            if(featureEnabled("ReverseStateProcessingOrder") == true)
                return true;
            else {
                System.err.println("ReverseStateProcessingOrder is a customer specific features that requires a special license.");
                System.err.println("Please request a quote from info@vendor.example");
                System.exit(1);
            }
        }

        // Any value other than 'yes' returns false without consulting the feature list.
        return false;
    }

    public String getVisibilityInitializedVar() {
        // Raw value, returned as stored.
        String ret = getInstance().getPropertyObject().getProperty("VisibilityInitializedVar");

        return ret;
    }

    public String getVisibilityStateVars() {
        // Raw value, returned as stored.
        String ret = getInstance().getPropertyObject().getProperty("VisibilityStateVars");

        return ret;
    }

    public String getEnumBaseTypeForEvents() {
        // Raw type text such as std::uint16_t, used together with UseEnumBaseTypes.
        String ret = getInstance().getPropertyObject().getProperty("EnumBaseTypeForEvents");

        return ret;
    }

    public String getEnumBaseTypeForStates() {
        // Raw type text, the state counterpart of the event base type.
        String ret = getInstance().getPropertyObject().getProperty("EnumBaseTypeForStates");

        return ret;
    }

    public String getReturnAndProcessEventTypeOfStateMachine() {
        // Raw type text, returned as stored.
        String ret = getInstance().getPropertyObject().getProperty("ReturnAndProcessEventTypeOfStateMachine");

        return ret;
    }

    public boolean getCppxTemplateUse() {
        // Only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("CppxTemplateUse");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public String getCppxTemplateParameter() {
        // Raw text, returned as stored.
        String ret = getInstance().getPropertyObject().getProperty("CppxTemplateParameter");

        return ret;
    }

    public String getCppxTemplateMsgAccessor() {
        // Raw text, returned as stored.
        String ret = getInstance().getPropertyObject().getProperty("CppxTemplateMsgAccessor");

        return ret;
    }

    public String getInitializedFlagTypeOfStateMachine() {
        // Raw type text, returned as stored.
        String ret = getInstance().getPropertyObject().getProperty("InitializedFlagTypeOfStateMachine");

        return ret;
    }

    public boolean getCallInitializeInCtor() {
        // Only a case-insensitive 'yes' gives true.
        String ret = getInstance().getPropertyObject().getProperty("CallInitializeInCtor");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getCreateFactoryMethodsVirtual() {
        // Reads through this object directly rather than through getInstance.
        String ret = getPropertyObject().getProperty("CreateFactoryMethodsVirtual");

        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    /**
     * Returns three options
     * no = No destructor is created.
     * yes = Create a non virtual destructor.
     * virtual = Create a virtual destructor.
     */
    public String getStateMachineClassHasDestructor() {
        // Raw string. Callers must tell 'no', 'yes' and 'virtual' apart themselves; no
        // normalisation is done here.
        return getPropertyObject().getProperty("StateMachineClassHasDestructor");
    }

    public boolean hasHsmFunctionUserDefinedParameter() {
        String ret = getHsmFunctionUserDefinedParameter();

        // Null, empty or whitespace-only text counts as no parameter; '  ' gives false, and 'void
        // *ctx' gives true.
        if (ret == null || ret.isBlank())
            return false;

        return true;
    }

    public String getHsmFunctionUserDefinedParameter() {
        // Raw value; hasHsmFunctionUserDefinedParameter builds on it.
        String ret = getPropertyObject().getProperty("HsmFunctionUserDefinedParameter");
        return ret;
    }

    public void setHsmFunctionUserDefinedParameter(String s) {
        // Writes into the application layer and overrides any file value for the rest of the run.
        getPropertyObject().setProperty("HsmFunctionUserDefinedParameter", s);
    }

    public String getHsmFunctionUserDefinedEventParameter() {
        // The result is trimmed before it is returned: '  evt ' becomes 'evt', and all-blank text
        // becomes the empty string. The key must exist, because trim is called on the lookup
        // result.
        String ret = getPropertyObject().getProperty("HsmFunctionUserDefinedEventParameter");

        // We want no spaces
        String s = ret.trim();

        if (s.length() == 0)
            s = "";

        return s;
    }

    public void setHsmFunctionUserDefinedEventParameter(String s) {
        // Stored untrimmed; the getter trims on every read.
        getPropertyObject().setProperty("HsmFunctionUserDefinedEventParameter", s);
    }

    public String getStateMachineFunctionPrefixCFile() {
        // Raw prefix. sanitCheck warns when this or the header prefix is non-empty together with
        // ReturnEventProcessed for C.
        String ret = getPropertyObject().getProperty("StateMachineFunctionPrefixCFile");

        return ret;
    }

    public String getStateMachineFunctionPrefixHeader() {
        // Raw prefix for the header file.
        String ret = getPropertyObject().getProperty("StateMachineFunctionPrefixHeader");

        return ret;
    }

    public void setStateMachineFunctionPrefixHeader(String s) {
        // Writes into the application layer.
        getPropertyObject().setProperty("StateMachineFunctionPrefixHeader", s);
    }

    public void setStateMachineFunctionPrefixCFile(String s) {
        // Writes into the application layer.
        getPropertyObject().setProperty("StateMachineFunctionPrefixCFile", s);
    }

    public void setHsmFunctionWithInstanceParameters(boolean w) {
        // Stores 'yes' or 'no'. The getter below treats anything but 'no' as true.
        if (w == true)
            getPropertyObject().setProperty("HsmFunctionWithInstanceParameters", "yes");
        else
            getPropertyObject().setProperty("HsmFunctionWithInstanceParameters", "no");
    }

    public boolean getHsmFunctionWithInstanceParameters() {
        String ret = getPropertyObject().getProperty("HsmFunctionWithInstanceParameters");

        // Inverted compared with the yes-getters: only a case-insensitive 'no' disables this, and
        // any other text, such as 'yes', 'true' or an empty value, enables it.
        if (ret.compareToIgnoreCase("no") == 0)
            return false;
        return true;
    }

    public boolean getHsmFunctionWithEventParameter() {
        String ret = getPropertyObject().getProperty("HsmFunctionWithEventParameter");

        // Same 'no'-only rule as HsmFunctionWithInstanceParameters: an empty value gives true.
        if (ret.compareToIgnoreCase("no") == 0)
            return false;
        return true;
    }

    public void setHsmFunctionWithEventParameter(boolean w) {
        // Stores 'yes' or 'no' in the application layer.
        if (w == true)
            getPropertyObject().setProperty("HsmFunctionWithEventParameter", "yes");
        else
            getPropertyObject().setProperty("HsmFunctionWithEventParameter", "no");
    }

    public boolean getCppHsmFunctionWithEventParameter() {
        String ret = getInstance().getPropertyObject().getProperty("CppHsmFunctionWithEventParameter");

        // Only a case-insensitive 'no' disables this; any other text enables it.
        if (ret.compareToIgnoreCase("no") == 0)
            return false;
        return true;
    }

    public boolean getEventsAreBitCoded() {
        // Only a case-insensitive 'yes' gives true. sanitCheck also reads it for warnings M2002
        // and M2003.
        String ret = getInstance().getPropertyObject().getProperty("EventsAreBitCoded");
        if (ret.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public final boolean getUseHammingCodesForEvents() {
        String s = "";
        s = getInstance().getPropertyObject().getProperty("UseHammingCodesForEvents");
        // Only 'yes' in any letter case returns true.
        return s.equalsIgnoreCase("yes");
    }

    public final boolean getUseHammingCodesForStates() {
        String s = "";
        s = getInstance().getPropertyObject().getProperty("UseHammingCodesForStates");
        // Only 'yes' in any letter case returns true.
        return s.equalsIgnoreCase("yes");
    }

    public int getHammingDistance() {
        String hD = getInstance().getPropertyObject().getProperty("HammingDistance");
        int hammingDistance;
        try {
            // Falls back to 2 when the value is absent or not an integer. Exception is caught,
            // which covers parseInt(null). Example: HammingDistance=3 gives 3, while 'three'
            // prints the message and gives 2.
            hammingDistance = Integer.parseInt(hD);
        } catch (Exception e) {
            hammingDistance = 2;
            System.out.println("M: Problem with the specified HammingDistance. Using default " + hammingDistance);
        }

        return hammingDistance;
    }

    public final boolean getValidationCall() {
        String p = getInstance().getPropertyObject().getProperty("ValidationCall");
        // Only 'yes' gives true. sanitCheck ends the process when this is on and EventFirstValue
        // is not 0.
        return p.equalsIgnoreCase("yes");
    }

    public final String getAdditionalValidateIncludes() {
        // Raw include text; null when absent.
        String p = getInstance().getPropertyObject().getProperty("AdditionalValidateIncludes");
        return p;
    }

    public final String getAdditionalMachineInclude() {
        // Raw include text; null when absent.
        String p = getInstance().getPropertyObject().getProperty("AdditionalMachineInclude");
        return p;
    }

    public final String getAdditionalMachineImplementationInclude() {
        String p = getInstance().getPropertyObject().getProperty("AdditionalMachineImplementationInclude");
        // An absent key yields an empty string instead of null, so callers can append the result
        // directly.
        if (p == null)
            return "";
        return p;
    }

    public final String getUINT8Type() {
        // Raw type name, returned as stored; these five type getters do no defaulting.
        String p = getInstance().getPropertyObject().getProperty("UINT8");
        return p;
    }

    public final String getUINT16Type() {
        String p = getInstance().getPropertyObject().getProperty("UINT16");
        return p;
    }

    public final String getBOOLType() {
        String p = getInstance().getPropertyObject().getProperty("BOOL");
        return p;
    }

    public final String getBoolTrue() {
        // Raw literal for true, returned as stored.
        String p = getInstance().getPropertyObject().getProperty("BOOL_TRUE");
        return p;
    }

    public final String getBoolFalse() {
        // Raw literal for false, returned as stored.
        String p = getInstance().getPropertyObject().getProperty("BOOL_FALSE");
        return p;
    }


    public final String getAdditionalTraceInclude() {
        // Raw include text.
        String p = getInstance().getPropertyObject().getProperty("AdditionalTraceInclude");
        return p;
    }

    public final String getAdditionalIncludesStates() {
        // Raw include text for the state classes.
        String p = getInstance().getPropertyObject().getProperty("AdditionalIncludesStates");
        return p;
    }

    public String getBaseClassFactory() {
        // Raw base class name, null when absent.
        String p = getInstance().getPropertyObject().getProperty("BaseClassFactory");
        return p;
    }

    public String getAdditionalIncludesFactory() {
        // Raw include text for the factory class.
        String p = getInstance().getPropertyObject().getProperty("AdditionalIncludesFactory");
        return p;
    }

    public String getBaseClassStates() {
        // Raw base class name for the state classes.
        String p = getInstance().getPropertyObject().getProperty("BaseClassStates");
        return p;
    }


    public String getBaseClassMachine() {
        // Raw base class name for the machine class.
        String p = getInstance().getPropertyObject().getProperty("BaseClassMachine");
        return p;
    }

    public boolean isPartialClass() {
        // Only a case-insensitive 'yes' gives true.
        String p = getInstance().getPropertyObject().getProperty("PartialClass");
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getBackrefToMachineInStateClasses() {
        // Only a case-insensitive 'yes' gives true.
        String p = getInstance().getPropertyObject().getProperty("BackrefToMachineInStateClasses");
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }


    public boolean getCreateOneCppStateHeaderFileOnly() {
        // Only a case-insensitive 'yes' gives true.
        String p = getInstance().getPropertyObject().getProperty("CreateOneCppStateHeaderFileOnly");
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getSeparateStateClasses() {
        // Only a case-insensitive 'yes' gives true.
        String p = getInstance().getPropertyObject().getProperty("SeparateStateClasses");
        if (p.equalsIgnoreCase("yes")) {
            return true;
        }

        return false;
    }

    public boolean getProcessLineEnd() {
        // Only a case-insensitive 'yes' gives true.
        String p = getInstance().getPropertyObject().getProperty("ProcessLineEnd");
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getShowStateNotes() {
        // Only a case-insensitive 'yes' gives true.
        String p = getInstance().getPropertyObject().getProperty("ShowStateNotes");
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public String getStateFillColor() {
        String p = getInstance().getPropertyObject().getProperty("StateFillColor");

        // A single leading '#' is dropped, so '#fff8e6' gives 'fff8e6'. A value without '#' is
        // returned unchanged.
        if (p.startsWith("#"))
            p = p.substring(1);

        return p;
    }

    public String getFontsize() {
        // Raw size text; not parsed as a number.
        String p = getInstance().getPropertyObject().getProperty("Fontsize");
        return p;
    }

    public String getFontname() {
        // Raw font name.
        String p = getInstance().getPropertyObject().getProperty("Fontname");
        return p;
    }

    public String getStateNotesFont() {
        // Raw value, returned as stored.
        String p = getInstance().getPropertyObject().getProperty("StateNotesFont");
        return p;
    }

    public String getStateNotesFillColor() {
        // Returned as stored; unlike getStateFillColor, a leading '#' is kept.
        String p = getInstance().getPropertyObject().getProperty("StateNotesFillColor");
        return p;
    }

    public String getStateNotesFontname() {
        // Raw font name for notes.
        String p = getInstance().getPropertyObject().getProperty("StateNotesFontname");
        return p;
    }

    public String getFontcolor() {
        // Returns the StateNotesFontColor key.
        String p = getInstance().getPropertyObject().getProperty("StateNotesFontColor");
        return p;
    }

    public String getStateNotesFrameColor() {
        // Returned as stored, '#' included.
        String p = getInstance().getPropertyObject().getProperty("StateNotesFrameColor");
        return p;
    }

    public String getStateNotesFontSize() {
        // Raw size text; not parsed as a number.
        String p = getInstance().getPropertyObject().getProperty("StateNotesFontSize");
        return p;
    }

    public String getDotPath() {
        String dotPath = "";
        // OperatingSystem.isWindows selects DotPathWin; other hosts read DotPath.
        if (OperatingSystem.isWindows()) {
            dotPath = getInstance().getPropertyObject().getProperty("DotPathWin");
        } else {
            dotPath = getInstance().getPropertyObject().getProperty("DotPath");
        }
        return dotPath;
    }

    public void setDotPath(String path) {
        // Only DotPath is written, in both layers, so getDotPath on Windows still returns
        // DotPathWin. Writing the defaults also puts the path into getVisualEditorParameter and
        // writeDefault output, until readDefault reloads the defaults.
        this.applicationProps.setProperty("DotPath", path);
        this.defaultProps.setProperty("DotPath", path);
    }


    /**
     * Returns the configured specification of this option
     */
    public boolean getInteractiveWithTransitions() {
        String p = getInstance().getPropertyObject().getProperty("InteractiveWithTransitions");
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getShowOnlyHotTransitions() {
        String p = getInstance().getPropertyObject().getProperty("ShowOnlyHotTransitions");
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean useUdpMulticast() {
        String p = getInstance().getPropertyObject().getProperty("MulticastUdpConnection");
        // Surrounding whitespace is stripped first, so ' yes ' counts as yes; the other yes/no
        // getters do not strip.
        p = p.strip();

        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public String getMulticastAddress() {
        // Raw address text; it is not parsed or validated here.
        String p = getInstance().getPropertyObject().getProperty("MulticastAddress");
        return p;
    }


    public void setUpdPort(int port) {
        // Stores the port as text under UdpPort, which getUdpPort parses back. The application
        // layer must be loaded.
        this.applicationProps.setProperty("UdpPort", Integer.toString(port));
    }

    public int getUdpPort() {
        String port = getInstance().getPropertyObject().getProperty("UdpPort");
        int udpPort;
        try {
            // An absent or non-numeric port falls back to 4445 with a message; '5000' gives 5000.
            udpPort = Integer.parseInt(port);
        } catch (Exception e) {
            udpPort = 4445;
            System.out.println("M1: Problem with the specified UDP port. Using default " + udpPort);
        }

        return udpPort;
    }

    public int getNumberOfTransitionChars() {
        String nc = getInstance().getPropertyObject().getProperty("NumberOfTransitionChars");
        int numberOfChars;
        try {
            // An absent or non-numeric value falls back to 9 with a message.
            numberOfChars = Integer.parseInt(nc);
        } catch (Exception e) {
            numberOfChars = 9;
            System.out.println("M1: Problem with the specified NumberOfTransitionChars. Using default " + numberOfChars);
        }

        return numberOfChars;
    }

    public void setNumberOfTransitionChars(int chars) {
        // Stored as text in the application layer and parsed back by getNumberOfTransitionChars.
        this.applicationProps.setProperty("NumberOfTransitionChars", Integer.toString(chars));
    }

    public void setDisplayEntryExitDoCode(int chars) {
        // Writes the number under NumberOfEntryExitDoCodeChars, which
        // getNumberOfEntryExitDoCodeChars reads. The DisplayEntryExitDoCode switch read below is
        // not changed.
        this.applicationProps.setProperty("NumberOfEntryExitDoCodeChars", Integer.toString(chars));
    }

    public boolean getDisplayEntryExitDoCode() {
        String p = getInstance().getPropertyObject().getProperty("DisplayEntryExitDoCode");
        // Only a case-insensitive 'yes' gives true.
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public int getNumberOfEntryExitDoCodeChars() {
        String nc = getInstance().getPropertyObject().getProperty("NumberOfEntryExitDoCodeChars");
        int numberOfChars;
        try {
            // An absent or non-numeric value falls back to 10 with a message.
            numberOfChars = Integer.parseInt(nc);
        } catch (Exception e) {
            numberOfChars = 10;
            System.out.println("M1: Problem with the specified NumberOfEntryExitDoCodeChars. Using default " + numberOfChars);
        }

        return numberOfChars;
    }

    public boolean getUseInstancePointer() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("UseInstancePointer");
        // Only a case-insensitive 'yes' gives true.
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public boolean getInlineChangeToStateCode() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("InlineChangeToStateCode");
        // Only a case-insensitive 'yes' gives true.
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public String getPrefixEvents() {
        // Raw naming prefix, also written by getNamingConventions.
        String p = getInstance().getPropertyObject().getProperty("PrefixEvents");
        return p;
    }

    public String getPrefixSimpleStates() {
        String p = getInstance().getPropertyObject().getProperty("PrefixSimpleStates");
        return p;
    }

    public String getPrefixCompositeStates() {
        String p = getInstance().getPropertyObject().getProperty("PrefixCompositeStates");
        return p;
    }

    public String getPrefixChoice() {
        String p = getInstance().getPropertyObject().getProperty("PrefixChoice");
        return p;
    }

    public String getPrefixInitial() {
        // Raw prefix for initial states; it is not part of the generated naming-convention text.
        String p = getInstance().getPropertyObject().getProperty("PrefixInitial");
        return p;
    }

    public String getPrefixFinal() {
        // Raw prefix for final states; it is not part of the generated naming-convention text.
        String p = getInstance().getPropertyObject().getProperty("PrefixFinal");
        return p;
    }

    public String getNamespace() {
        // Raw namespace text; null when absent.
        String p = getInstance().getPropertyObject().getProperty("Namespace");
        return p;
    }

    public boolean useEventObject() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("UseEventObject");
        // Only a case-insensitive 'yes' gives true.
        if (p.equalsIgnoreCase("yes"))
            return true;

        return false;
    }

    public String getEventObjectType() {
        // Raw type text, returned as stored.
        String p = getInstance().getPropertyObject().getProperty("EventObjectType");
        return p;
    }

    public String getPrefixSeparateEntryExitFunctionsPrefixCFile() {
        String prefix = "";
        // Looked up under SeparateExitEntryFunctionsPrefixCFile. When it is absent, 'void ' is
        // used, whose trailing space lets it sit directly before a function name.
        prefix = getInstance().getPropertyObject().getProperty("SeparateExitEntryFunctionsPrefixCFile");
        if (prefix == null) {
            prefix = "void ";
            System.out.println("SeparateEntryExitFunctionsPrefixCFile property missing. Set to 'void'");
        }

        return prefix;
    }

    public String getUMLIntType() {
        // Raw target type for the UML integer type; these six UML type getters do no defaulting.
        String type = getInstance().getPropertyObject().getProperty("UMLInt");
        return type;
    }

    public String getUMLFloatType() {
        String type = getInstance().getPropertyObject().getProperty("UMLFloat");
        return type;
    }

    public String getUMLShortType() {
        String type = getInstance().getPropertyObject().getProperty("UMLShort");
        return type;
    }

    public String getUMLLongType() {
        String type = getInstance().getPropertyObject().getProperty("UMLLong");
        return type;
    }

    public String getUMLStringType() {
        String type = getInstance().getPropertyObject().getProperty("UMLString");
        return type;
    }

    public String getUMLDoubleType() {
        String type = getInstance().getPropertyObject().getProperty("UMLDouble");
        return type;
    }


    public String getPrefixSeparateEntryExitFunctionsPrefixHFile() {
        String prefix = "";
        // Looked up under SeparateExitEntryFunctionsPrefixHFile, with the same 'void ' fallback as
        // the C-file prefix.
        prefix = getInstance().getPropertyObject().getProperty("SeparateExitEntryFunctionsPrefixHFile");
        if (prefix == null) {
            prefix = "void ";
            System.out.println("SeparateEntryExitFunctionsPrefixHFile property missing. Set to 'void'");
        }

        return prefix;
    }

    public String getSwiftEventHandlerParameters() {
        String prefix = "";
        // Raw signature text; null when absent.
        prefix = getInstance().getPropertyObject().getProperty("SwiftEventHandlerParameters");
        return prefix;
    }

    public String getSwiftRegionEventHandlerParameters() {
        String s = "";
        // Raw text; null when absent.
        s = getInstance().getPropertyObject().getProperty("SwiftRegionEventHandlerParameters");
        return s;
    }

    public String getSwiftRegionEventHandlerCallingParameters() {
        String s = "";
        // Raw text; null when absent.
        s = getInstance().getPropertyObject().getProperty("SwiftRegionEventHandlerCallingParameters");
        return s;
    }

    public String getIndicationActivitiesAreMethodsTypeA() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("IndicationActivitiesAreMethodsTypeA");
        // For this getter and the five that follow, an absent key gives an empty string instead of
        // null.
        if (p == null)
            return "";

        return p;
    }

    public String getIndicationActivitiesAreMethodsTypeB() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("IndicationActivitiesAreMethodsTypeB");
        if (p == null)
            return "";

        return p;
    }

    public String getIndicationActivitiesAreMethodsTypeC() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("IndicationActivitiesAreMethodsTypeC");
        if (p == null)
            return "";

        return p;
    }

    public String getPrefixActivityMethodsTypeA() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("PrefixActivityMethodsTypeA");
        if (p == null)
            return "";

        return p;
    }

    public String getPrefixActivityMethodsTypeB() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("PrefixActivityMethodsTypeB");
        if (p == null)
            return "";

        return p;
    }

    public String getPrefixActivityMethodsTypeC() {
        String p = "";
        p = getInstance().getPropertyObject().getProperty("PrefixActivityMethodsTypeC");
        if (p == null)
            return "";

        return p;
    }

    /**
     * Returns the language e.g. C, C++, Java, ..
     */
    public LanguageType getLanguageType() {
        // CX unless setLanguageType changed it.
        return languageType;
    }

    /**
     * Sets the language e.g. C, C++, Java, ..
     */
    public void setLanguageType(LanguageType languageType) {
        // Resets the depth to 4 before switching language. The depth is recomputed only in
        // readUserSpecificProperties, so a call made after that leaves 4 in place.
        this.maxDepthModel = 4;  // default value
        this.languageType = languageType;
    }

    /**
     * Returns if in trace mode.
     */
    public boolean isTrace() {
        return trace;
    }

    /**
     * If in trace mode some additional traces in the simulation are included. Just ignore it :-).
     *
     * @param trace true if yes
     */
    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    /**
     * Checks the sanity of the set config options.
     */
    void sanitCheck() {
        // Both prefixes must exist in some layer, because length() is called on them below.
        String s1 = getInstance().getPropertyObject().getProperty("StateMachineFunctionPrefixCFile");
        String s2 = getInstance().getPropertyObject().getProperty("StateMachineFunctionPrefixHeader");
        // Warns only for C output when a state machine function prefix is set and
        // ReturnEventProcessed is on. Example: StateMachineFunctionPrefixCFile set to 'static '
        // with ReturnEventProcessed=yes and language C prints M1039.
        if ((getReturnEventProcessed() && (s2.length() != 0 || s1.length() != 0) && getLanguageType().equals(LanguageType.C))) {
            System.out.println("M1039: You have set the return type of the state machine function and also want to return if events were processed.");
            System.out.println("This might be ok but usually it is not. Check your " + this.getConfigFileName() + " settings.\n");
        }

        // Bit-coded events with C output only print a warning; processing continues.
        if (getEventsAreBitCoded() == true && (getInstance().getLanguageType() == LanguageType.C || getInstance().getLanguageType() == LanguageType.C)) {
            System.out.println("M2002: The flag 'EventsAreBitCoded' is set to 'yes'. You can't use the getNameByEvent function (e.g. for debugging) in this case.\n");
        }

        // EventFirstValue
        int defValue = Integer.parseInt(getInstance().getPropertyObject().getProperty("EventFirstValue"));
        // defValue comes from EventFirstValue, and a non-numeric value there throws
        // NumberFormatException out of this method. A non-zero value with C output prints M2004.
        if (defValue != 0 && (getInstance().getLanguageType() == LanguageType.C || getInstance().getLanguageType() == LanguageType.C)) {
            System.out.println("M2004: Flags 'EventFirstValue' is != 0. In this case the getNameByEvent function can't be used as it assumes\n");
            System.out.println("       that events start from zero.\n");
        }

        // Checked for every language; it only warns.
        if (defValue != 0 && getEventsAreBitCoded() == true) {
            System.out.println("M2003: Flags 'EventFirstValue' is != 0 and 'EventsAreBitCoded' ist set to 'yes' at the same time.\n");
            System.out.println("       Flag 'EventFirstValue' is ignored in this case.\n");
        }

        // The only check here that stops the process. EventFirstValue=1 together with
        // ValidationCall=yes prints M2009 and exits with status 1.
        if (defValue != 0 && getInstance().getValidationCall() == true) {
            System.out.println("M2009:  Both EventFirstValue and ValidationCall is set.");
            System.out.println("        The validation code requires that events start from zero.");
            System.exit(1);
        }
    }

    String getAllLangOptions() {
        String allLangOptions = "";

        allLangOptions += "#Defines the text each generated file starts with.\n";
        allLangOptions += "Copyright=/* (C) Your company*/\n";
        allLangOptions += "#\n";
        allLangOptions += "#Defines if real tabs or spaces are used for indentation.\n";
        allLangOptions += "Realtab=" + this.defaultProps.getProperty("Realtab") + "\n";
        allLangOptions += "#\n";
        allLangOptions += "#If realtab is 'no' this key defines how many spaces to use per tab\n";
        allLangOptions += "Tabsize=" + this.defaultProps.getProperty("Tabsize") + "\n";
        allLangOptions += "#\n";
        allLangOptions += "#Some systems can use special compiler keywords to place the debug strings in program memory or a specifc segment\n";
        allLangOptions += "TypeOfDbgString=" + this.defaultProps.getProperty("TypeOfDbgString") + "\n";
        allLangOptions += "#\n";
        allLangOptions += "#If set to 'no' the data and time info is supressed in each file header\n";
        allLangOptions += "IncludeDateFileHeaders=" + this.defaultProps.getProperty("IncludeDateFileHeaders") + "\n";

        return allLangOptions;
    }

    /**
     * C-specific option block built the same way from the defaults; user overrides loaded from
     * files do not appear in it.
     */
    String getCDefaultOptions() {
        String cOptions = "";

        cOptions += "#\n";
        cOptions += "#Prefix of the state machine function in the H file.\n";
        cOptions += "StateMachineFunctionPrefixHeader=" + this.defaultProps.getProperty("StateMachineFunctionPrefixHeader") + "\n";
        cOptions += "#\n";
        cOptions += "#Prefix of the state machine function in the C file.\n";
        cOptions += "StateMachineFunctionPrefixCFile=" + this.defaultProps.getProperty("StateMachineFunctionPrefixCFile") + "\n";
        cOptions += "#\n";
        cOptions += "#Defines if event definitions start from zero or another value.\n";
        cOptions += "EventFirstValue=" + this.defaultProps.getProperty("EventFirstValue") + "\n";
        cOptions += "#\n";
        cOptions += "#Defines the C mechanism used for event definition. Options are 'define' or 'enum'.\n";
        cOptions += "EventDeclarationType=" + this.defaultProps.getProperty("EventDeclarationType") + "\n";
        cOptions += "#\n";
        cOptions += "#In case events are declared as 'define' the event type can be specified here.\n";
        cOptions += "EventTypeInCaseOfDefine=" + this.defaultProps.getProperty("EventTypeInCaseOfDefine") + "\n";
        cOptions += "#\n";
        cOptions += "#\n";
        cOptions += "TypeOfDbgString=" + this.defaultProps.getProperty("TypeOfDbgString") + "\n";
        cOptions += "#\n";
        cOptions += "#This flag can be used to instruct the code generator to generate bit-coded events.\n";
        cOptions += "EventsAreBitCoded=" + this.defaultProps.getProperty("EventsAreBitCoded") + "\n";
        cOptions += "#\n";
        cOptions += "#Defines if the state machine function has a pointer to the instance data as parameter.\n";
        cOptions += "HsmFunctionWithInstanceParameters=" + this.defaultProps.getProperty("HsmFunctionWithInstanceParameters") + "\n";
        cOptions += "#\n";
        cOptions += "#If set to 'yes' an event is generated as parameter for the state handler function. " +
                "HsmFunctionWithInstanceParameter must be set to 'yes' also.\n";
        cOptions += "HsmFunctionWithEventParameter=" + this.defaultProps.getProperty("HsmFunctionWithEventParameter") + "\n";
        cOptions += "#\n";
        cOptions += "#A user provided type that is used as parameter for the state handler function. " +
                "HsmFunctionWithInstanceParameter must be set to 'yes' also.\n";
        cOptions += "HsmFunctionUserDefinedParameter=" + this.defaultProps.getProperty("HsmFunctionUserDefinedParameter") + "\n";
        cOptions += "#\n";
        cOptions += "#Prefix the message variable (msg) within the state machine with the machine name.\n";
        cOptions += "PrefixMsgWithMachineName=" + this.defaultProps.getProperty("PrefixMsgWithMachineName") + "\n";
        cOptions += "#\n";
        cOptions += "#If set to 'no' instance data is accessed by value. If set to 'yes' instance data is accessed by reference. \n";
        cOptions += "UseInstancePointer=" + this.defaultProps.getProperty("UseInstancePointer") + "\n";
        cOptions += "#\n";
        cOptions += "#If set to 'yes' the code to change the state variables is inlined.\n";
        cOptions += "InlineChangeToStateCode=" + this.defaultProps.getProperty("InlineChangeToStateCode") + "\n";
        cOptions += "#\n";
        cOptions += "#Allows to define local variables etc. within the state machine.\n";
        cOptions += "AdditionalLocalMachineVars=" + this.defaultProps.getProperty("AdditionalLocalMachineVars") + "\n";
        cOptions += "#\n";
        cOptions += "#Allows to define code that is executed if a state variable holds an invalid state.\n";
        cOptions += "UnknownStateHandler=" + this.defaultProps.getProperty("UnknownStateHandler") + "\n";
        cOptions += "#\n";
        cOptions += "#Return a value that indicates if an event was processed.\n";
        cOptions += "ReturnEventProcessed=" + this.defaultProps.getProperty("ReturnEventProcessed") + "\n";
        cOptions += "#\n";
        cOptions += "# Set to yes to creates validation code in the state machine and the validation c/h files\n";
        cOptions += "# You have to provide the validation handler that actually calls the validate function.\n";
        cOptions += "# If validation fails it is up to you to define the reaction.\n";
        cOptions += "ValidationCall=" + this.defaultProps.getProperty("ValidationCall") + "\n";
        cOptions += "#\n";
        cOptions += "#\n";
        cOptions += "# Provide your own inlcude file here which defines the required data types\n";
        cOptions += "AdditionalValidateIncludes=" + this.defaultProps.getProperty("AdditionalValidateIncludes") + "\n";
        cOptions += "#\n";
        cOptions += "#\n";
        cOptions += "#Provide your own include file for the definition of simple data types used in the state machine header file.\n";
        cOptions += "AdditionalMachineInclude=" + this.defaultProps.getProperty("AdditionalMachineInclude") + "\n";
        cOptions += "#\n";
        cOptions += "#Provide an own definition for this data type\n";
        cOptions += "UINT8=" + this.defaultProps.getProperty("UINT8") + "\n";
        cOptions += "#\n";
        cOptions += "#Provide an own definition for this data type\n";
        cOptions += "UINT16=" + this.defaultProps.getProperty("UINT16") + "\n";
        cOptions += "#\n";
        cOptions += "#Provide an own definition for this data type\n";
        cOptions += "BOOL=" + this.defaultProps.getProperty("BOOL") + "\n";
        cOptions += "#\n";
        cOptions += "#Switch on generation of events with a given hamming distance between each event value.\n";
        cOptions += "UseHammingCodesForEvents=" + this.defaultProps.getProperty("UseHammingCodesForEvents") + "\n";
        cOptions += "#\n";
        cOptions += "#Switch on generation of states with a given hamming distance between each state value.\n";
        cOptions += "UseHammingCodesForStates=" + this.defaultProps.getProperty("UseHammingCodesForStates") + "\n";
        cOptions += "#\n";
        cOptions += "#Hamming distance used for states and events if switched on.\n";
        cOptions += "HammingDistance=" + this.defaultProps.getProperty("HammingDistance") + "\n";
        cOptions += "#\n";
        cOptions += "#\n";
        cOptions += "#Prefix state definitions with machine name (yes/no)\n";
        cOptions += "PrefixStateNamesWithMachineName=" + this.defaultProps.getProperty("PrefixStateNamesWithMachineName") + "\n";
        cOptions += "#\n";
        cOptions += "#Prefix state definitions with parent name (yes/no)\n";
        cOptions += "PrefixStateNamesWithParentName=" + this.defaultProps.getProperty("PrefixStateNamesWithParentName") + "\n";
        cOptions += "#\n";
        cOptions += "#Prefix instanceVar string with machine name (yes/no)\n";
        cOptions += "PrefixInstanceVarWithMachineName=" + this.defaultProps.getProperty("PrefixInstanceVarWithMachineName") + "\n";

        return cOptions;
    }

    /**
     * Generates a section that allows to add naming conventions to the generated code.
     * This allows users to distinguish between events, state ids, choice and simple states.
     */
    String getNamingConventions() {
        // Writes four of the Prefix keys. PrefixInitial and PrefixFinal, which have getters, are
        // not included.
        String namingConventions = "";

        namingConventions += "#\n";
        namingConventions += "#Allows to define naming conventions for events\n";
        namingConventions += "PrefixEvents=" + this.defaultProps.getProperty("PrefixEvents") + "\n";
        namingConventions += "#\n";
        namingConventions += "#Allows to define naming conventions for simple states\n";
        namingConventions += "PrefixSimpleStates=" + this.defaultProps.getProperty("PrefixSimpleStates") + "\n";
        namingConventions += "#\n";
        namingConventions += "#Allows to define naming conventions for composite states\n";
        namingConventions += "PrefixCompositeStates=" + this.defaultProps.getProperty("PrefixCompositeStates") + "\n";
        namingConventions += "#\n";
        namingConventions += "#Allows to define naming conventions for choice states\n";
        namingConventions += "PrefixChoice=" + this.defaultProps.getProperty("PrefixChoice") + "\n";
        return namingConventions;
    }

    /**
     * Display options for the editor and simulator, again taken from the defaults layer, so a
     * DotPath set through setDotPath shows up here.
     */
    String getVisualEditorParameter() {
        String visualEditoParameter = "";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#Path to 'dot.exe'.\n";
        // Commented example line. Its backslashes are doubled once for the properties file format
        // and once more for the Java literal.
        visualEditoParameter += "#DotPath=\"C:\\\\Program Files\\\\Graphviz2.22\\\\bin\\\\dot.exe\"\n";
        visualEditoParameter += "DotPath=" + this.defaultProps.getProperty("DotPath") + "\n";

        //This  allows the statediagram.editor to run on different operating system of the same family.
        visualEditoParameter += "DotPathWin=" + this.defaultProps.getProperty("DotPathWin") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#Port the graphical statediagram.simulator listens for event strings. \n";
        visualEditoParameter += "UdpPort=" + this.defaultProps.getProperty("UdpPort") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#Options 'yes' and 'no' are possible. If set to 'yes' only hot transitions are shown\n";
        visualEditoParameter += "ShowOnlyHotTransitions=" + this.defaultProps.getProperty("ShowOnlyHotTransitions") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#It is possible to limit the length of the event text. This keeps the image compact.\n";
        visualEditoParameter += "NumberOfTransitionChars=" + this.defaultProps.getProperty("NumberOfTransitionChars") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#If set to 'yes' only correct models can be saved.\n";
        visualEditoParameter += "SaveCheckedOnly=" + this.defaultProps.getProperty("SaveCheckedOnly") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#If set to 'yes' action code is displayed in the state diagram of the integrated statediagram.editor.\n";
        visualEditoParameter += "DisplayEntryExitDoCode=" + this.defaultProps.getProperty("DisplayEntryExitDoCode") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#Limit action code in the integrated statediagram.editor to the given number of chars.\n";
        visualEditoParameter += "NumberOfEntryExitDoCodeChars=" + this.defaultProps.getProperty("NumberOfEntryExitDoCodeChars") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#Fontname used in dot output. Only use available fontnames in your system.\n";
        visualEditoParameter += "Fontname=" + this.defaultProps.getProperty("Fontname") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "ShowStateNotes=" + this.defaultProps.getProperty("ShowStateNotes") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "StateNotesFont=" + this.defaultProps.getProperty("StateNotesFont") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "StateNotesFillColor=" + this.defaultProps.getProperty("StateNotesFillColor") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "StateNotesFontname=" + this.defaultProps.getProperty("StateNotesFontname") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "StateNotesFontColor=" + this.defaultProps.getProperty("StateNotesFontColor") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "StateNotesFrameColor=" + this.defaultProps.getProperty("StateNotesFrameColor") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "StateNotesFontSize=" + this.defaultProps.getProperty("StateNotesFontSize") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#Example: #fff8e6\n";
        visualEditoParameter += "StateFillColor=" + this.defaultProps.getProperty("StateFillColor") + "\n";
        visualEditoParameter += "#\n";
        visualEditoParameter += "#\n";
        return visualEditoParameter;
    }

    /**
     * Options shared by the object-oriented targets; only Namespace and BaseClassMachine.
     */
    String getGenericOOParameter() {
        String oParameter = "";
        oParameter += "#\n";
        oParameter += "#Optional namespace used in the generated C#, Java and C++ file.\n";
        oParameter += "Namespace=" + this.defaultProps.getProperty("Namespace") + "\n";
        oParameter += "#\n";
        oParameter += "#Define a base classes for the generated machine class.\n";
        oParameter += "BaseClassMachine=" + this.defaultProps.getProperty("BaseClassMachine") + "\n";
        return oParameter;
    }

    /**
     * Contains only UseJavaEnums between separator lines.
     */
    String getJavaParameter() {
        String javaParameter = "";
        javaParameter += "#\n";
        javaParameter += "#Use enums or static ints to define states and events. Useful for Java 1.4 compatibility.\n";
        javaParameter += "UseJavaEnums=" + this.defaultProps.getProperty("UseJavaEnums") + "\n";
        javaParameter += "#\n";
        return javaParameter;
    }

    /**
     * C++ option block. It repeats AdditionalMachineInclude, which the C block also writes.
     */
    String getCppParameter() {
        String cppParameter = "";
        cppParameter += "#\n";
        cppParameter += "#Define an optional base classes for the generated state classes.\n";
        cppParameter += "BaseClassStates=" + this.defaultProps.getProperty("BaseClassStates") + "\n";
        cppParameter += "#\n";
        cppParameter += "#If set to yes virtual create methods are gen- erated in the factory class.\n";
        cppParameter += "CreateFactoryMethodsVirtual=" + this.defaultProps.getProperty("CreateFactoryMethodsVirtual") + "\n";
        cppParameter += "#\n";
        cppParameter += "#If set to yes all state classes are generated into a single cpp/h file.\n";
        cppParameter += "CreateOneCppStateHeaderFileOnly=" + this.defaultProps.getProperty("CreateOneCppStateHeaderFileOnly") + "\n";
        cppParameter += "#\n";
        cppParameter += "#If set to 'yes' a destructor for the state machine class is generated. " +
                "If set to 'virtual' a virtual destructor is generated. " +
                "If set to 'no' no destructor is generated.\n";
        cppParameter += "StateMachineClassHasDestructor=" + this.defaultProps.getProperty("StateMachineClassHasDestructor") + "\n";
        cppParameter += "#\n";
        cppParameter += "#If set to 'yes' separte state classes are used. Otherwise action code is completely inlined into the state machine code\n";
        cppParameter += "SeparateStateClasses=" + this.defaultProps.getProperty("SeparateStateClasses") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Activates the scoped and typed definition of the state and event enumerations.\n";
        cppParameter += "UseEnumBaseTypes=" + this.defaultProps.getProperty("UseEnumBaseTypes") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Activates the use of several C++ feature introduced in more modern releases of the standard.\n";
        cppParameter += "UseStdLibrary=" + this.defaultProps.getProperty("UseStdLibrary") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Type of event enumeration e.g. std::uint16_t. See also UseEnumBaseTypes.\n";
        cppParameter += "EnumBaseTypeForEvents=" + this.defaultProps.getProperty("EnumBaseTypeForEvents") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Type of state enumeration e.g. std::uint16_t. See also UseEnumBaseTypes.\n";
        cppParameter += "EnumBaseTypeForStates=" + this.defaultProps.getProperty("EnumBaseTypeForStates") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines the type of the evConsumed variable and thereof the return type of the processEvent() method.\n";
        cppParameter += "ReturnAndProcessEventTypeOfStateMachine=" + this.defaultProps.getProperty("ReturnAndProcessEventTypeOfStateMachine") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines the type of the m_initialized variable.\n";
        cppParameter += "InitializedFlagTypeOfStateMachine=" + this.defaultProps.getProperty("InitializedFlagTypeOfStateMachine") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines the visibility of the m_initialized.\n";
        cppParameter += "VisibilityInitializedVar=" + this.defaultProps.getProperty("VisibilityInitializedVar") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines the visibility of the state variables.\n";
        cppParameter += "VisibilityStateVars=" + this.defaultProps.getProperty("VisibilityStateVars") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines whether the processEvent() method has an event C++ parameter.\n";
        cppParameter += "CppHsmFunctionWithEventParameter=" + this.defaultProps.getProperty("CppHsmFunctionWithEventParameter") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines whether the state machine initialize method is called within the CTOR or must be called by the user separately.\n";
        cppParameter += "CallInitializeInCtor=" + this.defaultProps.getProperty("CallInitializeInCtor") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Avoid using __ to protect the state machine include headers\n";
        cppParameter += "UseUnderlineForIncludeProtection=" + this.defaultProps.getProperty("UseUnderlineForIncludeProtection") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Provide own prefix for include header protection.\n";
        cppParameter += "ProtectHeaderPrefixString=" + this.defaultProps.getProperty("ProtectHeaderPrefixString") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Includes the namespace in the header protection string.\n";
        cppParameter += "IncludeNamespaceInHeaderProtection=" + this.defaultProps.getProperty("IncludeNamespaceInHeaderProtection") + "\n";
        cppParameter += "#\n";
        cppParameter += "#If set a tempate parameter will be added to the event handler method.\n";
        cppParameter += "CppxTemplateUse=" + this.defaultProps.getProperty("CppxTemplateUse") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines the tempate parameter.\n";
        cppParameter += "CppxTemplateParameter=" + this.defaultProps.getProperty("CppxTemplateParameter") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Defines how to access the event variable if embedded in the template parameter.\n";
        cppParameter += "CppxTemplateMsgAccessor=" + this.defaultProps.getProperty("CppxTemplateMsgAccessor") + "\n";
        cppParameter += "#\n";
        cppParameter += "#Allows to specify additional include files for the state machine header file.\n";
        cppParameter += "AdditionalMachineInclude=" + this.defaultProps.getProperty("AdditionalMachineInclude") + "\n";
        return cppParameter;
    }

    /**
     * C# option block. BaseClassStates, AdditionalLocalMachineVars, InlineChangeToStateCode and
     * SeparateStateClasses also appear in other blocks.
     */
    String getCSharpParameter() {
        String sharpParameter = "";
        sharpParameter += "#\n";
        sharpParameter += "#Define an optional base classes for the generated state classes.\n";
        sharpParameter += "BaseClassStates=" + this.defaultProps.getProperty("BaseClassStates") + "\n";
        sharpParameter += "#\n";
        sharpParameter += "#Allows to define local variables etc. within the state machine.\n";
        sharpParameter += "AdditionalLocalMachineVars=" + this.defaultProps.getProperty("AdditionalLocalMachineVars") + "\n";
        sharpParameter += "#\n";
        sharpParameter += "#If set to 'yes' the code to change the state variables is inlined.\n";
        sharpParameter += "InlineChangeToStateCode=" + this.defaultProps.getProperty("InlineChangeToStateCode") + "\n";
        sharpParameter += "#\n";
        sharpParameter += "#If set to 'yes' separte state classes are used. Otherwise action code is completely inlined into the state machine code\n";
        sharpParameter += "SeparateStateClasses=" + this.defaultProps.getProperty("SeparateStateClasses") + "\n";
        return sharpParameter;
    }

    /**
     * Contains only BaseClassMachine.
     */
    String getPythonParameter() {
        String pyParameter = "";
        pyParameter += "#\n";
        pyParameter += "#Allows to define the base class of the state machine.\n";
        pyParameter += "BaseClassMachine=" + this.defaultProps.getProperty("BaseClassMachine") + "\n";
        pyParameter += "#\n";
        return pyParameter;
    }

    /**
     * Swift option block. The three Swift keys here have matching getters above.
     */
    String getSwiftParameter() {
        String swiftParameter = "";
        swiftParameter += "#Allows to define local variables etc. within the state machine.\n";
        swiftParameter += "AdditionalLocalMachineVars=" + this.defaultProps.getProperty("AdditionalLocalMachineVars") + "\n";
        swiftParameter += "#\n";
        swiftParameter += "#Allows to define the base class of the state machine.\n";
        swiftParameter += "BaseClassMachine=" + this.defaultProps.getProperty("BaseClassMachine") + "\n";
        swiftParameter += "#\n";
        swiftParameter += "#Allows to define the signature of the region functions (if different from Events).\n";
        swiftParameter += "SwiftRegionEventHandlerParameters=" + this.defaultProps.getProperty("SwiftRegionEventHandlerParameters") + "\n";
        swiftParameter += "#\n";
        swiftParameter += "#Allows to define the parameters when calling the region handlers (if different from msg).\n";
        swiftParameter += "SwiftRegionEventHandlerCallingParameters=" + this.defaultProps.getProperty("SwiftRegionEventHandlerCallingParameters") + "\n";
        swiftParameter += "#\n";
        swiftParameter += "#By default the event handler has only one parameter of type Events. This parameter allows to define an own event handler signature.\n";
        swiftParameter += "SwiftEventHandlerParameters=" + this.defaultProps.getProperty("SwiftEventHandlerParameters") + "\n";
        swiftParameter += "#\n";

        return swiftParameter;
    }

    /**
     * Returns an empty string, so no Ada-specific lines are emitted.
     */
    String getAdaParameter() {
        String adaParameter = "";
        return adaParameter;
    }

    /**
     * Objective-C option block with the factory base class and the two include keys.
     */
    String getObjCParameter() {
        String objCParameter = "";
        objCParameter += "#\n";
        objCParameter += "#Define an optional base classes for the gen- erated factory class. \n";
        objCParameter += "BaseClassFactory=" + this.defaultProps.getProperty("BaseClassFactory") + "\n";
        objCParameter += "#\n";
        objCParameter += "#Allows to define additional include code for the generated state classes.\n";
        objCParameter += "AdditionalIncludesStates=" + this.defaultProps.getProperty("AdditionalIncludesStates") + "\n";
        objCParameter += "#\n";
        objCParameter += "#Allows to define additional include code for the generated factory class.\n";
        objCParameter += "AdditionalIncludesFactory=" + this.defaultProps.getProperty("AdditionalIncludesFactory") + "\n";
        objCParameter += "#\n";
        return objCParameter;
    }

    public CoverageAlgoritms getCoverageAlgorihtm() {
        // DepthFirst unless setCoverageAlgorihtm changed it.
        return coverageAlgorihtm;
    }

    public void setCoverageAlgorihtm(CoverageAlgoritms coverageAlgorihtm) {
        this.coverageAlgorihtm = coverageAlgorihtm;
    }

    // Configuration elements for GuardCheck and Action Checks

    public String getTransitionGuardFunctionIndication() {
        // Raw marker text; null when absent.
        String s = getInstance().getPropertyObject().getProperty("TransitionGuardFunctionIndication");
        return s;
    }

    public String getTransitionActionFunctionIndication() {
        // Raw marker text; null when absent.
        String s = getInstance().getPropertyObject().getProperty("TransitionActionFunctionIndication");
        return s;
    }

    public String getTransitionGuardActionFunctionSeparator() {
        // Raw separator text, returned untrimmed.
        String s = getInstance().getPropertyObject().getProperty("TransitionGuardActionFunctionSeparator");
        return s;
    }

    public GeneratorEnginge getGeneratorMode() {
        // STATEDIAGRAM unless setGeneratorMode changed it.
        return generatorMode;
    }

    public void setGeneratorMode(GeneratorEnginge generatorMode) {
        this.generatorMode = generatorMode;
    }

    /**
     * The two generator modes; the generatorMode field defaults to STATEDIAGRAM.
     */
    public enum GeneratorEnginge {
        STATEDIAGRAM,
        ACTIVITYDIAGRAM
    }

    //! The CoverageAlgoritms define possible algorithms used to generate test cases
    public enum CoverageAlgoritms {
        DepthFirst,
        BreadthFirst,
        LoopDetection
    }

    //! Defines what kind of parser is used for reading the UML file
    public enum ParserType {
        EA,           //! Enterprise Architect parser
        /**
         * The default held in parserType.
         */
        CADIFRA,
        MAGIC_DRAW,   //! Magic Draw
        UMODEL,       //! Umodel
        ARGOUML,      //! ArgoUML
        SCXML,        //! S C XML parser
        ASTAH,         //! Astah parser
        VP,           //! Visual Paradigm
        Modelio,
        MM,
        StarUML
    }

    /**
     * The LanguageType defines what type of code is generated.
     */
    public enum LanguageType {
        /**
         * setMaxModelDepth has its own keys only for CX, CPPX, JAVA and CSHARP, and sanitCheck
         * tests for C. The other values take the OTHER depth key.
         */
        C,
        CPP,
        CPPX,
        OBJC,
        NESC,
        ADA,
        CSHARP,
        SCXML,
        /**
         * The default held in languageType.
         */
        CX,
        JAVA,
        SWIFT,
        PYTHON,
        LUA,
        RUST
    }

    //! The Enum defines the code comments to be C like, C++ like, Java like etc..
    public enum CommentType {
        /**
         * The default held in commentType.
         */
        C_LIKE,    // /* */, //
        CPP_LIKE,  // //
        ADA_LIKE,
        LUA_LIKE    // --
    }

    public enum SimulationMode {
        GUI_INTERACTIVE,
        GUI_EDITOR,
        CMD_LINE_INTERACTIVE,
        /**
         * The default held in simMode.
         */
        NONE
    }

}
