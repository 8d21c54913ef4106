/*
 * Shows ScreenshotsFragment as the whole content of a themed activity titled with the screenshots
 * string. The up arrow simply closes the activity.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.app.FragmentTransaction;
import us.zalrino.androidscreenshot.screenshotwindows.AU.*;
import android.os.Bundle;
import android.view.MenuItem;

public class viewStart2 extends Activity {

	PrefsHelper prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = new PrefsHelper(this);
		// Theme is applied before super.onCreate so it affects the window created there.
		ThemeUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.screenshots));

		// Display the fragment as the main content.
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The fragment goes straight into the window content under tag "screenshots", so no layout
		// file is set.
		ft.replace(android.R.id.content, ScreenshotsFragment.newInstance(), "screenshots");
		ft.commit();
	}

	// On options item menu selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean  retVal;
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the activity without setting a result.
				finish();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception e) {
			// An exception while handling any item still counts as handled and returns true.
			retVal = true;
		}
		return retVal;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		try {
			prefs = null;
		} catch (Exception | Error e1) { }
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
