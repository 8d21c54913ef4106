// Replacement for the outside root-shell library (obfuscated names kept): its entry point,
// which hands out a plain or a root shell and holds the command timeout.
package com.b.b;

import android.util.Log;

import com.b.a.b.b;

public class a_2 {
	/** Timeout of a command, in milliseconds. */
	public static int c = 20000;
	private static final b shell = new b(false);
	private static final b rootShell = new b(true);

	/** The shell; a root one only where su grants root, else com.b.a.a.a. */
	public static b a(boolean root) throws com.b.a.a.a {
		if (!root) {
			return shell;
		}
		if (!b()) {
			throw new com.b.a.a.a("Root access denied");
		}
		return rootShell;
	}

	/** Does su run a command as root here? */
	public static boolean b() {
		com.b.a.b.a id = new com.b.a.b.a("id");
		rootShell.a(id);
		synchronized (id) {
			while (!id.d()) {
				try {
					id.wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return id.toString().contains("uid=0");
	}

	public static void a(String message) {
		Log.d("shell", message);
	}
}
