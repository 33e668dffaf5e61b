/*
 * An initial node whose validate never throws, warning on standard error unless it has no incoming
 * edges and exactly one outgoing edge; Activity.getInitialNode finds it by type.
 */
package activitydiagram.model;

import java.util.List;

public class InitialNode extends ControlNode {

	public InitialNode(String nodeid, Activity activityNodeBelongsTo) {
		this.nodeid = nodeid;
		this.activityNodeBelongsTo = activityNodeBelongsTo;
	}

	public void validate() throws Exception {
		List<String> incomingEdges = this.getIncomingEdgesIds();
		List<String> outgoingEdges = this.getOutgoingEdgesIds();
		
		if(incomingEdges.size() != 0) {
			System.err.println("InitialNode node must not have any incoming edges. Check your model!");
		}
		
		if(outgoingEdges.size() != 1) {
			System.err.println("InitialNode must have exactly one outgoing edge. Check your model!");
		}
	}
}
