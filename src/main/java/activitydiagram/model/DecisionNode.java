/*
 * A decision node whose validate never throws: it prints warnings to standard error when the node
 * has no incoming edge or fewer than two outgoing edges, so such a model still passes validation.
 */
package activitydiagram.model;

import java.util.List;

public class DecisionNode extends ControlNode {

	public DecisionNode(String nodeid, Activity activityNodeBelongsTo) {
		this.nodeid = nodeid;
		this.activityNodeBelongsTo = activityNodeBelongsTo;
	}

	public void validate() throws Exception {
		List<String> incomingEdges = this.getIncomingEdgesIds();
		List<String> outgoingEdges = this.getOutgoingEdgesIds();
		
		if(incomingEdges.size() == 0) {
			System.err.println("Decision node has no incoming incoming edges. Check your model!");
		}
		
		if(outgoingEdges.size() < 2) {
			System.err.println("Decision with less than two outgoing edges makes not much sense. Check your model!");
		}
	}
}
