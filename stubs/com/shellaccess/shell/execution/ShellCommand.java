// Replacement for the outside root-shell library under its readable names: a thin subtype of com.b.a.b.a.
package com.shellaccess.shell.execution;

public class ShellCommand extends com.b.a.b.a {
	public ShellCommand(String... lines) {
		super(lines);
	}
}
