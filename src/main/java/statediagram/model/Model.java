/*
 * Holds one level of a hierarchical state diagram: a tree of states and choices, the transitions
 * owned at that level, and the Region submodels nested in it, which are themselves Model instances
 * linked back through rootModel. Queries resolve states by id or name, first here and then through
 * regions, and follow initial pseudostates to their default targets. Code generation uses the
 * event grouping and event/guard flattening, which expand transitions through choices into one
 * transition per branch. Editing methods move or remove states and transitions while keeping each
 * choice's incoming and outgoing id lists matched to the transitions that touch it.
 */
package statediagram.model;

import codegen.CodegenException;
import codegen.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import statediagram.helpers.CookedString;
import statediagram.hsmgen2.IEventSelection;
import statediagram.hsmgen2.ISceleton;
import statediagram.hsmgen2.LanguageFactory;

import tools.Writer;

public class Model implements Serializable {
  /**
   * Transitions owned by this model only; each region keeps its own collection, and lookups that
   * take a null transition list fall back to this one.
   */
  private Transitions transitions = new Transitions();

  /**
   * Supplies states and choices to almost every query, so it must be set through the constructor
   * or setTree before any lookup runs.
   */
  protected Tree tree;

  protected boolean isRegion = false;
  /**
   * Regions registered at this level. Removal also updates rootModel.regions, so the root model
   * keeps its own list of every region.
   */
  protected Regions regions = new Regions();
  /**
   * Null until set. regionExists, removeRegion and removeDownwardsStatesAndTransitions dereference
   * it, so it must be set before they run, including on the root model itself.
   */
  protected Model rootModel = null;

  /**
   * Returns the live map rather than a copy, so callers' edits change this model.
   */
  public Map<String, String> getListOfMethods() {
    return listOfMethods;
  }

  protected String action = "";
  protected String postAction = "";
  protected String header = "";
  protected String cppHeader = "";
  protected Map<String, String> listOfMethods = new HashMap<String, String>();

  private boolean drawLeftRight = false;

  public boolean getDrawLeftRight() {
    return this.drawLeftRight;
  }

  public void setDrawLeftRight(boolean dir) {
    this.drawLeftRight = dir;
  }

  public Model getRootModel() {
    return rootModel;
  }

  public void setRootModel(Model r) {
    rootModel = r;
  }

  /**
   * Compares only against regions registered directly in this model, ignoring case, and returns
   * the first match or null.
   */
  public Region isRegionNameUsed(String regionName) {
    for (Region r : regions) {
      if (r.getName().equalsIgnoreCase(regionName)) {
        return r;
      }
    }
    return null;
  }

  /**
   * A null region or a null or empty name leaves everything unchanged. Duplicate names are not
   * checked here; isRegionNameUsed does that separately.
   */
  public void renameRegion(Region region, String newRegionName) {
    if (region == null) {
      return;
    }
    if (newRegionName == null) {
      return;
    } else if (newRegionName.isEmpty()) {
      return;
    }
    region.setName(newRegionName);
  }

  public boolean isRegion() {
    return isRegion;
  }

  /**
   * Asks the root model rather than this one, so any region anywhere under the root makes this
   * true.
   */
  public boolean regionExists() {
    return !(getRootModel().getRegions().isEmpty());
  }

  private static final long serialVersionUID = 3854917503551865146L;

  public Model(List<Transition> transitions, Tree tree) {
    super();
    this.transitions.setTransitions(transitions);
    this.tree = tree;
  }

  public Model() {
  }

  /**
   * If either state is found in neither this model nor its direct regions, the lookup throws and
   * the answer is false.
   */
  public boolean statesBelongToSameModel(IState s1, IState s2) {
    boolean stateBelongsInSameModel = false;
    try {
      Model modelOfS1 = findModelStateBelongsTo(s1);
      Model modelOfS2 = findModelStateBelongsTo(s2);

      if (modelOfS1.equals(modelOfS2)) {
        stateBelongsInSameModel = true;
      }
    } catch (CodegenException e) {
      stateBelongsInSameModel = false;
    }

    return stateBelongsInSameModel;
  }

  // regionName is compared against the id of the region the state belongs to
  public boolean stateBelongsToRegion(String regionName, String state) {
    // Only a state owned by a Region with a matching id gives true. A state owned by a plain
    // Model, or a lookup that fails with CodegenException, falls through to false.
    try {
      Model modelOfS1 = findModelStateBelongsTo(getStateFromIdConsideringRegions(state));
      if (!(modelOfS1 instanceof Region)) {
        return false;
      }
      Region tmpRegion = (Region) modelOfS1;

      if (tmpRegion.getId().equalsIgnoreCase(regionName)) {
        return true;
      }
    } catch (CodegenException e) {
    }
    return false;
  }

  /**
   * Searches this model's choices and tree first, then each directly registered region in list
   * order, and returns the first owner found. Regions nested deeper than one level are not
   * searched.
   */
  public Model findModelStateBelongsTo(IState s) throws CodegenException {
    IState found = null;
    // Main model
    found = getStateFromId(s.getId());
    if (found != null) {
      return this;
    }

    // state might be in current existing region
    for (Region r : getRegions()) {
      found = r.getStateFromId(s.getId());
      if (found != null) {
        return r;
      }
    }
    throw new CodegenException("Model the state belongs to, not found in statediagram.model");
  }

  public boolean hasInitialPseudostate(IState state) {
    // Returns on the first child flagged as initial, so a second initial pseudostate under the
    // same parent is never considered.
    for (IState s : getTree().getDirectChilds(state, true)) {
      if (s.isInitial()) {
        return true;
      }
    }
    return false;
  }

  public IState getInitialPseudostate(IState state) {
    IState stateToReturn = null;
    for (IState s : getTree().getDirectChilds(state, true)) {
      if (s.isInitial()) {
        stateToReturn = s;
        break;
      }
    }
    return stateToReturn;
  }

  /**
   * Region states come from every region reachable from the tree root, not only from the regions
   * list of this model.
   */
  public List<IState> getStates(boolean withRegionTree) {
    List<IState> list = new ArrayList<IState>();

    list.addAll(this.tree.getStates());
    if (withRegionTree) {
      // also add the states of all regions
      for (Region r : getTree().getAllRegions(getTree().getRoot())) {
        list.addAll(r.getTree().getStates());
      }
    }

    return list;
  }

