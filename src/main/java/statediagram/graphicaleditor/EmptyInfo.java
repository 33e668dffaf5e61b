package statediagram.graphicaleditor;

/**
 * The panel that shows properties when nothing is selected in the state tree.
 *
 * 
 */
public class EmptyInfo extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;

	/** Creates new form EmptyInfo */
	public EmptyInfo() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		jLabel1 = new javax.swing.JLabel();

		setMinimumSize(new java.awt.Dimension(100, 121));
		setPreferredSize(new java.awt.Dimension(200, 500));
		setLayout(new java.awt.GridBagLayout());

		jLabel1.setText("Nothing selected from tree");
		// Disabled only so the text is drawn greyed out.
		jLabel1.setEnabled(false);
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 0.5;
		// The large bottom and right insets push the label into the top-left corner of the panel.
		gridBagConstraints1.insets = new java.awt.Insets(0, 6, 284, 349);
		add(jLabel1, gridBagConstraints1);

	}

	private javax.swing.JLabel jLabel1;
}
