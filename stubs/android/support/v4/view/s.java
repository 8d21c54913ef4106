// Replacement for the outside Android support library's PagerAdapter (obfuscated member names
// kept), feeding ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class s {
	ViewPager pager;

	/** destroyItem */
	public abstract void a(ViewGroup container, Object object);

	/** getCount */
	public abstract int a();

	/** instantiateItem */
	public abstract Object a(ViewGroup container, int position);

	/** isViewFromObject */
	public abstract boolean a(View view, Object object);

	/** notifyDataSetChanged */
	public void b() {
		if (pager != null) {
			pager.b(pager.b());
		}
	}
}
