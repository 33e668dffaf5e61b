/*
 * A final node whose validate never throws, only printing warnings to standard error when it has
 * no incoming edge or has any outgoing edge.
 */
package activitydiagram.model;

import java.util.List;

public class FinalNode extends ControlNode {

	public FinalNode(String nodeid, Activity activityNodeBelongsTo) {
		this.nodeid = nodeid;
		this.activityNodeBelongsTo = activityNodeBelongsTo;
	}

	public void validate() throws Exception {
		List<String> incomingEdges = this.getIncomingEdgesIds();
		List<String> outgoingEdges = this.getOutgoingEdgesIds();
		
		if(incomingEdges.size() == 0) {
			System.err.println("FinalNode node has no incoming incoming edges. Check your model!");
		}
		
		if(outgoingEdges.size() > 0) {
			System.err.println("FinalNode must not have any outgoing edges. Check your model!");
		}
	}
}
