/*
 * Holds one path through the diagram as an ordered list of steps. Each step records the active
 * states before and after a trigger. Routes are extended with add and can be copied to branch off
 * a shared prefix.
 */
package statediagram.coverage;

import java.util.ArrayList;
import java.util.List;

import statediagram.simulator2.InnermostActiveStates;

/**
 * A class to handle a single route.
 */
public class Route2 {
    private ArrayList<RouteElement2> route = null;

    /**
     * A null source gives an empty route. A copy creates new step objects but shares their state
     * sets with the source.
     */
    public Route2(Route2 r) {
        route = new ArrayList<RouteElement2>();
        if (r != null) {
            for (RouteElement2 e : r.getRoute()) {
                route.add(new RouteElement2(e));
            }
        }
    }

    public final void add(String trigger, InnermostActiveStates fromStates, InnermostActiveStates toStates) {
        route.add(new RouteElement2(fromStates, toStates, trigger));
    }

    /**
     * Returns the live list, so changes made through it alter this route.
     */
    public final List<RouteElement2> getRoute() {
        return route;
    }

    public void clear() {
        route.clear();
    }
    
    @Override
    public final String toString() {
        // The hash code labels the route. Steps print as "A->B , B->C , ", with a trailing
        // separator after the last step.
        String ret = "Id=" + hashCode() + " ";
        for (RouteElement2 e : route) {
            ret += e.getFrom() + "->" + e.getTo() + " , ";
        }
        return ret;
    }
}
