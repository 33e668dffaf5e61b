/*
 * Simulates a hierarchical state machine with composite states and orthogonal regions by walking
 * the model and collecting the action, entry and exit code that each step would run. init must be
 * called first. It stores the model, fills StateVars with the starting active child of every
 * composite state and region, and fills the set of innermost active states. sendEvent then
 * descends from the root through the active children and lets the innermost state that has a
 * transition for the event perform the transfer along its Route. Both pieces of state are updated
 * as states are exited and entered, and each call returns only the code gathered during that call.
 */
package statediagram.simulator2;

import codegen.CodegenException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import statediagram.algorithms.DepthFirst;
import statediagram.algorithms.IDFSVisitor;
import statediagram.hsmgen2.Route;
import statediagram.model.Choice;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.RegionDecorator;
import statediagram.model.Transition;
import statediagram.model.Transitions;

public class HsmSimulation2 {
  /**
   * Maps a composite state's or region's name to its currently active child; read to find the
   * active path and to resume history states.
   */
  private StateVars stateVars = null;
  /**
   * Leaf states currently active; with regions there can be several at once.
   */
  private InnermostActiveStates innermostActive = null;
  private Model rootModel = null;
  /**
   * Code collected by the current init or sendEvent call; reset at the start of each.
   */
  private String output = "";
  /**
   * Nesting depth, raised on entry to simulate and performDeepEntry and lowered before each of
   * their returns; it is only passed on to tracing.
   */
  private int tabs = 0;

	/**
	 * Returns a copy, so callers can keep a snapshot that later events do not change.
	 */
	public InnermostActiveStates getInnermostActiveStates() {
		return new InnermostActiveStates(innermostActive);
	}
	

  public HsmSimulation2() {
    stateVars = new StateVars();
    innermostActive = new InnermostActiveStates();
  }   
  /**
   * Copies the active states and state variables so the copy can be sent events independently of
   * is; the model is shared and the transfer set starts empty.
   */
  public HsmSimulation2(HsmSimulation2 is) {
    this.innermostActive = new InnermostActiveStates(is.innermostActive);
    this.stateVars = new StateVars(is.stateVars);
    this.rootModel = is.rootModel;
    this.output = is.output;
    this.tabs = is.tabs;
  }
  /**
   * Holds a TransferInfo for each transition taken by the latest sendEvent; cleared at the start
   * of every call and handed out live by the getter.
   */
  Set<TransferInfo> transferInfoSet = new HashSet<TransferInfo>();	
	public Set<TransferInfo> getTransferInfoSet() {
		return transferInfoSet;
	}
	public List<String> getInnermostActiveStateNames() {
		List<String> list = new ArrayList<String>();
		for (Iterator iterator = getInnermostActiveStates().iterator(); iterator.hasNext();) {
			IState s = (IState) iterator.next();
			list.add(s.getName());
			
		}
		return list;
	}
	
