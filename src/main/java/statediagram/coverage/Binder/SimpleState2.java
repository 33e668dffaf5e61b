/*
 * Tree node for SimpleGraph2 holding a simulated configuration, the event that reached it and an
 * integer id that SimpleGraph2.addLeaf matches to find parents; children are added through
 * addChild.
 */
package statediagram.coverage.Binder;

import java.util.ArrayList;
import java.util.List;

import statediagram.simulator2.InnermostActiveStates;

public class SimpleState2 {
    private String event;
    private List<SimpleState2> children = new ArrayList<SimpleState2>();
    private int id;
    public InnermostActiveStates innermostActiveStates= null;

    SimpleState2(InnermostActiveStates nfto, String event, int id) {
        this.innermostActiveStates = nfto;
        this.event = event;
        this.id = id;
    }

    InnermostActiveStates getInnermostActiveStates() {
        return innermostActiveStates;
    }

    int getId() {
        return id;
    }

    String getEvent() {
        return event;
    }


    List<SimpleState2> getChildren(){
        return children;
    }
    void addChild(SimpleState2 newChild) {
        children.add(newChild);
    }



    @Override
    public String toString() {
        // Text for both printed lines and Graphviz labels comes from the configuration.
        return  innermostActiveStates.toString();
    }

}
