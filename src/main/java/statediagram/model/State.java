package statediagram.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Natural order is by raw name.
 */
public class State implements IState,Serializable, Comparable<IState>
{

	private static final long serialVersionUID = 7394026135547959393L;
	/**
	 * The sub states of this state
	 */
	private final List<IState> children = new ArrayList<IState>();
	
	/**
	 * This refers to the super state, i.e. we allow sub states
	 */
	IState parent = null;

	/**
	 * Mark a state as initial, i.e. it has a transition from the start block
	 */
	private boolean stateIsInitial = false;
	/**
	 * Mark a state as final
	 */
	private boolean stateIsFinal = false;
	
	private StateName stateName = new StateName();
	
	/**
	 * A reference to the id. Only internal. Do not use outside of statediagram.model
	 */
	private String stateId = null;
	
	/**
	 * A state can have one or more onEntry actions
	 */
	private String onEntry = null;
	
	/**
	 * A state can have one or more on exit actions
	 */
	private String onExit = null;
	
	/**
	 * A state can have many  actions - this should be a value, which goes to Do/Action field
	 */
	private String action = null;
	
	/**
	 * The note starts empty rather than null, because addedToNote calls isEmpty on it.
	 */
	private String note = "";
	
	// Rank direction, empty by default
	private String rank = "";
	
	// Store the state color
	private String color = "";
	
	/** 
	 * One  or more regions
	 */
	private Regions regions;
	private String constraints = null;
	/**
	 * A backward reference to a state from simulation
	 */
	private IState simState = null;
	
	/**
	 * Indicates, whether a state was declared as state history for or the machine, or machine ('flat history').
	 * Must be false for start and stop states, because history pseudo states must be directly under common parent 
	 *
	 */
	private boolean hasHistory = false;

	/**
	 * Indicates, whether a state was declared with deep history for or the machine, or machine ('deep history').
	 * Must be false for start and stop states, because history pseudo states must be directly under common parent. 
	 *
	 */
	private boolean hasDeepHistory = false;

	/**
	 * Indicates, whether a state has substates, i.e. if the children list contains at least one element. This gives
	 * unified access for both IState and RegionDecorator objects. Since RegionDecorator objects can be either a region
	 * or a sub-state, we need to have this tiny check here. Regions are not taken into account here; use
	 * State.hasRegions() for that.
	 */
	private boolean hasSubstates = false;
	
	@Override
	public boolean hasRegions() {		
		if(regions==null)
			return false;
		return regions.size()>0;
	}
	
	/**
	 * Check, whether we have regions. Thereby, we traverse down into children-states if this state itself does not have regions
	 *
	 * @return
	 */
	public boolean hasRegionsHierachical() {		
		if(hasRegions())
			return true;
		// The search ends at the first child that has regions or a region below it. A child reporting
		// substates must be a State because of the cast.
		for(IState s:children)
		{
			if(s.hasRegions())
				return true;
			if(s.hasSubstate() && ((State)s).hasRegionsHierachical())
				return true;
		}
		return false;
		
	}
	
	@Override
	public Regions getRegions() {		
		return regions;
	}
	
	public void addRegion(Region r)
	{
		if(r!=null)
		{
			// The regions list is created on the first non-null add. Until then getRegions returns
			// null and hasRegions returns false.
			if(this.regions==null)
				this.regions = new Regions();
			this.regions.add(r);
		}
	}
	
	// TODO: Make this private
	/**
	 * We only should allow removal of regions using the removeRegion from 
	 * the parent composite State object - otherwise we would end up not updating the 
	 * right pointers in the tree
	 * @param r
	 */
	public void removeRegion(Region r)
	{
		if(r!=null)
		{
			// The region's tree contents are cleared before the region is dropped from the list.
			r.removeDownwardsStatesAndTransitions(r.getTree().getRoot(), true);
			this.regions.remove(r);
		}
	}
	
	@Override
	public void addChild(IState state)
	{
		// Adding a child also sets its parent pointer. hasSubstates follows the child list: it is
		// set here and cleared when the list becomes empty.
		state.setParent(this);
		this.children.add(state);
		hasSubstates=true;
	}
	
	@Override
	public void removeChild(IState state)
	{
		// This will just do nothing if the child disappeared...
		children.remove(state);
		// Just in case...
		if(children.isEmpty())
			hasSubstates=false;
	}

	@Override
	public void removeChildren()
	{
		children.clear();
		hasSubstates=false;
	}

	@Override
	public boolean hasSubstate() {
		return hasSubstates;
	}

	public State (String name)
	{
		super();
		this.parent = null;
		this.stateName = new StateName(name);
	}
	
	public State (String name, String id, boolean isInitial)
	{
		super();
		this.stateName = new StateName(name);
		this.stateId = id;
		this.stateIsInitial = isInitial;
	}

	public State()
	{
		super();
	}

	@Override
	public void setHistory(History h) {
		if(h==History.DEEP)
			setHasDeepHistory();
		else if(h==History.FLAT)
		{
			hasDeepHistory = false;
			setHistoryFlag();
		}
		else 
			setNoHistory();
		
	}

	@Override
	public History getHistory() {
		if(hasDeepHistory())
			return History.DEEP;
		else if(isHistoryState())
			return History.FLAT;
		else 
			return History.NO;
	}

	@Override
	public void setNoHistory()
	{
		// Be sure to clear both
		hasHistory = false;
		hasDeepHistory = false;
	}

	@Override
	public boolean isHistoryState()
	{
		return hasHistory;
	}

	@Override
	public void setHistoryFlag()
	{
		hasHistory = true;
	}
	
	@Override
	public void setName(String name)
	{
		stateName = new StateName(name);
	}
	
	public void setId(String id)
	{
		stateId = id;
	}
	
