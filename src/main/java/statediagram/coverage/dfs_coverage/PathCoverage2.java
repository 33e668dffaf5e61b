package statediagram.coverage.dfs_coverage;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import statediagram.coverage.Coverage2;
import statediagram.coverage.PathCoverageExcelWriter2;
import statediagram.coverage.Route2;
import statediagram.model.AbstractPseudoState;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.simulator2.HsmSimulation2;
import statediagram.simulator2.HsmSimulation2.TransferInfo;
import statediagram.simulator2.InnermostActiveStates;

public class PathCoverage2 extends Coverage2 {

	private boolean isConnectivityAnalysis = true;
	private int linenumber = 0;
	
	// list of taken transitions
	List<Transition> takenTransitions = new ArrayList();
	List<Transition> withoutGuardsTransitions = new ArrayList();
	
	
	/**
	 * With connectivity analysis on, no step is printed and no spreadsheet is written; findRoutes
	 * only returns the untaken transitions.
	 */
	public PathCoverage2(Model model, boolean isConnectivityAnalysis) {
		this.isConnectivityAnalysis = isConnectivityAnalysis;
		this.model = model;
	}
	
	/**
	 * Orders the candidate transitions, skipping those already taken or
	 * without guards. Self-loops and transitions whose source and target
	 * share the same parent (target not a pseudo state) come first, all
	 * other transitions follow.
	 */
	private List<Transition> sort(List<Transition> incomingTransitions) {
		List<Transition> sorted = new ArrayList<Transition>();
		List<Transition> selfLoops = new ArrayList<Transition>();
		List<Transition> otherT = new ArrayList<Transition>();
		List<Transition> remaining = new ArrayList<Transition>(); 
			
		// take apart List
		Iterator<Transition> iter = incomingTransitions.iterator();
		Transition t;
		while(iter.hasNext()){
			t = iter.next();
			// takenTransitions is shared by every branch of the recursion, so a transition
			// followed in one branch is never offered again in a later branch. This keeps the
			// search finite.
			if(!containsTransition(t, takenTransitions) && !containsTransition(t, withoutGuardsTransitions)){
				if(t.getToStateId().equals(t.getFromStateId())){
					selfLoops.add(t);
				} else {
					otherT.add(t);
				}
			}
		}
		
		// now we possibly have some other transitions (t.a. non self-loops) than self-loops in otherT
		Iterator<Transition> iterO = otherT.iterator();
		while(iterO.hasNext()){

			t = iterO.next();
			
			IState fromSt = this.model.getStateFromIdConsideringRegions(t.getFromId());
			IState toSt = this.model.getStateFromIdConsideringRegions(t.getToId());

			if(toSt instanceof AbstractPseudoState 
					|| !fromSt.getParent().getId().equals(toSt.getParent().getId())) {
				
				remaining.add(t);
			} else {
				selfLoops.add(t);
			}	
		}
		sorted.addAll(selfLoops);
		sorted.addAll(remaining);
	
		return sorted;
	}

	
	
	/**
	 * Traverses all routes of the model starting from the root and collects
	 * the transitions that were not taken.
	 * 
	 * @return the untaken transitions.
	 * 
	 * @throws CodegenException
	 */
	@Override
	public List<Transition> findRoutes() throws CodegenException{
		
		HsmSimulation2 sendable = new HsmSimulation2();
		IState root = this.model.getTree().getRoot();
		sendable.init(root,this.model);

		// Both lists live across the whole recursion, so they are reset here before a new run on
		// the same instance.
		this.takenTransitions.clear();
		this.withoutGuardsTransitions.clear();
		
		Route2 route = new Route2(null);
		// iteration level is 0 , only taking recursion level into account
		iteration(sendable,0,route);
		
		/*
		 * at this point we have the routes with all taken transitions from ROOT
		 * to end of all routes for the given model.
		 */
		List<Transition> allT = 	this.model.getCombinationOfEventGuardExcludingInitToChoice(model.getTransitions()
				.getReadOnly(), Model.TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS,
				Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES, true);
		
		List<Transition> untakenList = getUntakenTransitions(takenTransitions,allT, this.isConnectivityAnalysis);
		
		if(!isConnectivityAnalysis){
			PathCoverageExcelWriter2 writer = new PathCoverageExcelWriter2();
			writer.write(this.outfileName, this.routes);
		}
		return untakenList;
		}
	
