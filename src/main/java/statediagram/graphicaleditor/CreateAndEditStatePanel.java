/*
 * Builds a dialog for creating a new state or editing an existing one. It holds a name field,
 * syntax-highlighted editors for entry, do and exit code, a notes area, history and rank
 * selectors, and a color button. Both constructors first build the widgets in initComponents, then
 * fill the rank combo through handleRank and bind Escape; the editing constructor also preloads
 * the fields and records the original name. OK runs the name checks and clears wasCanceled only
 * when they all pass, while Cancel, Escape and the window close button dispose with wasCanceled
 * still true. Callers read the outcome through wasCancelled and the getters, and the color travels
 * as a six-digit hex string held in the color field.
 */
package statediagram.graphicaleditor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

@SuppressWarnings({"unchecked", "serial"})
public class CreateAndEditStatePanel extends JDialog {
    private static final long serialVersionUID = 1L;

    // Starts true and is set false only on the successful OK path, so every other way of closing
    // the dialog reports a cancel.
    boolean wasCanceled = true;
    // Six hex digits RRGGBB without a leading '#', or empty when no color has been set or chosen;
    // the empty string makes setSetColorButtonColor return without painting.
    String color = "";

    // Names already taken by other states; it must be non-null before OK is pressed, because
    // applyButtonActionPerformed calls contains on it.
    List<String> usedNames = null;
    // When true the uniqueness check on OK lets the state keep its original name.
    boolean editState = false;
    // Name the state had when the edit dialog was opened; null when creating.
    private String originalName = null;

    // True unless OK passed validation; read it after the dialog has been disposed.
    public boolean wasCancelled() {
        return wasCanceled;
    }

    // Paints the color button by reading the stored value as three two-digit hex pairs, for
    // example "ff8000" gives r=255, g=128, b=0. A non-empty value must have all six digits, since
    // substring reads up to index 6.
    void setSetColorButtonColor() {
        if (this.color.length() ==0)
            return;
        long r = Long.parseLong(this.color.substring(0, 2),16);
        long g = Long.parseLong(this.color.substring(2,4),16);
        long b = Long.parseLong(this.color.substring(4,6),16);
        jButtonSetColor.setBackground(new Color((int)r, (int)g, (int)b));
    }


    // Constructor for a new state: editState stays false, so every name in usedNames is rejected
    // on OK. initComponents must run before nameErrorText and rankComboBox are touched, because it
    // is what creates them.
    public CreateAndEditStatePanel(java.awt.Frame parent, boolean modal, List<String> ranks, String rank, List<String> usedNames) {
        super(parent, modal);
        this.parent = parent;
        this.usedNames = usedNames;
        initComponents();
        nameErrorText.setVisible(false);
        addEscHandler();
        handleRank(ranks, rank);
    }

    // Takes the syntax style from the view's code-generation language and applies it to the entry,
    // do and exit editors with folding on; the notes area is forced to plain text and all four
    // scroll panes show line numbers. It needs the widgets from initComponents, so call it after
    // construction.
    public void setLanuage(MainView view){
        actionTextArea.setSyntaxEditingStyle(view.translateCodegenLangageToRSyntaxOne());
        entryTextArea.setSyntaxEditingStyle(view.translateCodegenLangageToRSyntaxOne());
        exitTextArea.setSyntaxEditingStyle(view.translateCodegenLangageToRSyntaxOne());
        actionTextArea.setCodeFoldingEnabled(true);
        entryTextArea.setCodeFoldingEnabled(true);
        exitTextArea.setCodeFoldingEnabled(true);
        stateNotesTextArea.setSyntaxEditingStyle("text/plain");
        jScrollPaneNotes.setLineNumbersEnabled(true);
        jScrollPaneExit.setLineNumbersEnabled(true);
        jScrollPaneEntry.setLineNumbersEnabled(true);
        jScrollPaneDo.setLineNumbersEnabled(true);
    }

    /**
     * creates new CreateAndEditStatePanel
     *
     * @param frame     Frame as parent
     * @param modal     Modal
     * @param name      String
     * @param entryCode String
     * @param exitCode  String
     * @param doCode    String
     * @param history   int
     * @param note      String
     */

