package statediagram.drawers;

import java.util.List;
import java.util.Set;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.simulator.json.StateWithCoordinates;
import statediagram.simulator2.HsmSimulation2;

public interface ConcreteDrawerInterface {
	public static enum RANKS {
		LR, TB
	}

    /**
     * Generate the code for the opening of the output.
     * 
     * @return string to place infront of output
     */
    public String outputOpening(Model theModel, String name);

    /**
     * Generate the code for the closing of the output.
     * 
     * @return string to place at the end of output
     */
    public String outputClosing(Model theModel);

    /**
     * Generate the string representation of the model
     * If a hierarchical state machine the recursive approach
     * is applied. The level parameter shows the deepness. 
     * On top level it shall be set to 0 by client software.
     * 
     * @param theModel
     * @param levelCounter
     * @param aList
     */
    public String defineStates(Model theModel, List<IState> activeStates, int levelCounter, List<IState> aList, List<Transition> allActiveTransitions);

    // TODO: Refactor interface parameter highlightedState and activeStates
	public String defineStates(Model theModel, List<IState> activeStates, Set<IState> aAllActiveStatesUpToRoot, List<Transition> allDisabledTransitions, HsmSimulation2 aSim, IState highlightedState, List<StateWithCoordinates> coordinates);

    /**
     * In case of a concrete state the XML part of that state is generated.
     * After that the children are handled.
     * 
     * @param anIState
     *            pointer to the state for generating XML output
     * @param aCtx
     *            the context for the current handling: state at level 0 equals to NULL
     */
    public String outputState(State anIState, State aCtx, int levelCounter, boolean isEnabled);
    
    /**
     * Drawer passes all transitions of the model first and the ones to highlight second, and
     * places the result before the states.
     */
    public String outputTransition(List<Transition> aAllTransition, List<Transition> aEnabledTransition, Model aModel);

    public String outputTransition(Transition t, State entryState, State exitState, boolean isEnabled, boolean isAutonomousTransition);
    
    /**
     * Drawer sets this before any other call for a diagram, so all later output for that diagram
     * sees the mode.
     */
    void setHighlightActiveElements(Drawer.HighlightMode selectedState);	
    boolean isHighlightActiveElements();
}
