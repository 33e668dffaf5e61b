/*
 * Replaces texts from a state model with generated placeholder names such as S_0 or Event_3 when
 * substitution is on, and otherwise returns them unchanged. Each protected helper returns an empty
 * string for empty input, then builds a candidate from its own counter and passes it to map. The
 * map remembers the first replacement for each text. Substitution needs two things: the user
 * setting read from Configuration in the constructor, and the protected flag.
 */
package statediagram.hsmgen.scxmlgen;

import codegen.Configuration;

import java.util.HashMap;

public class ScXmlGenBase
{
	/** Index used by state name */
	private int stateNameIndex = 0;
	
	/** Index used by note */
	private int noteIndex = 0; 
	
	/** Index used by event */
	private int eventIndex = 0; 

	/** Index used by guard */
	private int guardIndex = 0; 
	
	private int transitionActionIndex = 0; 

	private int stateActionIndex = 0; 

	private int entry = 0; 

	private int exit = 0; 
	
	private int region = 0; 
	
	/**
	 * Copied from Configuration once, in the constructor, so later configuration changes are not
	 * seen by this instance.
	 */
	private boolean obfuscationEnabledByUser = false; 
	
	/**
	 * Maps original text to replacement, and is shared by all kinds. A text first replaced as a
	 * state name keeps its S_ value when it is later passed as an event.
	 */
	private HashMap<String, String> mapStrings;
	
	/**
	 * This class only reads this flag, so substitution stays off until it is set to true.
	 */
	protected boolean obfuscationEnabled = false;
	
	public ScXmlGenBase()
	{
		obfuscationEnabledByUser = Configuration.getInstance().getSCXMLObfuscation();
		mapStrings = new HashMap<String, String>();
	}
	
	/**
	 * Returns the replacement for a text when obfuscation is active, otherwise the text itself.
	 * The first replacement given for a text is kept for all later calls.
	 */
	private String map(String in, String out)
	{
		if (obfuscationEnabled == false)
			return in;
	
		if (obfuscationEnabledByUser == false)
			return in;
		else 
		{
			// Only the first out value for a text is stored, and later calls ignore their out
			// argument.
			if (mapStrings.containsKey(in) == false)
			{
				mapStrings.put(in, out); 
					
				return mapStrings.get(in);
			}
			else
				return mapStrings.get(in);
		}
	}

	protected String obfuscateHeader(String name) 
	{	
		if (name.isEmpty())
			return "";
		
		return map(name, "header text"); 
	}

	protected String obfuscateAction(String name) 
	{	
		if (name.isEmpty())
			return "";
		
		return map(name, "action text"); 
	}

	protected String obfuscatePostAction(String name) 
	{	
		if (name.isEmpty())
			return "";
		
		return map(name, "post action text"); 
	}

	protected String obfuscateCppHeader(String name) 
	{	
		if (name.isEmpty())
			return "";
		
		return map(name, "cpp header text"); 
	}

	protected String obfuscateStateName(String name) 
	{	
		if (name == null)
			return "";
		
		if (name.isEmpty())
			return "";
		
		// Unlike the other helpers, this one accepts null. The counter grows on every call, even
		// when the text is already mapped or substitution is off. With substitution on, Idle gives
		// S_0, and a second Idle builds S_1 but still returns S_0.
		return map(name, "S_" + stateNameIndex++);
	}

	protected String obfuscateNote(String note) 
	{
		if (note.isEmpty())
			return "";
		
		return map(note, "Note_" + noteIndex++); 
	}


	protected String obfuscateEvent(String event) 
	{
		if (event.isEmpty())
			return "";
		
		return map(event, "Event_" + eventIndex++); 
	}

	protected String obfuscateGuard(String guard) 
	{
		if (guard.isEmpty())
			return "";
	
		// The guard text else is passed through unchanged, even when substitution is on.
		if (guard.compareTo("else") == 0)
			return guard; 
		
		return map(guard, "Guard_" + guardIndex++); 
	}
	
	protected String obfuscateTranstionAction(String action) 
	{
		if (action.isEmpty())
			return "";
		
		return map(action, "TransitionAction_" + transitionActionIndex++); 
	}

	protected String obfsucateStateAction(String action) 
	{
		if (action.isEmpty())
			return "";
	
		return map(action, "StateAction_" + stateActionIndex++); 
	}

	protected String obfuscateStateOnExit(String onexit) 
	{
		if (onexit.isEmpty())
			return "";
		
		// These candidates have no underscore, giving e.g. OnExit0 and OnEntry0.
		return map(onexit, "OnExit" + exit++);
	}

	protected String obfuscateStateOnEntry(String onentry) 
	{
		if (onentry.isEmpty())
			return "";
	
		return map(onentry, "OnEntry" + entry++); 
	}

	protected String obfuscateRegionName(String name)
	{
		if (name.isEmpty())
			return "";
	
		return map(name, "Region_" + region++); 
	}
	
}
