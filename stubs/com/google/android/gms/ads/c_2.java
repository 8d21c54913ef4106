// Stand-in for the outside ads service's AdSize (obfuscated names kept).
package com.google.android.gms.ads;

public class c_2 {
	/** The banner size. */
	public static final c_2 g = new c_2();
}
