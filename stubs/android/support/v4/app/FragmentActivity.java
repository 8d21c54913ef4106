// Replacement for the outside Android support library's FragmentActivity (obfuscated member
// names kept) over the platform Activity, whose fragments get the menus and results.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

	/** getSupportFragmentManager */
	public FragmentManager d() {
		return new FragmentManager(getFragmentManager());
	}

	/** supportInvalidateOptionsMenu */
	public void b() {
		invalidateOptionsMenu();
	}
}
