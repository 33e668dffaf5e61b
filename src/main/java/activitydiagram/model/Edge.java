/*
 * A directed edge between two node ids with an optional guard text; its endpoints can be moved to
 * another node, as the action merging does.
 */
package activitydiagram.model;

public class Edge {
 private String id = null;
 private String source = null;
 private String target = null;
 private String guard = null;

 public Edge(String id, String source, String target) {
  // If any argument is null or empty the constructor returns early and every field stays null.
  if(id == null || source == null || target == null ||
    id.length() == 0 || source.length() == 0 || target.length() == 0) {
   return;
  }

  this.id = new String(id);
  this.source = new String(source);
  this.target = new String(target);
 }

 public String getId() {
  return id;
 }

 public String getSource() {
  return source;
 }

 public String getTarget() {
  return target;
 }

 public String getGuard() {
  return guard;
 }

 /**
  * An empty guard counts as no guard, the same as null.
  */
 public boolean hasGuard() {
  if(guard == null) {
   return false;
  }

  if(guard.length() == 0) {
   return false;
  }

  return true;
 }

 public void setGuard(String newGuard) {
  guard = newGuard;
 }

 public String toString() {
  StringBuffer ret = new StringBuffer();
  ret.append("Edge from " + source + " ---> " + target);
  if(hasGuard()) 
 {
   ret.append("[" + guard + "]\n");
   } else {
   ret.append("\n");
   }
  return ret.toString(); 
 }
 
 /**
  * The id must be non-null, since copying it with new String throws otherwise.
  */
 public void setSourceNodeId(String id) {
	 this.source = new String( id );
 }
 
 public void setTargetNodeId(String id) {
	 this.target = new String( id );
 }
}
