/*
 * Tree cell renderer for the event list that shows each event node with one of two icons, chosen
 * by whether its TreeNode reports an inner transition. The root and nodes without a TreeNode keep
 * the default icon and styling set by DefaultTreeCellRenderer.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import statediagram.simulator.TreeNode;

/**
 *
 * @ingroup treeview
 */
public class EventTreeRenderer extends DefaultTreeCellRenderer {

   
    private static final long serialVersionUID = 1L;
    ImageIcon transitionIcon, innerTransitionIcon;

    public EventTreeRenderer() {
        // Both icons are loaded once from absolute classpath paths. Swing calls the same renderer
        // instance for every cell, so they are reused for every row.
        transitionIcon = new ImageIcon(this.getClass().getResource("/statediagram/simulator/images/Transition.gif"));
        innerTransitionIcon = new ImageIcon(this.getClass().getResource("/statediagram/simulator/images/InnerTransition.gif"));
    }

    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass sets the text, colours and default icon first; the branches below only
        // swap the icon.
        super.getTreeCellRendererComponent(
                tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode) {

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // The root "Events" node keeps the default folder-style icon.
            if (node.isRoot()) {
                return this;
            } else {
                Object nodeUserData = node.getUserObject();
                if (nodeUserData instanceof TreeNode) {
                    if (((TreeNode) nodeUserData).isInnerTransition()) {
                        setIcon(innerTransitionIcon);
                    } else {
                        setIcon(transitionIcon);
                    }
                }

                return this;
            }
        }
        return this;
    }
}
