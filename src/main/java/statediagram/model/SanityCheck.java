package statediagram.model;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;

import statediagram.algorithms.DepthFirst;
import statediagram.algorithms.IDFSVisitor;
import statediagram.coverage.dfs_coverage.PathCoverage2;
import statediagram.model.robusteness.EventsFromTransitions;

/**
 * Class to perform several sanity checks on a given Model.
 */
public class SanityCheck {
    private Model model;
    private String outText = "";
    private boolean cxMode = false; // Certain checks are skipped for some code generation backends

    public SanityCheck(Model model) {
        this.model = model;
    }

    /**
     * @param txt Message with warning, error, info that shall be printed out by the codegen
     */
    private void addLineToOutput(String txt) {
        // Every message ends with a newline, so outText can be printed as is.
        outText += txt + "\n";
    }

    public void setCX() {
        cxMode = true;
    }

    private void cleanupOutText() {
        outText = "";
    }

    /**
     * Main method for sanity check.
     * This method does not throw an exception to the main but rather writes the exception message to standard
     * out and returns the given integer value (error code).
     *
     * @param checkmode defines the check mode
     * @return result code
     */
    public int doSanityCheck(SANITY_CHECKS checkmode) {
        int retCode;
        String msg;

        // cxMode is only ever switched on, never reset, so once set it stays for every later call
        // on this instance. It disables checkInnerStates and the depth checks in
        // checkStateTransitions.
        if ((Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CX) ||
                (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CPPX) ||
                (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.JAVA)
           ) {
            // Certain checks are skipped for c++ code generation backend for example
            setCX();
        }

        retCode = 0;
        // Messages from a previous run are dropped here. Calling check() directly does not clear
        // them and appends to any earlier output.
        cleanupOutText();
        try {
            msg = check(checkmode);
        } catch (CodegenException e) {
            retCode = e.getErrorCode();
            msg = e.getMessage();
        } catch (Exception e) {
            retCode = 1;
            // Other exceptions carry none of the collected output, and their message may be null,
            // which print writes as "null".
            msg = e.getMessage();
        }
        // Printed on success and failure alike. On a CodegenException from check, the message
        // already contains all lines collected before the failure.
        System.out.print(msg);
        return retCode;
    }

    /**
     * Looks how many substates are indicated as initial in the given state list.
     *
     * @param states List of StateMachine objects
     * @return Number of initial states
     */
    private int cntInitStateOnLevel(List<IState> states) {
        int initStateCnt = 0;
        for (IState state : states) {
            if (state.isInitial())
                initStateCnt++;
        }
        return initStateCnt;
    }

