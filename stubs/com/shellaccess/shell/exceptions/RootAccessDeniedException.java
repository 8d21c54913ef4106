// Replacement for the outside root-shell library under its readable names: a thin subtype of com.b.a.a.a.
package com.shellaccess.shell.exceptions;

public class RootAccessDeniedException extends com.b.a.a.a {
	public RootAccessDeniedException(String message) {
		super(message);
	}
}