	/**
	 * Collects the transitions leaving any active state or any of its ancestors, using the model's
	 * event and guard combinations for the given choice handling. A transition reachable from
	 * several active states is kept once, in first-seen order.
	 */
	public List<Transition> getOutgoingTransitionsFromActiveStates(Model.CHOICE_HANDLING choiceHandling) throws CodegenException {
		List<Transition> c = rootModel.getCombinationOfEventGuardExcludingInitToChoice(rootModel.getTransitions().getReadOnly(), Model.TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS, choiceHandling, true);
		List<Transition> v = new ArrayList<Transition>();
		for (IState activestate : getAllActiveStatesUpToRoot()) {
			for (Iterator iterator = rootModel.findModelStateBelongsTo(activestate).getTransitionsStartingFromState(activestate, c, null).iterator(); iterator.hasNext();) {
				Transition t = (Transition) iterator.next();
				if (v.contains(t)) {
					continue;
				}
				v.add(t);
			}
		}
		return v;
	}
	/**
	 * Unites each innermost active state with all its ancestors, including the states that own the
	 * regions the leaf sits in.
	 */
	public Set<IState> getAllActiveStatesUpToRoot() throws CodegenException {
		Set<IState> set = new HashSet<IState>();;
		for (IState s : innermostActive.get()) {		
			set.add(s);
			set.addAll(getParent(s));
		}
		
		return set;
	}
	/**
	 * Collects all ancestors of s. A parent named root is the root of a model tree. When s lies in
	 * one of rootModel's regions, the walk continues from the state owning that region; otherwise
	 * it stops. For example, a leaf directly under the root of a region of state P yields P plus
	 * P's ancestors.
	 */
	private Set<IState> getParent(IState s) {
		Set<IState> set = new HashSet<IState>();
		IState parent = s.getParent();
		if (parent.getName().equals("root")) {
			for (Region r : rootModel.getRegions()) {
				if (r.getStates(false).contains(s)) {
				  set.add(r.getParent());
				  set.addAll(getParent(r.getParent()));
				}
			}	
		} else {
			set.add(parent);
		  set.addAll(getParent(parent));
		}		
		return set;
	}

	/**
	 * rootModel must be set before the walks, because InitialActiveStatesVisitor looks up models
	 * through it. The returned string is the entry code of the initial states, not output.
	 */
	public String init(IState start, Model rootModel) throws CodegenException {
    this.rootModel = rootModel;
    output = "";
    IDFSVisitor visitor = new HsmSimulation2.InitVisitor();
    new DepthFirst(visitor).dfs(start, rootModel);
    visitor = new HsmSimulation2.InitialActiveStatesVisitor();
    new DepthFirst(visitor).dfs(start, rootModel);
    trace(stateVars.toString());
    
    String initCode = rootModel.getEntryCodeFromInitStates(rootModel.getTree().getRoot(), rootModel, 0, "@@@");  
    return initCode;
  }

	/**
	 * Runs one event from the root; the returned code is empty when no active state handles it.
	 */
	public String sendEvent(String event) throws CodegenException {
    output = "";
    transferInfoSet.clear();
    simulate(event, rootModel.getTree().getRoot());
    return output;
  }

  /**
   * Returns true once a transition was taken at or below s. Every region of s is simulated, so
   * orthogonal regions can each take a transition for the same event. Only if none did is the
   * child recorded as active for s visited. A composite child is searched before its own
   * transitions are checked, so inner states take priority over outer ones.
   */
  private boolean simulate(String event, IState s) throws CodegenException {
    boolean processed = false;
    this.tabs = tabs + 1;
    if (s.hasRegions()) {
      for (Region r : s.getRegions()) {
        processed |= simulate(event, new RegionDecorator(r, r.getTree().getRoot()));
      }
    }        
    if (!processed) {
      for (IState child : s.getChildren()) { 
        if (child.isInitial()) {
          continue;        	
        }        
        String statename = s.getName();        
        // Picks the active child among s's children, looked up under s's name as InitVisitor and
        // update store it.
        if (stateVars.get(statename).equals(child)) {
          // An action attached to the active child is appended each time the event passes through
          // it, before any transition is tried.
          if (child.hasAction()) {
            output += child.getAction() + "\n";
          }
          if (child.hasRegions() || child.hasSubstate()) {
            processed |= simulate(event, child);
            if (processed) {
              // tabs is lowered on every return path so the depth stays balanced.
              this.tabs = tabs - 1;
              return true;
            }
          }
          trace("At State " + child.getName());
	
          // canEventBeHandled only returns a transfer whose handling state is this child, so a
          // transition declared on an ancestor is taken when the walk reaches that ancestor.
          TransferInfo ti = canEventBeHandled(event, child, rootModel.findModelStateBelongsTo(child));
          if (ti != null) {
            trace("Processing possbile at state " + child + " :" + ((ti != null) ? ("yes") : ("no")));
            transferInfoSet.add(ti);
            this.performStateTransition(ti);
            this.tabs = tabs - 1;
            return true;
          }
        }
      }
    }
    this.tabs = tabs - 1;
    return processed;
  }


