/*
 * Builds the simulation's event list as a flat tree: a root "Events" node with one child for each
 * distinct event text among the given transitions, where the text includes the guard if there is
 * one. Each child wraps the first transition with that text in a TreeNode. cookedEvents remembers
 * the texts already added, and updateModel clears it before rebuilding.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.simulator.TreeNode;

/**
 *
 * @ingroup treeview
 */
public class EventTreeModel {

    DefaultTreeModel treeModel;
    List<Transition> transitions;
    List<String> cookedEvents = new ArrayList<String>();
    Model model;

    public DefaultTreeModel createModel() {
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Events");
        treeModel = new DefaultTreeModel(root);
        for (Transition transition : transitions) {
            final String guard = transition.getGuard();
            String event = transition.getEvent();
            // Transitions without an event are left out of the list.
            if (event != null) {
                if (guard != null && guard.length() != 0) {
                    // Example: event "go" with guard "x>0" gives the key "go[x>0]:\n", and "go"
                    // with no guard stays "go". The key is used only to drop duplicates.
                    event = event + "[" + guard + "]" + ":\n";
                }
                if (!cookedEvents.contains(event)) {
                    cookedEvents.add(event);
                    root.add(new DefaultMutableTreeNode(new TreeNode(transition, model)));
                }
            }



        }
        return treeModel;
    }

    public EventTreeModel(List<Transition> transitions, Model model) {
        this.transitions = transitions;
        this.model = model;
    }

    public DefaultTreeModel updateModel(List<Transition> transitions) {
        this.transitions = transitions;
        // Without this clear, every previously seen text would be skipped and the rebuilt list
        // would come out empty.
        cookedEvents.clear();
        return createModel();
    }
}
