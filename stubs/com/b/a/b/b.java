// Replacement for the outside root-shell library (obfuscated names kept): a shell, sh or su, in
// which each command runs as a real process, its output collected, ended at the timeout.
package com.b.a.b;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class b {
	private static b last;
	private final boolean root;
	/** Executing. */
	public boolean b_3;
	/** Reading output. */
	public boolean c;

	public b(boolean root) {
		this.root = root;
	}

	/** The shell last used. */
	public static synchronized b b() {
		return last;
	}

	/** What the shell is doing with the command, for the log. */
	public String b(a command) {
		return (command.d() ? "Finished: " : command.c() ? "Running: " : "Queued: ") + command.b();
	}

	/** Runs the command in the background; it always finishes, within the timeout com.b.b.a_2.c. */
	public a a(final a command) {
		synchronized (b.class) {
			last = this;
		}
		synchronized (command) {
			command.executing = true;
		}
		new Thread("shell") {
			@Override
			public void run() {
				command.finish(execute(command));
			}
		}.start();
		return command;
	}

	public void add(a command) {
		a(command);
	}

	private String execute(a command) {
		b_3 = true;
		try {
			final Process p = new ProcessBuilder(root ? "su" : "sh", "-c", command.b()).redirectErrorStream(true).start();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			Thread reader = new Thread("shell-output") {
				@Override
				public void run() {
					c = true;
					try (InputStream in = p.getInputStream()) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) {
							synchronized (out) {
								out.write(buf, 0, n);
							}
						}
					} catch (Exception ignored) {
					}
					c = false;
				}
			};
			reader.start();
			boolean done = p.waitFor(com.b.b.a_2.c, TimeUnit.MILLISECONDS);
			if (!done) {
				p.destroyForcibly();
			}
			reader.join(1000);
			synchronized (out) {
				return out.toString() + (done ? "" : "Timeout after " + com.b.b.a_2.c + " ms");
			}
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		} finally {
			b_3 = false;
		}
	}
}