  public List<String> getStateNames(boolean recursive) {
    // Region states are always included whatever the argument. Null cooked names are dropped and
    // duplicates are kept before the case-insensitive sort.
    List<IState> l = getStates(true);
    List<String> newL = new ArrayList<String>();
    for (IState s : l) {
      if (s.getCookedName() != null) {
        newL.add(s.getCookedName());
      }
    }

    // make sure list is sorted
    newL.sort(String.CASE_INSENSITIVE_ORDER);

    return newL;
  }

  public final boolean hasPostAction() {
    // Whitespace-only text counts as having no post action.
    if (postAction != null && postAction.trim().length() > 0) {
      return true;
    }
    return false;
  }

  public final String getPostAction() {
    return postAction;
  }

  public final void setPostAction(String postAction) {
    // Null is stored as an empty string, so getPostAction never returns null after this setter
    // runs.
    if (postAction == null) {
      this.postAction = "";
      return;
    }
    this.postAction = postAction;
  }

  public ArrayList<String> getStateNameArray() {
    // Collects raw names from this model's tree only, in tree order, unsorted, with initial
    // pseudostates left out.
    ArrayList<String> l = new ArrayList<String>();
    for (IState s : getTree().getStates()) {
      if (s.isInitial()) {
        continue;
      }
      l.add(s.getName());
    }

    return l;
  }

  public Choice getChoiceWithId(String Id) {
    for (Choice c : this.tree.getChoices()) {
      // Exact, case-sensitive id match against this tree's choices; returns null when none
      // matches.
      if (c.getId().compareTo(Id) == 0) {
        return c;
      }
    }
    return null;
  }

  /**
   * Checks the children of sourceNode, not sourceNode itself. It descends depth-first into
   * substates and into each region's root, and returns true as soon as any initial pseudostate
   * leads to a Choice.
   */
  public boolean hasInit2Choice(IState sourceNode) {
    for (IState s : sourceNode.getChildren()) {
      if (getInitStateIncludingChoiceState(s) instanceof Choice) {
        return true;
      }

      if (s.hasSubstate()) {
        boolean boo = hasInit2Choice(s);
        if (boo == true) {
          return boo;
        }
      }

      // look into the regions as well
      if (s.hasRegions()) {
        for (Region r : s.getRegions()) {
          boolean boo = r.hasInit2Choice(r.getTree().getRoot());
          if (boo == true) {
            return boo;
          }

        }
      }
    }
    return false;
  }

  public List<String> getChoices() {
    ArrayList<String> l = new ArrayList<String>();
    for (Choice c : this.tree.getChoices()) {
      l.add(c.getName());
    }
    return l;
  }

  public void addChoice(Choice c) throws CodegenException {
    this.tree.getChoices().add(c);
  }

  public void removeAllChoices() {
    for (Choice c : this.tree.getChoices()) {
      // The outgoing list is copied because removeTransition deletes ids from it during the loop.
      // Transitions entering a choice are not removed here.
      for (String tr : new ArrayList<String>(c.getOutgoingTransitions())) {
        this.removeTransition(tr);
      }
    }
    this.tree.choices.clear();
  }

  public Transitions getTransitions() {
    return transitions;
  }

  public List<Transition> getCombinationOfEventGuard(List<Transition> transitions, TYPE_OF_ESCAPING escaping,
      CHOICE_HANDLING choiceHandling, boolean includeRegions) {

    // The caller's list feeds only this model. Each region found under the root is fed its own
    // transition collection, and its results are appended after this model's.
    List<Transition> finalList = getCombinationOfEventGuardHelper(this, transitions, escaping, choiceHandling);

    if (includeRegions) {
      for (Region r : getTree().getAllRegions(getTree().getRoot())) {
        finalList.addAll(
            getCombinationOfEventGuardHelper(r, r.getTransitions().getReadOnly(), escaping, choiceHandling));
      }
    }

    return finalList;
  }

  // combines event and guard of all transitions and drops those starting from an initial state
  public List<Transition> getCombinationOfEventGuardExcludingInitToChoice(List<Transition> transitions,
      TYPE_OF_ESCAPING escaping, CHOICE_HANDLING choiceHandling, boolean includeRegions) {

    List<Transition> transitionToRemove = new ArrayList<Transition>();
    List<Transition> finalList = getCombinationOfEventGuard(transitions, escaping, choiceHandling, includeRegions);
    for (Transition t : finalList) {
      // Sources are resolved across regions because the list can include region transitions.
      // Choice-resolved transitions keep their incoming source id, so an init-to-choice path is
      // dropped as well.
      IState state = getStateFromIdConsideringRegions(t.getFromId());
      IState toState = getStateFromIdConsideringRegions(t.getToId());
      if (state.isInitial()) {
        transitionToRemove.add(t);
      }
    }

    finalList.removeAll(transitionToRemove);
    return finalList;
  }

