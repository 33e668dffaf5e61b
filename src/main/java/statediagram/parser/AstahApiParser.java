package statediagram.parser;

import codegen.CodegenException;
import codegen.Configuration;

import com.change_vision.jude.api.inf.AstahAPI;
import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.exception.LicenseNotFoundException;
import com.change_vision.jude.api.inf.exception.ProjectLockedException;
import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IFinalState;
import com.change_vision.jude.api.inf.model.IModel;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IOperation;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.model.IPseudostate;
import com.change_vision.jude.api.inf.model.IState;
import com.change_vision.jude.api.inf.model.IStateMachine;
import com.change_vision.jude.api.inf.model.IStateMachineDiagram;
import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IVertex;
import com.change_vision.jude.api.inf.project.ProjectAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import statediagram.model.Choice;
import statediagram.model.Junction;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.model.Tree;

import tools.StringTools;

/**
 * Parses Uml state diagrams using astah*
 */
public class AstahApiParser extends ParserBase{

	private int uuid=0;

	/**State diagram parser not found, internal error**/
	private static final String ERROR_IN_ASTAH_PARSER = "Error in astah* statediagram.parser";
	/**Maps each state machine diagram to its parent element*/
	private Map<IDiagram,INamedElement>stateMachineDgmParentMap=null;

	/** Instance of astah's Project Accessor*/
	private ProjectAccessor prjAccessor=null;

	public AstahApiParser(){

		stateMachineDgmParentMap=new HashMap<IDiagram,INamedElement>();
	}

	
	
	/**
	 * Creates the full name without the top level element (e.g. Projectname)
	 * @param element
	 * @return
	 */
	private String getFullName(INamedElement element){

		IElement owner;
		StringBuffer name=new StringBuffer();

		owner=element.getOwner();

		// The loop stops before the owner that has no owner, so the top-level project name is left
		// out. Prepending keeps the outermost name first. Example: "SM" in class "C" in package
		// "P" gives "P:C:SM".
		while(owner!=null && 
				owner instanceof INamedElement &&
				owner.getOwner()!=null){

			name.insert(0, ((INamedElement)owner).getName()+":");
			owner=owner.getOwner();
		}

		name.append(element.getName());
		return name.toString();
	}

