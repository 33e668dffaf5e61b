/*
 * A modal or modeless dialog that edits the C code generator's naming and signature settings and
 * shows a live preview of the resulting state machine handler signature for the header and the C
 * file. The constructor builds the widgets, loads the current values from the shared Configuration
 * singleton into the check boxes and text fields, and renders a first preview. Each check box
 * toggle, or Enter in a text field, writes the new value straight into Configuration and then
 * calls updatePreviewText. Changes therefore take effect at once, with no apply step, and closing
 * the dialog keeps them.
 */
package statediagram.graphicaleditor;

import codegen.Configuration;

import statediagram.hsmgen2.cgen.C2Gen;
import statediagram.hsmgen2.cgen.C2GenCFile;
import statediagram.hsmgen2.cgen.C2GenHeader;
import statediagram.hsmgen2.cgen.CSceleton;
import statediagram.model.Model;

import tools.StringTools;

/**
 * This class is a dialog form to edit properties concerning name conventions for header file and c-file.
 */
public class CxParameters extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Bare file name taken from the constructor's machine name argument. It stays "" until the
     * constructor sets it, and updatePreviewText passes it to the generators, so it must be
     * assigned before the first preview.
     */
    private String machineName = "";
    /**
     * Model handed to every C2Gen built for the previews. It stays null until the constructor
     * assigns it, after initComponents.
     */
    private Model model = null;

    /** Creates new form CxParameters. */
    public CxParameters(java.awt.Dialog parent, boolean modal, String machineNameParameter, Model model) {
        super(parent, modal);
        // Must run first, because every widget field used below is created here and would
        // otherwise be null.
        initComponents();
        this.model = model;
        // The text fields are filled with the stored strings even when those are empty, so the
        // user sees the current value whatever the check box state.
        jTextFieldHsmFunctionUserDefinedParameter.setText(Configuration.getInstance().getHsmFunctionUserDefinedParameter());
        jTextFieldHsmFunctionUserDefinedEventParameter.setText(Configuration.getInstance().getHsmFunctionUserDefinedEventParameter());
        jTextFieldStateMachineFunctionPrefixHeader.setText(Configuration.getInstance().getStateMachineFunctionPrefixHeader());
        jTextFieldStateMachineFunctionPrefixCFile.setText(Configuration.getInstance().getStateMachineFunctionPrefixCFile());
        // Check box states for the string settings are derived from emptiness. A stored non-empty
        // string shows the box checked, and "" shows it unchecked.
        jCheckBoxHsmFunctionUserDefinedEventParameter.setSelected(!Configuration.getInstance().getHsmFunctionUserDefinedEventParameter().isEmpty());
        jCheckBoxHsmFunctionUserDefinedParameter.setSelected(!Configuration.getInstance().getHsmFunctionUserDefinedParameter().isEmpty());
        // The three boolean settings map one to one onto their check boxes.
        jCheckBoxHsmFunctionWithEventParameter.setSelected(Configuration.getInstance().getHsmFunctionWithEventParameter());
        jCheckBoxHsmFunctionWithInstanceParameters.setSelected(Configuration.getInstance().getHsmFunctionWithInstanceParameters());
        jCheckBoxReturnEventProcessed.setSelected(Configuration.getInstance().getReturnEventProcessed());
        // The prefix boxes follow the same emptiness rule. If a stored prefix is a non-empty
        // default, the box opens checked.
        jCheckBoxStateMachineFunctionPrefixCFile.setSelected(!Configuration.getInstance().getStateMachineFunctionPrefixCFile().isEmpty());
        jCheckBoxStateMachineFunctionPrefixHeader.setSelected(!Configuration.getInstance().getStateMachineFunctionPrefixHeader().isEmpty());
        // Reduces the given machine name with StringTools.getFileName. This must come before
        // updatePreviewText, which reads machineName.
        machineName = StringTools.getFileName(machineNameParameter);
        updatePreviewText();
    }

    /**
     * Rebuilds both preview fields from new generator instances, so the text reflects the model
     * and machine name at the moment of the call. Every handler calls this after changing
     * Configuration.
     */
    private void updatePreviewText() {
        // The header preview uses its own C2Gen wrapped in a C2GenHeader.
        C2Gen hsmGen  = new C2Gen(model, machineName);
        C2GenHeader hsmGenHeader = new C2GenHeader(hsmGen);

        // A fresh CSceleton is passed for each preview, so nothing built for one preview carries
        // over into the next.
        String preview1 = hsmGenHeader.getStateMachineHandlerSignature(new CSceleton(), machineName);
        jTextFieldPreviewHeader.setText(preview1);

        // The C-file preview builds a second, separate C2Gen instead of reusing hsmGen.
        C2GenCFile hsmGenCFile = new C2GenCFile(new C2Gen(model, machineName));
        String preview2 = hsmGenCFile.getStateMachineFunctionSignature(new CSceleton(), machineName);
        // "{..." is appended so the C-file preview reads as the start of a function definition,
        // unlike the header prototype shown above it.
        jTextFieldPreviewCFile.setText(preview2 + "{...");
    }


    /**
     * Serves both the header prefix check box and Enter in its text field. The text is stored only
     * while the box is checked.
     */
    private void handlejCheckBoxStateMachineFunctionPrefixHeaderActionPerformed() {
        if (jCheckBoxStateMachineFunctionPrefixHeader.isSelected()) {
            Configuration.getInstance().setStateMachineFunctionPrefixHeader(jTextFieldStateMachineFunctionPrefixHeader.getText());
        } else {
            // When unchecked, the prefix falls back to the value of the
            // "StateMachineFunctionPrefixHeader" key in Configuration's default properties. The
            // user-defined parameter settings are cleared to "" instead.
            Configuration.getInstance().setStateMachineFunctionPrefixHeader(Configuration.getInstance().getDefaultPropertyObject().getProperty("StateMachineFunctionPrefixHeader"));
        }
        updatePreviewText();
    }

    /**
     * Same rule as the header prefix, for the C-file prefix and its text field.
     */
    private void handlejCheckBoxStateMachineFunctionPrefixCFileActionPerformed() {
        if (jCheckBoxStateMachineFunctionPrefixCFile.isSelected()) {
            Configuration.getInstance().setStateMachineFunctionPrefixCFile(jTextFieldStateMachineFunctionPrefixCFile.getText());
        } else {
            // Unchecking restores the default property "StateMachineFunctionPrefixCFile" rather
            // than clearing the setting.
            Configuration.getInstance().setStateMachineFunctionPrefixCFile(Configuration.getInstance().getDefaultPropertyObject().getProperty("StateMachineFunctionPrefixCFile"));
        }
        updatePreviewText();
    }


    /**
     * Serves the user-defined event parameter check box and Enter in its text field.
     */
    private void handlejCheckBoxHsmFunctionUserDefinedEventParameterActionPerformed() {
        if (jCheckBoxHsmFunctionUserDefinedEventParameter.isSelected()) {
            Configuration.getInstance().setHsmFunctionUserDefinedEventParameter(jTextFieldHsmFunctionUserDefinedEventParameter.getText());
        } else {
            // Unchecked means no user-defined event parameter, stored as "".
            Configuration.getInstance().setHsmFunctionUserDefinedEventParameter("");
        }
        updatePreviewText();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // All widgets are created before any listener is attached or any layout refers to them.
        jPanelCxParameters = new javax.swing.JPanel();
        jCheckBoxHsmFunctionWithInstanceParameters = new javax.swing.JCheckBox();
        jCheckBoxHsmFunctionWithEventParameter = new javax.swing.JCheckBox();
        jCheckBoxHsmFunctionUserDefinedParameter = new javax.swing.JCheckBox();
        jTextFieldHsmFunctionUserDefinedParameter = new javax.swing.JTextField();
        jCheckBoxHsmFunctionUserDefinedEventParameter = new javax.swing.JCheckBox();
        jTextFieldHsmFunctionUserDefinedEventParameter = new javax.swing.JTextField();
        jCheckBoxStateMachineFunctionPrefixHeader = new javax.swing.JCheckBox();
        jTextFieldStateMachineFunctionPrefixHeader = new javax.swing.JTextField();
        jCheckBoxStateMachineFunctionPrefixCFile = new javax.swing.JCheckBox();
        jTextFieldStateMachineFunctionPrefixCFile = new javax.swing.JTextField();
        jCheckBoxReturnEventProcessed = new javax.swing.JCheckBox();
        jTextFieldPreviewHeader = new javax.swing.JTextField();
        jButtonCancel = new javax.swing.JButton();
        jLabelPreviewHeader = new javax.swing.JLabel();
        jLabelPreview1 = new javax.swing.JLabel();
        jTextFieldPreviewCFile = new javax.swing.JTextField();

        // Closing the window disposes the dialog, the same as the Close button. Settings already
        // written to Configuration stay as they are.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jCheckBoxHsmFunctionWithInstanceParameters.setText("HsmFunctionWithInstanceParameters");
        // Each listener only forwards to a named handler method further down, so behaviour can be
        // changed there without touching the wiring.
        jCheckBoxHsmFunctionWithInstanceParameters.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxHsmFunctionWithInstanceParametersActionPerformed(evt);
            }
        });

        jCheckBoxHsmFunctionWithEventParameter.setText("HsmFunctionWithEventParameter");
        jCheckBoxHsmFunctionWithEventParameter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxHsmFunctionWithEventParameterActionPerformed(evt);
            }
        });

        jCheckBoxHsmFunctionUserDefinedParameter.setText("HsmFunctionUserDefinedParameter");
        jCheckBoxHsmFunctionUserDefinedParameter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxHsmFunctionUserDefinedParameterActionPerformed(evt);
            }
        });

        // A JTextField fires its action on Enter. Typed text therefore reaches Configuration only
        // when Enter is pressed or the matching check box is toggled, not while typing.
        jTextFieldHsmFunctionUserDefinedParameter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldHsmFunctionUserDefinedParameterActionPerformed(evt);
            }
        });

        jCheckBoxHsmFunctionUserDefinedEventParameter.setText("HsmFunctionUserDefinedEventParameter");
        jCheckBoxHsmFunctionUserDefinedEventParameter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxHsmFunctionUserDefinedEventParameterActionPerformed(evt);
            }
        });

        // Enter in this field runs the same handler as its check box, so text typed while the box
        // is unchecked is not stored.
        jTextFieldHsmFunctionUserDefinedEventParameter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldHsmFunctionUserDefinedEventParameterActionPerformed(evt);
            }
        });

        jCheckBoxStateMachineFunctionPrefixHeader.setText("StateMachineFunctionPrefixHeader");
        jCheckBoxStateMachineFunctionPrefixHeader.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxStateMachineFunctionPrefixHeaderActionPerformed(evt);
            }
        });

        // Enter here reuses the header prefix check box handler. With the box unchecked, it resets
        // the prefix to the default rather than saving the text.
        jTextFieldStateMachineFunctionPrefixHeader.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldStateMachineFunctionPrefixHeaderActionPerformed(evt);
            }
        });

        jCheckBoxStateMachineFunctionPrefixCFile.setText("StateMachineFunctionPrefixCFile");
        jCheckBoxStateMachineFunctionPrefixCFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxStateMachineFunctionPrefixCFileActionPerformed(evt);
            }
        });

        // Enter here reuses the C-file prefix handler, with the same checked or default rule.
        jTextFieldStateMachineFunctionPrefixCFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextFieldStateMachineFunctionPrefixCFileActionPerformed(evt);
            }
        });

        jCheckBoxReturnEventProcessed.setText("ReturnEventProcessed");
        jCheckBoxReturnEventProcessed.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxReturnEventProcessedActionPerformed(evt);
            }
        });

        // The preview fields are output only. They cannot be edited, and clicking them does not
        // take the focus.
        jTextFieldPreviewHeader.setEditable(false);
        jTextFieldPreviewHeader.setRequestFocusEnabled(false);

        // The button field is named Cancel but is labelled and handled as Close. It only disposes
        // the dialog and reverts nothing.
        jButtonCancel.setText("Close");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jLabelPreviewHeader.setText("Preview of state machine handler signature (h-file):");

        jLabelPreview1.setText("Preview of state machine handler signature (c-file):");

        // Same read-only, no-click-focus setup as the header preview.
        jTextFieldPreviewCFile.setEditable(false);
        jTextFieldPreviewCFile.setRequestFocusEnabled(false);
        // Horizontally, the panel has a column of check boxes with a column of text fields beside
        // it. The preview labels and fields span the full width, and the Close button is pushed to
        // the right edge by a stretchable gap.
        javax.swing.GroupLayout jPanelCxParametersLayout = new javax.swing.GroupLayout(jPanelCxParameters);
        jPanelCxParameters.setLayout(jPanelCxParametersLayout);
        jPanelCxParametersLayout.setHorizontalGroup(
            jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCxParametersLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPreview1, javax.swing.GroupLayout.PREFERRED_SIZE, 321, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jPanelCxParametersLayout.createSequentialGroup()
                .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelCxParametersLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonCancel, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelCxParametersLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldPreviewCFile, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jTextFieldPreviewHeader)
                            .addGroup(jPanelCxParametersLayout.createSequentialGroup()
                                .addComponent(jLabelPreviewHeader)
                                .addGap(0, 277, Short.MAX_VALUE))
                            .addGroup(jPanelCxParametersLayout.createSequentialGroup()
                                .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckBoxHsmFunctionWithInstanceParameters)
                                    .addComponent(jCheckBoxHsmFunctionWithEventParameter)
                                    .addComponent(jCheckBoxReturnEventProcessed)
                                    .addComponent(jCheckBoxStateMachineFunctionPrefixCFile)
                                    .addComponent(jCheckBoxHsmFunctionUserDefinedEventParameter)
                                    .addComponent(jCheckBoxHsmFunctionUserDefinedParameter)
                                    .addComponent(jCheckBoxStateMachineFunctionPrefixHeader))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldStateMachineFunctionPrefixCFile)
                                    .addComponent(jTextFieldHsmFunctionUserDefinedParameter)
                                    .addComponent(jTextFieldHsmFunctionUserDefinedEventParameter)
                                    .addComponent(jTextFieldStateMachineFunctionPrefixHeader))))))
                .addContainerGap())
        );
        // Vertically, the widgets run top to bottom in a single sequence. Each check box that has
        // a text field shares a BASELINE row with it, and the only stretchable gap sits above the
        // header preview label, so extra height opens up there.
        jPanelCxParametersLayout.setVerticalGroup(
            jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCxParametersLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxHsmFunctionWithInstanceParameters)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxHsmFunctionWithEventParameter)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxHsmFunctionUserDefinedParameter)
                    .addComponent(jTextFieldHsmFunctionUserDefinedParameter))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxHsmFunctionUserDefinedEventParameter)
                    .addComponent(jTextFieldHsmFunctionUserDefinedEventParameter))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxStateMachineFunctionPrefixHeader)
                    .addComponent(jTextFieldStateMachineFunctionPrefixHeader))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelCxParametersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxStateMachineFunctionPrefixCFile)
                    .addComponent(jTextFieldStateMachineFunctionPrefixCFile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxReturnEventProcessed)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                .addComponent(jLabelPreviewHeader)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldPreviewHeader, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelPreview1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextFieldPreviewCFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCancel)
                .addContainerGap())
        );

        // The content pane holds only the panel, which stretches in both directions. The 611 by
        // 366 gaps set the preferred size of the pane.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 611, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelCxParameters, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 366, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanelCxParameters, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to its preferred layout size. The constructor fills the fields only
        // after this, so their content does not affect the initial size.
        pack();
    }

    /**
     * Boolean setting, written directly from the check box state.
     */
    private void jCheckBoxHsmFunctionWithInstanceParametersActionPerformed(java.awt.event.ActionEvent evt) {
        boolean isSelected = this.jCheckBoxHsmFunctionWithInstanceParameters.isSelected();
        Configuration.getInstance().setHsmFunctionWithInstanceParameters(isSelected);
        updatePreviewText();
    }

    /**
     * Boolean setting, written directly from the check box state.
     */
    private void jCheckBoxHsmFunctionWithEventParameterActionPerformed(java.awt.event.ActionEvent evt) {
        boolean isSelected = this.jCheckBoxHsmFunctionWithEventParameter.isSelected();
        Configuration.getInstance().setHsmFunctionWithEventParameter(isSelected);
        updatePreviewText();
    }

    /**
     * Also reached through Enter in the user-defined parameter text field. Checked stores the
     * current text, and unchecked stores "".
     */
    private void jCheckBoxHsmFunctionUserDefinedParameterActionPerformed(java.awt.event.ActionEvent evt) {
        if (jCheckBoxHsmFunctionUserDefinedParameter.isSelected()) {
            Configuration.getInstance().setHsmFunctionUserDefinedParameter(jTextFieldHsmFunctionUserDefinedParameter.getText());
        } else {
            Configuration.getInstance().setHsmFunctionUserDefinedParameter("");
        }
        updatePreviewText();
    }

    /**
     * Boolean setting. Like the others, it triggers a preview refresh after writing Configuration.
     */
    private void handlejCheckBoxReturnEventProcessedActionPerformed() {
        boolean isSelected = this.jCheckBoxReturnEventProcessed.isSelected();
        Configuration.getInstance().setReturnEventProcessed(isSelected);
        updatePreviewText();
    }

    private void jCheckBoxReturnEventProcessedActionPerformed(java.awt.event.ActionEvent evt) {
        handlejCheckBoxReturnEventProcessedActionPerformed();
    }

    /**
     * Disposes the dialog without rolling anything back, because each change was already written
     * to Configuration when it was made.
     */
    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

    private void jCheckBoxHsmFunctionUserDefinedEventParameterActionPerformed(java.awt.event.ActionEvent evt) {
        handlejCheckBoxHsmFunctionUserDefinedEventParameterActionPerformed();
    }

    private void jCheckBoxStateMachineFunctionPrefixHeaderActionPerformed(java.awt.event.ActionEvent evt) {
        handlejCheckBoxStateMachineFunctionPrefixHeaderActionPerformed();
    }

    private void jCheckBoxStateMachineFunctionPrefixCFileActionPerformed(java.awt.event.ActionEvent evt) {
        handlejCheckBoxStateMachineFunctionPrefixCFileActionPerformed();
    }

    /**
     * Enter in the text field runs the check box handler, so an unchecked box still stores ""
     * whatever was typed.
     */
    private void jTextFieldHsmFunctionUserDefinedParameterActionPerformed(java.awt.event.ActionEvent evt) {
        jCheckBoxHsmFunctionUserDefinedParameterActionPerformed(evt);
    }

    /**
     * Delegates to the shared event parameter handler, so the check box decides whether the text
     * is kept.
     */
    private void jTextFieldHsmFunctionUserDefinedEventParameterActionPerformed(java.awt.event.ActionEvent evt) {
        handlejCheckBoxHsmFunctionUserDefinedEventParameterActionPerformed();
    }

    /**
     * Delegates to the shared header prefix handler, so an unchecked box resets to the default.
     */
    private void jTextFieldStateMachineFunctionPrefixHeaderActionPerformed(java.awt.event.ActionEvent evt) {
        handlejCheckBoxStateMachineFunctionPrefixHeaderActionPerformed();
    }

    /**
     * Delegates to the shared C-file prefix handler, so an unchecked box resets to the default.
     */
    private void jTextFieldStateMachineFunctionPrefixCFileActionPerformed(java.awt.event.ActionEvent evt) {
        handlejCheckBoxStateMachineFunctionPrefixCFileActionPerformed();
    }


    /**
     * Labelled "Close" in initComponents and wired to jButtonCloseActionPerformed.
     */
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JCheckBox jCheckBoxHsmFunctionUserDefinedEventParameter;
    private javax.swing.JCheckBox jCheckBoxHsmFunctionUserDefinedParameter;
    private javax.swing.JCheckBox jCheckBoxHsmFunctionWithEventParameter;
    private javax.swing.JCheckBox jCheckBoxHsmFunctionWithInstanceParameters;
    private javax.swing.JCheckBox jCheckBoxReturnEventProcessed;
    private javax.swing.JCheckBox jCheckBoxStateMachineFunctionPrefixCFile;
    private javax.swing.JCheckBox jCheckBoxStateMachineFunctionPrefixHeader;
    private javax.swing.JLabel jLabelPreview1;
    private javax.swing.JLabel jLabelPreviewHeader;
    private javax.swing.JPanel jPanelCxParameters;
    private javax.swing.JTextField jTextFieldHsmFunctionUserDefinedEventParameter;
    private javax.swing.JTextField jTextFieldHsmFunctionUserDefinedParameter;
    /**
     * Read-only preview of the C-file signature, ending in "{...".
     */
    private javax.swing.JTextField jTextFieldPreviewCFile;
    /**
     * Read-only preview of the header signature.
     */
    private javax.swing.JTextField jTextFieldPreviewHeader;
    private javax.swing.JTextField jTextFieldStateMachineFunctionPrefixCFile;
    private javax.swing.JTextField jTextFieldStateMachineFunctionPrefixHeader;
    // End of variables declaration

}
