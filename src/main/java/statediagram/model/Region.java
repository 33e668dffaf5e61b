package statediagram.model;

import java.util.UUID;

/**
 * One orthogonal region of a state. A region is a model of its own: it has its own state tree
 * (with a root state named "root") and its own transition list. Its name goes verbatim into the
 * generated code (state variables, handler and trace function names).
 */
public class Region extends Model implements Comparable<Region> {

	private static final long serialVersionUID = 2981409718240569417L;

	private String name = "";
	private String id = UUID.randomUUID().toString();
	private String note = "";
	private State parent;
	private boolean drawInSeparateDiagram = false;

	public Region(State parent, Model rootModel) {
		super();
		this.parent = parent;
		this.rootModel = rootModel;
		this.tree = new Tree();
		this.isRegion = true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean hasNote() {
		return note != null && note.length() > 0;
	}

	public State getParent() {
		return parent;
	}

	public boolean getDrawInSeparateDiagram() {
		return drawInSeparateDiagram;
	}

	public void setDrawInSeparateDiagram(boolean drawInSeparateDiagram) {
		this.drawInSeparateDiagram = drawInSeparateDiagram;
	}

	/**
	 * Regions are ordered by name.
	 */
	@Override
	public int compareTo(Region other) {
		String n1 = (name == null) ? "" : name;
		String n2 = (other.name == null) ? "" : other.name;
		return n1.compareTo(n2);
	}

	@Override
	public String toString() {
		return name;
	}
}