	/**
	 * Starting function to get state diagram elements
	 * @param rootState: the current root
	 * @param vertex: state as Ivertex
	 * @param isRoot: flag to indicate root state
	 * @param id: current id of the state
	 * @param tree: current tree
	 * @throws CodegenException Exception occured during parsing
	 */
	private void parseState(State rootState, IVertex vertex,boolean isRoot, int id, Tree tree) throws CodegenException{

		State state=null;
		String idAstah=vertex.getId();

		//Workflow: 
		//when we find a vertex: first check if it is a history, final, choice etc.
		//if this is not the case, try to create a State object from it
		//Applying one if-else block results in duplicate code of extracting all information, hence only the state information
		//are extracted from the astah model if none of the if-conditions above is true
		if(vertex instanceof IPseudostate){
			// An initial pseudostate becomes a State with the initial flag set.
			if(((IPseudostate)vertex).isInitialPseudostate()){
				//initial state occurs
				state=new State(vertex.getName(),idAstah, true);
			}
			else if(((IPseudostate)vertex).isDeepHistoryPseudostate()){
				//deep history occurs
				rootState.setHistoryFlag();
				rootState.setHasDeepHistory();
			}
			else if(((IPseudostate)vertex).isShallowHistoryPseudostate()){
				//shallow history occurs
				rootState.setHistoryFlag();
			}
			else if(((IPseudostate)vertex).isChoicePseudostate()){
				Choice choice=new Choice();
				choice.setName(vertex.getName());
				choice.setId(vertex.getId());
				//get all incoming links
				ITransition[] transitions= vertex.getIncomings();

				for(ITransition ittrans:transitions){
					choice.addIncomingTransition(ittrans.getId());
				}
				//get all outgoing links
				transitions= vertex.getOutgoings();
				for(ITransition ittrans:transitions){
					choice.addOutgoingTransition(ittrans.getId());
				}
				tree.getChoices().add(choice);
			}
			else if(((IPseudostate)vertex).isJunctionPseudostate()){

				Junction junction=new Junction();
				junction.setName(vertex.getName());
				junction.setId(vertex.getId());
				//get all incoming links
				ITransition[] transitions= vertex.getIncomings();

				for(ITransition ittrans:transitions){
					junction.addIncomingTransition(ittrans.getId());
				}
				//get all outgoing links
				transitions= vertex.getOutgoings();
				for(ITransition ittrans:transitions){
					junction.addOutgoingTransition(ittrans.getId());
				}
				tree.getJunctions().add(junction);

			}
			//unsupported element
			else{
				// Other pseudostate kinds are only reported and then skipped.
				System.out.println("There are unsupported elements in the diagram: "+vertex.getName());
			}
		}
		else if(vertex instanceof IFinalState){

			// Only IFinalState is treated as final; pseudostates never reach this branch.
			state=new State(vertex.getName(),idAstah, false);
			//check final state; current support: IFinalState and NOT FinalPseudostate
			state.setAsFinal();
			state.setOnEntry(((IFinalState)vertex).getEntry());
			state.setOnExit(((IFinalState)vertex).getExit());
			state.setAction(((IFinalState)vertex).getDoActivity());
		}
		else if(vertex instanceof IState){
			state=new State(vertex.getName(),idAstah, false);
			state.setOnEntry(((IState)vertex).getEntry());
			state.setOnExit(((IState)vertex).getExit());
			state.setAction(((IState)vertex).getDoActivity());
			//iterate over actions (from transitions within the current state)
			getAllEventFromInternalTransitions(vertex);

		}


		//parse all comments of the state, since they can contain "action:", "header:" etc. 
		IComment[] comments=vertex.getComments();
		for(IComment comment:comments) {
			parseCompartmentText(state,comment.getBody(), false);
		}


		// Only states, final states and initial pseudostates reach the tree. History, choice and
		// junction pseudostates fall through after the cast, because they were already recorded on
		// the parent or in the tree lists.
		if(vertex instanceof IState ||
				vertex instanceof IFinalState ||
				((IPseudostate)vertex).isInitialPseudostate()){


			if(isRoot){
				tree.addRootState(state);
			}
			else{

				tree.addState(state);
				rootState.addChild(state);
			}

			if(vertex instanceof IState){
				//retrieve substates if there are any
				//use same tree, i.e. same current id and same regions vector
				//check for regions: if there is at least 2, nothing is found for
				//for call of getSubvertexes
				IState regularState = (IState)vertex;
				// A submachine takes precedence over the state's own regions.
				IStateMachine submachine=regularState.getSubmachine();
				if(submachine!=null){
					IVertex[] vertexes=submachine.getVertexes();

					// The submachine's transitions are collected before its vertices are parsed,
					// into the same transition list as everything else.
					getAllEventFromTransitions(submachine);
					for(IVertex ivertex:vertexes){
						parseState(state,ivertex,false, 0, tree);
					}
				}
				else{
					IVertex[] vertexes;
					int regionNumber=((IState)vertex).getRegionSize();
					if(regionNumber>1){
						for (int i = 0; i < regionNumber; i++) {
							Region region=new Region(state, null);
							// uuid is never reset, so every region built by this parser instance
							// gets a distinct suffix: "_REGION_0", "_REGION_1", and so on, across
							// all states and across repeated parse calls.
							region.setName(buildRegionName(state, "_REGION_"+(uuid++)));
							try {
								// getSubvertexes(i) throws InvalidUsingException, which is
								// rethrown as a CodegenException.
								vertexes=((IState)vertex).getSubvertexes(i);
								for(IVertex ivertex:vertexes){
									region.setId(ivertex.getId());
									state.addRegion(region);
									// Each region's vertices are parsed as roots of the region's
									// own tree, not as children of the enclosing state.
									parseState(region.getTree().getRoot(), ivertex,true, 0, region.getTree());
								}
							} catch (InvalidUsingException e) {
								throw new CodegenException("Error in parsing astah model (regions)");
							}

						}
					}

					else{
						// With zero or one region, substates go into the same tree as direct
						// children of this state.
						vertexes=((IState)vertex).getSubvertexes();
						for(IVertex ivertex:vertexes){
							parseState(state,ivertex,false, 0, tree);
						}
					}
				}

			}			
		}
	}


