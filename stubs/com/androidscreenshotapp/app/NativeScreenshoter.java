// Stand-in for the outside native screen reader (the framebuffer library copied from res/raw/libhellojni).
// That device code cannot be had: the library given is no shared object, so loadLibrary fails plainly.
package com.androidscreenshotapp.app;

public class NativeScreenshoter {
	public static void loadLibrary(String path) {
		System.load(path);
	}

	public static native String stringFromJNI();

	public static native byte[] getScreenshotBuffer();

	public static native int isRootRequired();
}
