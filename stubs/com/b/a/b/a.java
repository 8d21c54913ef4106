// Replacement for the outside root-shell library (obfuscated names kept): a command of one or
// more shell lines; toString() is its collected output once it has finished.
package com.b.a.b;

public class a {
	final String[] lines;
	final StringBuilder output = new StringBuilder();
	boolean executing;
	boolean finished;

	public a(String... lines) {
		this.lines = lines;
	}

	/** Has it finished (run to its end, failed or timed out)? */
	public final synchronized boolean d() {
		return finished;
	}

	/** Is it running? */
	public final synchronized boolean c() {
		return executing;
	}

	/** Its command text. */
	public final String b() {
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
