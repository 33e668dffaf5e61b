/*
 * A loop node holding the text of its setup, test and body actions with their XMI ids, plus
 * whether the test runs before the body. All text fields start empty, so hasSetUpAction and
 * hasBodyAction report false until a setter stores non-empty text.
 */
package activitydiagram.model;

public class LoopNode extends ControlNode {

	/**
	 * False by default, meaning the test is not marked as coming first.
	 */
	private boolean isTestedFirst = false;
	private String bodyAction = ""; // sequence of actions of body in one string
	private String setupAction = ""; // sequence of actions of setup in one string 
	private String testAction = ""; // sequence of actions of test in one string
	
	private String bodyActionXMIId = "";
	private String setupActionXMIId = "";
	private String testActionXMIId = "";

	public LoopNode(String nodeid, Activity activityNodeBelongsTo) {
		this.nodeid = nodeid;
		this.activityNodeBelongsTo = activityNodeBelongsTo;
	}

	public boolean isTestedFirst() {
		return isTestedFirst;
	}

	public void setTestedFirst(boolean isTestedFirst) {
		this.isTestedFirst = isTestedFirst;
	}

	public String getBodyAction() {
		return bodyAction;
	}

	/**
	 * Pass a non-null string: hasBodyAction calls isEmpty on the stored value.
	 */
	public void setBodyAction(String bodyAction) {
		this.bodyAction = bodyAction;
	}

	public String getSetupAction() {
		return setupAction;
	}

	/**
	 * Pass a non-null string: hasSetUpAction calls isEmpty on the stored value.
	 */
	public void setSetupAction(String setupAction) {
		this.setupAction = setupAction;
	}

	public String getTestAction() {
		return testAction;
	}

	public void setTestAction(String testAction) {
		this.testAction = testAction;
	}
	
	public boolean hasSetUpAction() {
		return (!setupAction.isEmpty());
	}

	public boolean hasBodyAction() {
		return (!bodyAction.isEmpty());
	}

	@Override
	public void validate() throws Exception {
	}

	public String getBodyActionXMIId() {
		return bodyActionXMIId;
	}

	public void setBodyActionXMIId(String bodyActionXMIId) {
		this.bodyActionXMIId = bodyActionXMIId;
	}

	public String getSetupActionXMIId() {
		return setupActionXMIId;
	}

	public void setSetupActionXMIId(String setupActionXMIId) {
		this.setupActionXMIId = setupActionXMIId;
	}

	public String getTestActionXMIId() {
		return testActionXMIId;
	}

	public void setTestActionXMIId(String testActionXMIId) {
		this.testActionXMIId = testActionXMIId;
	}
}