  private List<Transition> getCombinationOfEventGuardHelper(Model currentModel, List<Transition> transitions,
      TYPE_OF_ESCAPING escaping, CHOICE_HANDLING choiceHandling) {
    // Works on a copy of the model's full transition list. Originals that get rewritten are
    // removed from the copy, and untouched ones stay as they are.
    ArrayList<Transition> finalTransitionList = currentModel.getTransitions().getClone();

    List<Transition> removeMeAfterLooping = new ArrayList<Transition>();
    // Only RESOLVE_TRANS2_CHOICES expands choices here. Every other handling value, including
    // RESOLVE_TRANS2_CHOICES_AND_REMOVE_INIT_TO_CHOICE, skips this block.
    if (choiceHandling == CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES) {
      // loop though all choices
      int i = 0;
      for (Choice c : currentModel.getTree().getChoices()) {

        // Each incoming and outgoing pair becomes one transition. Example: incoming a from S1 with
        // event "ev", and outgoing b with guard "x>0" to S2 and c with guard "else" to S3, give
        // SINELAB_ID0 S1→S2 "ev[x>0]" and SINELAB_ID1 S1→S3 "ev[else]", and a, b and c leave the
        // copy.
        for (String trIn : c.getIncomingTransition()) {
          Transition tIn = currentModel.getTransitionFromId(trIn, finalTransitionList);
          finalTransitionList.remove(tIn);

          for (String trOutRef : c.getOutgoingTransitions()) {
            Transition tOut = currentModel.getTransitionFromId(trOutRef, finalTransitionList);
            // After an earlier incoming transition has removed an outgoing one from the copy, the
            // outgoing transition is fetched again from the model's full collection.
            if (tOut == null) {
              tOut = currentModel.getTransitions().getTransitionFromId(trOutRef);
            }
            finalTransitionList.remove(tOut);

            // Numbering starts at 0 for each call of this helper and counts across all choices of
            // the model.
            Transition tempTransition = new Transition("SINELAB_ID" + i);
            i++;
            tempTransition.setFromState(tIn.getFromId());
            tempTransition.setToState(tOut.getToId());
            // The combined action is the incoming action followed by the outgoing action.
            if (tIn.getAction() != null) {
              tempTransition.setAction(tIn.getAction());
            }
            if (tOut.getAction() != null) {
              tempTransition.appendAction(tOut.getAction());
            }

            // Without an incoming event the combined transition gets no event at all, so the
            // branch guard is not carried over.
            if (tIn.getEvent() != null) {
              String tmp = "";
              if (escaping == TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS) {
                tmp = tIn.getEvent();
              } else {
                tmp = CookedString.getCookedString(tIn.getEvent());
              }
              if (tOut.getGuard() != null) {
                if (escaping == TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS) {
                  tmp += "[" + tOut.getGuard() + "]";
                } else {
                  tmp += "[" + CookedString.getCookedString(tOut.getGuard()) + "]";
                }
              }
              tempTransition.setEvent(tmp);
            }
            // Combined transitions are kept apart and appended at the end, so the rewrite loop
            // below never visits them.
            removeMeAfterLooping.add(tempTransition);
          }
        }
      }
    }
    // Loops over the caller's list, while removals act on the copy. A transition missing from the
    // copy is therefore only added, never removed.
    for (Transition t : transitions) {
      // if from is a choice and t is RESOLVE_TRANS2_CHOICES-> skip otherwise just
      // copy
      Class clazz = Choice.class;

      IState fromState = currentModel.getTree().getStateFromId(t.getFromStateId());
      IState toState = currentModel.getTree().getStateFromId(t.getToStateId());

      // Under RESOLVE_TRANS2_CHOICES, transitions leaving a choice were already merged above. With
      // any other handling they pass through the normal rewrite.
      if (clazz.isInstance(fromState) && choiceHandling == CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES) {
        continue;
      }
      // This applies under every handling. Under RESOLVE_TRANS2_CHOICES the original was already
      // removed from the copy; otherwise it stays there unchanged.
      if (clazz.isInstance(toState)) {
        // transitions into a choice are not copied
        continue;
      }

      // An event transition flagged as a condition is replaced by a copy with the same id whose
      // event is "event[guard]". For example, "ev" with guard "x>0" gives "ev[x>0]", and an empty
      // guard keeps "ev".
      if (t.getEvent() != null && t.isCondition() == true) {
        String event = "";
        // This test and the NOT_ESCAPEESCAPE_QUOTATION_MARKS tests elsewhere choose the same
        // branches, because the enum has exactly two values.
        if (escaping == TYPE_OF_ESCAPING.ESCAPE_QUOTATiON_MARKS) {
          event = CookedString.getCookedString(t.getEvent());
        } else {
          event = t.getEvent();
        }
        String guard = t.getGuard();

        Transition tempTransition = new Transition(t.getId());
        tempTransition.setEvent(event);

        // ESCAPE_QUOTATiON_MARKS
        if (guard == null || guard.length() == 0) {
          // do nothing use event
        } else {
          if (escaping == TYPE_OF_ESCAPING.ESCAPE_QUOTATiON_MARKS) {
            tempTransition.setEvent(event + "[" + CookedString.getCookedString(guard) + "]");
          } else {
            tempTransition.setEvent(event + "[" + guard + "]");
          }
        }
        tempTransition.setFromState(t.getFromId());
        tempTransition.setToState(t.getToId());
        if (t.getAction() != null) {
          tempTransition.setAction(t.getAction());
        }

        removeMeAfterLooping.add(tempTransition);
        finalTransitionList.remove(t);
      } else {
        // condition part only!
        String guard = t.getGuard();

        // ESCAPE_QUOTATiON_MARKS
        if (guard == null || guard.length() == 0) {
          // do nothing?
        } else {
          Transition tempTransition = new Transition(t.getId());
          String event = t.getEvent();

          if (event == null) {
            event = "";
          }

          if (escaping == TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS) {
            tempTransition.setEvent(event + "[" + t.getGuard() + "]");
          } else {
            tempTransition.setEvent(event + "[" + CookedString.getCookedString(t.getGuard()) + "]");
          }
          tempTransition.setFromState(t.getFromId());
          tempTransition.setToState(t.getToId());
          if (t.getAction() != null) {
            tempTransition.setAction(t.getAction());
          }

          removeMeAfterLooping.add(tempTransition);
          finalTransitionList.remove(t);
        }
      }
    }

    // Rewritten and combined transitions go after the untouched originals.
    finalTransitionList.addAll(removeMeAfterLooping);
    return finalTransitionList;
  }

  /**
   * Of these values, only RESOLVE_TRANS2_CHOICES is compared anywhere in this class.
   */
  public enum CHOICE_HANDLING {
    RESOLVE_TRANS2_CHOICES, KEEP_TRANS2_COICES, RESOLVE_TRANS2_CHOICES_AND_REMOVE_INIT_TO_CHOICE
  }

  public enum TYPE_OF_ESCAPING {
    ESCAPE_QUOTATiON_MARKS, NOT_ESCAPEESCAPE_QUOTATION_MARKS
  }

  public void setTree(Tree tree) {
    this.tree = tree;
  }

  public Set<String> getEventStrings(boolean skipExternal) {
    // Source transitions already exclude condition transitions and empty events. The set drops
    // duplicate event texts, and skipExternal leaves out externally defined ones.
    List<Transition> transitions = getEventTransitions();

    Set<String> events = new HashSet<String>();
    for (Transition t : transitions) {
      if (!t.getIsExternallyDefined() || !skipExternal) {
        events.add(t.getEvent());
      }
    }

    return events;
  }

