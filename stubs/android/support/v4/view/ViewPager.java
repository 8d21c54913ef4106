// Replacement for the outside Android support library's ViewPager:
// shows one page of its adapter at a time; a horizontal fling moves to the next or previous one.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int current;
	private Object page;
	private final GestureDetector flings;

	public interface OnPageChangeListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float offset);

		void onPageScrollStateChanged(int state);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				setCurrentItem(current + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null && page != null) {
			this.adapter.destroyItem(this, page);
		}
		page = null;
		this.adapter = adapter;
		if (adapter != null) {
			adapter.pager = this;
			setCurrentItem(current);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Shows the page at position, kept within the adapter's count. */
	public void setCurrentItem(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		boolean moved = position != current;
		// Keeps a single page. The old page is destroyed and a new one built even for the same
		// position, and no scroll callback ever fires. The library's ViewPager keeps neighbouring
		// pages alive and animates between them.
		if (page != null) {
			adapter.destroyItem(this, page);
		}
		current = position;
		page = adapter.instantiateItem(this, position);
		if (moved && listener != null) {
			listener.onPageSelected(position);
		}
	}

	public int getCurrentItem() {
		return current;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return flings.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return flings.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
