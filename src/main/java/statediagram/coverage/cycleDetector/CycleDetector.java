/*
 * Finds and prints the cycles among the model tree's leaf states. createMatrix fills the node
 * array and a boolean matrix where entry [i][j] is true when some transition leaves node i and
 * enters node j. detect then hands both to ElementaryCyclesSearch and prints each cycle it returns
 * on its own line. createMatrix must run first because it sets both fields the search reads.
 */
package statediagram.coverage.cycleDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.State;
import statediagram.model.Transition;

public class CycleDetector {
	
	private Object[] nodes = null;
	private boolean[][] adjMatrix; 	
	
	public void detect(Model model) {
		
		createMatrix(model);
		ElementaryCyclesSearch ecs = new ElementaryCyclesSearch(adjMatrix, nodes);
		List cycles = ecs.getElementaryCycles();
		for(int i=0; i<cycles.size(); i++){
			List l = (List)cycles.get(i);
			for(int j=0;j<l.size();j++){
				State v = (State)l.get(j);
				// The last state of a cycle gets no trailing arrow, so a cycle [A, B] prints "A ->
				// B".
				if(j<l.size()-1){
					System.out.print(v + " -> ");
				}
				else{
					System.out.print(v);
				}
				
			}
			System.out.print("\n");
		}
	}
	
	private void createMatrix(Model model) {
		List nodes = model.getTree().getLeaveNodes();
		this.nodes = nodes.toArray();
		adjMatrix = new boolean[nodes.size()][nodes.size()];
		for(int ii =0;ii<nodes.size();ii++) {
			for(int jj =0;jj<nodes.size();jj++) {
				List transitions = getTransitionsFromItoJ(model, nodes, ii, jj);
				// Only emptiness matters here; the number of transitions joining the two nodes is
				// not kept.
				if (transitions.isEmpty()) {
					adjMatrix[ii][jj] = false;
				} else {
					adjMatrix[ii][jj] = true;
				}
			}
		}
		
	}
	
	
	/**
	 * Rebuilds the full event/guard transition list on each call, so createMatrix does this n*n
	 * times for n leaf nodes. The result keeps only the transitions found in both the outgoing and
	 * incoming lists, in incoming-list order.
	 */
	private List<Transition> getTransitionsFromItoJ(Model model, List<IState> nodes, int ii, int jj) {
		IState stateI = nodes.get(ii);
		IState stateJ = nodes.get(jj);
		
		// get outgoing transitions of stateI
		List transitions = model.getCombinationOfEventGuard(model.getTransitions()
				.getReadOnly(), Model.TYPE_OF_ESCAPING.ESCAPE_QUOTATiON_MARKS,
				Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES, false);
		List<Transition> intersection = new ArrayList();
		List outgoingTransitions = model.getTransitionsStartingFromState(stateI, transitions,null );
		
		//get incoming transitions of stateJ
		List incomingTransitions = model.getTransitionsEnteringToState(stateJ, transitions);

		/*
		 * compute intersection of the two lists outgoingTransitions and incomingTransitions
		 */
		Iterator it = incomingTransitions.iterator();
		while(it.hasNext()) {
			Transition t = (Transition) it.next();
			if(outgoingTransitions.contains(t)) {
				intersection.add(t);
			}
		}
		return intersection;
	}
}
