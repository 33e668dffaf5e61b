/*
 * Rewrites an activity model in place by fusing each pair of actions joined by a single edge into
 * one new action. The new action takes over the first action's incoming and the second's outgoing
 * edges and concatenates their effects. Each pass collects additions and removals per activity,
 * applies them after scanning, and passes repeat until one merges nothing.
 */
package activitydiagram.model;

import codegen.CodegenException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ActivityModelTransformation {

	public ActivityModelTransformation() {
	}

	/**
	 * Combine consecutive action nodes. Resulting Flowchart is logically the same, 
	 * however, shorter and more readable. 
	 * @throws CodegenException 
	 */
	public int combineConsecutiveActions(ActivityModel model) throws CodegenException {
		int mergedActionNodes = 0;

		for (Activity activity : model.getActivities()) {

			/* holding transient states */
			List<Node> toDeleteNodes = new ArrayList<Node>();
			List<Node> toAddNodes = new ArrayList<Node>();

			for (Node current : activity.getNodes()) {

				if (current instanceof Action) {
					Action a1 = (Action) current;
					if (a1.getIncomingEdgesIds().size() != 1) {
						continue;
					}

					if (!sourceOfEdgeIsAction(model,
							current)) { // check for consecutive action
						continue;
					}

					Node n2 = model.getSourceNodeFromFirstEdge(model,
							current);
					// The cast holds because sourceOfEdgeIsAction confirmed the source is an
					// Action.
					Action a2 = (Action) n2;
					if (a2.getOutgoingEdgesIds().size() != 1) {
						continue;
					}

					// merge action nodes
					if (toDeleteNodes.contains(current)) {
						continue;
					}

					// Random id; with the name set to null, setName derives the name from this id
					// with dashes turned into underscores.
					Action a3 = new Action(UUID.randomUUID().toString(),
							activity);
					a3.setCreatedByMerging(true);
					a3.setName(null);
					// Merged names accumulate in order, so a node built from A and B that is later
					// merged with C lists A, B and C.
					if (a2.isCreatedByMerging()) {
						a3.addMergeName(a2.getMergedFromNodes());						
					} else {
						a3.addMergeName(a2.getName());
					}
					
					if (a1.isCreatedByMerging()) {
						a3.addMergeName(a1.getMergedFromNodes());						
					} else {
						a3.addMergeName(a1.getName());
					}

					System.out.println("Merging actions " + a2.getName()
							+ " and " + a1.getName());

					// replace incoming edges
					for (String incoming : a2.getIncomingEdgesIds()) {
						a3.addIncomingEdge(incoming);
						Edge edge = model.getEdgeFromId(incoming);
						edge.setTargetNodeId(a3.getNodeId());
					}

					// replace outgoing edges
					for (String outgoing : a1.getOutgoingEdgesIds()) {
						a3.addOutgoingEdge(outgoing);
						Edge edge = model.getEdgeFromId(outgoing);
						edge.setSourceNodeId(a3.getNodeId());
					}

					// concatenated effect spec
					a3.setEffect(a2.getEffect() + "\n" + a1.getEffect());

					toAddNodes.add(a3);
					toDeleteNodes.add(a2);
					toDeleteNodes.add(a1);

					mergedActionNodes++;
				}
			}

			// create new nodes
			for (Node n : toAddNodes) {
				activity.addNode(n);
			}

			// remove source nodes
			for (Node n : toDeleteNodes) {
				activity.removeNode(n);
			}
		}

		if (mergedActionNodes == 0) {
			return mergedActionNodes;
		}
		
		/*
		 * do it again in a recursive manner
		 */
		return combineConsecutiveActions(model);
	}

	/**
	 * Lookup failures, such as no incoming edge or a dangling edge id, yield false instead of an
	 * exception.
	 */
	private boolean sourceOfEdgeIsAction(ActivityModel model,
			Node current) {
		if (model == null || current == null) {
			return false;
		}

		try {
			Node n = model.getSourceNodeFromFirstEdge(model, current);
			if (n instanceof Action) {
				return true;
			}
		} catch (CodegenException e) {
			return false;
		}

		return false;
	}
}