	private IStateMachineDiagram getDiagramFromUserGivenModelPath(IStateMachineDiagram[] stateMachines){

		for(int i=0;i<stateMachines.length;i++){
			// Matching against the configured path ignores case, and the first matching diagram
			// wins. Null means no diagram matched.
			if(getFullName(stateMachines[i])
					.equalsIgnoreCase(Configuration.getInstance().getXmiPath())){
				//found
				return stateMachines[i];
			}
		}
		return null;
	}

	@Override
	public final void parse(String fileNameWithSuffix) throws CodegenException{
		IStateMachineDiagram[] stateMachines = null;
		AstahAPI api = null;
		//prjAccessor: Accessor for astah api

		try {
			api = AstahAPI.getAstahAPI();
			prjAccessor = api.getProjectAccessor();
			if(Configuration.getInstance().isVerbose()){
				System.out.println("Open project: "+fileNameWithSuffix);
			}
			//Open an astah project (*.asta file).
			prjAccessor.open(fileNameWithSuffix,true,false, true);
			//clear hash map
			stateMachineDgmParentMap.clear();
			/** Root tree (there are subtrees for each region) */
			this.rootTree = new Tree();
			//Get all state machine diagrams
			stateMachines = getAllStateMachineDiagrams(prjAccessor.getProject());
			IStateMachineDiagram stateMachine=null;
			//get the diagram at the path which was provided by the cmd line option
			stateMachine=getDiagramFromUserGivenModelPath(stateMachines);
			
			if(stateMachine!=null){
				IElement ownerOfStateMachine=stateMachine.getOwner();
				//handle comments at level of state machine
				IComment[] comments=ownerOfStateMachine.getComments();
				extractComments(comments, ownerOfStateMachine);

				IVertex[] vertexFirst =stateMachine.getStateMachine().getVertexes();
				//iterate over all vertexes
				//State elements
				for(IVertex vertex:vertexFirst){
					// Top-level vertices are parsed with isRoot set, so they attach to the root
					// tree's root state.
					parseState(this.rootTree.getRoot(), vertex, true, 0, rootTree);
				}
				
				// Top-level transitions are collected after all states. Internal transitions were
				// already added while the states were parsed, and this method never clears the
				// inherited transition list.
				getAllEventFromTransitions(stateMachine.getStateMachine());
				// History post-processing runs only after the whole traversal, since history flags
				// are set on parent states as pseudostates are met. Each region tree is processed
				// separately.
				rootTree.postprocessHistory2(rootTree.getRoot());
                for(Region r: rootTree.getAllRegions(rootTree.getRoot())) {
                	Tree t = r.getTree();
                	rootTree.postprocessHistory2(t.getRoot());
                }
			}
			else{
				throw new CodegenException("\nCould not find state diagram in the input file. Check the path provided by cmd line option -t ...");
			}			
			
			if(Configuration.getInstance().isDebug()){
				this.rootTree.printTree();
				System.out.println();

				for(Transition trans:transitions){
					trans.printTransition();
					System.out.println("------------------");
				}

			}

		} catch (ClassNotFoundException e) {
			System.out.println("Error: astah* jar files not found. Please check your class path. See manual section 'astah*'");
			throw new CodegenException(ERROR_IN_ASTAH_PARSER);
		} catch (LicenseNotFoundException e) {
			System.out.println("Error: astah* licenseNotFoundException");
			throw new CodegenException(ERROR_IN_ASTAH_PARSER);		} catch (ProjectNotFoundException e) {
			System.out.println("Error: astah* projectNotFoundException");
			throw new CodegenException(ERROR_IN_ASTAH_PARSER);
		} catch (ProjectLockedException e) {
			System.out.println("Error: astah* projectLockedException");
			throw new CodegenException(ERROR_IN_ASTAH_PARSER);
		} catch (Throwable e) {
			System.out.println("Error: astah* throws an exception."+e.getLocalizedMessage());
			throw new CodegenException(ERROR_IN_ASTAH_PARSER);
		}
		finally{
			//close project again
			stateMachineDgmParentMap.clear();
			// The accessor may still be null if getting the API failed. Otherwise the project is
			// closed on both success and failure.
			if(prjAccessor!=null){
				prjAccessor.close();
			}

		}
	}

