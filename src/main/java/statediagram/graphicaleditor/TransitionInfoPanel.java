/*
 * Read-only panel that shows one state-machine transition: its event, guard and action text in
 * syntax-highlighted areas, plus three disabled check boxes for the inner, externally defined and
 * conditional flags. setMainView must be called before setLanuage, because the highlighting style
 * comes from the main view's code generation language. After that, updateDisplayedData fills every
 * field from a Transition and can be called again each time another transition is shown. Nothing
 * in the panel writes back to the transition.
 */
package statediagram.graphicaleditor;

import statediagram.model.Transition;

public class TransitionInfoPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;
    
    /**
     * Source of the syntax style; null until setMainView is called, and setLanuage dereferences
     * it.
     */
    MainView mainView;
 
    public TransitionInfoPanel() {
        initComponents();
        
        // The line-number gutter belongs to each RTextScrollPane, so the scroll panes rather than
        // the text areas are configured here.
        jScrollPaneAction.setLineNumbersEnabled(true);
        jScrollPaneEvent.setLineNumbersEnabled(true);
        jScrollPaneGuard.setLineNumbersEnabled(true);
        
        // Enable code folding
        actionTextArea.setCodeFoldingEnabled(true);
        eventTextArea.setCodeFoldingEnabled(true);
        guardTextArea.setCodeFoldingEnabled(true);
    }
    
    /**
     * Stores the view first and then applies the style at once, so the areas are highlighted as
     * soon as the panel is attached.
     */
    public void setMainView(MainView mainView) {
        this.mainView = mainView;
        setLanuage();
    }
    
    /**
     * Puts the same style on all three areas, asking the main view once per area; calling it again
     * makes the areas follow a change of language.
     */
    public void setLanuage() {
        // Set language
        actionTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
        guardTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
        eventTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
        
    }
    
       
    /**
     * Holds the transition last passed to updateDisplayedData and is replaced on every call.
     */
    Transition displayedTransition;
    
    /**
     * The transition must not be null, since its getters are called directly. Each area is emptied
     * first and then given the transition's text, and the check boxes mirror the flags without
     * being able to change them.
     */
    public void updateDisplayedData(Transition transition){
        displayedTransition=transition;
        guardTextArea.setText(null);
        actionTextArea.setText(null);
        eventTextArea.setText(null);
        
        guardTextArea.setText(transition.getGuard());
        actionTextArea.setText(transition.getAction());
        eventTextArea.setText(transition.getEvent());
        innerEventCheckBox.setSelected(transition.isInner());
        // The box labelled Exclude shows the externally defined flag, Inner shows isInner and
        // Conditional shows isCondition.
        externallyBuiltCheckBox.setSelected(transition.getIsExternallyDefined());
        conditionalCheckBox.setSelected(transition.isCondition());
    }
    
    /**
     * Builds a GridBagLayout of eight rows. Row 0 holds the heading, rows 1, 3 and 5 the Event,
     * Guard and Action labels, rows 2, 4 and 6 their scroll panes, and row 7 the three check boxes
     * side by side in columns 0, 1 and 2.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        innerEventCheckBox = new javax.swing.JCheckBox();
        externallyBuiltCheckBox = new javax.swing.JCheckBox();
        jScrollPaneEvent = new org.fife.ui.rtextarea.RTextScrollPane();
        eventTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        jScrollPaneGuard = new org.fife.ui.rtextarea.RTextScrollPane();
        guardTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        jScrollPaneAction = new org.fife.ui.rtextarea.RTextScrollPane();
        actionTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        conditionalCheckBox = new javax.swing.JCheckBox();

        // The panel can shrink to 100 by 121 pixels and asks for 200 by 500.
        setMinimumSize(new java.awt.Dimension(100, 121));
        setPreferredSize(new java.awt.Dimension(200, 500));
        setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Properties of selected event");
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(jLabel1, gridBagConstraints);

        jLabel2.setText("Event:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(12, 6, 0, 0);
        add(jLabel2, gridBagConstraints);

        jLabel3.setText("Guard:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 0);
        add(jLabel3, gridBagConstraints);

        jLabel4.setText("Action:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 0);
        add(jLabel4, gridBagConstraints);

        // Disabled, so the flag is visible but can't be toggled; the text sits to the left of the
        // box.
        innerEventCheckBox.setEnabled(false);
        innerEventCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        innerEventCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        innerEventCheckBox.setLabel("Inner");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 6, 0);
        add(innerEventCheckBox, gridBagConstraints);

        externallyBuiltCheckBox.setEnabled(false);
        externallyBuiltCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        externallyBuiltCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        externallyBuiltCheckBox.setLabel("Exclude");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 6, 0);
        add(externallyBuiltCheckBox, gridBagConstraints);
        // Gives the Exclude box an accessible name that differs from its visible label.
        externallyBuiltCheckBox.getAccessibleContext().setAccessibleName("excludeCheckBox");

        // Neither editable nor enabled, so the event area only displays text; it starts two rows
        // tall.
        eventTextArea.setEditable(false);
        eventTextArea.setColumns(1);
        eventTextArea.setRows(2);
        eventTextArea.setTabSize(4);
        eventTextArea.setEnabled(false);
        eventTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        // A null preferred size lets the event area size itself from its text, unlike the guard
        // and action areas, which are fixed at 12 by 32 pixels.
        eventTextArea.setPreferredSize(null);
        jScrollPaneEvent.setViewportView(eventTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 7;
        // Each of the three scroll panes spans seven columns, fills its cell and carries the same
        // 0.5 weights; the label and check box rows have no weight, so extra width and height are
        // split equally among the three panes.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(jScrollPaneEvent, gridBagConstraints);

        guardTextArea.setEditable(false);
        guardTextArea.setColumns(1);
        guardTextArea.setRows(2);
        guardTextArea.setTabSize(4);
        guardTextArea.setEnabled(false);
        guardTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        // A fixed preferred size of 12 by 32 pixels replaces the size the area would otherwise
        // compute from its text.
        guardTextArea.setPreferredSize(new java.awt.Dimension(12, 32));
        jScrollPaneGuard.setViewportView(guardTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(jScrollPaneGuard, gridBagConstraints);

        // The action pane always shows its vertical scroll bar; the event and guard panes keep
        // whatever policy they were created with.
        jScrollPaneAction.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        actionTextArea.setEditable(false);
        actionTextArea.setColumns(1);
        actionTextArea.setRows(2);
        actionTextArea.setTabSize(4);
        actionTextArea.setEnabled(false);
        actionTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        actionTextArea.setPreferredSize(new java.awt.Dimension(12, 32));
        jScrollPaneAction.setViewportView(actionTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(jScrollPaneAction, gridBagConstraints);

        // Conditional sits in column 1, between Inner in column 0 and Exclude in column 2.
        conditionalCheckBox.setText("Conditional");
        conditionalCheckBox.setEnabled(false);
        conditionalCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        conditionalCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 6, 0);
        add(conditionalCheckBox, gridBagConstraints);
    }

    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea actionTextArea;
    private javax.swing.JCheckBox conditionalCheckBox;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea eventTextArea;
    private javax.swing.JCheckBox externallyBuiltCheckBox;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea guardTextArea;
    private javax.swing.JCheckBox innerEventCheckBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private org.fife.ui.rtextarea.RTextScrollPane jScrollPaneAction;
    private org.fife.ui.rtextarea.RTextScrollPane jScrollPaneEvent;
    private org.fife.ui.rtextarea.RTextScrollPane jScrollPaneGuard;
}
