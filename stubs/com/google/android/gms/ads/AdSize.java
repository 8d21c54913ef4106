// Stand-in for the outside ads service's AdSize.
package com.google.android.gms.ads;

public class AdSize {
	/** The banner size. */
	public static final AdSize BANNER = new AdSize();
}
