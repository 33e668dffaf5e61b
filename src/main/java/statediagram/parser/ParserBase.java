package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import statediagram.hsmgen.GeneratorFlags;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Junction;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

/**
 * Base class for all statediagram.parsers. It holds the list of actions to be executed.
 * 
 *
 */
public abstract class ParserBase implements ParserInterface {

	protected List<Transition> transitions = new ArrayList<Transition>();
	
	protected GeneratorFlags generatorFlags = new GeneratorFlags();
	
	protected Tree rootTree;

	protected int finalNamePostfix = 0;

	protected String action=null;

	protected String postAction=null;
	
	protected String unknownStateHandlerCode=null;
	
	protected String cppStateHeader=null;
	
	/**
	 * Returns the counter before incrementing it, so successive calls give "0", "1", "2", and so
	 * on per parser instance.
	 */
	protected String getFinalNamePostfix(){
		return Integer.toString(finalNamePostfix++);
	}

	@Override
	public final String getPostAction() {
		return postAction;
	}
	@Override
	public String getAction() {
		return action;
	}

	@Override
	public String getCppStateHeader() {
		return cppStateHeader;
	}

	
	@Override
	public void parse(final String inputFile) throws CodegenException {
		throw new CodegenException("This statediagram.parser does not support method parse(final String inputFile)");		
	}


	/**
 * Sets the history flag of all direct children of the state
 */
	protected void setHistory(State s, Tree tree){		
		List<IState> direcChilds = tree.getDirectChilds(s, false);		
		for( IState direcChild: direcChilds) {
			// The message is printed only when both verbose and debug are enabled.
			if(Configuration.getInstance().isVerbose()) {
				String name ;
				if(direcChild.getName()!=null)
					name = direcChild.getName();
				else
					name = "state with unknown name ";
				if(Configuration.getInstance().isDebug())
					System.out.println("History flag of "+
						name + " set because parent has deep history flag set.");
			}
			// Only the children returned by getDirectChilds are flagged; this method does not
			// recurse further.
			direcChild.setHistoryFlag();
		}		
	}
	
	
	@Override
	public GeneratorFlags getGeneratorFlags(){
		return generatorFlags;
	}
	
	@Override
	public List<Transition> getTransitions(){
		return transitions;
	}
	
	/**
	 * Returns a state from a given state id.
	 * 
	 * @param stateId
	 * @return
	 * @throws CodegenException
	 */
	public IState getStateFromId(final String stateId, final Tree rootTree) throws CodegenException{
		return rootTree.getStateFromId(stateId);
	}
	
