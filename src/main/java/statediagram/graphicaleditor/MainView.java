/*
 * Holds one state machine model in a DataStore and shows it as a tree, as Graphviz diagrams (one
 * tab for the machine and one per region drawn apart), as details of the selected element and as
 * an event overview; it also runs a user simulation fed by the event list, timers and UDP. Edits
 * made through the dialogs here (editState, editTransition, editNotes, editMachineCode) change
 * model objects in place. signalModelChange then records an undo step in UndoRedoEngine, marks the
 * model as changed and calls modelUpdated, which rebuilds the editor simulator and the event
 * overview and redraws every tab. Undo and redo swap in a model from the history, while open, save
 * and generate go through Glue and ScXmlGen. The simulation fields are set together by
 * startSimulationByUser and cleared together by stopSimulation, and most editing actions refuse to
 * run while a simulation is active.
 */
package statediagram.graphicaleditor;

import codegen.CodegenException;
import codegen.Configuration;
import codegen.Configuration.ParserType;
import codegen.Glue;
import codegen.UserHomeConfiguration;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

import com.google.gson.Gson;

import statediagram.coverage.InteractivePathCoverage;
import statediagram.coverage.StateTable;
import statediagram.drawers.Drawer;
import statediagram.graphicaleditor.EditorSimulationTreeView.EditorSimulationTreeView;
import statediagram.graphicaleditor.EditorSimulationTreeView.StateChartTreeModel;
import statediagram.graphicaleditor.EventTreeView.EventTreeView;
import statediagram.helpers.FileUtilities;
import statediagram.hsmgen.scxmlgen.ScXmlGen;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.MetaModelAlgorithms;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.SanityCheck;
import statediagram.model.Transition;
import statediagram.model.Tree;
import statediagram.simulator.ImageComponent2;
import statediagram.simulator.UdpMulticastServer;
import statediagram.simulator.UdpServer;
import statediagram.simulator.json.GraphvizJsonParser;
import statediagram.simulator.json.StateWithCoordinates;
import statediagram.simulator2.HsmSimulation2;
import statediagram.simulator2.TimerParser;
import statediagram.simulator2.TimerSimulation;

/**
 * The main window: the model tree (editor and simulation tabs), one diagram tab for the machine
 * ("Main") and one per region drawn apart, the details of the selected element and the output.
 * Every edit of the tree ends in signalModelChange, which records an undo step and redraws. The
 * diagrams are drawn by Graphviz dot into a PNG image and a JSON click map.
 */
