/*
 * Entry point pseudo state that also keeps a raw referenced id string, empty until it is set.
 */
package statediagram.model;

public class EntryPoint extends AbstractPseudoState {

	private static final long serialVersionUID = 1L;

	String refenrencedId = "";

	public EntryPoint() {
		super();
	}

	public void setRawReferencedId(String refId) {
		this.refenrencedId = refId;
	}

	public String getRawReferencedId() {
		return refenrencedId;
	}

}