	private void extractComments(IComment[] comments, IElement ownerOfStateMachine) {
		if (comments == null) 
			return;
		for(IComment comment:comments) {
			//get element to which the comment is attached
			IElement[] annotatedElements=comment.getAnnotatedElements();
			// Only comments that are free-standing or whose first annotated element is not the owner itself are interpreted.
			if(annotatedElements.length==0 || !annotatedElements[0].getId().equals(ownerOfStateMachine.getId())){
				//parse the content of the comment
				String firstLine=StringTools.readline(comment.getBody());
				if(firstLine.startsWith("header:")){
					generatorFlags.header=comment.getBody().substring(firstLine.length());
				}
				else if(firstLine.startsWith("stateheader:")){
					cppStateHeader=comment.getBody().substring(firstLine.length());
				}
				else if(firstLine.startsWith("action:")){
					action=comment.getBody().substring(firstLine.length());
				}
				else if(firstLine.startsWith("unknownStateHandler:")){
					setUnknownStateHandler(comment.getBody().substring(firstLine.length()));
				}
				else if(firstLine.startsWith("AdditionalLocalMachineVars:")){
					Configuration.getInstance().setAdditionalLocalMachineVars(comment.getBody().substring(firstLine.length()));
				}
				else if(firstLine.startsWith("postAction:")){
					postAction=comment.getBody().substring(firstLine.length());
				}
				else if(firstLine.startsWith("compartment:")||
						firstLine.startsWith("Compartment:")){
					System.out.println("Info: Don't use compartments with Astah because the tool directly supports actions in states");
				}
			}
		}
	}


	/**
	 * Traverses all internal transitions of the vertex 
	 * and adds them to the list of transitions.
	 *
	 * @param vertex State represented as IVertex
	 */
	private void getAllEventFromInternalTransitions(IVertex vertex) {

		ITransition[] itrasns=((IState)vertex).getInternalTransitions();
		for (int i = 0; i < itrasns.length; i++) {

			Transition trans = getTransition(itrasns[i],true);
			transitions.add(trans);
		}

	}
	/**
	 * Traverses all transitions of the state machine 
	 * and adds them to the list of transitions.
	 *
	 * @param machine State machine represented as IStateMachine
	 */
	private void getAllEventFromTransitions(IStateMachine machine) {

		ITransition[] itrasns=machine.getTransitions();
		for (int i = 0; i < itrasns.length; i++) {

			Transition trans = getTransition(itrasns[i],false);
			transitions.add(trans);
		}
	}
	/**
	 * Creates Transition objects from astah model
	 *
	 * @param itrans
	 *            : instance of ITransition
	 * @param isInnerTransition
	 *            : flag to indicate an internal transition
	 * @return Transition-Object
	 */
	private Transition getTransition(ITransition itrans, boolean isInnerTransition) {

		String idAstah=itrans.getId();
		Transition trans = new Transition(idAstah);
		/*read out of comments first because if there is one present, the user likely supplied an attached description
		 *containing the transitions event etc. If present, ignore the default behavior*/
		IComment[] comments = itrans.getComments();

		// Only the first comment is examined. When it starts with "transition:", the action, event, guard
		// and inner flag of the model transition are not read.
		if(comments.length!=0 && comments[0].getBody().startsWith("transition:")){
			String compartment = comments[0].getBody();
			System.out.println("Info: You have attached a comment to a transition. Only event definitions from this comments are used!");
			// 11 is the length of "transition:", so only the text after the prefix is parsed.
			parseTransitionText(compartment.substring(11), trans);  
		}
		else{
			trans.setAction(itrans.getAction());
			setEvent(trans, itrans.getEvent());
			trans.setGuard(itrans.getGuard());
			trans.setInner(isInnerTransition);
		}
		//read out the ids of the source and target of the transitions
		String idSource=itrans.getSource().getId();
		String idTarget=itrans.getTarget().getId();
		trans.setFromStateId(idSource);
		trans.setToStateId(idTarget);
		return trans;
	}

