/*
 * Holds a note's text and the id of the state it is linked to, both null until their setters are
 * called.
 */
package statediagram.model;

public class Note {
	private String stateIdLinkedTo = null;
	private String content = null;
	
	public String getStateIdLinkedTo() 
	{
		return stateIdLinkedTo;
	}
	public void setStateIdLinkedTo(String stateIdLinkedTo) 
	{
		this.stateIdLinkedTo = stateIdLinkedTo;
	}
	public String getContent() 
	{
		return content;
	}
	public void setContent(String content) 
	{
		this.content = content;
	}
}
