/*
 * Stand-in for the Astah Java API, which no registry serves (see README.md, "Stand-ins"):
 * only the members that AstahApiParser and ActivityAstahParser call.
 */
package com.change_vision.jude.api.inf;

import com.change_vision.jude.api.inf.project.ProjectAccessor;

/**
 * Entry point of the stand-in. It hands out one ProjectAccessor, which reads the stand-in's own
 * XML project files (format: see ProjectAccessor).
 */
public class AstahAPI {

	private static final AstahAPI INSTANCE = new AstahAPI();

	private final ProjectAccessor projectAccessor = new ProjectAccessor();

	private AstahAPI() {
	}

	/** ClassNotFoundException is declared for the callers; the stand-in never throws it. */
	public static AstahAPI getAstahAPI() throws ClassNotFoundException {
		return INSTANCE;
	}

	public ProjectAccessor getProjectAccessor() {
		return projectAccessor;
	}
}