	public void setAsInitial()
	{
		stateIsInitial = true;
	}
	
	public void setAsFinal()
	{
		stateIsFinal = true;
	}
	
	/**
	 * Null or empty input is ignored. Other input is appended on a new line, e.g. "a" then "b"
	 * gives "a\nb". Use clearOnEntry to replace instead.
	 */
	@Override
	public void setOnEntry(String s)
	{
		if(s==null)
			return;
		if(s.isEmpty())
			return;
		// Multiple onEntries might be defined. So,
		// if we have more than one entry, lets copy the current entries, add a new line
		// and the add the new entry to the new string.
		if (onEntry==null)
		{
			onEntry = s;
		}
		else
		{
			onEntry += "\n";
			onEntry += s;
		}
	}

	@Override
	public void clearOnEntry()
	{
		onEntry = null;
	}

	@Override
	public void setOnExit(String s)
	{
		if(s==null)
			return;
		if(s.isEmpty())
			return;
		if (onExit==null)
		{
			onExit = s;
		}
		else
		{
			// If the action was pre-defined, we don't want to override it, rather
			// we append to it.
			onExit += "\n";
			onExit += s;
		}
	}

	@Override
	public void clearOnExit()
	{
		onExit = null;
	}

	/**
	 * Same appending rule as setOnEntry: null or empty is ignored, anything else is added on a new
	 * line.
	 */
	@Override
	public void setAction(String action) 
	{
		if(action==null)
			return;
		if(action.isEmpty())
			return;
		if (this.action==null)
			this.action = action;
		else{
			this.action += "\n";
			this.action += action;
		}
	}
	
	@Override
	public void clearAction()
	{
		this.action = null;
	}


	@Override
	public String getAction()
	{
		return this.action;
	}

	public String getId()
	{
		return this.stateId;
	}
	
	public String getName()
	{
		return this.stateName.getRawName();
	}
	
	public String getCookedName()
	{
		// Without a parent the raw name is returned.
		if(getParent()!=null)
			return this.stateName.getCookedName(getParent().getName());
		return this.stateName.getRawName();
	}
	
	
	public boolean isInitial()
	{
		return this.stateIsInitial;
	}
	
	public boolean isFinal()
	{
		return this.stateIsFinal;
	}

	public String getOnEntry()
	{
		return this.onEntry;
	}
	
	public String getOnExit()
	{
		return this.onExit;
	}
	
	public IState getSimState()
	{
		return this.simState;
	}
	public void setSimState(IState s)
	{
		this.simState = s;
	}

	@Override
	public List<IState> getChildren() 
	{
		return this.children;
	}

	@Override
	public IState getParent() {
		return parent;
	}
	
	@Override
	public void setParent(IState s) {
		this.parent = s;
	}

	@Override
	public boolean hasDeepHistory() {
		return hasDeepHistory;
	}
	
	@Override
	public void setHasDeepHistory()
	{
		hasDeepHistory = true;
	}

	@Override
	public boolean hasAction() {
		if (action==null)
			return false;
		if(action.length()>0)
			return true;
		return false;
	}
	
	@Override
	public boolean hasEntry() {
		if (this.onEntry==null)
			return false;
		if(onEntry.length()==0)
			return false;
		else 
			return true;
	}

	@Override
	public boolean hasNote() {
		if (this.note==null)
			return false;
		if(note.length()==0)
			return false;
		else 
			return true;
	}
	
	@Override
	public String getRank() {
		return rank;
	}

	@Override
	public void setRank(String rankStyle) {
		rank = rankStyle;
	}
	
	@Override
	public boolean hasRank() {
		return !rank.isEmpty();
	}

	@Override
	public String getColor() {
		return color;
	}

	@Override
	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public boolean hasColor() {
		// Color starts empty, so this is false until a color is set.
		return !color.isEmpty();
	}	

	
	@Override
	public boolean hasExit()
	{
		if (this.onExit==null)
			return false;
		if(onExit.length()==0)
			return false;
		else 
			return true;
	}

	@Override
	public boolean hasConstraint()
	{
		if (this.constraints==null)
			return false;
		if(constraints.length()==0)
			return false;
		else 
			return true;
	}

	@Override
	public String toString()
	{
		return getName();
	}
	
	/**
	 * Set the complete note
	 * @param note
	 */
	@Override
	public void setNote(String note)
	{
		this.note = note;
	}
	
	/**
	 * Text is concatenated without a separator, e.g. "a" then "b" gives "ab".
	 */
	public void addedToNote(String note)
	{
		if(this.note.isEmpty())
			this.note = note;
		else
			this.note += note;
	}

	/**
	 * Get the complete note
	 * @return
	 */
	@Override
	public String getNote()
	{
		return this.note;
	}
	
	/**
	 * Get the constraints
	 * @return
	 */
	@Override
	public String getConstraints()
	{
		return this.constraints;
	}
	 
	/**
	 * Same appending rule as setOnEntry: null or empty is ignored, anything else is added on a new
	 * line.
	 */
	public void setConstraints(String s)
	{	
		if(s==null)
			return;
		if(s.isEmpty())
			return;
		if(this.constraints==null)
			this.constraints = s;
		else
		{
			this.constraints += "\n";
			// If the constraint was pre-defined, we don't want to override it, rather
			// we append to it.
			this.constraints += s;
		}
	}
	
	/**
	 * Compares this object with the specified object for order.  Returns a negative integer, zero, or a positive integer as this object is 
	 * less than, equal to, or greater than the specified object.
	 * Just make all sorted according to names
	 */
	public int compareTo(IState o) 
	{
	    // This is a case-sensitive comparison of raw names.
	    return this.getName().compareTo(o.getName());
	}
}
