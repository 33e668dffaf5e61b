/*
 * Converts a boolean adjacency matrix into an adjacency list: row i lists, in ascending order,
 * each column j where adjacency[i][j] is true.
 */
package statediagram.coverage.cycleDetector;

import java.util.Vector;

public class AdjacencyList {

	public static int[][] getAdjacencyList(boolean[][] adjacency){
		int[][] adjacencyList = new int[adjacency.length][];
		for(int i=0; i<adjacency.length; i++) {
			Vector index = new Vector();
			for(int j=0; j<adjacency[i].length; j++) {
				if(adjacency[i][j]) {
					index.add(new Integer(j));
				}
			}
			// A row with no true entries gets an empty array, not null.
			adjacencyList[i] = new int[index.size()];
			for(int j=0; j<index.size(); j++) {
				Integer integer = (Integer)index.get(j);
				adjacencyList[i][j] = integer.intValue();
			}
		}
		return adjacencyList;
	}
	
}
