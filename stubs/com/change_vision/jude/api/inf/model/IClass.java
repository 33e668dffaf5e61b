/*
 * Stand-in for the Astah Java API, which no registry serves (see README.md, "Stand-ins"):
 * only the members that AstahApiParser and ActivityAstahParser call.
 */
package com.change_vision.jude.api.inf.model;

public interface IClass extends INamedElement {
	IOperation[] getOperations();
}