  /**
   * Inner transitions run only their action, with no exit or entry. Otherwise the Route is
   * iterated and its position queries decide each state's handling in this order: at the top state
   * the transition's action is appended; the model's root is skipped; a composite first state is
   * deep-exited; a composite last state gets its parent's variable set and is deep-entered; once
   * the common parent is reached, states other than the top one are entered; all remaining states
   * are exited. The branch order keeps composite first or last states from falling into a plain
   * entry or exit.
   */
  private void performStateTransition(TransferInfo transferInfo) throws CodegenException {
  	trace("Performing state transition from source=" + transferInfo.source.getName() + " to target=" + transferInfo.target.getName());
    if (transferInfo.transition.isInner()) {
      if (transferInfo.transition.hasAction()) {
        output += transferInfo.transition.getAction() + "\n";
      }
    } else {
      for (IState currentState : transferInfo.route) {
        boolean isCommonParent = transferInfo.route.commonParentReached();
        if (transferInfo.route.isTopState() && transferInfo.transition.hasAction()) {
        	output = output + transferInfo.transition.getAction() + "\n";
        }
        if (transferInfo.modelStatesBelongTo.getTree().isRootState(currentState)) {
          continue;
        } else if (transferInfo.route.isFirst() && currentState.hasSubstate()) {
          trace("- Performing deep exit of state with substate (state = " + currentState.getName());
          output += performDeepExit(currentState, transferInfo);
          continue;
        } else if (transferInfo.route.isFirst() && currentState.hasRegions()) {
          trace("- Performing exit of a region (state containing regions = " + currentState.getName() + ")");
          output += performDeepExit(currentState, transferInfo);
          continue;
        } else if (transferInfo.route.isLast() && currentState.hasRegions()) {
          stateVars.update(currentState.getParent().getName(), currentState, transferInfo.modelStatesBelongTo, tabs);
          trace("- Performing entry into a state with regions (" + currentState + ")");
          output += performDeepEntry(currentState, transferInfo);
          continue;
        } else if (transferInfo.route.isLast() && currentState.hasSubstate()) {
          trace("- Performing deep entry into a state with sub-states (state = " + currentState.getName() + ")");
          stateVars.update(currentState.getParent().getName(), currentState, transferInfo.modelStatesBelongTo, tabs);
          output += performDeepEntry(currentState, transferInfo);
          continue;
        } else if (isCommonParent && transferInfo.route.isTopState()) {
          continue;
        } else if (isCommonParent) {
          trace("- Performing entry into a normal state (state = " + currentState.getName() + ")");
          output += performEntry(currentState, transferInfo);
          continue;
        } else { // We run in this case especially for the first state if there are no regions or substates
          trace("- Performing exit of a normal state (state = " + currentState.getName() + ")");
          output += performExit(currentState, transferInfo);
          continue;
        }
      }
    }
    trace("Executed code is: \n" + output);
  }

