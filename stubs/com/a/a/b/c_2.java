// Replacement for the outside image loader's display options and their builder (obfuscated member
// names kept) over the served Universal Image Loader's. d(), e() and f() keep its defaults.
package com.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	public static class a {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** cacheInMemory */
		public a a() {
			builder.cacheInMemory(true);
			return this;
		}

		/** resetViewBeforeLoading */
		public a b() {
			builder.resetViewBeforeLoading(true);
			return this;
		}

		/** considerExifParams */
		public a c() {
			builder.considerExifParams(true);
			return this;
		}

		public a d() {
			return this;
		}

		public a e() {
			return this;
		}

		public a f() {
			return this;
		}

		/** bitmapConfig */
		public a a(Bitmap.Config config) {
			builder.bitmapConfig(config);
			return this;
		}

		/** displayer */
		public a a(com.a.a.b.c.b displayer) {
			builder.displayer(displayer);
			return this;
		}

		/** build */
		public c_2 g() {
			return new c_2(builder.build());
		}
	}
}
