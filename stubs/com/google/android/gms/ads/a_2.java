// Stand-in for the outside ads service's AdListener (obfuscated names kept). Ads are not rebuilt.
package com.google.android.gms.ads;

public abstract class a_2 {
	/** onAdLoaded */
	public void a() {
	}

	/** onAdFailedToLoad */
	public void a(int errorCode) {
	}

	/** onAdClosed */
	public void c() {
	}
}
