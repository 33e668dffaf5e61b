/*
 * An ArrayList of ConnectionPoint entries with no added behaviour.
 */
package statediagram.model;

import java.util.ArrayList;

public class ConnectionPoints extends ArrayList<ConnectionPoint> {

}
