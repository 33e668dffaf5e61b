/*
 * Walks a state tree level by level and hands states to an IBFSVisitor, using a list as a
 * first-in-first-out queue. The root is visited first. Each dequeued state either contributes its
 * regions or its direct children to the queue. A null visitor makes bfs do nothing, and the
 * visitor's boolean result is not consulted.
 */
package statediagram.algorithms;

import codegen.CodegenException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import statediagram.model.IState;
import statediagram.model.Region;
import statediagram.model.RegionDecorator;

public class BreadthFirst {
    private IBFSVisitor registeredVisitor = null;
    private Set<IState> visited = new HashSet<IState>();

    public BreadthFirst(IBFSVisitor visitor) {
        registeredVisitor = visitor;
    }

    public void bfs(IState root) throws CodegenException {
        if (registeredVisitor != null) {
            List<IState> next = new ArrayList<IState>();
            next.add(root);
            registeredVisitor.visit(root);
            visited.add(root);
            while (!next.isEmpty()) {
                IState state = next.get(0);
                next.remove(0);
                if (state.hasRegions()) {
                    for (Region r : state.getRegions()) {
                        // Region roots are wrapped and queued without a visit call, so only their
                        // children reach the visitor once they are dequeued.
                        IState regionRoot = new RegionDecorator(r, r.getTree().getRoot());
                        next.add(regionRoot);
                    }
                } else {
                    // The children are visited as soon as they are queued, so a whole level is
                    // reported before any of its grandchildren.
                    for (IState child : state.getChildren()) {
                        visited.add(child);
                        registeredVisitor.visit(child);
                        next.add(child);
                    }
                }
            }
        }
    }
}
