/*
 * Sends the user to an app's store listing by starting a view intent for a package id, first with
 * the store's market scheme and then with its web address. openReviewPage is a plain alias for
 * launch.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU.unlock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens an app's page in the app store, where the user can buy or rate it. */
public final class ReviewLauncher {

	public static String getAppStore() {
		return "Google Play";
	}

	// The store app if there is one, else the store's web page.
	public static void launch(Context context, String packageId) {
		// NEW_TASK is set because the context may not be an Activity; without it, starting from an
		// application or service context fails.
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(in);
		} catch (ActivityNotFoundException e) {
			// The same intent is reused, so the flag is kept and only the data changes; if nothing
			// can open the web link either, this second ActivityNotFoundException reaches the
			// caller.
			context.startActivity(in.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
		}
	}

	public static void openReviewPage(Context context, String packageId) {
		launch(context, packageId);
	}
}
