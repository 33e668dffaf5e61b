package statediagram.model;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import statediagram.parser.ParserInterface;

/**
 * Applies some transformations to the model.
 * FIXME: There should also be a inverse transformation available, and a test, whether both, the transformation and the inverse gets us back the same input model 
 *
 */
public class ModelTransformation 
{
	public ModelTransformation()
	{
	}

	/**
	 * This allows multiple incoming transitions on a choice. The choice state will be cloned
	 * @param model
	 */
	public void processChoicesWithMultipleIncomingTransitions(Model model)
	{
		// Check, whether the optional feature is enabled.
		if(!Configuration.getInstance().isAllowMultipleIncomingTransitionsForChoice())
			return;
		// Changes are collected in these lists and applied after the loop, because the choice list
		// is being iterated here.
		List<Choice> choicesToRemove = new ArrayList<Choice>();
		List<Choice> choicesToAdd = new ArrayList<Choice>();
		List<Transition> transitionsToRemove = new ArrayList<Transition>();
		for(Choice c:model.getTree().getChoices())
		{
			// Only choices with two or more incoming transitions are split; a choice with a single
			// incoming transition is left as it is.
			if(c.getIncomingTransition().size()>1)
			{
				for(int i=0;i<c.getIncomingTransition().size();i++) // Loop over all incoming transitions
				{
					String currentIncomingTransitionId=c.getIncomingTransition().get(i);
					Transition currentIncomingTransition = model.getTransitions().getTransitionFromId(currentIncomingTransitionId);
					Choice currentChoice = new Choice();
					String currentNewId = UUID.randomUUID().toString();
					// Each clone is named after the original plus the index of its incoming
					// transition, e.g. choice "C" with three incoming transitions becomes "C_0",
					// "C_1" and "C_2".
					currentChoice.setName(c.getName()+ "_" + i);
					currentChoice.setId(currentNewId);
					// For now the clone shares the original outgoing id list, so the loop below
					// walks the original transitions; the list is replaced by the cloned ids
					// afterwards.
					currentChoice.setOutgoingTransitions(c.getOutgoingTransitions());
					currentChoice.setIncomingTransition(currentIncomingTransitionId);
					choicesToAdd.add(currentChoice);
					// Modify the current incoming transition
					currentIncomingTransition.setToState(currentNewId);
					List<String> outgoingTransitionList = new ArrayList<String>();
					for(String s:currentChoice.getOutgoingTransitions())
					{
						Transition tmp = model.getTransitions().getTransitionFromId(s);
						// Every clone gets its own copy of each outgoing transition, starting from
						// the clone. E.g. 2 incoming and 3 outgoing transitions give 6 new
						// transitions, and the 3 originals are removed.
						Transition clonedOutgoingTransition = new Transition(tmp, tmp.getTrigger());
						clonedOutgoingTransition.setFromState(currentNewId); 						
						model.getTransitions().add(clonedOutgoingTransition);
						outgoingTransitionList.add(clonedOutgoingTransition.getId());
						// The originals are shared by all clones of this choice, so each is queued
						// for removal only once; removal waits until every clone has copied them.
						if(!transitionsToRemove.contains(tmp))transitionsToRemove.add(tmp);						
					}
					currentChoice.setOutgoingTransitions(outgoingTransitionList);
				}
				choicesToRemove.add(c);
			}
		}
		model.getTree().getChoices().removeAll(choicesToRemove);
		model.getTree().getChoices().addAll(choicesToAdd);
		// Delete the originally outgoing transitions
		model.getTransitions().removeAll(transitionsToRemove);
	}

