/*
 * A merge node whose validate never throws, warning on standard error unless it has at least two
 * incoming edges and exactly one outgoing edge.
 */
package activitydiagram.model;

import java.util.List;

public class MergeNode extends ControlNode {

	public MergeNode(String nodeid, Activity activityNodeBelongsTo) {
		this.nodeid = nodeid;
		this.activityNodeBelongsTo = activityNodeBelongsTo;
	}

	public void validate() throws Exception {
		List<String> incomingEdges = this.getIncomingEdgesIds();
		List<String> outgoingEdges = this.getOutgoingEdgesIds();
		
		// A node with no incoming edge gets both this warning and the fewer-than-two one below.
		if(incomingEdges.size() == 0) {
			System.err.println("Merge node has no incoming incoming edges. Check your model!");
		}
		
		if(incomingEdges.size() < 2) {
			System.err.println("Merge node has less than 2 incoming edges. Check your model!");
		}
		
		if(outgoingEdges.size() != 1) {
			System.err.println("Merge node has not exactly one outgoing edge. Check your model!");
		}
	}
}