  public Tree getTree() {
    return this.tree;
  }

  /**
   * Follows the first outgoing transition of the state's initial pseudostate. Returns null when
   * there is no initial pseudostate, no such transition, or no state or choice with the target id.
   */
  public IState getInitStateIncludingChoiceState(IState curState) {

    IState targetState = null;

    IState initPoint = getInitialPseudostate(curState);

    if (initPoint != null) {
      Transition transition = null;
      List<Transition> transitions = getTransitionsStartingFromState(initPoint, null);
      if (!transitions.isEmpty()) {
        transition = transitions.get(0);
      }
      if (transition != null) {
        targetState = getStateFromId(transition.getToStateId());
        if (targetState == null) {
          targetState = getChoiceWithId(transition.getToStateId());
        }
      }
    }
    return targetState;
  }
  
  
  /**
   * When the default path enters a choice, the result is the choice's else target. It is null if
   * the choice has no outgoing transitions or no branch guarded "else".
   */
  public IState getInitStateIncludingChoiceStateConsideringElsePath(IState curState) throws CodegenException {

    
    IState iInitState = getInitStateIncludingChoiceState(curState);
    
    if(iInitState instanceof Choice ) {
      Choice curChoice = (Choice)iInitState;
      if(curChoice.getOutgoingTransitions().isEmpty()) {
        return null; 
      }
      
      iInitState = findElseTargetOfInitialChoice(curState);
    }
    return iInitState;
  }
  
  
  public IState findElseTargetOfInitialChoice(IState curState) throws CodegenException {
    IState targetState = null;

    // Grouping expands the choice into one transition per branch, each carrying that branch's
    // guard and target, so the else branch can be found by its guard.
    Map<String, ArrayList<Transition>> m = getTransitonsPerEvent(getInitialPseudostate(curState), false);
    
    int len = 0;
    String key = "";
    // An initial transition has no event, and its group is stored under an empty key or a null
    // key. A missing empty key makes size() throw, and the catch switches to the null key.
    try {
      len = m.get("").size();
    } catch (Exception e) {
      len = m.get(null).size();
      key = null;
    }
    
    for (int i = 0; i < len; i++) {
      
      Transition tr = m.get(key).get(i);
      if (tr.getGuard().equals("else")) {
        // The else target is looked up in the tree only, and the first else branch found wins.
        targetState = getTree().getStateFromId(tr.getToId());
        break;
      }
    }
    return targetState;
  }


  /**
   * Takes the target of the first outgoing transition of the state's initial pseudostate. It is
   * null when there is no initial pseudostate, no transition, or the target id is unknown.
   */
  public IState getInitState(IState curState) {

    IState targetState = null;
    IState initPoint = getInitialPseudostate(curState);
    if (initPoint != null) {
      Transition transition = null;
      List<Transition> transitions = getTransitionsStartingFromState(initPoint, null);
      if (!transitions.isEmpty()) {
        transition = transitions.get(0);
      }
      if (transition != null) {
        targetState = getStateFromId(transition.getToStateId());
      }
    }

    return (targetState);
  }

  /**
   * Reads the initial pseudostate of curState's parent, so the result is the transition into the
   * parent's default child, whether or not that child is curState. That pseudostate must have at
   * least one outgoing transition.
   */
  public Transition getInitTransitionToInitState(IState curState) {
    if (curState == null) {
      return null;
    }
    Transition t = null;

    IState parent = curState.getParent();
    IState initPoint = getInitialPseudostate(parent);
    if (initPoint != null) {
      List<Transition> l = getTransitionsStartingFromState(initPoint, null);
      t = l.get(0);
    }

    return t;
  }

  /**
   * Groups a state's outgoing transitions by event text, using null as a key when the event is
   * null. A transition into a choice becomes one new transition per branch, in the choice's sorted
   * branch order. Each new transition has a fresh random id, the original event, condition flag
   * and source, and the branch's guard and target. Its action is the original action (only when
   * withActions is true) followed by the branch action.
   */
  public Map<String, ArrayList<Transition>> getTransitonsPerEvent(IState state, boolean withActions) {
    Map<String, ArrayList<Transition>> map = new HashMap<String, ArrayList<Transition>>();

    List<Transition> result = new ArrayList<Transition>();

    List<Transition> tmpTransition = new ArrayList<Transition>();

    // search thru all transitions where this state is involved
    for (Transition t : getTransitionsStartingFromState(state, null)) {

      Choice cc = getChoiceWithId(t.getToId());
      if (cc != null) {

        // resolve the choice: one transition per outgoing choice path, in sorted order
        List<String> sortedChoicePaths = cc.getOutgoingTransitionsSorted(this);

        for (String choiceRef : sortedChoicePaths) {

          Transition tRef = new Transition(UUID.randomUUID().toString());

          tRef.setEvent(t.getEvent());
          if (withActions) {
            tRef.setAction(t.getAction());
          }
          tRef.appendAction(getTransitions().getTransitionFromId(choiceRef).getAction());
          tRef.setFromStateId(t.getFromId());
          tRef.setToStateId(getTransitions().getTransitionFromId(choiceRef).getToStateId());

          if (t.isCondition() == true) {
            tRef.setIsCondtion();
          }
          String tmp = null;
          tmp = getTransitions().getTransitionFromId(choiceRef).getGuard();
          if (tmp != null) {
            tRef.setGuard(tmp);
          }
          tmpTransition.add(tRef);
        }
      } else {
        // Direct transitions are inserted at the front, so they come out in reverse order and
        // ahead of all choice expansions.
        tmpTransition.add(0, t);
      }
    }

    result.addAll(tmpTransition);

    // search thru all transitions where this state is involved
    for (Transition t : result) {
      if (t.getFromStateId().equals(state.getId())) {
        if (map.containsKey(t.getEvent())) {
          map.get(t.getEvent()).add(t);
        } else {
          ArrayList<Transition> list = new ArrayList<>();
          list.add(t);
          map.put(t.getEvent(), list);
        }
      }
    }
    return map;
  }

