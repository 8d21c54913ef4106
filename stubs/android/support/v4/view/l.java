// Replacement for the outside Android support library's MenuItemCompat (obfuscated member names kept).
package android.support.v4.view;

import android.view.MenuItem;

public class l {
	/** setShowAsAction */
	public static void a(MenuItem item, int actionEnum) {
		item.setShowAsAction(actionEnum);
	}
}
