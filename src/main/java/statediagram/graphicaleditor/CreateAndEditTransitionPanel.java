package statediagram.graphicaleditor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Modal dialog to create a transition or to edit an existing one: target state, event, guard,
 * action, the Inner and Conditional flags and the layout hints of both ends.
 */
public class CreateAndEditTransitionPanel extends JDialog {
    private static final long serialVersionUID = 1L;

    // "Auto" leaves the placement to the layout and is stored as an empty hint; the others name
    // the side of the state where the transition starts or ends.
    private static final String AUTO_HINT = "Auto";
    private static final String[] LAYOUT_HINTS = new String[]{AUTO_HINT, "top", "bottom", "left", "right"};

    // Stays true for Cancel, Escape and closing the window; only OK clears it.
    boolean wasCanceled = true;

    MainView mainView;

    public boolean wasCancelled() {
        return wasCanceled;
    }

    /**
     * Creates the dialog for a new transition.
     *
     * @param parent                 Frame as parent
     * @param modal                  Modal
     * @param stateNames             names offered as target; the first one is preselected
     * @param conditionalDeactivated true if the source is a choice or an initial state: the
     *                               Conditional box is then disabled and unchecked
     */
    public CreateAndEditTransitionPanel(java.awt.Frame parent, boolean modal, List<String> stateNames, boolean conditionalDeactivated) {
        super(parent, modal);
        initComponents();
        fillTargets(stateNames, 0);
        conditionalCheckBox.setEnabled(!conditionalDeactivated);
        // A new transition is never excluded, so the box is only shown when editing.
        externallyBuiltCheckBox.setVisible(false);
        addEscHandler();
    }

    /**
     * Creates the dialog preset with the data of an existing transition.
     *
     * @param parent                 Frame as parent
     * @param modal                  Modal
     * @param stateNames             names offered as target
     * @param conditionalDeactivated true if the source is a choice or an initial state
     * @param selectedTargetIndex    index in stateNames of the current target
     * @param event                  String
     * @param guard                  String
     * @param action                 String
     * @param inner                  boolean
     * @param conditional            boolean, ignored when conditionalDeactivated
     * @param isExternallyDefined    shown only, it cannot be changed here
     * @param fromLayoutHint         "" or null for Auto, else e.g. "top"
     * @param toLayoutHint           "" or null for Auto, else e.g. "left"
     */
    public CreateAndEditTransitionPanel(java.awt.Frame parent, boolean modal, List<String> stateNames, boolean conditionalDeactivated,
                                        int selectedTargetIndex, String event, String guard, String action, boolean inner, boolean conditional,
                                        boolean isExternallyDefined, String fromLayoutHint, String toLayoutHint) {
        super(parent, modal);
        initComponents();
        fillTargets(stateNames, selectedTargetIndex);
        eventTextArea.setText(event);
        guardTextArea.setText(guard);
        actionTextArea.setText(action);
        innerEventCheckBox.setSelected(inner);
        conditionalCheckBox.setEnabled(!conditionalDeactivated);
        conditionalCheckBox.setSelected(conditional && !conditionalDeactivated);
        externallyBuiltCheckBox.setSelected(isExternallyDefined);
        selectLayoutHint(fromLayoutHintComboBox, fromLayoutHint);
        selectLayoutHint(toLayoutHintComboBox, toLayoutHint);
        addEscHandler();
    }

    /**
     * Must be called before the dialog is shown, so the event, guard and action areas get the
     * highlighting style of the code generation language.
     */
    public void setMainView(MainView mainView) {
        this.mainView = mainView;
        setLanuage();
    }

    private void setLanuage() {
        actionTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
        guardTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
        eventTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
    }

    private void fillTargets(List<String> stateNames, int selectedTargetIndex) {
        for (String name : stateNames) {
            targetComboBox.addItem(name);
        }
        if (selectedTargetIndex >= 0 && selectedTargetIndex < stateNames.size()) {
            targetComboBox.setSelectedIndex(selectedTargetIndex);
        }
    }

    // An empty or missing hint selects Auto. A hint that is not offered is added, so editing the
    // transition keeps it.
    private void selectLayoutHint(JComboBox<String> comboBox, String hint) {
        if (hint == null || hint.isEmpty()) {
            comboBox.setSelectedItem(AUTO_HINT);
            return;
        }
        if (((DefaultComboBoxModel<String>) comboBox.getModel()).getIndexOf(hint) < 0) {
            comboBox.addItem(hint);
        }
        comboBox.setSelectedItem(hint);
    }

    private String getLayoutHint(JComboBox<String> comboBox) {
        String hint = (String) comboBox.getSelectedItem();
        if (hint == null || hint.equals(AUTO_HINT))
            return "";
        return hint;
    }

