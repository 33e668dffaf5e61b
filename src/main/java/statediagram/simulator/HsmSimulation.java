package statediagram.simulator;

import statediagram.simulator2.HsmSimulation2;

/**
 * The simulator type held by the coverage helper SimpleState.
 */
public class HsmSimulation extends HsmSimulation2 {
}