  /**
   * Enters s and then its active descendants, returning their code. A history state resumes the
   * child remembered in stateVars. A plain composite state takes its initial state, resolving a
   * choice by its else path, and records it. A state with regions enters each region with a
   * TransferInfo bound to that region's model, and a leaf is entered through performEntry.
   */
  private String performDeepEntry(IState s, TransferInfo ti) throws CodegenException {
    String result = "";
    this.tabs = tabs + 1;
    if (s.hasSubstate()) {
      if (s.isHistoryState()) {
        trace("State has substate");
       if (s.hasEntry()) {
          result = s.getOnEntry() + "\n";
        }
        result += performDeepEntry(stateVars.get(s.getName()), ti);
      } else {
        IState initState = ti.modelStatesBelongTo.getInitStateIncludingChoiceStateConsideringElsePath(s);        
        String transActionStrg = "";
        
        // When the initial pseudostate leads to a choice, the action code comes from the choice's
        // incoming and else transitions; otherwise it comes from the initial transition alone.
        if (ti.modelStatesBelongTo.getInitStateIncludingChoiceState(s) instanceof Choice) {
        	transActionStrg = getActionCodeFromInitToChoiceToState(s,ti);
        } else {
          Transition initTrans = ti.modelStatesBelongTo.getInitTransitionToInitState(initState);
          if (initTrans.hasAction()) {
            transActionStrg = initTrans.getAction() + "\n";
          }
        }
        // The resulting order is the entry code of s, then the initial transition's action, then
        // the code from entering the child.
        if (s.hasEntry()) {
          result += s.getOnEntry() + "\n";
        }
        result += transActionStrg;
        stateVars.update(s.getName(), initState , ti.modelStatesBelongTo, tabs);
        result += performDeepEntry(initState, ti);
      }
    } else if (s.hasRegions()) {
      if (s.hasEntry()) {
        result += s.getOnEntry() + "\n";
      }
      for (Region r : s.getRegions()) {
        trace("Performing entry into a region " + r.getName());
        // A copy is made so the region's model does not leak into ti for the following regions or
        // for the caller.
        TransferInfo childRegionTI = new TransferInfo(ti);
        childRegionTI.update(r);
        result += this.performDeepEntry(new RegionDecorator(r, r.getTree().getRoot()), childRegionTI);
      }
    } else {
      result += this.performEntry(s, ti);
    }
    this.tabs = tabs - 1;
    return result;
  }
  
  /**
   * Collects the action of the choice's first incoming transition, followed by the action of every
   * outgoing transition guarded by else. Returns an empty string when there is no choice or no
   * incoming transition.
   */
  private String getActionCodeFromInitToChoiceToState(IState s,
      TransferInfo ti) {
  	String transActionStrg = "";
    Choice choice = (Choice) ti.modelStatesBelongTo.getInitStateIncludingChoiceState(s);
    if (choice == null) {
      return transActionStrg;
    }
    if (!choice.getIncomingTransition().isEmpty()) {
      // we take always the first transitions
      String incomingTransid = choice.getIncomingTransition().get(0);
      List<String> outgoingTransid = choice.getOutgoingTransitions();
      Transitions transitions = ti.modelStatesBelongTo.getTransitions();
      Transition incomingTransition = transitions.getTransitionFromId(incomingTransid);
      if (incomingTransition.hasAction()) {
        transActionStrg = transActionStrg + incomingTransition.getAction() + "\n";
      }
      // Taking only the else transition
      for (Iterator iterator = outgoingTransid.iterator(); iterator.hasNext();) {
        String transid = (String) iterator.next();
        Transition t = transitions.getTransitionFromId(transid);    	
        if ((t.hasGuard() && t.getGuard().equals("else")) && t.hasAction()) {
          transActionStrg = transActionStrg + t.getAction() + "\n";
        }
      }
    }
  	return transActionStrg;
  }
  
  /**
   * Records, for the root and for every composite state and region, its initial child as the
   * starting active child, following a choice's else path; it always returns true.
   */
  private class InitVisitor implements IDFSVisitor {
    public boolean visit(IState s, Model m) throws CodegenException {
      boolean isRegion = s instanceof RegionDecorator;
      if (s.getName().equals("root")) {
        stateVars.put("root", m.getInitStateIncludingChoiceStateConsideringElsePath(m.getTree().getRoot()));
      } else if (s.hasSubstate() || isRegion) {        
        stateVars.put(s.getName(), m.getInitStateIncludingChoiceStateConsideringElsePath(s));        
      }
      return true;
    }
  }

