// Replacement for the outside image loader's configuration and its builder (obfuscated member
// names kept) over the served Universal Image Loader's.
package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class e_2 {
	final ImageLoaderConfiguration configuration;

	e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class a {
		private final ImageLoaderConfiguration.Builder builder;

		public a(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		/** denyCacheImageMultipleSizesInMemory */
		public a a() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** diskCacheFileNameGenerator */
		public a a(com.a.a.a.a.b.c generator) {
			builder.diskCacheFileNameGenerator(generator);
			return this;
		}

		/** tasksProcessingOrder */
		public a a(com.a.a.b.a.g order) {
			builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
			return this;
		}

		/** build */
		public e_2 b() {
			return new e_2(builder.build());
		}
	}
}
