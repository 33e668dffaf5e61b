/*
 * Shows a Swing dialog, modal when the caller asks for it, in which the user edits a state
 * machine's header, action, post-action and state-class code in RSyntaxTextArea editors and picks
 * a code generation language. A caller constructs it with the model and machine name, fills the
 * editors through the set...Code methods, and sets the language with setGeneratorLanguage and the
 * highlighting with setLanuage. After showing it, the caller reads wasCancelled and the getters
 * once the dialog closes. The display strings in generatorLanguages are mapped both ways to
 * Configuration.LanguageType, and the combo box listener hides or shows the state-class editor and
 * the handler-signature button to match. Two extra buttons open CxParameters and TableDialog, and
 * the attributes button writes the edited rows back into the classAttributes list of the
 * Configuration singleton.
 */
package statediagram.graphicaleditor;

import codegen.Configuration;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

import statediagram.model.Model;
import statediagram.parser.OwnedAttribute;

public class CodeEditorDialog extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;

    /** true if dialogue was cancelled */
    boolean wasCanceled = true;

    /** Selectable code generation languages */
    String[] generatorLanguages = { "CX", "CPPX", "Java", "Python", "Lua",
            "XML/SSC", "Swift", "CSharp", "Rust" };

    /**
     * Model and machine name are kept only to pass them to the CxParameters dialog that the
     * handler-signature button opens.
     */
    private Model model = null;
    private String machineName = null;
    private Frame parent;

    /** Creates new form CodeEditorDialog */
    public CodeEditorDialog(java.awt.Frame parent, boolean modal, Model m,
            String machineName) {
        // initComponents must run before the loop below, because it creates selectLanguageComboBox
        // and every editor this constructor touches. The combo box is filled in the order of
        // generatorLanguages, so the display strings there must match the literals in
        // setGeneratorLanguage and getGeneratorLanguage.
        super(parent, modal);
        this.model = m;
        this.machineName = machineName;
        this.parent = parent;
        initComponents();

        for (String item : generatorLanguages) {
            selectLanguageComboBox.addItem(item);
        }

        // Esc disposes the dialog without touching wasCanceled, so the caller sees it as
        // cancelled.
        addEscHandler();

        // Activate code folding and line numbers
        headerTextArea.setCodeFoldingEnabled(true);
        actionTextArea.setCodeFoldingEnabled(true);
        postActionTextArea.setCodeFoldingEnabled(true);
        stateClassTextArea.setCodeFoldingEnabled(true);

        // setLineNumbersEnabled is a scroll pane setting, so it is applied to the RTextScrollPane
        // wrappers. postActionText2 is the pane that holds stateClassTextArea.
        actionText1.setLineNumbersEnabled(true);
        headerText1.setLineNumbersEnabled(true);
        postActionText1.setLineNumbersEnabled(true);
        postActionText2.setLineNumbersEnabled(true);
    }

    /**
     * set just type
     * 
     * @param genLang
     */
    public void setGeneratorLanguage(Configuration.LanguageType genLang) {
        // The signature button is hidden first, and only the CX branch shows it again.
        // setSelectedItem also notifies the combo box ActionListeners, so
        // selectLanguageComboBoxActionPerformed runs inside each branch before the branch sets the
        // state-class editor's enabled flag. The enabled value set by the branch is the one that
        // remains.
        stateHandlerSignatureButton.setVisible(false);

        switch (genLang) {
        case CX:
            selectLanguageComboBox.setSelectedItem("CX");
            stateClassTextArea.setEnabled(false);
            stateHandlerSignatureButton.setVisible(true);
            break;

        case CPPX:
            selectLanguageComboBox.setSelectedItem("CPPX");
            stateClassTextArea.setEnabled(true);
            break;

        case JAVA:
            selectLanguageComboBox.setSelectedItem("Java");
            stateClassTextArea.setEnabled(false);
            break;

        case PYTHON:
            selectLanguageComboBox.setSelectedItem("Python");
            stateClassTextArea.setEnabled(false);
            break;

        case SWIFT:
            selectLanguageComboBox.setSelectedItem("Swift");
            stateClassTextArea.setEnabled(false);
            break;

        case LUA:
            selectLanguageComboBox.setSelectedItem("Lua");
            stateClassTextArea.setEnabled(false);
            break;

        case SCXML:
            selectLanguageComboBox.setSelectedItem("XML/SSC");
            stateClassTextArea.setEnabled(false);
            break;

        case CSHARP:
            selectLanguageComboBox.setSelectedItem("CSharp");
            stateClassTextArea.setEnabled(false);
            break;

        case RUST:
            selectLanguageComboBox.setSelectedItem("Rust");
            stateClassTextArea.setEnabled(false);
            break;

        // Enum values without a branch leave the combo box selection unchanged and the signature
        // button hidden.
        default:
            break;
        }

    }

    /**
     * Binds Esc through the root pane with WHEN_IN_FOCUSED_WINDOW, so the key works whichever
     * editor has focus. The action only disposes and leaves wasCanceled at true, just like the
     * Cancel button.
     */
    void addEscHandler() {
        // Close the dialog when Esc is pressed
        String cancelName = "Cancel";
        InputMap inputMap = getRootPane().getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        inputMap.put(stroke, cancelName);
        getRootPane().getActionMap().put(cancelName, new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                dispose();
            }
        });
    }

    /**
     * Return a string, not the enumeration element.
     * 
     * @return
     */
    public String getSelectedLanguage() {
        // Returns the display string, for example "XML/SSC" rather than SCXML.
        // getGeneratorLanguage does the mapping to the enum.
        String res = selectLanguageComboBox.getSelectedItem().toString();
        return res;
    }

    /**
     * Maps the combo box display string back to the enum, the reverse of setGeneratorLanguage. For
     * example, "XML/SSC" yields SCXML and "CSharp" yields CSHARP. Any string without a case keeps
     * the CX starting value, so a new entry in generatorLanguages also needs a case here.
     */
    public Configuration.LanguageType getGeneratorLanguage() {
        Configuration.LanguageType genLang = Configuration.LanguageType.CX; // default to CX

        switch (selectLanguageComboBox.getSelectedItem().toString()) {
        case "CX":
            genLang = Configuration.LanguageType.CX;
            break;
        case "CPPX":
            genLang = Configuration.LanguageType.CPPX;
            break;
        case "Java":
            genLang = Configuration.LanguageType.JAVA;
            break;
        case "Python":
            genLang = Configuration.LanguageType.PYTHON;
            break;
        case "Swift":
            genLang = Configuration.LanguageType.SWIFT;
            break;
        case "Lua":
            genLang = Configuration.LanguageType.LUA;
            break;
        case "XML/SSC":
            genLang = Configuration.LanguageType.SCXML;
            break;
        case "CSharp":
            genLang = Configuration.LanguageType.CSHARP;
            break;
        case "Rust":
            genLang = Configuration.LanguageType.RUST;
            break;
        default:
            break;
        }

        return genLang;
    }

    /**
     * Set syntax highlighting
     * 
     * @param m
     * 
     */
    public void setLanuage(MainView m) {
        // Every editor gets the same style string from MainView. The highlighting therefore
        // follows MainView's setting and not the language currently chosen in this dialog's combo
        // box.
        actionTextArea.setSyntaxEditingStyle(m
                .translateCodegenLangageToRSyntaxOne());
        postActionTextArea.setSyntaxEditingStyle(m
                .translateCodegenLangageToRSyntaxOne());
        headerTextArea.setSyntaxEditingStyle(m
                .translateCodegenLangageToRSyntaxOne());
        stateClassTextArea.setSyntaxEditingStyle(m
                .translateCodegenLangageToRSyntaxOne());

        // C++ and C# may have a scope definition, so activate/ deactivate this
        // field:
        if ((m.translateCodegenLangageToRSyntaxOne() == SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS)
                || (m.translateCodegenLangageToRSyntaxOne() == SyntaxConstants.SYNTAX_STYLE_CSHARP))
            stateClassTextArea.setEditable(true);
        else
            stateClassTextArea.setEditable(false);

        // Activate some other stuff...
        actionTextArea.setCodeFoldingEnabled(true);
        postActionTextArea.setCodeFoldingEnabled(true);
        headerTextArea.setCodeFoldingEnabled(true);
        stateClassTextArea.setCodeFoldingEnabled(true);
    }

    /**
     * Stays true unless OK was pressed; Esc, Cancel and closing the window all leave it set. Read
     * it after a modal setVisible(true) has returned.
     */
    public boolean wasCancelled() {
        return wasCanceled;
    }

    /**
     * The setters only replace editor text. They leave the enabled, visible and editable state
     * alone, which setGeneratorLanguage, setLanuage and the combo box listener control.
     */
    public void setStateClassTextArea(String stateClass) {
        stateClassTextArea.setText(stateClass);
    }

    public void setActionCode(String actionTA) {
        actionTextArea.setText(actionTA);
    }

    public void setHeaderCode(String headerTA) {
        headerTextArea.setText(headerTA);
    }

    public void setPostActionCode(String postAction) {
        postActionTextArea.setText(postAction);
    }

    /**
     * @return Returns the postActionCode.
     */
    String getPostActionCode() {
        // The getters return the editors' current text, including edits made before the dialog was
        // cancelled, so callers check wasCancelled first.
        return postActionTextArea.getText();
    }

    /**
     * @return Returns the headerCode.
     */
    String getHeaderCode() {
        return headerTextArea.getText();
    }

    /**
     * @return Returns the actionCode.
     */
    String getActionCode() {
        return actionTextArea.getText();
    }

    public String getStateClassTextArea() {
        return stateClassTextArea.getText();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Builds the widgets, wires each button and the combo box to its private handler, and
        // places each RSyntaxTextArea inside its own RTextScrollPane with setViewportView.
        // GroupLayout then stacks a top row with the header label and language selector, the four
        // labelled editors, and a bottom row of buttons.
        jLabel4 = new javax.swing.JLabel();
        headerText1 = new org.fife.ui.rtextarea.RTextScrollPane();
        headerTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        jLabel5 = new javax.swing.JLabel();
        actionText1 = new org.fife.ui.rtextarea.RTextScrollPane();
        actionTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        jLabel6 = new javax.swing.JLabel();
        postActionText1 = new org.fife.ui.rtextarea.RTextScrollPane();
        postActionTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        postActionText2 = new org.fife.ui.rtextarea.RTextScrollPane();
        stateClassTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        selectLanguageComboBox = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        stateHandlerSignatureButton = new javax.swing.JButton();
        jAttributesButton = new javax.swing.JButton();

        // Closing through the title bar disposes the dialog without setting wasCanceled to false.
        // The windowClosed listener added below then calls formWindowClosed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Edit state machine code");
        // pack at the end of this method resizes the dialog to the layout's preferred size,
        // replacing the 350 by 300 set here.
        setMinimumSize(new java.awt.Dimension(350, 200));
        setSize(new java.awt.Dimension(350, 300));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jLabel4.setText("Header Code:");

        headerText1.setMinimumSize(null);

        // One column and five rows keep the preferred size of each editor small. The layout below
        // stretches the panes up to Short.MAX_VALUE in both directions.
        headerTextArea.setColumns(1);
        headerTextArea.setRows(5);
        headerTextArea.setTabSize(4);
        headerTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        headerText1.setViewportView(headerTextArea);

        jLabel5.setText("Action Code:");

        // The action, post-action and state-class panes always show a horizontal scroll bar, while
        // the header pane uses the default policy.
        actionText1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        actionText1.setMinimumSize(null);

        actionTextArea.setColumns(1);
        actionTextArea.setRows(5);
        actionTextArea.setTabSize(4);
        actionTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        actionText1.setViewportView(actionTextArea);

        jLabel6.setText("Post Action Code:");

        postActionText1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        postActionText1.setMinimumSize(null);

        postActionTextArea.setColumns(1);
        postActionTextArea.setRows(5);
        postActionTextArea.setTabSize(4);
        postActionTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        postActionText1.setViewportView(postActionTextArea);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jLabel7.setText("Stateclass Header Code (OO only):");

        postActionText2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        postActionText2.setMinimumSize(null);

        stateClassTextArea.setBorder(null);
        stateClassTextArea.setColumns(1);
        stateClassTextArea.setRows(5);
        stateClassTextArea.setTabSize(4);
        stateClassTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        postActionText2.setViewportView(stateClassTextArea);

        selectLanguageComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectLanguageComboBoxActionPerformed(evt);
            }
        });

        jLabel1.setText("Language:  ");

        stateHandlerSignatureButton.setText("Handler Signature");
        stateHandlerSignatureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stateHandlerSignatureButtonActionPerformed(evt);
            }
        });

        jAttributesButton.setText("Attributes");
        jAttributesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jAttributesButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, a flexible gap pushes the language label and combo box to the right edge
        // of the top row, and the editor panes stretch to full width. In the button row, a gap of
        // at least 104 pixels separates Handler Signature and Attributes on the left from Cancel
        // and OK on the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(stateHandlerSignatureButton, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jAttributesButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 104, Short.MAX_VALUE)
                        .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(selectLanguageComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 119, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(headerText1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addComponent(jLabel5))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(actionText1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addComponent(jLabel6))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(postActionText1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(jLabel7))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(postActionText2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, labels and panes alternate with 10-pixel gaps. The header, action and
        // post-action panes prefer 81, 96 and 96 pixels, and all four panes can grow, so any extra
        // height is shared among them.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(selectLanguageComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jLabel4)))
                .addGap(10, 10, 10)
                .addComponent(headerText1, javax.swing.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                .addGap(10, 10, 10)
                .addComponent(jLabel5)
                .addGap(10, 10, 10)
                .addComponent(actionText1, javax.swing.GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
                .addGap(10, 10, 10)
                .addComponent(jLabel6)
                .addGap(10, 10, 10)
                .addComponent(postActionText1, javax.swing.GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
                .addGap(10, 10, 10)
                .addComponent(jLabel7)
                .addGap(10, 10, 10)
                .addComponent(postActionText2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(stateHandlerSignatureButton)
                    .addComponent(jAttributesButton)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        okButton.getAccessibleContext().setAccessibleName("okButton");
        cancelButton.getAccessibleContext().setAccessibleName("canelButton");

        pack();
    }

    /**
     * The flag is set before disposing, so a caller blocked in a modal setVisible(true) sees false
     * once it resumes.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {                                         
        wasCanceled = false;
        dispose();
    }                                        

    /**
     * Only disposes; wasCanceled keeps its true value.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
        dispose();
    }                                            

    private void selectLanguageComboBoxActionPerformed(
            java.awt.event.ActionEvent evt) {                                                       
        // The button is hidden first. CPPX then enables and shows the state-class editor, and CX
        // only shows the signature button while leaving the editor as it was. Every other language
        // disables and hides the editor. Switching from Java to CX therefore leaves the editor
        // hidden. Only the text area is hidden, so its scroll pane and label stay in the layout.
        this.stateHandlerSignatureButton.setVisible(false);
        if (getGeneratorLanguage() == Configuration.LanguageType.CPPX) {
            stateClassTextArea.setEnabled(true);
            stateClassTextArea.setVisible(true);
        } else // Show signature button depending on the language:
        if (getGeneratorLanguage() == Configuration.LanguageType.CX) {
            this.stateHandlerSignatureButton.setVisible(true);
        } else {
            stateClassTextArea.setEnabled(false);
            stateClassTextArea.setVisible(false);
        }
    }                                                      

    /**
     * Runs once the window has closed, which includes after OK, Cancel and Esc, since each of
     * these disposes. It does not change wasCanceled.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {                                  
        dispose();
    }                                 

    private void stateHandlerSignatureButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                            
        // CxParameters is opened modally, so the lines below run only after it closes and read the
        // Configuration singleton values as they then stand. The values are formatted as key=value
        // lines and shown in a message box. After that box is dismissed, they are copied to the
        // system clipboard behind a comment line.
        CxParameters cxParameters = new CxParameters(this, true, machineName,
                model);
        cxParameters.setLocationRelativeTo(this);
        cxParameters.setVisible(true);

        // Build display to inform user:
        StringBuilder msg = new StringBuilder();
        // The three boolean settings become yes or no. The four string settings are appended as
        // returned, so a null string shows as the text null.
        if (Configuration.getInstance().getHsmFunctionWithEventParameter())
            msg.append("HsmFunctionWithEventParameter=yes\n");
        else
            msg.append("HsmFunctionWithEventParameter=no\n");

        if (Configuration.getInstance().getHsmFunctionWithInstanceParameters())
            msg.append("HsmFunctionWithInstanceParameters=yes\n");
        else
            msg.append("HsmFunctionWithInstanceParameters=no\n");

        if (Configuration.getInstance().getReturnEventProcessed())
            msg.append("ReturnEventProcessed=yes\n");
        else
            msg.append("ReturnEventProcessed=no\n");

        msg.append("HsmFunctionUserDefinedParameter="
                + Configuration.getInstance().getHsmFunctionUserDefinedParameter()
                + "\n");
        msg.append("HsmFunctionUserDefinedEventParameter="
                + Configuration.getInstance().getHsmFunctionUserDefinedEventParameter()
                + "\n");

        msg.append("StateMachineFunctionPrefixHeader="
                + Configuration.getInstance().getStateMachineFunctionPrefixHeader()
                + "\n");
        msg.append("StateMachineFunctionPrefixCFile="
                + Configuration.getInstance().getStateMachineFunctionPrefixCFile()
                + "\n");

        // The StringBuilder is passed as the message object, and JOptionPane displays its toString
        // text.
        JOptionPane
                .showMessageDialog(
                        this,
                        msg,
                        "InfoBox: Data available in clipboard",
                        JOptionPane.INFORMATION_MESSAGE);

        // Copy code to clipboard too, so developer can easily paste it to the
        // file:
        StringSelection stringSelection = new StringSelection(
                "#Copy this text to your configuration file\n" + msg.toString());
        // Passing null as the owner means no ClipboardOwner is told when another application
        // replaces the contents.
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        clpbrd.setContents(stringSelection, null);
    }                                                           

    private void jAttributesButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        // Opens TableDialog modally. Each row of data holds one attribute's type, name, default
        // value and visibility in columns 0 to 3, the same order used when reading back below.
        // With no attributes, the table opens empty.
        TableDialog table = new TableDialog(this, true);
        table.setLocationByPlatform(true);
        table.setTitle("Define additional variables for the instance data");

        int anzahl = Configuration.getInstance().getUserDefineInstanceDataAttributes().size();
        Object[][] data = new Object[anzahl][4];

        // Prefill the data:
        for (int i = 0; i < anzahl; i++) {
            OwnedAttribute attribute = Configuration.getInstance().classAttributes
                    .get(i);
            data[i][0] = attribute.dataType;
            data[i][1] = attribute.variableName;
            data[i][2] = attribute.defaultValue;
            data[i][3] = attribute.visibility;
        }
        table.setRowData(data);
        table.setVisible(true);

        // Nothing to read back if the table was cancelled
        if (table.wasCancelled()) {
            // Returning before the clear keeps the existing classAttributes untouched when the
            // table is cancelled.
            return;
        }

        // read back the values
        Configuration.getInstance().classAttributes.clear();
        // Because the list is cleared first, the configuration ends up with exactly the valid rows
        // the table returns. Each cell is converted with toString, and a blank visibility becomes
        // public; for example, the row int, count, 0 and an empty visibility is stored with
        // visibility public. Rows that fail checkValidity are dropped without any message.
        for (Vector row : table.getModel()) {
            OwnedAttribute attribute = new OwnedAttribute();
            attribute.dataType = row.get(0).toString();
            attribute.variableName = row.get(1).toString();
            attribute.defaultValue = row.get(2).toString();
            attribute.visibility = row.get(3).toString();
            if (attribute.visibility.isBlank()) {
                attribute.visibility = "public";
            }

            if (attribute.checkValidity() == true)
                Configuration.getInstance().classAttributes.add(attribute);
        }
    }                                                 

    // Variables declaration
    private org.fife.ui.rtextarea.RTextScrollPane actionText1;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea actionTextArea;
    private javax.swing.JButton cancelButton;
    private org.fife.ui.rtextarea.RTextScrollPane headerText1;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea headerTextArea;
    private javax.swing.JButton jAttributesButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JButton okButton;
    private org.fife.ui.rtextarea.RTextScrollPane postActionText1;
    /**
     * Holds stateClassTextArea, not a second post-action editor.
     */
    private org.fife.ui.rtextarea.RTextScrollPane postActionText2;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea postActionTextArea;
    /**
     * Holds the display strings from generatorLanguages; the selected string drives
     * getGeneratorLanguage and the listener's show/hide logic.
     */
    private javax.swing.JComboBox<String> selectLanguageComboBox;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea stateClassTextArea;
    /**
     * Visible only while CX is selected, as set by setGeneratorLanguage and the combo box
     * listener.
     */
    private javax.swing.JButton stateHandlerSignatureButton;
    // End of variables declaration
}
