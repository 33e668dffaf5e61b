/*
 * Stores one route step: the innermost active states before and after a transition, and the event
 * that caused it. The string getters call toString on these fields, so a null field throws when
 * read.
 */
package statediagram.coverage;

import statediagram.simulator2.InnermostActiveStates;

public class RouteElement2 {
    private InnermostActiveStates from;
    private InnermostActiveStates to;
    private String event;

    /**
     * Package-private; Route2.add creates steps through this constructor.
     */
    RouteElement2(InnermostActiveStates from, InnermostActiveStates to, String event) {
        this.from = from;
        this.to = to;
        this.event = event;
    }

    /**
     * Copies only the references, so the copy and the original share the same state sets.
     */
    public RouteElement2(RouteElement2 e) {
        this.from = e.from;
        this.to = e.to;
        this.event = e.event;
    }

    public String getFrom() {
        return from.toString();
    }

    public InnermostActiveStates getFromInnermostActiveStates() {
        return from;
    }
    public InnermostActiveStates getToInnermostActiveStates() {
        return to;
    }

    public String getTo() {
        return to.toString();
    }

    public String getEvent() {
        return event.toString();
    }
}
