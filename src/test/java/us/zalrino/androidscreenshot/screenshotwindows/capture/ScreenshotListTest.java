package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screenshots list: the images of the screenshot folder, newest first, with the newest one's ratio. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotListTest {

	static File writeImage(String dir, String name, int w, int h, long modified) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		f.setLastModified(modified);
		return f;
	}

	@Test
	public void listsImagesNewestFirstWithTheNewestRatio() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String dir = ImageUtils.getScreenshotDir(context, new PrefsHelper(context));
		File old = writeImage(dir, "old.png", 20, 40, 1_000_000L);
		File newest = writeImage(dir, "new.png", 40, 20, 2_000_000L);
		new File(dir, "clip.gif").createNewFile();
		final ArrayList<String> got = new ArrayList<String>();
		final float[] ratio = new float[2];
		ScreenshotLoadThread thread = new ScreenshotLoadThread(context, dir, new ScreenshotLoadThread.LoadListener() {
			public void onStart() {}
			public void onLoaded(ArrayList<String> images, float wRatio, float hRatio) { got.addAll(images); ratio[0] = wRatio; ratio[1] = hRatio; }
			public void onFinished() {}
		});
		thread.start();
		thread.join();
		assertEquals(2, got.size());
		assertEquals(newest.getAbsolutePath(), got.get(0));
		assertEquals(old.getAbsolutePath(), got.get(1));
		assertEquals(2f, ratio[0], 0.01f);
	}
}
