/*
 * Builds the editor's tree model from the DataStore's root model. The root state's outgoing
 * transitions go directly under the root node, followed by each child state with its outgoing
 * transitions and its own children, recursively. A state with regions gets one node per region
 * instead, holding the region's choices with their transitions and then the content of the
 * region's tree. Every node's user object is a StateChartTreeNode built from the enclosing state
 * or choice and the item shown. createModel is the entry point: it sets the dataStore and root
 * fields that the helpers read.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import statediagram.graphicaleditor.DataStore;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.Transition;

/**
 *
 * @ingroup treeview
 */
public class StateChartTreeModel {

    /**
     * These three fields are replaced on every createModel call; root is also where populateModel
     * attaches the root model's choices.
     */
    DefaultTreeModel treeModel;
    DataStore dataStore;
    DefaultMutableTreeNode root;

    /**
     * Recurses once per nesting level. Under a regioned state, each region node first gets its
     * choices and their transitions, then the children of the region tree's root directly, without
     * a node for that root. Under a plain state, each child node gets its own outgoing transitions
     * before its children, so transitions are listed first.
     */
    private void populateModelHelper(IState state, DefaultMutableTreeNode stateNode) {
        if (state.hasRegions()) {
            for (Region region : state.getRegions()) {

                final StateChartTreeNode treeNode = new StateChartTreeNode(state, region, dataStore);
                DefaultMutableTreeNode regionNode = new DefaultMutableTreeNode(treeNode);
                stateNode.add(regionNode);
                List<Choice> choicesOfRegion = region.getTree().getChoices();

                for (Choice choice : choicesOfRegion) {

                    final StateChartTreeNode treeNode2 = new StateChartTreeNode(state, choice, dataStore);
                    DefaultMutableTreeNode childOfRegion = new DefaultMutableTreeNode(treeNode2);
                    regionNode.add(childOfRegion);
                    // Choice transitions are taken from the region, while a child's transitions
                    // below come from the model the DataStore returns for that child's id.
                    List<Transition> regionTransitions = region.getTransitionsStartingFromState(choice, null);
                    for (Transition transition : regionTransitions) {
                        final StateChartTreeNode treeNode3 = new StateChartTreeNode(choice, transition, dataStore);
                        DefaultMutableTreeNode transNode = new DefaultMutableTreeNode(treeNode3);
                        childOfRegion.add(transNode);
                    }
                }
                populateModelHelper(region.getTree().getRoot(), regionNode);
            }
        } else {
            // populate children
            for (IState kid : state.getChildren()) {
                final StateChartTreeNode treeNode = new StateChartTreeNode(state, kid, dataStore);
                DefaultMutableTreeNode kidNode = new DefaultMutableTreeNode(treeNode);
                stateNode.add(kidNode);
                // all transitions that start from kid
                final Model sinelaboreModel = dataStore.getSinelaboreModel(kid.getId());
                List<Transition> kidTransitions = sinelaboreModel.getTransitionsStartingFromState(kid, null);
                for (Transition transition : kidTransitions) {
                    // The transition node is built with the enclosing state, not the child the
                    // transition starts from.
                    final StateChartTreeNode treeNode3 = new StateChartTreeNode(state, transition, dataStore);
                    DefaultMutableTreeNode transNode = new DefaultMutableTreeNode(treeNode3);
                    kidNode.add(transNode);
                }
                populateModelHelper(kid, kidNode);
            }
        }
    }

    /**
     * The root's own outgoing transitions go directly under stateNode. Any exception stops the
     * build and is logged, leaving the nodes added so far.
     */
    private void populateModel(IState state, DefaultMutableTreeNode stateNode, boolean populateRoot) {
        try {
            final Model sinelaboreModel = dataStore.getSinelaboreModel(state.getId());
            List<Transition> transitions = sinelaboreModel.getTransitionsStartingFromState(state, null);
            for (Transition transition : transitions) {
                final StateChartTreeNode treeNode = new StateChartTreeNode(state, transition, dataStore);
                DefaultMutableTreeNode transNode = new DefaultMutableTreeNode(treeNode);
                stateNode.add(transNode);
            }
            populateModelHelper(state, stateNode);
            if (populateRoot) {
                List<Choice> choicesOfRegion;

                choicesOfRegion = dataStore.getSinelaboreModel(state.getId()).getTree().getChoices();

                for (Choice choice : choicesOfRegion) {

                    final StateChartTreeNode treeNode2 = new StateChartTreeNode(state, choice, dataStore);
                    DefaultMutableTreeNode childOfRegion = new DefaultMutableTreeNode(treeNode2);
                    root.add(childOfRegion);
                    final Model sinelaboreModel1 = dataStore.getSinelaboreModel(state.getId());
                    List<Transition> regionTransitions = sinelaboreModel1.getTransitionsStartingFromState(choice, null);
                    for (Transition transition : regionTransitions) {
                        final StateChartTreeNode treeNode3 = new StateChartTreeNode(choice, transition, dataStore);
                        DefaultMutableTreeNode transNode = new DefaultMutableTreeNode(treeNode3);
                        childOfRegion.add(transNode);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(StateChartTreeModel.class.getName()).log(Level.WARNING, "State chart tree could not be fully built", e);
        }
    }

    public DefaultTreeModel createModel(DataStore dataStore) {

        this.dataStore = dataStore;
        final Model sinelaboreRootModel = this.dataStore.getSinelaboreRootModel();
        // The root node wraps the root model's top state with no enclosing context (null).
        final StateChartTreeNode rootUserObject = new StateChartTreeNode(null, sinelaboreRootModel.getTree().getRoot(), this.dataStore);
        root = new DefaultMutableTreeNode(rootUserObject);
        treeModel = new DefaultTreeModel(root);
        IState rootModelState = sinelaboreRootModel.getTree().getRoot();
        // Each call builds a fresh tree and returns the new model; any earlier model is not
        // changed.
        populateModel(rootModelState, root, true);
        return treeModel;
    }
}