  /**
   * Adds to innermostActive the leaf states reached by following initial states from the root. It
   * returns true only for the root, for regions, and for states that are their parent's initial
   * state. A composite state or region contributes its initial child only when that child is a
   * leaf.
   */
  public class InitialActiveStatesVisitor implements IDFSVisitor {
    public boolean visit(IState s, Model m) throws CodegenException {
      boolean descend = false;
      boolean isRegion = s instanceof RegionDecorator;
      if (s.getName().equals("root")) {
        descend = true;
      } else if (s.hasSubstate() && !isRegion) {
        if (m.getInitStateIncludingChoiceStateConsideringElsePath(s.getParent()).equals(s)) {
          IState initState = m.getInitStateIncludingChoiceStateConsideringElsePath(s);
          if (!initState.hasSubstate() && !initState.hasRegions()) {
            innermostActive.add(initState);
          }
          descend = true;
        }
      } else if (isRegion) {
        descend = true;

        IState r = m.getInitStateIncludingChoiceStateConsideringElsePath(s);
        if (!r.hasRegions() && !r.hasSubstate()) {
          innermostActive.add(r);
        }
      } else if (!s.hasRegions()) {
        if (m.getInitStateIncludingChoiceStateConsideringElsePath(s.getParent()).equals(s)) {
          innermostActive.add(s);
          descend = true;
        }
      } else if (s.hasRegions()) {
        // The parent's initial state is looked up in the model that owns the parent, found through
        // rootModel.
        Model m2 = rootModel.findModelStateBelongsTo(s.getParent());
        if (m2.getInitStateIncludingChoiceStateConsideringElsePath(s.getParent()).equals(s)) {
          descend = true;
        } else {
          descend = false;
        }
      }
      return descend;
    }
  }

  /**
   * Makes s the active child of its parent. s becomes an innermost active state only when it is
   * the route's last state, so intermediate states on an entry path are not marked.
   */
  private String performEntry(IState s, TransferInfo ti) {
    String result = "";
    trace("performEntry");
    stateVars.update(s.getParent().getName(), s, ti.modelStatesBelongTo, tabs);
    trace("New innermost state is " + s.getName());
    if (ti.route.isLast()) {
      innermostActive.add(s);
    }
    if (s.hasEntry()) {
      result += s.getOnEntry() + "\n";
    }
    return result;
  }

  /**
   * Removes s from the active leaves. Leaving s resets its parent's variable to the parent's
   * initial state, so a later entry starts there, unless s is a history state, in which case the
   * variable is kept.
   */
  private String performExit(IState s, TransferInfo ti) {
    String result = "";
    innermostActive.remove(s);
    if (s.isHistoryState()) {
      trace("::performExit from " + s.getName() + " which is a Histroy State");
    } else {
      IState initState = ti.modelStatesBelongTo.getInitState(s.getParent());
      stateVars.update(s.getParent().getName(), initState, ti.modelStatesBelongTo, tabs);
    }
    if (s.getOnExit() != null) {
      result += s.getOnExit() + "\n";
    }
    return result;
  }

  /**
   * Exits s bottom-up: its active child or every region is exited first, and s's own exit code
   * comes last. Unless s is a history state, its variable is reset to its initial state only after
   * the child was exited, because the recursion reads that variable to find the child.
   */
  private String performDeepExit(IState s, TransferInfo ti) {
    String result = "";
    innermostActive.remove(s);

    if (s.hasSubstate()) {
      IState initState;
      result += this.performDeepExit(stateVars.get(s.getName()), ti);
      if (s.isHistoryState()) {
        trace(":::performExit from " + s.getName() + " which is a Histroy State");
      } else {
        initState = ti.modelStatesBelongTo.getInitState(s);
        stateVars.update(s.getName(), initState, ti.modelStatesBelongTo, tabs);
      }
    } else if (s.hasRegions()) {
      for (Region r : s.getRegions()) {
        TransferInfo childRegionTI = new TransferInfo(ti);
        childRegionTI.update(r);
        result += this.performDeepExit(new RegionDecorator(r, r.getTree().getRoot()), childRegionTI);
      }
    }
    if (s.hasExit()) {
      result += s.getOnExit() + "\n";
    }

    return result;
  }

