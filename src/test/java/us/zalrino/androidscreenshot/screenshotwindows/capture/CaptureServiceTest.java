/*
 * Exercises serviceAll from each place that can start it: widgets, the boot, camera and power
 * receivers, the plugin receiver and settings screen, the shortcut and search activities, the
 * overlay button, the notification, a shake and a new file in the screenshot folder. The @Before
 * step marks noroot17 as the found method, so a take completes on the host and ends by starting
 * viewScreenshotTaken. Robolectric only records the start intents the app sends.
 * deliverStartedServices replays them into one ServiceController held in the service field, and
 * awaitViewer waits for the viewer while capture work runs on other threads. Native graphics mode
 * gives saved bitmaps real pixels.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The capture service as its starters reach it: widgets, boot, Locale, buttons, its own triggers, and a take. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureServiceTest {
	final Application app = RuntimeEnvironment.getApplication();
	final PrefsHelper prefs = new PrefsHelper(app);
	/**
	 * Created by the first delivered start intent or directly by a test. Later starts reuse it,
	 * just as the system keeps one instance of a running service.
	 */
	ServiceController<serviceAll> service;

	@Before
	public void methodFound() {
		AppTestUtils.methodFound(app, "noroot17");
	}

	/** The system starting the service for each intent that asked for it. */
	serviceAll deliverStartedServices() {
		// Drains the recorded start intents in order, and each one must target serviceAll. The
		// first builds and creates the service, and every intent, that first one included, is then
		// passed to onStartCommand with start id 1. Returns null when nothing was recorded and no
		// service exists.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			assertEquals(serviceAll.class.getName(), intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(serviceAll.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		return service == null ? null : service.get();
	}

	Intent awaitViewer() throws Exception {
		final Intent[] viewer = new Intent[1];
		// The array lets the lambda keep the intent it takes. Each poll removes one recorded
		// start, so any other activity started first ends the wait and fails the class check.
		AppTestUtils.idleUntil(() -> (viewer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(viewScreenshotTaken.class.getName(), viewer[0].getComponent().getClassName());
		return viewer[0];
	}

	static Intent take(String from) {
		// A take request carrying the extras the service reads: type "take", when "normal", and
		// req_from naming the starter.
		return new Intent(RuntimeEnvironment.getApplication(), serviceAll.class).putExtra("type", "take").putExtra("when", "normal").putExtra("req_from", from);
	}

	@Test
	public void startStopWidgetStartsAndStopsTheServiceAndShowsItsState() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creates a widget, so the provider's updates have a view to write into.
		int widget = shadowOf(widgets).createWidget(providerWidgetButtonStartStop.class, R.layout.widget_startstop_layout);
		// With the service reported stopped, the first click starts it, and once the start is
		// delivered the widget must read "on".
		new providerWidgetButtonStartStop().onReceive(app, new Intent("widgetbuttonstartstopclicked"));
		deliverStartedServices();
		assertEquals("on", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.text1)).getText().toString());

		// With the service reported running, the next click stops it instead. The text changes to
		// "off" only once the service is destroyed.
		AppTestUtils.serviceRunning(app, true);
		new providerWidgetButtonStartStop().onReceive(app, new Intent("widgetbuttonstartstopclicked"));
		assertEquals(serviceAll.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals("off", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenSet() {
		// Without sett_startonboot the boot receiver must start nothing.
		new listenerEmptyBoot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		prefs.putBoolean("sett_startonboot", true);
		new listenerEmptyBoot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(deliverStartedServices());
	}

	static Intent locale(String what, int timeout) {
		// The plugin bundle holds the action, the timeout in seconds and the countdown flag, under
		// the keys the receiver reads.
		Bundle bundle = new Bundle();
		bundle.putString("SETT_DOWHAT", what);
		bundle.putInt("SETT_TIMEOUT", timeout);
		bundle.putBoolean("SETT_TIMEOUT_COUNTDOWN", true);
		return new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
	}

	@Test
	public void localePluginStartsStopsAndTakesAfterItsTimeoutWithACountdown() throws Exception {
		// Start and stop go through the same receiver. Stopping only records a stop request, and
		// the service instance is kept for the next part.
		new listenerLocale().onReceive(app, locale("startservice", 0));
		serviceAll running = deliverStartedServices();
		new listenerLocale().onReceive(app, locale("stopservice", 0));
		assertNotNull(shadowOf(app).getNextStoppedService());

		// A 2 s timeout shows a countdown view. The view is still there after 1 s of main-looper
		// time and gone after 2 s, when the take runs and the viewer opens an existing file.
		new listenerLocale().onReceive(app, locale("screenshot", 2));
		deliverStartedServices();
		assertNotNull(running.countdownView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(running.countdownView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(running.countdownView);
		assertTrue(new File(awaitViewer().getData().getPath()).exists());

		// In a second delayed take the service is destroyed before the timeout runs out, and no
		// viewer may start. The test waits until no thread named capture remains before it checks.
		new listenerLocale().onReceive(app, locale("screenshot", 2));
		deliverStartedServices();
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppTestUtils.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("capture")));
		// Runs anything the finished thread posted, so a late viewer start would be recorded
		// before the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void widgetShortcutSearchCameraAndPowerAskTheServiceToTake() {
		new providerWidgetButton().onReceive(app, new Intent("widgetbuttonclicked"));
		Robolectric.buildActivity(viewEmptyShortcutButton.class, new Intent(Intent.ACTION_MAIN).putExtra("type", "take").putExtra("req_from", "customshortcut")).setup();
		Robolectric.buildActivity(viewEmptySearchButton.class).setup();
		// While its switch is off, the camera button asks for nothing, and the power receiver
		// likewise.
		new listenerEmptyCameraButton().onReceive(app, new Intent(Intent.ACTION_CAMERA_BUTTON));
		new listenerEmptyPower().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
		prefs.putBoolean("sett_buttoncamera_enable", true);
		prefs.putBoolean("sett_power_enable", true);
		// Switched on but with the service not reported running, the camera button still asks for
		// nothing. The next camera press, after serviceRunning, is the one that counts.
		new listenerEmptyCameraButton().onReceive(app, new Intent(Intent.ACTION_CAMERA_BUTTON));
		AppTestUtils.serviceRunning(app, true);
		new listenerEmptyCameraButton().onReceive(app, new Intent(Intent.ACTION_CAMERA_BUTTON));
		new listenerEmptyPower().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
		// The recorded starts must come out in exactly this order, with nothing after them.
		for (String from : new String[] {"widgetbutton", "customshortcut", "searchbutton", "buttoncamera", "power"}) {
			Intent intent = shadowOf(app).getNextStartedService();
			assertEquals("take", intent.getStringExtra("type"));
			assertEquals(from, intent.getStringExtra("req_from"));
		}
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void takeSavesTheAdjustedScreenshotTellsTheUserAndOpensItInTheViewer() throws Exception {
		// "r-g" swaps red and green, the toast flag asks for the saved message, and the fixed name
		// replaces the default file name pattern.
		prefs.putString("sett_screenshot_switchcolors", "r-g");
		prefs.putBoolean("sett_notification_toast", true);
		prefs.putString("sett_ssfilename", "my shot");
		Robolectric.buildService(serviceAll.class).create().withIntent(take("widgetbutton")).startCommand(0, 1);
		File shot = new File(awaitViewer().getData().getEncodedPath());
		// The viewer's file must sit directly in the screenshot folder, which is compared with its
		// trailing slash.
		assertEquals(ImageUtils.getScreenshotDir(app, prefs), shot.getParent() + "/");
		Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
		// After the swap, the sampled pixel must hold red 0xe0 and green 0xff.
		assertEquals(0xe0, android.graphics.Color.red(saved.getPixel(48, 14)));
		assertEquals(0xff, android.graphics.Color.green(saved.getPixel(48, 14)));
		assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		// Vibration is not switched off here, so the take must leave the vibrator running.
		assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void silentSaveOpensNothingAndAMethodThatWritesNoFileIsReported() throws Exception {
		prefs.putBoolean("sett_savesilently", true);
		prefs.putBoolean("sett_notification_vibrate", false);
		prefs.putString("sett_ssfilename", "fixed");
		// Registers MediaProvider under the "media" authority, so the media scanner's calls for
		// each saved file are recorded there.
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		serviceAll running = Robolectric.buildService(serviceAll.class).create().withIntent(take("searchbutton")).startCommand(0, 1).get();
		String dir = ImageUtils.getScreenshotDir(app, prefs);
		// The next onStartCommand is sent only after capturing turns false, so the two takes do
		// not overlap.
		AppTestUtils.idleUntil(() -> !running.capturing);
		running.onStartCommand(take("searchbutton"), 0, 2);
		AppTestUtils.idleUntil(() -> !running.capturing && media.scanned.size() >= 2);
		// The same fixed name taken twice gives fixed.png and then fixed1.png, both scanned in
		// that order. With silent saving no viewer opens, and vibration is off.
		assertEquals(Arrays.asList(dir + "fixed.png", dir + "fixed1.png"), media.scanned);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Switching the stored method makes the next take use noroot2, which writes no file. The
		// toast is the error string followed by the formatted message.
		prefs.putString("sett_capturemethod_type", "noroot2");
		running.onStartCommand(take("searchbutton"), 0, 2);
		AppTestUtils.idleUntil(() -> !running.capturing);
		assertEquals(app.getString(R.string.error) + ScreenshotUtils.formatTitle("The screenshot was not created."), ShadowToast.getTextOfLatestToast());
	}

	/** The media store, as the media scanner reaches it: records each file it is asked to scan. */
	public static class MediaProvider extends android.content.ContentProvider {
		/**
		 * Synchronized, because the scanner's calls may arrive on a thread other than the test
		 * thread, which polls the list.
		 */
		final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Only call is used: each call stores its arg, which the assertions take as the scanned
		 * path, and returns an empty bundle.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) { scanned.add(arg); return new Bundle(); }
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void overlayButtonAndNotificationTakeAScreenshot() throws Exception {
		// With the overlay switch on, creating the service must attach the floating button to the
		// window.
		prefs.putBoolean("sett_overlayicon_enable", true);
		service = Robolectric.buildService(serviceAll.class).create();
		serviceAll running = service.get();
		assertTrue(running.overlayButton.isAttachedToWindow());
		running.overlayButton.performClick();
		awaitViewer();

		// The tap intent of the foreground notification must be a take request. It is delivered to
		// the same service with start id 2.
		Notification notification = shadowOf(running).getLastForegroundNotification();
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("take", tap.getStringExtra("type"));
		service.withIntent(tap).startCommand(0, 2);
		awaitViewer();
	}

	@Test
	public void shakeTakesAScreenshot() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric offers an accelerometer only once one is added.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		prefs.putBoolean("sett_shake_enable", true);
		Robolectric.buildService(serviceAll.class).create();
		Thread.sleep(800);
		// A single reading of 30 on the x axis, sent 800 ms after the service is created, must be
		// enough to start a take.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1).setValues(new float[] {30f, 0f, 0f}).build());
		awaitViewer();
	}

	@Test
	public void aScreenshotTheSystemSavesInTheFolderIsHandledAndTheFolderWatchedAgain() throws Exception {
		serviceAll running = Robolectric.buildService(serviceAll.class).create().get();
		// A file written into the screenshot folder while the service runs must be opened in the
		// viewer at its own path, and the observer must still be watching afterwards.
		File system = AppTestUtils.writeImage(ImageUtils.getScreenshotDir(app, prefs) + "system.png", System.currentTimeMillis());
		assertEquals(system.getPath(), awaitViewer().getData().getPath());
		assertTrue(running.observer.watching);
	}

	@Test
	public void triggerSwitchOnTheStartScreenReachesTheRunningService() {
		serviceAll running = Robolectric.buildService(serviceAll.class).create().get();
		// The start screen sees the service as running, so toggling its overlay switch must reach
		// the live instance. That instance's button is attached once the main looper has run.
		AppTestUtils.serviceRunning(app, true);
		viewStart1 start = Robolectric.buildActivity(viewStart1.class).setup().get();
		((View) AppTestUtils.findByText(start, app.getString(R.string.overlay_icon)).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(running.overlayButton.isAttachedToWindow());
	}

	@Test
	public void localeSettingsScreenReturnsItsBundleAndBlurb() {
		Bundle saved = new Bundle();
		saved.putString("SETT_DOWHAT", "screenshot");
		saved.putInt("SETT_TIMEOUT", 10);
		saved.putBoolean("SETT_TIMEOUT_COUNTDOWN", true);
		viewLocale screen = Robolectric.buildActivity(viewLocale.class, new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
				.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", saved)).setup().get();
		// Clicking menu item 1 must finish with RESULT_OK, returning the saved bundle and a blurb.
		shadowOf(screen).clickMenuItem(1);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		Bundle bundle = result.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		assertEquals("screenshot", bundle.getString("SETT_DOWHAT"));
		assertEquals(10, bundle.getInt("SETT_TIMEOUT"));
		String blurb = result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB");
		// With a timeout of 10 the blurb ends with a newline, the timeout string, " 10 seconds",
		// another newline and the countdown string.
		assertTrue(blurb, blurb.endsWith("\n" + app.getString(R.string.timeout) + " 10 seconds\n" + app.getString(R.string.countdown)));
	}

	@Test
	public void createsAHomeScreenShortcutThatTakesAScreenshot() {
		// Started for ACTION_CREATE_SHORTCUT, the activity returns a shortcut named
		// take_screenshot whose intent reopens this same activity with type "take".
		viewEmptyShortcutButton screen = Robolectric.buildActivity(viewEmptyShortcutButton.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(app.getString(R.string.take_screenshot), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(viewEmptyShortcutButton.class.getName(), shortcut.getComponent().getClassName());
		assertEquals("take", shortcut.getStringExtra("type"));
	}
}
