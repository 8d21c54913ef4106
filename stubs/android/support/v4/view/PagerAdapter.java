// Replacement for the outside Android support library's PagerAdapter, feeding ViewPager.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	ViewPager pager;

	public abstract void destroyItem(ViewGroup container, Object object);

	public abstract int getCount();

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Only rebuilds the shown page; the library notifies observers.
	 */
	public void notifyDataSetChanged() {
		if (pager != null) {
			pager.setCurrentItem(pager.getCurrentItem());
		}
	}
}