  /**
   * Builds the entry code run when entering state by its default path: the initial transition's
   * action, the target's entry code, and then recursion into the target's substates or into each
   * region's root. All lookups go through the model argument, so this can be called on one model
   * to generate code for a region. It throws when the initial pseudostate has no outgoing
   * transition.
   */
  public String getEntryCodeFromInitStates(IState state, Model model, int ident, String language)
      throws CodegenException {

    String s = "";

    IState initPoint = model.getInitialPseudostate(state);

    if (initPoint == null) {
      return (s);
    }

    List<Transition> l = model.getTransitionsStartingFromState(initPoint, null);

    Transition t = null;

    if (l.isEmpty()) {
      throw new CodegenException("Error: Did not find init transition");
    }
    t = l.get(0);
    if (t == null) {
      return (s);
    }
    IState targetState = model.getStateFromId(t.getToStateId());

    if (targetState == null) {
      return (s);
    }

    // A choice target becomes a language-specific selection block with one branch per choice path,
    // each branch's body indented one level deeper, closed by a brace.
    if (targetState instanceof Choice)
    {
      LanguageFactory languageFactory = new LanguageFactory();
      Writer w = new Writer();
      IEventSelection factory = null;
      IEventSelection eventSelection = languageFactory.getEventSelection(language);
      ISceleton sceleton = languageFactory.getSceleton(language);
      Map<String, ArrayList<Transition>> mapTransitionPerEvent = model.getTransitonsPerEvent(initPoint, false);

      factory = languageFactory.getEventSelection(language);

      int len = 0;
      String key = "";
      // Initial transitions have no event, so the branches sit under an empty key or a null key. A
      // missing empty key makes size() throw, and the catch switches to the null key.
      try {
        len = mapTransitionPerEvent.get("").size();
        key = "";
      } catch (Exception e) {
        len = mapTransitionPerEvent.get(null).size();
        key = null;
      }

      String prefixAction = "";
      // The initial transition's own action is emitted once, before the selection, because every
      // branch shares it.
      if (t.hasAction()) {
        prefixAction = t.getAction();
        s += w.tab(ident) + prefixAction + w.getCR();
      }

      for (int i = 0; i < len; i++) {
        Transition tr = mapTransitionPerEvent.get(key).get(i);
        IState cs = model.getTree().getStateFromId(tr.getToId());
        String newEvent = null;
        // An "else" guard is passed as an empty condition, leaving the selection generator to
        // produce the fallback branch for position i of len.
        if (tr.getGuard().equals("else")) {
          newEvent = factory.getEventSelection("", i, len, false, tr.isCondition());
        } else {
          newEvent = factory.getEventSelection(tr.getGuard(), i, len, false, tr.isCondition());
        }
        s += w.tab(ident) + newEvent + w.getCR();
        if (tr.getAction() != null && tr.getAction().length() != 0) {
          s += w.indent(eventSelection.getPrefixAction(tr.getAction()), ident + 1, false);
        }

        // Each branch runs its target's entry code, then descends into that target's own default
        // path one indent level deeper.
        if (cs.hasEntry()) {
          s += w.indent(sceleton.getEntryCode(cs), ident + 1, false);
        }

        // Substates are checked first, so a target with both substates and regions only has its
        // substates descended into.
        if (cs.hasSubstate()) {
          s += model.getEntryCodeFromInitStates(cs, model, ident + 1, language);
        } else if (cs.hasRegions()) { // REGION
          for (Region r : cs.getRegions()) {
            s += getEntryCodeFromInitStates(r.getTree().getRoot(), r, ident + 1, language);
          }
        }
      }

      s += w.tab(ident) + "}" + w.getCR();

    } else {
      // A non-choice target produces plain, unindented lines: transition action, entry code, then
      // the nested default path at indent 0.
      if (t.hasAction()) {
        s += t.getAction() + "\n";
      }
      if (targetState.hasEntry()) {
        s += targetState.getOnEntry() + "\n";
      }

      if (!targetState.getChildren().isEmpty()) {
        s += model.getEntryCodeFromInitStates(targetState, model, 0, language);
      } else if (targetState.hasRegions()) { // REGION
        for (Region r : targetState.getRegions()) {
          s += getEntryCodeFromInitStates(r.getTree().getRoot(), r, 0, language);
        }
      }

    }

    return (s);
  }

  /**
   * A choice with a matching id takes precedence over a tree state with the same id. Regions are
   * not searched.
   */
  public IState getStateFromId(String id) {
    Choice c = null;
    c = getChoiceWithId(id);

    if (c == null) {
      return (tree.getStateFromId(id));
    } else {
      return (c);
    }
  }

  /**
   * Search order: this model's choices, its tree, then each region under the root with that
   * region's choices before its tree states. The first hit wins, and null means no match anywhere.
   */
  public IState getStateFromIdConsideringRegions(String id) {
    Choice c = null;
    c = getChoiceWithId(id);

    if (c == null) {
      IState state = tree.getStateFromId(id);
      if (state != null) {
        return state;
      }
      for (Region r : getTree().getAllRegions(getTree().getRoot())) {
        c = r.getChoiceWithId(id);
        if (c == null) {
          state = r.getTree().getStateFromId(id);
          if (state != null) {
            return state;
          }
        } else {
          return c;
        }
      }
      return null;
    }

    else {
      return (c);
    }
  }

  /**
   * Falls back to the regions listed directly in the model argument, not to regions nested deeper.
   */
  public IState getStateFromNameConsideringRegions(String name, Model model) {

    IState state = this.getStateFromName(name);
    if (state != null) {
      return state;
    }

    for (Region r : model.getRegions()) {
      state = r.getStateFromName(name);
      if (state != null) {
        return state;
      }
    }
    return null;
  }

  /**
   * Case-sensitive name match, states first and then choices, returning the first hit, so
   * duplicate names resolve to the earliest entry.
   */
  public IState getStateFromName(String name) {
    for (IState s : this.tree.getStates()) {
      if (name.equals(s.getName())) {
        return s;
      }
    }

    for (Choice c : this.tree.getChoices()) {
      if (c.getName().equals(name)) {
        return c;
      }
    }
    return null;
  }

  /**
   * Linear search of the given list by exact id; null when absent.
   */
  private Transition getTransitionFromId(String string, ArrayList<Transition> finalTransition) {
    for (Transition t : finalTransition) {
      if (t.getId().compareTo(string) == 0) {
        return t;
      }
    }
    return null;
  }

