/*
 * Exercises the remove-ads flow of the start screen and the ads the locked screen places.
 * unlockWith opens the unlock prompt from the menu, types a code and returns the toast the app
 * answers with. The tests differ only in the code typed and in what listens on the network. One
 * test starts LicenceServer on port 80 and stops it afterwards; the others run with nothing
 * listening.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import licenceserver.LicenceServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

/** Removing ads with an unlock code, against the licence-server stand-in; and the ads while the app is locked. */
@RunWith(RobolectricTestRunner.class)
public class UnlockAndAdsTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** Enters the code through the start screen's unlock item and returns what the app told the user. */
	String unlockWith(String code) throws Exception {
		AppTestUtils.methodFound(app, "noroot17");
		viewStart1 start = Robolectric.buildActivity(viewStart1.class).setup().get();
		// Menu item 5 is Remove ads. Its prompt's neutral button leads on to the dialog that holds
		// the code field.
		shadowOf(start).clickMenuItem(5);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.remove_ads), shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) codeDialog.getWindow().getDecorView();
		EditText codeField = (EditText) AppTestUtils.findEditText(fields);
		codeField.setText(code);
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The answer arrives only after the check ends, so the test waits for any toast and then
		// returns the newest text.
		AppTestUtils.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void licenceServerRefusesTheCodeAndTheAppStaysLocked() throws Exception {
		HttpServer server = LicenceServer.start(80);
		try {
			assertEquals("Not allowed! Try again.", unlockWith("1234-5678"));
		} finally {
			// Stopped in finally so port 80 is freed even when the assertion fails, since the
			// other tests expect nothing to be listening.
			server.stop(0);
		}
		assertFalse(new File(app.getFilesDir(), "libss4").exists());
		assertTrue(UnlockUtils.isUnlocked(app));
	}

	@Test
	public void anEmptyCodeIsRefusedBeforeAnythingIsSent() throws Exception {
		// No server runs here, yet the answer is the refusal rather than the no-connection
		// message. So an empty code is turned down before any request is made.
		assertEquals("Not allowed! Try again.", unlockWith(""));
	}

	@Test
	public void withNoServerListeningTheUserIsToldThereIsNoConnection() throws Exception {
		// With no server started the request cannot connect, and the app must report that rather
		// than a refusal.
		assertEquals("No internet connection found. Try again.", unlockWith("1234-5678"));
	}

	@Test
	public void startScreenPlacesABannerAndAnInterstitialThatNeverLoadsWhileLocked() {
		AppTestUtils.methodFound(app, "noroot17");
		viewStart1 start = Robolectric.buildActivity(viewStart1.class).setup().get();
		// Idles the main looper so that work the screen posted while starting has run before its
		// views are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup banner = start.findViewById(R.id.StartllHoriz14);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// isAdReady is false because InterstitialAd.isLoaded always returns false here.
		assertFalse(start.isAdReady());
		assertTrue(start.adManager.showInterstitial());
	}
}
