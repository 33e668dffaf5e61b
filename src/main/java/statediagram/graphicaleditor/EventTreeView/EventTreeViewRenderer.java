/*
 * Draws event tree rows, starting from the default label styling of DefaultTreeCellRenderer.
 * Leaves are then drawn with the event name, a transition icon and the state-name text as their
 * tooltip.
 */
package statediagram.graphicaleditor.EventTreeView;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class EventTreeViewRenderer extends DefaultTreeCellRenderer {
	private static final long	serialVersionUID = 1L;

	/**
	 * Loaded from the classpath once per renderer instance.
	 */
	ImageIcon transitionIcon = new ImageIcon(getClass().getResource("/statediagram/simulator/images/Transition.gif"));
	private static final String SPAN_FORMAT = "<span style='color:%s;'>%s</span>";
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object someObject			= node.getUserObject();

			// One component paints every row, so the tooltip is cleared first; otherwise the root
			// would keep the last leaf's tooltip.
			setToolTipText(null);
			if(node.isLeaf() && !node.isRoot()) {
				setText(((EventTreeView.EventStateNameInfo) someObject).event);
				setIcon(transitionIcon);
				setToolTipText(((EventTreeView.EventStateNameInfo) someObject).stateNames);
			}

		return this;
	}
}
