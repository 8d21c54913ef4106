// Replacement for the outside root-shell library: a command of one or
// more shell lines; toString() is its collected output once it has finished.
package com.shellaccess.shell.execution;

public class ShellCommand {
	final String[] lines;
	final StringBuilder output = new StringBuilder();
	boolean executing;
	boolean finished;

	public ShellCommand(String... lines) {
		this.lines = lines;
	}

	/** Has it finished (run to its end, failed or timed out)? */
	public final synchronized boolean isFinished() {
		return finished;
	}

	/** Is it running? */
	public final synchronized boolean isExecuting() {
		return executing;
	}

	/** Its command text. */
	public final String getCommand() {
		return String.join("\n", lines);
	}

	@Override
	public synchronized String toString() {
		return output.toString();
	}

	synchronized void finish(String text) {
		output.append(text);
		executing = false;
		finished = true;
		notifyAll();
	}
}
