/*
 * Prints detected loops to standard output. Each loop holds one or more connections, and each
 * connection is a chain of transitions. A connection is printed as the name of its first
 * transition's source state, followed by its events joined with arrows. Loops are numbered from
 * one.
 */
package statediagram.coverage;

import java.util.ArrayList;
import java.util.List;

import statediagram.coverage.loopDetector.MatrixElement;
import statediagram.model.IState;
import statediagram.model.Model;
import statediagram.model.Transition;

public class LoopWriter {
    /**
     * Prints a list of loops to the console.
     *
     * @param fileName not used
     * @param loops the detected loops
     * @param model the model used to look up state names
     */
    public final void write(String fileName, List<MatrixElement> loops, Model model) {
        int i = 1;


        System.out.println("Note: the loop detection algorithm is new and still in beta phase. If you detect any problems please issue a bug report.");

        for (MatrixElement loop : loops) {
            // Loops without connections are skipped and do not use up a number, so the printed
            // numbers stay consecutive.
            if (loop.getConnections().size() == 0) {
                continue;
            }

            System.out.println("Loop nr." + i);

            for (ArrayList<Transition> connection : loop.getConnections()) {
                // Every connection must hold at least one transition, because get(0) throws on an
                // empty list.
                IState startState = model.getStateFromId(connection.get(0).getFromId());
                System.out.println("Using the following transtions starting from " + startState.getName() + ":");
                int j = 0;
                for (j = 0; j < connection.size(); ++j) {
                    System.out.print(connection.get(j).getEvent());

                    // No arrow follows the last event, so the events a, b, c print as "a -> b ->
                    // c".
                    if (j != connection.size() - 1) {
                        System.out.print(" -> ");
                    }
                }
                System.out.println("\n\n");
            }
            ++i;
        }
    }
}
