/*
 * Wraps a model transition to give it display text: the event with its guard, plus the action for
 * tooltips or the source and target state names for toString.
 */
package statediagram.simulator;

import statediagram.model.Model;
import statediagram.model.Transition;

public class TreeNode {
    // tree node holding a transition of the model
    public Transition transition;
    private Model model;
    public TreeNode(Transition transition, Model model){
        this.transition = transition;
        this.model = model;
    }
	public boolean isInnerTransition() {
		return transition.isInner();
	}
	
	public String getToolTipText() {
		String text = this.getEvent();
		String action = transition.getAction();
		
		if (action != null && action.length() > 0) { // Don't add " / " if action is blank
			text += " / " + action;
		}
		return text; 
	}
	private String getEvent() {
		
		String s;
        String guard = transition.getGuard();
        // A null or empty guard shows only the event. Otherwise the guard follows in brackets,
        // then a colon and a line break, as in go[x>0]:.
        if (guard != null) {
        	if (guard.length() == 0) {
        		// If guard is empty, don't show it in [].
        		s = transition.getEvent();
        	}
        	else
        		s = transition.getEvent()+"["+guard+"]:\n";
        }
        else
        	s = transition.getEvent();
        
        return s;
	}
    @Override
    public String toString() {
        
        String s;
        s = getEvent();
        
        String state1 = "";
        String state2 = "";
        // Any failure while looking up either state, such as a null lookup result, falls back to
        // the event text alone. Otherwise the result looks like go(Idle->Busy).
        try {
            state1 = (model.getStateFromIdConsideringRegions(transition.getFromId())).getName();
            state2 = (model.getStateFromIdConsideringRegions(transition.getToId())).getName();
        }
        catch(Exception ex) {
            return s;
        }
        s += "("+state1+"->"+state2+")";
        return s;
    }
}
