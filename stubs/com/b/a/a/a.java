// Replacement for the outside root-shell library (obfuscated names kept): root access was refused.
package com.b.a.a;

public class a extends Exception {
	public a(String message) {
		super(message);
	}
}
