// Replacement for the outside image loader's loading listener (obfuscated names kept) over the
// served Universal Image Loader's: a() started, b() failed, c() complete.
package com.a.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public abstract class c extends SimpleImageLoadingListener {
	public abstract void a();

	public abstract void b();

	public abstract void c();

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		a();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		b();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		c();
	}
}