  /**
   * Gathers this model's transitions and those of directly registered regions, and keeps only
   * those with a non-empty event that are not conditions.
   */
  public List<Transition> getEventTransitions() {
    List<Transition> transitions = new ArrayList<Transition>();
    transitions.addAll(this.transitions.getReadOnly());
    for (Region r : regions) {
      transitions.addAll(r.getTransitions().getReadOnly());
    }

    Iterator<Transition> itrator = transitions.iterator();

    List<Transition> tmp = new ArrayList<Transition>();

    while (itrator.hasNext()) {
      Transition t = itrator.next();
      String event = t.getEvent();
      if (event != null) {
        if (event.compareTo("") != 0) {
          if (!t.isCondition()) {
            tmp.add(t);
          }
        }
      }
    }

    return tmp;

  }

  /**
   * The transition id must exist. A choice source drops the id from its outgoing list, and a new
   * choice parent registers it.
   */
  public void changeParentOfTransition(String transitionId, IState parent) {
    Transition tran = transitions.getTransitionFromId(transitionId);
    IState fromState = this.getStateFromId(tran.getFromId());
    if (fromState instanceof Choice) {
      Choice c = (Choice) fromState;
      c.getOutgoingTransitions().remove(transitionId);
    }
    if (parent instanceof Choice) {
      Choice c = (Choice) parent;
      c.addOutgoingTransition(transitionId);
    }
    // The source id is overwritten last, because the old source must first be resolved from it to
    // update its choice list.
    tran.setFromStateId(parent.getId());
  }

  /**
   * Does nothing when the new target has the same id as the current one. Otherwise it moves the
   * transition id from the old choice's incoming list to the new choice's, then retargets the
   * transition.
   */
  public void changeTargetOfTransition(String transitionId, String targetId) {
    Transition tran = transitions.getTransitionFromId(transitionId);
    IState currentTargetState = this.getStateFromId(tran.getToId());
    IState newTargetState = this.getStateFromId(targetId);
    if (currentTargetState != null) {
      if (currentTargetState.getId().equals(newTargetState.getId())) {
        return;
      }
    }

    if (currentTargetState instanceof Choice) {
      Choice c = (Choice) currentTargetState;
      c.getIncomingTransition().remove(transitionId);
    }
    if (newTargetState instanceof Choice) {
      Choice c = (Choice) newTargetState;
      c.addIncomingTransition(transitionId);
    }
    tran.setToStateId(targetId);
  }

  /**
   * A null id is ignored. The transition is detached from any choice on either end before it
   * leaves the collection, so choice lists never hold its id afterwards.
   */
  public void removeTransition(String transitionId) {
    if (transitionId == null) {
      return;
    }
    Transition tran = transitions.getTransitionFromId(transitionId);
    IState fromState = this.getStateFromId(tran.getFromId());
    IState toState = this.getStateFromId(tran.getToId());

    if (fromState instanceof Choice) {
      Choice cFrom = (Choice) fromState;
      cFrom.getOutgoingTransitions().remove(tran.getId());
    }

    if (toState instanceof Choice) {
      Choice cTo = (Choice) toState;
      cTo.getIncomingTransition().remove(tran.getId());
    }

    transitions.remove(tran);
  }

  public void renameState(IState state, String newStateName) {
    tree.renameState(state, newStateName);
  }

  /**
   * Collects everything first and mutates afterwards, so the children lists are not changed while
   * the traversal walks them. With inclSelf, the state is detached from its parent; otherwise only
   * its children are dropped. Collected states then leave the tree, collected transitions leave
   * this model's collection, and collected regions leave both this model's and the root's region
   * lists.
   */
  public void removeDownwardsStatesAndTransitions(IState state, boolean inclSelf) {
    ArrayList<IState> finalStates = new ArrayList<IState>();
    ArrayList<Transition> finalTransition = new ArrayList<Transition>();
    ArrayList<Model> finalModelRegions = new ArrayList<Model>();
    {
      removeDownwardsStatesAndTransitionsHelper(state, finalStates, finalTransition, finalModelRegions, inclSelf);
    }
    if (inclSelf) {
      if (state.getParent() != null) {
        state.getParent().removeChild(state);
      }
    } else {
      state.removeChildren();
    }

    for (IState s : finalStates) {
      tree.removeState(s);
    }

    for (Transition t : finalTransition) {
      transitions.remove(t);
    }

    for (Model rr : finalModelRegions) {
      this.regions.remove(rr);
      rootModel.regions.remove(rr);
    }
  }

  /**
   * A top-level state has no parent, so reading the parent name throws, and the catch prints the
   * top-level variant. Nothing prints outside debug mode.
   */
  void printStateDetails(IState s, String tabStr) {
    if (Configuration.getInstance().isDebug()) {

      if (Configuration.getInstance().isDebug()) {
        try {
          System.out.println(tabStr + "ObjID: " + s.hashCode() + " Name: " + s.getName() + " Id: " + s.getId()
              + " Parent name:" + s.getParent().getName() + " ParentID:" + s.getParent().getId());
        } catch (Exception e) {
          System.out.println(tabStr + "ObjID: " + s.hashCode() + " Name: " + s.getName() + " Id: " + s.getId()
              + " Parent name: is top level");
        }
      }
    }
  }

  /**
   * Prints the root nodes and one level of their children; deeper levels are not shown.
   */
  void printState(String info) {
    if (Configuration.getInstance().isDebug()) {
      System.out.println(info);
      Tree t = getTree();
      System.out.println("Root nodes:");
      for (IState s : t.getRootNodesInclInit()) {
        printStateDetails(s, "");
        for (IState m : s.getChildren()) {
          printStateDetails(m, "   ");
        }
      }
    }
  }