    public CreateAndEditStatePanel(java.awt.Frame frame, boolean modal, String name, String entryCode, String exitCode, String doCode, int history, String note,

                                   List<String> ranks, String rank, List<String> usedNames) {
        super(frame, modal);
        this.usedNames = usedNames;
        // Set before any OK press so an existing state may keep its current name.
        editState = true;
        originalName = name;
        // The setters below write into widgets that initComponents creates, so it has to come
        // first.
        initComponents();
        nameErrorText.setVisible(false);
        stateNameTextField.setText(name);
        entryTextArea.setText(entryCode);
        exitTextArea.setText(exitCode);
        actionTextArea.setText(doCode);
        stateNotesTextArea.setText(note);
        // Maps the history code to the combo index, whose items run No History, History, Deep
        // History, so getHistory hands back the same code; any other value, such as 5 or -1, falls
        // back to index 0.
        if (history == 2) {
            historySelection.setSelectedIndex(2);
        } else if (history == 1) {
            historySelection.setSelectedIndex(1);
        } else {
            historySelection.setSelectedIndex(0);
        }
        handleRank(ranks, rank);
        addEscHandler();
    }

    /**
     * @return selected color as string without "#" in front
     */
    public String getSelectedColor() {
        // Returns the empty string when no color has been set or chosen.
        return color;
    }

    /**
     * sets the selected color as hex string (6 chars) without '#' in front
     */

    public void setSelectedColor(String color) {
        // Repaints the button straight away; an empty string clears the stored color but leaves
        // the button's current background as it was.
        this.color = color;
        setSetColorButtonColor();
    }

    // Rebuilds the rank combo with "None" first by inserting it at index 0 of the list passed in,
    // so the caller's own list grows by one entry and must accept insertion. The combo is filled
    // in list order, so indexOf on the list equals the combo index: ranks [A, B] with rank "B"
    // becomes [None, A, B] and index 2 is selected. A rank not in the list selects None, and a
    // duplicated name selects its first occurrence.
    private void handleRank(List<String> ranks, String rank) {
        rankComboBox.removeAllItems();
        ranks.add(0, "None");
        for (String rankName : ranks) {
            rankComboBox.addItem(rankName);
        }
        if (ranks.contains(rank)) {
            int indexOf = ranks.indexOf(rank);
            rankComboBox.setSelectedIndex(indexOf);
        } else {
            rankComboBox.setSelectedIndex(0);
        }
    }

