// Replacement for the outside image loader's ImageLoader (obfuscated member names kept), handing
// each call on to the served Universal Image Loader.
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
	private static final d_2 instance = new d_2();
	private final ImageLoader loader = ImageLoader.getInstance();

	/** getInstance */
	public static d_2 a() {
		return instance;
	}

	/** isInited */
	public boolean b() {
		return loader.isInited();
	}

	/** init */
	public void a(e_2 configuration) {
		loader.init(configuration.configuration);
	}

	/** displayImage */
	public void a(String uri, ImageView view, c_2 options, com.a.a.b.f.c listener) {
		loader.displayImage(uri, view, options.options, listener);
	}

	/** clearMemoryCache */
	public void c() {
		loader.clearMemoryCache();
	}

	/** clearDiskCache */
	public void d() {
		loader.clearDiskCache();
	}
}
