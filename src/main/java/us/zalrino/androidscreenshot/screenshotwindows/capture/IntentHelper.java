package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * The intents that hand screenshots to other apps: view, send one or several, edit, crop and
 * set as.
 */
public final class IntentHelper {

	/** Does any app answer the intent? */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// queryIntentActivities with flags 0 lists every matching activity, so an empty list means
		// no app would receive the intent.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static Intent createViewIntent(Uri image) {
		return new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/*");
	}

	public static Intent createSendIntent(Uri image) {
		return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
	}

	public static Intent createMultiSendIntent(ArrayList<Uri> images) {
		return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
	}

	public static Intent createEditIntent(Uri image) {
		return new Intent(Intent.ACTION_EDIT).setDataAndType(image, "image/*");
	}

	public static Intent createCropIntent(String path) {
		// Unlike the other builders, this one takes a path and wraps it as a file Uri.
		return new Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(new File(path)), "image/*");
	}

	public static Intent createSetAsIntent(Uri image) {
		// The MIME type goes both into the intent's type and into a "mimeType" extra.
		return new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(image, "image/*").putExtra("mimeType", "image/*");
	}
}
