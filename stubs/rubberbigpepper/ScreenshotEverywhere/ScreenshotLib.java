// Stand-in for the outside native screenshot library (copied from res/raw/libscreenshotlib).
// That device code cannot be had: the library given is no shared object, so loadLibrary fails plainly.
package rubberbigpepper.ScreenshotEverywhere;

public class ScreenshotLib {
	public static void loadLibrary(String path) {
		System.load(path);
	}

	public static native int[] TakeScreenshot(String framebuffer, String tmpFile);
}
