package statediagram.hsmgen2;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import statediagram.drawers.Drawer;
import statediagram.helpers.CookedString;
import statediagram.hsmgen2.cgen.CSceleton;
import statediagram.hsmgen2.cppgen.CppGenHelper;
import statediagram.hsmgen2.cppgen.CppSceleton;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.RegionDecorator;
import statediagram.model.StateDepthComparator;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;
import statediagram.simulator2.HsmSimulation2;
import statediagram.simulator.json.StateWithCoordinates;

import tools.Writer;

public class HsmGen2 {

    LanguageFactory langFactory;

    /** Sceleton which defines the code for the sceleton of the generated state machine*/
    protected ISceleton sceleton;

    /** Object implementing the code to handle the mechanism to avoid triggering events multiple times
     * in different states */
    IEvent eventProcessed;

    /** Name of the state machine */
    protected String machineName;

    /** Target for the generated code: This is the file where the generated code is written into
     */
    protected FileWriter outFile;

    /** Name of the xml-file which was used for the generation (needed for comment section of generated code
     */
    protected String xmlfilename;

    /** eventMap built from the event/guard combinations of the transitions */
    private EventMap localEventMap;

    protected static String COPY_NAME = "Copy";
    /** true if this is generator for a region */
    public boolean generateRegionCode = false;

    String exitChainCode = "";

    /** Adjustment code for code generated at different locations in code but having dependencies regarding
     *   generation order. i.e. adjustment of State variable for parent states has to be done after checking
     *   all sub-state transitions and state specfic actions but before moving to parent state specific actions.
     */
    Map<String, String> stateVarAdjustmentCode = new TreeMap<>();

    public HsmGen2(Model model, String machineName){
        this.machineName = machineName;
        this.langFactory = new LanguageFactory();
        sceleton = langFactory.getSceleton(machineName);
        eventProcessed = langFactory.getEventProcessed();

        /** create eventMap based on all triggers */
        createEventMap( model );
    }


    /**
     * Generates the event map from all event/guard combinations of the model's transitions.
     * */
    protected void createEventMap(Model model){
        // collect all event/guard combinations
        List eventFreeOfGuard = model.getCombinationOfEventGuard(
                model.getTransitions().getReadOnly(), Model.TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS,
                Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES,
                true );
        // initialize event map
        localEventMap = new EventMap();
        localEventMap.initialize( eventFreeOfGuard ) ;
    }

    /** Collects the events of all event transitions */
    protected Set<String> getEventStrings(Model model) {
        List eventTransitions = model.getEventTransitions();
        Set<String> eventStrings = new HashSet<String>();
        for (Object eventTransition : eventTransitions) {
            Transition transition = (Transition) eventTransition;
            eventStrings.add(transition.getEvent());
        }
        return eventStrings;
    }

    protected EventMap getEventMap() {
        return localEventMap;
    }

    /**
     * returns the On Entry Guard Var name
     * @param state  the state
     * @return the guard variable name
     */
    protected String getOnEntryGuardVar( IState state ){
        return state.getName().toLowerCase() + "Entry";
    }

    /**
     * @return the size of the current Event Map
     */
    public int getEventMapSize(){
        return getEventMap().size();
    }

    public String getStateVariables( String progLanguage,  IState root,  Model model, String preName, String sufName){
        String sv = "";

        IState top = root;
        for( IState top1 : model.getTree().getDirectChilds(top,false)) {
            if( !top1.getChildren().isEmpty()) {
                sv += preName + sceleton.getStateVarName() + top1.getName() + sufName ;
                sv += getStateVariables(progLanguage, top1, model, preName, sufName);
            }
            else {

                if (top1.hasRegions()) {
                    for (Region region : top1.getRegions()) {
                        if( top1.equals(region.getParent())) {
                            sv += preName + sceleton.getStateVarName() + region.getName() + sufName ;
                        }
                        else {
                            System.out.println("Fatal Error getStateVariables. Issue a bug report with a simple statediagram.model causing this problem.");
                            System.exit(1);
                        }
                        sv += getStateVariables(progLanguage, region.getTree().getRoot(), region, preName, sufName);
                    }
                }
            }
        }
        return sv;
    }


    /**
     * sort the parsed notes according to their hierarchy in the state tree
     *
     * @return sortedLeaves
     */
    public List<IState> sortLeavesNotes( List<IState> leaves, Model model){
        List<IState> sortedLeaves = new ArrayList<>();

        sortedLeaves.addAll(leaves);

        //sort the arrayList
        Collections.sort( sortedLeaves, new StateDepthComparator(model));

        return sortedLeaves;
    }

    /**
     * Creates a dot graph which is used as inlined documentation in the generated code
     */
    public String createInlineDot(Model model) throws Exception {

        String code = "";

        ArrayList<StateWithCoordinates> highlightedStates = new ArrayList<StateWithCoordinates>();
        HsmSimulation2 simulation = new HsmSimulation2();
        simulation.init(model.getTree().getRoot(),model);

        code += "/**";
        code += "Here is the graph that shows the state machine this function implements";
        code += "\\dot\n";

        Drawer drawer = new Drawer(Drawer.Drawers.DOT);
        code += "digraph G {\n";
        code += drawer.draw(null,"",  model, simulation,Drawer.HighlightMode.NOTHING, highlightedStates);
        code += "}\n";

        code += "\\enddot\n";

        code += "*/\n";

        return code;
    }

    /**
     * Generate copyright header in the outputfile for all language implementations.
     */
    public void generateCopyright(Writer writer, ISceleton sceleton){

        if (Configuration.getInstance().isDemoMode()) {
            writer.write(sceleton.commentBegin()+" (c) Example Codegen Tools Ltd - All rights reserved. Reproduction, modification,\n");
            writer.write(sceleton.commentMultiline()+"  use or disclosure to third parties without express\n");
            writer.write(sceleton.commentMultiline()+"  authority is forbidden. Generator running in demo mode!\n");
            writer.write(sceleton.commentMultiline()+"  Please purchase a license if you want to use this software in projects.\n");
            writer.write(sceleton.commentEnd()+"\n\n");
        }
        else {
            writer.write(Configuration.getInstance().getPropertyObject().getProperty("Copyright"));
        }
        writer.writeln(sceleton.commentBegin() + " Command line options: " + Configuration.getInstance().getCommandLine() + " " + sceleton.commentEnd());
    }


