package statediagram.coverage;

import codegen.Configuration;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.IState;
import statediagram.model.Model;

/**
 * Holds the states used as a table axis and selects the table writer.
 */
public class StateTable {
    protected List<IState> statesOnXAxis = new ArrayList<IState>();

    public enum Type {
        StateState,  /* x axis are states and y axis are states as well */
        EventState,  /* x axis are events and y axis are states */
        StateEvent
    }
    public enum OutputType {
        EXCEL,
        CSV
    }


    /**
     * Only EXCEL is supported. CSV and null both throw IllegalArgumentException.
     */
    public StateTableInterface getTableWriter(StateTable.OutputType type) throws Exception {
        if (type == OutputType.EXCEL) {
            return new StateTableExcel();
        } else {
            throw new IllegalArgumentException("Not supported State-Table Writer requested!");
        }
    }

    /**
     * Appends non-initial states from the root nodes down to the great-grandchildren, each parent
     * before its children. Deeper states are left out. The list is not cleared first, so a second
     * call adds every state again.
     */
    protected void createStateList(Model model) {
        // all states except initial ones, down to level 3, go on the x axis
        for (IState state : model.getTree().getRootNodes()) {  // level 0 (root)
            if (!state.isInitial())
                statesOnXAxis.add(state);
            for (IState child : state.getChildren()) {  // level 1
                if (!child.isInitial())
                    statesOnXAxis.add(child);
                for (IState grandChild : child.getChildren()) { // level 2
                    if (!grandChild.isInitial())
                        statesOnXAxis.add(grandChild);
                    for (IState ggchild : grandChild.getChildren()) {  // level 3
                        if (!ggchild.isInitial())
                            statesOnXAxis.add(ggchild);
                    }
                }
            }
        }
        if (Configuration.getInstance().isDebug()) {
            System.out.println("StateTable::States on X-Axis:");
            // Names are printed with a trailing comma each and no final newline.
            for (IState s : statesOnXAxis) {
                System.out.print(s.getName() + ",");
            }
        }
    }

    protected String lineEnd() {
        return "\n";
    }
}
