/*
 * A Swing dialog for editing four blocks of state machine code (header, action, post action and a
 * state class header) and for picking the target generator language from a combo box. A caller
 * fills the editors through the setters, setGeneratorLanguage and setLanuage, shows the dialog,
 * and afterwards reads wasCancelled and the getters. The language selection decides whether the
 * state class editor is enabled or visible and whether the Handler Signature button is shown;
 * setGeneratorLanguage and the combo box listener keep these in step. Two extra buttons open
 * sub-dialogs that read or rewrite the shared Configuration singleton: one shows the handler
 * signature settings and copies them to the clipboard, the other edits instance data attributes.
 */
package statediagram.graphicaleditor;

import codegen.Configuration;
import codegen.Configuration.LanguageType;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import statediagram.model.Model;
import statediagram.parser.OwnedAttribute;

public class StructureCodeEditorDialog extends javax.swing.JDialog {

  private static final long serialVersionUID = 1L;
  /**
   * Starts true and is set false only by the OK handler, so closing through Cancel, Escape or the
   * window frame all report a cancel to the caller.
   */
  boolean wasCanceled=true;
  /**
   * These display strings must match the case labels in setGeneratorLanguage and
   * getGeneratorLanguage exactly. A string with no matching label would make getGeneratorLanguage
   * fall back to CX.
   */
  String[] generatorLanguages={"CX","CPPX","Java","Python","Lua","XML/SSC","Swift","CSharp","Rust"};
  /**
   * Model and machine name are kept only so they can be passed to the CxParameters dialog opened
   * by the Handler Signature button.
   */
  private Model model=null;
  private String machineName=null;
  private Frame parent;

  public StructureCodeEditorDialog(java.awt.Frame parent, boolean modal,Model model,String machineName) {
    super(parent, modal);
    this.model=model;
    this.machineName=machineName;
    this.parent=parent;
    // initComponents must run first, because every component used below is created there.
    initComponents();

    // Adding the first item to the empty combo box makes it the selection, so CX is selected until
    // setGeneratorLanguage picks another entry.
    for (final var s : generatorLanguages) {
      selectLanguageComboBox.addItem(s);
    }
    addEscHandler();

    headerTextArea.setCodeFoldingEnabled(true);
    actionTextArea.setCodeFoldingEnabled(true);
    postActionTextArea.setCodeFoldingEnabled(true);
    stateClassTextArea.setCodeFoldingEnabled(true);

    // Line numbers are a gutter feature of the RTextScrollPane wrappers, so they are switched on
    // for the panes and not for the text areas.
    actionText1.setLineNumbersEnabled(true);
    headerText1.setLineNumbersEnabled(true);
    postActionText1.setLineNumbersEnabled(true);
    postActionText2.setLineNumbersEnabled(true);
  }

  /**
   * The button is hidden first, and only the CX branch shows it again, so switching from CX to any
   * other language hides it. Only CPPX enables the state class editor. setSelectedItem also fires
   * the combo box's action listener whenever the selection changes, so
   * selectLanguageComboBoxActionPerformed runs as well and may change the editor's visibility.
   */
  public void setGeneratorLanguage(LanguageType generatorLanguage) {
    stateHandlerSignatureButton.setVisible(false);
    switch (generatorLanguage) {
      case CX -> {
        selectLanguageComboBox.setSelectedItem("CX");
        stateClassTextArea.setEnabled(false);
        stateHandlerSignatureButton.setVisible(true);
      }
      case CPPX -> {
        selectLanguageComboBox.setSelectedItem("CPPX");
        stateClassTextArea.setEnabled(true);
      }
      case JAVA -> {
        selectLanguageComboBox.setSelectedItem("Java");
        stateClassTextArea.setEnabled(false);
      }
      case PYTHON -> {
        selectLanguageComboBox.setSelectedItem("Python");
        stateClassTextArea.setEnabled(false);
      }
      case SWIFT ->  {
        selectLanguageComboBox.setSelectedItem("Swift");
        stateClassTextArea.setEnabled(false);
      }
      case LUA -> {
        selectLanguageComboBox.setSelectedItem("Lua");
        stateClassTextArea.setEnabled(false);
      }
      case SCXML ->  {
        selectLanguageComboBox.setSelectedItem("XML/SSC");
        stateClassTextArea.setEnabled(false);
      }
      case  CSHARP->  {
        selectLanguageComboBox.setSelectedItem("CSharp");
        stateClassTextArea.setEnabled(false);
      }
      case  RUST->  {
        selectLanguageComboBox.setSelectedItem("Rust");
        stateClassTextArea.setEnabled(false);
      }
    }
  }


