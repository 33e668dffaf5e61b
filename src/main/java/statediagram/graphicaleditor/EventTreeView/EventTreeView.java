/*
 * Shows a Swing panel whose tree lists events as leaves under a single root. Each leaf carries the
 * event name and a text naming the states the event starts at. setEvents rebuilds the leaves from
 * a map of event name to state names, sorted by name, records the names in eventsInTree and
 * expands every row; EventTreeViewRenderer draws the leaves from their EventStateNameInfo. A right
 * click on a row opens a popup whose item copies either that leaf's event name or, for the root,
 * the whole eventsInTree list to the system clipboard. The constructor runs initComponents first,
 * because the listener and renderer are attached to the eventTree it creates.
 */
package statediagram.graphicaleditor.EventTreeView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class EventTreeView extends JPanel {
	JPopupMenu popup;
	JMenuItem copyItem;
	/**
	 * Event names in the order their leaves were added; the root's copy action puts its toString,
	 * such as "[go, stop]", on the clipboard.
	 */
	List<String> eventsInTree = new ArrayList<String>(); 
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by model, setEvents and findEvent; setEvents edits its children directly.
	 */
	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Event Overview");
	DefaultTreeModel model = new DefaultTreeModel(rootNode);
	private JTree eventTree;
	private JScrollPane eventTreeScrollPane;
	
	/**
	 * Recurses into every child path before expanding parent, so the whole subtree below the
	 * starting path ends up expanded.
	 */
	private void expandAll(JTree tree, TreePath parent) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();

		if (node.getChildCount() >= 0) {
			Enumeration<?> e = node.children();
			while (e.hasMoreElements()) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path);
			}
		}
		tree.expandPath(parent);
	}	

	public EventTreeView() {
		initComponents();

		eventTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int selRow = eventTree.getRowForLocation(e.getX(), e.getY());
				// -1 means the click hit no row, so there would be no path to read on the next
				// line.
				if(selRow == -1) return;
				
				final DefaultMutableTreeNode node	= (DefaultMutableTreeNode) eventTree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();
				final Object userObject				= node.getUserObject();
				
				// Only a right click builds a fresh popup; node and userObject are final so the
				// menu item's listener acts on the row that was clicked.
				if (!SwingUtilities.isLeftMouseButton(e) && SwingUtilities.isRightMouseButton(e)) {					
					popup = new JPopupMenu();
					copyItem = new JMenuItem("Copy Event Text");
					popup.add(copyItem);
					copyItem.addMouseListener(new MouseAdapter() {
						public void mouseReleased(MouseEvent point) {
							// The cast holds because setEvents adds only children whose user
							// object is an EventStateNameInfo.
							if(node.isLeaf() && !node.isRoot()){
								String copyString = ((EventStateNameInfo) userObject).event; 
								if(copyString != null){
									StringSelection stringSelection = new StringSelection(copyString);
									Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
									clpbrd.setContents(stringSelection, null);									
								}
							}else if(node.isRoot()){
								StringSelection stringSelection = new StringSelection(eventsInTree.toString());
								Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
								clpbrd.setContents(stringSelection, null);									
							}
						}
					});
					popup.show((JComponent) e.getSource(), e.getX(), e.getY());
				}
			}
		});
		ToolTipManager.sharedInstance().registerComponent(eventTree);
		eventTree.setCellRenderer(new EventTreeViewRenderer());
	}
	
	/**
	 * Clearing first makes each call replace the previous content. Example: {"stop"->[S2],
	 * "go"->[S1]} gives leaves go then stop, with go's state text "starts at [S1]".
	 */
	public void setEvents(Map<String, Set<String>> eventMap){
		rootNode.removeAllChildren();
		eventsInTree.clear();
		
		List<String> events = new ArrayList<String>(eventMap.keySet());
		Collections.sort(events);
	    
		for(String eventName: new LinkedHashSet<String>(events)){
			// findEvent only sees leaves added earlier in this pass, so each name gets one leaf.
			if(!findEvent(eventName)){
				final String stateNames = eventMap.get(eventName).toString();
				DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(new EventStateNameInfo(eventName, "starts at " +stateNames)); 
				rootNode.add(childNode);
				eventsInTree.add(eventName);
			}
		}		

		expandAll(eventTree, new TreePath(rootNode));
		// The nodes were changed directly rather than through model events; updateUI refreshes the
		// tree so the rebuilt rows show.
		eventTree.updateUI();
	}
	
	/**
	 * Linear scan of the root's children, returning true on the first leaf whose event equals
	 * eventName.
	 */
	private boolean findEvent(String eventName){
		int childCount = model.getChildCount(rootNode);
		for(int i=0;i < childCount;i++){
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)model.getChild(rootNode, i);
			EventStateNameInfo ifo = (EventStateNameInfo)childNode.getUserObject();
			if(ifo.event.equals(eventName))
				return true;
		}
		return false;
	}

	private void initComponents() {
		eventTreeScrollPane = new JScrollPane();
		eventTree = new JTree();

		this.setBorder(BorderFactory.createTitledBorder(""));
		this.setMinimumSize(new java.awt.Dimension(0, 0));
		this.setPreferredSize(new java.awt.Dimension(500, 100));
		this.setLayout(new java.awt.GridBagLayout());

		eventTreeScrollPane.setMinimumSize(new java.awt.Dimension(0, 0));
		eventTree.setModel(model);
		eventTree.setAutoscrolls(true);
		eventTree.setMaximumSize(null);
		eventTree.setScrollsOnExpand(true);
		eventTreeScrollPane.setViewportView(eventTree);

		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5); 
		this.add(eventTreeScrollPane, gridBagConstraints);
	}
	
		/**
		 * User object of each leaf: event is the name shown and copied, stateNames the tooltip
		 * text.
		 */
		public class EventStateNameInfo{
			EventStateNameInfo(String e, String s){
				event = e;
				stateNames = s;
			}
			String event;
			String stateNames;
		}
			
}