	/**
	 * Collapses all junctions.
	 * @param model
	 * @throws CodegenException
	 */
	public void normalizeJunctions(Model model) throws CodegenException
	{
		// Shortcut
		if(model.getTree().getJunctions().isEmpty())
			return;
		// Produce a warning if junctions have more than one incoming or outgoing transition before proceeding
		model.getTree().getJunctions().checkJunctions(model);
		// Only the first outgoing transition of a junction is followed. Its target becomes the
		// target of every incoming transition, and its action is appended to theirs.
		for(Junction j:model.getTree().getJunctions())
		{
			// Find the outgoing transition's target
			String outgoingTransitionId = j.getOutgoingTransitions().get(0);
			Transition outgoingTransition = model.getTransitions().getTransitionFromId(outgoingTransitionId);
			// The target must resolve to a state, otherwise generation stops with an exception.
			IState ss = model.getStateFromId(outgoingTransition.getToId());
			if(ss==null)
				throw new CodegenException("Transition leaving a junction does not end in a state - check your statediagram.model!\n");
			// remove the junction's outgoing transition, because we will use the target state's incoming
			model.removeTransition(outgoingTransitionId);
			// Now update all incoming transitions so that they point directly to the correct state. And update the 
			// targets incoming transition list.
			for(String s:j.getIncomingTransitionIds())
			{
				Transition t1 = model.getTransitions().getTransitionFromId(s);
				// This reads target and action from the reference fetched before the transition
				// was removed from the model.
				t1.setToState(outgoingTransition.getToStateId());
				t1.appendAction(outgoingTransition.getAction());
				// A choice target records every redirected transition as incoming, so it may end
				// up with several; they are split later by
				// processChoicesWithMultipleIncomingTransitions.
				if(ss instanceof Choice) // This assumes, that we have only one outgoing transition from a junction!
					((Choice)ss).addIncomingTransition(s);
			} // for all incoming transition on the junction
			// FIXME: Test whether removing the transition is enough, or whether we should also remove the transition
			// in the outgoing list of  the choice, on which we already might have appended the junction's outgoing transition.
		} // for all junctions
	} // normalizeJunctions


	/**
	 * Ensure, that an 'ELSE' transition is moved to the end of the outgoing transition list,
	 * i.e. will be checked last.
	 *
	 */
	public void reorderChoices(Model model) throws CodegenException
	{
		// Loop over all choices
		for(Choice c:model.getTree().getChoices())
		{
			List<String> l = c.getOutgoingTransitions();
			for(String s:l)
			{
				Transition t = model.getTransitions().getTransitionFromId(s);
				// An unknown transition id stops generation instead of being skipped.
				if(t==null)
					throw new CodegenException("Internal Error: Can't find transtion from ID. Please submit a bug report!");
				String g = t.getGuard();
				// ELSE has the lowest priority: append it and remove its first occurrence.
				if(g!=null && g.compareToIgnoreCase("else")==0)
				{
					// Appending first and then removing the first occurrence moves ELSE to the
					// end, e.g. [a, else, b] -> [a, else, b, else] -> [a, b, else]. The guard
					// match ignores case. The break must follow at once, since the list was
					// changed during the for-each. Only the first ELSE is moved.
					l.add(s);
					l.remove(s);
					break;
				}
			}	
		}
	} // reorderChoices

	
	/**
	 * Normalize entries/exits, so that incoming transitions point directly to the target of the
	 * entry/exit point's outgoing transition.
	 *
	 */
	public void normalizeEntriesExits(Model rootModel, Model regionModel) throws CodegenException
	{
		// Entry and exit points are checked before any transition is redirected.
		regionModel.getTree().getEntryPoints().checkEntryPoints(rootModel, regionModel);
		regionModel.getTree().getExitPoints().checkExitPoints(rootModel, regionModel);
		// Now loop over all entries and exits, redirect their incoming transitions to the
		// target of the outgoing one and remove the outgoing transition
		for(AbstractPseudoState e:regionModel.getTree().getEntryPoints())
			normalizeSingleEntryExit(rootModel, regionModel, e);
		for(AbstractPseudoState e:regionModel.getTree().getExitPoints())
			normalizeSingleEntryExit(rootModel, regionModel, e);
	}


	
	/**
	 * Normalize a single entry or exit point
	 * @param rootModel
	 * @param regionModel
	 * @param e
	 */
	private void normalizeSingleEntryExit(Model rootModel,
			Model regionModel, AbstractPseudoState e) 
	{
		 // Only the first outgoing transition is used, so at least one must exist. Its target
		 // becomes the target of every incoming transition, and the transition is then removed.
		 // Lookup and removal both go through rootModel.
		 Transition t = rootModel.getTransitions().getTransitionFromId(e.getOutgoingTransitions().get(0));
		 for(String tid:e.getIncomingTransitionIds())
		 {
			 rootModel.getTransitions().getTransitionFromId(tid).setToState(t.getToStateId());
		 }
		 // And clean-up
		 rootModel.removeTransition(t.getId());		
	}

	/**
	 * Copy all transitions of the root model into every (nested) region
	 * @param commonTransitions
	 * @param rootModel
	 * @param parentModel
	 */
	public void copyTransitionsToRegions(List<Transition> commonTransitions, Model rootModel, Model parentModel)
	{
		// Each region at every depth gets a new list holding the root's current transitions and
		// replaces its own. The transition objects themselves are shared, not copied.
		for(IState s:parentModel.getTree().getStates())
		{
			if(s.hasRegions())
			{
				for(Region r:s.getRegions())
				{
					r.getTransitions().setTransitions(new ArrayList<Transition>(rootModel.getTransitions().getReadOnly()));	
					// Recurse with the region as parent to reach nested regions.
					copyTransitionsToRegions(commonTransitions, rootModel, r);
				}
			}
		}
	} // copyTransitionsToRegions
	