    private void generateExitChain(IState rootState, int indent, ActionWriter actionWriter, Model model) throws CodegenException {

        IChainStateSelection chainsel =  this.langFactory.getChainStateSelection( actionWriter, this.sceleton);
        List temp = model.getTree().getDirectChilds(rootState, false);

        List childs = new ArrayList<IState>();
        for( Object  s: temp) {
            IState state = (IState)s;
            if( state.hasExit() || state.hasSubstate() || state.hasRegions()){
                childs.add( state );
            }
        }
        int maxi = childs.size();
        int chainIndex = 0;
        boolean oneStateHasCode = false;


        for( ; chainIndex < maxi; ++chainIndex)
        {

            IState currState = (IState)childs.get(chainIndex);

            if( currState.hasExit() || currState.hasSubstate() || currState.hasRegions()){
                oneStateHasCode = true;
            }
            else {
                continue;
            }


            // the exit chain uses the state variable only to access the current state
            exitChainCode += actionWriter.getCR();

            exitChainCode += actionWriter.tab(indent) + chainsel.getSelection( rootState.getName(), currState.getCookedName(), chainIndex, rootState.getChildren().size() ) + "\n";

            if( currState.hasSubstate()) {
                this.generateExitChain(currState, indent + 1, actionWriter, model);
            }


            if( currState.hasRegions()) {
                //TODO: Check generateExitChain of regions and test thoroughly
                for (Region region : currState.getRegions()) {
                    RegionDecorator regionDecorator = new RegionDecorator(region, region.getTree().getRoot());
                    this.generateExitChain(regionDecorator, indent + 1, actionWriter, region);
                }
            }

            String exitCode = sceleton.getExitCode(currState);

            exitChainCode += actionWriter.indent(exitCode,indent + 1, false);
            exitChainCode += actionWriter.getCR();

            if( !rootState.hasDeepHistory() && !rootState.getParent().isHistoryState()){
                adjustStateVar( currState, DIRECTIONFLAG.UPWARDS, ADJUST_STATE_VAR.LATER, model);

            }
        }
        if( oneStateHasCode ) {
            // fallback
            this.exitChainCode += actionWriter.indent( chainsel.getSelection( rootState.getName(),
                    "", chainIndex, maxi ), indent, false );

            this.exitChainCode += actionWriter.getCR();
        }

    }

    /**
     *
     * @param rootState              root of the substate whose children need to be handled
     * @param indent                 current indent
     * @param actionWriter           actual actionWriter
     * @param model       current Model section
     * @throws CodegenException      in case of error
     *
     */
    private void generateEntryChain(IState rootState, int indent, ActionWriter actionWriter, Model model) throws CodegenException {
        IChainStateSelection chainsel = this.langFactory.getChainStateSelection(actionWriter, this.sceleton);
        IEventSelection eventsel = this.langFactory.getEventSelection(machineName);


        if (rootState.isHistoryState()) {

            // Set the value of the state variable according to the parents name:
            actionWriter.writeln(adjustStateVar(rootState, DIRECTIONFLAG.DOWNWARDS, ADJUST_STATE_VAR.IMMEDIATELY, model) + sceleton.commentBegin() + " entry chain " + sceleton.commentEnd(), indent);

            boolean oneStateHasCode = false;

            List temp = model.getTree().getDirectChilds(rootState, false);

            List childs = new ArrayList<IState>();
            for (Object s : temp) {
                IState state = (IState) s;
                if (state.hasEntry() || state.hasSubstate() || state.hasRegions()) {
                    childs.add(state);
                }
            }


            int chainIndex = 0;
            int maxi = childs.size();

            for (; chainIndex < maxi; ++chainIndex) {
                IState currState = (IState) childs.get(chainIndex);

                if (!currState.hasEntry() && !currState.hasSubstate() && !currState.hasRegions()) {
                    continue;
                } else {
                    oneStateHasCode = true;
                }

                // the entry chain uses the state variable only to access the current state
                actionWriter.writeln(chainsel.getSelection( rootState.getName(), currState.getCookedName(), chainIndex, maxi ), indent );


                // enter data of currState
                String  entryCode = sceleton.getEntryCode(currState);
                if(entryCode != null){
                    String indentedEntryCode = actionWriter.indent(entryCode, indent + 1, false);
                    actionWriter.writeln(indentedEntryCode);
                }


                // if the state has children, recurse
                if (currState.hasSubstate()) {
                    this.generateEntryChain(currState, indent + 1, actionWriter, model);
                } else if (currState.hasRegions()) {
                    //TODO: Check generateEntryChain of regions and test thoroughly
                    for (Region region : currState.getRegions()) {
                        RegionDecorator regionDecorator = new RegionDecorator(region, region.getTree().getRoot());
                        this.generateEntryChain(regionDecorator, indent + 1, actionWriter, region);
                    }
                }


            }

            // only one fallback
            if (oneStateHasCode) {
                actionWriter.writeln(actionWriter.indent(chainsel.getSelection( rootState.getCookedName(), "",  chainIndex, maxi ), indent, false));
            }
        } else {

            // if the leaf is not directly reached but via choice states on the way
            IState initStateIncludingChoice = model.getInitStateIncludingChoiceState( rootState );
            if( initStateIncludingChoice instanceof Choice){

                // Map is filled for else, here we just need the number of different paths
                Map transitionsPerEvent = model.getTransitonsPerEvent( model.getInitialPseudostate(rootState), true );
                IEventSelection eventsel2 = this.langFactory.getEventSelection(machineName);

                // Write code for selecting one of the init states
                int quantityEvents = 0;
                try {
                    quantityEvents = ((ArrayList)transitionsPerEvent.get("")).size();
                }
                catch(Exception ex)
                {
                    // fall back to the null key
                    quantityEvents = ((ArrayList)transitionsPerEvent.get(null)).size();
                }


                actionWriter.writeln(adjustStateVar(rootState, DIRECTIONFLAG.DOWNWARDS, ADJUST_STATE_VAR.IMMEDIATELY, model) +
                        " " + sceleton.commentBegin() + " Default in entry chain " + sceleton.commentEnd(), indent );
                actionWriter.writeln("", indent );

                actionWriter.writeln( sceleton.commentBegin() + " Init ends in choice, select default state based on given guards " + sceleton.commentEnd(), indent);
                Transition trans = null;
                for(int i = 0; i< quantityEvents; ++i) {
                    try {
                        trans = (Transition) ((ArrayList) transitionsPerEvent.get("")).get(i);
                    } catch (Exception ex) {
                        // fall back to the null key
                        trans = (Transition) ((ArrayList) transitionsPerEvent.get(null)).get(i);
                    }
                    IState state =  model.getTree().getStateFromId(trans.getToId());

                    String code = null;
                    if( trans.getGuard().equals("else")){

                        code = eventsel2.getEventSelection("", i, quantityEvents,
                                false, trans.isCondition() );
                    }
                    else {
                        code = eventsel2.getEventSelection( trans.getGuard(), i, quantityEvents,
                                false, trans.isCondition());
                    }


                    actionWriter.writeln(code, indent);

                    if( trans.getAction() != null && trans.getAction().length() != 0) {
                        String action = eventsel.getPrefixAction( trans.getAction() + actionWriter.getCR() );
                        actionWriter.write(actionWriter.indent( action, indent +1, false));
                    }

                    if (state.hasEntry()) {
                        String entryCode = sceleton.getEntryCode(state);
                        actionWriter.write(actionWriter.indent(entryCode, indent + 1, false));
                    }
                    if (state.hasSubstate()) {
                        this.generateEntryChain(state, indent + 1, actionWriter, model);
                    } else {
                        if( state.hasRegions()) {
                            //TODO: Check generateEntryChain of regions and test thoroughly
                            for (Region region : state.getRegions()) {
                                RegionDecorator regionDecorator = new RegionDecorator(region, region.getTree().getRoot());
                                this.generateEntryChain(regionDecorator, indent + 2, actionWriter, region);
                            }

                        }
                        else {
                            // the choice is not followed by substates, set the state var here
                            actionWriter.writeln(adjustStateVar(state, DIRECTIONFLAG.DOWNWARDS, ADJUST_STATE_VAR.IMMEDIATELY, model) +
                                    " " + sceleton.commentBegin() + " Selective default in entry chain " + sceleton.commentEnd(), indent + 1);
                        }
                    }
                }
                actionWriter.writeln("}", indent);
            }
            else {
                Transition trans = model.getInitTransitionToInitState( initStateIncludingChoice );

                // write action
                if( trans.getAction() != null && trans.getAction().length() != 0){
                    String code = eventsel.getPrefixAction( trans.getAction() );
                    actionWriter.writeln( actionWriter.indent( code,indent, false));
                }

                // write code for init state
                if( initStateIncludingChoice.hasEntry()) {
                    String  entryCode = sceleton.getEntryCode(initStateIncludingChoice);
                    actionWriter.write(actionWriter.indent(entryCode, indent, false));
                }


                actionWriter.writeln(adjustStateVar(rootState,DIRECTIONFLAG.DOWNWARDS,ADJUST_STATE_VAR.IMMEDIATELY,model) + sceleton.commentBegin() + " Default in entry chain " + sceleton.commentEnd(), indent);


                // recurse if substates have to be followed
                if( initStateIncludingChoice.hasSubstate()) {
                    this.generateEntryChain(initStateIncludingChoice, indent, actionWriter, model);
                } else if( initStateIncludingChoice.hasRegions()){
                    //TODO: Check generateEntryChain of regions and test thoroughly
                    for( Region region : initStateIncludingChoice.getRegions()){
                        RegionDecorator regionDecorator = new RegionDecorator(region,region.getTree().getRoot());
                        this.generateEntryChain( regionDecorator, indent + 1, actionWriter, region );
                    }
                }
                else {
                    actionWriter.writeln(adjustStateVar(initStateIncludingChoice,DIRECTIONFLAG.DOWNWARDS,ADJUST_STATE_VAR.IMMEDIATELY,model) + sceleton.commentBegin() + " Default in entry chain " + sceleton.commentEnd(), indent);
                }
            }
        }
    }

