// Stand-in for the outside ads service's interstitial ad (obfuscated member names kept). Ads are
// not rebuilt: it loads nothing, so it is never loaded and never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class d {
	public d(Context context) {
	}

	/** setAdUnitId */
	public void a(String adUnitId) {
	}

	/** setAdListener */
	public void a(a_2 listener) {
	}

	/** loadAd */
	public void a(b_2 request) {
	}

	/** isLoaded */
	public boolean a() {
		return false;
	}

	/** show */
	public void b() {
	}
}