	/**
	 * Registers regions found in states in the root model (i.e. in subregions) in the regions list on root level
	 * @param root
	 * @param parent
	 */
	public void updateRegionListInModel(Model root, Model parent)
	{
		// Recursively registers every region at any depth in root. Intermediate regions also
		// receive the regions nested below them. E.g. root > state A > region R1 > state B >
		// region R2: root gets R1 and R2, and R1 gets R2.
		for(IState s:parent.getTree().getStates())
		{
			if(s.hasRegions())
			{
				for(Region r:s.getRegions())
				{
					root.addRegion(r);
					r.setRootModel(root);
					// Copy level 2 regions into all regions above as well
					if(!root.equals(parent))
					{
						if(Configuration.getInstance().isDebug())
							System.out.println("----> copy " + r + " into parent region " + parent);
						parent.addRegion(r);						
					}
					updateRegionListInModel(root, r);
				} // for all regions
			} // if has regions
		} // for all state	
	} // updateRegionListInModel


	/**
	 * This is needed, since some activities can only be performed after everything has been
	 * parsed. For example, the downwards pointers of the tree are not in place before we are done with
	 * parsing. Since we need the tree for creating transitions lists etc, this can happen only after
	 * parsing.
	 */
	public void postParseActivities(Model rootModel, ParserInterface parser) throws CodegenException
	{
		// The region list must be complete first, because the region loop below relies on it.
		updateRegionListInModel(rootModel, rootModel);

		normalizeEntriesExits(rootModel, rootModel);

		// Reorder the list of transitions for choices, so that else will always be the last in the list
		reorderChoices(rootModel);
		
		// Collapse the second-level junction, or terminate with a message if there are more than
		// one incoming or outgoing transitions from a junction
		normalizeJunctions(rootModel);

		// Copy all common transitions (e.g. to initial state) into rootModel into the sub-regions. Must
		// be done after all normalization activities are finished.
		copyTransitionsToRegions(parser.getTransitions(), rootModel, rootModel);

		// Check transitions & events
		SanityCheck sc = new SanityCheck(rootModel);
		// Check results are OR-ed together, so any non-zero value means at least one check failed
		// and the JVM exits with that value.
		int result = 0;
		result |= sc.doSanityCheck(SanityCheck.SANITY_CHECKS.ONLY_TRANSITIONS);
		if(result!=0)
			System.exit(result);
		// Each region goes through the same normalization as the root, then gets its own
		// transition check.
		for(Region r:rootModel.getRegions())
		{
			// Assign the root model to this region
			r.setRootModel(rootModel);
			normalizeEntriesExits(r, r);

			// Reorder the list of transitions for choices, so that else will always be the last in the list
			reorderChoices(r);
			
			// Collapse the second-level junction, or terminate with a message if there are more than
			// one incoming or outgoing transitions from a junction
			normalizeJunctions(r);

			if(Configuration.getInstance().isDebug())
			{
				r.getTree().printTree(r.getTree().getRoot());
				r.getTree().printEvents(r.getTransitions().getReadOnly());
			}
			SanityCheck regionCheck = new SanityCheck(r);
			result = 0;
			result |= regionCheck.doSanityCheck(SanityCheck.SANITY_CHECKS.ONLY_TRANSITIONS);
			if(result!=0)
				System.exit(result);
		}
		// At this point, all junctions should have been collapsed.

		// Split choices with multiple incoming transitions into one choice per incoming transition.
		processChoicesWithMultipleIncomingTransitions(rootModel);
		// Choices are split only after every junction has been collapsed, because collapsing can
		// add incoming transitions to a choice.
		for(Region r:rootModel.getRegions())
			processChoicesWithMultipleIncomingTransitions(r);

		// All static sanity checks go here
		result = 0;
		// sc still checks the root model here.
		result |= sc.doSanityCheck(SanityCheck.SANITY_CHECKS.OTHER_THAN_TRANSITIONS);
		result |= sc.doSanityCheck(SanityCheck.SANITY_CHECKS.CONNECTIVITY);
		if(result!=0)
			System.exit(result);
		for(Region r:rootModel.getRegions())
		{
			sc = new SanityCheck(r);
			result = 0;
			result |= sc.doSanityCheck(SanityCheck.SANITY_CHECKS.OTHER_THAN_TRANSITIONS);
			if(result!=0)
				System.exit(result);
		}
	} 
} // ModelTransformation
