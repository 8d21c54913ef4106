/*
 * Serves as the shortcut builder when the launcher asks for a new shortcut, and as the shortcut
 * target when it is tapped, with no layout of its own. When building, it returns a shortcut that
 * points back at this same activity. When tapped, it asks serviceAll to take a screenshot. Both
 * paths call finish, so the activity only passes data along and closes.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

public class viewEmptyShortcutButton extends Activity {

	public viewEmptyShortcutButton() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent myIntent = getIntent();
			final String action = myIntent.getAction();
			// Shortcut creation path. The result carries the launch intent, label and icon, and
			// the extras on shortcutIntent are what the launch path below reads back.
			if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
				try {
					Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
					// Targets getClass() so that tapping the shortcut relaunches this same
					// activity, not the service directly.
					shortcutIntent.setClassName(viewEmptyShortcutButton.this, getClass().getName());
					shortcutIntent.putExtra("req_from", "customshortcut");
					shortcutIntent.putExtra("when", "normal");
					shortcutIntent.putExtra("type", "take");
					shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.take_screenshot));
					Parcelable iconResource = Intent.ShortcutIconResource.fromContext(viewEmptyShortcutButton.this, R.drawable.ic_launcher);
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					Log.e("setupShortcut", "setupShortcut1", e);
				}
				// finish also runs when building the result threw; setResult was then never
				// called, so the launcher receives RESULT_CANCELED.
				finish();
				return;
			}
			try {
				// Launch path. A missing "type" extra throws here and is swallowed, so a plain
				// launch without extras just closes.
				if (myIntent.getStringExtra("type").equals("take")) {
					Intent callIntent = new Intent(this, serviceAll.class);
					// req_from is forwarded as received, e.g. "customshortcut" when started from
					// the shortcut built above.
					callIntent.putExtra("req_from", myIntent.getStringExtra("req_from"));
					callIntent.putExtra("when", "normal");
					callIntent.putExtra("type", "take");
					startService(callIntent);
				}
			} catch (Exception | Error e) { }
			try {
				finish();
			} catch (Exception e) { }
		} catch (Exception e) {
			Log.e("setupShortcut", "setupShortcut3", e);
		}
	}


}
