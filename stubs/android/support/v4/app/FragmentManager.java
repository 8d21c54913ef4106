// Replacement for the outside Android support library's fragment manager (obfuscated member
// names kept) over the platform's.
package android.support.v4.app;

public class FragmentManager {
	final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	/** beginTransaction */
	public f a() {
		return new f(manager.beginTransaction());
	}

	/** findFragmentByTag */
	public Fragment a(String tag) {
		return (Fragment) manager.findFragmentByTag(tag);
	}
}
