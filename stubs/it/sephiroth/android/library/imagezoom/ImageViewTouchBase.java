// Replacement for the outside image-zoom library's ImageViewTouchBase (obfuscated member names
// kept): an ImageView with the display type a.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
	public enum a {
		/** Shrinks a bigger image to fit, leaves a smaller one as it is. */
		FIT_IF_BIGGER
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** setDisplayType */
	public void a(a type) {
		setScaleType(ScaleType.CENTER_INSIDE);
	}
}
