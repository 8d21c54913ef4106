// Stand-in for the outside ads service's banner view (obfuscated member names kept). Ads are not
// rebuilt: it is an empty view that loads nothing and never reports an ad as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/** No ad: it takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** setAdUnitId */
	public void a(String adUnitId) {
	}

	/** setAdSize */
	public void a(c_2 size) {
	}

	/** setAdListener */
	public void a(a_2 listener) {
	}

	/** loadAd */
	public void a(b_2 request) {
	}

	/** pause */
	public void b() {
	}

	/** resume */
	public void c() {
	}

	/** destroy */
	public void a() {
	}
}
