/*
 * A conditional node keeping an ordered list of clauses, each pairing a guard text, a condition id
 * and an edge id. Clauses can be placed at the front, appended, or inserted directly after the
 * clause for a given edge id.
 */
package activitydiagram.model;

import java.util.ArrayList;
import java.util.List;

public class ConditionalNode extends ControlNode {

	private List<Clause> clauses = new ArrayList<Clause>();

	public ConditionalNode(String id, Activity activityNodeBelongsTo) {
		this.nodeid = id;
		this.activityNodeBelongsTo = activityNodeBelongsTo;
	}
	
	public List<Clause> getClauses() {
		return clauses;
	}
	
	public void addSuccessorClause(String guard, String conditionId, 
			String edgeId, String preceedingEdgeId) {		
		Clause clause = new Clause();
		clause.body = guard;
		clause.test = conditionId;
		clause.id = edgeId;

		// Inserts at index 0, so clauses added this way end up in reverse call order.
		clauses.add(0, clause);
	}

	public void addPredecessorClause(String guard, String conditionId, 
			String edgeId, String succeedingEdgeId) {
		
		Clause clause = new Clause();
		clause.body = guard;
		clause.test = conditionId;
		clause.id = edgeId;
		
		// If no clause has the given edge id the new clause is dropped; breaking right after the
		// insert avoids iterating over the changed list.
		for(Clause c : clauses) {
			if(c.id.equals(succeedingEdgeId)) {
				int index = clauses.indexOf(c);
				clauses.add(index + 1, clause);						
				break;
			}
		}
	}

	
	public void addClause(String guard, String conditionId, 
			String edgeId, String preceedingEdgeId) {		
		Clause clause = new Clause();
		clause.body = guard;
		clause.test = conditionId;
		clause.id = edgeId;

		clauses.add(clause);
	}

	@Override
	public void validate() throws Exception {
	}
	
	public class Clause {
		public String body = "";
		public String test = "";
		public String id = "";
		
		public void setBody(String body) {
			if(body != null) {
				this.body = body;
			}
		}
		
		public void setTest(String test) {
			if(test != null) {
				this.test = test;
			}
		}
	}
	
}
