// Replacement for the outside root-shell library under its readable names: a thin subtype of com.b.b.a_2.
package com.shellaccess.tools;

import com.b.b.a_2;

public class RootAccess extends a_2 {
	public static boolean isAccessGiven() {
		return b();
	}

	public static com.b.a.b.b getShell(boolean root) throws com.b.a.a.a {
		return a(root);
	}
}