	/**
	 * Sets the event and marks the transition as condition ('#') or externally defined ('!')
	 * @param transition Transition Object
	 * @param event Event string
	 * @return Transition
	 */
	private Transition setEvent(Transition transition, String event) {
		if (transition == null)
			return transition;
		if (event==null)
			return transition;
		if(event.length()==0)
			return transition;
		// "#ready" becomes event "ready" marked as a condition, and "!tick" becomes "tick" marked
		// as externally defined. A null or empty event leaves the transition unchanged.
		if(event.charAt(0)=='#'){
			transition.setEvent(event.substring(1));//remove first char
			transition.setIsCondtion();
		}
		else if(event.charAt(0)=='!'){
			transition.setEvent(event.substring(1));//remove first char
			transition.setIsExternallyDefined();
		}
		else{
			transition.setEvent(event);
		}
		return transition;
	}

	/** Extracts all State machine diagrams from the model. Nested parent classes are supported
	 * @param model
	 * @return
	 */
	private IStateMachineDiagram[] getAllStateMachineDiagrams(IModel model){

		List<IDiagram> diagrams=new ArrayList<IDiagram>();
		// Starts the recursive walk at the model. Along the way every found diagram's owning
		// element is stored in stateMachineDgmParentMap.
		diagrams=getAllStateMachineDiagrams(model,diagrams);
		//cast to IStateMachineDiagram[]
		return diagrams.toArray(new IStateMachineDiagram[diagrams.size()]);
	}

	/** Recursively collects the state machine diagrams of an element, its owned elements and operations
	 * @param element
	 * @return
	 */
	private List<IDiagram> getAllStateMachineDiagrams(INamedElement element,List<IDiagram> result){

		IDiagram[] diagrams=element.getDiagrams();

		//search for all diagrams in a package
		for(int i=0;i<diagrams.length;i++){
			//if the current diagram is of state machine type
			if(diagrams[i] instanceof IStateMachineDiagram){

				result.add(diagrams[i]);
				//set parent
				stateMachineDgmParentMap.put(diagrams[i], element);
			}
		}

		//element is a package -> and contains more packages/classes
		if(element instanceof IPackage){

			// Packages are searched recursively through everything they own, including nested
			// packages and classes.
			INamedElement[] owns=((IPackage)element).getOwnedElements();
			for(int i=0;i<owns.length;i++){

				result=getAllStateMachineDiagrams(owns[i],result);
			}

		}

		//element is a class -> and contains operations
		if(element instanceof IClass){

			// Operations are searched too, so diagrams attached to an operation are found.
			IOperation[] owns=((IClass)element).getOperations();
			for(int i=0;i<owns.length;i++){
				result=getAllStateMachineDiagrams(owns[i],result);
			}
		}

	return result;
	}

	@Override
	public void parse(Element astNodes) throws CodegenException {
		// This parser reads only astah project files, never an XML element tree.
		throw new CodegenException("Astah statediagram.parser does not support this method.");
	}


}
