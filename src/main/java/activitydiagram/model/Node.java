/*
 * Base type for every diagram node: an id, a display name, its owning activity, and lists of
 * incoming and outgoing edge ids rather than edge objects, resolved through ActivityModel lookups.
 */
package activitydiagram.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Node {
	
	protected String nodeid = null;
	private String name = "";

	// list of incoming edge ids
	private List<String> incomingEdges = new ArrayList<String>();
	// list of outgoing edge ids
	private List<String> outgoingEdges = new ArrayList<String>();

	protected Activity activityNodeBelongsTo = null;
	
	/**
	 * Names of the actions merged into this one, each added with a leading space.
	 */
	protected String mergedFromNodes = "";	
 
	public Node() {
	}

	/**
	 * override with concrete node validation
	 * @throws Exception
	 */
	public abstract void validate() throws Exception;	

	public String getMergedFromNodes() {
		return mergedFromNodes;
	}

	public void addMergeName(String name) {
		this.mergedFromNodes = mergedFromNodes + " " + name;
	}
	
	public String getNodeId() {
		return nodeid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null or empty input falls back to the node id with dashes replaced by underscores; otherwise
	 * the name is trimmed and inner spaces become underscores, so " Check stock " becomes
	 * "Check_stock".
	 */
	public void setName(String name) {
		if (name == null || name.length() == 0) {
			this.name = this.getNodeId();
			this.name = this.name.replace("-", "_");
		} else {
			this.name = name.trim();
			this.name = this.name.replace(" ", "_" );
		}
	}

	public void addIncomingEdge(String id) {
		// Null or empty ids are skipped; duplicates are kept.
		if (id == null || id.length() == 0) {
			return;
		}
		incomingEdges.add(id);
	}

	public void addOutgoingEdge(String id) {
		if (id == null || id.length() == 0) {
			return;
		}
		outgoingEdges.add(id);
	}

	/**
	 * Returns the live list, which merging and validation read directly.
	 */
	public List<String> getIncomingEdgesIds() {
		return incomingEdges;
	}

	public List<String> getOutgoingEdgesIds() {
		return outgoingEdges;
	}

	public boolean hasMultipleOutgoingEdges() {
		if (outgoingEdges.size() > 1) {
			return true;
		}
		return false;
	}

	public Activity getActivityNodeBelongsTo() {
		return activityNodeBelongsTo;
	}
}
