/*
 * A Swing panel with two tabs: an "Editor" tab that shows the state chart as a tree built from a
 * DataStore, and a "Simulation" tab that lists events and holds the Start/Stop toggle, the timer
 * checkbox and the timer ratio field. Call init after construction: it stores the MainView and
 * DataStore, swaps the placeholder editor tree for a StateChartTree2, and installs the renderer
 * and cell editor. createEditorModel and createEventModel then supply the tree models. Event
 * clicks, start/stop and ratio entries are passed on to MainView, and reInitEditorModel rebuilds
 * the editor tree while keeping the rows that were expanded.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import codegen.CodegenException;
import codegen.Configuration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import statediagram.graphicaleditor.DataStore;
import statediagram.graphicaleditor.MainView;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.simulator.TreeNode;

/**
 *
 * @ingroup treeview
 */
public class EditorSimulationTreeView extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Set by createEventModel and reused by updateView, so createEventModel has to run before the
     * first updateView.
     */
    private EventTreeModel eventModel;
    /**
     * Built once and reused for every editor rebuild; createModel replaces its internal root and
     * tree model each time.
     */
    private final StateChartTreeModel stateChartTreeModel;
    /**
     * The editor tree's current model, set by createEditorModel; signalNodeChange goes through it,
     * so it is null until that call.
     */
    private DefaultTreeModel editorDefaultTreeModel;
    private MainView mainView;
    DataStore dataStore;
    private EventTreeRenderer eventTreeRenderer;
    /**
     * Both the popup and its menu item are created anew on each right-click in the event tree.
     */
    JPopupMenu popup;
    JMenuItem copyItem;
    /**
     * Holds the text captured by the latest getExpansionState call, which reInitEditorModel reads
     * back after rebuilding the tree.
     */
    private StringBuilder sb;
    private javax.swing.JCheckBox activateTimerSimulation;
    private javax.swing.JScrollPane editorScrollPane;
    private javax.swing.JScrollPane editorScrollPane1;
    private javax.swing.JTree editorTree;
    private javax.swing.JTree eventTree;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JToggleButton resetButton;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JFormattedTextField timerRatioFormattedTextField;
    private javax.swing.JLabel timerRatioLabel;

    public EditorSimulationTreeView() {
        initComponents();
        // initComponents must run first because it creates this field; the configured default then
        // replaces the "10" text set there.
        timerRatioFormattedTextField.setValue(Configuration.getInstance().getTimerRatioDefault());
        stateChartTreeModel = new StateChartTreeModel();

    }

    /**
     * Tells the editor model that one node's content changed so the tree redraws that row;
     * requires createEditorModel to have run.
     */
    public void signalNodeChange(DefaultMutableTreeNode node) {
        editorDefaultTreeModel.nodeChanged(node);
    }

    public void reInitEditorModel(Model model) {
        // The expansion state has to be captured before the rebuild, because installing a new
        // model on a JTree discards which paths were expanded.
        getExpansionState();
        createEditorModel(dataStore);
        setExpansionState(sb.toString());
    }

    public String getExpansionState() {
        // Each expanded row adds its TreePath text plus a comma, e.g. "[root, A],[root, A, B],",
        // with the text coming from each node's toString.
        sb = new StringBuilder();
        int row = 0;
        try {
            while (row < editorTree.getRowCount()) {
                TreePath treePath = editorTree.getPathForRow(row);
                if (editorTree.isExpanded(row)) {
                    sb.append(treePath.toString());
                    sb.append(",");
                }
                row++;
            }
        } catch (Exception e) {

        }
        return sb.toString();
    }

    /**
     * Matching is by substring against the captured text. The row count is read again on each
     * pass, so child rows that appear after a row is expanded are checked later in the same loop,
     * and nested paths such as "[root, A, B]" are restored under "[root, A]" in one pass.
     */
    public void setExpansionState(String expansionState) {
        int row = 0;
        while (row < editorTree.getRowCount()) {
            if (expansionState.contains(editorTree.getPathForRow(row).toString())) {
                editorTree.expandRow(row);
            }
            row++;
        }
    }

    /**
     * Must be called before any editor model is installed; editorTree from initComponents is
     * discarded and the new StateChartTree2 becomes the scroll pane view.
     */
    public void init(MainView mainView, DataStore dataStore) {
        this.mainView = mainView;
        this.dataStore = dataStore;
        eventTreeRenderer = new EventTreeRenderer();
        eventTree.setCellRenderer(eventTreeRenderer);

        editorTree = new StateChartTree2(mainView, dataStore);
        ((StateChartTree2) editorTree).init();
        TreeCellEditor cellEditor = new StateChartTreeNodeEntryEditor(editorTree, dataStore);
        editorTree.setCellEditor(cellEditor);
        editorTree.setEditable(true);
        // A client property read by the Metal look and feel to draw angled connecting lines.
        editorTree.putClientProperty("JTree.lineStyle", "Angled");
        eventTree.setMaximumSize(null);
        eventTree.setName("Event List");
        // The event list stays disabled until the Start toggle turns the simulation on.
        eventTree.setEnabled(false);

        editorScrollPane.setViewportView(editorTree);
    }

    public void unfoldEditorTree() {
        ((StateChartTree2) editorTree).unfoldTree();
    }

    public void updateView(Model model, List<Transition> transitions) {
        // Rebuilds the event list from the new transitions through the existing EventTreeModel,
        // which clears its remembered event texts first.
        eventTree.setModel(eventModel.updateModel(transitions));


    }

    public void createEventModel(Model model, List<Transition> transitions) {
        eventModel = new EventTreeModel(transitions, model);
        eventTree.setModel(eventModel.createModel());

    }

    public void createEditorModel(DataStore dataStore) {
        // Installing the new model loses the expansion state; reInitEditorModel wraps this call to
        // keep it.
        editorDefaultTreeModel = stateChartTreeModel.createModel(dataStore);
        editorTree.setModel(editorDefaultTreeModel);

    }

    JTabbedPane getTreeView() {
        return tabbedPane;
    }

    public void enableSimulationTab() {
        // Index 1 is the "Simulation" tab and index 0 the "Editor" tab, in the order
        // initComponents adds them.
        tabbedPane.setEnabledAt(1, true);
    }

    public void disableSimulationTab() {
        tabbedPane.setEnabledAt(1, false);
    }

    public void setSimulationMode() {
        // Disables the Editor tab and switches to Simulation; no method here enables tab 0 again.
        tabbedPane.setEnabledAt(0, false);
        tabbedPane.setSelectedIndex(1);
    }

    public DefaultTreeModel editorDefaultTreeModel() {
        return editorDefaultTreeModel;
    }

    public StateChartTreeModel getStateChartTreeModel() {
        return stateChartTreeModel;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPane = new javax.swing.JTabbedPane();
        editorScrollPane = new javax.swing.JScrollPane();
        // Placeholder tree that init replaces with a StateChartTree2.
        editorTree = new javax.swing.JTree();
        jPanel1 = new javax.swing.JPanel();
        editorScrollPane1 = new javax.swing.JScrollPane();
        eventTree = new javax.swing.JTree();
        jPanel2 = new javax.swing.JPanel();
        activateTimerSimulation = new javax.swing.JCheckBox();
        resetButton = new javax.swing.JToggleButton();
        jPanel3 = new javax.swing.JPanel();
        timerRatioLabel = new javax.swing.JLabel();
        timerRatioFormattedTextField = new javax.swing.JFormattedTextField();

        setLayout(new java.awt.BorderLayout());

        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
        editorTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        editorScrollPane.setViewportView(editorTree);

        tabbedPane.addTab("Editor", editorScrollPane);

        jPanel1.setLayout(new java.awt.GridBagLayout());

        editorScrollPane1.setBorder(null);
        editorScrollPane1.setMinimumSize(new java.awt.Dimension(81, 69));

        javax.swing.tree.DefaultMutableTreeNode treeNode2 = new javax.swing.tree.DefaultMutableTreeNode("root");
        eventTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode2));
        eventTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                eventTreeMouseClicked(evt);
            }
        });
        editorScrollPane1.setViewportView(eventTree);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(editorScrollPane1, gridBagConstraints);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        activateTimerSimulation.setText("Activate Timers");
        activateTimerSimulation.setToolTipText("Activate Automatic Timer Simulation");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        jPanel2.add(activateTimerSimulation, gridBagConstraints1);
        activateTimerSimulation.getAccessibleContext().setAccessibleName("With Timers");
        activateTimerSimulation.getAccessibleContext().setAccessibleDescription("Activate Timer Simulation");

        resetButton.setText("Start");
        resetButton.setActionCommand("");
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        jPanel2.add(resetButton, gridBagConstraints2);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanel1.add(jPanel2, gridBagConstraints3);

        jPanel3.setLayout(new java.awt.GridBagLayout());

        timerRatioLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        timerRatioLabel.setText("Timer Ratio 1:");
        timerRatioLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        jPanel3.add(timerRatioLabel, gridBagConstraints4);

        // The "###" pattern formats the ratio without decimal places; the field's value is a
        // Number, which the ratio handler reads.
        timerRatioFormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("###"))));
        // Overwritten by the constructor with the configured default.
        timerRatioFormattedTextField.setText("10");
        timerRatioFormattedTextField.setToolTipText("Ratio to slow down timers");
        timerRatioFormattedTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timerRatioFormattedTextFieldActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 0;
        jPanel3.add(timerRatioFormattedTextField, gridBagConstraints5);

        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 6;
        jPanel1.add(jPanel3, gridBagConstraints6);

        tabbedPane.addTab("Simulation", jPanel1);

        add(tabbedPane, java.awt.BorderLayout.CENTER);

        tabbedPane.getAccessibleContext().setAccessibleName("Simulation");
    }// </editor-fold>//GEN-END:initComponents

    private void eventTreeMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_eventTreeMouseClicked
        try {
            int i = eventTree.getRowForLocation(evt.getX(), evt.getY());
            // -1 means the click hit no row, and row 0 is the "Events" root node, which carries no
            // transition; both are ignored.
            if (i == -1) {
                return;
            }
            if (i == 0) {
                return;
            }

            // Computed once before the button check so that both branches use the same text; it is
            // final so the menu listener below can capture it.
            final String selectedEvent = getSelectedEvent(evt);
            if (SwingUtilities.isLeftMouseButton(evt)) {
                mainView.eventHandleEventTreeClicked(selectedEvent);

            } else if (SwingUtilities.isRightMouseButton(evt)) {
                popup = new JPopupMenu();
                copyItem = new JMenuItem("Copy Event Text");
                popup.add(copyItem);
                // The copy runs when the mouse is released over the menu item, not through an
                // action listener.
                copyItem.addMouseListener(new MouseAdapter() {
                    public void mouseReleased(MouseEvent e) {
                        //add copy to clipboard Action
                        if (selectedEvent != null) {
                            final StringSelection stringSelection = new StringSelection(selectedEvent);
                            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            clipboard.setContents(stringSelection, null);
                        }
                    }
                });

                popup.show((JComponent) evt.getSource(), evt.getX(), evt.getY());
            }
        } catch (CodegenException ex) {
            // A CodegenException from the calls above is only logged, so the click has no further
            // effect.
            Logger.getLogger(EditorSimulationTreeView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_eventTreeMouseClicked

    /**
     * Requires a row at the click point, as the caller checks; otherwise getPathForLocation
     * returns null. The node's user object must be a TreeNode. Event "go" with guard "x>0" gives
     * "go[x>0]", and a null or empty guard gives just "go", unlike EventTreeModel's key, which
     * also ends in ":\n".
     */
    protected String getSelectedEvent(final MouseEvent evt) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) eventTree.getPathForLocation(evt.getX(), evt.getY()).getLastPathComponent();
        String event = ((TreeNode) node.getUserObject()).transition.getEvent();
        final String guard = ((TreeNode) node.getUserObject()).transition.getGuard();
        if (guard != null && guard.length() != 0) {
            event = event + "[" + guard + "]";
        }
        return event;
    }

    private void resetButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetButtonActionPerformed
        // After the click the toggle's selected state already holds the new state: selected means
        // Start was just pressed.
        boolean isStarted = resetButton.getModel().isSelected();
        final boolean isAutoTriggerOnTimeout = activateTimerSimulation.getModel().isSelected();
        if (isStarted) {
            // The timer checkbox is locked while the simulation runs, so the timer mode chosen at
            // start stays in effect until Stop.
            activateTimerSimulation.setEnabled(false);
            resetButton.setText("Stop");
            mainView.startSimulationByUser(isAutoTriggerOnTimeout);
            eventTree.setEnabled(true);
        } else {
            // isStarted is always false in this branch.
            mainView.stopSimulationByUser(isStarted);
            activateTimerSimulation.setEnabled(true);
            resetButton.setText("Start");
            eventTree.setEnabled(false);
        }

    }//GEN-LAST:event_resetButtonActionPerformed

    private void timerRatioFormattedTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_timerRatioFormattedTextFieldActionPerformed
        // Fires on Enter; the formatter's committed value is a Number, and intValue drops any
        // fraction.
        int ratio = ((Number) timerRatioFormattedTextField.getValue()).intValue();
        mainView.updateTimerRatio(ratio);

    }//GEN-LAST:event_timerRatioFormattedTextFieldActionPerformed

    /**
     * Selects the state or choice node with the given name in the editor tree
     */
    public void makeNodeVisible(String stateName) {

        // Walks the tree in post-order (children before parents) and selects the first STATE or
        // CHOICE node whose name equals stateName, then stops. Every node's user object must be a
        // StateChartTreeNode; other node types are skipped.
        DefaultMutableTreeNode start = null;
        DefaultMutableTreeNode expNode = null;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) editorTree.getModel().getRoot();
        Enumeration<?> enumeration = root.depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) enumeration.nextElement();

            StateChartTreeNode userObject = (StateChartTreeNode) thisNode.getUserObject();
            if (userObject.getNodeType() == StateChartTreeNode.NodeType.STATE) {
                IState node = userObject.getState();
                if (node != null && node.getName() != null) {
                    if (node.getName().equals(stateName)) {
                        javax.swing.tree.TreeNode[] treeNodes = thisNode.getPath();
                        TreePath tp = new TreePath(treeNodes);
                        // JTree expands the ancestors of a selected path by default, so the node
                        // becomes reachable in the tree.
                        editorTree.setSelectionPath(tp);
                        return;
                    }
                }
            } else if (userObject.getNodeType() == StateChartTreeNode.NodeType.CHOICE) {
                Choice node = userObject.getChoice();
                if (node.getName() != null) {
                    if (node.getName().equals(stateName)) {
                        javax.swing.tree.TreeNode[] treeNodes = thisNode.getPath();
                        TreePath tp = new TreePath(treeNodes);
                        editorTree.setSelectionPath(tp);
                        return;
                    }
                }

            }

        }

    }

    /**
     * Builds an HTML tooltip with one "from->to : event" line per remaining transition, e.g. "A->B
     * : go<br/>", using the model's region-aware state lookup. An empty list gives "No remaining
     * transitions". Swing renders tooltip text that starts with <HTML> as HTML.
     */
    public final void setToolTip(List<Transition> unexeTransitions, final Model model) {
        String htmlLabel = "";

        if (unexeTransitions.isEmpty()) {
            htmlLabel = "<HTML>No remaining transitions<br/>";
        } else {
            htmlLabel = "<HTML>Remaining transitions:<br/>";
            for (Transition transition : unexeTransitions) {
                htmlLabel += model.getStateFromIdConsideringRegions(transition.getFromId()) + "->" + model.getStateFromIdConsideringRegions(transition.getToId()) + " : " + transition.getEvent() + "<br/>";
            }
        }

        htmlLabel += "</HTML>";
        eventTree.setToolTipText(htmlLabel);

    }

    public final void updateProgessBar(int length) {
    }
}
