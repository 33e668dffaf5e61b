package statediagram.simulator.json;

/**
 * One entry of the "objects" list of Graphviz JSON output (a node or a cluster). The field names
 * are the JSON keys; rect is filled afterwards by GraphvizJsonParser.
 */
public class StateObject {
	public String name;
	public String bb;
	public String pos;
	public String height;
	public String width;
	public Rect rect;
}
