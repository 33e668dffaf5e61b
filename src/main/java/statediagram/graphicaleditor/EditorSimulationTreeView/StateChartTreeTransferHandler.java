/*
 * Lets users move states, regions and transitions of a state chart by dragging them within its
 * JTree. createTransferable records the selected tree node in selObjectThatShouldBeMoved and
 * returns that node's StateChartTreeNode as the transferable. canImport reads the recorded node to
 * refuse drops into its own subtree, so a drag must start through createTransferable before a drop
 * is checked. importData checks canImport again, exports the dragged element to an SCXML document
 * with ScXmlGen, removes it from its old model and imports the document under the new parent with
 * SCXMLImportParser. It then has MainView rebuild the tree and records the change.
 */
package statediagram.graphicaleditor.EditorSimulationTreeView;

import codegen.Configuration;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom2.Document;

import statediagram.graphicaleditor.DataStore;
import statediagram.graphicaleditor.MainView;
import statediagram.hsmgen.scxmlgen.ScXmlGen;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.Transition;
import statediagram.parser.SCXMLImportParser;

/**
 * This class implements drag and drop handling for the state chart tree.
 *
 */
public class StateChartTreeTransferHandler extends TransferHandler {
    private static final long serialVersionUID = 8989216896558274170L;
    private final StateChartTreeModel stateChartTreeModel;
    /**
     * Tree node that was selected when the drag began, set by createTransferable and read by
     * canImport to build the source path for the subtree check.
     */
    Object selObjectThatShouldBeMoved = null;
    DataStore dataStore = null;

    MainView mainView = null;

    /**
     * The only flavor this handler accepts, tied to the StateChartTreeNode class, so the transfer
     * data is the node object itself.
     */
    public static final DataFlavor FLAVOR = new DataFlavor(StateChartTreeNode.class, "Tree node");
    // Define an array of DataFlavor
    private static final DataFlavor flavors[] = {FLAVOR};

    /**
     * Package-private, so the handler is built next to the tree it serves; the data store and main
     * view are used only by importData.
     */
    StateChartTreeTransferHandler(StateChartTreeModel stateChartTreeModel, DataStore dataStore, MainView mainView) {
        this.stateChartTreeModel = stateChartTreeModel;
        this.dataStore = dataStore;
        this.mainView = mainView;
    }

    /**
     * Decides whether the dragged tree node may be dropped at the current
     * drop location.
     *
     * @param support TransferHandler.TransferSupport
     */
    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        // Stays null unless an offered flavor equals FLAVOR; after the loop it holds the matching
        // flavor used to read the transfer data.
        DataFlavor handledDataflavor = null;
        // Only real drops are judged; clipboard pastes are refused at once.
        if (!support.isDrop()) {
            return false;
        }
        // A single foreign flavor in the offered list rejects the whole transfer, even if FLAVOR
        // is offered as well.
        for (DataFlavor flavor : support.getDataFlavors()) {
            if (!flavor.equals(FLAVOR)) {
                if (Configuration.getInstance().isDebug()) {
                    System.out.println("not supported" + flavor);
                }
                return false;
            } else {
                handledDataflavor = flavor;
            }
        }
        JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
        JTree tree = (JTree) support.getComponent();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        TreePath dest = dropLocation.getPath();
        // no tree node at the drop location
        if (dest == null) {
            return false;
        }
        DefaultMutableTreeNode target = (DefaultMutableTreeNode) dest.getLastPathComponent();
        // The target's user object is cast to StateChartTreeNode, so every node in this tree must
        // carry one.
        StateChartTreeNode targetStateChartTreeNode = (StateChartTreeNode) target.getUserObject();
        Transferable transferable = support.getTransferable();
        StateChartTreeNode transferredNode;
        try {
            transferredNode = (StateChartTreeNode) transferable.getTransferData(handledDataflavor);
            // Choices can never be dragged, whatever the target.
            if (transferredNode.getNodeType() == StateChartTreeNode.NodeType.CHOICE) {
                return false;
            }
        } catch (UnsupportedFlavorException ufe) {
            System.err.print("You tried to drop an unsupported data type");
            return false;
        } catch (Exception e) {
            System.err.println("Exception during 'canImport' dropping data to the tree.");
            System.err.println(e.getMessage());
            return false;
        }

        TreePath dp = ((JTree.DropLocation) support.getDropLocation()).getPath();
        TreePath rootPath = new TreePath(model.getRoot());
        // Rebuilds the dragged node's path from the recorded selection; this needs
        // createTransferable to have run for this drag.
        TreePath customerPath = new TreePath(model.getPathToRoot((TreeNode) selObjectThatShouldBeMoved));
        // Do not allow dropping a node into its own subtree.
        if (customerPath.isDescendant(dp)) {
            if (Configuration.getInstance().isDebug()) {
                System.out.println("Can't drop in a substate");
            }
            return false;
        }

