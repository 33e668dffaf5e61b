/*
 * Lets the user rename tree entries in place. isCellEditable allows editing for non-initial,
 * non-root states, choices and regions. getTreeCellEditorComponent fills a text field with the
 * entry's current label, and getCellEditorValue checks the typed name and writes it into the
 * model. A name is applied only if the validator accepts it, it differs from the old name, and no
 * state already has it (states and regions are also checked against region names). Each applied
 * rename signals a model change through the main view of the owning StateChartTree2. A rejected
 * name is dropped without notice.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import statediagram.graphicaleditor.DataStore;
import statediagram.graphicaleditor.StateNameValidator;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;

/*
Cell editor that renames states, choices and regions of the tree and applies the new name to the model
 */

public class StateChartTreeNodeEntryEditor extends DefaultCellEditor 
{
	public StateChartTreeNodeEntryEditor(JTree tree,DataStore dataStore) 
	{
		super(new JTextField());
		this.tree = tree;
		this.dataStore = dataStore;
	}
	private DataStore dataStore;
	private JTree tree;

	/**
	 * Entry being edited; getTreeCellEditorComponent sets it and getCellEditorValue reads it, so
	 * they must run in that order.
	 */
	private StateChartTreeNode entry;
	/**
	 * The text field given to the superclass constructor, which DefaultCellEditor keeps as
	 * editorComponent.
	 */
	private JTextField box = (JTextField) editorComponent;

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) 
	{
		entry = (StateChartTreeNode)((DefaultMutableTreeNode) value).getUserObject();
		box.setText(entry.toString());
		
		return box;
	}

	public Object getCellEditorValue() 
	{
		String name = box.getText();
		
		if (entry.getNodeType() == StateChartTreeNode.NodeType.STATE)
		{
			Model aModel = dataStore.getSinelaboreModel(entry.getState().getId());

			String oldName = entry.getState().getName();

			// A new state name is checked against states and regions across the whole root model,
			// not only the state's own model.
			IState foundState = dataStore.getSinelaboreRootModel().getStateFromNameConsideringRegions(name,dataStore.getSinelaboreRootModel());
			Region foundRegion = dataStore.getSinelaboreRootModel().isRegionNameUsed(name);
			StateNameValidator v = new StateNameValidator();
			if (foundState == null && v.isValid(name))
			{
				if (foundRegion == null)
					if (!oldName.equals(name)) //only if name has changed
					{
						// The model is renamed first, then the state object itself. Both happen
						// only when the name really changes.
						aModel.renameState(entry.getState(), name);
						
						entry.getState().setName(name);

						((StateChartTree2)tree).getMainView().signalModelChange("Rename State");
					}
			}
		} else
		if (entry.getNodeType() == StateChartTreeNode.NodeType.CHOICE)
		{
			Model aModel = dataStore.getSinelaboreModel(entry.getId());

			String oldName = entry.getChoice().getName();

			// A new choice name is checked only against states in the choice's own model.
			IState foundState = aModel.getStateFromNameConsideringRegions(name,aModel);
			StateNameValidator v = new StateNameValidator();
			if (foundState == null && v.isValid(name))
			{
				if (!oldName.equals(name)) //only if name has changed
				{
					entry.getChoice().setName(name);
		
					((StateChartTree2)tree).getMainView().signalModelChange("Rename Choice");
				}
			}
		} else
		{
			// Any kind other than STATE or CHOICE is treated as a region here.
			Model aModel = dataStore.getSinelaboreModel(entry.getRegion().getId());

			String oldName = entry.getRegion().getName();

			Region foundRegion = aModel.isRegionNameUsed(name);
			IState foundState = dataStore.getSinelaboreRootModel().getStateFromNameConsideringRegions(name,dataStore.getSinelaboreRootModel());
			StateNameValidator v = new StateNameValidator();
			if (foundRegion == null && v.isValid(name) && !oldName.equals(name) && foundState == null)
			{
				aModel.renameRegion(entry.getRegion(), name);
				
				((StateChartTree2)tree).getMainView().signalModelChange("Rename Region");
			}
		}		
		// Returns the same entry whether or not a rename was applied; the tree then shows the
		// label that toString gives.
		return entry;
	}

	public boolean isCellEditable(EventObject event) {

		// Only a mouse event over a node can start editing; any other event returns false.
		boolean editable = false;
		if (event instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) event;
			TreePath path = tree.getPathForLocation(mouseEvent.getX(),
					mouseEvent.getY());
			if (path != null) {
				Object node = path.getLastPathComponent();
				if ((node != null) && (node instanceof DefaultMutableTreeNode)) 
				{
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
					StateChartTreeNode sourceObject = (StateChartTreeNode)treeNode
							.getUserObject();
					
					// && binds tighter than ||, so this reads as a non-initial, non-root state, or
					// any choice; transitions fall through and stay not editable.
					if (sourceObject.getNodeType() == StateChartTreeNode.NodeType.STATE
							&& !sourceObject.getState().isInitial() && !treeNode.isRoot() || 
							sourceObject.getNodeType() == StateChartTreeNode.NodeType.CHOICE)
						editable = true;
					else if (sourceObject.getNodeType() == StateChartTreeNode.NodeType.REGION)
						editable = true;
				}
			}
		}

		return editable;
	}
}
