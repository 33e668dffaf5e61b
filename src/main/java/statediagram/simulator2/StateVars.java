/*
 * Maps a composite state's or region's name to its active child state. A TreeMap is used so
 * toString lists names in sorted order. The simulator reads it to follow the active path and
 * writes it on every entry and exit.
 */
package statediagram.simulator2;

import java.util.Map;
import java.util.TreeMap;

import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Region;

class StateVars {
  private Map<String, IState> stateVars = null;
  StateVars() {
    stateVars = new TreeMap<String, IState>();
  }
  StateVars(StateVars vars) {
  	this.stateVars = new TreeMap<String, IState>();
  	for (String s : vars.stateVars.keySet()) {
			this.stateVars.put(new String(s), vars.stateVars.get(s));			
		}
	}
	public IState get(String s) {
    return stateVars.get(s);
  }

  public void put(String s, IState i) {
    stateVars.put(s, i);
  }

  public void remove(String s) {
    stateVars.remove(s);
  }

  /**
   * A top-level state in a region has a parent named root, so when m is a Region the region's name
   * becomes the key, keeping regions apart from the model root.
   */
  protected void update(String where, IState to, Model m, int tabs) {
    String s = where;
    if (where.equals("root") && m instanceof Region) {
      s = ((Region) m).getName();
    }
    trace("::updateStateVar of " + s + " to " + to.getName(), tabs);
    stateVars.remove(s);
    stateVars.put(s, to);
  }

  
  /**
   * If any line fails, for example a name mapped to null, the whole result is empty.
   */
  public String toString() {
    String s = "";
    try {
      for (String x : stateVars.keySet()) {
        s += x + " is " + stateVars.get(x).getName() + "\n";
      }
      return s;
    } catch (Exception e) {
      return "";
    }
  }
  
	void trace(String msg, int tabs) {
	}
}