  /**
   * Detaches the state from its parent and from both of the tree's lists before re-adding it, so
   * it is not listed twice. A destination named "root" makes it a root state; otherwise it becomes
   * a child of the destination. Transitions are left unchanged.
   */
  public void moveState(String stateId, String dstStateId) throws CodegenException {

    IState itState = getStateFromId(stateId);
    IState dst = getStateFromId(dstStateId);
    if (Configuration.getInstance().isDebug()) {
      System.out.println("Input:");
    }
    printStateDetails(itState, "");
    printStateDetails(dst, "");

    printState("Start");

    itState.getParent().removeChild(itState);
    printState("Step1");
    tree.removeState(itState);

    printState("Step2");
    tree.removeStateFromRoot(itState);

    printState("Step3");
    if (dst.getName().equals("root")) {
      if (Configuration.getInstance().isDebug()) {
        System.out.println("add under root");
      }
      tree.addRootState(itState);
    } else {
      if (Configuration.getInstance().isDebug()) {
        System.out.println("add under state");
      }
      dst.addChild(itState);
      tree.addState(itState);
    }

    printState("End");
  }

  public void removeChoiceAndTransitions(Choice choice) {

    if (choice == null) {
      return;
    }
    // The outgoing ids are copied because removeTransition deletes them from the choice's list.
    // Transitions entering the choice are left in place.
    List<String> transitionList = new ArrayList<String>(choice.getOutgoingTransitions());

    for (String s : transitionList) {
      removeTransition(s);
    }

    tree.getChoices().remove(choice);
  }

  /**
   * With inclSelf, the state and its outgoing transitions are collected. Regions take priority
   * over substates. Each child is collected with its outgoing transitions and then recursed into;
   * a region is handled by calling the helper on that region, so its transitions come from the
   * region's own collection. Transitions entering the collected states are not gathered.
   */
  private void removeDownwardsStatesAndTransitionsHelper(IState state, ArrayList<IState> finalStates,
      ArrayList<Transition> finalTransition, ArrayList<Model> finalModelRegions, boolean inclSelf) {

    if (inclSelf) {
      List<Transition> transitionsToRemove = getTransitionsStartingFromState(state, null);
      finalTransition.addAll(transitionsToRemove);
      finalStates.add(state);
    }

    if (state.hasRegions()) {
      for (Model region : ((State) state).getRegions()) {
        finalModelRegions.add(region);
        region.removeDownwardsStatesAndTransitionsHelper(region.getTree().getRoot(), finalStates, finalTransition,
            finalModelRegions, inclSelf);
      }
    }

    else if (state.hasSubstate()) {
      List<IState> childNodes = state.getChildren();

      for (IState s : childNodes) {
        finalStates.add(s);
        List<Transition> transitionsToRemove = getTransitionsStartingFromState(s, null);
        finalTransition.addAll(transitionsToRemove);
        if (s.hasSubstate()) {
          removeDownwardsStatesAndTransitionsHelper(s, finalStates, finalTransition, finalModelRegions, inclSelf);
        } else if (((State) s).hasRegions()) {
          for (Model region : ((State) s).getRegions()) {
            finalModelRegions.add(region);
            region.removeDownwardsStatesAndTransitionsHelper(region.getTree().getRoot(), finalStates, finalTransition,
                finalModelRegions, inclSelf);
          }
        }
      }
    }
  }

  /**
   * Matches by id rather than identity, and a null exclusion list excludes nothing.
   */
  public boolean containsTransition(Transition tr, List<Transition> listOfExclTransitions) {
    if (listOfExclTransitions == null) {
      return false;
    }
    for (Transition t : listOfExclTransitions) {
      if (t.getId().compareTo(tr.getId()) == 0) {
        return true;
      }
    }
    return false;
  }

  public List<Transition> getTransitionsStartingFromState(IState state, List<Transition> transitions,
      List<Transition> listOfExclTransitions) {
    List<Transition> transitionList = new ArrayList<Transition>();
    List<Transition> listOfSelfOwnedTransitions = new ArrayList<Transition>();
    List<Transition> listOfParentOwnedTransition = new ArrayList<Transition>();
    List<Transition> tranList = new ArrayList<Transition>();
    List<IState> parents = new ArrayList<IState>();

    if (transitions == null) {
      transitions = this.transitions.getReadOnly();
    }

    if (state == null) {
      return transitionList;
    }

    // Fills parents with the state and its ancestors as searchUp collects them, so transitions
    // leaving any enclosing state also apply to this state.
    getTree().searchUp(state, parents);

    // Matches the resolved source object against the parent chain and skips excluded ids.
    for (Transition tr : transitions) {
      if (parents.contains(getStateFromId(tr.getFromId()))) {
        if (!containsTransition(tr, listOfExclTransitions)) {
          tranList.add(tr);
        }
      }
    }

    for (Transition t : tranList) {
      // check if transition belongs to state under study
      if (t.getToStateId().equalsIgnoreCase(state.getId())) {
        transitionList.add(t);
      } else if (transitionEndsInParent(t, state)) {
        listOfParentOwnedTransition.add(t);
      } else {
        listOfSelfOwnedTransitions.add(t);
      }
    }

    // transitions into the state first, then those ending in a parent, then the rest
    transitionList.addAll(listOfParentOwnedTransition);
    transitionList.addAll(listOfSelfOwnedTransitions);

    return transitionList;
  }

  /**
   * Checks this model's choices and tree only, so a target inside a region reports false.
   */
  public boolean isTransitionTargetPresent(Transition transitemp) {
    String id = transitemp.getToStateId();
    IState state = getStateFromId(id);
    if (state == null) {
      return false;
    }
    return true;
  }

  /**
   * Unlike the three-argument overload, this matches the source id directly, with no ancestors,
   * and returns an empty list for a state named "root".
   */
  public List<Transition> getTransitionsStartingFromState(IState state, List<Transition> transitions) {
    List<Transition> transitionList = new ArrayList<Transition>();

    if (transitions == null) {
      transitions = this.transitions.getReadOnly();
    }

    String name = state.getName();
    if (name != null) {
      if (name.compareTo("root") == 0) {
        return transitionList;
      }
    }

    // search thru all transitions where this state is involved
    for (Transition t : transitions) {
      if (t.getFromStateId().compareTo(state.getId()) == 0) {
        transitionList.add(t);
      }
    }

    return transitionList;
  }

  /**
   * A choice is added once for each outgoing transition that reaches it, so repeats are possible.
   */
  public List<Choice> getChoiceConnectedWithOutgoingTransitionFromSate(IState state) {
    List<Choice> elements = new ArrayList<Choice>();

    if (state == null) {
      return elements;
    }

    // search thru all transitions where this state is involved
    List<Transition> transitions = getTransitionsStartingFromState(state, null);
    for (Transition tr : transitions) {
      String toId = tr.getToStateId();
      for (Choice choice : tree.getChoices()) {
        if (choice.getId().equals(toId)) {
          elements.add(choice);
        }
      }
    }
    return elements;
  }