    // builds the code adjusting the state variable of the parent of the given state,
    // either returned immediately or stored to be written later
    private String adjustStateVar(IState currState, DIRECTIONFLAG dir, ADJUST_STATE_VAR when, Model model) throws CodegenException {

        String code = "";
        if( dir == DIRECTIONFLAG.UPWARDS ) {

            if( !currState.getParent().isHistoryState() && !currState.hasDeepHistory()) {

                IState realInitState = model.getInitStateIncludingChoiceStateConsideringElsePath(currState.getParent());

                String parentName = currState.getParent().getName();
                if (parentName.equals(model.getTree().getRoot().getName())) {
                    if (model.isRegion()) {
                        parentName = ((Region) model).getName();
                    } else {
                        parentName = "";
                    }
                }

                if( Configuration.getInstance().getInlineChangeToStateCode()){
                    code = sceleton.getStateVarAccessor( sceleton.getInstVarCopyPostfix( model, currState, generateRegionCode )) + parentName + " = " + sceleton.getStateAccessor() + sceleton.processEvent(realInitState.getCookedName()) + ";";
                }
                else {
                    code = machineName.toLowerCase() + "ChangeToState" + parentName + "(" + sceleton.getChangeStateAccessCode(true) + sceleton.getStateAccessor() + sceleton.processEvent(realInitState.getName()) + ");";
                }
                if (when == ADJUST_STATE_VAR.LATER) {
                    stateVarAdjustmentCode.put(parentName, code);
                    return null;
                } else {
                    stateVarAdjustmentCode.remove(parentName);
                    return code;
                }
            }
        }

        else if( dir == DIRECTIONFLAG.DOWNWARDS) {
            /** direction downwards */
            String parentName = currState.getParent().getName();

            if (parentName.equals(model.getTree().getRoot().getName())) {
                if (model.isRegion()) {
                    parentName = ((Region) model).getName();
                } else {
                    parentName = "";
                }
            }
            code = "";

            if( !(currState instanceof RegionDecorator)) {

                if (Configuration.getInstance().getInlineChangeToStateCode()) {
                    code = sceleton.getStateVarAccessor( sceleton.getInstVarCopyPostfix( model, currState, this.generateRegionCode ))
                            + parentName + " = " + sceleton.getStateAccessor() + sceleton.processEvent(currState.getCookedName()) + ";";
                } else {
                    code = machineName.toLowerCase() + "ChangeToState" + parentName + "(" + sceleton.getChangeStateAccessCode(true) + sceleton.getStateAccessor() + sceleton.processEvent(currState.getName()) + ");";
                }
            }
            if (when == ADJUST_STATE_VAR.LATER) {
                stateVarAdjustmentCode.put(parentName, code);
                return null;
            } else {
                stateVarAdjustmentCode.remove(parentName);
                return code;
            }
        }
        return "Error in adjustStateVar()";
    }

    public void generate(ActionWriter actionWriter, String indent, int indn, Model model) throws CodegenException {


        actionWriter.writeCR();

        /* write initial sceleton of the switch-case method */
        actionWriter.writeln( sceleton.getSwitchBegin( "" ), indn );

        /* query all majorStates (top states!) for their transitions. Also the leaf transitions listed here
            for completeness. */
        generateState(model.getTree().getRoot(), indn, actionWriter, model );

        actionWriter.writeCR();

        actionWriter.writeln( actionWriter.indent( sceleton.getSwitchEnd( "stateVar_" + model.getTree().getRoot().getName() ), indn, false ));

    }

    /**
     * Generate the code for dealing with a region
     *
     * @param writer          the targetstream
     * @param indent          the indent
     * @param indn            the indentation
     * @throws CodegenException in case of error
     */
    protected void generateRegion(ActionWriter writer, String indent, int indn, Region region) throws CodegenException {
        writer.writeln( "" );
        // write initial sceleton of the switch-case method
        generateRegionCode = true;

        // into the parenstheses of the switch-case method we write the state variable
        writer.writeln(sceleton.getSwitchBegin( region.getName() ), indn);

        // query all majorStates (top states!) for their transitions. Also the leaf transitions listed here
        // for completeness.
        generateState(region.getTree().getRoot(), indn, writer, region);

        writer.writeln("");
        writer.writeln( writer.indent(sceleton.getSwitchEnd("stateVar_" + region.getTree().getRoot().getName()), indn, false) );

        generateRegionCode = false;
    }


