/*
 * Junction pseudo state that adds nothing to the inherited transition id lists.
 */
package statediagram.model;

public class Junction extends AbstractPseudoState {

	private static final long serialVersionUID = 1L;

	public Junction() {
		super();
	}


}
