// Stand-in for the outside ads service's AdRequest and its builder (obfuscated names kept).
package com.google.android.gms.ads;

public class b_2 {
	public static class a {
		/** build */
		public b_2 a() {
			return new b_2();
		}
	}
}
