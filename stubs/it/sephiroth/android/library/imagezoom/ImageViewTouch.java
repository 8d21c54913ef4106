// Replacement for the outside image-zoom library's ImageViewTouch (obfuscated member names kept):
// shows the image fitted and reports a single tap to its listener c.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ImageViewTouch extends ImageViewTouchBase {
	private c tapListener;
	private final GestureDetector taps;

	public interface c {
		/** onSingleTapConfirmed */
		void a();
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				if (tapListener != null) {
					tapListener.a();
				}
				return true;
			}
		});
	}

	/** Resets the zoom: the image is always shown unzoomed. */
	public void d() {
	}

	/** setSingleTapListener */
	public void a(c listener) {
		tapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return taps.onTouchEvent(event);
	}
}
