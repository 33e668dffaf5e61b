/*
 * A container activity holding its nodes, edges and nested activities, itself a Node whose node id
 * serves as the activity id. Callers fill it through the add methods and read the live lists back.
 * validate checks every node and then that node names are unique within this activity.
 */
package activitydiagram.model;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;

public class Activity extends Node {

	ArrayList<Activity> activities = new ArrayList<Activity>();
	ArrayList<Edge> edges = new ArrayList<Edge>();
	ArrayList<Node> nodes = new ArrayList<Node>();

	public Activity() {
	}

	/**
	 * Returns the live list, so callers' changes affect this activity directly.
	 */
	public ArrayList<Node> getNodes() {
		return nodes;
	}

	/**
	 * Null nodes are dropped silently; removeNode likewise returns false for null.
	 */
	public void addNode(Node node) {
		if (node != null) {
			nodes.add(node);
		}
	}

	public boolean removeNode(Node node) {
		if (node == null) {
			return false;
		}

		return nodes.remove(node);
	}

	public ArrayList<Edge> getEdges() {
		return edges;
	}

	public void addEdge(Edge edge) {
		edges.add(edge);
	}

	public ArrayList<Activity> getActivities() {
		return activities;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("***** " + this.getName() + "*****\n");

		/* render nodes */
		buf.append("Nodes in the activity:\n");
		for (Node n : this.getNodes()) {
			buf.append(n);
		}

		/* render edges */
		buf.append("Edges in the activity:\n");
		for (Edge e : this.getEdges()) {
			buf.append(e);
		}

		return buf.toString();
	}

	/**
	 * Returns the first InitialNode in list order and throws when the activity has none.
	 */
	public Node getInitialNode() throws CodegenException {
		for (Node n : this.getNodes()) {
			if (n instanceof InitialNode) {
				return n;
			}
		}
		throw new CodegenException("Error: No initial node in activiy "
				+ this.getName());
	}

	public String getActivityId() {
		return this.nodeid;
	}

	public void setActivityId(String id) {
		this.nodeid = id;
	}

	/**
	 * Do some "common sense" checks to verify that the diagram is free of errors.
	 */
	@Override
	public void validate() throws Exception {

		/*
		 * first, validate all nodes
		 */
		System.out.println("Checking nodes ...");
		for (Node n : this.getNodes()) {
			if (Configuration.getInstance().isDebug()) {
				System.out.println("Validating node " + n.getName());
			}
			// The first failing node stops validation with its exception, before the name check
			// runs.
			n.validate();
		}

		/*
		 * next, make sure that no two nodes have the same name
		 */
		System.out.println("Checking for unique node names");
		List<String> names = new ArrayList<String>();
		List<Node> nodes = this.getNodes();
		// Names are compared after setName normalization, so two nodes named "Check stock" and
		// "Check_stock" count as duplicates.
		for (Node n : nodes) {
			if (names.contains(n.getName())) {
				throw new CodegenException(
						"Node names not unique. Make them unique!");
			} else {
				names.add(n.getName());
			}
		}
	}
}
