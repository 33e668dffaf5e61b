/*
 * Chooses the icon and tooltip for each row of the state chart tree from the kind of
 * StateChartTreeNode in that row, reading state and transition details from the DataStore set by
 * setMainView. The root row, and rows whose user object is not a StateChartTreeNode, keep the
 * default look from DefaultTreeCellRenderer. State and transition rows need setMainView to have
 * been called first, because they look up their model through dataStore.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import statediagram.graphicaleditor.DataStore;
import statediagram.model.IState;

/*
The Renderer class for the tree view 
Maps the node types to GIF icons for display
 */

public class StateChartTreeRenderer extends DefaultTreeCellRenderer 
{
	private static final long serialVersionUID = 985656L;
	
	/**
	 * Set by setMainView and null until then.
	 */
	DataStore dataStore;
	
	public StateChartTreeRenderer() 
	{
		super();
	}

	  /**
	   * Icons are loaded from classpath resources once, when the renderer is built.
	   */
	  ImageIcon simpleStateIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/SimpleState.gif"));
	  ImageIcon simpleStateShallowHistoryIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/SimpleStateShallowHistory.gif"));
	  ImageIcon simpleStateDeepHistroryIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/SimpleStateDeepHistory.gif"));	  
	  ImageIcon transitionIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/Transition.gif"));
	  ImageIcon transitionErrorIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/TransitionError.gif"));	  
	  ImageIcon innerTransitionIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/InnerTransition.gif"));
	  ImageIcon choiceIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/Decision.gif"));	  
	  ImageIcon initStateIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/Initial.gif"));
	  ImageIcon finalStateIcon = 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/FinalState.gif"));
	  ImageIcon regionStateIcon= 
		  new ImageIcon( getClass().getResource("/statediagram/simulator/images/Region.gif"));
	   
	  public void setMainView(DataStore aDataStore)
	  {
		  dataStore = aDataStore;
	  }
	  
	  public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) 
	  {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		// The same component draws every row, so a tooltip left from an earlier row is cleared
		// first.
		setToolTipText(null);
		
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) value;

		if (n.isRoot())
		  return this;
		

		Object userObject = n.getUserObject();
		

		if (!(userObject instanceof StateChartTreeNode))
		{
			return this;
		} else
		{
			StateChartTreeNode myNode = (StateChartTreeNode)userObject;

			if (myNode.getNodeType() == StateChartTreeNode.NodeType.REGION)
				this.setIcon(regionStateIcon);
			else
				if (myNode.getNodeType() == StateChartTreeNode.NodeType.STATE)
				{
					String myStateId = myNode.getId();
					// The state icon is chosen in priority order: final, initial, deep history,
					// shallow history, then plain. A state that reports both deep history and
					// isHistoryState gets the deep-history icon.
					IState state = dataStore.getSinelaboreModel(myStateId).getStateFromId(myStateId);
			  
					if (state.isFinal())
					{
						this.setIcon(finalStateIcon);
					}
					else
						if (state.isInitial())
						{
							this.setIcon(initStateIcon);				
						}
						else
							if (state.hasDeepHistory ())
							{
								this.setIcon(this.simpleStateDeepHistroryIcon);
							}
							else
								if (state.isHistoryState () )
								{
									this.setIcon(this.simpleStateShallowHistoryIcon);
								}
								else
								{
									this.setIcon(this.simpleStateIcon);
								}
				} 
				else
					if (myNode.getNodeType() == StateChartTreeNode.NodeType.TRANSITION)
					{ //Check if transition is a normal or inner transition
						//if the target state has been deleted from the 
						//model, show a warning sign
						if (!dataStore.getSinelaboreModel(myNode.getId()).isTransitionTargetPresent(myNode.getTransition()))
						{
							// A transition whose target is not in the model gets the error icon
							// and no tooltip.
							this.setIcon(this.transitionErrorIcon);				
						}
						else
						{ 
							//extend tooltip text								
							setToolTipText(myNode.getTransition().toString());		
							// Inner transitions get their own icon; all others use the plain
							// transition icon.
							if (myNode.getTransition().isInner()) 
							{					
								this.setIcon(this.innerTransitionIcon);
							}					
							else
							{
								this.setIcon(this.transitionIcon);						
							}
						}
					} 
					else
						if (myNode.getNodeType() == StateChartTreeNode.NodeType.CHOICE)
						{
							// A node with no recognised kind keeps the icon that the superclass
							// set.
							this.setIcon(choiceIcon);						
						}	
		}
		// Returns this renderer, set up again for each row.
		return this;
	  }
	}