  /**
   * Transitions leaving initial pseudostates are skipped. A transition whose target is the state
   * itself is kept. One whose target is an ancestor is kept only when the ancestor's default
   * target is the next state down the chain; for example, with A inside P, a transition to P
   * counts when P's initial pseudostate leads to A. Only the first ancestor matching the target is
   * examined.
   */
  public List<Transition> getTransitionsEnteringToState(IState state, List<Transition> transitions) {
    List<IState> parents = new ArrayList<IState>();
    List<Transition> transitionList = new ArrayList<Transition>();

    if (transitions == null) {
      transitions = this.transitions.getReadOnly();
    }

    if (state == null) {
      return transitionList;
    }

    getTree().searchUp(state, parents);

    for (Transition tr : transitions) {

      IState fromState = getStateFromId(tr.getFromStateId());

      if (fromState.isInitial()) {
        continue;
      }

      for (int i = 0; i < parents.size(); i++) {
        IState ss = parents.get(i);
        if (tr.getToId().equals(ss.getId())) {
          if (i == 0) {
            transitionList.add(tr);
          } else {
            IState prev = getInitState(ss);
            if (parents.get(i - 1).equals(prev)) {
              transitionList.add(tr);
            }
          }
          break;
        }
      }
    }
    return transitionList;
  }

  /**
   * True when t ends at the parent or the grandparent of state; ancestors named "root" are
   * ignored. state must have a parent.
   */
  private boolean transitionEndsInParent(Transition t, IState state) {
    boolean boo = false;
    String parentID = null;
    String parentparentID = null;

    if (state.getParent().getName().compareTo("root") != 0) {
      parentID = state.getParent().getId();
    }

    if (state.getParent().getParent() != null) {
      if (state.getParent().getParent().getName().compareTo("root") != 0) {
        parentparentID = state.getParent().getParent().getId();
      }
    }

    if (parentID != null) {
      if (parentID.compareTo(t.getToId()) == 0) {
        boo = true;
      }
    }
    if (parentparentID != null) {
      if (parentparentID.compareTo(t.getToId()) == 0) {
        boo = true;
      }
    }

    return boo;
  }

  public final String getAction() {
    return action;
  }

  /**
   * Null or whitespace-only text counts as having no action.
   */
  public final boolean hasAction() {
    if (action == null) {
      return false;
    }
    if (action.trim().isEmpty()) {
      return false;
    }
    return true;
  }

  /**
   * Null is stored as an empty string, keeping getAction non-null.
   */
  public final void setAction(String action) {
    if (action == null) {
      this.action = "";
      return;
    }
    this.action = action;
  }

  /**
   * The depths are static, so every instance shares the pair last passed to any constructor. The
   * comparator ignores both states and returns the same result for every pair.
   */
  public static class StateSort {
    static Integer s1depth = null;
    static Integer s2depth;

    Comparator<State> SENIORITY_ORDER = new Comparator<State>() {
      @Override
      public int compare(State now, State newHire) {
        return s1depth.compareTo(s2depth);
      }
    };

    StateSort(int a, int b) {
      s1depth = a;
      s2depth = b;
    }
  }

  /**
   * heightOf counts levels including the node itself, so the root alone gives 1, and subtracting 1
   * leaves out the root. For example, root→A→B gives 3, so the height is 2. Initial pseudostates
   * count as children here.
   */
  public int height() {
    return heightOf(tree.getRoot()) - 1;
  }

  private int heightOf(IState n) {
    int max = 0;
    for (IState child : n.getChildren()) {
      max = Math.max(max, heightOf(child));
    }
    return max + 1;
  }

  /**
   * One less than the number of entries searchUp collects for s.
   */
  public int depthOfStateInTree(IState s) {
    List<IState> parents = new ArrayList<IState>();

    getTree().searchUp(s, parents);
    return parents.size() - 1;
  }

  /**
   * Example: n with children init, A and B, where A has child C, gives countHelper 1 + (1 + 1) + 1
   * = 4, so the result is 3. Initial children and their subtrees are skipped.
   */
  public int cntSubstates(IState n) {
    return countHelper(n) - 1;
  }

  // counts the state itself and all non-initial substates
  private int countHelper(IState n) {
    int count = 1;
    for (IState child : n.getChildren()) {
      if (!child.isInitial()) {
        count += countHelper(child);
      }
    }
    return count;
  }

  /**
   * Null or whitespace-only text counts as having no header.
   */
  public boolean hasHeader() {
    if (header == null) {
      return false;
    }
    if (header.trim().length() == 0) {
      return false;
    } else {
      return true;
    }
  }

  public String getHeader() {
    return (header);
  }

  public void setHeader(String header) {
    if (header == null) {
      this.header = "";
    } else {
      this.header = header;
    }
  }

  public String getCppHeader() {
    return cppHeader;
  }

  public void setCppHeader(String cppHeader) {
    if (cppHeader == null) {
      this.cppHeader = "";
    } else {
      this.cppHeader = cppHeader;
    }
  }

  /**
   * True as soon as any directly registered region has regions of its own; the break keeps the
   * true. No regions gives false.
   */
  public boolean hasHierarchicalRegions() {
    boolean boo = false;
    for (Region r : this.getRegions()) {
      if (!r.getRegions().isEmpty()) {
        boo = true;
        break;
      } else {
        boo = false;
      }
    }
    return boo;
  }

  public Regions getRegions() {
    return regions;
  }

  public List<String> getRegionNames() {
    ArrayList<String> l = new ArrayList<String>();
    for (Region c : this.regions) {
      l.add(c.getName());
    }
    return l;
  }

  /**
   * Registers the region only in this model's list; the root's list is not updated here.
   */
  public void addRegion(Region region) {
    regions.add(region);
  }

  /**
   * Detaches the region from its parent state, this model's list and the root's list. The return
   * value reports only whether the root's list held it. rootModel must be set.
   */
  public boolean removeRegion(State parent, Region child) {
    parent.removeRegion(child);

    this.regions.remove(child);

    return rootModel.regions.remove(child);
  }
}