    /**
     * Generates the routes up to the most common parent state. Routes shorter than the first
     * one are put in front. The result is the list of states of the first route up to
     * the most common parent state.
     *
     * @param transitions     the transitions
     * @param writer           the writer
     * @param model           the model
     * @return the list
     */
    private ArrayList<IState> generateRoutesUpToMostCommonParent(List<Transition> transitions, Writer writer, Model model) {
        ArrayList<IState> states = new ArrayList<IState>();
        ArrayList<Route> routes = new ArrayList<Route>();
        int smallestRoute = 0;
        int size = 0;



        // do not perform this processing if the transitions contains an inner transition
        for (Transition transition : transitions) {
            if (transition.isInner()) {
                if( transitions.size() > 1) {
                    System.out.println("Attention: There is an inner transition and at least one other transition triggered by the same event (" + transition.getEvent() + ").\n\tExit code optimization can't take place.\n\tI.e. exit code which delives a result evaluated in a guard does not work!");
                }
                return states;
            }
        }

        // order the routes by the length of the first route
        for (Transition transition : transitions) {
            Route route = new Route(transition, model);

            size = route.size();
            if (smallestRoute == 0) {
                smallestRoute = size;
            }
            if (size < smallestRoute) {
                routes.add(0, route);
            } else {
                routes.add(route);
            }
        }

        try {
            Route smallRoute = routes.get(0);
            IState commonState = smallRoute.getMostCommonParentState();
            size = smallRoute.size();

            for (int i = 0; i < size; i++) {
                IState state = smallRoute.get(i);
                if (state.equals(commonState)) {
                    return states;
                }

                for (Route neighbor : routes) {
                    IState neighborState = neighbor.get(i);
                    if (!neighborState.equals(state) || neighborState.equals(neighbor.getMostCommonParentState())) {
                        return states;
                    }
                }
                states.add(state);
            }
        } catch (Exception e) {

        }
        return states;
    }


    /**
     * Generate state.
     *
     * @param rootState the root state
     * @param indent   the indent
     * @param actionWriter    the writerStream
     * @throws CodegenException in case of error
     */
    private void generateState(IState rootState, int indent, ActionWriter actionWriter, Model model) throws CodegenException {

        boolean firstChild = false;

        /** for each direct child get the transitions */
        List leaves = model.getTree().getDirectChilds(rootState, false);
        for (Object leaf1 : leaves) {
            IState leaf = (IState) leaf1;

            actionWriter.writeln("");

            if (!firstChild) {
                firstChild = true;

                // determine the first selection of the leaf state + writer out with indent
                String leafCode = sceleton.getCaseStart(leaf, model );
                actionWriter.writeln(leafCode, indent + 1);
            } else {
                String leafCode = sceleton.getCaseIntermediate(leaf,model);
                actionWriter.writeln(leafCode , indent + 1);
            }


            if (leaf.hasAction()) {
                actionWriter.writeln( sceleton.commentBegin() + " action code " + sceleton.commentEnd(), indent + 2);
                String code = sceleton.getActionCode(leaf);
                actionWriter.writeln( actionWriter.indent(code, indent + 2, false));

                // seperate current and old part of the code
                actionWriter.writeln("");
            }


            /*
             * ###############################################################
             * process transitions per event in leaf state
             * create treemap for transitions indexed by event names.
             * ###############################################################
             */

            Map localTransitions;
            SortedSet<String> set = null;



            if( Configuration.getInstance().getReverseStateProcessingOrder()) {

                actionWriter.writeln("//-- RevOr Check for events starting on this state", indent + 2);

                boolean deep = true;
                localTransitions = model.getTransitonsPerEvent(leaf, deep);
                // local transitions indexed by eventNames
                set = new TreeSet(localTransitions.keySet()); // be careful: Uses a natural Comparator!

                if (!set.isEmpty()) {

                    generateTransitionsStartingFromState(indent, actionWriter, model, localTransitions, set);

                    actionWriter.writeln("//-- RevOr end of Check for events starting on this state", indent + 2);
                }

                // state with children: only continue processing if no substate processed the event
                if ((leaf.hasSubstate() || leaf.hasRegions()) && !set.isEmpty()) {
                    ++indent;

                    actionWriter.write(actionWriter.getCR());
                    actionWriter.write(this.sceleton.commentBegin() + " Check if event was already processed " + this.sceleton.commentEnd() + "\n", indent + 1);

                    actionWriter.writeln(this.eventProcessed.getCheckIfEventProcessedCode(), indent + 1);

                    actionWriter.write(actionWriter.getCR());
                }
            }


            /**
             *  #################################################################
             * Recurse to substate
             *  /#################################################################
             */

            if (leaf.hasSubstate()) {

                actionWriter.writeCR();
                actionWriter.writeln( sceleton.getSwitchBegin( leaf.getName() ), indent + 2);

                this.generateState(leaf, indent + this.langFactory.getSubStateIndent(), actionWriter, model);

                actionWriter.writeCR();
                actionWriter.writeln( actionWriter.indent( this.sceleton.getSwitchEnd(leaf.getCookedName()), indent + 2, false));
            } else if (leaf.hasRegions()) {
                actionWriter.writeln( sceleton.commentBegin() + " calling region code" + sceleton.commentEnd(), indent + 2);
                for( int index = 0; index < leaf.getRegions().size(); ++index){
                    Region region = leaf.getRegions().get(index);
                    actionWriter.writeln(sceleton.getRegionCall(model, region, machineName), indent + 2);
                }
            }

            if( ! Configuration.getInstance().getReverseStateProcessingOrder() ) {

                boolean deep = true;
                localTransitions = model.getTransitonsPerEvent(leaf, deep);
                // local transitions indexed by eventNames
                set = new TreeSet(localTransitions.keySet()); // be careful: Uses a natural Comparator!


                if (!set.isEmpty()) {
                    if (leaf.hasSubstate() || leaf.hasRegions()) {

                        ++indent;

                        actionWriter.write(actionWriter.getCR());
                        actionWriter.write(this.sceleton.commentBegin() + " Check if event was already processed " + this.sceleton.commentEnd() + "\n", indent + 1);

                        actionWriter.writeln(this.eventProcessed.getCheckIfEventProcessedCode(), indent + 1);

                        actionWriter.write(actionWriter.getCR());
                    }


                    generateTransitionsStartingFromState(indent, actionWriter, model, localTransitions, set);

                    // close the check whether a substate already processed the event
                    if (leaf.hasSubstate() || leaf.hasRegions()) {
                        actionWriter.writeln(this.eventProcessed.getCheckIfEventProcessedCodeEnd(), indent + 1);
                        --indent;
                    }
                }

            }

            if ( Configuration.getInstance().getReverseStateProcessingOrder() && ( leaf.hasSubstate() || leaf.hasRegions() ) && !set.isEmpty() ){
                actionWriter.writeln("//-- RevOr write closing statement of the check if events were processed in substates", indent + 1);
                actionWriter.writeln(this.eventProcessed.getCheckIfEventProcessedCodeEnd(), indent + 1);
                --indent;

            }

            actionWriter.write(sceleton.getCaseEnd(leaf.getCookedName()), indent + 1);
            actionWriter.writeCR();
        }
    }