        // The dragged node's root model, used below to resolve a transition's source state.
        Model model1 = transferredNode.getSinelaboreRootModel();
        // Drop path is root:
        if (dp.equals(rootPath)) {
            if (transferredNode.getNodeType() == StateChartTreeNode.NodeType.REGION) {
                return false;
            }
            if (Configuration.getInstance().isDebug()) {
                System.out.println("Allow to place state in root");
            }
            return true;
        }

        // A region may only go onto a plain state. For example, a region dropped on an initial
        // state, a final state or a state that already has substates is refused. A non-state
        // target is refused too.
        if (transferredNode.getNodeType() == StateChartTreeNode.NodeType.REGION) {
            if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.STATE) {
                if (Configuration.getInstance().isDebug()) {
                    System.out.println("Drop target for Region is " + targetStateChartTreeNode.getState());
                }
                if (targetStateChartTreeNode.getState().isInitial()) {
                    return false;
                }
                if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.CHOICE) {
                    return false;
                }
                if (targetStateChartTreeNode.getState().isFinal()) {
                    return false;
                }
                if (targetStateChartTreeNode.getState().hasSubstate()) {
                    return false;
                }
            } else {
                return false;
            }
        } else if (transferredNode.getNodeType() == StateChartTreeNode.NodeType.STATE) {
            // A state dropped on a state that has regions is accepted at once. A final or initial
            // target is refused. Any other state target falls through to the accepting return at
            // the end.
            if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.STATE) {
                if (targetStateChartTreeNode.getState().hasRegions()) {
                    return true;
                } else if (targetStateChartTreeNode.getState().isFinal()) {
                    if (Configuration.getInstance().isDebug()) {
                        System.out.println("Ignore - State can't be placed under final");
                    }
                    return false;
                } else if (targetStateChartTreeNode.getState().isInitial()) {
                    if (Configuration.getInstance().isDebug()) {
                        System.out.println("Ignore - State can't be placed under inital");
                    }
                    return false;
                } else if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.TRANSITION) {
                    if (Configuration.getInstance().isDebug()) {
                        System.out.println("Ignore - State can't be placed under transition");
                    }
                    return false;
                } else if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.CHOICE) {
                    if (Configuration.getInstance().isDebug()) {
                        System.out.println("Ignore - State can't be placed under choice");
                    }
                    return false;
                }
            } else if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.REGION) {
                return true;
            } else {
                displayDropLocation("Drop path: " + dp + "; Source path:" + customerPath);
                return false;
            }
        } else if (transferredNode.getNodeType() == StateChartTreeNode.NodeType.TRANSITION) {
            // The transition's source state is looked up by its from-id, so it can be checked to
            // be in the same model as the target.
            IState fromState = model1.getStateFromIdConsideringRegions(transferredNode.getTransition().getFromId());
            if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.STATE) {
                // A transition may not cross models. For example, if its source state lives in one
                // model and the target state in another, the drop is refused. Within one model an
                // initial target is accepted, a final target is refused, and other states fall
                // through to true.
                if (!model1.statesBelongToSameModel(fromState, targetStateChartTreeNode.getState())) {
                    return false;
                }
                if (targetStateChartTreeNode.getState().isInitial()) {
                    return true;
                }
                if (targetStateChartTreeNode.getState().isFinal()) {
                    return false;
                }
            } else if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.CHOICE) {
                if (!model1.statesBelongToSameModel(fromState, targetStateChartTreeNode.getChoice())) {
                    return false;
                }
                return true;
            } else if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.REGION) {
                return false;
            } else if (targetStateChartTreeNode.getNodeType() == StateChartTreeNode.NodeType.TRANSITION) {
                return false;
            }
        } else {
            // unknown dropped item
            return false;
        }

        // Reached by a state or transition drop that matched no refusing rule.
        return true;
    }

    /**
     * Moves the dropped state, region or transition to the drop location by
     * exporting it, removing it from its old place and importing it below the
     * drop target.
     */
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        // Swing may call importData without a prior canImport for this location, so the rules are
        // applied again here.
        if (!canImport(support)) {
            return false;
        }

        if (!support.isDataFlavorSupported(FLAVOR)) {
            displayDropLocation("Tree doesn't accept a drop of this type.");
            return false;
        }

        try {
            JTree tree = (JTree) support.getComponent();
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            Transferable transferable = support.getTransferable();
            StateChartTreeNode nodeToMove = (StateChartTreeNode) transferable
                    .getTransferData(flavors[0]);

            if (nodeToMove == null) {
                displayDropLocation("nodeToMove is null");
                return false;
            }

            JTree.DropLocation drop = (JTree.DropLocation) support.getDropLocation();
            // parent TreePath
            TreePath dest = drop.getPath();

            // With no drop path the root becomes the parent; the getChildCount results are not
            // used afterwards.
            if (dest == null) {
                dest = new TreePath(model.getRoot());
                model.getChildCount(dest.getParentPath());
            } else if (drop.getChildIndex() == -1) {
                model.getChildCount(dest.getLastPathComponent());
            }

            // Wraps the dragged node; only the transition branch reads it back, and its user
            // object is the dragged node itself.
            DefaultMutableTreeNode target = new DefaultMutableTreeNode(nodeToMove);
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) dest.getLastPathComponent();

            if (nodeToMove.getNodeType() == StateChartTreeNode.NodeType.STATE) {

                // Resolves the dragged state and the model that holds it, which is the model it
                // must be exported from and removed from.
                IState nodeToMerge = dataStore.getSinelaboreRootModel().getStateFromIdConsideringRegions(nodeToMove.getId());
                Model transferModel = (dataStore.getSinelaboreRootModel().findModelStateBelongsTo(nodeToMerge));


                // The new parent is looked up by the target's state id and cast to State, so a
                // state drop is expected to land on a state node.
                String newParentId = ((StateChartTreeNode) parent.getUserObject()).getStateId();
                State parentState = (State) dataStore.getSinelaboreRootModel().getStateFromIdConsideringRegions(newParentId);
                Model receiverModel = dataStore.getSinelaboreRootModel().findModelStateBelongsTo(parentState);

                ScXmlGen scXmlGen = new ScXmlGen();
                List<Choice> choicesDepToState = new ArrayList<>();
                // The export also fills choicesDepToState with choices that depend on the state.
                // It must come before the removal below, because removal takes the state out of
                // transferModel.
                Document dataToImport = scXmlGen.exportFromState(transferModel, nodeToMerge, choicesDepToState);

                if (Configuration.getInstance().isDebug()) {
                    String data = scXmlGen.getXMLStringFromDocument(dataToImport);
                    System.out.println("Exported State Data:");
                    System.out.println(data);
                }

                // Remove from old tree
                transferModel.removeDownwardsStatesAndTransitions(nodeToMerge, true);
                // Remove dependent choices:
                for (Choice depChoice : choicesDepToState) {
                    // Each dependent choice is removed through the model the data store finds for
                    // its id. A failure for one choice is swallowed, and the loop goes on with the
                    // next.
                    try {
                        Model choiceModel = dataStore.getSinelaboreModel(depChoice.getId());
                        choiceModel.removeChoiceAndTransitions(depChoice);
                    } catch (Exception e) {
                    }
                }

                // Add to new tree
                if (!parentState.hasSubstate()) {
                    State rootState = new State();
                    rootState.setId(UUID.randomUUID().toString());
                    rootState.setAsInitial();
                    parentState.addChild(rootState);
                    dataStore.getSinelaboreModel(parentState.getId()).getTree().addState(rootState);
                }
                SCXMLImportParser scxmlParser = new SCXMLImportParser();
                // Re-creates the exported state, and what the export took with it, inside
                // parentState, using the root model and the parent's model.
                scxmlParser.importIntoState(dataToImport, dataStore.getSinelaboreRootModel(), receiverModel, parentState);

                mainView.updateJTreeAndRedraw(dataStore.getSinelaboreRootModel());
            } else if (nodeToMove.getNodeType() == StateChartTreeNode.NodeType.REGION) {
                // Regions are found through the root model's region collection by the dragged
                // node's id.
                Region region = dataStore.getSinelaboreRootModel().getRegions().getRegionById(nodeToMove.getId());
                ScXmlGen scXmlGen = new ScXmlGen();
                List<Choice> choicesDepToState = new ArrayList<>();
                Document dataToImport = scXmlGen.exportRegion(region, choicesDepToState);

                if (Configuration.getInstance().isDebug()) {
                    String data = scXmlGen.getXMLStringFromDocument(dataToImport);
                    System.out.println("Exported Data:");
                    System.out.println(data);
                }

                String newParentId = ((StateChartTreeNode) parent.getUserObject()).getStateId();
                State parentState = (State) dataStore.getSinelaboreRootModel().getStateFromIdConsideringRegions(newParentId);
                // Unlike the state branch, the receiving model is fetched from the data store by
                // the parent state's id.
                Model receiverModel = dataStore.getSinelaboreModel(parentState.getId());

                // Remove region from old model
                State oldParent = region.getParent();
                String regionId = region.getId();
                dataStore.getSinelaboreRootModel().findModelStateBelongsTo(oldParent).removeRegion(oldParent, region);

                // Import data to new model
                SCXMLImportParser scxmlParser = new SCXMLImportParser();
                scxmlParser.importRegion(dataToImport, dataStore.getSinelaboreRootModel(), receiverModel, parentState, regionId);

                if (Configuration.getInstance().isDebug()) {
                    // In debug mode, prints the whole regenerated model as SCXML so the result of
                    // the move can be checked.
                    String data2 = scXmlGen.getXMLStringFromDocument(scXmlGen.generate(dataStore.getSinelaboreRootModel(), "", "", ""));
                    System.out.println("New total model:");
                    System.out.println(data2);
                }

                mainView.updateJTreeAndRedraw(dataStore.getSinelaboreRootModel());
                // Besides redrawing the tree, region moves also reinitialise the tab view.
                mainView.reinitTab();

            } else if (nodeToMove.getNodeType() == StateChartTreeNode.NodeType.TRANSITION) {
                ScXmlGen scXmlGen = new ScXmlGen();
                // target wraps nodeToMove, so this is the dragged node, and transition is the
                // transition being moved.
                StateChartTreeNode targetTreeNode=(StateChartTreeNode)target.getUserObject();
                Transition transition = targetTreeNode.getTransition();
                IState fromStateBeforeExport = dataStore.getSinelaboreRootModel().getStateFromIdConsideringRegions(transition.getFromId());
                // The transition is exported from the model that holds its source state, then
                // removed there by id.
                Model transferModel = (dataStore.getSinelaboreRootModel().findModelStateBelongsTo(fromStateBeforeExport));

                Document dataToImport = scXmlGen.exportTransition(transferModel, transition);

                if (Configuration.getInstance().isDebug()) {
                    String data = scXmlGen.getXMLStringFromDocument(dataToImport);
                    System.out.println("Exported Transition:");
                    System.out.println(data);
                }

                transferModel.removeTransition(transition.getId());

                SCXMLImportParser scxmlParser = new SCXMLImportParser();

                // Here the parent node's plain id is used, not its state id as in the state and
                // region branches. It is cast to State, so the target is expected to be a state.
                String stateId = ((StateChartTreeNode) parent.getUserObject()).getId();
                State targetState = (State) dataStore.getSinelaboreRootModel().getStateFromIdConsideringRegions(stateId);
                Model receiverModel = (dataStore.getSinelaboreRootModel().findModelStateBelongsTo(targetState));

                // Imports the transition into the target state's model, attaching it to
                // targetState.
                scxmlParser.importTransition(dataToImport, receiverModel, targetState);

                mainView.updateJTreeAndRedraw(dataStore.getSinelaboreRootModel());
            } else {
                return false;
            }

            // Region moves match none of the branches below, so they are reported with an empty
            // description. Choice moves never reach this point.
            String changeDescription="";
            if (nodeToMove.getNodeType() == StateChartTreeNode.NodeType.CHOICE) {
                changeDescription = "Choice " + nodeToMove.getChoice().getName() + " moved";
            } else if (nodeToMove.getNodeType() == StateChartTreeNode.NodeType.STATE) {
                changeDescription = "State " + nodeToMove.getState().getName() + " moved";
            } else if (nodeToMove.getNodeType() == StateChartTreeNode.NodeType.TRANSITION) {
                changeDescription = "Transition " + nodeToMove.getTransition().toString() + " moved";
            }

            // Each move that reaches this point is reported to the main view with its description
            // and returns true.
            mainView.signalModelChange(changeDescription);
            return true;

        } catch (UnsupportedFlavorException ufe) {
            System.err.print("You tried to drop an unsupported data type");
            System.err.println(ufe.getMessage());
        } catch (Exception e) {
            System.err.print("Exception during importData dropping data to the tree.");
            System.err.println(e.getMessage());
        }
        return false;
    }

    /**
     * @param c - a JComponent object
     * @return MOVE - an int
     */
    @Override
    public int getSourceActions(JComponent c) {
        // Only MOVE is offered, so the tree never starts a copy or link drag.
        return MOVE;
    }

    /**
     * Creates the transferable from the selected tree node.
     *
     * @param c - the JTree
     * @return the selected StateChartTreeNode or null
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        JTree tree = (JTree) c;
        // Records the selection for canImport's subtree check before building the transferable.
        selObjectThatShouldBeMoved = tree.getLastSelectedPathComponent();
        StateChartTreeNode node = null;
        // Anything other than a DefaultMutableTreeNode, including no selection, yields null.
        if (selObjectThatShouldBeMoved instanceof DefaultMutableTreeNode) {
            node = (StateChartTreeNode) ((DefaultMutableTreeNode) selObjectThatShouldBeMoved).getUserObject();
        }
        // The StateChartTreeNode is returned directly as the Transferable.
        return node;
    }

    /**
     * Prints the message only in debug mode; otherwise it does nothing.
     */
    void displayDropLocation(String string) {
        if (Configuration.getInstance().isDebug()) {
            System.out.println(string);
        }
    }
}
