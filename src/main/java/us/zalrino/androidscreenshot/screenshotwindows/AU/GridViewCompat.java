/*
 * A GridView subclass with only the two-argument constructor, so it can be inflated from layout
 * XML.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The screenshots grid: a platform GridView, which has every member the list uses. */
public class GridViewCompat extends GridView {
	public GridViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
