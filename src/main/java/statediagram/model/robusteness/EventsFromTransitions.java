/*
 * Groups transitions by their event string in a TreeMap, so keys and their lists come back in
 * natural string order. One constructor builds its own lists from a given map; add appends a
 * transition to the list for its event and creates that list on first use.
 */
package statediagram.model.robusteness;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import statediagram.model.Transition;

/**
 * An instance of this class contains the 
 * mapping event-> transitions triggered by that event.
 * 
 */
public class EventsFromTransitions {

  /**
   * Map sorted by event name.
   */
  private Map<String,ArrayList<Transition>> event2Transitions = new TreeMap<String,ArrayList<Transition>>();
	
	/**
	 * Constructor
	 * @param map 
	 */
	public EventsFromTransitions(Map<String, ArrayList<Transition>> map)
	{
       for(final String key:map.keySet()){
    	   final ArrayList<Transition> newList = new ArrayList<Transition>();
    	   // Each list is rebuilt element by element, so later adds here do not change the
    	   // caller's lists, though the Transition objects are shared.
    	   for(final Transition t: map.get(key)){
    		   newList.add(t);
    	   }
    	   this.event2Transitions.put(key, newList); 
       }
	}
	
	public EventsFromTransitions()
	{
		
	}
	
	public Map<String,ArrayList<Transition>> getMap()
	{
	  // Returns the live map, so changes made through it change this instance.
	  return this.event2Transitions;	
	}
	
	public void add(final Transition transToAdd)
	{
       final String id = transToAdd.getEvent();
       final ArrayList<Transition> transitionsSet;
       // A TreeMap with natural ordering throws NullPointerException on a null key, so a
       // transition whose event is null fails here.
       if (this.event2Transitions.containsKey(id)) {
         transitionsSet = this.event2Transitions.get(transToAdd.getEvent());
       } else {
         transitionsSet = new ArrayList<Transition>();
         this.event2Transitions.put(transToAdd.getEvent(), transitionsSet);
       }
       transitionsSet.add(transToAdd);
	}
	
    /**
	 * Get the transitions for the event
	 * @param event
	 * @return
	 */
	public ArrayList<Transition> getTransitions(final String event)
	{
		// Returns null for an event with no transitions, not an empty list.
		return this.event2Transitions.get(event);
	}

	public Set<String> getKeys() {
		return this.event2Transitions.keySet();
	}
	
}
