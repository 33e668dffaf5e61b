/*
 * Stand-in for the Astah Java API, which no registry serves (see README.md, "Stand-ins"):
 * only the members that AstahApiParser and ActivityAstahParser call.
 */
package com.change_vision.jude.api.inf.exception;

public class LicenseNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseNotFoundException(String message) {
		super(message);
	}
}
