// Replacement for the outside Android support library's ViewPager (obfuscated member names kept):
// shows one page of its adapter at a time; a horizontal fling moves to the next or previous one.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
	private s adapter;
	private e listener;
	private int current;
	private Object page;
	private final GestureDetector flings;

	public interface e {
		/** onPageSelected */
		void a(int position);

		/** onPageScrolled */
		void a(int position, float offset);

		/** onPageScrollStateChanged */
		void b(int state);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				b(current + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	/** setAdapter */
	public void a(s adapter) {
		if (this.adapter != null && page != null) {
			this.adapter.a(this, page);
		}
		page = null;
		this.adapter = adapter;
		if (adapter != null) {
			adapter.pager = this;
			b(current);
		}
	}

	/** setOnPageChangeListener */
	public void a(e listener) {
		this.listener = listener;
	}

	/** setCurrentItem */
	public void a(int position) {
		b(position);
	}

	/** setCurrentItem: shows the page at position, kept within the adapter's count */
	public void b(int position) {
		if (adapter == null || adapter.a() == 0) {
			return;
		}
		position = Math.max(0, Math.min(position, adapter.a() - 1));
		boolean moved = position != current;
		if (page != null) {
			adapter.a(this, page);
		}
		current = position;
		page = adapter.a(this, position);
		if (moved && listener != null) {
			listener.a(position);
		}
	}

	/** getCurrentItem */
	public int b() {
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