	/**
	 * Searches the first (from left to right) occurence of any keyword
	 * in the command string. The command has to start with the token which
	 * is the next to be parsed.
	 * @param commandString
	 * @param offset
	 * @return
	 */
	int getNextKeywordIndx(final String commandString, final int offset) {
		int indxOfOnEntry=  commandString.indexOf("onEntry:");
		int indxOfOnExit=  commandString.indexOf("onExit:");
		int indxOfAction=  commandString.indexOf("action:");
		int indxOfOnEvent=  commandString.indexOf("onEvent:");
		int indxOfConstraints=  commandString.indexOf("constraints:");
		int indxOfConstraintsUpper=  commandString.indexOf("Constraints:");
		// Sorting puts the -1 entries for keywords that were not found first, so the first
		// non-negative entry is the earliest keyword. For "x=1; onExit: y()" the sorted indices
		// are {-1,-1,-1,-1,-1,5}, which returns 5. "onEvent" is matched with its colon.
		final int [] indices = {indxOfOnEntry,indxOfOnExit,indxOfAction,indxOfOnEvent,
				indxOfConstraints,indxOfConstraintsUpper};
		Arrays.sort(indices);
		for(final int indx: indices) {
			if(indx>=0)
				return indx;
		}
		return -1;
	}
	
	
/**
 * Very simple state machine which parsers the content of a
 * transition string and sets the corresponding fields.
 * @param str
 */
	void parseTransitionText(final String str, Transition t){
		
		String event= new String();
		String guard= new String();
		String action =new String();
				
        // State 0 collects the event, 1 the guard between '[' and ']', and 2 the action after '/'.
        int state = 0;
        char ch;


        for(int i=0; i<str.length(); i++)
        {
        	ch = str.charAt(i);

        	switch(state)
            {
            case 0:
            	if (ch=='/')
                {
                    state=2;
                }
            	else
            	{
	            	if (ch=='[')
	                {
            			// Once '#' has marked a condition transition, '[' stays part of the event
            			// text. '#' therefore has to come before '[' to have this effect.
            			if(t.isCondition()) { //condition can start with [
            				event = event+ch;
            			}else {
            				state=1;
            			}
	                }
	            	else
	            	{
	            		// '!' and '#' only set flags on the transition and are never copied into
	            		// the event text.
	            		if (ch=='!')
	            		{
		            		//-- it is an externally defined event
		            		t.setIsExternallyDefined();
	            		}else
	            		{
	            			if (ch=='#')
	            			{
			            		//-- it is marked as a transition which acts on conditions
	            				t.setIsCondtion();
	            			}else
	            			{
	            				event=event+ch;
	            			}
	            		}
	            	}
            	}
            	break;
            case 1:
            	if (ch!=']')
                {
                    guard=guard+ch;
                }
            	if (ch==']')
                {
                    // Whitespace and an optional '/' after ']' are skipped, so input of the form
                    // "ev[x>0]/a()" gives event "ev", guard "x>0" and action "a()".
            		state=3;
                }
            	break;
            case 2:
            	// Once in the action, every remaining character is kept, including further '/' or
            	// '['.
            	action=action+ch;
            	break;
            case 3: //-- set if a new keyword is found
            	if (ch=='/')
                {
                    state=2;
                }
            	else if (!Character.isWhitespace(ch))
            	{
            		action=action+ch;
            		state=2;
            	}
            	break;
            default:
            	break;
            }
        }

        // All line breaks are removed from the event, so a multi-line event is joined into one
        // line. Action and guard keep their inner line breaks.
        t.setAction(removeCRLFatFirstChar(action).trim());
        t.setEvent(removeCRLF(event).trim());
        t.setGuard(removeCRLFatFirstChar(guard).trim());

	}

	/**
	 * Removes at most one leading '\n'. A leading "\r\n" is not matched.
	 */
	String removeCRLFatFirstChar(final String str){
		if (str.length()==0)
			return str;
		if (str.charAt(0)=='\n'){
			return str.substring(1);
		}
		return str;

	}
	
	String removeCRLF(final String str){
		return str.replace("\r","").replace("\n", "");
	}
	
	
	/**
	 * Parses the compartments belonging to a state from an UML FSM.
	 * However, not all keywords will be parsed. For example, a valid 
	 * compartment may contain "do", which is valid in UML, but is not
	 * supported in this generator.
	 * 
	 * In case of a failure, a CodegenException will be thrown.
	 * 
	 * @param str
	 * @param onlyGenInitsAndEntries
	 * @throws CodegenException
	 */
	protected void parseCompartmentText(IState ownerState,final String str, boolean onlyGenInitsAndEntries) throws CodegenException{
		String context = str;
		
		// Each pass consumes one keyword and its text up to the next keyword. Empty input sets
		// nothing, and text that does not start with a known keyword throws.
		while(context.length()!=0){
			
			if(context.startsWith("onEntry:")){
				String subString = context.substring("onEntry:".length());
				int indx = getNextKeywordIndx(subString,0);
				if(indx<0) {
					ownerState.setOnEntry(subString.trim());
					context="";
					continue;
				}
				ownerState.setOnEntry(subString.substring(0,indx).trim());
				context = subString.substring(indx);
			}
			else
			
			if (context.startsWith("action:")) {
				String subString = context.substring("action:".length());
				int indx = getNextKeywordIndx(subString,0);
				if(indx<0) {
					ownerState.setAction(subString.trim());
					context="";
					continue;
				}
				ownerState.setAction(subString.substring(0,indx).trim());
				context = subString.substring(indx);
			}else
			
			if (context.startsWith("onExit:")) {
				String subString = context.substring("onExit:".length());
				int indx = getNextKeywordIndx(subString,0);
				if(indx<0) {
					ownerState.setOnExit(subString.trim());
					context="";
					continue;
				}
				ownerState.setOnExit(subString.substring(0,indx).trim());
				context = subString.substring(indx);
			}else
			
			//-- onEvent
			if (context.startsWith("onEvent:")) {
				String subString = context.substring("onEvent:".length());
				int indx = getNextKeywordIndx(subString,0);
				if(indx<0) {
					String transitionStr= subString.trim();
					// Inner transition ids run "pm_1", "pm_2", and so on, from a counter shared by
					// all states parsed by this instance.
					Transition t = new Transition("pm_"+innerEventId++);
					t.setInner(true);
					//-- has to loop back to itself                	
					t.setFromState(ownerState.getId());
					t.setToState(ownerState.getId());
					parseTransitionText(transitionStr,t);
					//-- add to list
					this.transitions.add(t);
					context="";
					continue;
				}
				String transitionStr= subString.substring(0,indx).trim();               
                
                Transition t = new Transition("pm_"+innerEventId++);
                //-- is inner transittion
                t.setInner(true);
                //-- has to loop back to itself                	
                t.setFromState(ownerState.getId());
                t.setToState(ownerState.getId());
                parseTransitionText(transitionStr,t);
                //-- add to list
                this.transitions.add(t);
				context = subString.substring(indx);
			}else
			
			if (context.startsWith("constraints:")||context.startsWith("Constraints:")) {
				// Both spellings have the same length, so this offset is correct for either one.
				String subString = context.substring("constraints:".length());
				int indx = getNextKeywordIndx(subString,0);
				if(indx<0) {
					ownerState.setConstraints(subString.trim());
					context="";
					continue;
				}
				ownerState.setConstraints(subString.substring(0,indx).trim());
				context = subString.substring(indx);
			}else			
				throw new CodegenException("Error in state definition text of state "+
						ownerState.getName()+
						"\nContext="+context);
		}
		
	}

