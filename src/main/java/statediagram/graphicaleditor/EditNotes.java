/*
 * A dialog that shows a note in a plain-text editor and reports whether the user confirmed it. A
 * caller builds it, fills the text through setNote or the long constructor, shows it, and
 * afterwards reads wasCancelled and getNote. The wasCanceled flag starts true and only the OK
 * handler clears it. Escape, the Cancel button and closing the window just dispose the dialog, so
 * each of those exits reports a cancel.
 */
package statediagram.graphicaleditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * This dialog allows the user to display and change a note.
 */
public final class EditNotes extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true so that every way of closing except the OK button counts as a cancel. Nothing
	 * sets it back to true, so a reused instance keeps false once OK was clicked.
	 */
	boolean wasCanceled = true;

	/**
	 * 
	 * @return false only if the OK button was clicked
	 */

	public boolean wasCancelled() {
		return wasCanceled;
	}

	public EditNotes(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		addEscHandler();
	}

	/**
	 * Switches the note area to plain text with no syntax highlighting and turns on the
	 * line-number gutter of its scroll pane.
	 */
	public void setLanuage(MainView mainView) {
		stateNotesTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
		jScrollPaneNotes.setLineNumbersEnabled(true);
	}

	/**
	 * Creates the dialog showing the given notes
	 */
	public EditNotes(java.awt.Frame parent, boolean modal, String id, String folder, String source, String target,
			int index, String notes) {
		super(parent, modal);
		initComponents();
		stateNotesTextArea.setText(notes);

		addEscHandler();

	}

	/**
	 * Binds Escape on the root pane with WHEN_IN_FOCUSED_WINDOW, so the key works whichever child
	 * has focus. The action disposes without touching wasCanceled, so Escape reports a cancel.
	 */
	void addEscHandler() {

		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");

		getRootPane().getActionMap().put("Cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	public void setNote(String note) {
		stateNotesTextArea.setText(note);
	}

	/**
	 * Reads the text area directly, so the caller gets the edited text whether or not OK was
	 * clicked; check wasCancelled first to decide whether to keep it.
	 */
	public String getNote() {
		return stateNotesTextArea.getText();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jLabel5 = new javax.swing.JLabel();
		jScrollPaneNotes = new org.fife.ui.rtextarea.RTextScrollPane();
		stateNotesTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
		applyButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		// Closing the window disposes it just as Cancel does, leaving wasCanceled true.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		// Rows 8, 9 and 11 hold the label, the notes and the buttons. GridBagLayout gives rows and
		// columns without components no size, so the large indices only fix relative order.
		getContentPane().setLayout(new java.awt.GridBagLayout());

		jLabel5.setText("State Notes:");
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 8;
		gridBagConstraints1.gridwidth = 13;
		gridBagConstraints1.ipadx = 267;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(6, 6, 0, 0);
		getContentPane().add(jLabel5, gridBagConstraints1);

		stateNotesTextArea.setColumns(20);
		stateNotesTextArea.setLineWrap(true);
		stateNotesTextArea.setRows(3);
		stateNotesTextArea.setTabSize(4);
		stateNotesTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
		jScrollPaneNotes.setViewportView(stateNotesTextArea);
		java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 9;
		gridBagConstraints5.gridwidth = 24;
		// The notes area is the only weighted component, so it takes all extra space when the
		// dialog is resized. Its ipadx and ipady enlarge its minimum and preferred size.
		gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints5.ipadx = 330;
		gridBagConstraints5.ipady = 49;
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.weighty = 1.0;
		gridBagConstraints5.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(jScrollPaneNotes, gridBagConstraints5);

		applyButton.setText("OK");
		applyButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				applyButtonActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		// OK and Cancel each span five columns, starting at 14 and 19, so they sit side by side
		// under the right part of the 24-column notes area.
		gridBagConstraints2.gridx = 14;
		gridBagConstraints2.gridy = 11;
		gridBagConstraints2.gridwidth = 5;
		gridBagConstraints2.gridheight = 2;
		gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints2.insets = new java.awt.Insets(10, 10, 10, 10);
		getContentPane().add(applyButton, gridBagConstraints2);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 19;
		gridBagConstraints3.gridy = 11;
		gridBagConstraints3.gridwidth = 5;
		gridBagConstraints3.gridheight = 2;
		gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints3.insets = new java.awt.Insets(10, 10, 10, 10);
		getContentPane().add(cancelButton, gridBagConstraints3);

		// Sizes the dialog from the components' preferred sizes, so it must run after every
		// component has been added.
		pack();
	}

	private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {

		// Cleared before dispose so the flag already reads false when the dialog closes.
		wasCanceled = false;
		this.dispose();
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.dispose();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {

	}

	private javax.swing.JButton applyButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JLabel jLabel5;
	private org.fife.ui.rtextarea.RTextScrollPane jScrollPaneNotes;
	private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea stateNotesTextArea;
}
