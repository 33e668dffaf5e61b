package statediagram.model;

import java.util.List;

/**
 * This class can be used to have a regional Region included in a parent State, which can be cloned. During cloning
 * we can then re-map the region specific cloned states and transitions into the parent state object correctly.
 *
 */
public class RegionDecorator implements IState
{
	// The decorated state, which is part of a region object
	IState decoratedState = null;
	// The parent region object, which will be referenced.
	Region  region = null;
	
	// Rank direction, empty by default
	String rank = "";
	
	// Store the state color
	private String color;


	/**
	 * Constructor
	 */
	public RegionDecorator(Region region, IState decoratedState)
	{
		// Name and parent come from the region, and rank and color are stored in this object.
		// Everything else goes to the decorated state.
		super();
		this.decoratedState = decoratedState;
		this.region = region;
	}

	/*
	 * D E C O R A T E D   F U N C T I O N S
	 */

	@Override
	public void setHistory(History h) {
		// Goes through this object's setters, so the flags end up on the decorated state. Any
		// value other than DEEP or FLAT clears both flags.
		if(h==History.DEEP)
			setHasDeepHistory();
		else if(h==History.FLAT)
			setHistoryFlag();
		else 
			setNoHistory();
		
	}

	@Override
	public History getHistory() {
		// Deep history takes precedence when both flags are set.
		if(hasDeepHistory())
			return History.DEEP;
		else if(isHistoryState())
			return History.FLAT;
		else 
			return History.NO;
	}

	@Override
	public boolean hasSubstate() {
		return decoratedState.hasSubstate();
	}

	/*
	 * D E L E G A T E D   F U N C T I O N S
	 */
	@Override
	public boolean isHistoryState() {
		return decoratedState.isHistoryState();
	}

	@Override
	public String getName() {
		// The name is the region's. setName changes the decorated state's name, not this value.
		return region.getName();
	}

	@Override
	public List<IState> getChildren() {
		return decoratedState.getChildren();
	}

	@Override
	public boolean hasDeepHistory() {
		return decoratedState.hasDeepHistory();
	}
	
	@Override
	public State getParent() {
		// The parent is the region's parent. setParent writes to the decorated state instead.
		return region.getParent();
	}

	@Override
	public boolean isInitial() {
		return decoratedState.isInitial();
	}

	@Override
	public String getId() {
		return decoratedState.getId();
	}

	@Override
	public boolean hasRegions() {
		// This MUST be delegated.
		return decoratedState.hasRegions();
	}

	@Override
	public Regions getRegions() {
		return decoratedState.getRegions();
	}

	@Override
	public String getOnExit() {
		return decoratedState.getOnExit();
	}

	@Override
	public String getOnEntry() {
		return decoratedState.getOnEntry();
	}

	@Override
	public String getAction() {
		return decoratedState.getAction();
	}

	@Override
	public void setOnEntry(String entryAction) {
		decoratedState.setOnEntry(entryAction);
	}

	@Override
	public void setOnExit(String exitAction) {
		decoratedState.setOnExit(exitAction);
	}

	@Override
	public void setAction(String action) {
		decoratedState.setAction(action);
	}

	@Override
	public String getConstraints() {
		return decoratedState.getConstraints();
	}

	@Override
	public void setConstraints(String constraints) {
		decoratedState.setConstraints(constraints);
	}

	@Override
	public boolean isFinal() {
		return decoratedState.isFinal();
	}

	@Override
	public void setHistoryFlag() {
		decoratedState.setHistoryFlag();
	}

	@Override
	public boolean hasEntry() {
		return decoratedState.hasEntry();
	}

	@Override
	public boolean hasExit() {
		return decoratedState.hasExit();
	}

	@Override
	public boolean hasAction() {
		return decoratedState.hasAction();
	}

	@Override
	public boolean hasNote() {
		return decoratedState.hasNote();
	}
	
	@Override
	public String getNote() {
		return decoratedState.getNote();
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
		// Color starts as null here, unlike in State, so hasColor checks for null as well.
		return color;
	}

	@Override
	public void setColor(String color) {
		this.color = color;
	}
	
	@Override
	public boolean hasColor() {
		return color != null && !color.isEmpty();
	}

	@Override
	public void clearAction() {
		decoratedState.clearAction();
	}

	@Override
	public void addChild(IState child) {
		decoratedState.addChild(child);
	}

	@Override
	public void setParent(IState parent) {
		decoratedState.setParent(parent);
	}

	@Override
	public void removeChild(IState state) {
		decoratedState.removeChild(state);
	}

	@Override
	public void setName(String name) {
		decoratedState.setName(name);
	}

	@Override
	public void clearOnEntry() {
		decoratedState.clearOnEntry();
	}

	@Override
	public boolean hasConstraint() {
		return decoratedState.hasConstraint();
	}

	@Override
	public void clearOnExit() {
		decoratedState.clearOnExit();
	}

	@Override
	public void setNote(String note) {
		decoratedState.setNote(note);
	}

	@Override
	public void setNoHistory() {
		decoratedState.setNoHistory();
	}

	@Override
	public void setHasDeepHistory() {
		decoratedState.setHasDeepHistory();
	}

	@Override
	public String getCookedName() {
		// The cooked name comes from the decorated state, not from the region name.
		return decoratedState.getCookedName();
	}

	@Override
	public void removeChildren() {
		decoratedState.removeChildren();
	}


}