	/** 
	 * If set to true, notes without a link are not accepted.
	 * 
	 * May be overriden to false in the statediagram.parser implementation.
	 * @return
	 */
	protected boolean notAcceptUnlinkedComments() { return true; }
	
	
	/**
	 * Returns the first match by id, searching the top-level tree before the region trees. Returns
	 * null if no tree has the id.
	 */
	public Choice getChoiceWithIdFromAllModels(String id) {
		//-- search in top level model
		List<Choice> choices = this.getTree().getChoices();
		for(Choice elem: choices) {
			if(elem.getId().compareTo(id)==0)
					return elem;
		}
		
		//-- search in region models
		List<Region> regions  = this.getTree().getAllRegions(this.rootTree.getRoot());
		for(Region r: regions) {
			choices =r.getTree().getChoices();
			for(Choice elem: choices) {
				if(elem.getId().compareTo(id)==0)
						return elem;
			}
		}

		return null;
	}

	public Junction getJunctionWithIdFromAllModels(String id) {
		//-- search in top level model
		List<Junction> junctions = this.getTree().getJunctions();
		for(Junction elem: junctions) {
			if(elem.getId().compareTo(id)==0)
					return elem;
		}

		//-- search in region models
		List<Region> regions  = this.getTree().getAllRegions(this.rootTree.getRoot());
		for(Region r: regions) {
			junctions =r.getTree().getJunctions();
			for(Junction elem: junctions) {
				if(elem.getId().compareTo(id)==0)
						return elem;
			}
		}

		return null;
	}


	@Override
	public Tree getTree() {
		return rootTree;
	}


	int innerEventId = 1;


	@Override
	public String getUnknownStateHandler() {
		return unknownStateHandlerCode;
	}

	public void setUnknownStateHandler(String unknownStateHandler) {
		this.unknownStateHandlerCode = unknownStateHandler;
	}


	/**
	 * Builds the name of a region, prefixed with the name of the owner state if configured
	 * @param ownerState
	 * @param nameOfRegion
	 * @return
	 */
	protected String buildRegionName(State ownerState, String nameOfRegion) {
		// The owner name is prepended without a separator, e.g. owner "Main" and region "R1" give
		// "MainR1".
		if(Configuration.getInstance().getPrefixStateNamesWithParentName())
			return ownerState.getName()+nameOfRegion;
		else
			return nameOfRegion;
	}


	private void appendToGeneratorFlagsHeader(String header) {
		this.generatorFlags.header+=header;
		
	}

	
}
