// Replacement for the outside Android support library's ActionBarActivity (obfuscated member
// names kept) over the platform Activity and its action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	/** getSupportActionBar */
	public ActionBar e() {
		return new ActionBar(getActionBar());
	}

	/** startSupportActionMode */
	public android.support.v7.c.a a(android.support.v7.c.a.a_2 callback) {
		android.support.v7.c.a mode = new android.support.v7.c.a(callback);
		return startActionMode(mode) == null ? null : mode;
	}
}
