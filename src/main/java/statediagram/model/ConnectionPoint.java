package statediagram.model;

/**
 * Contains all data to identify a connection point, i.e the entry or exit state
 * and the state machine it belongs to.
 */
public class ConnectionPoint {

	/**
	 * Both fields start null, and nothing here checks that they refer to an existing point.
	 */
	String referencedEntryExitPoint;
	String id;

	public String getReferencedEntryExitPoint() {
		return referencedEntryExitPoint;
	}

	public void setReferencedEntryExitPoint(String referencedEntryExitPoint) {
		this.referencedEntryExitPoint = referencedEntryExitPoint;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
