/*
 * Stand-in for the Astah Java API, which no registry serves (see README.md, "Stand-ins"):
 * only the members that AstahApiParser and ActivityAstahParser call.
 */
package com.change_vision.jude.api.inf.model;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;

public interface IState extends IVertex {
	String getEntry();
	String getExit();
	String getDoActivity();
	ITransition[] getInternalTransitions();
	IStateMachine getSubmachine();
	int getRegionSize();
	IVertex[] getSubvertexes();
	IVertex[] getSubvertexes(int index) throws InvalidUsingException;
}
