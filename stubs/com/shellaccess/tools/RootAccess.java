// Replacement for the outside root-shell library: its entry point, which hands out a plain or a
// root shell and holds the command timeout.
package com.shellaccess.tools;

import android.util.Log;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.Shell;
import com.shellaccess.shell.execution.ShellCommand;

public class RootAccess {
	/** Timeout of a command, in milliseconds. */
	public static int timeout = 20000;
	private static final Shell shell = new Shell(false);
	private static final Shell rootShell = new Shell(true);

	/** The shell; a root one only where su grants root, else RootAccessDeniedException. */
	public static Shell getShell(boolean root) throws RootAccessDeniedException {
		if (!root) {
			return shell;
		}
		if (!isAccessGiven()) {
			throw new RootAccessDeniedException("Root access denied");
		}
		return rootShell;
	}

	/** Does su run a command as root here? */
	public static boolean isAccessGiven() {
		ShellCommand id = new ShellCommand("id");
		rootShell.add(id);
		synchronized (id) {
			while (!id.isFinished()) {
				try {
					id.wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return id.toString().contains("uid=0");
	}

	public static void log(String message) {
		Log.d("shell", message);
	}
}
