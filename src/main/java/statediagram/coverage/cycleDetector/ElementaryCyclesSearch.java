package statediagram.coverage.cycleDetector;

import java.util.List;
import java.util.Vector;

/**
 * Finds every elementary cycle of a directed graph (Johnson's algorithm). A cycle is a list of
 * the node objects, starting at its node of lowest index and not repeating it at the end; a
 * self-loop is a list of one node. Cycles come ordered by that lowest index, then in depth-first
 * order of ascending successor indices.
 */
public class ElementaryCyclesSearch {

	private boolean[][] adjacency = null;
	private int[][] adjacencyList = null;
	private Object[] graphNodes = null;
	private List cycles = null;
	private boolean[] blocked = null;
	private Vector[] blockedBy = null;
	private Vector stack = null;

	public ElementaryCyclesSearch(boolean[][] adjacency, Object[] graphNodes) {
		this.adjacency = adjacency;
		this.adjacencyList = AdjacencyList.getAdjacencyList(adjacency);
		this.graphNodes = graphNodes;
	}

	public List getElementaryCycles() {
		int n = adjacencyList.length;
		cycles = new Vector();
		stack = new Vector();
		blocked = new boolean[n];
		blockedBy = new Vector[n];
		for(int s=0; s<n; s++) {
			// only the strongly connected component of s in the subgraph of nodes >= s
			boolean[] component = getComponent(s);
			for(int i=s; i<n; i++) {
				blocked[i] = false;
				blockedBy[i] = new Vector();
			}
			circuit(s, s, component);
		}
		return cycles;
	}

	/**
	 * Nodes >= s that s reaches and that reach s, both within the nodes >= s.
	 */
	private boolean[] getComponent(int s) {
		int n = adjacencyList.length;
		boolean[] forward = new boolean[n];
		boolean[] backward = new boolean[n];
		reach(s, s, forward, false);
		reach(s, s, backward, true);
		for(int i=0; i<n; i++) {
			forward[i] = forward[i] && backward[i];
		}
		return forward;
	}

	private void reach(int v, int s, boolean[] seen, boolean reverse) {
		seen[v] = true;
		for(int w=s; w<adjacency.length; w++) {
			boolean edge = reverse ? adjacency[w][v] : adjacency[v][w];
			if(edge && !seen[w]) {
				reach(w, s, seen, reverse);
			}
		}
	}

	private boolean circuit(int v, int s, boolean[] component) {
		boolean found = false;
		stack.add(graphNodes[v]);
		blocked[v] = true;
		for(int i=0; i<adjacencyList[v].length; i++) {
			int w = adjacencyList[v][i];
			if(!component[w]) {
				continue;
			}
			if(w == s) {
				cycles.add(new Vector(stack));
				found = true;
			}
			else if(!blocked[w] && circuit(w, s, component)) {
				found = true;
			}
		}
		if(found) {
			unblock(v);
		}
		else {
			for(int i=0; i<adjacencyList[v].length; i++) {
				int w = adjacencyList[v][i];
				if(component[w] && !blockedBy[w].contains(new Integer(v))) {
					blockedBy[w].add(new Integer(v));
				}
			}
		}
		stack.remove(stack.size()-1);
		return found;
	}

	private void unblock(int v) {
		blocked[v] = false;
		while(!blockedBy[v].isEmpty()) {
			Integer w = (Integer)blockedBy[v].remove(0);
			if(blocked[w.intValue()]) {
				unblock(w.intValue());
			}
		}
	}
}
