/*
 * A long-running service that takes screenshots. onCreate starts every enabled trigger through
 * updateTrigger and registers the settings receiver, which restarts one trigger when the UI
 * broadcasts a change. Every trigger and every "take" intent ends in take, which can run a
 * countdown on the handler, one step per second, before calling capture. capture runs the chosen
 * method on a worker thread and posts the result back to the handler. There, saved scans the file,
 * tells the user and opens it. The capturing flag spans this whole path, so a trigger that arrives
 * mid-capture is dropped.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

/**
 * The capture service. While it runs, the triggers that the settings enable (overlay button,
 * notification, shake, proximity, light, the screenshot folder, power) take screenshots, and so
 * does every intent with type "take". The UI tells it of changed settings through the broadcast
 * package_name + ".action" with type "updatesettings" and the trigger in "what".
 */
public class serviceAll extends Service implements FloatingButtonTouchListener.FloatingButtonListener,
		ShakeDetector.ShakeListener, ProximitySensorListener.ProximityListener,
		LightChangeDetector.LightChangeListener, ScreenshotObserver.ScreenshotListener {

	PrefsHelper prefs;
	Handler handler;
	WindowManager windowManager;
	SensorManager sensorManager;
	MediaScannerHelper scanner;
	// {Integer resultCode, Intent data}: the media projection consent, as MediaProjectionCapture reads it
	ArrayList<Object> mediaProjectionData = null;
	ImageButton overlayButton = null;
	FloatingButtonTouchListener overlayTouch = null;
	/**
	 * The position where the button was last released; addOverlay uses it so a re-added button
	 * keeps its place.
	 */
	int overlayX = 0;
	int overlayY = 0;
	OutlineTextView countdownView = null;
	ShakeDetector shakeDetector = null;
	ProximitySensorListener proximityListener = null;
	LightChangeDetector lightDetector = null;
	ScreenshotObserver observer = null;
	listenerEmptyPower powerReceiver = null;
	boolean capturing = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy; broadcasts of any other type are
	 * ignored.
	 */
	final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updatesettings".equals(intent.getStringExtra("type"))) {
				updateTrigger(intent.getStringExtra("what"));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = new PrefsHelper(this);
		// Created on the main thread in onCreate, so runnables posted to it run where views may be
		// touched.
		handler = new Handler();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		scanner = new MediaScannerHelper(this);
		registerReceiver(settingsReceiver, new IntentFilter(UnlockUtils.getPackageId(this, "current") + ".action"));
		for (String what : new String[] {"overlayicon", "notificationicon", "shake", "proximity", "light", "folderlistener", "power"}) {
			updateTrigger(what);
		}
		providerWidgetButtonStartStop.updateWidget(this, 1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The consent is stored before a "take" in the same intent is handled, so that capture
			// already uses it; it is kept until onDestroy.
			if (intent.hasExtra("data")) {
				mediaProjectionData = new ArrayList<Object>();
				mediaProjectionData.add(intent.getIntExtra("result-code", 0));
				mediaProjectionData.add(intent.getParcelableExtra("data"));
			}
			if ("take".equals(intent.getStringExtra("type"))) {
				take(intent.getStringExtra("req_from"), intent);
			}
		}
		// START_STICKY lets the system restart the service after killing it, and such a restart
		// can deliver a null intent, hence the null check.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Pending countdown runnables are dropped first, so none can call capture after the views
		// and listeners are gone.
		handler.removeCallbacksAndMessages(null);
		removeOverlay();
		removeCountdown();
		stopShake();
		stopProximity();
		stopLight();
		stopObserver();
		stopPower();
		stopForeground(true);
		unregisterReceiver(settingsReceiver);
		scanner.release();
		mediaProjectionData = null;
		providerWidgetButtonStartStop.updateWidget(this, 0);
		super.onDestroy();
	}

	/** Stops the trigger and starts it again when its setting enables it. */
	final void updateTrigger(String what) {
		// Each branch stops its trigger before deciding whether to start it, so repeated updates
		// never leave two listeners running. An unknown name changes nothing. Only the
		// notification icon and the folder listener default to on.
		if ("overlayicon".equals(what)) {
			removeOverlay();
			if (prefs.getBoolean("sett_overlayicon_enable", false)) {
				addOverlay();
			}
		} else if ("notificationicon".equals(what)) {
			stopForeground(true);
			if (prefs.getBoolean("sett_notificationicon_show", true)) {
				showNotification();
			}
		} else if ("shake".equals(what)) {
			stopShake();
			if (prefs.getBoolean("sett_shake_enable", false)) {
				shakeDetector = new ShakeDetector(this);
				shakeDetector.setSensitivity(prefs.getInt("sett_shake_threshold1", ShakeDetector.DEFAULT_SENSITIVITY));
				shakeDetector.startListening(sensorManager);
			}
		} else if ("proximity".equals(what)) {
			stopProximity();
			if (prefs.getBoolean("sett_proximity_enable", false)) {
				proximityListener = new ProximitySensorListener(this);
				proximityListener.startListening(sensorManager);
			}
		} else if ("light".equals(what)) {
			stopLight();
			if (prefs.getBoolean("sett_light_enable", false)) {
				lightDetector = new LightChangeDetector(this);
				lightDetector.startListening(sensorManager);
			}
		} else if ("folderlistener".equals(what)) {
			stopObserver();
			if (prefs.getBoolean("sett_folderlistener_enable", true)) {
				observer = new ScreenshotObserver(ImageUtils.getScreenshotDir(this, prefs), prefs, this);
				observer.startWatching();
			}
		} else if ("power".equals(what)) {
			stopPower();
			if (prefs.getBoolean("sett_power_enable", false)) {
				powerReceiver = new listenerEmptyPower();
				IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
				filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
				registerReceiver(powerReceiver, filter);
			}
		}
	}

	final void addOverlay() {
		overlayButton = new ImageButton(this);
		overlayButton.setImageResource(R.drawable.ic_launcher);
		overlayButton.setBackgroundColor(ThemeUtils.getOverlayColor(this, "overlayicon_colorprimary"));
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y offsets from the screen's top-left corner;
		// FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = overlayX;
		params.y = overlayY;
		windowManager.addView(overlayButton, params);
		overlayTouch = new FloatingButtonTouchListener(this, prefs, this, windowManager, overlayX, overlayY);
		overlayTouch.attachTo(overlayButton);
	}

	@SuppressWarnings("deprecation")
	static int overlayType() {
		// API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
		// versions use TYPE_PHONE.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
	}

	final void removeOverlay() {
		// addOverlay sets overlayTouch together with overlayButton, so it is non-null here.
		if (overlayButton != null) {
			overlayTouch.detach();
			windowManager.removeView(overlayButton);
			overlayButton = null;
		}
	}

	final void showNotification() {
		Intent tap;
		PendingIntent pendingIntent;
		// A tap either sends this service a "take" intent tagged "notification" or opens
		// viewStart1. Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
		// refreshes its extras.
		if (prefs.getBoolean("sett_serviceiconclick_enable", true)) {
			tap = new Intent(this, serviceAll.class).putExtra("type", "take").putExtra("when", "normal").putExtra("req_from", "notification");
			pendingIntent = PendingIntent.getService(this, 0, tap, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			tap = new Intent(this, viewStart1.class);
			pendingIntent = PendingIntent.getActivity(this, 0, tap, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Notification id 1 makes the service foreground; stopForeground(true) in updateTrigger
		// and onDestroy removes it again.
		startForeground(1, NotificationHelper.buildNotification(this, pendingIntent, getString(R.string.take_screenshot), UnlockUtils.getAppTitle(this, "current")));
	}

	final void stopShake() {
		if (shakeDetector != null) {
			shakeDetector.stopListening();
			shakeDetector = null;
		}
	}

	final void stopProximity() {
		if (proximityListener != null) {
			proximityListener.stopListening();
			proximityListener = null;
		}
	}

	final void stopLight() {
		if (lightDetector != null) {
			lightDetector.stopListening();
			lightDetector = null;
		}
	}

	final void stopObserver() {
		if (observer != null) {
			observer.stopWatching();
			observer = null;
		}
	}

	final void stopPower() {
		if (powerReceiver != null) {
			unregisterReceiver(powerReceiver);
			powerReceiver = null;
		}
	}

	/**
	 * After the timeout, with its countdown on screen when asked, captures with the set method.
	 * The intent's "timeout" and "timeout_countdown" (from the Locale plug-in) win over the settings.
	 */
	final void take(final String from, Intent extras) {
		// A take that arrives while capturing is ignored, not queued.
		if (capturing) {
			return;
		}
		capturing = true;
		// The triggers pass an empty Intent, so their timeout and countdown always come from the
		// settings.
		int timeout = extras.getIntExtra("timeout", prefs.getInt("sett_timeout", 0));
		boolean countdown = extras.getBooleanExtra("timeout_countdown", prefs.getBoolean("sett_countdown", true));
		if (timeout <= 0) {
			capture(from);
			return;
		}
		if (countdown) {
			countdownView = new OutlineTextView(this);
			int[] screen = ImageUtils.getScreenSize(this);
			// The text is sized for the first number shown, which is the largest, to fit a quarter
			// of the screen in each direction.
			countdownView.setTextSize(ImageUtils.measureTextSize(String.valueOf(timeout), screen[0] / 4, screen[1] / 4));
			countdownView.resetColors();
			// FLAG_NOT_TOUCHABLE lets touches pass through the countdown to whatever is below it.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			windowManager.addView(countdownView, params);
		}
		// One runnable is posted per second. With timeout 3 they run at 0, 1, 2 and 3 s; the first
		// three show 3, 2 and 1, and the last removes the countdown and captures.
		for (int i = 0; i <= timeout; i++) {
			final int left = timeout - i;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (left > 0) {
						if (countdownView != null) {
							countdownView.setOutlineText(String.valueOf(left));
						}
					} else {
						removeCountdown();
						capture(from);
					}
				}
			}, i * 1000L);
		}
	}

	final void removeCountdown() {
		if (countdownView != null) {
			windowManager.removeView(countdownView);
			countdownView = null;
		}
	}

	/**
	 * Captures off the main thread, with the overlay button hidden and the folder observer paused,
	 * so that neither the button nor our own file is taken for the screenshot.
	 */
	final void capture(final String from) {
		if (overlayButton != null) {
			overlayButton.setVisibility(View.INVISIBLE);
		}
		if (observer != null) {
			observer.stopWatching();
		}
		// Settings are read on the main thread before the worker starts, so a change made during
		// the capture does not affect this shot.
		final String method = prefs.getString("sett_capturemethod_type", "noroot16");
		final String dir = ImageUtils.getScreenshotDir(this, prefs);
		final String name = ImageUtils.buildFileName(prefs, dir);
		final String format = prefs.getString("sett_imageformat", "png");
		new Thread("capture") {
			@Override
			public void run() {
				// The result is read as {status, message}; "ok" in the first slot means the file
				// was written at dir + name.
				final String[] result = CaptureMethods.captureWithMethod(serviceAll.this, method, dir, name, format, mediaProjectionData);
				// The button and the observer are only touched back on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (overlayButton != null) {
							overlayButton.setVisibility(View.VISIBLE);
						}
						if (observer != null) {
							observer.startWatching();
						}
						// Cleared only here, after the capture has finished, so the next take can
						// start.
						capturing = false;
						if (result[0].equals("ok")) {
							saved(dir + name, from);
						} else {
							Toast.makeText(serviceAll.this, getString(R.string.error) + ScreenshotUtils.formatTitle(result[1]), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	/** Adjusts and scans the new screenshot, tells the user as set, and opens it unless saving silently. */
	final void saved(String path, String from) {
		CaptureMethods.saveScreenshotFile(this, prefs, path, from);
		scanner = new MediaScannerHelper(this);
		scanner.addPath(path);
		scanner.scanFiles();
		if (prefs.getBoolean("sett_notification_toast", false)) {
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		}
		if (prefs.getBoolean("sett_notification_vibrate", true)) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
		if (!prefs.getBoolean("sett_savesilently", false)) {
			// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. The path becomes a
			// file URI and is used as given, with no escaping.
			Intent view = new Intent(this, viewScreenshotTaken.class).setData(new Uri.Builder().scheme("file").encodedPath(path).build());
			startActivity(view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public void onButtonReleased(int x, int y) {
		// Kept so that addOverlay re-creates the button where the user left it.
		overlayX = x;
		overlayY = y;
	}

	@Override
	public void onButtonClicked() {
		take("overlayicon", new Intent());
	}

	@Override
	public void onShake() {
		take("shake", new Intent());
	}

	@Override
	public void onProximityChanged() {
		take("proximity", new Intent());
	}

	@Override
	public void onLightChanged() {
		take("light", new Intent());
	}

	/** A screenshot the system saved into the folder: handled as ours, then the folder is watched again. */
	@Override
	public void onScreenshotCaptured(final String fullFilepath, String screenshotPath, String filename) {
		// Posted to the handler so that saved, which shows toasts and starts an activity, runs on
		// the main thread whatever thread the observer calls from.
		handler.post(new Runnable() {
			@Override
			public void run() {
				saved(fullFilepath, "folderlistener");
				if (observer != null) {
					observer.startWatching();
				}
			}
		});
	}
}
