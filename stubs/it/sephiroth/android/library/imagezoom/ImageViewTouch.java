// Replacement for the outside image-zoom library's ImageViewTouch:
// shows the image fitted; a two-finger pinch zooms it about the fingers (from fitted up to four
// times), one finger moves a zoomed image, and a single tap is reported to its listener.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {
	private OnImageViewTouchSingleTapListener tapListener;
	private final GestureDetector taps;
	private final ScaleGestureDetector pinch;
	/** The user's zoom and move, over the fitted image. */
	private final Matrix zoom = new Matrix();
	private final float[] values = new float[9];

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No double-tap or fling handler is set, so a double tap does not zoom and a fling does
		// not glide the image, unlike the library, which does both.
		taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
				zoom.postTranslate(-distanceX, -distanceY);
				show();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				if (tapListener != null) {
					tapListener.onSingleTapConfirmed();
				}
				return true;
			}
		});
		pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = scale();
				float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
				zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				show();
				return true;
			}
		});
	}

	/** Resets the zoom: the image is shown fitted again. */
	public void resetZoom() {
		zoom.reset();
		show();
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		tapListener = listener;
	}

	/** The zoom over the fitted image: 1 when fitted. */
	private float scale() {
		zoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		show();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pinch.onTouchEvent(event);
		// While zoomed, a move is the image's and not the pager's.
		getParent().requestDisallowInterceptTouchEvent(scale() > 1f);
		return taps.onTouchEvent(event) || pinch.isInProgress();
	}

	/** Fits the image as the display type asks, then applies the zoom, kept over the whole view. */
	private void show() {
		Drawable drawable = getDrawable();
		if (zoom == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		float scale = scale();
		values[Matrix.MTRANS_X] = Math.max(getWidth() * (1f - scale), Math.min(0f, values[Matrix.MTRANS_X]));
		values[Matrix.MTRANS_Y] = Math.max(getHeight() * (1f - scale), Math.min(0f, values[Matrix.MTRANS_Y]));
		zoom.setValues(values);
		float fit = Math.min(1f, Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight()));
		Matrix matrix = new Matrix();
		matrix.setScale(fit, fit);
		matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
		matrix.postConcat(zoom);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}
}
