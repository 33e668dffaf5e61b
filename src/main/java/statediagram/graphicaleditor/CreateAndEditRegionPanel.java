/*
 * Shows a dialog for a region's name and note, which the caller reads after it closes. The
 * constructor builds the widgets first and only then fills them, since the fields exist only after
 * initComponents. OK runs the name through StateNameValidator; a rejected name keeps the dialog
 * open with a red message. A valid name clears wasCanceled and then closes the dialog. Escape,
 * Cancel and the window's close button only dispose it, so wasCancelled, getRegionName and getNote
 * tell the caller whether to use the entered values.
 */
package statediagram.graphicaleditor;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Modal dialog to create a region or to edit the name and the note of an existing one. Only the
 * syntax of the name is checked here; the caller checks that it is unique.
 */
public class CreateAndEditRegionPanel extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Starts true so that every way of closing except an accepted OK counts as a cancellation.
     */
    boolean wasCanceled = true;

    /**
     * Only meaningful once the dialog has closed; for a modal dialog that is when setVisible(true)
     * returns to the caller.
     */
    public boolean wasCancelled() {
        return wasCanceled;
    }

    /**
     * Creates the dialog. A null region name gives an empty name field (create), a given name and
     * note preset the fields (edit).
     *
     * @param parent     Frame as parent
     * @param modal      Modal
     * @param regionName String or null
     * @param note       String
     */
    public CreateAndEditRegionPanel(java.awt.Frame parent, boolean modal, String regionName, String note) {
        super(parent, modal);
        // Has to come first: every field used below is created there and is null until then.
        initComponents();
        // Stays hidden until OK is pressed with a name that fails a check.
        nameErrorText.setVisible(false);
        if (regionName != null)
            regionNameTextField.setText(regionName);
        // A null note leaves the area empty, because setText treats null like an empty string.
        regionNotesTextArea.setText(note);
        addEscHandler();
    }

    // Escape closes the dialog
    void addEscHandler() {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component has the focus, including
        // while typing in the notes area.
        getRootPane()
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");

        getRootPane().getActionMap().put("Cancel", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Leaves wasCanceled untouched, so Escape counts as cancel even after an earlier
                // rejected OK.
                dispose();
            }
        });
    }

    /**
     * @return string region name
     */
    public String getRegionName() {
        // Returns the text as typed, even when it failed the checks or the dialog was cancelled,
        // so wasCancelled decides whether it may be used.
        return regionNameTextField.getText();
    }

    /**
     * @return String
     */
    public String getNote() {
        return regionNotesTextArea.getText();
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        regionNameTextField = new JTextField();
        nameErrorText = new JLabel();
        jLabel5 = new JLabel();
        jScrollPaneNotes = new RTextScrollPane();
        regionNotesTextArea = new RSyntaxTextArea();
        applyButton = new JButton();
        cancelButton = new JButton();

        // Closing from the title bar also just disposes, so it reports a cancellation as well.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        jLabel1.setText("Region Name:");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 6, 0, 0);
        getContentPane().add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 142;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 6, 0, 0);
        getContentPane().add(regionNameTextField, gridBagConstraints);

        nameErrorText.setForeground(new Color(255, 0, 0));
        nameErrorText.setText("Name not possible");
        gridBagConstraints = new GridBagConstraints();
        // Column 9 puts the message to the right of the name field, which spans columns 2 to 5.
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 15;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 12, 0, 6);
        getContentPane().add(nameErrorText, gridBagConstraints);

        jLabel5.setText("Region Notes:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(12, 6, 0, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        regionNotesTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
        regionNotesTextArea.setColumns(20);
        regionNotesTextArea.setLineWrap(true);
        regionNotesTextArea.setRows(3);
        regionNotesTextArea.setTabSize(4);
        regionNotesTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        jScrollPaneNotes.setViewportView(regionNotesTextArea);
        jScrollPaneNotes.setLineNumbersEnabled(true);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 24;
        // This is the only component with nonzero weights, so it alone takes any extra space when
        // the dialog is resized.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 330;
        gridBagConstraints.ipady = 49;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jScrollPaneNotes, gridBagConstraints);

        applyButton.setText("OK");
        // The lambda only forwards the event; the checks live in applyButtonActionPerformed.
        applyButton.addActionListener(evt -> applyButtonActionPerformed(evt));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 14;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(applyButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(evt -> cancelButtonActionPerformed(evt));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 19;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(cancelButton, gridBagConstraints);

        pack();
    }

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        StateNameValidator validator = new StateNameValidator();
        // Both an empty field and "two words" get the first message, since whitespace and
        // emptiness share one check.
        String name = regionNameTextField.getText();
        // Checks run in this order and only the first failure is shown.
        if (validator.containsWhitespace(name) || name.isEmpty()) {
            showNameError("Region name must not contain spaces and must not be empty");
        } else if (validator.containsSpecialChar(name)) {
            showNameError("Region name must not contain special chars");
        } else if (validator.firstCharIsFigure(name)) {
            showNameError("First character must not be a figure");
        } else {
            // Set before dispose() so the caller sees the accepted result when setVisible returns.
            wasCanceled = false;
            dispose();
        }
    }

    // The dialog is packed again so the whole message fits.
    private void showNameError(String text) {
        // Replaces any earlier message, so only the problem with the latest attempt is shown and
        // the dialog stays open for another try.
        nameErrorText.setText(text);
        nameErrorText.setVisible(true);
        pack();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // wasCanceled is still true here, because it is set false only right before the dispose on
        // the accepted path.
        dispose();
    }

    private JButton applyButton;
    private JButton cancelButton;
    private JLabel jLabel1;
    private JLabel jLabel5;
    private RTextScrollPane jScrollPaneNotes;
    private JLabel nameErrorText;
    private JTextField regionNameTextField;
    private RSyntaxTextArea regionNotesTextArea;
}