  /**
   * Suffix appended to an event to look for an else-guarded transition when no plain match exists.
   */
  private static final String ELSE = "[else]";
  
  /**
   * Looks for a handler of event starting at s and, failing that, of event plus ELSE, so "go" is
   * retried as "go[else]". A transfer is built only when the handler is s itself, with the target
   * looked up by the transition's target id and a Route computed in m; otherwise it returns null.
   */
  private TransferInfo canEventBeHandled(String event, IState s, Model m) {
    String translatedEvent = new String(event);
    IState handlingState = findStateHandlingTheEvent(translatedEvent, s, m);
    if (handlingState == null) {
      translatedEvent = translatedEvent + ELSE;
      handlingState = findStateHandlingTheEvent(translatedEvent, s, m);
    }
    if (handlingState != null && handlingState.equals(s)) {
      Transition trans = getTransitionFromEvent(m, handlingState, translatedEvent);
      Route route = new Route(trans, m);
      trace("Route to target: " + route);
      TransferInfo ti = new TransferInfo(handlingState, m.getStateFromId(trans.getToStateId()), route, trans, m);
      return ti;
    }
    return null;
  }

  /**
   * Walks from s up through its ancestors until one has a transition for event, stopping below a
   * parent named root or a RegionDecorator. Returns the state found, or null; the loop repeats
   * while done is true.
   */
  private IState findStateHandlingTheEvent(String event, IState s, Model m) {
    boolean done = true;
    IState currentState = s;
    IState handlingState = null;
    do {
      if (getTransitionFromEvent(m, currentState, event) != null) {
        handlingState = currentState;
        done = false;
      } else if (currentState.getParent().getName().compareTo("root") != 0 && !(currentState.getParent() instanceof RegionDecorator)) {
        currentState = currentState.getParent();
      } else {
        done = false;
      }
    } while (done);
    return handlingState;
  }

  /**
   * Returns a transition leaving s whose event string equals event exactly, with choice
   * transitions resolved first. When several match, the last in the list wins; returns null when
   * none do.
   */
  private Transition getTransitionFromEvent(Model m, IState s, String event) {
    List<Transition> outgoingTransitions;
    Transition transitionToComplexCompositeState = null;
    List<Transition> set = m.getCombinationOfEventGuardExcludingInitToChoice(m.getTransitions().getReadOnly(), Model.TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS, Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES, false);
    assert set != null;
    outgoingTransitions = m.getTransitionsStartingFromState(s, set);
    if (outgoingTransitions.isEmpty()) {
      return null;
    }

    for (Transition t : outgoingTransitions) {
      if (t.getEvent().compareTo(event) == 0) {
        transitionToComplexCompositeState = t;
      }
    }
    return transitionToComplexCompositeState;

  }
  
  /**
   * Describes one transfer: handling state, target, transition, Route and the model its states are
   * looked up in. The copy constructor shares every reference, so update can rebind only the model
   * when descending into a region.
   */
  public class TransferInfo {
    public IState source;
    public IState target;
    public Transition transition;
    public Route route;
    public Model modelStatesBelongTo;
    
    TransferInfo(IState source, IState target, Route r, Transition t, Model m) {
      this.source = source;
      this.target = target;
      this.route = r;
      this.transition = t;
      this.modelStatesBelongTo = m;
    }

    TransferInfo(TransferInfo ti) {
      this.source = ti.source;
      this.target = ti.target;
      this.route = ti.route;
      this.transition = ti.transition;
      this.modelStatesBelongTo = ti.modelStatesBelongTo;
    }

    void update(Model m) {
      this.modelStatesBelongTo = m;
    }
  }
  
  void trace(String msg) {
    
  }
}
