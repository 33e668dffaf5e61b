/*
 * Builds a text graph of a state machine model through a concrete drawer, the DOT cluster drawer,
 * and can save it as a .dot file. draw delegates to drawString, which asks the drawer for the
 * opening, the transitions, the states and the closing in that order and joins them. The
 * highlighted state field is shared state: when it is set, it can replace the simulation as the
 * source of highlighted states or transitions, depending on the highlight mode.
 */
package statediagram.drawers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import statediagram.drawers.dot.DotDrawerClusterHtml;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.model.Tree;
import statediagram.simulator.json.StateWithCoordinates;
import statediagram.simulator2.HsmSimulation2;

public class Drawer {

    private ConcreteDrawerInterface aDrawer;
    /**
     * Null unless set; while it is null, drawString takes active states and transitions from the
     * simulation.
     */
    private IState highlightedState = null;

	/**
	 * Only Drawers.DOT is supported; any other value, including null, throws.
	 */
	public Drawer(Drawers type) throws Exception {
        if (type == Drawers.DOT) {
        	aDrawer = new DotDrawerClusterHtml();
        } else {
            throw new Exception("No or unknown drawer specified");
        }
    }
    
    public void setHighlighedState(IState highlightedState) {
		this.highlightedState = highlightedState;
	}
    
    public IState getHighlighthedState() {
    	return this.highlightedState;
    }
    
    public ConcreteDrawerInterface getDrawer() {
        return aDrawer;
    }
    
    /**
     * Any failure in drawString is printed and an empty string is returned. A failed file write is
     * printed as well, but the built text is still returned, and a null fileName skips writing.
     */
    public String draw(String fileName, String name, Model model, HsmSimulation2 simModel, HighlightMode sim, List<StateWithCoordinates> coordinates)
    {
    	String result = "";
    	try {
			result = drawString(name, model, simModel, sim, coordinates);
			
			if (fileName != null) {
                try {
                    File file =new File(fileName + ".dot");
                    try (FileWriter fileWriter = new FileWriter(file)) {
                        fileWriter.write(result);
                    }
                } catch (Exception e) {
                    System.out.println("Can't create file " + fileName + ".dot");
                }
            }			
		} catch (Exception e) {
			System.out.println("M1: Can't create DOT representation of the state machine.");
		}
		return result;
    }
    
    private String drawString(String name, Model model, HsmSimulation2 simModel, HighlightMode mode, List<StateWithCoordinates> coordinates) throws Exception
    {
    	String result="";
    	
    	Tree theTree = model.getTree();
    	
    	aDrawer.setHighlightActiveElements(mode);
    	result = result + aDrawer.outputOpening(model, name);

        List<IState> activeStates = null;
        Set<IState> activeStatesUpToRoot = null;
        // Only SELECTED_STATE together with a highlighted state uses that single state; every
        // other case reads from simModel, which must then be non-null.
        if(mode == HighlightMode.SELECTED_STATE && highlightedState != null) {
        	activeStatesUpToRoot = new HashSet<IState>();
        	activeStatesUpToRoot.add(highlightedState);
        } else {
        	activeStatesUpToRoot = simModel.getAllActiveStatesUpToRoot();        	
        }
        activeStates = theTree.getRootNodesInclInit();
        
        // check choice node and show all, which are directly connected to root states
        List<Choice> choiceConnectedRootStates = new ArrayList<Choice>();
        // A choice is added once for each incoming transition that leaves a root state, so it can
        // be added more than once.
        for (Choice choice : theTree.getChoices()) {
            List<String> incomingTransition = choice.getIncomingTransition();
            if(incomingTransition.size()==0) {
            	// a choice without incoming transitions is shown too
            	choiceConnectedRootStates.add(choice);
            	continue;
            }
            for (IState state : activeStates) {
                for (String transition : incomingTransition) {
                    Transition ch2state = model.getTransitions().getTransitionFromId(transition);
                    if (ch2state.getFromId().equals(state.getId())) {
                        choiceConnectedRootStates.add(choice);
                    }
                }
            }
        }
        // add choice state to root states
        activeStates.addAll(choiceConnectedRootStates);
        
        List<Transition> activeTransitions = new ArrayList<Transition>();
        // This test differs from the one above: in NOTHING or DEFAULT mode with a highlighted
        // state, transitions come from that state while active states come from the simulation.
        if(mode != HighlightMode.SIMULATION && highlightedState != null) {
            activeTransitions = model.getTransitionsStartingFromState(highlightedState, null);        	
        } else {
        	activeTransitions = simModel.getOutgoingTransitionsFromActiveStates(Model.CHOICE_HANDLING.KEEP_TRANS2_COICES);        	
        }
        
        result = result + aDrawer.outputTransition(model.getTransitions().getReadOnly(), activeTransitions, model);
        
        result = result + aDrawer.defineStates(model, activeStates, activeStatesUpToRoot, model.getTransitions().getReadOnly(), simModel, highlightedState, coordinates);

        result = result + aDrawer.outputClosing(model);

        return result;
    }
    
    public enum HighlightMode {
    	NOTHING,
		SELECTED_STATE,
		SIMULATION,
		DEFAULT
    }

    public enum Drawers {
        DOT
    }	
}
