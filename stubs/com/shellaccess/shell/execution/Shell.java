// Replacement for the outside root-shell library: a shell, sh or su, in
// which each command runs as a real process, its output collected, ended at the timeout.
package com.shellaccess.shell.execution;

import com.shellaccess.tools.RootAccess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class Shell {
	private static Shell last;
	private final boolean root;
	public boolean executing;
	/** Reading output. */
	public boolean reading;

	public Shell(boolean root) {
		this.root = root;
	}

	/** The shell last used. */
	public static synchronized Shell getLastShell() {
		return last;
	}

	/** What the shell is doing with the command, for the log. */
	public String getCommandStatus(ShellCommand command) {
		return (command.isFinished() ? "Finished: " : command.isExecuting() ? "Running: " : "Queued: ") + command.getCommand();
	}

	/** Runs the command in the background; it always finishes, within the timeout RootAccess.timeout. */
	public ShellCommand add(final ShellCommand command) {
		synchronized (Shell.class) {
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

	private String execute(ShellCommand command) {
		executing = true;
		try {
			final Process p = new ProcessBuilder(root ? "su" : "sh", "-c", command.getCommand()).redirectErrorStream(true).start();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			Thread reader = new Thread("shell-output") {
				@Override
				public void run() {
					reading = true;
					try (InputStream in = p.getInputStream()) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) {
							synchronized (out) {
								out.write(buf, 0, n);
							}
						}
					} catch (Exception ignored) {
					}
					reading = false;
				}
			};
			reader.start();
			boolean done = p.waitFor(RootAccess.timeout, TimeUnit.MILLISECONDS);
			if (!done) {
				p.destroyForcibly();
			}
			reader.join(1000);
			synchronized (out) {
				return out.toString() + (done ? "" : "Timeout after " + RootAccess.timeout + " ms");
			}
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		} finally {
			executing = false;
		}
	}
}
