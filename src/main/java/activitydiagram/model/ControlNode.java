/*
 * Common base for non-action nodes whose printed form lists the name, then outgoing edge ids
 * marked "-->" and incoming ones marked "<--".
 */
package activitydiagram.model;

public abstract class ControlNode extends Node {

	public ControlNode() {
	}

	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("  Node Name: " + this.getName() + "\n");
		for (String outgoing : getOutgoingEdgesIds()) {
			ret.append("   --> " + outgoing + "\n");
		}

		for (String incoming : getIncomingEdgesIds()) {
			ret.append("   <-- " + incoming + "\n");
		}
		return ret.toString();
	}
}
