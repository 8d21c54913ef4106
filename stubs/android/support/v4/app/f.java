// Replacement for the outside Android support library's FragmentTransaction (obfuscated member
// names kept) over the platform's.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class f {
	private final FragmentTransaction transaction;

	f(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** replace */
	public f b(int containerId, Fragment fragment, String tag) {
		transaction.replace(containerId, fragment, tag);
		return this;
	}

	/** remove */
	public f b(Fragment fragment) {
		transaction.remove(fragment);
		return this;
	}

	/** commit */
	public int a() {
		return transaction.commit();
	}
}
