// Replacement for the outside Android support library's ActionBar (obfuscated member names kept)
// over the platform's. a(), b(), c() and d() set display options the platform bar shows already.
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** setDisplayHomeAsUpEnabled */
	public void a(boolean up) {
		bar.setDisplayHomeAsUpEnabled(up);
	}

	/** setTitle */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