    /**
     * If an IState is source of several transitions that are triggered by the same
     * event then there needs to be a guard for each transition. The method checks whether this is the case
     * considering the hierarchy of the model.
     * <p>
     * If a transition is triggered by an event and this event triggers another transition on a lower level in the same
     * OR lower level then a warning is reported as this might be the intended behavior of state machines.
     * <pre>
     *
     * E.g this can be valid:
     *
     * lo level -----------------
     *       x ---------> y
     *
     * hi level -----------------
     *    a ---------> b
     *
     * Here only on any of the transitions identified by an event is possible (plus possible guard) which goes
     * to the lowest level (activation order is lo level then hi level).
     * </pre>
     *
     * @param states states list to consider (subset of all states)
     * @param frs    Already found transition from source to target state triggered by an event (for recursive call)
     * @param get    All transitions that shall be considered (subset of all transitions)
     * @param first  Indicator that we are in first function call
     * @throws CodegenException
     */
    private void checkGuardsForTransitionsTriggeredBySameEvent(List<IState> states, List<Transition> get,
                                                               boolean first, EventsFromTransitions frs)
            throws CodegenException {

        for (IState state : states) {
            // Skipping here also means the children of an initial or final state are never visited
            // by this recursion.
            if ((state.isInitial()) || (state.isFinal()))
                continue; // Initial states only allow one outgoing transition. Final state does not allow any outgoing transition

            EventsFromTransitions mcr;

            // On the first call frs is null, so a fresh collection is needed. Recursive calls seed
            // it with the parent's map, so a child's outgoing transitions are grouped with those
            // already collected for its ancestors under the same event key.
            if (first)
                mcr = new EventsFromTransitions();
            else
                mcr = new EventsFromTransitions(frs.getMap());

            // Only consider transitions leaving an IState
            for (Transition tr : get) {
                if (tr.fromStateId.equals(state.getId())) {
                    mcr.add(tr); // Add all transitions that are leaving state in MultipleTransitionList
                }
            }

            // Have found all events associated to transitions
            for (final String key : mcr.getKeys()) {
                // Considering one event
                ArrayList<Transition> transitions = mcr.getTransitions(key);
                // One counter per nesting depth as returned by findDepth, so every unguarded
                // source state must sit at a depth below 13. A deeper state makes the index throw
                // ArrayIndexOutOfBoundsException, which doSanityCheck reports with code 1.
                int cnts[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // Counter for each hierachy of levels
                int cntNotNull = 0;
                // Only transitions with a null or empty guard are counted. Each is bucketed by the
                // depth of its own source state, which for inherited entries can be an ancestor of
                // state.
                for (Transition transition : transitions) { // Find if there are more transitions on different levels that have no guard defined
                    if (transition.guard == null || transition.guard.isEmpty()) {
                        IState ftr = model.getStateFromId(transition.getFromId());
                        int nestingLevel = this.findDepth(ftr);
                        cnts[nestingLevel]++; // Lowest level transition without guard
                    }
                }
                // Analyze information
                for (int i1 = 0; i1 < cnts.length; i1++) {
                    // Two unguarded transitions for the same event whose sources are at the same
                    // depth cannot be told apart, so this is fatal (E1029). cntNotNull ends up as
                    // the number of depths holding at least one unguarded transition.
                    if (cnts[i1] >= 2) {
                        throw new CodegenException("E1029: Several transitions triggered from event '" + key + "' leave state " + state.getName() + " but have no guard defined -> check your design!", 1029);
                    }
                    if (cnts[i1] != 0)
                        cntNotNull++;
                }

                // Guarded and unguarded transitions are mixed here. For example, three transitions
                // for the event with one unguarded give cntNotNull = 1 < 3, so E1028 is reported
                // but checking goes on.
                if ((cntNotNull >= 1) && (cntNotNull < transitions.size())) {
                    this.addLineToOutput("E1028: Transitions triggered from event '" + key + "' leave state " + state.getName() + " but some have no guard defined -> check your design!");
                }

                // Now consider several transitions on same LEVEL but from different parent/child states
                if (cntNotNull >= 2) {
                    String warn = "M1027: Transitions of a child/parent (" + state.getName() + ") are triggered by the same event '" + key + "'. This might not a problem because transitions have higher priority if its source state is a substate of the source of the other transition. Make sure that this is what you want and the definition is unambiguous!";

                    if (Configuration.getInstance().isAllowTransitionsWithSameEventOnMultipleHierarchies())
                        // Report this error only as informational message to the user
                        this.addLineToOutput(warn);
                    else
                        throw new CodegenException(warn);
                }
            }
            // Passing mcr, which already holds this state's transitions, is what lets deeper
            // levels detect conflicts with their ancestors.
            if (state.hasSubstate()) {
                checkGuardsForTransitionsTriggeredBySameEvent(state.getChildren(), get, false, mcr);
            }
        }
    }

    /**
     * Are all statescharts reachable from start?
     * Needs PathCoverage2 analysis (requires that  machine is well-formed and tested before
     * checkConnectivity() is called).
     *
     * @throws CodegenException if code generation cannot be continued due to one or more errors
     */
    private void checkConnectivity() throws CodegenException {
        PathCoverage2 pc2 = new PathCoverage2(this.model, true);
        List<Transition> transitionsToUnreachableChaarts = pc2.findRoutes();

        // Each transition returned by findRoutes reports its source state as unreachable.
        for (Transition t : transitionsToUnreachableChaarts) {
            IState fState = model.getStateFromIdConsideringRegions(t.getFromStateId());
            this.addLineToOutput("M1024: State " + fState.getName() + " is not reachable -> check your design.");
        }
    }

    /**
     * Checks on naming conventions for event names.
     *
     * @param transitions All transitions defined for the model
     * @throws CodegenException
     */
    private void checkEventNamingConventions(List<Transition> transitions) throws CodegenException {
        Configuration cfg = Configuration.getInstance();

        // Event names
        for (Transition tr : transitions) {
            String prefixEvents = cfg.getPrefixEvents();
            // An empty configured prefix disables the event naming check. Transitions without an
            // event are skipped.
            if (prefixEvents.length() == 0)
                continue;
            if (tr.event == null)
                continue;
            if (!tr.event.startsWith(prefixEvents)) {
                this.addLineToOutput("M1035: Event " + tr.event + " violates naming conventions as defined in codegen.cfg");
            }
        }
    }

    /**
     * Checks on naming conventions for different types of states.
     * In codegen.cfg different naming conventions can be defined.
     *
     * @param thisLevelsStateMachines All states defined for the model
     * @throws CodegenException
     */
    private void checkStateNamingConventions(List<IState> thisLevelsStateMachines) throws CodegenException {
        Configuration cfg = Configuration.getInstance();

        // State names
        for (IState m : thisLevelsStateMachines) {
            if (m.isFinal())
                continue; // Do not perform any checks for final states
            if (m.isInitial())
                continue; // Do not perform any checks for initial states

            if (m.hasSubstate()) {
                String prefixCompositeStates = cfg.getPrefixCompositeStates();
                // The composite and simple prefixes are independent: an empty one disables only
                // its own check.
                if (prefixCompositeStates.length() == 0)
                    continue;
                if (!m.getName().startsWith(prefixCompositeStates)) {
                    this.addLineToOutput("M1034: Composite state " + m.getName() + " violates naming conventions as defined in codegen.cfg");
                }
            } else {
                String prefixSimpleStates = cfg.getPrefixSimpleStates();
                if (prefixSimpleStates.length() == 0)
                    continue;
                if (!m.getName().startsWith(prefixSimpleStates)) {
                    this.addLineToOutput("M1033: Simple state " + m.getName() + " violates naming conventions as defined in codegen.cfg");
                }
            }
        }
    }

    /**
     * Each state name must be unique.
     *
     * @param states All states defined for the model
     * @throws CodegenException
     */
    private void checkForUniqueStateName(List<IState> states) throws CodegenException {
        String name;
        List<String> names = new ArrayList<String>();

        for (IState state : states) {
            if (state.isInitial())
                continue; // Name of initial states is not interesting

            name = state.getName();
            // Names are compared exactly and case-sensitively. Initial states are exempt, so they
            // may share names.
            if (names.contains(name)) {
                throw new CodegenException("E2005: State name " + name + " is not unique. Check your statediagram.model!");
            }
            names.add(name);
        }
    }

    /**
     * Each state should have at least one ingoing transition. State without incoming transitions is not reachable.
     *
     * @param states All states defined for the model
     * @throws CodegenException
     */
    private void checkEveryStateHasAtLeastOneIncomingTransition(List<IState> states, List<Transition> transitions) throws CodegenException {
        for (IState s : states) {
            if (s.isInitial())
                continue; // Nothing to check

            // Count incoming transitions
            int cntTo = 0;
            for (Transition t : transitions) {
                // Only direct targets count. A transition into a composite parent does not count
                // as incoming for its children.
                if (t.toStateId.equals(s.getId())) {
                    cntTo++;
                }
            }
            if (cntTo == 0) {
                this.addLineToOutput("M1032: State " + s.getName() + " is not reachable -> check your design.");
            }

            if (s.hasSubstate()) {
                checkEveryStateHasAtLeastOneIncomingTransition(s.getChildren(), transitions);
            }
        }
    }


    /**
     * Final state has no outgoing transition.
     *
     * @param states      All states defined for the model
     * @param transitions All transitions
     * @throws CodegenException
     */
    private void checkFinalStateHasNoOutgoingTransitions(List<IState> states, List<Transition> transitions) throws CodegenException {
        for (IState s : states) {
            if (s.isFinal()) {
                for (Transition tr : transitions) {
                    // Any outgoing transition of a final state, at any nesting level, is fatal.
                    if (tr.getFromId().compareTo(s.getId()) == 0)
                        throw new CodegenException("E1022: A final state cannot have any outgoing transitions", 1022);
                }
            }

            if (s.hasSubstate()) {
                checkFinalStateHasNoOutgoingTransitions(s.getChildren(), transitions);
            }
        }
    }

    /**
     * An initial vertex can have at most ONE outgoing transition and no incoming transitions
     *
     * @param states All states defined for the model
     * @throws CodegenException
     */
    private void checkInitStateHasOnlyOneOutgoingTransition(List<IState> states, List<Transition> transitions) throws CodegenException {
        for (IState s : states) {
            if (s.isInitial()) {
                int cnt = 0;
                for (Transition tr : transitions) {
                    // An initial vertex needs exactly one outgoing transition, so zero also fails
                    // with E1003. Any incoming transition fails immediately.
                    if (tr.getFromId().compareTo(s.getId()) == 0)
                        cnt++;
                    if (tr.getToId().compareTo(s.getId()) == 0) {
                        throw new CodegenException("E1003: An initial vertex can have at most one outgoing transition and no incoming transitions", 1003);
                    }
                }
                if (cnt != 1) {
                    throw new CodegenException("E1003: An initial vertex can have at most one outgoing transition and no incoming transitions", 1003);
                }
            }

            if (s.hasSubstate()) {
                checkInitStateHasOnlyOneOutgoingTransition(s.getChildren(), transitions);
            }
        }
    }

    public enum SANITY_CHECKS {
        ONLY_TRANSITIONS,
        OTHER_THAN_TRANSITIONS,
        CONNECTIVITY,
        ALL
    }

    /**
     * Does sanity check.
     *
     * @param mode Custom robusteness test to perform
     * @throws Exception
     */
    public String check(SANITY_CHECKS mode) throws Exception {
        try {
            // Do robusteness tests dealing with transitions
            if ((mode == SANITY_CHECKS.ONLY_TRANSITIONS) || (mode == SANITY_CHECKS.ALL)) {
                if (model instanceof Region)
                    this.addLineToOutput("Starting robustness tests of sub-machine in region " + ((Region) model).getName() + " ...");
                else
                    this.addLineToOutput("Starting robustness tests of state machine ...");

                this.addLineToOutput("State names: .............. ");
                this.checkForUniqueStateName(model.getTree().getReallyAllStates());
                this.checkStateNames();

                this.addLineToOutput("Machine hierarchy: ........ ");
                int hgt = this.checkLevelNesting();
                this.addLineToOutput("Machine height = " + hgt);
                // Check transitions delete transitions that do not have source or target state
                this.addLineToOutput("Transitions: .............. ");

                // Only transitions with neither a source nor a target are dropped. A transition
                // with one missing end stays and is rejected by checkBeginOrEndIsNoHistoryState
                // (E2008).
                List<String> idsTransitionsToDelete = new ArrayList<String>();
                for (Transition t : this.model.getTransitions().getReadOnly()) {
                    IState fromState = this.model.getStateFromId(t.getFromId());
                    IState toState = this.model.getStateFromId(t.getToId());
                    if ((fromState == null) && (toState == null)) {
                        if (Configuration.getInstance().isVerbose())
                            System.out.println("Deleted a transtion from statediagram.model as it has no source and no target state associated.");
                        idsTransitionsToDelete.add(t.getId());
                    }
                } // Now delete the identified transitions
                // Removal waits until the loop has finished, so the transition list is not changed
                // while it is being iterated.
                for (String id : idsTransitionsToDelete) {
                    model.removeTransition(id);
                }

                // Must run after the removal above; otherwise the deleted transitions would raise
                // E2008.
                checkBeginOrEndIsNoHistoryState(); // Transitions might start or end in a history state. This is unwanted.
                checkStateTransitions();
                checkTransitionDoesNotStartAndEndAtChoice();
                checkInnerStates();
                // first = true with frs = null starts the recursion at the root level, initial
                // pseudostates included.
                checkGuardsForTransitionsTriggeredBySameEvent(this.model.getTree().getRootNodesInclInit(), this.model.getTransitions().getReadOnly(), true, null);
                checkInitialStateIsOnRightLevel();
            }

            // Do other robusteness tests than transitions
            if ((mode == SANITY_CHECKS.ALL) || (mode == SANITY_CHECKS.OTHER_THAN_TRANSITIONS)) {
                this.addLineToOutput("Default states: ........... ");
                checkDefaultStates(this.model.getTree().getRoot());

                checkInitStateHasOnlyOneOutgoingTransition(this.model.getTree().getRootNodesInclInit(), this.model.getTransitions().getReadOnly());

                this.addLineToOutput("Final states: ............. ");
                checkFinalStateHasNoOutgoingTransitions(this.model.getTree().getRootNodesInclInit(), this.model.getTransitions().getReadOnly());

                this.addLineToOutput("Choices: .................. ");
                checkChoices();

                this.addLineToOutput("No. of children in composites: ... ");
                checkComplexStatesHas2Children();

                this.addLineToOutput("Connectivity of states: ...");
                checkEveryStateHasAtLeastOneIncomingTransition(this.model.getTree().getRootNodesInclInit(), this.model.getTransitions().getReadOnly());

                this.checkForDeadEnds(this.model.getTree().getRootNodesInclInit(), this.model.getTransitions().getReadOnly());
            }

            // WARNING: This check should be performed after all other checks as it assumes that everything is fine
            if ((mode == SANITY_CHECKS.CONNECTIVITY) && (!this.model.hasInit2Choice(this.model.getTree().getRoot()))) {
                checkConnectivity();
            }
        } catch (CodegenException e) {
            // Prepends the lines collected so far, so the caller sees progress up to the failing
            // check. The message and the error code of e are passed on to the new exception.
            throw new CodegenException(this.outText + e.getMessage() + "\n", e.getErrorCode());
        }

        return this.outText;
    }


    private void checkForDeadEnds(List<IState> statesToCheck, List<Transition> transitionsToWorkOn) {
        try {
            for (IState s : statesToCheck) {
                if (s.isInitial()) {
                    continue; // Check not necessary for initial states as they only can have one outgoing transition
                }
                if (s.isFinal()) {
                    continue; // Check not necessary for final states as they CANNOT have outgoing transitions
                }
                // Only leaf states that are neither initial nor final are checked. Only
                // transitions leaving the state itself count, not those leaving its ancestors.
                if (s.hasSubstate()) {
                    continue; // Check not necessary for states with children
                }

                int cnt = 0;
                ArrayList configuration = new ArrayList();
                model.getTree().searchUp(s, configuration);
                for (Transition t : transitionsToWorkOn) {
                    if (t.getFromStateId().equals(s.getId()))
                        cnt++;
                }

                if (cnt == 0) {
                    this.addLineToOutput("M1054: State " + s.getName() + " has no outgoing transitions which indicates a dead end -> check your design.");
                }

            }
        } catch (Exception exe) {
            System.out.println("Exception while sanity check for state dead ends.");
        }

    }

    /**
     * Complex states should have at least 2 children.
     */
    private void checkComplexStatesHas2Children() {
        // Only root-level states are examined; nested composites get no hint. The hint is issued
        // when the child list has exactly two entries.
        for (IState s : this.model.getTree().getRootNodesInclInit()) {
            if (!s.getChildren().isEmpty()) {
                if (s.getChildren().size() == 2) {
                    this.addLineToOutput("M1004: Hint: State " + s.getName() + " has only one substate. This does not make much sense. Reconsider your design!");
                }
            }
        }
    }

    /**
     * Cares for:
     * - Choice state has more than ONE (not zero -> else transition) outgoing transition
     * - Choice state needs exactly one else transition, otherwise -> Error
     * - Unmet conditions -> throw exception
     *
     * @throws CodegenException
     */
    private void checkChoices() throws CodegenException, Exception {
        for (Choice ch : this.model.getTree().getChoices()) {
            List<String> incomingtransitions = ch.getIncomingTransition();
            List<String> outgoingtransitions = ch.getOutgoingTransitions();

            String choiceReportName = "";
            if (ch.getName() != null)
                choiceReportName = ch.getName();

            // When multiple incoming transitions are allowed, their count is not checked, and only
            // the first one is inspected below.
            if (!(Configuration.getInstance().isAllowMultipleIncomingTransitionsForChoice())) {
                // Only one incoming transition is allowed
                if (incomingtransitions.size() != 1) {
                    throw new CodegenException("E1005: Not exactly one (0 or >1) incoming transition for a choice " + choiceReportName + " state were found. Only one incoming transition is supported!", 1005);
                }
            }

            // Now check e.g. whether the guard of the incoming transition makes sense
            String guardOfIncomingTransition = null;
            Transition t;
            String inTrId;
            // Get info about incoming transition
            try {
                // An empty incoming list makes get(0) throw, which is turned into E1040.
                inTrId = incomingtransitions.get(0);
            } catch (Exception exeIgnore) {
                throw new CodegenException("E1040: A choice " + choiceReportName + " must have at least one incoming transition. Error!", 1040);
            }
            t = this.model.getTransitions().getTransitionFromId(inTrId);
            if (t == null) {
                throw new CodegenException("E1040: A choice " + choiceReportName + " must have at least one incoming transition. Error!", 1040);
            }
            guardOfIncomingTransition = t.getGuard();
            if ((guardOfIncomingTransition != null) && guardOfIncomingTransition.length() != 0) {
                this.addLineToOutput("M1036: Guards of transitions entering a choice are ignored.\n Place guards on the outgoing transitions. Check your design!");
            }


            if (outgoingtransitions.size() == 1) {
                this.addLineToOutput("M1006: There is a choice " + choiceReportName + " with just one outgoing transition. Check your design!");
            } else if (outgoingtransitions.size() == 0) {
                throw new CodegenException("E1007: There is a choice " + choiceReportName + " with no outgoing transition. This is not allowed.", 1007);
            }

            int cntElseTr = 0;
            // Outgoing transitions, check mandatory guards for actual choice state
            for (String id : outgoingtransitions) {
                Transition tr = this.model.getTransitions().getTransitionFromId(id);
                if (tr.getGuard() != null) {
                    if (tr.getGuard().length() == 0) {
                        throw new CodegenException("E1008: There is a transition leaving a choice without a guard. This is not allowed.", 1008);
                    } else {
                        if (tr.getGuard().equalsIgnoreCase("else"))
                            cntElseTr++;
                    }
                } else {
                    throw new CodegenException("E1008: There is a transition leaving a choice without a guard. This is not allowed.", 1008);
                }
            }

            if (cntElseTr != 1)
                throw new CodegenException("E1009: A choice must have exactly one outgoing transition with an 'else' guard. Check your design!", 1009);
        }

        Configuration cfg = Configuration.getInstance();

        // Check namings for choice states
        for (Choice ch : this.model.getTree().getChoices()) {
            // Naming conventions for choices
            String prefixState = cfg.getPrefixChoice();
            if (ch.getName() == null) {
                if (prefixState.length() != 0)
                    this.addLineToOutput("M1030: Choice state violates naming conventions as defined in codegen.cfg -> no name defined");
                continue;
            }
            if (prefixState.length() == 0)
                continue;
            if (!ch.getName().startsWith(prefixState)) {
                this.addLineToOutput("M1031: Choice state " + ch.getName() + " violates naming conventions as defined in codegen.cfg");
            }
        }
    }

    /**
     * Transitions must not start or end in an unknown (e.g. history) state.
     *
     * @throws CodegenException
     */
    private void checkBeginOrEndIsNoHistoryState() throws CodegenException {
        for (Transition tr : this.model.getTransitions().getReadOnly()) {
            IState source = this.model.getStateFromIdConsideringRegions(tr.getFromId());
            IState target = this.model.getStateFromIdConsideringRegions(tr.getToId());
            // Event and guard are combined only for the message. For example, event evGo with
            // guard x>1 gives "evGo[x>1]".
            String err = "";
            if (tr.hasEvent()) {
                err += tr.getEvent();
            }
            if (tr.hasGuard()) {
                err += "[" + tr.getGuard() + "]";
            }

            if (source == null) { // This transition probably starts in a history state. This is unwanted.
                throw new CodegenException("E2008: A transition with id=" + tr.getId() + "(" + err + ") starts in an unknown state. Possible cause: Maybe you started a transition in a history state?");
            }
            if (target == null) { // This transition probably ends in a history state. This is unwanted.
                throw new CodegenException("E2008: A transition with id=" + tr.getId() + "(" + err + ") ends in an unknown state. Possible cause: Maybe a transition ends in a history state?");
            }
        }
    }

    /**
     * Tests transitions.
     *
     * @throws CodegenException if problems could be resolved so code generation cannot be continued
     * @throws Exception        in any other case that cannot be handled otherwise
     */
    public void checkStateTransitions() throws CodegenException, Exception {
        List<Transition> transit = model.getTransitions().getReadOnly();

        for (Transition tr : transit) {

            // First condition checks in case of events
            if ((tr.event == null) || (tr.event.compareTo("") == 0)) {
                IState source = this.model.getStateFromIdConsideringRegions(tr.getFromId());
                if (source == null) {
                    throw new CodegenException("E1010: Found a transition starting from unknown state: " + tr.getId() + ", target is " + tr.getToId(), 1010);
                }
                if (source.isInitial()) {
                    // OK, initial start state has no event
                } else {
                    // Check transition starting from choice somewhere
                    if (model.getChoiceWithId(tr.getFromId()) != null) {
                        // Only guard is necessary, transition must be triggered via event
                        if (tr.getGuard() == null) {
                            throw new CodegenException("E1011: Outgoing transition from a choice requires a guard definition!", 1011);
                        }
                        // OK, guard is necessary to trigger transition
                    } else {
                        if (model.getChoiceWithId(tr.getToId()) != null) {
                            throw new CodegenException("E1012: Transition ending in a choice misses the event definition!", 1012);
                        }
                        throw new CodegenException("E1013: At least one transition (leaving state " + source.getName() + ") has no event definition\n       or the code generator cannot find the event definition at class level.\n         Transition id=" + tr.getId() + "\n", 1013);
                    }
                }
            } else { // Events with string
                if ((tr.fromStateId == null) || (tr.toStateId == null))
                    throw new CodegenException("E1019: Transition " + tr.event + " is not connected to two states.", 1019);
                if (!tr.isCondition()) { // Test only events, not conditions
                    // trim removes leading and trailing blanks first, so only spaces inside the
                    // event name are rejected. Conditions are not checked.
                    if (tr.event.trim().contains(" "))
                        throw new CodegenException("E1014: " + tr.event + ": name contains one or more spaces", 1014);
                }

                // Check whether there are relations between different levels in the hierarchy
                // Choices full trouble here as the real state of parents is not known at this place
                IState source = this.model.getStateFromIdConsideringRegions(tr.getFromId());
                IState target = this.model.getStateFromIdConsideringRegions(tr.getToId());
                String name = "";
                if ((source == null)) {
                    if ((target != null))
                        name = target.getName();
                    else
                        name = "unknown state";
                    throw new CodegenException("E1010: Found a transition starting from unknown state triggered from event " + tr.getEvent() + " ending in target " + name, 1010);
                }

                if (target == null) {
                    if (source != null)
                        name = source.getName();
                    throw new CodegenException("E1010: Found a transition ending in an unknown state. Transition triggered from event " + tr.getEvent() + ", source state is " + name, 1010);
                }


                Class choice = Choice.class;
                if (!this.cxMode) {
                    if ((source != null) && (target != null)) {
                        // The border check applies only when one end has depth exactly 3;
                        // transitions where neither end is at depth 3 are not compared. The whole
                        // block is skipped in cxMode.
                        if ((findDepth(source) == 3) || (findDepth(target) == 3)) {
                            // A transition into a choice at depth 3 must come from depth 3. Every
                            // target reached through the choice's outgoing transitions must also
                            // be at depth 3, because which guard fires is not known here.
                            if (choice.isInstance(target)) {
                                // Target is a choice, source is at arbitrary level
                                Choice trc = (Choice) target;
                                if (findDepth(source) != 3) { // Source must not be at any other level
                                    throw new CodegenException("E1015: Transition (" + tr.event + ") must not cross state borders!", 1015);
                                } else {
                                    // Target is a choice. Find the target of outgoing transitions
                                    // For the time being I do not know which is the possible guard, so I need to check all possible
                                    for (String ott : trc.getOutgoingTransitions()) {
                                        Transition tro = this.model.getTransitions().getTransitionFromId(ott);
                                        // Find state in list
                                        IState iso = this.model.getStateFromId(tro.toStateId);
                                        if (findDepth(iso) != 3) {
                                            throw new CodegenException("E1025: Transition (" + tr.event + " with guard: " + tro.guard + ") must not cross state borders!", 1025);
                                        }
                                    }
                                    // The choice case is fully handled, so the plain depth
                                    // equality check below is skipped.
                                    continue;
                                }
                            }
                            if ((findDepth(source) != findDepth(target))) {
                                throw new CodegenException("E1026: Transition (" + tr.event + ") must not cross state borders!", 1026);
                            }
                        }
                    }
                }
            }
        }

        checkEventNamingConventions(transit);
    }

    /**
     * Check whether a transition starts and ends at a choice this is not possible
     */
    public void checkTransitionDoesNotStartAndEndAtChoice() throws CodegenException {
        for (Transition tr : this.model.getTransitions().getReadOnly()) {
            IState source = this.model.getStateFromIdConsideringRegions(tr.getFromId());
            IState target = this.model.getStateFromIdConsideringRegions(tr.getToId());
            if ((source instanceof Choice) && (target instanceof Choice)) {
                throw new CodegenException("E1047: Transition '" + tr + "' starts and ends in a choice. This is not possible.", 1047);
            }
        }
    }

    /**
     * No empty statenames allowed
     *
     * @throws CodegenException
     */
    private void checkStateNames() throws CodegenException {
        // Check substates of hierarchy
        for (IState m : this.model.getTree().getStates()) {
            if (m.isInitial())
                continue;

            if ((m.getName() == null) || (m.getName().compareTo("") == 0)) {
                throw new CodegenException("E1016: Statename is empty - check state names", 1016);
            }

            if (m.getName().trim().contains(" ")) {
                throw new CodegenException("E1017: " + m.getName() + ": name contains one or more spaces", 1017);
            }
        }
        checkStateNamingConventions(model.getTree().getReallyAllStates());
    }

    /**
     * Within inner states no state transition is allowed. Each inner state is defined
     * inside a state. Therefore I need to check whether there is a state transition
     * inside of this very state.
     */
    private void checkInnerStates() throws CodegenException {
        if (!cxMode) {
            for (IState state : this.model.getTree().getStates()) {
                for (Transition tr : this.model.getTransitions().getReadOnly()) { // Find out whether there is an inner transition inside
                    // An inner transition is allowed only from a state without children. The check
                    // is skipped in cxMode.
                    if ((tr.getFromStateId().compareTo(state.getId()) == 0) && (tr.isInner)) {
                        if (state.hasSubstate()) {
                            throw new CodegenException("M1018: Inner transitions are presently not possible if state has children (" + state.getName() + ")", 1018);
                        }
                    }
                }
            }
        }
    }

    /**
     * A default state (=init state) is requested for any state.
     * In case of an init state connected to a choice the 'else' path is probably missing.
     *
     * @param root Root to work on
     * @throws CodegenException
     */
    private void checkDefaultStates(IState root) throws CodegenException {
        // Find default state on same level as root (can be a real state or a choice pseudo state).
        IState inst = this.model.getInitStateIncludingChoiceState(root);

        if (inst instanceof Choice) {
            // check else path from choice
            inst = this.model.findElseTargetOfInitialChoice(root);
        }

        if (inst == null) {
            throw new CodegenException("E1001: A default state is missing. In case of an init state connected to a choice the 'else' path is probably missing.", 1001);
        }

        // Only one default state is allowed on root level
        if (cntInitStateOnLevel(this.model.getTree().getRootNodesInclInit()) > 1) {
            throw new CodegenException("E1000: More than one default state on root level", 1000);
        }

        // Only children with substates are descended into, since only they need a default state.
        for (IState state : root.getChildren()) {
            if (state.hasSubstate()) {
                checkDefaultStates(state);
            }
        }
    }

    private int checkLevelNesting() throws CodegenException {
        // Check substates of hierarchy
        int h = this.model.height();
        // The limit comes from configuration. The error code is set separately because this
        // constructor takes only a message.
        if (h > Configuration.getInstance().getMaxDepthModel()) {
            CodegenException exe = new CodegenException("M1021: Nesting for this backend must not be > than 3.");
            exe.setErrorCode(1021);
            throw exe;
        }
        return h;
    }

    /**
     * @param child
     * @return Level of nesting of the provided state
     */
    private int findDepth(IState child) {
        // Counts parent links until getParent returns null, so a state without a parent has depth
        // 0 and each enclosing state adds 1. checkStateTransitions compares this count with 3, and
        // checkGuardsForTransitionsTriggeredBySameEvent uses it as an array index.
        boolean safe = true;
        int cnt = 0;

        do {
            IState parent = child.getParent();
            if (parent != null) {
                cnt++;
                child = parent;
            } else
                safe = false;
        } while (safe);

        return cnt;
    }

    /**
     * Find out default states of all substates
     */
    private void checkInitialStateIsOnRightLevel() throws CodegenException {
        CheckInitialStateIsOnRightLevelVisitor vis = new CheckInitialStateIsOnRightLevelVisitor();
        new DepthFirst(vis).dfs(this.model.getTree().getRoot(), model);
    }

    /**
     * Checks whether initial state is located on right level of hierarchy.
     */
    private class CheckInitialStateIsOnRightLevelVisitor implements IDFSVisitor {
        @Override
        public boolean visit(IState state, Model model) throws CodegenException {
            boolean isRegion = state instanceof RegionDecorator;
            boolean ret = true;

            IState initialPseudoStateFromParent;
            IState uiParent;
            IState DUMdefaultInitState;
            IState Idefault;
            // The root is recognised by the name "root", and its default state must be its direct
            // child.
            if (state.getName().equals("root")) {
                Idefault = model.getInitStateIncludingChoiceStateConsideringElsePath(state);
                if (Idefault == null) {
                    throw new CodegenException("E2021: Error, can't determine the default state (parent = " + state.getName() + ")");
                }
                uiParent = Idefault.getParent();
                if (!uiParent.equals(state)) {
                    throw new CodegenException("M2010: Error, transition to init state in state " + state.getName() + " crosses state borders!");
                }
            } else {
                // For a composite state that is not a region, the default state found via the else
                // path must share a parent with the initial pseudostate. Otherwise the initial
                // transition crosses a border.
                if (state.hasSubstate() && (!isRegion)) {
                    Idefault = model.getInitStateIncludingChoiceStateConsideringElsePath(state);
                    DUMdefaultInitState = model.getInitialPseudostate(state);
                    if ((Idefault == null) || (DUMdefaultInitState == null)) {
                        throw new CodegenException("E2021: Error, can't determine the default state (parent = " +
                                state.getName() + ")");
                    }
                    initialPseudoStateFromParent = DUMdefaultInitState.getParent();
                    uiParent = Idefault.getParent();
                    if (!uiParent.equals(initialPseudoStateFromParent)) {
                        throw new CodegenException("M2010: Error, transition to init state in state " + state.getName() + " crosses state borders!");
                    }
                } else if (isRegion) {
                    Idefault = model.getInitStateIncludingChoiceStateConsideringElsePath(state);
                    DUMdefaultInitState = model.getInitialPseudostate(state);
                    if ((Idefault == null) || (DUMdefaultInitState == null)) {
                        throw new CodegenException("E2021: Error, can't determine the default state (parent = " +
                                state.getParent().getName() + " / " + state.getName() + ")");
                    }
                    initialPseudoStateFromParent = DUMdefaultInitState.getParent();
                    uiParent = Idefault.getParent();
                    if (!uiParent.equals(initialPseudoStateFromParent)) {
                        throw new CodegenException("E2010: Error, transition to init state in region " + state.getName() + " crosses state borders!");
                    }
                }
            }

            return ret;
        }
    }
}
