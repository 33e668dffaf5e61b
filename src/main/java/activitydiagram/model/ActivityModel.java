/*
 * Root container of the parsed diagram: a list of activities, an optional header, and a map from
 * node and activity ids to readable unique names. Lookups by id scan every activity's edges and
 * nodes linearly and throw CodegenException when nothing matches. The first activity added becomes
 * the root. updateUniqueNames must run after all nodes are in place, since getUniqeName only reads
 * the map it builds.
 */
package activitydiagram.model;

import codegen.CodegenException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ActivityModel {
	String header = null;
	private List<Activity> activities = new ArrayList<Activity>();
	private Activity rootActivity = null;

	// mapping form arbitrary identifiers to human readable unique names
	private TreeMap<String, String> uniqueNames = new TreeMap<String, String>();

	public ActivityModel() {
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		// A null header is ignored, so an existing header cannot be cleared.
		if (header != null) {
			this.header = header;
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
		// Only the first activity added becomes the root; later ones never replace it.
		if (rootActivity == null) {
			rootActivity = activity;
		}
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public Activity getRootActivity() {
		return rootActivity;
	}

	public String dumpActivityModel() {
		StringBuffer buf = new StringBuffer();

		List<Activity> myActivities = this.getActivities();
		for (Activity a : myActivities) {
			buf.append(a.toString());
		}

		return buf.toString();
	}

	/**
	 * Builds a fresh list on each call, so removing from it does not touch the activities; node
	 * order follows activity order.
	 */
	public List<Node> getAllNodes() {
		List<Node> result = new ArrayList<Node>();

		for (Activity a : activities) {
			result.addAll(a.getNodes());
		}
		return result;
	}

	public List<Edge> getAllEdges() {
		List<Edge> result = new ArrayList<Edge>();

		for (Activity a : activities) {
			result.addAll(a.getEdges());
		}

		return result;
	}

	public Edge getEdgeFromId(String id) throws CodegenException {
		for (Edge e : getAllEdges()) {
			if (e.getId().equals(id)) {
				return e;
			}
		}

		throw new CodegenException(
				"Internal error in activity generator. No node found for given node id "
						+ id);
	}

	public Node getNodeFromId(String id) throws CodegenException {
		// A null id skips the search and goes straight to the exception.
		if (id != null) {
			List<Node> allNodes = getAllNodes();
			for (Node n : allNodes) {
				if (n.getNodeId().equals(id)) {
					return n;
				}
			}
		}

		throw new CodegenException(
				"Internal error in activity generator. No node found for given node id "
						+ id);
	}

	public List<Edge> getOutgoingEdgesFromNode(Node node) {
		List<Edge> result = new ArrayList<Edge>();

		if (node != null) {
			// Result order follows the node's outgoing id list; an id matching no edge adds
			// nothing.
			for (String oId : node.getOutgoingEdgesIds()) {
				for (Edge edge : this.getAllEdges()) {
					if (edge.getId().equals(oId)) {
						result.add(edge);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Looks up through the model argument, not this instance, and follows only the first outgoing
	 * edge, so other branches are ignored.
	 */
	public Node getTargetNodeFromFirstEdge(ActivityModel model,
			Node node) throws CodegenException {
		if (model == null || node == null) {
			throw new CodegenException(
					"Illegal arguments in getTargetNodeFromEdge()");
		}

		if(node.getOutgoingEdgesIds().isEmpty()) {
			throw new CodegenException(
					"No outgoing edge found in getTargetNodeFromEdge()");			
		}

		// get the first edge only
		Edge edge = model.getEdgeFromId(node.getOutgoingEdgesIds().get(0));
		Node target = model.getNodeFromId(edge.getTarget());

		return target;
	}

	public Node getSourceNodeFromFirstEdge(ActivityModel model,
			Node node) throws CodegenException {
		if (model == null || node == null) {
			throw new CodegenException(
					"Illegal arguments in getSourceNodeFromEdge()");
		}

		if(node.getIncomingEdgesIds().isEmpty()) {
			throw new CodegenException(
					"No incoming edge in getSourceNodeFromEdge()");			
		}

		Edge edge = model.getEdgeFromId(node.getIncomingEdgesIds().get(0));
		Node source = model.getNodeFromId(edge.getSource());

		return source;

	}

	public Activity getActivityFromId(String id) throws CodegenException {
		for (Activity a : getActivities()) {
			if (a.getActivityId().equals(id)) {
				return a;
			}
		}
		throw new CodegenException("Activity not found by id");
	}

	/**
	 * Returns null for an unknown id; a null id makes the TreeMap throw NullPointerException.
	 */
	public String getUniqeName(String anchor) {
		return uniqueNames.get(anchor);
	}

	public void updateUniqueNames() {
		uniqueNames.clear();
		for (Activity a : getActivities()) {
			uniqueNames.put(a.getActivityId(), a.getName().toUpperCase());
		}

		/*
		 * now generate unique names for all nodes
		 */
		for (Node n : getAllNodes()) {
			Activity parent = n.getActivityNodeBelongsTo();
			String parentName = parent.getName();
			// For example a node "Check_stock" in activity "Order" maps to "ORDER_CHECK_STOCK";
			// nodes are written after activities, so an equal id keeps the node's name.
			uniqueNames.put(n.getNodeId(), parentName.toUpperCase() + "_"
					+ n.getName().toUpperCase());
		}
	}

	/**
	 * Do some "common sense" checks to verify that the diagram is free of errors.
	 * 
	 * @throws CodegenException
	 */
	public void validate() throws Exception {
		List<Activity> activities = this.getActivities();

		for (Activity a : activities) {
			a.validate();
		}
	}

}
