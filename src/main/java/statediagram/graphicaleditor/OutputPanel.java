/*
 * A panel with a read-only plain-text output area, a Clear toolbar button and a status row showing
 * project path, config path, language and port. Callers feed text through append, appendTimerInfo
 * or appendString. append routes text containing M10 or M20 to appendError, which splits it into
 * lines and puts a warning icon beside lines with M10 or M20 and an error icon beside lines with
 * E10 or E20. Every appended piece ends in a newline, and the icons stay on their lines until
 * clear removes icons and text together. The status labels are set independently by their setters.
 */
package statediagram.graphicaleditor;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.Gutter;

/**
 * This class implements an output panel where text is displayed. The following
 * information is shown on the panel: The project path, the config file path,
 * the language of the currently selected simulation configuration and a port
 * number.
 * 
 * Text areas are filled with the results of the simulation process.
 * 
 *
 */
public class OutputPanel extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * The gutter of the output scroll pane, taken in the constructor. appendError and clear add
	 * and remove line icons through it.
	 */
	private Gutter gutter = null;
	private ImageIcon errorIcon = null;
	private ImageIcon warningIcon = null;

	/**
	 * Creates new form OutputPanel
	 */
	public OutputPanel() {
		initComponents();

		// The gutter is read only after initComponents has created the scroll pane. Enabling the
		// icon row header is what lets the gutter paint the tracking icons.
		gutter = outputTextScrollPane.getGutter();
		gutter.setBookmarkingEnabled(true);
		// Paint icons in the gutter
		outputTextScrollPane.setIconRowHeaderEnabled(true);
		gutter.setBookmarkingEnabled(true); // Turn on bookmarks...

		// To add tracking icons
		errorIcon = new ImageIcon(getClass().getResource("/statediagram/simulator/images/error16x16.gif"));
		warningIcon = new ImageIcon(getClass().getResource("/statediagram/simulator/images/warning16x16.gif"));

		outputTextBox.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);
		outputTextScrollPane.setLineNumbersEnabled(true);
	}

	/**
	 * Appends error text or a text output to the output text area. If the text
	 * contains M10 or M20 it is passed to appendError, which marks the
	 * affected lines with icons in the gutter of the output text area.
	 * 
	 * @param text
	 *            the output text, can contain several lines
	 */

	public void append(String text) {

		// Null text is not dropped: it appears as the line "Unknown error".
		if (text != null) {
			// The check is on the whole text, so lines with E10 or E20 get an error icon only when
			// they arrive in a text that also contains M10 or M20. Otherwise the text is appended
			// without icons.
			if (text.contains("M10") || text.contains("M20")) {
				appendError(text);
			} else {
				appendString(text, null);
			}

		} else {
			appendString("Unknown error", null);
		}

	}

	public void appendError(String errorb) {
		// Splits on the platform line separator, so each piece is appended as its own line and can
		// get its own icon. A text using a different separator stays one piece.
		String[] lines = errorb.split(System.getProperty("line.separator"));
		String error;
		for (String outerror : lines) {
			error = outerror;
			appendString(error, null);

			if (error.contains("M10") || error.contains("M20")) {

				try {
					int lastLine = outputTextBox.getLineCount();
					gutter.addLineTrackingIcon(lastLine - 2, warningIcon);
				} catch (BadLocationException e1) {

				}

			} else if (error.contains("E10") || error.contains("E20")) {
				try {
					int lastLine = outputTextBox.getLineCount();
					gutter.addLineTrackingIcon(lastLine - 2, errorIcon);
				} catch (BadLocationException e1) {

				}

			}
		}
	}

	public void appendTimerInfo(String outputText) {
		appendString(outputText, null);
	}

	/**
	 * Each call inserts the text plus one newline at the end of the document with the given
	 * attributes. Null text appears as "null", and any insertion failure is ignored.
	 */
	public void appendString(String outputText, AttributeSet attrSet) {
		Document doc = outputTextBox.getDocument();
		try {
			doc.insertString(doc.getLength(), outputText + "\n", attrSet);

		} catch (Exception ble) {
		}
	}

	/**
	 * Clears the output text area
	 */
	public void clear() {
		gutter.removeAllTrackingIcons();
		outputTextBox.setText("");
	}

	/**
	 * Moves the caret to the end of the document, just after the last appended newline.
	 */
	public void setCaretPosition() {
		outputTextBox.setCaretPosition(outputTextBox.getDocument().getLength());
	}

	public void setConfigPathText(String text) {
		configPathText.setText(text);
	}

	public void setProjectPathText(String text) {
		projectPathText.setText(text);
	}

	public void setPort(int text) {
		String txt = Integer.toString(text);
		// The label renders HTML, so the entity shows as a symbol before the number. For example,
		// port 8080 gives "<html><tag>&#8694; 8080 </tag></html>".
		String symb = "<html><tag>&#8694; " + txt + " </tag></html>";
		port.setText(symb);
	}

	public void setLanguage(String language) {
		languageJLabel.setText(language);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jToolBar1 = new javax.swing.JToolBar();
		clearButton = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		projectPathLabel = new javax.swing.JLabel();
		configPathLabel = new javax.swing.JLabel();
		projectPathText = new javax.swing.JLabel();
		configPathText = new javax.swing.JLabel();
		jLabel1 = new javax.swing.JLabel();
		languageJLabel = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		port = new javax.swing.JLabel();
		outputTextScrollPane = new org.fife.ui.rtextarea.RTextScrollPane();
		outputTextBox = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();

		setToolTipText("");
		setPreferredSize(new java.awt.Dimension(400, 100));
		// The panel is a single GridBagLayout column: toolbar in row 0, output area in row 1 and
		// status panel in row 2. The gridy values fix this order, whatever order the components
		// are added in.
		setLayout(new java.awt.GridBagLayout());

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);

		clearButton.setText("Clear");
		clearButton.setFocusable(false);
		clearButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		clearButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		clearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				clearButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(clearButton);

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.ipadx = 352;
		gridBagConstraints1.ipady = 3;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new java.awt.Insets(4, 0, 4, 0);
		add(jToolBar1, gridBagConstraints1);

		jPanel1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
		java.awt.GridBagLayout jPanel1Layout = new java.awt.GridBagLayout();
		// Zero-width content columns alternate with 5-pixel spacer columns, so the components sit
		// at even indices from 0 to 20 with a gap between neighbours.
		jPanel1Layout.columnWidths = new int[] { 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0, 5, 0 };
		jPanel1Layout.rowHeights = new int[] { 0 };
		jPanel1.setLayout(jPanel1Layout);

		projectPathLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		projectPathLabel.setText("Project:  ");
		projectPathLabel.setEnabled(false);
		projectPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
		java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
		gridBagConstraints21.gridx = 0;
		gridBagConstraints21.gridy = 0;
		jPanel1.add(projectPathLabel, gridBagConstraints21);
		projectPathLabel.getAccessibleContext().setAccessibleName("projectFile");

		configPathLabel.setText("Config File:  ");
		configPathLabel.setEnabled(false);
		configPathLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
		java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 6;
		gridBagConstraints7.gridy = 0;
		gridBagConstraints7.anchor = java.awt.GridBagConstraints.EAST;
		// configPathLabel and the two path text labels are the only weighted cells, so extra width
		// is shared among them while the language and port labels keep their natural size.
		gridBagConstraints7.weightx = 0.5;
		jPanel1.add(configPathLabel, gridBagConstraints7);
		configPathLabel.getAccessibleContext().setAccessibleName("configFile");

		java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 2;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints6.weightx = 0.5;
		jPanel1.add(projectPathText, gridBagConstraints6);
		projectPathText.getAccessibleContext().setAccessibleName("projectFileText");

		java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
		gridBagConstraints8.gridx = 8;
		gridBagConstraints8.gridy = 0;
		gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints8.weightx = 0.5;
		jPanel1.add(configPathText, gridBagConstraints8);
		configPathText.getAccessibleContext().setAccessibleName("configPathText");

		jLabel1.setText("Language:");
		jLabel1.setEnabled(false);
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 12;
		gridBagConstraints3.gridy = 0;
		jPanel1.add(jLabel1, gridBagConstraints3);

		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 14;
		gridBagConstraints2.gridy = 0;
		jPanel1.add(languageJLabel, gridBagConstraints2);

		jLabel2.setText("Port:");
		jLabel2.setEnabled(false);
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 18;
		gridBagConstraints4.gridy = 0;
		jPanel1.add(jLabel2, gridBagConstraints4);

		java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.gridx = 20;
		gridBagConstraints5.gridy = 0;
		jPanel1.add(port, gridBagConstraints5);

		java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 2;
		// A gridheight of -1 is GridBagConstraints.RELATIVE.
		gridBagConstraints9.gridheight = -1;
		gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.ipady = 1;
		gridBagConstraints9.anchor = java.awt.GridBagConstraints.SOUTHWEST;
		gridBagConstraints9.insets = new java.awt.Insets(2, 4, 6, 4);
		add(jPanel1, gridBagConstraints9);

		// The user cannot edit the area; text enters only through appendString's document inserts,
		// and clear empties it.
		outputTextBox.setEditable(false);
		outputTextScrollPane.setViewportView(outputTextBox);

		java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 1;
		gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints10.ipadx = 1;
		gridBagConstraints10.ipady = 1;
		// Only the output area has weight in both directions, so it takes all extra space when the
		// panel is resized.
		gridBagConstraints10.weightx = 1.0;
		gridBagConstraints10.weighty = 1.0;
		gridBagConstraints10.insets = new java.awt.Insets(0, 5, 0, 5);
		add(outputTextScrollPane, gridBagConstraints10);
	}

	/**
	 * The Clear button runs the same clear that callers use, removing icons and text.
	 */
	private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
		clear();

	}

	private javax.swing.JButton clearButton;
	private javax.swing.JLabel configPathLabel;
	private javax.swing.JLabel configPathText;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JLabel languageJLabel;
	private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea outputTextBox;
	private org.fife.ui.rtextarea.RTextScrollPane outputTextScrollPane;
	private javax.swing.JLabel port;
	private javax.swing.JLabel projectPathLabel;
	private javax.swing.JLabel projectPathText;
}