    // Escape closes the dialog
    void addEscHandler() {
        // Bound with WHEN_IN_FOCUSED_WINDOW so Escape works whichever child holds focus; the
        // action only disposes, leaving wasCanceled true.
        getRootPane()
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");

        getRootPane().getActionMap().put("Cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    /**
     * @return string rank name
     */

    public String getRank() {
        // The "None" entry reads back as an empty string, compared ignoring case, so a rank
        // literally named "none" also comes back empty.
        if (rankComboBox.getSelectedItem().toString().equalsIgnoreCase("None"))
            return "";
        return rankComboBox.getSelectedItem().toString();
    }

    /**
     * @return string state name
     */

    public String getStateName() {
        // Like the getters below, this reads the widget directly, so it returns whatever is on
        // screen even after Cancel; check wasCancelled before using the values.
        return stateNameTextField.getText();
    }

    /**
     * @return string of entry code
     */

    public String getEntryCode() {
        return entryTextArea.getText();
    }

    /**
     * @return string of exit code
     */

    public String getExitCode() {
        return exitTextArea.getText();
    }

    /**
     * @return string of do code
     */

    public String getActionCode() {
        return actionTextArea.getText();
    }

    /**
     * @return String
     */
    public String getNote() {
        return stateNotesTextArea.getText();
    }

    /**
     * @return int state history (0= no history; 1= shallow history; 2= deep history)
     */

    public int getHistory() {
        // The combo index is the history code itself, as set up in the editing constructor.
        return historySelection.getSelectedIndex();
    }

    // Creates every widget and places it in one GridBagLayout: row 0 name and error label, rows 2
    // to 9 alternating labels and the entry, do, exit and notes editors, row 10 history and Set
    // Color, row 11 rank, row 12 OK and Cancel.
    private void initComponents() {

        jLabel5 = new JLabel();
        jScrollPaneNotes = new RTextScrollPane();
        stateNotesTextArea = new RSyntaxTextArea();
        jLabel4 = new JLabel();
        jLabel3 = new JLabel();
        jLabel2 = new JLabel();
        historySelection = new JComboBox<>();
        jLabel1 = new JLabel();
        stateNameTextField = new JTextField();
        applyButton = new JButton();
        cancelButton = new JButton();
        nameErrorText = new JLabel();
        jScrollPaneEntry = new RTextScrollPane();
        entryTextArea = new RSyntaxTextArea();
        jScrollPaneDo = new RTextScrollPane();
        actionTextArea = new RSyntaxTextArea();
        jScrollPaneExit = new RTextScrollPane();
        exitTextArea = new RSyntaxTextArea();
        rankComboBox = new JComboBox<>();
        historyTextLabel = new JLabel();
        rankTextLabel = new JLabel();
        jButtonSetColor = new JButton();

        // Closing through the window frame just disposes, so wasCanceled stays true exactly as
        // with Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        jLabel5.setText("State Notes:");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 13;
        gridBagConstraints.ipadx = 267;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 0, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        stateNotesTextArea.setColumns(20);
        stateNotesTextArea.setLineWrap(true);
        stateNotesTextArea.setRows(3);
        stateNotesTextArea.setTabSize(4);
        stateNotesTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        jScrollPaneNotes.setViewportView(stateNotesTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 24;
        // Each of the four editor panes gets fill BOTH with weight 1.0 on both axes, so extra
        // dialog space is shared equally among them while labels and controls keep their size.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Internal padding enlarges the pane beyond the text area's own size, giving each editor a
        // usable default height and width when pack runs.
        gridBagConstraints.ipadx = 330;
        gridBagConstraints.ipady = 49;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jScrollPaneNotes, gridBagConstraints);

        jLabel4.setText("Exit Code:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 13;
        gridBagConstraints.ipadx = 279;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 6, 0, 0);
        getContentPane().add(jLabel4, gridBagConstraints);

        jLabel3.setText("Action/Do Code:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 13;
        gridBagConstraints.ipadx = 237;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        getContentPane().add(jLabel3, gridBagConstraints);

        jLabel2.setText("Entry Code:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(12, 6, 0, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        // The position of each item is the integer history code exchanged with callers, so
        // reordering these strings would change what getHistory returns and what the editing
        // constructor preselects.
        historySelection.setModel(new DefaultComboBoxModel<>(new String[]{"No History", "History", "Deep History"}));
        historySelection.setToolTipText("History Selector");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(historySelection, gridBagConstraints);

        jLabel1.setText("State Name:");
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
        getContentPane().add(stateNameTextField, gridBagConstraints);

        applyButton.setText("OK");
        // OK does not close the dialog by itself; applyButtonActionPerformed decides after
        // validating the name.
        applyButton.addActionListener(evt -> applyButtonActionPerformed(evt));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 14;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(applyButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(evt -> cancelButtonActionPerformed(evt));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 19;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(cancelButton, gridBagConstraints);

        // Red label hidden by both constructors until a name check fails; each failure replaces
        // its text with the specific reason.
        nameErrorText.setForeground(new Color(255, 0, 0));
        nameErrorText.setText("Name not possible");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 15;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 12, 0, 6);
        getContentPane().add(nameErrorText, gridBagConstraints);

        entryTextArea.setColumns(1);
        entryTextArea.setRows(3);
        entryTextArea.setTabSize(4);
        entryTextArea.setCodeFoldingEnabled(true);
        entryTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        jScrollPaneEntry.setViewportView(entryTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 24;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 330;
        gridBagConstraints.ipady = 49;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jScrollPaneEntry, gridBagConstraints);

        actionTextArea.setColumns(20);
        actionTextArea.setRows(3);
        actionTextArea.setTabSize(4);
        actionTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        jScrollPaneDo.setViewportView(actionTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 24;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 330;
        gridBagConstraints.ipady = 49;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jScrollPaneDo, gridBagConstraints);

        exitTextArea.setColumns(20);
        exitTextArea.setRows(3);
        exitTextArea.setTabSize(4);
        exitTextArea.setMinimumSize(new java.awt.Dimension(3, 16));
        jScrollPaneExit.setViewportView(exitTextArea);
        exitTextArea.getAccessibleContext().setAccessibleName("exitTextArea");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 24;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 330;
        gridBagConstraints.ipady = 49;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jScrollPaneExit, gridBagConstraints);

        // Starting model holding only None; handleRank clears it and loads the real ranks right
        // after construction.
        rankComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"None"}));
        rankComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rankComboBoxActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(rankComboBox, gridBagConstraints);

        historyTextLabel.setText("History");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        getContentPane().add(historyTextLabel, gridBagConstraints);

        rankTextLabel.setText("Rank");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        getContentPane().add(rankTextLabel, gridBagConstraints);


        jButtonSetColor.setText("Set Color");
        jButtonSetColor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSetColorActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 14;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(jButtonSetColor, gridBagConstraints);
        jButtonSetColor.getAccessibleContext().setAccessibleName("jColorButton");
        // Sizes the dialog from the preferred sizes and padding set above, so a widget added later
        // would need another pack.
        pack();
    }


