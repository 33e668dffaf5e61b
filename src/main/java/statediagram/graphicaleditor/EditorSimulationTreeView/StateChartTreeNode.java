/*
 * Wraps one element of a state chart model (a choice, state, transition or region) as a tree entry
 * that stores only the element's kind and id, and looks up names and model objects when asked,
 * through the shared DataStore. The constructor picks the kind from the runtime class of the event
 * object. toString, getId and the getters then branch on that kind. The entry is also a Swing
 * Transferable with one flavor whose transfer data is the entry itself, so a drag hands this same
 * object to the drop target.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import codegen.Configuration;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

import statediagram.graphicaleditor.DataStore;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;

/**
 * Transferable class for drag-and-drop of the state tree node.
 * Describes a state tree entry, which refers to a state, transition,
 * choice or region by its id.
 */
public class StateChartTreeNode implements Transferable , Serializable
{
	private static final long serialVersionUID = -4887289350225960609L;
	private String transitionId;
    private String stateId;
    private String choiceId;
    private NodeType nodeType;
    private String regionId;
	/**
	 * Kind of element this entry refers to; it decides which id fields are set and which branch
	 * toString and getId take.
	 */
	public enum NodeType {STATE,TRANSITION,CHOICE,REGION} 
	
private final DataStore dataStore; 


  /**
   * Flavor whose representation class is this class; it is the only flavor the entry offers for
   * drag and drop.
   */
  final DataFlavor FLAVOR = new DataFlavor( StateChartTreeNode.class, "Tree node" );
  final DataFlavor[] flavors = { FLAVOR };
    
  public StateChartTreeNode(IState state,Object eventData,DataStore dataStore) 
  {
    this.dataStore = dataStore;
	  
    // The checks run in this order and the first match wins, so an object matching several of
    // these classes gets the earliest kind.
    if (Choice.class.isInstance(eventData))
    {
	  choiceId = ((Choice)eventData).getId();
	  nodeType = NodeType.CHOICE;
    }
    else
    if (State.class.isInstance(eventData))
    {		
      stateId = ((State)eventData).getId();
      nodeType = NodeType.STATE;
	}
	// If Transition was provided
    else
    if (Transition.class.isInstance(eventData))

	{			
      transitionId = ((Transition)eventData).getId();
      nodeType = NodeType.TRANSITION;
	}
    else
    if (Region.class.isInstance(eventData))
    {
      // A region entry also keeps, in stateId, the id of the root of the region's tree next to its
      // own region id.
      stateId = ((Region)eventData).getTree().getRoot().getId();
      nodeType = NodeType.REGION;
      regionId = ((Region)eventData).getId();
    }
    else
    {
      // Unknown input leaves nodeType null, so toString falls to its last branch and returns "",
      // and getId returns the null stateId.
      System.out.println("Someone tried to create an unknown EditorTreeNode");
    }

  }
  
  public NodeType getNodeType()
  {
    return nodeType;
  }
  
  public String toString() 
  {
    if (nodeType == NodeType.CHOICE)
    {
      return dataStore.getSinelaboreModel(choiceId).getChoiceWithId(choiceId).getName();
    }
    else
    if (nodeType == NodeType.STATE)
    {
      // A missing model or state gives an empty label instead of an exception; the message prints
      // only in debug mode.
      Model aModel = dataStore.getSinelaboreModel(stateId);
      if (aModel == null)
      {
    	  if (Configuration.getInstance().isDebug())
    		  System.out.println("problem, can't get model for state obj for id "+stateId);
    	  return "";  	  
      }
      IState aState = aModel.getStateFromIdConsideringRegions(stateId);
      if (aState == null)
      {
    	  if (Configuration.getInstance().isDebug())
    		  System.out.println("problem, can't get state obj for id "+stateId);
    	  return "";
      }

      else
      if (aState.isInitial())
        return "Init";
      else	      
        return aState.getName();  
    }
    else
    if (nodeType == NodeType.REGION)
    {
    	Region aRegion = getRegion();
    	if (aRegion == null)
    		return "unknown region";
    
		return aRegion.getName();  

    }
    else
    if (nodeType == NodeType.TRANSITION)
    {
      // Transition
      Transition aTransition = dataStore.getSinelaboreModel(transitionId).getTransitions().getTransitionFromIdReadWrite(transitionId);
      
      // The label is the target state's name, then ": ", then the transition's own text; if the
      // target is missing or the lookup throws, "?" takes the name's place.
      String targetName;
      try
      {
        IState toState = dataStore.getSinelaboreModel(transitionId).getStateFromId(aTransition.getToId());
        if (toState == null)
          targetName = "?";
        else
          targetName = toState.getName();
      }
      catch (Exception e)
      {
        targetName = "?";
      }
      return targetName + ": "+aTransition.toString(); 
    }
    else
    //  Should not happen
    System.out.println("problem, unknown tree node type"+stateId);
    return "";
  }
 
  public IState getState()
  {
	  // Uses getId(), which is stateId for a STATE entry and regionId for a REGION entry.
	  return dataStore.getSinelaboreModel(stateId).getStateFromIdConsideringRegions(getId());
  }
  
  public Region getRegion()
  {
    Region r = (Region) dataStore.getSinelaboreModel(regionId);
    if (r == null)
    {
      System.err.println("Region not found in TreeNode. Report a bug please.");
      return null;
    }
    return r;
  }
  
  public String getStateId()
  {
	  return stateId;
  }
  public Transition getTransition()
  {
    return dataStore.getSinelaboreModel(transitionId).getTransitions().getTransitionFromIdReadWrite(transitionId);
  }
  public String getTransitionId()
      {
      return transitionId;
    }
  public String getChoiceId()
  {
    return choiceId;
  }
  public Choice getChoice()
  {
    return dataStore.getSinelaboreModel(choiceId).getChoiceWithId(getId());
  }

public DataFlavor[] getTransferDataFlavors() 
{
    // Hands out a copy so callers cannot change the entry's flavor array.
    return flavors.clone();
}
  
  public boolean isDataFlavorSupported( DataFlavor flavor ) 
  {
    for( int i=0; i < flavors.length; i++ )
    {
		if (flavor.equals(flavors[i]))
			return true;
    }
    return false;      
  }
  
public Object getTransferData( DataFlavor flavor )
		throws UnsupportedFlavorException, IOException 
{
    // Only the first (and only) flavor is accepted, and the transfer data is this entry.
    if (flavor.equals(flavors[0]))
      return this;
    else
      throw new UnsupportedFlavorException( flavor );
}

/**
 * Returns the id that matches the kind; with no kind set it falls back to stateId.
 */
public String getId()
{
	if (nodeType == NodeType.CHOICE)
	{
		return choiceId;
	}
	else
	if (nodeType == NodeType.STATE)
	{
		return stateId;
	}
	else
		if (nodeType == NodeType.TRANSITION)
		{
			return transitionId;
		}
		else
			if (nodeType == NodeType.REGION)
			{
				return regionId;
			}
			else
				return stateId;
}

/**
 * Returns the top-level model, unlike getSinelaboreModel, which is looked up by an element id.
 */
public Model getSinelaboreRootModel()
{
	return dataStore.getSinelaboreRootModel();
}

}
