/*
 * Holds the leaf states currently active in a simulation, with copying, iteration and order-free
 * equality. HsmSimulation2 adds and removes states as transitions run and hands out copies as
 * snapshots.
 */
package statediagram.simulator2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import statediagram.model.IState;

public class InnermostActiveStates implements Iterable<IState> {
  private Set<IState> innermostActive = null;
  
  public InnermostActiveStates() {
    innermostActive = new HashSet<IState>();
  }

  /**
   * Copies the set, not the states: both instances share the same IState objects, but adding or
   * removing in one leaves the other unchanged.
   */
  public InnermostActiveStates(InnermostActiveStates is) {
  	innermostActive = new HashSet<IState>();
  	for (Iterator iterator = is.innermostActive.iterator(); iterator.hasNext();) {
			IState istate = (IState) iterator.next();
			innermostActive.add(istate);			
		}
	}
	public void add(IState s) {
    innermostActive.add(s);
  }

  public void clear() {
    innermostActive.clear();
  }

  /**
   * Returns the live set, so changes made through it affect this instance.
   */
  public Set<IState> get() {
    return innermostActive;
  }

  public void remove(IState s) {
    innermostActive.remove(s);
  }

  /**
   * Space-separated state strings in HashSet iteration order, which is not guaranteed.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (Iterator iterator = innermostActive.iterator(); iterator.hasNext();) {
      IState s = (IState) iterator.next();
      sb.append(s.toString());
      if (iterator.hasNext()) {
        sb.append(" ");
      }
    }
    return sb.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((innermostActive == null) ? 0 : innermostActive.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() == obj.getClass()) {
      InnermostActiveStates ias = (InnermostActiveStates) obj;
      if (ias.get().size() != innermostActive.size()) {
				return false;
			}
      for (IState s : ias.get()) {
				if (!innermostActive.contains(s)) {
					return false;
				}
			}
      return true;
    }
    return false;
  }

	public Iterator<IState> iterator() {
		return innermostActive.iterator();
	}
}
