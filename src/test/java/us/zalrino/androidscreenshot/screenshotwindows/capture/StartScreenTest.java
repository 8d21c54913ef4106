/*
 * Drives the app's start screen under Robolectric and checks what it starts or stores in reply to
 * clicks: detecting a capture method on a first launch, the consent round trip before the capture
 * service runs, the options menu, the restart after a settings change, the rate and social
 * prompts, and the uninstall request. Each test seeds preferences through PrefsHelper or
 * AppTestUtils before building a fresh viewStart1 with start(). The screen reads that state while
 * it is created. Outcomes are read back from the shadows of the activity and the application,
 * which queue every started activity and service in order.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.zalrino.androidscreenshot.screenshotwindows.capture.AppTestUtils.findByText;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen: capture-method detection, the capture button, its menu and its prompts. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	/**
	 * The Robolectric application, which the helpers and PrefsHelper also use, so preferences
	 * seeded here are the ones the activity reads.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Package name that the tests expect in component class names, the store link and the
	 * uninstall URI.
	 */
	final String pkg = "us.zalrino.androidscreenshot.screenshotwindows.capture";

	/**
	 * Runs viewStart1 through create, start and resume, so the options menu and any prompt shown
	 * at start exist when a test looks for them.
	 */
	static viewStart1 start() {
		return Robolectric.buildActivity(viewStart1.class).setup().get();
	}

	@Test
	public void detectionOnFirstStartEndsInAChosenMethod() throws Exception {
		viewStart1 activity = start();
		final PrefsHelper prefs = new PrefsHelper(activity);
		// Detection finishes after this call returns, so the test polls until the flag leaves its
		// -1 default before it reads the outcome.
		AppTestUtils.idleUntil(() -> prefs.getInt("screenshotmethodfound", -1) != -1);
		assertEquals(1, prefs.getInt("screenshotmethodfound", -1));
		assertTrue(CaptureMethods.listCaptureMethods().contains(prefs.getString("sett_capturemethod_type", "")));
		assertNotNull(findByText(activity, activity.getString(R.string.start_capture)));
	}

	@Test
	public void startButtonAsksForScreenCaptureConsentStartsTheServiceWithItAndStopsIt() {
		AppTestUtils.methodFound(app, "noroot17");
		viewStart1 activity = start();
		findByText(activity, "Start capture").performClick();
		// Clicking start must first ask for consent through an activity started for result. The
		// reply carries an Intent with the action granted, so the test can recognise that Intent
		// once it has been passed on.
		ShadowActivity.IntentForResult consentRequest = shadowOf(activity).getNextStartedActivityForResult();
		Intent consent = new Intent("granted");
		shadowOf(activity).receiveResult(consentRequest.intent, Activity.RESULT_OK, consent);

		// The start screen must hand the consent result code and Intent to serviceAll as the
		// result-code and data extras. The action check proves that the same Intent went through.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(pkg + ".serviceAll", started.getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, started.getIntExtra("result-code", 0));
		assertEquals("granted", ((Intent) started.getParcelableExtra("data")).getAction());

		// Marks the service as running, so the button reads Stop capture. After the stop click it
		// must read Start capture again.
		AppTestUtils.serviceRunning(app, true);
		findByText(activity, "Stop capture").performClick();
		assertEquals(pkg + ".serviceAll", shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNotNull(findByText(activity, "Start capture"));
	}

	@Test
	public void menuOpensSettingsScreenshotsSocialUnlockAndContact() {
		AppTestUtils.methodFound(app, "noroot17");
		viewStart1 activity = start();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("Remove ads", menu.findItem(5).getTitle().toString());
		assertEquals("Follow us", menu.findItem(4).getTitle().toString());

		// Settings is started for result so that a change made there can be reported back, which
		// the theme test relies on. Item 2 opens viewStart2 with a plain start.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(viewSettings.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(activity).clickMenuItem(2);
		assertEquals(viewStart2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(6);
		// The contact item starts a chooser. The mail Intent is the chooser's EXTRA_INTENT, with
		// the contact address as the first recipient.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(activity.getString(R.string.contact_email_android), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void aThemeChangedInSettingsRestartsTheStartScreen() {
		AppTestUtils.methodFound(app, "noroot17");
		viewStart1 activity = start();
		shadowOf(activity).clickMenuItem(1);
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		// Builds the settings screen from the very Intent the start screen sent, then changes the
		// theme preference before leaving with back.
		viewSettings settingsScreen = Robolectric.buildActivity(viewSettings.class, settings.intent).setup().get();
		new PrefsHelper(app).putString("settings_themetype", "light_green_1");
		settingsScreen.onBackPressed();
		// Passes the settings screen's own result code back. The start screen must then finish and
		// launch a new viewStart1 so the new theme applies.
		shadowOf(activity).receiveResult(settings.intent, shadowOf(settingsScreen).getResultCode(), null);
		assertTrue(activity.isFinishing());
		assertEquals(viewStart1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ratePromptAfterEnoughStartsOpensTheStorePage() {
		AppTestUtils.methodFound(app, "noroot17");
		PrefsHelper rater = new PrefsHelper(app, "apprater1");
		// Moves the rater's first start three days back (3 × 24 × 3600 × 1000 = 259,200,000 ms)
		// and sets five starts, so the rate prompt appears while the screen starts.
		rater.putLong("firsttimeappstarted", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
		rater.putInt("started", 5);
		viewStart1 activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rate_five_stars), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The store page opens only after the click returns, so the main looper is idled before
		// the started activity is read. The click must also be stored under didclickrate.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(rater.getBoolean("didclickrate", false));
	}

	@Test
	public void socialPromptWhenRatingIsDoneOpensTheChosenPage() {
		AppTestUtils.methodFound(app, "noroot17");
		// Turns the rate prompt off so the social prompt is the one shown; it is moved four days
		// back and given ten starts.
		new PrefsHelper(app, "apprater1").putBoolean("showagain", false);
		PrefsHelper social = new PrefsHelper(app, "socialmedia1");
		social.putLong("firsttimeappstarted", System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
		social.putInt("started", 10);
		viewStart1 activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The Twitter label sits three levels below the dialog's ListView, so the list is reached
		// through its parents. Item 0, not the Twitter row, is then clicked, and its page is the
		// one expected.
		ListView list = (ListView) findByText(dialog.getWindow().getDecorView(), "Twitter").getParent().getParent().getParent();
		shadowOf(list).performItemClick(0);
		assertEquals("https://www.facebook.com/ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void uninstallAsksTheSystemToRemoveThisApp() {
		AppTestUtils.methodFound(app, "noroot17");
		viewStart1 activity = start();
		findByText(activity, "Uninstall").performClick();
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		assertEquals("package:" + pkg, uninstall.getDataString());
	}
}