    // Escape closes the dialog
    void addEscHandler() {
        getRootPane()
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");

        getRootPane().getActionMap().put("Cancel", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Disposes without touching wasCanceled, so Escape counts as cancel.
                dispose();
            }
        });
    }

    /**
     * @return the selected target state name, or null if no name was offered
     */
    public String getToStateName() {
        return (String) targetComboBox.getSelectedItem();
    }

    public String getEventTextArea() {
        return eventTextArea.getText();
    }

    public String getGuardTextArea() {
        return guardTextArea.getText();
    }

    public String getActionTextArea() {
        return actionTextArea.getText();
    }

    public boolean getConditionalCheckBox() {
        return conditionalCheckBox.isSelected();
    }

    public boolean getInnerEventCheckBox() {
        return innerEventCheckBox.isSelected();
    }

    /**
     * @return "" for Auto, else the chosen side (top, bottom, left, right); never null
     */
    public String getFromLayoutHint() {
        return getLayoutHint(fromLayoutHintComboBox);
    }

    /**
     * @return "" for Auto, else the chosen side (top, bottom, left, right); never null
     */
    public String getToLayoutHint() {
        return getLayoutHint(toLayoutHintComboBox);
    }

    private void initComponents() {

        jLabelTarget = new JLabel();
        targetComboBox = new JComboBox<>();
        jLabelEvent = new JLabel();
        jScrollPaneEvent = new RTextScrollPane();
        eventTextArea = new RSyntaxTextArea();
        jLabelGuard = new JLabel();
        jScrollPaneGuard = new RTextScrollPane();
        guardTextArea = new RSyntaxTextArea();
        jLabelAction = new JLabel();
        jScrollPaneAction = new RTextScrollPane();
        actionTextArea = new RSyntaxTextArea();
        innerEventCheckBox = new JCheckBox();
        conditionalCheckBox = new JCheckBox();
        externallyBuiltCheckBox = new JCheckBox();
        jLabelFromHint = new JLabel();
        fromLayoutHintComboBox = new JComboBox<>();
        jLabelToHint = new JLabel();
        toLayoutHintComboBox = new JComboBox<>();
        applyButton = new JButton();
        cancelButton = new JButton();

        // Closing the window only disposes it, leaving wasCanceled true.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Grid rows, top to bottom: 0 target, 1 Event label, 2 event area, 3 Guard label, 4 guard
        // area, 5 Action label, 6 action area, 7 checkboxes, 8 layout hints, 9 buttons.
        getContentPane().setLayout(new GridBagLayout());

        jLabelTarget.setText("Target State:");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 6, 0, 0);
        getContentPane().add(jLabelTarget, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(7, 6, 0, 5);
        getContentPane().add(targetComboBox, gridBagConstraints);

        addArea(jLabelEvent, "Event:", 12, eventTextArea, 2, jScrollPaneEvent, 2);

        addArea(jLabelGuard, "Guard:", 6, guardTextArea, 2, jScrollPaneGuard, 4);

        addArea(jLabelAction, "Action:", 6, actionTextArea, 3, jScrollPaneAction, 6);

        innerEventCheckBox.setText("Inner");
        innerEventCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 0);
        getContentPane().add(innerEventCheckBox, gridBagConstraints);

        conditionalCheckBox.setText("Conditional");
        conditionalCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 0);
        getContentPane().add(conditionalCheckBox, gridBagConstraints);

        // Display only: whether the transition is excluded is not changed in this dialog.
        externallyBuiltCheckBox.setText("Exclude");
        externallyBuiltCheckBox.setEnabled(false);
        externallyBuiltCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 6, 6, 0);
        getContentPane().add(externallyBuiltCheckBox, gridBagConstraints);

        jLabelFromHint.setText("Start at side:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 6, 0, 0);
        getContentPane().add(jLabelFromHint, gridBagConstraints);

        fromLayoutHintComboBox.setModel(new DefaultComboBoxModel<>(LAYOUT_HINTS));
        fromLayoutHintComboBox.setToolTipText("Side of the source state where the transition starts");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(6, 6, 0, 0);
        getContentPane().add(fromLayoutHintComboBox, gridBagConstraints);

        jLabelToHint.setText("End at side:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 12, 0, 0);
        getContentPane().add(jLabelToHint, gridBagConstraints);

        toLayoutHintComboBox.setModel(new DefaultComboBoxModel<>(LAYOUT_HINTS));
        toLayoutHintComboBox.setToolTipText("Side of the target state where the transition ends");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(6, 6, 0, 5);
        getContentPane().add(toLayoutHintComboBox, gridBagConstraints);

        applyButton.setText("OK");
        applyButton.addActionListener(evt -> applyButtonActionPerformed(evt));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(applyButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(evt -> cancelButtonActionPerformed(evt));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(cancelButton, gridBagConstraints);

        pack();
    }

    // The three areas span all four columns and share the extra height equally.
    /**
     * Adds a labelled code area: the label in the row above the area, top inset labelTop.
     */
    private void addArea(JLabel label, String text, int labelTop, RSyntaxTextArea area, int rows, RTextScrollPane pane, int row) {
        label.setText(text);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row - 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(labelTop, 6, 0, 0);
        getContentPane().add(label, gridBagConstraints);

        area.setColumns(1);
        area.setRows(rows);
        area.setTabSize(4);
        area.setCodeFoldingEnabled(true);
        area.setMinimumSize(new java.awt.Dimension(3, 16));
        pane.setViewportView(area);
        pane.setLineNumbersEnabled(true);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 330;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        getContentPane().add(pane, gridBagConstraints);
    }

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Set before dispose() so the caller sees the accepted result when setVisible returns.
        wasCanceled = false;
        dispose();
    }

    // Disposes without clearing wasCanceled, so the result is reported as canceled.
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private JButton applyButton;
    private JButton cancelButton;
    private RSyntaxTextArea actionTextArea;
    private JCheckBox conditionalCheckBox;
    private RSyntaxTextArea eventTextArea;
    private JCheckBox externallyBuiltCheckBox;
    private JComboBox<String> fromLayoutHintComboBox;
    private RSyntaxTextArea guardTextArea;
    private JCheckBox innerEventCheckBox;
    private JLabel jLabelAction;
    private JLabel jLabelEvent;
    private JLabel jLabelFromHint;
    private JLabel jLabelGuard;
    private JLabel jLabelTarget;
    private JLabel jLabelToHint;
    private RTextScrollPane jScrollPaneAction;
    private RTextScrollPane jScrollPaneEvent;
    private RTextScrollPane jScrollPaneGuard;
    private JComboBox<String> targetComboBox;
    private JComboBox<String> toLayoutHintComboBox;
}