	/**
	 * Recursive body of the algorithm.
	 */
	private void iteration(HsmSimulation2 sendable, int i, Route2 route) throws CodegenException {

		// get all outgoing transitions of the active states
		List<Transition> leaveActiveTransitions = sendable.getOutgoingTransitionsFromActiveStates(Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES);
		
		// removeDoubleTransitions keeps the first transition for each trigger. Sorting first
		// decides which one survives: self-loops and same-parent transitions win over the rest.
		List<Transition> sorted = sort(leaveActiveTransitions);
		
		/* remove transitions with the same trigger (and guard) as an earlier one,
		 * they are masked and marked as taken
		 */
		List<Transition> sortWithoutDoubles = removeDoubleTransitions(sorted);
		
		// stop condition
		if(sortWithoutDoubles.isEmpty()) {
			// Nothing untaken is left to leave the active states, so this route ends here.
			addNewRoute(route);
			return;
		}

		Iterator<Transition> itt = sortWithoutDoubles.iterator();

		while (itt.hasNext()) {
			
			Transition t = itt.next();
			
			// new route for each selected transition
			Route2 route_ = new Route2(route);
			
			// Checked again because a deeper call made for an earlier transition in this loop may
			// already have taken t.
			if(!containsTransition(t, takenTransitions)) {
				
				// new simulation for each taken transition
				HsmSimulation2 sendable_ = new HsmSimulation2(sendable);
				List<IState> fromL = new ArrayList<IState>();
				List<IState> toL = new ArrayList<IState>();
				IState from = null;
				IState to = null;

				// Read before sendEvent, so these describe the states before the transition fires.
				List<String> fromLNames = sendable_.getInnermostActiveStateNames();
				InnermostActiveStates iAcSt = sendable_.getInnermostActiveStates();
				// finally, take the desired transition by sending its event
				sendable_.sendEvent(t.toStringWithOutAction());
				List<String> toLNames = sendable_.getInnermostActiveStateNames();
				InnermostActiveStates iAcSt_ = sendable_.getInnermostActiveStates();
				
				route_.add(t.getEvent(),iAcSt,iAcSt_);
				Iterator<TransferInfo> it = sendable_.getTransferInfoSet().iterator();
				while(it.hasNext()){
					TransferInfo ti = it.next();
					takenTransitions.add(ti.transition);
				}	

				// add the transition explicitly if the simulation did not report it as taken
				boolean contained = false;
				// Matched by id, because the simulation may report t as another object.
				Iterator<Transition> itII = takenTransitions.iterator();
				while(itII.hasNext()){
					Transition tt = itII.next();
					if(tt.getId().equals(t.getId())){
						contained = true;
					}
				}
				if(!contained){
					if(Configuration.getInstance().isVerbose()) {
						System.out.println("From simulation engine: transition " +  t  +" was added to list of taken transition.");
						System.out.println("Because it is hidden by a lower level also transtion triggered by the same event.");
					}
					takenTransitions.add(t);
				}	
				
				// this includes the recursion level, not the depth of the hierarchy!
				if(isConnectivityAnalysis) {
					
				} else {
					printTransitionMsgWithIndent(fromLNames,toLNames, t, i, sendable_);
				}
				// Each branch recurses on its own copy of the simulation, so the next transition
				// in this loop still starts from the unchanged sendable. i only drives
				// indentation.
				iteration(sendable_, i + 1, route_);
			} 
		} 
	}
	
	/**
	 * The key is the trigger and guard text. LinkedHashMap keeps the sorted order, so only the
	 * first transition per key is followed. Later ones are marked taken and are never explored.
	 */
	private List<Transition> removeDoubleTransitions(List<Transition> sorted) {
		Map<String,Transition> htmap = new LinkedHashMap<String,Transition>();
		Iterator<Transition> it = sorted.iterator();
		while(it.hasNext()){
			Transition t = it.next();
			if(htmap.containsKey(t.toStringWithOutAction())){
				takenTransitions.add(t);
				if(Configuration.getInstance().isVerbose()) {
					System.out.println("Put transition " +  t.toString() 
							+ " into list of taken transitions "
							+ "because it is masked by another transtion deeper in hierarchy with same trigger (and guard )");
				}			
			}else{
				htmap.put(t.toStringWithOutAction(), t);
			}
		}
		List<Transition> out = new ArrayList<Transition>();
		out.addAll(htmap.values());
		return out;
	}

	private void printTransitionMsgWithIndent(List<String> fromL, List<String> toL,
			Transition t, int i,HsmSimulation2 simulator) {
		// The counter is not reset in findRoutes, so numbering continues across runs.
		System.out.print(this.linenumber++ + ":\t");
		// Prints one " |" per recursion level, for example " | |" for i = 2.
		while(i!=0){
			System.out.print(" |");
			i--;
		}
		System.out.println("From presently active state(s): " +fromL+ " taking event " + t.toStringWithOutAction() + " ending in " + toL );
	}	

	private void addNewRoute(Route2 route) {
		Route2 addedRoute = new Route2(route);
		this.routes.add(addedRoute);
	}
}