    private void generateTransitionsStartingFromState(int indent, ActionWriter writer, Model model, Map<String, ArrayList<Transition>> localTransitions, SortedSet<String> set) throws CodegenException {
        IEventSelection eventsel = this.langFactory.getEventSelection(machineName);
        int writebufferIndex = 0;
        // inner iteration for the events in each leaf..
        Iterator<String> localEventIterator = set.iterator();
        while( localEventIterator.hasNext() ){
            String localEventName = (localEventIterator.next() );
            ArrayList localEventTrans = localTransitions.get(localEventName);

            List<IState> commonParentStates = generateRoutesUpToMostCommonParent(localEventTrans, writer, model);

            Transition localTransition = (Transition) localEventTrans.get(0);
            String retValEvent = eventsel.getEventSelection(eventsel.getCodeForEventSelection(localEventName, localTransition.isCondition(), machineName), writebufferIndex, set.size(), true, localTransition.isCondition());

            // write code of event selection
            writer.writeln( retValEvent , indent + 2);

            // if optimize user selected!
            if (Configuration.getInstance().getOptimizeExitCode()) {
                // We don't want any optimization if there are substates
                boolean first = true;
                for (IState state : commonParentStates) {
                    if (first) {
                        first = false;
                        if (state.hasSubstate() || state.hasRegions()) {
                            commonParentStates.clear();
                            break;
                        }
                    }

                    if (!model.getTree().isRootState(state)) {
                        generateExitCodeForElementOnRoute(indent, writer, model, 2, state);
                    }

                }
            }

            writebufferIndex++;
            createCodeForTransitionsTriggerdBySameEvent(indent + 2, localEventTrans, writer, model, commonParentStates);
        }

        // write code for the final closing brackets
        String code = writer.indent( eventsel.getEventSelection( "", writebufferIndex, set.size(), true, false ), indent + 2, false );

        writer.write(code);
        writer.write("\n");
    }

    /**
     * Create and write the source code for a list of transitions triggered by the same event.
     * Guarded transitions are enclosed in their guard selection, an else guard ends the selection.
     *
     * @param indent             current indent
     * @param transitions        List of transitions with equal triggers
     * @param actionWriter       The writerStream to store the generated lines
     * @param model              The current model
     * @param commonParentStates List of States which are on the route shared by the transitions
     * @throws CodegenException in case of error
     */
    private void createCodeForTransitionsTriggerdBySameEvent(int indent, List<Transition> transitions, ActionWriter actionWriter, Model model, List<IState> commonParentStates) throws CodegenException {
        IEventSelection eventsel = this.langFactory.getEventSelection(machineName);
        int index = 0;
        boolean hasGuard = false;
        boolean isCondition = false;
        // additional indent once a guard selection was written
        int guardIndent = 0;
        boolean useIf = true;

        for (Transition localTransition : transitions) {
            stateVarAdjustmentCode.clear();
            hasGuard = localTransition.hasGuard();
            isCondition = localTransition.isCondition();

            if (hasGuard) {
                String localGuard = localTransition.getGuard();
                guardIndent = 1;
                String guardCode;
                if (!localGuard.equals("else")) {
                    guardCode = eventsel.getEventSelection(eventsel.getPrefixGuard(localGuard), index, transitions.size(), useIf, isCondition);
                } else {
                    useIf = false;
                    guardCode = eventsel.getEventSelection("", index, transitions.size(), useIf, isCondition);
                }
                actionWriter.writeln(guardCode, indent + guardIndent);
            }

            if (localTransition.isInner()) {
                if (Configuration.getInstance().getReturnEventProcessed() || model.getTree().isHierarchical() || model.isRegion()) {
                    String retValEvent = this.eventProcessed.getSetEventProcessedCode(localTransition);
                    actionWriter.writeln(retValEvent, indent + guardIndent + 1);
                }


                if (localTransition.hasAction()) {
                    String code = eventsel.getPrefixAction(localTransition.getAction());
                    actionWriter.writeln(sceleton.commentBegin() + " Action code for inner transition " + sceleton.commentEnd(), indent + guardIndent + 1);
                    actionWriter.writeln(actionWriter.indent(code, indent + guardIndent + 1, false));
                    actionWriter.write(actionWriter.getCR());

                }
            } else {
                Route route = new Route(localTransition, model);

                actionWriter.write(sceleton.commentBegin() + " Transition from " + route.getFirst().getName() + " to " + route.getLast().getName() + sceleton.commentEnd() + "\n", indent + 1 + guardIndent);


                if (Configuration.getInstance().getValidationCall()) {
                    IState realFrom = model.getStateFromId(localTransition.getFromId());
                    IState realTo = model.getStateFromId( localTransition.getToId() );
                    String retVal = sceleton.getValidationCode( realFrom.getCookedName(), realTo.getCookedName(), this.machineName );
                    actionWriter.writeln( retVal , indent + 1 + guardIndent);
                }


                if (Configuration.getInstance().getReturnEventProcessed() || model.getTree().isHierarchical() || model.isRegion()) {
                    String retValEvent = this.eventProcessed.getSetEventProcessedCode(localTransition);

                    actionWriter.writeln(retValEvent, indent + guardIndent + 1);
                }

                iterateOverStatesOnRoute( indent, actionWriter, model, eventsel, guardIndent, localTransition, route, commonParentStates);
            }

            index++;
            if( !localTransition.isInner() ) {
                Set<String> keySet = this.stateVarAdjustmentCode.keySet();
                if( !keySet.isEmpty()) {
                    actionWriter.writeln(sceleton.commentBegin() + " adjust state variables " + sceleton.commentEnd(), indent + guardIndent + 1);
                }
                for(  Iterator it = keySet.iterator(); it.hasNext(); ) {
                    String key = (String)it.next();
                    String line = stateVarAdjustmentCode.get( key );
                    actionWriter.writeln( actionWriter.indent( line, indent + 1 + guardIndent, false ));
                }
            }

            if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.RUST) {
                IState from = model.getStateFromId( localTransition.getFromId() );
                IState rightTo = model.getStateFromId( localTransition.getToId() );
                actionWriter.writeln(sceleton.getTraceCode(from, rightTo, localTransition), indent + 1 + guardIndent);
            }

            // *** write the trace code ***
            String eventStr = this.sceleton.trace(localTransition, localTransition.getGuard(), this.getEventMap() );
            if (eventStr != null) {
                String regionName = "";
                if (model.isRegion()) {
                    regionName = model.toString();
                }

                actionWriter.writeln(sceleton.getMethodAccessor() + this.machineName + regionName + eventStr, indent + 1 + guardIndent);
            }
        }

