/*
 * Dialog for editing a four-column table of Type, Variable, Default Value and Visibility rows. A
 * caller fills it with setRowData before showing it, then after it closes checks wasCancelled and
 * reads the edited rows through getModel or getTableModel. A right-click popup adds a blank row
 * after the selected one, removes the selected row, or clears the table, and each removal path
 * leaves at least one blank row. Row indices from the sortable view are converted to model indices
 * before the model is changed.
 */
package statediagram.graphicaleditor;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;

public  class TableDialog extends JDialog {
    
    private static final long serialVersionUID = 1L;

    /**
     * Starts true so that Cancel or closing the window by its frame reports a cancel; only the Ok
     * handler sets it false.
     */
    private boolean cancelled = true;
    private final JPopupMenu popupMenu;
    private final JMenuItem menuItemAdd;
    private final JMenuItem menuItemRemove;  
    private final JMenuItem menuItemRemoveAll;
    /**
     * Null until setRowData runs, and replaced by a new model on every call.
     */
    private DefaultTableModel tableModel;
 
    public TableDialog( Dialog dialog,boolean modal) {
       
        super(dialog,modal);
        initComponents();
        // Clicking a column header sorts only the view, which is why the popup actions convert the
        // selected view row to a model row.
        jTable.setAutoCreateRowSorter(true);
        popupMenu = new JPopupMenu();
        menuItemAdd = new JMenuItem("Add New Row");
        menuItemRemove = new JMenuItem("Remove Current Row");
        menuItemRemoveAll = new JMenuItem ("Remove All Rows");
        popupMenu.add(menuItemAdd);  
        popupMenu.add(menuItemRemove);
        popupMenu.add(menuItemRemoveAll);
        // All three items share one handler, which tells them apart by comparing the event source
        // with these fields.
        menuItemAdd.addActionListener(this::popUpMenuActionPerformed);
        menuItemRemove.addActionListener(this::popUpMenuActionPerformed);
        menuItemRemoveAll.addActionListener(this::popUpMenuActionPerformed);

        // The mouse-press listener installed in initComponents selects the row under the pointer,
        // so the row the user right-clicks is the one the popup actions use.
        jTable.setComponentPopupMenu(popupMenu);
        
    }

    private void initComponents() {

        jButtonCancel = new javax.swing.JButton();
        jButtonOk = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOk.setText("Ok");
        jButtonOk.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.setShowGrid(true);
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Buttons sit right-aligned, Cancel before Ok, with a 12-pixel right margin; the table
        // takes the full width and prefers 400 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonCancel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonOk)
                .addGap(12, 12, 12))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        // Table above, preferring 205 pixels of height and taking any extra height; buttons below
        // it.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonCancel)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOk)
                        .addContainerGap())))
            );

        pack();
    }
    
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        cancelled = true;
        dispose();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {
        if (jTable.isEditing()) {
            // Commits a cell still being edited, so text typed without pressing Enter reaches the
            // model before the caller reads it.
            jTable.getCellEditor().stopCellEditing();
        }
        cancelled = false;
        dispose();
    }

    private void jTableMousePressed(MouseEvent evt) {
        
        Point p = evt.getPoint();
        // rowAtPoint gives a view index, and selection also works in view indices, so no
        // conversion is needed here.
        int row = jTable.rowAtPoint(p);
        jTable.setRowSelectionInterval(row, row);

    }
    
    public DefaultTableModel getTableModel() {
        return tableModel;
    }
    
    /**
     * Returns the model's own row vectors: each inner vector holds one row's four cell values in
     * column order.
     */
    public Vector<Vector> getModel(){
        return tableModel.getDataVector();
    }
  
    public void setRowData(Object rowData[][]){
        // Fixes the four column headers; each row of rowData supplies its values in this order.
        String columnNames[] = {"Type","Variable","Default Value","Visibility"};

        tableModel = new DefaultTableModel(rowData,columnNames);

        // An empty input still gets one blank row, since insertNewRow does nothing without a
        // selected row.
        if (rowData.length == 0) {
            addNewRow();
        }
        
        // The model is installed last so the view sees the blank row at once; with auto row
        // sorting on, a new sorter is made for this model.
        jTable.setModel(tableModel);
    }
    
    public boolean wasCancelled(){
        return cancelled;
    }


    private String[] getNewRow(){
        // A fresh array on each call, one empty string per column.
        String columnNames[] = {"","","",""};
        return columnNames;
    }

    private void addNewRow() {
        tableModel.addRow(getNewRow());
    }
   

   public void popUpMenuActionPerformed(ActionEvent evt) {
        // The handler is registered only on the three popup items, so the source is always a
        // JMenuItem.
        JMenuItem menuItem = (JMenuItem)evt.getSource();
        if (menuItem==menuItemAdd) {
            insertNewRow();
        }
        else if (menuItem==menuItemRemove) {
            removeCurrentRow();
        }
        else if (menuItem==menuItemRemoveAll) {
            removeAllRows();
        }
   }

   private void insertNewRow() {
        int selectedRow = jTable.getSelectedRow();
        // Without a selection nothing is inserted. The new row goes just after the selected one in
        // model order: if view row 0 maps to model row 3 in a sorted view, the blank row lands at
        // model index 4.
        if (selectedRow==-1) return;

        /* The selection is a view index; the table may be sorted */
        tableModel.insertRow(jTable.convertRowIndexToModel(selectedRow)+1, getNewRow());    
   }

   private void removeCurrentRow() {
        int selectedRow = jTable.getSelectedRow();
        // Without a selection nothing is removed; otherwise the model row behind the selected view
        // row is deleted.
        if (selectedRow==-1) return;

        /* The selection is a view index; the table may be sorted */
        tableModel.removeRow(jTable.convertRowIndexToModel(selectedRow));
    
        /* Make sure empty table has at least 1 row */
        if (tableModel.getRowCount() == 0)
            addNewRow();
   }
    
    private void removeAllRows() { 
       
        // The count is read once and index 0 removed that many times, since each removal shifts
        // the remaining rows up; for 3 rows, three calls to removeRow(0) empty the model.
        int rowCount = tableModel.getRowCount();
        for(int i=0; i<rowCount; i++) {
           tableModel.removeRow(0); 
        }
      
        // Leaves one blank row, the same rule kept by setRowData and removeCurrentRow.
        addNewRow();
               
    }

    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
   
}