    // A failed check leaves the dialog open with the error label showing, so the user can correct
    // the name and press OK again. Example: editing a state named Idle with usedNames holding Idle
    // and Run, keeping Idle passes the uniqueness check while renaming to Run fails it; in a
    // create dialog Idle fails too.
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        StateNameValidator validator = new StateNameValidator();
        // The text is not trimmed, so surrounding spaces reach the checks unchanged.
        String name = stateNameTextField.getText();
        // Checks run in this order and only the first failure is shown. When editing, the state's
        // current name is exempt from the uniqueness check.
        if (usedNames.contains(name) && (!editState || !name.equals(originalName))) {
            nameErrorText.setText("State name not unique. Change name!");
            nameErrorText.setVisible(true);
        } else if (validator.containsWhitespace(name) || name.isEmpty()) {
            nameErrorText.setText("State name must not contains spaces and must not be empty");
            nameErrorText.setVisible(true);
        } else if (validator.containsSpecialChar(name)) {
            nameErrorText.setText("State name must not contain special chars");
            nameErrorText.setVisible(true);
        } else if (validator.firstCharIsFigure(name)) {
            nameErrorText.setText("First character must not be a figure");
            nameErrorText.setVisible(true);
        } else {
            // The only place that marks the dialog as accepted.
            wasCanceled = false;
            dispose();
        }
    }

    // Disposes without touching wasCanceled, so the caller sees a cancel.
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {

        dispose();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
    }

    private void rankComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }

    // Opens the chooser on the button's current background and, unless the user cancels and null
    // comes back, stores the choice as RRGGBB. Each channel is padded to two hex digits so the
    // string stays six characters for setSetColorButtonColor: red 10 becomes "a" and then "0a",
    // while 255 stays "ff".
    private void jButtonSetColorActionPerformed(java.awt.event.ActionEvent evt) {
        Color newColor = JColorChooser.showDialog(this,
                "Choose Background Color",
                jButtonSetColor.getBackground());
        if (newColor == null) return;
        String rStr = Integer.toHexString(newColor.getRed());
        if (rStr.length() < 2) rStr = "0" + rStr;
        String gStr = Integer.toHexString(newColor.getGreen());
        if (gStr.length() < 2) gStr = "0" + gStr;
        String bStr = Integer.toHexString(newColor.getBlue());
        if (bStr.length() < 2) bStr = "0" + bStr;
        setSelectedColor(rStr + gStr + bStr);
    }


    // Widgets created in initComponents; none of them exists until it has run.
    private JButton applyButton;
    private JButton cancelButton;
    private RSyntaxTextArea actionTextArea;
    private JComboBox<String> historySelection;
    private JLabel historyTextLabel;
    private JButton jButtonSetColor;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private RTextScrollPane jScrollPaneDo;
    private RTextScrollPane jScrollPaneEntry;
    private RTextScrollPane jScrollPaneExit;
    private RTextScrollPane jScrollPaneNotes;
    private RSyntaxTextArea entryTextArea;
    private RSyntaxTextArea exitTextArea;
    private JLabel nameErrorText;
    private JComboBox<String> rankComboBox;
    private JLabel rankTextLabel;
    private JTextField stateNameTextField;
    private RSyntaxTextArea stateNotesTextArea;

    private Frame parent;


}
