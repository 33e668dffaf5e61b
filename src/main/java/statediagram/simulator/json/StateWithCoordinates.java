package statediagram.simulator.json;

/**
 * A state's name with its pixel box in the diagram image: one entry of the click map.
 */
public class StateWithCoordinates {
	public String name;
	public Rect rect;

	public StateWithCoordinates(String name, Rect rect) {
		this.name = name;
		this.rect = rect;
	}
}
