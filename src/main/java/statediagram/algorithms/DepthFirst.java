/*
 * Recursively walks a state tree depth first, letting an IDFSVisitor decide where to descend.
 * Regions are handled before ordinary children, and each region is passed as the model for its own
 * subtree. After the children, the state is reported once more, which tells the visitor that its
 * subtree is finished.
 */
package statediagram.algorithms;

import codegen.CodegenException;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;
import statediagram.model.RegionDecorator;

public class DepthFirst {
    private IDFSVisitor registeredVisitor = null;


    public DepthFirst(IDFSVisitor visitor) {
        registeredVisitor = visitor;
    }

    public void dfs(IState root, Model model) throws CodegenException {

        if (root.hasRegions()) {
            for (Region r : root.getRegions()) {
                // A false result stops the remaining regions of this state, but its ordinary
                // children are still walked below.
                if (!registeredVisitor.visit(root, r))
                    break;
                IState regionRoot = new RegionDecorator(r, r.getTree().getRoot());
                dfs(regionRoot, r);
            }
        }
        // Visit children of current activeState
        for (IState child : root.getChildren()) {
            // We can ignore start nodes
            if (child.isInitial())
                continue;
            // The check passes the parent state, not the child, and is asked again for every
            // non-initial child.
            if (registeredVisitor.visit(root, model)) {
                dfs(child, model);
            }
        }
        // now we are done with this recursion. Signal to caller.
        registeredVisitor.visit(root, model);
    }
}
