/*
 * Applies the language stored in the settings to the default locale and to the app's resource
 * configuration, so that later string lookups use that language.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's Application. initialize() applies the language chosen in the settings
 * (sett_language1: "auto" for the device's own, else a code such as "de" or "pt_PT").
 */
public final class ApplicationExtended extends Application {

	public final void initialize() {
		String language = new PrefsHelper(this).getString("sett_language1", "auto");
		// The system Resources give the device's own locale, which the app's earlier changes to
		// its own configuration do not affect.
		Locale locale = Resources.getSystem().getConfiguration().locale;
		if (!language.equals("auto")) {
			// For example "pt_PT" splits into ["pt", "PT"] and gives Locale("pt", "PT"), while
			// "de" gives a language-only Locale("de").
			String[] parts = language.split("_");
			locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
		Locale.setDefault(locale);
		// The copy constructor keeps every other field of the current configuration and replaces
		// only the locale.
		Configuration config = new Configuration(getResources().getConfiguration());
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