  /**
   * WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus, including the text areas.
   * The action only disposes the dialog and leaves wasCanceled true, so it has the same result as
   * Cancel.
   */
  void addEscHandler() {
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
        put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
    getRootPane().getActionMap().put("Cancel", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        StructureCodeEditorDialog.this.dispose();  // or like canelButton
      }
    });

  }

    /**
     * Returns the raw display string, for example "XML/SSC", and not the enum. The constructor has
     * already filled the combo box, so a selection exists.
     */
    public String getSelectedLanguage() {
      return  selectLanguageComboBox.getSelectedItem().toString();
    }

  /**
   * Maps the display string back to the enum; for example "XML/SSC" gives SCXML. CX is both the CX
   * result and the default when no label matches.
   */
  public LanguageType getGeneratorLanguage() {
    var langType=LanguageType.CX;
    switch ( selectLanguageComboBox.getSelectedItem().toString() ) {
      case "CX" -> langType=LanguageType.CX;
      case "CPPX" -> langType = LanguageType.CPPX;
      case "Java" -> langType = LanguageType.JAVA;
      case "Python" -> langType = LanguageType.PYTHON;
      case "Swift" -> langType = LanguageType.SWIFT;
      case "Lua" -> langType = LanguageType.LUA;
      case "XML/SSC" ->langType = LanguageType.SCXML;
      case "CSharp" ->langType = LanguageType.CSHARP;
      case "Rust" ->langType = LanguageType.RUST;
      }
    return langType;
  }

  /**
   * All four editors get the same syntax style, taken from the main view's current code generator
   * language.
   */
  public void setLanuage(MainView mainView) {
    actionTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
    postActionTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
    headerTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
    stateClassTextArea.setSyntaxEditingStyle(mainView.translateCodegenLangageToRSyntaxOne());
    // The state class editor is editable only when this check matches one of the two style ids
    // tested here. Every other style makes it read-only.
    if ( mainView.translateCodegenLangageToRSyntaxOne() == "text/cs" || mainView.translateCodegenLangageToRSyntaxOne() == "text/cpp") {
      stateClassTextArea.setEditable(true);
    } else {
      stateClassTextArea.setEditable(false);
    }

    // Code folding is turned on again after the style change, and the constructor also enables it.
    actionTextArea.setCodeFoldingEnabled(true);
    postActionTextArea.setCodeFoldingEnabled(true);
    headerTextArea.setCodeFoldingEnabled(true);
    stateClassTextArea.setCodeFoldingEnabled(true);
  }


  /**
   * The result is meaningful only after the dialog has closed. If the dialog is shown non-modal,
   * reading it earlier returns the initial true.
   */
  public boolean wasCancelled () {
    return wasCanceled;
  }

  public void setStateClassTextArea(String sectionText) { stateClassTextArea.setText(sectionText);
  }

  public void setActionCode(String code) {
    actionTextArea.setText(code);
  }

  public void setHeaderCode(String code) {
    headerTextArea.setText(code);
  }

  public void setPostActionCode(String code) {
    postActionTextArea.setText(code);
  }

  /**
   * These getters return the editors' current text, including any edits, and are meant to be read
   * after OK, when wasCancelled returns false.
   */
  String getPostActionCode() {
    return postActionTextArea.getText();
  }
  String getHeaderCode() {
    return headerTextArea.getText();
  }
  String getActionCode() {
    return  actionTextArea.getText();
  }

  public String getStateClassTextArea() {
    return stateClassTextArea.getText();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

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

    // Closing through the frame disposes the window, and the windowClosed listener below runs
    // after that.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Edit state machine code");
    // The dialog stays above other windows. The sub-dialogs from the Handler Signature and
    // Attributes buttons use this dialog as their owner.
    setAlwaysOnTop(true);
    setMinimumSize(new java.awt.Dimension(350, 200));
    setSize(new java.awt.Dimension(350, 300));
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosed(java.awt.event.WindowEvent evt) {
        formWindowClosed(evt);
      }
    });

    jLabel4.setText("Header Code:");

    headerText1.setMinimumSize(null);

    headerTextArea.setColumns(1);
    headerTextArea.setRows(5);
    headerTextArea.setTabSize(4);
    headerTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
    headerText1.setViewportView(headerTextArea);

    jLabel5.setText("Action Code:");

    // Horizontal scroll bars are always shown for the action, post action and state class panes;
    // the header pane keeps the default policy.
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

    // The label for the state class section. Its editor is enabled only for CPPX and is hidden for
    // languages other than CPPX and CX.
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

    // Everything is laid out in one vertical column: the language row with the header label, then
    // a label and editor for each of header, action, post action and state class, and finally the
    // button row.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // Each editor pane can stretch to Short.MAX_VALUE in width. The flexible gap, 104 up to
    // Short.MAX_VALUE, pushes Cancel and OK to the right edge while Handler Signature and
    // Attributes stay on the left.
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
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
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
    // Vertically, the header pane starts at 81 and the action and post action panes at 96. All
    // four editor panes can grow, so they share any extra height when the window is resized.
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

    // pack sizes the window to the layout's preferred size, which takes the place of the size set
    // at the top of this method; the minimum of 350 by 200 still applies.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  /**
   * This is the only path that sets wasCanceled to false, so the caller keeps the edited text only
   * when OK was pressed.
   */
  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed

    wasCanceled = false;
    this.dispose();
  }//GEN-LAST:event_okButtonActionPerformed

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed

    this.dispose();
  }//GEN-LAST:event_cancelButtonActionPerformed

  /**
   * Visibility is changed only in the CPPX and "other" branches. For example, choosing Java hides
   * and disables the state class editor, and choosing CX next leaves it hidden because the CX
   * branch only shows the Handler Signature button. Choosing CPPX makes the editor visible and
   * enabled again.
   */
  private void selectLanguageComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectLanguageComboBoxActionPerformed

    stateHandlerSignatureButton.setVisible(false);
    if (getGeneratorLanguage() == LanguageType.CPPX) {
      stateClassTextArea.setEnabled(true);
      stateClassTextArea.setVisible(true);
    } else if (getGeneratorLanguage() == LanguageType.CX) {
      stateHandlerSignatureButton.setVisible(true);
    } else {
      stateClassTextArea.setEnabled(false);
      stateClassTextArea.setVisible(false);
    }
  }//GEN-LAST:event_selectLanguageComboBoxActionPerformed

  private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed

    this.dispose();
  }//GEN-LAST:event_formWindowClosed

  /**
   * Opens CxParameters with this dialog's model and machine name. Once setVisible returns, it
   * builds a key=value text from whatever the Configuration singleton then holds.
   */
  private void stateHandlerSignatureButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stateHandlerSignatureButtonActionPerformed
      var dialog = new CxParameters(this, true,machineName,model);
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      StringBuilder result = new StringBuilder();
      // Boolean settings are written as yes or no. For example, a true event parameter flag gives
      // the line "HsmFunctionWithEventParameter=yes".
      if (Configuration.getInstance().getHsmFunctionWithEventParameter()) {
        result.append("HsmFunctionWithEventParameter=").append("yes").append("\n");
      } else {
        result.append("HsmFunctionWithEventParameter=").append("no").append("\n");
      }
      if (Configuration.getInstance().getHsmFunctionWithInstanceParameters()) {
        result.append("HsmFunctionWithInstanceParameters=").append("yes").append("\n");
      } else {
        result.append("HsmFunctionWithInstanceParameters=").append("no").append("\n");
      }
      if (Configuration.getInstance().getReturnEventProcessed()) {
        result.append("ReturnEventProcessed=").append("yes").append("\n");
      } else {
        result.append("ReturnEventProcessed=").append("no").append("\n");
      }
      // String settings are appended verbatim after the key, one per line, in the same key=value
      // format as the flags above.
      result.
      append("HsmFunctionUserDefinedParameter="+Configuration.getInstance().getHsmFunctionUserDefinedParameter()).append("\n").
      append("HsmFunctionUserDefinedEventParameter=" + Configuration.getInstance().getHsmFunctionUserDefinedEventParameter()).append("\n").
      append("StateMachineFunctionPrefixHeader=" + Configuration.getInstance().getStateMachineFunctionPrefixHeader()).append("\n").
      append("StateMachineFunctionPrefixCFile=" + Configuration.getInstance().getStateMachineFunctionPrefixCFile()).append("\n");
      // showMessageDialog blocks, so the clipboard is filled only after the user dismisses this
      // box. The copied text starts with one extra comment line ahead of the key=value lines.
      JOptionPane.showMessageDialog(this,result, "InfoBox: Data available in clipboard", JOptionPane.INFORMATION_MESSAGE);
    Toolkit.getDefaultToolkit()
        .getSystemClipboard()
        .setContents(new StringSelection("#Copy this text to your configuration file\n"+result.toString()), null);
  }//GEN-LAST:event_stateHandlerSignatureButtonActionPerformed

  /**
   * Loads the configured instance data attributes into a four-column table of type, name, default
   * and visibility, lets the user edit it, and on confirmation replaces the stored list with the
   * edited rows.
   */
  private void jAttributesButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jAttributesButtonActionPerformed

    var dialog=new TableDialog(this, true);
    dialog.setLocationByPlatform(true);
    dialog.setTitle("Define additional variables for the instance data");
    // With a count of zero the table starts empty, and the user can still add rows.
    final var cnt=Configuration.getInstance().getUserDefineInstanceDataAttributes().size();
    var data= new Object[cnt][4];
   for (int i=0;i<cnt;i++) {
      // The column order set here must match the indices read back in the save loop below, or the
      // fields would be stored in the wrong place.
      var attribute=Configuration.getInstance().classAttributes.get(i);
      data[i][0]=attribute.dataType;
      data[i][1]=attribute.variableName;
      data[i][2]=attribute.defaultValue;
      data[i][3]=attribute.visibility;
    }
    dialog.setRowData(data);
    dialog.setVisible(true);
    // Nothing is written if the table dialog was cancelled, so the stored attributes stay as they
    // were.
    if (!dialog.wasCancelled()) {
      // The list is cleared before the rows are added back, so the result replaces the old list
      // rather than merging with it. If every row fails validation, the list ends up empty.
      Configuration.getInstance().classAttributes.clear();
      for(var v:dialog.getModel()) {
        var ownedAttribute=new OwnedAttribute();
        // Every cell is turned into a string with toString, whatever type the table model holds.
        ownedAttribute.dataType=v.get(0).toString();
        ownedAttribute.variableName=v.get(1).toString();
        ownedAttribute.defaultValue=v.get(2).toString();
        ownedAttribute.visibility=v.get(3).toString();
        // A blank visibility defaults to public
        if (ownedAttribute.visibility.isBlank())
          ownedAttribute.visibility="public";
        // Rows that fail checkValidity are dropped without notice. For example, a row ("int",
        // "counter", "0", "") is first given public visibility and is kept only if it then passes
        // the check.
        if (ownedAttribute.checkValidity())
          Configuration.getInstance().classAttributes.add(ownedAttribute);
      }
    }
  }//GEN-LAST:event_jAttributesButtonActionPerformed


  // Variables declaration - do not modify//GEN-BEGIN:variables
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
   * This scroll pane holds stateClassTextArea, not the post action editor. The constructor turns
   * on its line numbers.
   */
  private org.fife.ui.rtextarea.RTextScrollPane postActionText2;
  private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea postActionTextArea;
  /**
   * Holds the display strings from generatorLanguages, and its listener keeps the state class
   * editor and the Handler Signature button in step with the selection.
   */
  private javax.swing.JComboBox<String> selectLanguageComboBox;
  private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea stateClassTextArea;
  private javax.swing.JButton stateHandlerSignatureButton;
  // End of variables declaration//GEN-END:variables
}
