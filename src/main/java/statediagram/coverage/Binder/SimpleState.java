/*
 * Tree node for SimpleGraph: a state id, the event that led to it, an optional simulation and a
 * public children list that SimpleGraph.addLeaf appends to directly.
 */
package statediagram.coverage.Binder;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.Model;
import statediagram.simulator.HsmSimulation;

public class SimpleState {
    private String id;
    private String event;
    private HsmSimulation simulation = null;
    public List<SimpleState> children = new ArrayList<SimpleState>();

    SimpleState(String id, String event) {
        this.id = id;
        this.event = event;
    }

    String getId() {
        return id;
    }

    String getEvent() {
        return event;
    }

    public String toString(Model model) {
        // Resolves the id through the model every time the node is printed.
        return model.getStateFromId(id).toString();
    }

    public HsmSimulation getSimulation() {
        return simulation;
    }

    public void setSimulation(HsmSimulation simulation) {
        this.simulation = simulation;
    }

}
