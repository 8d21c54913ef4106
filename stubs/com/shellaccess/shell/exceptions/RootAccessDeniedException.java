// Replacement for the outside root-shell library: root access was refused.
package com.shellaccess.shell.exceptions;

public class RootAccessDeniedException extends Exception {
	public RootAccessDeniedException(String message) {
		super(message);
	}
}
