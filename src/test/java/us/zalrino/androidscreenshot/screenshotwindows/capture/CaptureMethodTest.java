/*
 * Calls CaptureMethods.captureWithMethod directly for single methods and checks the three strings
 * it returns: the status "ok" or "err", a message, and a third entry that is empty in every case
 * checked here. Every capture writes into the temp folder from ImageUtils.getTempDir. Other tests
 * check which methods are listed, the permissions of the copied absel file, that a vendor capture
 * activity is started, and that ScreenshotCapture gives up on a file removed before it could be
 * read.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.FileObserver;
import com.shellaccess.tools.RootAccess;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Capturing with a set method, as the detection and the service call CaptureMethods. */
@RunWith(RobolectricTestRunner.class)
public class CaptureMethodTest {
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Resolved once per test instance. File names are appended to it directly, so the path ends
	 * with a separator.
	 */
	final String dir = ImageUtils.getTempDir(context, new PrefsHelper(context));

	@Test
	public void screencapThroughTheShellEndsInItsOwnErrorWithNoScreenBinary() {
		// On a host without a screen capture binary the method must fail with one of two messages,
		// either of which is accepted, and must leave no file behind.
		String[] result = CaptureMethods.captureWithMethod(context, "noroot6", dir, "noroot6.png", "png", null);
		assertEquals("err", result[0]);
		assertTrue(result[1], result[1].equals("The screenshot was not created.") || result[1].equals("The file size is not valid."));
		assertFalse(new File(dir, "noroot6.png").exists());
	}

	@Test
	public void mediaProjectionWithoutConsentWritesTheLauncherIcon() {
		String[] result = CaptureMethods.captureWithMethod(context, "noroot17", dir, "noroot17.png", "png", null);
		// Without the user's consent this method still reports plain success and writes a
		// decodable image.
		assertArrayEquals(new String[] {"ok", "", ""}, result);
		assertNotNull(BitmapFactory.decodeFile(dir + "noroot17.png"));
	}

	@Test
	public void rootMethodsAreListedOnlyWhereSuGrantsRoot() {
		ArrayList<String> methods = CaptureMethods.listCaptureMethods();
		// The root method is listed exactly when su access is given, so the test holds on rooted
		// and unrooted hosts alike.
		assertEquals(RootAccess.isAccessGiven(), methods.contains("root10"));
		assertTrue(methods.contains("noroot17"));
	}

	@Test
	public void abselIsCopiedWritableByTheAppAlone() throws Exception {
		// The capture result is ignored. Only the side effect is checked: absel copied into the
		// files folder with no write permission for others.
		CaptureMethods.captureWithMethod(context, "noroot3", dir, "noroot3.png", "png", null);
		File binary = new File(context.getFilesDir(), "absel");
		assertFalse(Files.getPosixFilePermissions(binary.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void launchedBinariesThatWriteNoFileEndInTheirOwnError() {
		for (String method : new String[] {"noroot7", "noroot8"}) {
			String[] result = CaptureMethods.captureWithMethod(context, method, dir, method + ".png", "png", null);
			// Both methods return the generic error string with code (1) and no trailing period.
			assertArrayEquals(new String[] {"err", context.getString(R.string.error) + " (1)", ""}, result);
		}
	}

	@Test
	public void theVendorCaptureActivityIsOpenedAndNoImageInTenSecondsIsAnError() {
		ComponentName lge = new ComponentName("com.lge.util", "com.lge.util.ScreencaptureActivity");
		// The package manager is given the activity and a MAIN/DEFAULT filter, so an intent for it
		// resolves.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(lge);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(lge, main);
		String[] result = CaptureMethods.captureWithMethod(context, "noroot5", dir, "noroot5.png", "png", null);
		assertEquals(lge, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
		// The call returns only after its wait for an image ends. With no image written, it
		// reports code (2) followed by a period.
		assertArrayEquals(new String[] {"err", context.getString(R.string.error) + " (2).", ""}, result);
	}

	@Test(timeout = 20000)
	public void anImageGoneBeforeItCouldBeOpenedIsNoCapture() throws Exception {
		// Timeouts are switched off, so only the file going away can end the wait. The 20 s test
		// timeout catches a hang.
		new PrefsHelper(context).putBoolean("sett_disablealltimeouts", true);
		File image = AppTestUtils.writeImage(dir + "gone.png", 1L);
		ScreenshotCapture capture = new ScreenshotCapture();
		capture.context = context;
		// onFileEvent runs on its own thread, as it would from a file observer, so the test can
		// delete the file 200 ms later while the call is still waiting.
		Thread watcher = new Thread(() -> capture.onFileEvent(FileObserver.CREATE, "gone.png", dir));
		watcher.start();
		Thread.sleep(200);
		image.delete();
		watcher.join(5000);
		assertFalse(watcher.isAlive());
		// The thread must have ended within 5 s of the delete, with no capture recorded.
		assertFalse(capture.captureDone);
	}
}
