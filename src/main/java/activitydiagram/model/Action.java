/*
 * An activity-diagram action node that carries an optional multi-line effect text and a flag
 * marking nodes produced by merging two actions. The effect is built either line by line or
 * replaced whole, and validate checks the node's edges and whether it has an effect.
 */
package activitydiagram.model;

public class Action extends Node {

	/**
	 * Stays null until text is set, which is exactly what hasEffect tests.
	 */
	private String effect = null;
	private boolean createdByMerging = false;

	public Action(String nodeid, Activity activityNodeBelongsTo) {
		this.nodeid = nodeid;
		this.activityNodeBelongsTo = activityNodeBelongsTo;
	}

	public String getEffect() {
		return this.effect;
	}

	public boolean hasEffect() {
		if (this.effect == null) {
			return false;
		}
		return true;
	}

	/**
	 * Each call adds the text plus a newline, so "x=1" then "y=2" gives "x=1\ny=2\n"; null input
	 * is ignored.
	 */
	public void appendEffectLine(String effect) {
		if (effect == null) {
			return;
		}
		if (this.effect == null) {
			this.effect = new String("");
		}
		this.effect = this.effect + effect + "\n";
	}

	public void setEffect(String effect) {
		// Null or empty input leaves the current effect unchanged, so this cannot clear it.
		if (effect == null || effect.length() == 0) {
			return;
		}
		this.effect = new String(effect);
	}

	@Override
	public void validate() throws Exception {
		if (getIncomingEdgesIds().isEmpty()) {
			throw new Exception("Action " + this.getName()
					+ " must have at least one incoming edge.");
		}

		if (getOutgoingEdgesIds().isEmpty()) {
			throw new Exception("Action " + this.getName()
					+ " must have at least one outgoing edge.");
		}

		// A missing effect only prints a warning, while the two edge checks above throw.
		if (!hasEffect()) {
			System.out
					.println("Action " + this.getName()
							+ " should have an effect. Check your design!");
		}

	}

	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append(super.toString());
		ret.append("   Action: " + this.getEffect() + "\n");
		return ret.toString();
	}

	/**
	 * Is the action the result of merging two consecutive action nodes?
	 */
	public boolean isCreatedByMerging() {
		return createdByMerging;
	}

	public void setCreatedByMerging(boolean createdByMerging) {
		this.createdByMerging = createdByMerging;
	}
}