public class MainView extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * EDITOR allows editing. SIMULATION disables every component in editingComponents, puts the
     * tree into simulation mode and makes confirmDiscard never ask about saving.
     */
    public enum GUIMODE { EDITOR, SIMULATION }

    /**
     * Title of the tab added first in initComponents, so it always sits at index 0, which
     * removeDiagramTab relies on to keep it. getModelOfTab maps it to the root model, and its
     * files in diagramFolder are named Main.dot, Main.png and Main.json.
     */
    private static final String MAIN_TAB = "Main";

    /**
     * Fixed at construction; it selects the window title and whether editing is possible.
     */
    private final GUIMODE mode;
    /**
     * When not null, getOutputBase uses it as the base path for generated code and for the state
     * table instead of a name derived from inputfile.
     */
    private final String outputfile;
    /**
     * Path of the model file, or null for a new model that was never saved. While null, save falls
     * back to saveAs, the title shows "new model" and getMachineName gives "machine".
     */
    private String inputfile;
    /** One store for the window's lifetime: the tree classes keep a reference to it. */
    private final DataStore dataStore = new DataStore();
    /**
     * Replaced by loadModel, so each opened or new model starts with an empty history;
     * replaceModel keeps the existing engine so undo and redo can continue.
     */
    private UndoRedoEngine undoRedoEngine;
    /**
     * Set by every change, undo and redo, and cleared only by loadModel and a successful
     * writeModel; it drives the leading '*' in the title and whether confirmDiscard asks.
     */
    private boolean modelChanged = false;

    /**
     * Builds the dot text of each diagram and keeps the highlighted state, which is reset on load,
     * undo, redo and simulation start.
     */
    private final Drawer drawer;
    /** Initialised on every model change; the drawer needs a simulator also while editing. */
    private HsmSimulation2 editorSimulation = new HsmSimulation2();
    /** Not null while the user simulation runs. */
    private HsmSimulation2 simulation = null;
    /**
     * Parses simulator output for timers; timerTick polls the timers it has collected. Null
     * outside a simulation.
     */
    private TimerParser timerParser;
    /**
     * Present only while a simulation runs with automatic timeouts.
     */
    private Timer tickTimer;
    /**
     * Always at least 1, so the tick delay TIMER_RESULTION × timerRatio is never zero; with a
     * ratio of 3 one tick takes three times TIMER_RESULTION milliseconds.
     */
    private int timerRatio;
    /**
     * Null when the model gives no transitions to cover or when it could not be built; every use
     * checks for null first.
     */
    private InteractivePathCoverage coverage;
    /**
     * During a simulation at most one of udpServer and multicastServer is set, chosen by
     * useUdpMulticast.
     */
    private UdpServer udpServer;
    private UdpMulticastServer multicastServer;
    /** The receiving thread runs as long as it is the one stored here. */
    private volatile Thread udpThread;

    /**
     * Temporary folder that receives the dot, PNG and JSON files of each tab, named after the tab
     * title.
     */
    private final File diagramFolder;
    /** Diagram tab title ("Main" or region name) to its image. */
    private final Map<String, ImageComponent2> diagrams = new LinkedHashMap<String, ImageComponent2>();
    /**
     * A 1×1 transparent image shown before the first drawing and whenever dot fails.
     */
    private final BufferedImage placeholderImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    /**
     * Source of the Open Recent list; it is loaded in the constructor before the menu is built and
     * saved each time a file is added.
     */
    private final UserHomeConfiguration userHomeConfiguration = new UserHomeConfiguration();

    /**
     * Keeps a reference to the DataStore given in its init call and calls back into this window.
     */
    private final EditorSimulationTreeView treeView = new EditorSimulationTreeView();
    private final OutputPanel outputPanel = new OutputPanel();
    private final EventTreeView eventTreeView = new EventTreeView();
    private final TransitionInfoPanel transitionInfoPanel = new TransitionInfoPanel();
    private final RegionInfoPanel regionInfoPanel = new RegionInfoPanel();
    /**
     * Card layout with the cards "empty", "state", "transition" and "region"; showInfoCard
     * switches between them.
     */
    private final JPanel infoPanel = new JPanel(new CardLayout());
    /**
     * Holds one tab per entry of diagrams, in the same order, because addDiagramTab and
     * removeDiagramTab change both together.
     */
    private final JTabbedPane imageTabs = new JTabbedPane();
    /**
     * Their enabled state is owned by UndoRedoEngine; undo and redo check it, so the menu
     * shortcuts do nothing when the button is disabled.
     */
    private final JButton undoButton = new JButton("Undo");
    private final JButton redoButton = new JButton("Redo");
    /**
     * The divider locations of the four split panes are stored into GuiProperties when saving and
     * restored by applyGuiProperties.
     */
    private JSplitPane outputSplit;
    private JSplitPane treeSplit;
    private JSplitPane imageSplit;
    private JSplitPane bottomSplit;
    /**
     * Rebuilt from the user's recent file list by updateRecentMenu.
     */
    private final JMenu recentMenu = new JMenu("Open Recent");
    /** Switched off in simulation mode. */
    private final List<JComponent> editingComponents = new ArrayList<JComponent>();

    // State and choice details
    private final JLabel stateInfoTitle = new JLabel();
    /**
     * The four code and note areas are read-only; changes go through the edit dialogs.
     */
    private final JLabel stateInfoName = new JLabel();
    private final RSyntaxTextArea entryTextArea = new RSyntaxTextArea();
    private final RSyntaxTextArea exitTextArea = new RSyntaxTextArea();
    private final RSyntaxTextArea doTextArea = new RSyntaxTextArea();
    private final RSyntaxTextArea notesTextArea = new RSyntaxTextArea();
    /**
     * The state or choice whose details are on show, compared by identity in signalModelChange so
     * the panel refreshes only for that object; showInfoCard clears it when another card is shown.
     */
    private IState shownState = null;
    /**
     * The transition whose details are on show; it follows the same rule as shownState.
     */
    private Transition shownTransition = null;

    /**
     * Builds the window without showing it. outputfile and inputfile may be null; simulate must be
     * called with the model before the window is made visible.
     */
    public MainView(GUIMODE mode, String outputfile, String inputfile, String configPath) throws Exception {
        this.mode = mode;
        this.outputfile = outputfile;
        this.inputfile = inputfile;
        // Diagrams are produced as dot text; drawDiagram then runs the dot program on it.
        drawer = new Drawer(Drawer.Drawers.DOT);
        // Each window gets its own folder; failing to create it makes the constructor throw.
        diagramFolder = Files.createTempDirectory("diagrams").toFile();
        diagramFolder.deleteOnExit();
        // A configured default of zero or less becomes 1.
        timerRatio = Math.max(1, Configuration.getInstance().getTimerRatioDefault());
        // Must come before initComponents, because building the menu fills Open Recent from these
        // properties.
        userHomeConfiguration.loadUserProperties();

        // The detail panels use this window for the highlighting style and to report edits.
        transitionInfoPanel.setMainView(this);
        regionInfoPanel.setMainView(this);
        // The tree asks this window for the tree view while init runs.
        treeView.init(this, dataStore);

        // Builds the layout, menus and toolbar and fills editingComponents, which the mode
        // handling below relies on.
        initComponents();
        setLanguageStyles();
        outputPanel.setProjectPathText(inputfile == null ? "" : inputfile);
        outputPanel.setConfigPathText(configPath);
        outputPanel.setPort(Configuration.getInstance().getUdpPort());

        // Only components collected in editingComponents are switched off; Open, Check, Exit and
        // Unfold Tree stay usable.
        if (mode == GUIMODE.SIMULATION) {
            treeView.setSimulationMode();
            for (JComponent c : editingComponents) {
                c.setEnabled(false);
            }
        }
        // Closing the window is routed through exit, so the user can still cancel when asked to
        // save a changed model.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }

    /**
     * Loads the model into the window: tree, event overview, diagrams and a fresh undo history.
     */
    public void simulate(Model model) throws Exception {
        // Replaces any current model and resets undo history, selection and the changed flag.
        loadModel(model);
    }

    private void initComponents() {
        // The card names used here are the names showInfoCard is called with.
        infoPanel.add(new EmptyInfo(), "empty");
        infoPanel.add(createStateInfoPanel(), "state");
        infoPanel.add(transitionInfoPanel, "transition");
        infoPanel.add(regionInfoPanel, "region");
        // Added before any region tab, so Main always gets index 0.
        addDiagramTab(MAIN_TAB);

        // Nesting: diagrams left of the details, the tree left of both, and the output and event
        // overview below; a resize weight of 1.0 gives extra space to the left or upper side.
        imageSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, imageTabs, infoPanel);
        imageSplit.setResizeWeight(1.0);
        treeSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, imageSplit);
        bottomSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, outputPanel, eventTreeView);
        bottomSplit.setResizeWeight(1.0);
        outputSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeSplit, bottomSplit);
        outputSplit.setResizeWeight(1.0);

        setJMenuBar(createMenuBar());
        getContentPane().add(createToolBar(), BorderLayout.NORTH);
        getContentPane().add(outputSplit, BorderLayout.CENTER);

        // Default geometry, which applyGuiProperties overrides when the configuration has stored
        // dimensions.
        setSize(1200, 800);
        outputSplit.setDividerLocation(560);
        treeSplit.setDividerLocation(260);
        imageSplit.setDividerLocation(680);
        bottomSplit.setDividerLocation(800);
        applyGuiProperties();
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        // Each item that changes the model or its files is collected so simulation mode can
        // disable it.
        editingComponents.add(addMenuItem(fileMenu, "New", KeyEvent.VK_N, e -> newModel()));
        addMenuItem(fileMenu, "Open...", KeyEvent.VK_O, e -> openFile());
        fileMenu.add(recentMenu);
        updateRecentMenu();
        editingComponents.add(addMenuItem(fileMenu, "Save", KeyEvent.VK_S, e -> save()));
        editingComponents.add(addMenuItem(fileMenu, "Save As...", 0, e -> saveAs()));
        fileMenu.addSeparator();
        addMenuItem(fileMenu, "Exit", 0, e -> exit());
        menuBar.add(fileMenu);

        JMenu editMenu = new JMenu("Edit");
        editingComponents.add(addMenuItem(editMenu, "Undo", KeyEvent.VK_Z, e -> undo()));
        editingComponents.add(addMenuItem(editMenu, "Redo", KeyEvent.VK_Y, e -> redo()));
        editMenu.addSeparator();
        editingComponents.add(addMenuItem(editMenu, "Edit State Machine Code...", 0, e -> editMachineCode()));
        addMenuItem(editMenu, "Unfold Tree", 0, e -> treeView.unfoldEditorTree());
        menuBar.add(editMenu);

        JMenu modelMenu = new JMenu("Model");
        addMenuItem(modelMenu, "Check Model", 0, e -> checkModel());
        editingComponents.add(addMenuItem(modelMenu, "Generate Code", KeyEvent.VK_G, e -> generateCode()));
        editingComponents.add(addMenuItem(modelMenu, "Export State Table (xls)", 0, e -> exportStateTable()));
        menuBar.add(modelMenu);
        return menuBar;
    }

    /**
     * A key of 0 means no accelerator; otherwise the platform's menu shortcut modifier is combined
     * with the key. The item is returned so the caller can collect it.
     */
    private JMenuItem addMenuItem(JMenu menu, String text, int key, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        if (key != 0) {
            item.setAccelerator(KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        }
        item.addActionListener(listener);
        menu.add(item);
        return item;
    }

    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        editingComponents.add(addToolButton(toolBar, new JButton("New"), "New model", e -> newModel()));
        addToolButton(toolBar, new JButton("Open"), "Open a model file", e -> openFile());
        editingComponents.add(addToolButton(toolBar, new JButton("Save"), "Save the model", e -> save()));
        toolBar.addSeparator();
        // UndoRedoEngine enables these buttons and sets their tooltips.
        editingComponents.add(addToolButton(toolBar, undoButton, null, e -> undo()));
        editingComponents.add(addToolButton(toolBar, redoButton, null, e -> redo()));
        toolBar.addSeparator();
        addToolButton(toolBar, new JButton("Check"), "Check the model", e -> checkModel());
        editingComponents.add(addToolButton(toolBar, new JButton("Generate"), "Save and generate code", e -> generateCode()));
        editingComponents.add(addToolButton(toolBar, new JButton("Code"), "Edit the state machine code", e -> editMachineCode()));
        return toolBar;
    }

    private JButton addToolButton(JToolBar toolBar, JButton button, String toolTip, ActionListener listener) {
        // A toolbar button does not take the keyboard focus, so focus stays in the tree or diagram
        // that had it.
        button.setFocusable(false);
        if (toolTip != null) {
            button.setToolTipText(toolTip);
        }
        button.addActionListener(listener);
        toolBar.add(button);
        return button;
    }

    /**
     * The state details; a choice uses the same view with empty code areas.
     */
    private JPanel createStateInfoPanel() {
        // Rows: 0 title, 1 name, then a label and an area for each of entry, exit, do and notes in
        // rows 2 to 9.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setMinimumSize(new Dimension(100, 121));
        panel.setPreferredSize(new Dimension(200, 500));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(6, 7, 0, 7);
        c.gridy = 0;
        panel.add(stateInfoTitle, c);
        c.gridy = 1;
        panel.add(stateInfoName, c);

        String[] labels = { "Entry Code:", "Exit Code:", "Do Code:", "Notes:" };
        RSyntaxTextArea[] areas = { entryTextArea, exitTextArea, doTextArea, notesTextArea };
        // For i = 0 the entry label lands in row 2 and its area in row 3; for i = 3 the notes use
        // rows 8 and 9. The labels take no extra height and each area takes a weight of 0.25, so
        // the four areas share spare height equally.
        for (int i = 0; i < areas.length; i++) {
            c.gridy = 2 + 2 * i;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weighty = 0;
            panel.add(new JLabel(labels[i]), c);
            areas[i].setEditable(false);
            areas[i].setRows(3);
            areas[i].setColumns(1);
            RTextScrollPane pane = new RTextScrollPane(areas[i]);
            pane.setLineNumbersEnabled(true);
            c.gridy = 3 + 2 * i;
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 0.25;
            panel.add(pane, c);
        }
        // Notes are plain wrapped text; setLanguageStyles leaves them without code highlighting.
        notesTextArea.setLineWrap(true);
        notesTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
        return panel;
    }

    /**
     * Runs once at construction and again when editMachineCode changes the generator language.
     */
    private void setLanguageStyles() {
        transitionInfoPanel.setLanuage();
        entryTextArea.setSyntaxEditingStyle(translateCodegenLangageToRSyntaxOne());
        exitTextArea.setSyntaxEditingStyle(translateCodegenLangageToRSyntaxOne());
        doTextArea.setSyntaxEditingStyle(translateCodegenLangageToRSyntaxOne());
        outputPanel.setLanguage(Configuration.getInstance().getLanguageType().toString());
    }

    /**
     * Returns the SyntaxConstants constant itself; callers compare the result with ==.
     */
    public String translateCodegenLangageToRSyntaxOne() {
        // The variants CX and CPPX are highlighted like C and C++; a language without an entry
        // gets no highlighting.
        switch (Configuration.getInstance().getLanguageType()) {
        case C:
        case CX:
            return SyntaxConstants.SYNTAX_STYLE_C;
        case CPP:
        case CPPX:
            return SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS;
        case CSHARP:
            return SyntaxConstants.SYNTAX_STYLE_CSHARP;
        case JAVA:
            return SyntaxConstants.SYNTAX_STYLE_JAVA;
        case PYTHON:
            return SyntaxConstants.SYNTAX_STYLE_PYTHON;
        case LUA:
            return SyntaxConstants.SYNTAX_STYLE_LUA;
        case RUST:
            return SyntaxConstants.SYNTAX_STYLE_RUST;
        default:
            return SyntaxConstants.SYNTAX_STYLE_NONE;
        }
    }

    // ---------------------------------------------------------------- model, undo and redo

    private void loadModel(Model model) {
        // The store must hold the new model before the tree is rebuilt from it.
        dataStore.setSinelaboreModel(model);
        drawer.setHighlighedState(null);
        treeView.createEditorModel(dataStore);
        // The loaded model becomes the start of a new undo history.
        undoRedoEngine = new UndoRedoEngine(model, undoButton, redoButton);
        modelChanged = false;
        // Showing the empty card clears shownState and shownTransition, so elements of the
        // previous model are never refreshed.
        showInfoCard("empty");
        updateTitle();
        modelUpdated();
    }

    /**
     * Re-initialises the editor simulator, the event overview and the diagrams after a change.
     * An incomplete model makes init fail part way; the simulator is still good for drawing.
     */
    private void modelUpdated() {
        // Called after every load, change, undo and redo; it is the single place where derived
        // views are rebuilt.
        Model root = dataStore.getSinelaboreRootModel();
        // A fresh simulator each time, so the drawing reflects the current model rather than the
        // state of an earlier one.
        editorSimulation = new HsmSimulation2();
        try {
            editorSimulation.init(root.getTree().getRoot(), root);
        } catch (Exception e) {
        }
        try {
            // Each failure here is ignored; the redraw below still runs.
            eventTreeView.setEvents(new MetaModelAlgorithms().getEventsAndStateNamesTheyStartFrom(root, false));
        } catch (Exception e) {
        }
        // Keeps the simulation highlighting while a user simulation runs.
        updateDrawing(simulation != null ? Drawer.HighlightMode.SIMULATION : Drawer.HighlightMode.DEFAULT);
    }

    public void signalModelChange(String changeText) {
        // The undo step is recorded before the redraw, with the model already changed in place.
        undoRedoEngine.modelChange(dataStore.getSinelaboreRootModel(), changeText);
        modelChanged = true;
        updateTitle();
        modelUpdated();
    }

    public void signalModelChange(IState state, String changeText) {
        signalModelChange(changeText);
        // Identity comparison: only the object whose details are on show is redisplayed, with its
        // new data.
        if (state == shownState) {
            showStateInfo(state);
        }
    }

    public void signalModelChange(Transition t, String changeText) {
        signalModelChange(changeText);
        if (t == shownTransition) {
            displaySelectedTransitionDetails(t);
        }
    }

    /**
     * Lets edit code outside the tree view refresh a single tree node.
     */
    public void signalNodeChange(DefaultMutableTreeNode node) {
        treeView.signalNodeChange(node);
    }

    public StateChartTreeModel getStateChartTreeModel() {
        return treeView.getStateChartTreeModel();
    }

    public DefaultTreeModel editorDefaultTreeModel() {
        return treeView.editorDefaultTreeModel();
    }

    /**
     * Rebuilds the tree after model elements were added without tree nodes; the caller signals
     * the change afterwards.
     */
    public void updateJTreeAndRedraw(Model rootModel) {
        // Records no undo step; the change is expected to be signalled separately.
        treeView.reInitEditorModel(rootModel);
        modelUpdated();
    }

    /**
     * Shows a message as a side effect and returns true so the calling action stops.
     */
    private boolean isSimulationRunning() {
        if (simulation != null) {
            JOptionPane.showMessageDialog(this, "Stop the simulation first.", "Simulation", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        return false;
    }

    private void undo() {
        if (!undoButton.isEnabled() || isSimulationRunning()) {
            return;
        }
        // A null result means there was nothing to undo, and the current model stays.
        Model model = undoRedoEngine.undo();
        if (model != null) {
            replaceModel(model);
        }
    }

    private void redo() {
        if (!redoButton.isEnabled() || isSimulationRunning()) {
            return;
        }
        try {
            // A failure is reported in the output and the current model stays in place.
            replaceModel(undoRedoEngine.redo());
        } catch (Exception e) {
            outputPanel.append("Redo failed: " + e.getMessage());
        }
    }

    /**
     * Puts a model from the undo history in place; the history itself stays.
     */
    private void replaceModel(Model model) {
        // The open rows are read while the old nodes still find their elements in the store.
        String expansionState = treeView.getExpansionState();
        // The history keeps its position; only the shown model changes.
        dataStore.setSinelaboreModel(model);
        drawer.setHighlighedState(null);
        treeView.createEditorModel(dataStore);
        treeView.setExpansionState(expansionState);
        showInfoCard("empty");
        // Always marks the model as changed, even when undo leads back to the saved state.
        modelChanged = true;
        updateTitle();
        modelUpdated();
    }

    private void updateTitle() {
        String title = (mode == GUIMODE.SIMULATION) ? "State Machine Simulator" : "State Machine Editor";
        // For example "*State Machine Editor - models/door.xml" for a changed editor model, or
        // "State Machine Editor - new model".
        setTitle((modelChanged ? "*" : "") + title + " - " + (inputfile == null ? "new model" : inputfile));
    }

    /**
     * Used as the diagram name of the Main tab, for the code dialog, the UDP announcement and the
     * output base.
     */
    private String getMachineName() {
        if (inputfile == null) {
            return "machine";
        }
        return FileUtilities.getFilenameWithoutPrefix(inputfile);
    }

    // ---------------------------------------------------------------- files

    /**
     * Asks whether to save a changed model. Returns false if the user cancels.
     */
    private boolean confirmDiscard() {
        // Returns true at once when nothing changed or editing is disabled.
        if (!modelChanged || mode == GUIMODE.SIMULATION) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(this, "The model has changed. Save it?", "Save",
                JOptionPane.YES_NO_CANCEL_OPTION);
        // Yes continues only if saving succeeded; a failed save or a cancelled Save As dialog
        // stops the caller.
        if (answer == JOptionPane.YES_OPTION) {
            return save();
        }
        // No continues without saving; Cancel or closing the dialog gives false.
        return answer == JOptionPane.NO_OPTION;
    }

    private void newModel() {
        if (isSimulationRunning() || !confirmDiscard()) {
            return;
        }
        // An empty model is its own root and has an empty tree.
        Model model = new Model();
        model.setRootModel(model);
        model.setTree(new Tree());
        // Cleared so the next save asks for a path instead of overwriting the previous file.
        inputfile = null;
        outputPanel.setProjectPathText("");
        loadModel(model);
    }

    private JFileChooser createFileChooser() {
        // Opens in the folder of the current model; without one the chooser picks its default
        // folder.
        JFileChooser chooser = new JFileChooser(inputfile == null ? null : new File(inputfile).getAbsoluteFile().getParentFile());
        chooser.setFileFilter(new FileNameExtensionFilter("SSC model (*.xml)", "xml"));
        return chooser;
    }

    private void openFile() {
        if (isSimulationRunning() || !confirmDiscard()) {
            return;
        }
        JFileChooser chooser = createFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            openFile(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void openFile(String path) {
        // The parser type must be SCXML before Glue parses the file.
        Configuration.getInstance().setParserType(ParserType.SCXML);
        try {
            Glue glue = new Glue();
            glue.parseInputFile(path);
            // Reads the project properties from the model's folder, using the file name of the
            // configuration currently loaded.
            Configuration.getInstance().readProjectSpecificProperties(FileUtilities.getPathFromFile(path),
                    new File(Configuration.getInstance().getConfigFileName()).getName());
            // Window state changes only after parsing succeeded; on an exception the current model
            // stays and an error is shown.
            inputfile = path;
            outputPanel.setProjectPathText(path);
            loadModel(glue.getModel());
            // Applies whatever window geometry the configuration holds after parsing.
            applyGuiProperties();
            addRecentFile(path);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Can not open " + path + "\n" + e.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void updateRecentMenu() {
        recentMenu.removeAll();
        // Each entry reopens its path behind the same guards as Open: no running simulation and a
        // confirmed discard.
        for (final String path : userHomeConfiguration.getRecentFileList()) {
            JMenuItem item = new JMenuItem(path);
            item.addActionListener(e -> {
                if (!isSimulationRunning() && confirmDiscard()) {
                    openFile(path);
                }
            });
            recentMenu.add(item);
        }
    }

    private void addRecentFile(String path) {
        // Persisted at once so the list survives a crash or a forced exit.
        userHomeConfiguration.addRecentFile(path);
        userHomeConfiguration.saveUserProperties();
        updateRecentMenu();
    }

    /**
     * Returns whether the model was written, which confirmDiscard and generateCode depend on.
     */
    private boolean save() {
        if (inputfile == null) {
            return saveAs();
        }
        return writeModel(inputfile);
    }

    private boolean saveAs() {
        JFileChooser chooser = createFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        String path = chooser.getSelectedFile().getAbsolutePath();
        // The extension check ignores case: "door.XML" is kept, "door" becomes "door.xml".
        if (!path.toLowerCase().endsWith(".xml")) {
            path += ".xml";
        }
        // inputfile and the recent list change only after the file was written.
        if (!writeModel(path)) {
            return false;
        }
        inputfile = path;
        outputPanel.setProjectPathText(path);
        updateTitle();
        addRecentFile(path);
        return true;
    }

    /**
     * Writes the model as SSC, with the window geometry in its Dimensions element.
     */
    private boolean writeModel(String path) {
        Model root = dataStore.getSinelaboreRootModel();
        // With saveCheckedOnly set, a model that fails checkModel is not written; the check report
        // is in the output.
        if (Configuration.getInstance().getSaveCheckedOnly() && !checkModel()) {
            JOptionPane.showMessageDialog(this, "The model has errors (see the output). It was not saved.", "Save",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Stored before generating, so the written XML carries the current window geometry.
        storeGuiProperties();
        try {
            ScXmlGen scxmlGen = new ScXmlGen();
            String xml = scxmlGen.getXMLStringFromDocument(
                    scxmlGen.generate(root, root.getHeader(), root.getAction(), root.getCppHeader()));
            // Written in the SSC encoding from the configuration, not the platform default.
            Files.write(new File(path).toPath(), xml.getBytes(Configuration.getInstance().SSC_ENCODING));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Can not save " + path + "\n" + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Cleared only after the write succeeded, so a failed save keeps the '*' in the title.
        modelChanged = false;
        updateTitle();
        outputPanel.append("Saved " + path);
        return true;
    }

    private void applyGuiProperties() {
        GuiProperties gui = Configuration.getInstance().guiConf;
        // Without stored main window dimensions nothing is restored, not even the dividers.
        if (gui == null || gui.dimMainView == null) {
            return;
        }
        setSize(gui.dimMainView);
        // Mapping of stored fields to panes: buttonArea to bottomSplit, notOutput to outputSplit,
        // treeView to treeSplit, dotWindow to imageSplit; storeGuiProperties passes the values in
        // the same order.
        bottomSplit.setDividerLocation(gui.buttonArea);
        outputSplit.setDividerLocation(gui.notOutput);
        treeSplit.setDividerLocation(gui.treeView);
        imageSplit.setDividerLocation(gui.dotWindow);
    }

    private void storeGuiProperties() {
        GuiProperties gui = new GuiProperties();
        gui.setProperties(getSize(), bottomSplit.getDividerLocation(), outputSplit.getDividerLocation(),
                treeSplit.getDividerLocation(), imageSplit.getDividerLocation());
        Configuration.getInstance().guiConf = gui;
    }

    private void exit() {
        // Cancelling the save question keeps the window open.
        if (!confirmDiscard()) {
            return;
        }
        // Stops timers and closes UDP sockets before the process ends.
        stopSimulation();
        dispose();
        System.exit(0);
    }

    // ---------------------------------------------------------------- check, generate, code

    /**
     * Runs the robustness checks on the machine and each region; the report goes to the output.
     * Returns false if a check failed.
     */
    private boolean checkModel() {
        Model root = dataStore.getSinelaboreRootModel();
        List<Model> models = new ArrayList<Model>();
        // The root and each region are checked as separate models; one failing check does not stop
        // the others.
        models.add(root);
        models.addAll(root.getRegions());
        boolean ok = true;
        Configuration.LanguageType language = Configuration.getInstance().getLanguageType();
        for (Model model : models) {
            SanityCheck sanityCheck = new SanityCheck(model);
            // The same checks as the generator runs for the language.
            if (language == Configuration.LanguageType.CX || language == Configuration.LanguageType.CPPX
                    || language == Configuration.LanguageType.JAVA) {
                sanityCheck.setCX();
            }
            try {
                outputPanel.append(sanityCheck.check(SanityCheck.SANITY_CHECKS.ALL));
            } catch (Exception e) {
                outputPanel.append(e.getMessage());
                // A check signals failure by throwing; its message goes to the output and the
                // overall result becomes false.
                ok = false;
            }
        }
        outputPanel.append(ok ? "Model check passed." : "Model check found errors.");
        outputPanel.setCaretPosition();
        return ok;
    }

    /**
     * The -o name, or the model file name without its extension in the model's folder.
     */
    private String getOutputBase() {
        // When outputfile is null, inputfile must not be null; generateCode and exportStateTable
        // ensure this by saving first.
        if (outputfile != null) {
            return outputfile;
        }
        // The base is the model's folder joined with getMachineName.
        return new File(new File(inputfile).getAbsoluteFile().getParentFile(), getMachineName()).getPath();
    }

    /**
     * Checks and saves the model and generates code from the saved file as the command line does.
     * In the editor the demo limits come back as a CodegenException.
     */
    private void generateCode() {
        // The generator's parser ends the program on a model with errors, so check it first.
        if (!checkModel() || !save()) {
            return;
        }
        // Computed after saving, so a path just chosen in Save As is used.
        String base = getOutputBase();
        // Set again because generation parses the saved file the same way opening does.
        Configuration.getInstance().setParserType(ParserType.SCXML);
        try {
            // Generates from the file on disk, not from the model in memory, which is why the save
            // above must succeed.
            new Glue().startCommandLineCodegeneration(base, inputfile);
            outputPanel.append("Generated " + Configuration.getInstance().getLanguageType() + " code: " + base);
        } catch (Exception e) {
            outputPanel.append(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Generate Code", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void exportStateTable() {
        // A path is needed for the output base; with neither file known the user is asked to save,
        // and cancelling stops the export.
        if (inputfile == null && outputfile == null && !saveAs()) {
            return;
        }
        String base = getOutputBase();
        try {
            new StateTable().getTableWriter(StateTable.OutputType.EXCEL).create(base, null,
                    dataStore.getSinelaboreRootModel(), StateTable.Type.StateState);
            // The writer receives the base and the reported file adds ".xls", for example
            // "models/door" gives "models/door.xls".
            outputPanel.append("State table written to " + base + ".xls");
        } catch (Exception e) {
            outputPanel.append("Can not write the state table: " + e.getMessage());
        }
    }

    private void editMachineCode() {
        Model root = dataStore.getSinelaboreRootModel();
        // The dialog is modal, so setVisible blocks until it is closed.
        CodeEditorDialog dlg = new CodeEditorDialog(this, true, root, getMachineName());
        dlg.setGeneratorLanguage(Configuration.getInstance().getLanguageType());
        dlg.setHeaderCode(root.getHeader());
        dlg.setActionCode(root.getAction());
        dlg.setPostActionCode(root.getPostAction());
        dlg.setStateClassTextArea(root.getCppHeader());
        dlg.setLanuage(this);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.wasCancelled()) {
            return;
        }
        root.setHeader(dlg.getHeaderCode());
        root.setAction(dlg.getActionCode());
        root.setPostAction(dlg.getPostActionCode());
        root.setCppHeader(dlg.getStateClassTextArea());
        // A changed generator language is stored in the configuration and the highlighting of
        // every code area follows.
        if (dlg.getGeneratorLanguage() != Configuration.getInstance().getLanguageType()) {
            Configuration.getInstance().setLanguageType(dlg.getGeneratorLanguage());
            setLanguageStyles();
        }
        // Records one undo step for all four code parts together, and only when the dialog was
        // accepted.
        signalModelChange("Edit State Machine Code");
    }

    // ---------------------------------------------------------------- details of the selection

    private void showInfoCard(String name) {
        ((CardLayout) infoPanel.getLayout()).show(infoPanel, name);
        // Whichever of shownState and shownTransition does not belong to the new card is cleared,
        // so later change signals do not refresh a hidden panel.
        if (!name.equals("state")) {
            shownState = null;
        }
        if (!name.equals("transition")) {
            shownTransition = null;
        }
    }

    private void showStateInfo(IState s) {
        // A choice uses the state card; only the title differs.
        stateInfoTitle.setText(s instanceof Choice ? "Properties of choice:" : "Properties of state:");
        stateInfoName.setText(s.getName());
        entryTextArea.setText(s.getOnEntry());
        exitTextArea.setText(s.getOnExit());
        doTextArea.setText(s.getAction());
        notesTextArea.setText(s.getNote());
        showInfoCard("state");
        // Set after the card is shown; showInfoCard("state") keeps shownState, so the order only
        // matters for shownTransition, which is cleared.
        shownState = s;
    }

    public void displaySelectedChoiceDetails(Choice c, boolean flag) {
        showStateInfo(c);
    }

    /**
     * flag: also highlight the state in the diagram (not while the simulation shows its states).
     */
    public void displaySelectedStateDetails(IState s, boolean flag) {
        showStateInfo(s);
        // Highlighting is skipped while a simulation runs, because the diagram then shows the
        // active states.
        if (flag && simulation == null) {
            drawer.setHighlighedState(s);
            updateDrawing(Drawer.HighlightMode.SELECTED_STATE);
        }
    }

    public void displaySelectedTransitionDetails(Transition t) {
        transitionInfoPanel.updateDisplayedData(t);
        showInfoCard("transition");
        shownTransition = t;
    }

    public void displaySelectedRegionDetails(Region r) {
        regionInfoPanel.updateDisplayedData(r);
        // The region card clears both shownState and shownTransition, so region edits are not
        // redisplayed by the signalModelChange overloads.
        showInfoCard("region");
    }

    /**
     * A click on a state in a diagram selects it in the tree. Other nodes give "".
     */
    public void displayClickedStateInfo(String stateName) {
        // An empty name, as for a click on a non-state node, is ignored.
        if (!stateName.isEmpty()) {
            treeView.makeNodeVisible(stateName);
        }
    }

    // ---------------------------------------------------------------- edit dialogs

    public boolean editNotes(IState s) {
        // Modal; the note is replaced only when accepted, and no change is signalled here.
        EditNotes dlg = new EditNotes(this, true);
        dlg.setNote(s.getNote());
        dlg.setLanuage(this);
        dlg.setTitle("Edit notes of " + s.getName());
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.wasCancelled()) {
            return false;
        }
        s.setNote(dlg.getNote());
        return true;
    }

    public boolean editState(IState s) {
        Model root = dataStore.getSinelaboreRootModel();
        // The model (machine or region) that holds the state, found by the state's id; renaming
        // goes through it.
        Model model = dataStore.getSinelaboreModel(s.getId());
        // The rank is given relative to a sibling state, as when the state was created.
        List<String> ranks = new ArrayList<String>();
        // Offered as rank anchors: siblings that are not initial states, not the state itself and
        // have no regions.
        for (IState sibling : s.getParent().getChildren()) {
            if (sibling.isInitial() || sibling.equals(s) || sibling.hasRegions()) continue;
            ranks.add(sibling.getName());
        }
        // State and region names share one namespace, so a new state name must not match either
        // kind.
        List<String> usedNames = root.getStateNames(true);
        usedNames.addAll(root.getRegionNames());
        // Encoded as 0 none, 1 shallow, 2 deep; deep is checked first, so a state that reports
        // both is shown as deep.
        int history = s.hasDeepHistory() ? 2 : (s.isHistoryState() ? 1 : 0);
        // The dialog takes six hex digits without '#'; the configured fill colour has one.
        String color = s.getColor().startsWith("#") ? s.getColor().substring(1) : s.getColor();

        CreateAndEditStatePanel dlg = new CreateAndEditStatePanel(this, true, s.getName(), s.getOnEntry(), s.getOnExit(),
                s.getAction(), history, s.getNote(), ranks, s.getRank(), usedNames);
        dlg.setSelectedColor(color);
        dlg.setLanuage(this);
        dlg.setTitle("Edit state");
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.wasCancelled()) {
            return false;
        }
        // The edit dialog does not check that a new name is unique.
        String name = dlg.getStateName();
        // Compared only when the name changed, because usedNames also contains the state's own
        // current name.
        if (!name.equals(s.getName())) {
            if (usedNames.contains(name)) {
                JOptionPane.showMessageDialog(this, "The state name " + name + " is used already. Use a different name.",
                        "Error", JOptionPane.ERROR_MESSAGE);
                // A rejected name leaves the state fully unchanged, including its code and
                // history.
                return false;
            }
            model.renameState(s, name);
        }
        // The setters append to the code a state has, so it is cleared first.
        s.clearOnEntry();
        s.setOnEntry(dlg.getEntryCode());
        s.clearOnExit();
        s.setOnExit(dlg.getExitCode());
        s.clearAction();
        s.setAction(dlg.getActionCode());
        s.setNote(dlg.getNote());
        s.setRank(dlg.getRank());
        // The colour is written only when it changed; an untouched "#ffcc00" therefore keeps its
        // '#' instead of being stored as "ffcc00".
        if (!dlg.getSelectedColor().equals(color)) {
            s.setColor(dlg.getSelectedColor());
        }
        // History is reset first so that switching from deep to shallow or to none leaves no old
        // flag behind.
        s.setNoHistory();
        if (dlg.getHistory() == 2) {
            s.setHasDeepHistory();
        } else if (dlg.getHistory() == 1) {
            s.setHistoryFlag();
        }
        return true;
    }

    /**
     * Changes t in place; the caller reads the new target from t.
     */
    public boolean editTransition(Transition t, List<String> targetNames, boolean conditionalDeactivated,
            boolean isExternallyDefined, int selectedTargetIndex) {
        CreateAndEditTransitionPanel dlg = new CreateAndEditTransitionPanel(this, true, targetNames, conditionalDeactivated,
                selectedTargetIndex, t.getEvent(), t.getGuard(), t.getAction(), t.isInner(), t.isCondition(),
                isExternallyDefined, t.getFromLayoutHint(), t.getToLayoutHint());
        dlg.setMainView(this);
        dlg.setTitle("Edit transition");
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.wasCancelled()) {
            return false;
        }
        String toStateName = dlg.getToStateName();
        if (toStateName != null && toStateName.length() > 0) {
            // The target is looked up in the model that holds the transition; an unknown name
            // leaves the current target in place.
            IState target = dataStore.getSinelaboreModel(t.getId()).getStateFromName(toStateName);
            if (target != null) {
                t.setToStateId(target.getId());
            }
        }
        t.setEvent(dlg.getEventTextArea());
        t.setGuard(dlg.getGuardTextArea());
        t.setAction(dlg.getActionTextArea());
        t.setCondition(dlg.getConditionalCheckBox());
        t.setInner(dlg.getInnerEventCheckBox());
        t.setFromLayoutHint(dlg.getFromLayoutHint().equals("Auto") ? "" : dlg.getFromLayoutHint());
        t.setToLayoutHint(dlg.getToLayoutHint().equals("Auto") ? "" : dlg.getToLayoutHint());
        return true;
    }

    // ---------------------------------------------------------------- diagrams

    private ImageComponent2 addDiagramTab(String title) {
        // Keeps imageTabs and diagrams in step, so the map's order matches the tab order.
        JScrollPane pane = new JScrollPane();
        ImageComponent2 image = new ImageComponent2(pane, this);
        // The component reports the image size, so it needs an image before it is laid out.
        image.setImage(placeholderImage);
        pane.setViewportView(image);
        imageTabs.addTab(title, pane);
        diagrams.put(title, image);
        return image;
    }

    private void removeDiagramTab(String title) {
        int index = imageTabs.indexOfTab(title);
        // The Main tab stays.
        if (index > 0) {
            // A tab that does not exist gives -1 and Main gives 0, and both are left alone.
            imageTabs.removeTabAt(index);
            diagrams.remove(title);
        }
    }

    public void addTab(Region r) {
        // A region whose tab already exists gets no second one.
        if (!diagrams.containsKey(r.getName())) {
            addDiagramTab(r.getName());
        }
    }

    public void removeTab(Region r) {
        removeDiagramTab(r.getName());
    }

    /**
     * Makes the region tabs match the regions drawn in a separate diagram.
     */
    public void reinitTab() {
        List<String> wanted = new ArrayList<String>();
        for (Region r : dataStore.getSinelaboreRootModel().getRegions()) {
            if (r.getDrawInSeparateDiagram()) {
                wanted.add(r.getName());
            }
        }
        // Iterates over a copy, because removeDiagramTab removes keys from the map being walked.
        for (String title : new ArrayList<String>(diagrams.keySet())) {
            if (!title.equals(MAIN_TAB) && !wanted.contains(title)) {
                removeDiagramTab(title);
            }
        }
        // For example, with tabs Main and B, where region A is drawn apart and B is not, B is
        // removed and A added, leaving Main and A.
        for (String title : wanted) {
            if (!diagrams.containsKey(title)) {
                addDiagramTab(title);
            }
        }
    }

    public void setTabOfTabbedImagePane(String tabName) {
        // An unknown tab name is ignored.
        int index = imageTabs.indexOfTab(tabName);
        if (index >= 0) {
            imageTabs.setSelectedIndex(index);
        }
    }

    /**
     * The model shown in a diagram tab: the machine, or a region drawn apart.
     */
    private Model getModelOfTab(String title) {
        Model root = dataStore.getSinelaboreRootModel();
        if (title.equals(MAIN_TAB)) {
            return root;
        }
        for (Region r : root.getRegions()) {
            if (r.getDrawInSeparateDiagram() && r.getName().equals(title)) {
                return r;
            }
        }
        // Only reached for a title without a matching region; updateDrawing runs reinitTab first,
        // so its tabs all match.
        return null;
    }

    public void updateDrawing(Drawer.HighlightMode mode) {
        // Nothing is drawn before a model is loaded.
        if (dataStore.getSinelaboreRootModel() == null) {
            return;
        }
        reinitTab();
        // The running user simulation is drawn if there is one, otherwise the editor simulator.
        HsmSimulation2 sim = (simulation != null) ? simulation : editorSimulation;
        for (Map.Entry<String, ImageComponent2> entry : diagrams.entrySet()) {
            Model model = getModelOfTab(entry.getKey());
            // The Main diagram is named after the machine and region diagrams after their region,
            // while the files use the tab title.
            String name = entry.getKey().equals(MAIN_TAB) ? getMachineName() : entry.getKey();
            drawDiagram(model, name, new File(diagramFolder, entry.getKey()).getPath(), entry.getValue(), sim, mode);
        }
    }

    /**
     * Draws one diagram: the drawer gives the body of the graph, dot renders it to base.png and
     * base.json from one layout, and the JSON becomes the image's click map.
     */
    private void drawDiagram(Model model, String name, String base, ImageComponent2 image, HsmSimulation2 sim,
            Drawer.HighlightMode mode) {
        File dotFile = new File(base + ".dot");
        File pngFile = new File(base + ".png");
        File jsonFile = new File(base + ".json");
        // The drawer supplies only the graph body, which is wrapped into a complete digraph here.
        String dot = "digraph G {\n" + drawer.draw(null, name, model, sim, mode, new ArrayList<StateWithCoordinates>()) + "}\n";
        try {
            Files.write(dotFile.toPath(), dot.getBytes(StandardCharsets.UTF_8));
            dotFile.deleteOnExit();
            pngFile.deleteOnExit();
            jsonFile.deleteOnExit();
            // Deleting the old PNG first keeps an image from an earlier run from passing the
            // exists check below.
            pngFile.delete();
            // One dot run writes both formats from the same layout, so the click coordinates match
            // the pixels of the image.
            ProcessBuilder pb = new ProcessBuilder(getDotCommand(), "-Tpng", "-o", pngFile.getPath(), "-Tjson", "-o",
                    jsonFile.getPath(), dotFile.getPath());
            // Error output is merged into standard output, so one stream carries dot's messages
            // and is read fully before waiting.
            pb.redirectErrorStream(true);
            Process process = pb.start();
            String messages = new String(process.getInputStream().readAllBytes());
            // A non-zero exit code or a missing PNG becomes an IOException carrying dot's
            // messages.
            if (process.waitFor() != 0 || !pngFile.exists()) {
                throw new IOException(messages);
            }
            BufferedImage png = ImageIO.read(pngFile);
            List<StateWithCoordinates> coordinates = new ArrayList<StateWithCoordinates>();
            try (Reader reader = Files.newBufferedReader(jsonFile.toPath(), StandardCharsets.UTF_8)) {
                GraphvizJsonParser parser = new Gson().fromJson(reader, GraphvizJsonParser.class);
                // A JSON result without an objects array gets an empty list, so post-processing
                // gives an empty click map.
                if (parser.objects == null) {
                    parser.objects = new ArrayList<>();
                }
                parser.postProcessGraphviz(coordinates);
            }
            image.setImage(png);
            image.setCoordinateInfoOfStatesInImage(coordinates);
        } catch (Exception e) {
            // After any failure the tab shows the placeholder with an empty click map, so clicks
            // find no state.
            image.setImage(placeholderImage);
            image.setCoordinateInfoOfStatesInImage(new ArrayList<StateWithCoordinates>());
            outputPanel.append("Can not draw the diagram with dot (" + getDotCommand() + "): " + e.getMessage());
        }
    }

    /**
     * The configured dot path; the default configuration writes Windows paths in quotes.
     */
    private String getDotCommand() {
        String dot = Configuration.getInstance().getDotPath();
        // Quotes are removed and spaces trimmed, so "C:\tools\dot.exe" in quotes becomes
        // C:\tools\dot.exe.
        dot = (dot == null) ? "" : dot.replace("\"", "").trim();
        // An empty or missing path falls back to "dot", found on the search path.
        return dot.isEmpty() ? "dot" : dot;
    }

    public void setTopDownLayout(ImageComponent2 source) {
        setLayoutDirection(source, false, "Top to down layout");
    }

    public void setLeftRightLayout(ImageComponent2 source) {
        setLayoutDirection(source, true, "Left to right layout");
    }

    private void setLayoutDirection(ImageComponent2 source, boolean leftRight, String changeText) {
        for (Map.Entry<String, ImageComponent2> entry : diagrams.entrySet()) {
            // The tab is found by the identity of its image component.
            if (entry.getValue() == source) {
                Model model = getModelOfTab(entry.getKey());
                if (model != null) {
                    model.setDrawLeftRight(leftRight);
                    // The change is signalled, which records an undo step and redraws every tab; a
                    // tab without a model changes nothing.
                    signalModelChange(changeText);
                }
                return;
            }
        }
    }

    // ---------------------------------------------------------------- simulation

    /**
     * The Start button of the simulation tab. The timers tick only if autoTriggerOnTimeout is set.
     */
    public void startSimulationByUser(boolean autoTriggerOnTimeout) {
        Model root = dataStore.getSinelaboreRootModel();
        simulation = new HsmSimulation2();
        String initCode;
        try {
            // The init call runs the initial transitions and returns their code; on a
            // CodegenException its message is shown in place of that code and the simulation
            // continues.
            initCode = simulation.init(root.getTree().getRoot(), root);
        } catch (CodegenException e) {
            initCode = e.getMessage();
        }
        outputPanel.append("Simulation started. Init code:\n" + initCode);
        timerParser = new TimerParser();
        // Timers started by the init code are registered before any tick.
        appendTimerInfo(timerParser.parse(initCode));
        try {
            coverage = new InteractivePathCoverage(root, simulation);
            // Without events the coverage would divide by zero.
            if (coverage.getRemainingTransitions().isEmpty()) {
                coverage = null;
            }
        } catch (Exception e) {
            coverage = null;
        }
        drawer.setHighlighedState(null);
        // The event tree offers the transitions enabled from the initial active states.
        treeView.createEventModel(root, getEnabledTransitions());
        if (autoTriggerOnTimeout) {
            tickTimer = new Timer(TimerSimulation.TIMER_RESULTION * timerRatio, e -> timerTick());
            tickTimer.start();
        }
        // A UDP failure is reported in the output and the simulation runs without it.
        startUdpServer();
        updateDrawing(Drawer.HighlightMode.SIMULATION);
        outputPanel.setCaretPosition();
    }

    /**
     * The Stop button: timers and UDP reception end and the editor drawing comes back.
     */
    public void stopSimulationByUser(boolean isStarted) {
        stopSimulation();
        outputPanel.append("Simulation stopped.");
        updateDrawing(Drawer.HighlightMode.DEFAULT);
    }

    /**
     * Each part is checked for null, so it can also run when no simulation is active, as exit
     * does.
     */
    private void stopSimulation() {
        if (tickTimer != null) {
            tickTimer.stop();
            tickTimer = null;
        }
        // Cleared first, so the receiving loop stops before the sockets close.
        udpThread = null;
        if (udpServer != null) {
            udpServer.close();
            udpServer = null;
        }
        if (multicastServer != null) {
            multicastServer.close();
            multicastServer = null;
        }
        simulation = null;
        timerParser = null;
        coverage = null;
    }

    /**
     * One simulated timer tick is TimerSimulation.TIMER_RESULTION ms times the ratio.
     */
    public void updateTimerRatio(int ratio) {
        // Takes effect at once on a running tick timer; values below 1 become 1.
        timerRatio = Math.max(1, ratio);
        if (tickTimer != null) {
            tickTimer.setDelay(TimerSimulation.TIMER_RESULTION * timerRatio);
        }
    }

    private void timerTick() {
        // A tick queued before the simulation stopped is ignored.
        if (simulation == null) {
            return;
        }
        // Sending an event may create timers, so the timeouts are collected first.
        List<String> events = new ArrayList<String>();
        for (TimerSimulation timer : timerParser.timerAttributes.values()) {
            String event = timer.checkTimeout();
            // An empty string means the timer has not expired.
            if (!event.isEmpty()) {
                events.add(event);
            }
        }
        for (String event : events) {
            sendEvent(event);
        }
    }

    private void appendTimerInfo(String info) {
        if (!info.isEmpty()) {
            outputPanel.appendTimerInfo(info);
        }
    }

    private List<Transition> getEnabledTransitions() {
        try {
            // Choices between transitions are resolved, so the list holds transitions that can
            // actually fire; a failure gives an empty list.
            return simulation.getOutgoingTransitionsFromActiveStates(Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES);
        } catch (Exception e) {
            return new ArrayList<Transition>();
        }
    }

    /**
     * Sends an event ("ev" or "ev[guard]") from the event list, a timer or UDP to the simulator.
     */
    public void eventHandleEventTreeClicked(String event) throws CodegenException {
        // Events that arrive after the simulation stopped are dropped.
        if (simulation == null) {
            return;
        }
        Model root = dataStore.getSinelaboreRootModel();
        // Order of updates: simulator, output, timers found in the output, coverage, tree and
        // finally the drawing.
        String output = simulation.sendEvent(event);
        outputPanel.append("Event " + event + ":\n" + output);
        appendTimerInfo(timerParser.parse(output));
        if (coverage != null) {
            coverage.sendEvent(event);
            treeView.setToolTip(coverage.getRemainingTransitionObjects(), root);
            treeView.updateProgessBar(coverage.getCoverage());
        }
        treeView.updateView(root, getEnabledTransitions());
        updateDrawing(Drawer.HighlightMode.SIMULATION);
        outputPanel.setCaretPosition();
    }

    /**
     * Lets timer ticks and UDP events, which cannot throw a checked exception, report failures in
     * the output.
     */
    private void sendEvent(String event) {
        try {
            eventHandleEventTreeClicked(event);
        } catch (CodegenException e) {
            outputPanel.append(e.getMessage());
        }
    }

    /**
     * Opens the UDP port from the configuration (multicast if configured). A background thread
     * waits for datagrams; each event is sent to the simulator on the Swing thread.
     */
    private void startUdpServer() {
        int port = Configuration.getInstance().getUdpPort();
        try {
            if (Configuration.getInstance().useUdpMulticast()) {
                multicastServer = new UdpMulticastServer(port, Configuration.getInstance().getMulticastAddress());
                multicastServer.open();
                // The receiving thread starts before the announcement, and the filter in
                // startUdpThread drops the announcement when it comes back.
                startUdpThread(multicastServer::waitForEvent);
                multicastServer.announceName(getMachineName());
            } else {
                udpServer = new UdpServer(port);
                udpServer.open();
                startUdpThread(udpServer::waitForEvent);
            }
            outputPanel.setPort(port);
        } catch (IOException e) {
            outputPanel.append("Can not receive events on UDP port " + port + ": " + e.getMessage());
        }
    }

    private void startUdpThread(final Supplier<String> receiver) {
        Thread thread = new Thread(() -> {
            // The loop runs only while this thread is the one stored in udpThread; stopSimulation
            // and a later start both end it.
            while (udpThread == Thread.currentThread()) {
                final String event = receiver.get().trim();
                // A multicast server also receives its own announcement.
                if (event.isEmpty() || event.startsWith("__ANNOUNCE__:") || udpThread != Thread.currentThread()) {
                    continue;
                }
                // Events are handed to the Swing thread, because the simulator and all views are
                // used there.
                SwingUtilities.invokeLater(() -> sendEvent(event));
            }
        }, "UDP events");
        // A daemon thread does not keep the program alive while it waits for datagrams.
        thread.setDaemon(true);
        // Stored before start, so the loop condition holds on its first check.
        udpThread = thread;
        thread.start();
    }
}
