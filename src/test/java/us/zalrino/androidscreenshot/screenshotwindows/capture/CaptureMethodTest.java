package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import com.shellaccess.tools.RootAccess;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Capturing with a set method, as the detection and the service call ScreenshotUtil. */
@RunWith(RobolectricTestRunner.class)
public class CaptureMethodTest {
	final Context context = RuntimeEnvironment.getApplication();
	final String dir = ImageUtils.getTempDir(context, new PrefsHelper(context));

	@Test
	public void screencapThroughTheShellEndsInItsOwnErrorWithNoScreenBinary() {
		String[] result = ScreenshotUtil.captureWithMethod(context, "noroot6", dir, "noroot6.png", "png", null);
		assertEquals("err", result[0]);
		assertTrue(result[1], result[1].equals("The screenshot was not created.") || result[1].equals("The file size is not valid."));
		assertFalse(new File(dir, "noroot6.png").exists());
	}

	@Test
	public void mediaProjectionWithoutConsentWritesTheLauncherIcon() {
		String[] result = ScreenshotUtil.captureWithMethod(context, "noroot17", dir, "noroot17.png", "png", null);
		assertArrayEquals(new String[] {"ok", "", ""}, result);
		assertNotNull(BitmapFactory.decodeFile(dir + "noroot17.png"));
	}

	@Test
	public void rootMethodsAreListedOnlyWhereSuGrantsRoot() {
		ArrayList<String> methods = ScreenshotUtil.listCaptureMethods();
		assertEquals(RootAccess.isAccessGiven(), methods.contains("root10"));
		assertTrue(methods.contains("noroot17"));
	}
}
