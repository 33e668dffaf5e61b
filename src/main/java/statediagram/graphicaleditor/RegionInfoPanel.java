/*
 * A read-only panel showing the name and note of a region picked in the state tree. The
 * constructor builds the layout and turns on line numbers, and setMainView stores the main window
 * and sets the note area to plain text. updateDisplayedData refreshes both fields from a Region
 * each time it is called.
 */
package statediagram.graphicaleditor;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

import statediagram.model.Region;

/**
 * This class shows some properties of a selected region (non leaf state) in the
 * state tree of the main window.
 * 
 *
 */
public class RegionInfoPanel extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;
	MainView mainView;

	/** Creates new form RegionInfoPanel */
	public RegionInfoPanel() {
		initComponents();
		// Runs after initComponents, because that method creates the scroll pane.
		jScrollPaneNotes.setLineNumbersEnabled(true);
	}

	/**
	 * Stores the main window, then switches the note area to plain text with no syntax
	 * highlighting.
	 */
	public void setMainView(MainView mainView) {
		this.mainView = mainView;
		setLanuage();
	}

	private void setLanuage() {

		regionNotesTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);

	}

	/**
	 * r must not be null, since its note and name are read directly. The area is cleared first and
	 * then filled with the region's note, and the name label replaces whatever was shown before.
	 */
	public void updateDisplayedData(Region r) {
		regionNotesTextArea.setText(null);
		regionNotesTextArea.setText(r.getNote());
		regionName.setText(r.getName());

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jLabel1 = new javax.swing.JLabel();
		regionName = new javax.swing.JLabel();
		jLabel5 = new javax.swing.JLabel();
		jScrollPaneNotes = new org.fife.ui.rtextarea.RTextScrollPane();
		regionNotesTextArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();

		setMinimumSize(new java.awt.Dimension(100, 121));
		setPreferredSize(new java.awt.Dimension(200, 500));
		java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
		// Zero-width content columns alternate with 5-pixel spacer columns, and rows 1 and 3 have
		// a 5-pixel minimum height. The title sits in row 0 with the name at column 10, the notes
		// label in row 2 and the notes area in row 3, which grows to fit it.
		layout.columnWidths = new int[] { 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0 };
		layout.rowHeights = new int[] { 0, 5, 0, 5, 0 };
		setLayout(layout);

		jLabel1.setText("Properties of region:");
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 5;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 7, 0, 7);
		add(jLabel1, gridBagConstraints1);

		regionName.setText("jLabel3");
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 10;
		gridBagConstraints2.gridy = 0;
		add(regionName, gridBagConstraints2);

		jLabel5.setText("Region Notes:");
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.gridwidth = 15;
		gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints4.insets = new java.awt.Insets(6, 7, 0, 7);
		add(jLabel5, gridBagConstraints4);

		// The scroll pane and text area are disabled and the area is not editable, so the note can
		// only be viewed here.
		jScrollPaneNotes.setEnabled(false);
		jScrollPaneNotes.setNextFocusableComponent(regionNotesTextArea);

		regionNotesTextArea.setEditable(false);
		regionNotesTextArea.setColumns(20);
		regionNotesTextArea.setLineWrap(true);
		regionNotesTextArea.setRows(3);
		regionNotesTextArea.setTabSize(4);
		regionNotesTextArea.setToolTipText("Code executed when the state is left");
		regionNotesTextArea.setEnabled(false);
		regionNotesTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
		jScrollPaneNotes.setViewportView(regionNotesTextArea);

		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.gridwidth = 14;
		gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints3.ipadx = 215;
		gridBagConstraints3.ipady = 23;
		gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints3.weightx = 0.5;
		// The notes area is the only weighted component, so any extra panel space goes to it.
		gridBagConstraints3.weighty = 0.5;
		gridBagConstraints3.insets = new java.awt.Insets(0, 7, 0, 7);
		add(jScrollPaneNotes, gridBagConstraints3);
	}

	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel5;
	private org.fife.ui.rtextarea.RTextScrollPane jScrollPaneNotes;
	private javax.swing.JLabel regionName;
	private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea regionNotesTextArea;
}
