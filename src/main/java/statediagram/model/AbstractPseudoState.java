package statediagram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * abstract parent class for all pseudo states used in state diagrams.
 */
public abstract class AbstractPseudoState extends State {

	private static final long serialVersionUID = 1L;

	/**
	 * a list of transition ids ending in this state.
	 */
	protected List<String> incomingTransitionIds = new ArrayList<String>();

	/**
	 * a list of transition ids starting from this state.
	 */
	protected List<String> outgoingTransitionIds = new ArrayList<String>();

	/**
	 * @return a list of ids (as string) of the incoming transitions.
	 */
	public List<String> getIncomingTransitionIds() {
		// Returns the live list, so changes made by callers alter this state's transitions.
		return incomingTransitionIds;
	}

	public void removeIncomingTransition(String id) {
		// Removes only the first matching id; an id added twice stays once.
		this.incomingTransitionIds.remove(id);
	}

	public void removeOutgoingTransition(String id) {
		this.outgoingTransitionIds.remove(id);

	}

	public void addIncomingTransition(String transId) {
		// There is no duplicate check, so the same id can be added more than once.
		this.incomingTransitionIds.add(transId);
	}

	public List<String> getOutgoingTransitions() {
		return this.outgoingTransitionIds;
	}

	public void addOutgoingTransition(String transId) {
		this.outgoingTransitionIds.add(transId);
	}

}
