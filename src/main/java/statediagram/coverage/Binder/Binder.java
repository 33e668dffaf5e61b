/*
 * Walks the model's transitions breadth-first; the inner visitor builds a tree of simulated
 * configurations and records each distinct transition fired. findRoutes turns every root-to-leaf
 * path of that tree into a Route2, writes the routes to a spreadsheet, and returns the event/guard
 * combinations never taken. The visitor writes the outer fields, so its root callback, which
 * creates tAnchor, must come before any edge callback.
 */
package statediagram.coverage.Binder;

import codegen.CodegenException;
import codegen.Configuration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import statediagram.algorithms.BreadthFirstTransitions;
import statediagram.algorithms.IVisitorTransitions;
import statediagram.coverage.Coverage2;
import statediagram.coverage.PathCoverageExcelWriter2;
import statediagram.coverage.Route2;
import statediagram.model.Model;
import statediagram.model.Transition;
import statediagram.simulator2.HsmSimulation2;
import statediagram.simulator2.InnermostActiveStates;

public class Binder extends Coverage2 {
    /**
     * Target configurations seen so far; visit returns true when a target is already in here.
     */
    Set<InnermostActiveStates> visitedStates = new HashSet<InnermostActiveStates>();
    /**
     * Ids of transitions already recorded, so each transition lands in takenTransitions once.
     */
    Set<String> visitedTranstitions = new HashSet<String>();
    SimpleGraph2 tAnchor = null;
    /**
     * Taken transitions in first-seen order, later compared against all combinations to find the
     * untaken ones.
     */
    List<Transition> takenTransitions = new ArrayList<Transition>();


    public Binder(Model model) {
        this.model = model;
    }

    /**
     * @return list of transitions that are not covered - empty list if everything is covered
     */
    @Override
    public List<Transition> findRoutes() throws CodegenException {

        IVisitorTransitions iv = new VisitorTransitions();
        // The walk calls back into VisitorTransitions, which fills tAnchor and the
        // taken-transition fields.
        new BreadthFirstTransitions(iv).bfs(model.getTree().getRoot(), model);

        System.out.println("Testcoverage Tree:");
        tAnchor.print();

        if (Configuration.getInstance().isDebug()) {
            tAnchor.printDot();
        }
        Route2 r = new Route2(null);
        followChildren(tAnchor.getHead(), r);

        new PathCoverageExcelWriter2().write(outfileName, routes);

        // calculate all combinations of model transitions
        List tc = model.getCombinationOfEventGuardExcludingInitToChoice(model.getTransitions().getReadOnly(),
                Model.TYPE_OF_ESCAPING.NOT_ESCAPEESCAPE_QUOTATION_MARKS,
                Model.CHOICE_HANDLING.RESOLVE_TRANS2_CHOICES,
                true);
        return getUntakenTransitions(takenTransitions, tc, false);
    }


    /**
     * Depth-first over the tree: each child gets a route extended by the step from s to it, and
     * only leaf nodes add their route to routes. For head A with children B (event e1) and C (e2),
     * and D under B (e3), two routes result: e1 then e3, and e2.
     */
    private void followChildren(SimpleState2 s, Route2 r) {
        for (SimpleState2 child : s.getChildren()) {
            Route2 rchild = new Route2(r);
            rchild.add(child.getEvent(), s.getInnermostActiveStates(), child.getInnermostActiveStates());
            if (!child.getChildren().isEmpty()) {
                followChildren(child, rchild);
            } else {
                routes.add(rchild);
            }
        }
    }


    private class VisitorTransitions implements IVisitorTransitions {


        @Override
        public boolean visit(HsmSimulation2 simulation, InnermostActiveStates from, InnermostActiveStates to, String event, int lastChildHashcode, Model model) throws CodegenException {

            // rootnodes
            if (from == null && to == null && simulation != null) {
                InnermostActiveStates iast = simulation.getInnermostActiveStates();
                tAnchor = new SimpleGraph2(new SimpleState2(iast, "", lastChildHashcode));

                return false;
            } else if (from != null && to != null) {
                if (model == null || simulation == null) {
                    return false;
                }

                Set transferInfoSet = simulation.getTransferInfoSet();
                // The new node's id is this simulation's hash code, so a later callback whose
                // lastChildHashcode equals it adds its node beneath this one.
                tAnchor.addLeaf(lastChildHashcode, new SimpleState2(to, event, simulation.hashCode()));

                // Linear scan matching by equals; found reports whether this target was reached
                // before this call.
                boolean found = false;
                for (InnermostActiveStates e : visitedStates) {
                    if (e.equals(to)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    visitedStates.add(to);
                }



                Iterator iter = transferInfoSet.iterator();

                while (iter.hasNext()) {
                    HsmSimulation2.TransferInfo transferInfo = (HsmSimulation2.TransferInfo) iter.next();
                    if (!visitedTranstitions.contains(transferInfo.transition.getId())) {
                        takenTransitions.add(transferInfo.transition);
                        visitedTranstitions.add(transferInfo.transition.getId());
                    }
                }
                return found;
            }

            // in case of pseudo states
            return false;
        }

    }
}
