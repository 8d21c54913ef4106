/*
 * Shows SettingsFragment as the whole content of a themed activity with an up arrow. Theme and
 * split action bar are applied before super.onCreate. Leaving by the up arrow or by back both
 * report RESULT_OK, so the caller gets the same result either way.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.app.FragmentTransaction;
import us.zalrino.androidscreenshot.screenshotwindows.AU.*;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

public class viewSettings extends Activity {

	PrefsHelper prefs;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = new PrefsHelper(this);
		ThemeUtils.applyTheme(this);
		// Split action bar is requested only from Ice Cream Sandwich on, before the window is
		// created.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		}
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.settings));


		// Display the fragment as the main content.
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The fragment goes straight into the window content under tag "settings", so no layout
		// file is set.
		ft.replace(android.R.id.content, SettingsFragment.newInstance(), "settings");
		ft.commit();
	}

	// On options item menu selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean  retVal;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like back: it sets RESULT_OK, then finishes.
			setResult(RESULT_OK);
			finish();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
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
	protected void onDestroy() {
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
