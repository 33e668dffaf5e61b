/*
 * Holds one state chart: a synthetic root State named "root" whose children are the top-level
 * states, plus a map from state id to state that addState and addRootState fill, the choice list,
 * junctions, and entry and exit points. Some queries walk the child hierarchy from the root while
 * others read the map, so a state must be both attached with addChild and registered to be found
 * by both. States inside a region live in that Region's own Tree, and getAllRegions and
 * findParentStateOfStateInRegion cross into those trees. Deep-history flags are spread or cleared
 * by breadth-first walks with private visitors.
 */
package statediagram.model;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import statediagram.algorithms.BreadthFirst;
import statediagram.algorithms.IBFSVisitor;

/**
 * Contains all information within the user's given state chart diagram.
 * The root node of the state tree is the state node named "root", all state nodes which are
 * not contained within a composite state are direct children of the root state node.
 */
public class Tree implements Serializable {
    private static final long serialVersionUID = -6234753127207703240L;
    /**
     * Created in the constructor with a random id; setRoot can swap it.
     */
    private State root = null;
    /**
     * Keyed by state id (populate keys by name). TreeMap keeps keys sorted, so getStates and the
     * queries built on it list states in key order.
     */
    private Map<String, IState> allNodes = new TreeMap<String, IState>();

    /**
     * Contains all conditional state choices (rhombus).
     */
    protected List<Choice> choices = new ArrayList<Choice>();

    protected Junctions junctions = new Junctions();

