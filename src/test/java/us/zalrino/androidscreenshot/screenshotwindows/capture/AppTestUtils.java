/*
 * Puts the app and the Robolectric host into the states tests start from, and finds views by what
 * a user sees on screen. methodFound writes preferences and serviceRunning writes the shadow
 * ActivityManager's service list, both of which app code reads later. idleUntil pumps the main
 * looper while background threads finish. writeImage makes a small PNG with a chosen modified
 * time, and the find methods search a view tree depth first.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.Predicate;

/** What a test needs to stand where a user stands: a found capture method, a running service, the views by their text. */
public final class AppTestUtils {

	/** As after a detection that found the method on this device. */
	public static void methodFound(Context context, String method) {
		PrefsHelper prefs = new PrefsHelper(context);
		// Writes the keys a successful detection leaves: the found flag 1, the method, and the
		// current SDK level and root state, so the stored values match the running host.
		prefs.putInt("screenshotmethodfound", 1);
		prefs.putString("sett_capturemethod_type", method);
		prefs.putInt("getlastsdk", Build.VERSION.SDK_INT);
		prefs.putInt("getlastroot", RootUtils.isRooted(context) ? 1 : 0);
	}

	/** What the system reports of the capture service. */
	public static void serviceRunning(Context context, boolean running) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		// Only the component is filled in, naming serviceAll. A list with this one entry means
		// running, and an empty list means stopped.
		info.service = new ComponentName(context, serviceAll.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	/** Lets the main thread run what was posted, while other threads work, until done() or about a minute. */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// done() is checked before each round, so a condition that is already true returns at
		// once. Otherwise it runs up to 600 rounds of a 100 ms sleep plus a main-looper idle,
		// about 60 s in all. On timeout it returns without error, so callers must assert
		// afterwards. An exception thrown by done() propagates.
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A screenshot-like PNG file with the given time. */
	public static File writeImage(String path, long modified) throws Exception {
		File f = new File(path);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 40 by 80 pixels in one colour whose green part is modified mod 200, so different
			// times give different pictures. For example, modified 1 gives rgb(200, 1, 30).
			Bitmap bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(200, (int) (modified % 200), 30));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Set after the stream is closed, because writing would change the modified time again.
		f.setLastModified(modified);
		return f;
	}

	public static View findEditText(View view) {
		return find(view, v -> v instanceof android.widget.EditText);
	}

	public static TextView findByText(Activity activity, String text) {
		return findByText(activity.getWindow().getDecorView(), text);
	}

	public static TextView findByText(View view, String text) {
		// Matches the whole text exactly, whatever CharSequence type the view holds. Returns null
		// if no view matches.
		return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}

	/** The first view in the tree, depth first, that matches. */
	static View find(View view, Predicate<View> match) {
		// The view itself is tested before its children, so a matching parent is returned ahead of
		// any matching descendant.
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
