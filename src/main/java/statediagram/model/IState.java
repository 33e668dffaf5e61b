package statediagram.model;

import java.util.List;

/**
 * Read and edit view of a state node: hierarchy, history mode, entry/exit/action code and display
 * attributes such as note, rank and color.
 */
public interface IState {
	/**
	 * defines all possible contents of the <code>history</code> attribute of a
	 * {@link State}
	 */
	public enum History {
		/**
		 * no history at all, or history not specified
		 */
		NO,

		/**
		 * just one level of history
		 */
		FLAT,

		/**
		 * full history with as many levels as there are substates
		 */
		DEEP
	}

	public void setHistory(History history);

	public History getHistory();

	public boolean hasSubstate();

	public boolean isHistoryState();

	public String getName();

	public List<IState> getChildren();

	/**
	 * the attribute <code>history</code> is equal to DEEP
	 * 
	 * @return
	 */
	public boolean hasDeepHistory();

	public IState getParent();

	public boolean isInitial();

	public String getId();

	/**
	 * @return true if this state has regions
	 */
	public boolean hasRegions();

	/**
	 * @return Instance of Regions for this class or NULL if no regions are
	 *         found
	 */
	public Regions getRegions();

	/**
	 * Generators emit these bodies only when the matching hasExit, hasEntry or hasAction returns
	 * true.
	 */
	public String getOnExit();

	public String getOnEntry();

	public String getAction();

	public void setOnEntry(String string);

	public void setOnExit(String string);

	public void setAction(String string);

	public String getConstraints();

	public void setConstraints(String constraints);

	public boolean isFinal();

	public void setHistoryFlag();

	public boolean hasEntry();

	public boolean hasExit();

	public boolean hasAction();

	public boolean hasNote();

	public String getNote();

	public boolean hasRank();

	public String getRank();

	public void setRank(String text);

	public boolean hasColor();

	public String getColor();

	public void setColor(String text);

	public void clearAction();

	public void addChild(IState newState);

	public void setParent(IState bestParent);

	public void removeChild(IState state);

	public void removeChildren();

	public void setName(String name);

	public void clearOnEntry();

	public boolean hasConstraint();

	public void clearOnExit();

	public void setNote(String decodeText);

	public void setNoHistory();

	public void setHasDeepHistory();

	/**
	 * @return a local/programmer friendly version of the name which doesn't
	 *         contain characters preventing compilation.
	 */
	public String getCookedName();

}