    public Junctions getJunctions() {
        return junctions;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    /**
     * Reads the map through getStates, so initial states and unregistered children are left out.
     */
    public List<IState> getLeaveNodes() {
        List<IState> leaves = new ArrayList<IState>();
        for (IState state: getStates()) {
            if (!state.hasSubstate()) {
                leaves.add(state);
            }
        }
        return leaves;
    }



    /**
     * Returns the first candidate that owns a region containing searchState's id, or null when
     * none does.
     */
    private IState findParentStateOfStateInRegionHelper(IState searchState, List<IState> possibleParents) {
        // Check if state is in region(s) of possible parent...
        for (IState currPossibleParent: possibleParents) {
            if (currPossibleParent.hasRegions()) {
                for (Region currRegion: currPossibleParent.getRegions()) {
                    if (currRegion.getStateFromId(searchState.getId()) != null) {
                        return currPossibleParent;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A state found in this tree's hierarchy just reports its own parent. Otherwise the state sits
     * inside some region: first the states of this tree are checked for a region holding it, then
     * the states of every region tree reachable from the root, which reaches states in nested
     * regions. Returns null when no owner is found.
     */
    public IState findParentStateOfStateInRegion(IState searchState) {
        if (getReallyAllStates().contains(searchState)) {
            return searchState.getParent();
        }

        IState parentState = findParentStateOfStateInRegionHelper(searchState, getReallyAllStates());
        if (parentState == null) {
            // recursive search...
            for (Region currArmRegion: getAllRegions(getRoot())) {
                parentState = findParentStateOfStateInRegionHelper(searchState, currArmRegion.getTree().getReallyAllStates());
                if (parentState != null) {
                    break;
                }
            }
        }
        return parentState;
    }


    /**
     * Walks breadth-first from initial, letting HistoryVisitor push deep-history flags down to
     * children and region roots.
     */
    public void postprocessHistory2(IState initial) throws CodegenException {
        HistoryVisitor historyVisitor = new HistoryVisitor();
        BreadthFirst bfs = new BreadthFirst(historyVisitor);
        bfs.bfs(initial);
    }

    /**
     * Clear history flag in all elements of the state tree
     * @param initial
     * @throws CodegenException
     */
    public void clearHistory(IState initial) throws CodegenException {
        ClearHistoryVisitor clearHistoryVisitor = new ClearHistoryVisitor();
        BreadthFirst bfs = new BreadthFirst(clearHistoryVisitor);
        bfs.bfs(initial);
    }

    /**
     * Search state name in all available choices of the tree.
     *
     * @param stateId Id of state/choice to search.
     * @return returns the state with the given id. If no state could be found, null is returned.
     */
    public IState getStateFromId(String stateId) {
        // Choices are checked first, so a choice sharing an id with a state wins. The root is
        // tested separately because getReallyAllStates lists only its descendants; the rest is
        // found by walking the hierarchy, not the map.
        for (Choice currChoice: getChoices()) {
            if (currChoice.getId().compareTo(stateId) == 0) {
                return currChoice;
            }
        }

        if (stateId != null && stateId.equals(root.getId())) {
            return root;
        }

        for (IState currState: getReallyAllStates()) {
            if (currState.getId().equals(stateId)) {
                return currState;
            }
        }
        return null;
    }

    public Tree() {
        // Each tree gets a random root id, so roots of different trees, such as region trees,
        // carry distinct ids.
        root = new State("root");
        root.setId(UUID.randomUUID().toString());
    }

    /**
     * Pre-order: each child is followed by all its descendants; initial states are included and
     * the start node is not. Example: root with S1(S11, S12) and S2 yields S1, S11, S12, S2.
     */
    private List<IState> getStates(IState root) {
        List<IState> allStates = new ArrayList<IState>();
        for (IState tmpState : root.getChildren()) {
            allStates.add(tmpState);
            if (tmpState.hasSubstate()) {
                allStates.addAll(getStates(tmpState));
            }
        }
        return allStates;
    }

    public List<IState> getReallyAllStates() {
        return getStates(getRoot());
    }

    /**
     * Determines the number of registered states that are not initial states.
     *
     * @return Number of states
     */
    public int stateCount() {
        // Counts the non-initial entries of the map, not of the hierarchy.
        return getStates().size();
    }

    /**
     * Both states are looked up by id in the map, so they must be registered. Equal states give
     * [src, src] and siblings give [src, dst]. Otherwise both ancestor chains are built with
     * searchUp, src's chain is walked upward adding each entry except root, and at the first entry
     * whose name also occurs in dst's chain, dst's entries below that point are added top-down.
     * Example: S11 under S1 and S21 under S2 give chains [S11, S1, root] and [S21, S2, root], so
     * the route is [S11, S1, S2, S21]; S11 to S1 gives [S11, S1].
     */
    public List<IState> findRouteBetweteenNodes(State src, State dst) {
        List<IState> srcVec = new ArrayList<IState>(), dstVec = new ArrayList<IState>(), route = new ArrayList<IState>();

        if (src.equals(dst)) {
            route.add(allNodes.get(src.getId()));
            route.add(allNodes.get(src.getId()));
            return route;
        }

        IState tSrc = allNodes.get(src.getId());
        IState tDst = allNodes.get(dst.getId());

        if (tSrc.getParent() == tDst.getParent()) {
            route.add(allNodes.get(src.getId()));
            route.add(allNodes.get(dst.getId()));
            return route;
        }

        searchUp(allNodes.get(src.getId()), srcVec);
        searchUp(allNodes.get(dst.getId()), dstVec);

        for (IState i : srcVec) {
            if (i.getName().compareTo("root") != 0) {
                route.add(i);
            }
            for (int j = 0; j < dstVec.size(); j++) {
                // Ancestors are matched by name, not by identity.
                if (dstVec.get(j).getName().compareTo(i.getName()) == 0) {
                    for (int k = j - 1; k >= 0; k--) {
                        IState sm = dstVec.get(k);
                        if (sm.getName().compareTo("root") != 0) {
                            route.add(sm);
                        }
                    }
                    return route;
                }
            }
        }
        return null;
    }

    /**
     * All root children, including initial states and unnamed ones; getRootNodes below drops both.
     */
    public List<IState> getRootNodesInclInit() {
        List<IState> root_nodes = new ArrayList<IState>();
        for (IState node : root.getChildren()) {
            root_nodes.add(node);
        }
        return root_nodes;
    }

    public List<IState> getRootNodes() {
        List<IState> root_nodes = new ArrayList<IState>();
        for (IState node : root.getChildren()) {
            if ((node.getName() != null) && (!node.isInitial())) {
                root_nodes.add(node);
            }
        }
        return root_nodes;
    }

    /**
     * Only looks one level down: true as soon as any top-level state has children.
     */
    public boolean isHierarchical() {
        for (IState item : root.getChildren()) {
            if (!(item.getChildren().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With inclinit false, children that are initial or have a null name are dropped; with true,
     * every child is returned.
     */
    public List<IState> getDirectChilds(IState node, boolean inclinit) {
        List<IState> direct_childs = new ArrayList<IState>();
        for (IState item : node.getChildren()) {
            if ((item.getName() != null) && (!item.isInitial())) {
                direct_childs.add(item);
            } else if (inclinit) {
                direct_childs.add(item);
            }
        }
        return direct_childs;
    }

    /**
     * Taken from the map in sorted key order, minus initial states.
     */
    public List<IState> getStates() {
        List<IState> allStates = new ArrayList<IState>();

        for (String nodeName : allNodes.keySet()) {
            IState state = allNodes.get(nodeName);
            if (!state.isInitial()) {
                allStates.add(state);
            }
        }
        return allStates;
    }

    /**
     * Breadth-first over children starting from startState, or this tree's root when null. Each
     * region met is recorded once, and its tree root, wrapped in a RegionDecorator, is queued as
     * well, so states and regions nested inside regions are reached. Results come in discovery
     * order.
     */
    public List<Region> getAllRegions(IState startState) {
        List<Region> result = new LinkedList<Region>();
        LinkedList<IState> myQueue = new LinkedList<IState>();
        if (startState == null) {
            startState = this.getRoot();
        }
        myQueue.add(startState);
        while (!myQueue.isEmpty()) {
            IState currState = myQueue.removeFirst();
            for (IState currChild: currState.getChildren()) {
                myQueue.add(currChild);
            }
            if (currState.hasRegions()) {
                for (Region currentArm: currState.getRegions()) {
                    if (!result.contains(currentArm)) {
                        result.add(currentArm);
                    }
                    myQueue.add(new RegionDecorator(currentArm, currentArm.getTree().getRoot()));
                }
            }
        }
        return result;
    }

    /**
     * Returns the specific region from the given parentState with given name from the region.
     * The search is done recursive.
     * The renaming hint must be respected if necessary.
     * TODO: refactor function.
     * @param parentState The parent state to start the search.
     * @param regionNameToSearch Name of the region which must be searched.
     * @return If region could be found, the corresponding region is returned, NULL otherwise.
     */
    public Region getParentStateOfRegion(IState parentState, String regionNameToSearch) {
        // Takes the first region below parentState whose name matches. When the configuration
        // prefixes state names with the parent name, the expected name is the region's parent name
        // followed by the search name: parent "A" and "R1" look for "AR1".
        Region parentRegion = null;
        List<Region> stateRegions = getAllRegions(parentState);
        for (Region currentRegion : stateRegions) {
            String regionName;
            if (Configuration.getInstance().getPrefixStateNamesWithParentName()) {
                regionName = currentRegion.getParent().getName() + regionNameToSearch;
            } else {
                regionName = regionNameToSearch;
            }
            if (currentRegion.getName().equals(regionName)) {
                parentRegion = currentRegion;
                break;
            }
        }
        return parentRegion;
    }

    /**
     * Appends current and then each parent up to and including the state named "root"; the walk
     * stops on that name, not on a null parent. A state with a null name adds nothing. Example:
     * S11 under S1 gives [S11, S1, root].
     */
    public void searchUp(IState current, List<IState> list) {
        IState parent;

        if (current.getName() == null) {
            return;
        }

        parent = current;

        while (parent.getName().compareTo("root") != 0) {
            list.add(parent);
            parent = parent.getParent();
        }
        list.add(parent);
    }

    public boolean atLeastOneParentHasRegion(IState state) {
        List<IState> list = new ArrayList<IState>();

        searchUp(state, list);
        // Drops the state itself so only its ancestors, root included, are tested; for root alone
        // the single entry stays and root itself is tested.
        if (list.size() >= 2) {
            list.remove(0);
        }

        for (IState currSate : list) {
            if (currSate.hasRegions()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the state in the map and attaches it under root; a null state, null id or an id
     * already present raise CodegenException before anything changes.
     */
    public void addRootState(IState state) throws CodegenException {
        if (state == null) {
            throw new CodegenException("Internal error: Try to add root state but no state given!");
        }
        if (state.getId() == null) {
            throw new CodegenException("Internal error: Try to add root state but no id given!");
        }
        if (allNodes.containsKey(state.getId())) {
            throw new CodegenException("Internal error: Try to add root state, but state id already used.");
        }
        allNodes.put(state.getId(), state);
        root.addChild(state);
    }

    /**
     * Recursive pre-order debug print of startState and all its descendants.
     */
    public void printTree(IState startState) {
        /* DEBUG OUTPUT*/
        System.out.println("");

        printTreeNodeDetails(startState);
        for (IState currChild: startState.getChildren()) {

            printTree(currChild);
        }
    }

    /* DEBUG OUTPUT */
    /* prints the current state tree information for all top-levelstates
     * and current substates, if substates exist
     */
    public void printTree() {
        System.out.println("");
        System.out.println("State tree:");

        // Prints only three levels below root; deeper states are skipped.
        for (IState state : root.getChildren()) {
            System.out.println("");

            printTreeNodeDetails(state);
            for (IState substate : state.getChildren()) {
                System.out.println("");
                printTreeNodeDetails(substate);

                for (IState tmpState : substate.getChildren()) {
                    System.out.println("");
                    printTreeNodeDetails(tmpState);
                }
            }
        }
    }

    /**
     * Prints each distinct non-empty event of non-condition transitions once; HashSet order is not
     * fixed.
     */
    public void printEvents(List<Transition> toprint) {
        Iterator<Transition> iter = toprint.iterator();
        Collection<String> eventSet = new HashSet<String>();
        while (iter.hasNext()) {
            Transition event = iter.next();
            if ((event.getEvent() != null) && (event.getEvent().compareTo("") != 0) && (!event.isCondition())) {
                eventSet.add(event.getEvent());
            }
        }
        System.out.println("");
        System.out.println("Event list:");
        for (String currEvent: eventSet) {
            System.out.println("\t"+ currEvent);
        }
    }

    /**
     * Initial states print only their parent's name, so they need a non-null parent.
     */
    protected void printTreeNodeDetails(IState state) {
        if (state.isInitial()) {
            System.out.println("\n\tInitial State"+" (parent="+state.getParent().getName()+")\n");
        }
        else {
            System.out.print("\t" + state.getName() + ": Id = " + state.getId() );
            if (state.isHistoryState()) {
                System.out.print("  is History State\n");
            } else {
                System.out.print("\n");
            }
            if (state.hasDeepHistory()) {
                System.out.println("\t\tDeep history flag set\n");
            }
            if (state.getOnEntry() != null) {
                System.out.println("\t\tEntry: " + state.getOnEntry());
            }
            if (state.getOnExit() != null) {
                System.out.println("\t\tExit:  " + state.getOnExit());
            }
            if (state.getAction() != null) {
                System.out.println("\t\tDo:    " + state.getAction());
            }
        }
    }

    /**
     * Only registers the state in the map; attaching it to a parent is left to the caller. A
     * duplicate id stops with the user-facing M1023 error.
     */
    public void addState(IState state) throws CodegenException {
        if (state == null) {
            throw new CodegenException("Internal error: Try to add state but given state is null.");
        }
        if (state.getId() == null) {
            throw new CodegenException("Internal error: State (" + state.getName() + ") id is null.");
        }
        if (allNodes.containsKey(state.getId())) {
            // If state name already exists within state tree, throw a CodegenException and stop further
            // steps. The user must fix this issue.
            throw new CodegenException("M1023: State (" + state.getName() + ") name already used. State names must be unique.");
        }
        allNodes.put(state.getId(), state);
    }

    /**
     * Removes only the map entry; the state stays attached to its parent.
     */
    public void removeState(IState node) {
        if (allNodes.containsKey(node.getId())) {
            allNodes.remove(node.getId());
        }
    }

    /**
     * Renames only registered states; the map key is the id, so it stays valid.
     */
    public void renameState(IState node, String newName) {
        if (allNodes.containsKey(node.getId())) {
            node.setName(newName);
        }
    }

    /**
     * Acts only on direct children of a state named "root", detaching the node and dropping its
     * map entry.
     */
    public void removeStateFromRoot(IState node) {
        if (node.getParent().getName().equals("root")) {
            root.removeChild(node);
            allNodes.remove(node.getId());
        }
    }

    /**
     * Builds a fixed sample of S1 with S11 and S12, S2 with S21 and S22, and S3 under root, keyed
     * by name instead of id, and returns the live map.
     */
    Map<String, IState> populate() {
        //1
        State s1 = new State();
        s1.setName("S1");

        State s11 = new State();
        State s12 = new State();
        s11.setName("S11");
        s12.setName("S12");
        s1.addChild(s11);
        s1.addChild(s12);
        root.addChild(s1);
        allNodes.put(s1.getName(), s1);
        allNodes.put(s12.getName(), s12);
        allNodes.put(s11.getName(), s11);

        //2
        State s2 = new State();
        State s3 = new State();
        State s21 = new State();
        State s22 = new State();
        s3.setName("S3");
        s2.setName("S2");
        s21.setName("S21");
        s22.setName("S22");
        s2.addChild(s21);
        s2.addChild(s22);

        root.addChild(s2);
        root.addChild(s3);

        allNodes.put(s3.getName(), s3);
        allNodes.put(s2.getName(), s2);
        allNodes.put(s21.getName(), s21);
        allNodes.put(s22.getName(), s22);

        return allNodes;
    }

    public State getRoot() {
        return root;
    }

    public void setRoot(State root) {
        this.root = root;
    }

    public boolean isRootState(IState state) {
        return state.equals(root);
    }

    protected ExitPoints exitPoints = new ExitPoints();
    protected EntryPoints entryPoints = new EntryPoints();

    public ExitPoints getExitPoints() {
        return exitPoints;
    }

    public void setExitPoints(ExitPoints exitPoints) {
        this.exitPoints = exitPoints;
    }

    public EntryPoints getEntryPoints() {
        return entryPoints;
    }

    public void setEntryPoints(EntryPoints entryPoints) {
        this.entryPoints = entryPoints;
    }

    /**
     * Breadth-first print from root through PrintTreeVisitor; a CodegenException is reported on
     * standard error and not rethrown.
     */
    public void printTree2() {
        PrintTreeVisitor ppVisitor = new PrintTreeVisitor();
        BreadthFirst pbfs = new BreadthFirst(ppVisitor);
        try {
            pbfs.bfs(root);
        } catch (CodegenException e) {
            System.err.println("Exception in printTree2");
        }
    }

    /**
     * Deep-history propagation for one visited state. Initial and parentless states are skipped. A
     * state whose parent is named "root" may belong to a region tree, so its owning composite
     * state is looked up instead. If that owner has deep history, all its non-initial children and
     * the root of each of its region trees are flagged.
     */
    private class HistoryVisitor implements IBFSVisitor {
        @Override
        public boolean visit(IState currState) throws CodegenException {
            if (currState.isInitial()) {
                return false;
            }
            IState parent = currState.getParent();
            if (parent == null) {
                return false;
            }
            if (parent.getName().equals("root")) {
                parent = findParentStateOfStateInRegion(currState);
            }

            // Must deep history states be propagated?
            parent.getHistory();
            if (parent.hasDeepHistory()) {
                for (IState currChild: parent.getChildren()) {
                    if (currChild.isInitial()) {
                        continue;
                    }
                    currChild.setHasDeepHistory();
                    currChild.setHistoryFlag();
                    if (Configuration.getInstance().isDebug()) {
                        System.out.println("Set deep history flag in state: " + currChild);
                    }
                }
                if (parent.hasRegions()) {
                    for (Region currRegion : parent.getRegions()) {
                        // And set history flag for regions
                        currRegion.getTree().getRoot().setHasDeepHistory();
                        currRegion.getTree().getRoot().setHistoryFlag();
                        if (Configuration.getInstance().isDebug()) {
                            System.out.println("Set deep history flag in state: " + currState);
                        }
                    }
                }
            } else {
                // Can differ from the tested parent only when it was replaced by the region owner,
                // since otherwise it was just tested; then every child of the direct parent,
                // initial ones included, is flagged.
                if (currState.getParent().hasDeepHistory()) {
                    for (IState siblingState : currState.getParent().getChildren()) {
                        siblingState.setHasDeepHistory();
                        siblingState.setHistoryFlag();
                        if (Configuration.getInstance().isDebug()) {
                            System.out.println("Set deep history flag in state: " + siblingState);
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Mirror of HistoryVisitor that resets history to NO: on the owner, its non-initial children
     * and its region roots, or, in the else branch, on the direct parent and all its children.
     */
    private class ClearHistoryVisitor implements IBFSVisitor {
        @Override
        public boolean visit(IState currState) throws CodegenException {
            if (currState.isInitial()) {
                return false;
            }
            IState parent = currState.getParent();
            if (parent == null) {
                return false;
            }
            if (parent.getName().equals("root")) {
                parent = findParentStateOfStateInRegion(currState);
            }

            // Must deep history states be propagated?
            if (parent.hasDeepHistory()) {
                parent.setHistory(IState.History.NO);
                for (IState currChild: parent.getChildren()) {
                    if (currChild.isInitial()) {
                        continue;
                    }
                    currChild.setHistory(IState.History.NO);
                    if (Configuration.getInstance().isDebug()) {
                        System.out.println("Clear history flag in state: " + currChild);
                    }
                }
                if (parent.hasRegions()) {
                    for (Region currRegion : parent.getRegions()) {
                        // And clear history flag for regions
                        currRegion.getTree().getRoot().setHistory(IState.History.NO);
                        if (Configuration.getInstance().isDebug()) {
                            System.out.println("Clear history flag in state: " + currState);
                        }
                    }
                }
            } else {
                if (currState.getParent().hasDeepHistory()) {
                    currState.getParent().setHistory(IState.History.NO);
                    for (IState siblingState : currState.getParent().getChildren()) {
                        siblingState.setHistory(IState.History.NO);
                        if (Configuration.getInstance().isDebug()) {
                            System.out.println("Clear history flag in state: " + siblingState);
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * At the parentless start node the choice names are printed first; every visited node is then
     * printed.
     */
    class PrintTreeVisitor implements IBFSVisitor {
        @Override
        public boolean visit(IState currState) throws CodegenException {
            if (currState.getParent() == null) {
                for (Choice currChoice: getChoices()) {
                    System.out.println("\t" + currChoice.getName() + "\n");
                }
            }
            printTreeNodeDetails(currState);
            return true;
        }
    }
}