        if( hasGuard ) {
            String generatedCode = eventsel.getEventSelection( "", index, transitions.size(), useIf, isCondition );
            actionWriter.writeln( actionWriter.indent( generatedCode, indent + guardIndent, false ));
        }
    }

    public void iterateOverStatesOnRoute(int indent, ActionWriter writer, Model model, IEventSelection eventsel, int indentSourceCode, Transition transition, Route route, List<IState> commonParentStates) throws CodegenException {

        for (IState state : route) { // go through route states ...
            boolean commonState = route.commonParentReached();

            if (route.isTopState() && transition.hasAction()) {

                String code = eventsel.getPrefixAction(transition.getAction());
                writer.writeln(sceleton.commentBegin() + " Action code for transition " + sceleton.commentEnd(), indent + (indentSourceCode) + 1);
                writer.writeln(writer.indent(code, indent + (indentSourceCode) + 1, false));
                writer.write(writer.getCR());
            }
            // .. and not the virtual rootstate
            if (model.getTree().isRootState(state))
                continue;

            if ((route.isFirst() && state.hasSubstate()) || (route.isFirst() && state.hasRegions())) {
                // exit this state's substates

                this.exitChainCode = "";

                if (state.hasSubstate()) {
                    this.generateExitChain(state, indent + indentSourceCode + 1, writer, model);
                } else if (state.hasRegions()) {
                    writer.writeln("");
                    writer.write( this.sceleton.commentBegin() + " Exit code for regions in state " + state.getName() + this.sceleton.commentEnd(), indent + indentSourceCode + 1 );
                    for( Region region : state.getRegions() ){

                        RegionDecorator regionDecorator = new RegionDecorator(region,region.getTree().getRoot());
                        this.generateExitChain(regionDecorator, indent + indentSourceCode + 1, writer, region);
                    }
                    writer.writeln("");
                }

                writer.writeln(this.exitChainCode, indent + 1 );

                // exit code of the state itself
                if (state.hasExit()) {
                    writer.write( writer.indent(sceleton.getExitCode(state), indent + indentSourceCode + 1, false));
                    writer.write(writer.getCR());
                }

            } else if ((route.isLast() && state.hasSubstate()) || (route.isLast() && state.hasRegions())) {
                if (state.hasEntry()) {

                    writer.writeln(sceleton.commentBegin() + " OnEntry code of state " + state.getName() + sceleton.commentEnd(), indent + indentSourceCode + 1);
                    writer.write( writer.indent( sceleton.getEntryCode( state ), indent + indentSourceCode + 1, false ) );
                }

                if (state.hasSubstate()) {
                    // enter the default states of the substates
                    this.generateEntryChain(state, indent + indentSourceCode + 1, writer, model);
                } else if (state.hasRegions()) {
                    writer.writeln("");
                    writer.writeln(sceleton.commentBegin() + " Entry code for regions in state " + state.getName() + sceleton.commentEnd(), indent + indentSourceCode + 1);
                    // initialize all regions with their default states
                    for( Region region : state.getRegions() ){
                        adjustStateVar(state, DIRECTIONFLAG.DOWNWARDS, ADJUST_STATE_VAR.LATER, model);
                        RegionDecorator regionDecorator = new RegionDecorator(region, region.getTree().getRoot());
                        this.generateEntryChain(regionDecorator, indent + indentSourceCode + 1, writer, region);
                    }
                    writer.writeln("");
                }
                writer.write(writer.getCR());
            } else if (commonState && route.isTopState()) {
                continue;

            } else if (commonState) {
                // after the common parent state each state of the route is entered
                if (state.hasEntry()) {

                    writer.writeln(sceleton.commentBegin() + " OnEntry code of state " + state.getName() + sceleton.commentEnd(), indent + indentSourceCode + 1);
                    writer.write( writer.indent( sceleton.getEntryCode( state ), indent + indentSourceCode + 1, false ));
                }
                adjustStateVar(state, DIRECTIONFLAG.DOWNWARDS, ADJUST_STATE_VAR.LATER, model);
                writer.write(writer.getCR());

            } else {
                if (Configuration.getInstance().getOptimizeExitCode()) {
                    // exit code of states shared by all routes was already written
                    if (commonParentStates.contains(state))
                        continue;

                    generateExitCodeForElementOnRoute(indent, writer, model, indentSourceCode, state);

                } else {
                    generateExitCodeForElementOnRoute(indent, writer, model, indentSourceCode, state);
                }
            }
        }
    }

    public void generateExitCodeForElementOnRoute(int indent, ActionWriter writer, Model model, int indentSourceCode, IState state) throws CodegenException {

        if (state.hasExit()) {

            writer.writeln(sceleton.commentBegin() + " OnExit code of state " + state.getName() + sceleton.commentEnd(), indent + indentSourceCode + 1);
            writer.write( writer.indent( sceleton.getExitCode( state ), indent + indentSourceCode + 1, false ));
        }
        // put back one state upwards.
        adjustStateVar( state, DIRECTIONFLAG.UPWARDS, ADJUST_STATE_VAR.LATER, model);
        writer.write(writer.getCR());

    }

    public void setMachineName(String mainName) {
        this.machineName = mainName;
    }

    //! Create a TraceSim.c file. This file implements Simulation and Trace functionality.
    /*!
      \param machineName
      \param actXmlName
      \param genFlContainer
      \param title
      \param model
    */
    public void generateCSim(String machineName, String actXmlName, FileWriter genFlContainer, String title, Model model) {
        ActionWriter actionWriter = new ActionWriter();

        actionWriter.setFileWriter(genFlContainer);
        ISceleton sceleton = new CSceleton();

        EventMap eventMap = getEventMap();

        generateCopyright(actionWriter, sceleton);

        // Comment with xml filename and version
        actionWriter.writeln(sceleton.commentBegin() + " This file is generated from " + actXmlName + " - do not edit manually " + sceleton.commentEnd());
        actionWriter.writeln(sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getVersion() + sceleton.commentEnd() + " \n\n");

        actionWriter.writeln("");

        // Write list of events
        actionWriter.writeln("const char* const " + machineName + "TraceEvents[] = {");
        if (eventMap.size() > 0) {
            for ( String line : eventMap.getTransitionArray()) {
                actionWriter.writeln( actionWriter.tab( 1 ) + "\""+ CookedString.getCookedString( line ) + "\",");
            }
            actionWriter.writeln( actionWriter.tab( 1 )+ "\"__INIT__\"");
        }
        actionWriter.writeln("};");
    }

    public void generateCppSim(String machineName, String actXmlName, FileWriter genFlContainer, String title, Model model) {
        ActionWriter actionWriter = new ActionWriter();

        actionWriter.setFileWriter(genFlContainer);
        ISceleton sceleton = new CppSceleton();

        CppGenHelper cppGenHelper = new CppGenHelper();

        int indentDepth = 0;

        EventMap eventMap = getEventMap();
        generateCopyright(actionWriter, sceleton);

        /** Comment with xml filename and version */
        actionWriter.writeln( sceleton.commentBegin() + " This file is generated from " + actXmlName + " - do not edit manually " + sceleton.commentEnd());
        actionWriter.writeln( sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getVersion() + sceleton.commentEnd() + " \n\n");

        /** Add trace includes if optional headers are used **/
        if( Configuration.getInstance().getUseStdLibrary()) {
            actionWriter.writeln("");
            actionWriter.writeln("#include <string>");
            actionWriter.writeln("");
        }

        int useNameSpaceDepth = cppGenHelper.optionallyBeginNamespace( actionWriter, indentDepth);

        actionWriter.writeln("");
        /** Write list of events */
        if( Configuration.getInstance().getUseStdLibrary())
            actionWriter.writeln( actionWriter.tab( useNameSpaceDepth )+ "std::string " + machineName + "TraceEvents[] = {");
        else
            actionWriter.writeln( actionWriter.tab( useNameSpaceDepth )+ "const char* " + machineName + "TraceEvents[] = {");

        if (eventMap.size() > 0) {
            for ( String line : eventMap.getTransitionArray()) {
                actionWriter.writeln( actionWriter.tab( useNameSpaceDepth )+  "\""+ CookedString.getCookedString( line ) + "\",");
            }
            actionWriter.writeln( actionWriter.tab( useNameSpaceDepth )+  "\"__INIT__\"");
        }
        actionWriter.writeln( actionWriter.tab( useNameSpaceDepth )+  "};");
        actionWriter.writeln("");

        cppGenHelper.optionallyEndNamespace(actionWriter, indentDepth);
        actionWriter.writeln("");

    }


    //! Create a TraceSim.h file. This file declares the TraceEvents and the trace functions, or a Java class with the simulation events
    /*!
      \param machineName
      \param actXmlName
      \param fl
      \param title
      \param asJavaClass
      \param model
    */
    public void generateHeaderSim(String machineName, String actXmlName, FileWriter fl, String title, boolean asJavaClass, Model model) {
        ActionWriter actionWriter = new ActionWriter();

        actionWriter.setFileWriter(fl);
        ISceleton sceleton = new CSceleton();

        int indn = 0;

        EventMap eventMap = getEventMap();

        generateCopyright(actionWriter, sceleton);

        // Comment with xml filename and version
        actionWriter.writeln(sceleton.commentBegin() + " This file is generated from " + actXmlName + " - do not edit manually " + sceleton.commentEnd());
        actionWriter.writeln(sceleton.commentBegin() + " Generated on: " + Configuration.getInstance().getVersion() + sceleton.commentEnd() + " \n\n");

        // Write header protection string
        CppGenHelper cppGenHelper = new CppGenHelper();
        if( !asJavaClass )
            cppGenHelper.getHeaderProtectionString( actionWriter, actXmlName.toUpperCase() + cppGenHelper.getHeaderSubstring() );

        int useNameSpaceDepth = 0;
        if( !asJavaClass ){
            /** Add trace includes if optional headers are used **/
            if (Configuration.getInstance().getUseStdLibrary()) {
                actionWriter.writeln("");

                actionWriter.writeln("#include <cstdint>");
                actionWriter.writeln("#include <string>");
                actionWriter.writeln("#include <array>");


            } else {
                actionWriter.writeln("");
                // additional trace include from the configuration
                actionWriter.writeln(Configuration.getInstance().getAdditionalTraceInclude());
            }

            useNameSpaceDepth = indn;
            useNameSpaceDepth = cppGenHelper.optionallyBeginNamespace( actionWriter, useNameSpaceDepth );
            actionWriter.writeln("");


            actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + sceleton.commentBegin() + "Simulation strings which can be sent to the state-machine statediagram.simulator via UDP" + sceleton.commentEnd());
            actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + sceleton.commentBegin() + "or to print which event triggered a state change in trace code. " + sceleton.commentEnd());
            // Write maximal length of event strings
            String machineNameUpperCase = machineName;
            machineNameUpperCase = machineNameUpperCase + "_TRACE_EVENT_LEN (";
            actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) +"#define " +machineNameUpperCase.toUpperCase() + (eventMap.size()+1) + "U)");
            actionWriter.writeln( "");

            if (Configuration.getInstance().getUseStdLibrary()) {
                actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + "void " + machineName + "TraceEvent(const "+ Configuration.getInstance().getEnumBaseTypeForEvents() + " evt);");
                actionWriter.writeln("");
                actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + "std::array<std::string const," + (eventMap.size()+1) + "U> const " + machineName + "TraceEvents {");
                if (eventMap.size() > 0) {
                    for ( String line : eventMap.getTransitionArray()) {
                        actionWriter.writeln( actionWriter.tab(useNameSpaceDepth + 1) + "\"" + CookedString.getCookedString(line) + "\",");
                    }
                    actionWriter.writeln( actionWriter.tab(useNameSpaceDepth + 1) + "\"__INIT__\"");
                }
                actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + "};");
                actionWriter.writeln("");
            }
            else if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CX) {
                actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + "void " + machineName + "TraceEvent(" + Configuration.getInstance().getUINT16Type() + " inst_id, " + Configuration.getInstance().getUINT16Type() + " evt);");
            } else
                actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + "void " + machineName + "TraceEvent(" + Configuration.getInstance().getUINT16Type() + " evt);");

            // trace event functions of the regions
            for (Region region : model.getRegions()) {
                if (Configuration.getInstance().getLanguageType() == Configuration.LanguageType.CX) {
                    actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + "void " + machineName + region.toString() + "TraceEvent(" + Configuration.getInstance().getUINT16Type() + " inst_id, " + Configuration.getInstance().getUINT16Type() + " evt);");
                }
                else
                    actionWriter.writeln( actionWriter.tab(useNameSpaceDepth) + "void " + machineName + region.toString() + "TraceEvent(" + Configuration.getInstance().getUINT16Type() + " evt);");
            }
            actionWriter.writeln("");

            cppGenHelper.optionallyEndNamespace( actionWriter, useNameSpaceDepth );

            // close header protection
            actionWriter.writeln("\n#endif");

        } else {
            // write simulation events as java class
            actionWriter.writeln("\n/* Simulation events which can be sent to the state-machine statediagram.simulator */");
            actionWriter.writeln( "class "+machineName+"{");
            actionWriter.writeln(  actionWriter.tab(1)+"public String[] simulationEvents={");
            for ( String line : eventMap.getTransitionArray()) {
                actionWriter.writeln(  actionWriter.tab(1)+"\"" + CookedString.getCookedString(line) + "\",");
            }
            actionWriter.writeln(  actionWriter.tab(1)+"\"__INIT__\"");
            actionWriter.writeln(  actionWriter.tab(1)+"};");
            actionWriter.writeln("\n");
            actionWriter.writeln(  actionWriter.tab(1)+"String getEventFromRef(int ref){");
            actionWriter.writeln(  actionWriter.tab(2)+"return simulationEvents[ref];");

            actionWriter.writeln(  actionWriter.tab(1)+"}");
            actionWriter.writeln("}");
        }


    }

    // ************************************************************************************
    /**
     * Write Region handler prototypes which can be used somewhere else in the code.
     *
     * @param actXmlName          the act xml name
     * @param model               the model in file
     * @param conf              the conf
     * @param actionWriter                 the writer
     * @param sceleton                  the sceleton item
     */
    public void writeRegionHandlerPrototypes( String actXmlName, Model model, Configuration conf,ActionWriter actionWriter,ISceleton sceleton, int indActual) {

            if( model.getRegions().size() == 0 ){
                return;
            }

            actionWriter.writeln( actionWriter.tab(indActual) + sceleton.commentBegin() + " Region handler prototypes " + sceleton.commentEnd()  );
            for( Region region : model.getRegions()) {
                String signature = this.getRegionHandlerSignatureDefinition(actXmlName, sceleton, region, true);
                actionWriter.writeln( actionWriter.tab(indActual) + signature + ";"  );
            }

    }

    protected String getRegionHandlerSignatureDefinition(String actXmlName, ISceleton sceleton, Region region, boolean isPrototype) {
        String retVal = "";
        String prefix = "";

        if( ! isPrototype && ! Configuration.getInstance().getCppxTemplateUse() ) {
            prefix = sceleton.getHandlerNamePrefix( actXmlName );

        }
        // e.g. void
        retVal += sceleton.getRegionHandlerFunctionPrefix();
        retVal += sceleton.getEventConsumedType( actXmlName ) + prefix + actXmlName + region.getName() + "(";
        retVal += sceleton.getRegionHandlerSignatureDefinition(actXmlName,region);

        return retVal;
    }

    public void writeRegionHandlerCode( String actXmlName,  String declarations, Model model,  ISceleton sceleton, IEvent event, ActionWriter actionWriter, int indActual ) throws CodegenException {

        actionWriter.writeln("");
        actionWriter.writeln("");

        for(Region region : model.getRegions()) {

            actionWriter.writeln("");

            actionWriter.writeln("");
            actionWriter.writeln( actionWriter.tab( indActual ) + sceleton.commentBegin() + " Region code for state " + region.getName() + sceleton.commentEnd() );

            actionWriter.writeln("");
            String prototypename = this.getRegionHandlerSignatureDefinition(actXmlName, sceleton, region, false);

            actionWriter.writeln( actionWriter.tab( indActual ) + prototypename + sceleton.getRegionHandlerCodeStart( actXmlName ) );
            actionWriter.writeln("");
            actionWriter.writeln( actionWriter.tab( indActual +1) + sceleton.getEventConsumedDefinition(actXmlName,this.eventProcessed));

            this.generateRegion(actionWriter, declarations, indActual + 1, region);


            actionWriter.writeln("");
            actionWriter.writeln( actionWriter.tab( indActual+1 ) + "return evConsumed;" );
            actionWriter.writeln( actionWriter.tab( indActual ) + sceleton.getRegionHandlerCodeBottom() );
            actionWriter.writeln("");
            actionWriter.writeln("");
        }
    }

    // ******************************************************************
    /**
     * get the entry code reached from the init state of the given state, following
     * the init transitions down the hierarchy.
     *
     * @param rootState       the root
     * @param model       the model
     * @param indentDepth        the ind
     * @return  the codes
     * @throws CodegenException if no init transition is found
     */
    public String getEntryCodeFromInitStates(IState rootState, Model model, int indentDepth) throws CodegenException {
        String returnCodeFromInitialState = "";
        IState temp, tempTo;

        IState tempFrom = model.getInitialPseudostate(rootState);
        if( tempFrom == null ) return returnCodeFromInitialState;
        List temprans = model.getTransitionsStartingFromState( tempFrom, model.getTransitions().getReadOnly());
        // an init transition can have only one path
        if( temprans.isEmpty() ) {
            throw new CodegenException("Error: Did not find init transition");
        }
        Transition tr = (Transition) temprans.get(0);
        if( tr == null) return returnCodeFromInitialState;

        tempTo = model.getStateFromId( tr.getToStateId() );
        if( tempTo == null ) return returnCodeFromInitialState;

        if( tempTo instanceof Choice) {
            LanguageFactory langfactory = new LanguageFactory();
            Writer actionWriter = new Writer();
            IEventSelection eventsel = langfactory.getEventSelection(machineName);
            ISceleton sceleton = langfactory.getSceleton( machineName );


            Map transitionsPerEvent = model.getTransitonsPerEvent( tempFrom, false );
            IEventSelection choicesel = langfactory.getEventSelection(machineName);

            // Write code for selecting one of the init states

            int maxi = 0;
            String dummyKey = null;
            try {
                maxi = ((ArrayList) transitionsPerEvent.get("")).size();
                dummyKey = "";
            }
            catch(Exception ex)
            {
                // fall back to the null key
                maxi = ((ArrayList) transitionsPerEvent.get(null)).size();
                dummyKey = null;
            }


            // print action code
            if( tr.hasAction() )
            {
                returnCodeFromInitialState += actionWriter.tab( indentDepth ) + tr.getAction() + actionWriter.getCR();
            }


            Transition trans = null;


            for(int j = 0; j< maxi; ++j) {

                trans = (Transition) ((ArrayList) transitionsPerEvent.get(dummyKey)).get(j);
                temp = model.getTree().getStateFromId(trans.getToId());

                String selection="";

                if( trans.getGuard().equals("else")){

                    selection += choicesel.getEventSelection("", j, maxi, false, trans.isCondition() );
                }
                else {
                    selection += choicesel.getEventSelection( trans.getGuard(), j, maxi, false, trans.isCondition());
                }

                returnCodeFromInitialState += actionWriter.tab( indentDepth ) + selection + actionWriter.getCR();



                // write code of the action
                if( trans.getAction() != null && trans.getAction().length() != 0) {
                    returnCodeFromInitialState += actionWriter.indent( eventsel.getPrefixAction( trans.getAction() ) + actionWriter.getCR(), indentDepth + 1, false );
                }

                if( temp.hasEntry())
                    returnCodeFromInitialState +=  actionWriter.indent( sceleton.getEntryCode(temp) + actionWriter.getCR(), indentDepth + 1, false );

                returnCodeFromInitialState +=  actionWriter.tab( indentDepth +1 ) + this.adjustStateVar( temp, DIRECTIONFLAG.DOWNWARDS, ADJUST_STATE_VAR.IMMEDIATELY, model) + actionWriter.getCR();

                if( temp.hasSubstate() ){
                    returnCodeFromInitialState +=  getEntryCodeFromInitStates(temp, model, indentDepth +1 );
                }

                else if( temp.hasRegions() ){
                    for( Region region : temp.getRegions() ){
                        returnCodeFromInitialState +=  getEntryCodeFromInitStates( region.getTree().getRoot(), region, indentDepth +1 );
                    }
                }
            }

            returnCodeFromInitialState +=  actionWriter.tab( indentDepth ) + "}" + actionWriter.getCR();
        }
        else {
            // in a direct init transition just write code from the target state
            if( tr.hasAction()){
                returnCodeFromInitialState +=  tr.getAction() + "\n";
            }


            if( tempTo.hasEntry() ) {
                returnCodeFromInitialState +=  this.sceleton.getEntryCode( tempTo ) + "\n";
            }

            if( !tempTo.getChildren().isEmpty()) {
                returnCodeFromInitialState +=  this.getEntryCodeFromInitStates( tempTo, model, 0 );
            }
            else if( tempTo.hasRegions() ){
                for(Region region : tempTo.getRegions() ) {
                    returnCodeFromInitialState += this.getEntryCodeFromInitStates(region.getTree().getRoot(), region, 0);
                }
            }
        }

        return returnCodeFromInitialState;



    }

    public enum DIRECTIONFLAG {
        DOWNWARDS,
        UPWARDS
    }

    public enum ADJUST_STATE_VAR {
        IMMEDIATELY,
        LATER
    }

    /**
     * the options to select the way to represent the state as an object
     */
    public enum COPY_OPTIONS { NONE,  AMPERSAND_COPY, COPY }

}
