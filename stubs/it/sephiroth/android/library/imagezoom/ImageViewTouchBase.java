// Replacement for the outside image-zoom library's ImageViewTouchBase: an ImageView
// with a display type.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
	public enum DisplayType {
		/** Shrinks a bigger image to fit, leaves a smaller one as it is. */
		FIT_IF_BIGGER
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisplayType(DisplayType type) {
		// The type is ignored here, unlike the library, which fits the image by it.
		setScaleType(ScaleType.CENTER_INSIDE);
	}
}
