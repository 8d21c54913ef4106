/*
 * Runs the main screen. It migrates an old theme preference, applies the theme, and picks a
 * two-pane or single-pane layout by API level. It then loads CaptureSettingsFragment into the left
 * pane. Ads go through AdManager, and the banner follows the lifecycle: paused, resumed,
 * destroyed, then released. showAds and isAdReady are public entry points for other code, and
 * showAds reuses the ad container looked up once in onCreate.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.AdManager;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

public class viewStart1 extends Activity {

	PrefsHelper prefs;
	AdManager adManager;
	LinearLayout AdContainer1 = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			// Window features must be requested before any content is set, so this comes first.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		} catch (Exception e) { } catch (Error e) { }
		try {
			((ApplicationExtended) getApplication()).initialize();
		} catch (Exception | Error e) { }

		prefs = new PrefsHelper(this);
		try {
			// Migrate the old theme setting to the current one
			String testString = prefs.getString("settings_themetype", "");
			if (testString.equals("")) {
				String oldsetting = prefs.getString("sett_theme1", "");
				if (oldsetting.equals("")) {
					oldsetting = "default";
				} else if (oldsetting.equals("dark1")) {
					oldsetting = "dark_grey_1";
				} else if (oldsetting.equals("light1")) {
					oldsetting = "default";
				}
				prefs.putString("settings_themetype", oldsetting);
			}
		} catch (Exception | Error e) { }

		adManager = new AdManager(this);
		// Theme and UI options are applied before super.onCreate so they take effect on the new
		// window.
		ThemeUtils.applyTheme(this);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		}
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("  " + UnlockUtils.getAppTitle(this, "current"));

		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Two-pane layout from Honeycomb up; the single-pane layout is also the fallback
				// if inflating throws.
				setContentView(R.layout.start_panels);
			} else {
				setContentView(R.layout.start_panels_single);
			}
		} catch (Exception e) {
			setContentView(R.layout.start_panels_single);
		}

		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				if (ThemeUtils.isDarkTheme(this)) {
					LinearLayout tmpLinear1 = (LinearLayout) findViewById(R.id.StartllHorizDiv);
					if (tmpLinear1 != null) {
						// The two-argument getDrawable is used on newer releases and the
						// one-argument form on older ones.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
						{
							tmpLinear1.setDividerDrawable(getApplicationContext().getResources().getDrawable(R.drawable.abs__list_divider_holo_dark, null));
						} else {
							tmpLinear1.setDividerDrawable(getApplicationContext().getResources().getDrawable(R.drawable.abs__list_divider_holo_dark));
						}
					}
				}
			}
		} catch (Exception e) { }

		try {
			try {
				// Null when the current layout has no such view; showAds checks for that.
				AdContainer1 = (LinearLayout) findViewById(R.id.StartllHoriz14);
			} catch (Exception e) { }
		} catch (Exception e) { }

		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The capture settings fragment fills fragment_left under tag "start".
		ft.replace(R.id.fragment_left, CaptureSettingsFragment.newInstance(), "start");
		ft.commit();
		
	}

	@Override
	protected void onPause() {
		try {
			if (adManager != null) {
				adManager.pauseBanner();
			}
		} catch (Exception e) { }
		super.onPause();
	}

	public final void showAds() {
		try {
			if (AdContainer1 != null) {
				// A banner is added only while the container is empty, so repeated calls do not
				// stack banners.
				if (AdContainer1.getChildCount() == 0) {
					adManager.showBanner(viewStart1.this, AdContainer1, "banner_bottom_startpage");
					adManager.loadBanner();
				}
			}
		} catch (Exception | Error e) { }
		try {
			boolean showAds = false;
			// An interstitial is allowed for stored method 1, or method 0 on Ice Cream Sandwich
			// and later. An unknown method (-1) never gets one.
			int scrMeth = prefs.getInt("screenshotmethodfound", -1);
			if (scrMeth == 1) {
				showAds = true;
			} else if (scrMeth == 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// ICE CREME SANDWICH
				showAds = true;
			}
			if (showAds) {
				// Only with more than 15 MB of free heap
				if (Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) > 15728640) {
					adManager.loadInterstitial(viewStart1.this, "interstitial_stopcapture", false, false, true);
					adManager.showInterstitial();
				}
			}
		} catch (Exception | Error e) { }
	}

	public final boolean isAdReady() {
		boolean returnVal = false;
		try {
			// Returns false when the call throws, including when adManager is null.
			returnVal = adManager.showInterstitialIfLoaded();
		} catch (Exception | Error e) { }
		return returnVal;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Refresh the options menu
			invalidateOptionsMenu();
		} catch (Exception e) { }
		try {
			if (adManager != null) {
				adManager.resumeBanner();
			}
		} catch (Exception e) { }
	}

	@Override
	public void onDestroy() {
		try {
			if (adManager != null) {
				adManager.destroyBanner();
			}
		} catch (Exception e1) { }

		try {
			prefs = null;
		} catch (Exception e1) { } catch (Error e1) { }
		try {
			// If release throws an Error, super.onDestroy runs at once and adManager keeps its
			// reference.
			adManager.release();
		} catch (Exception e1) { } catch (Error e1) {
			super.onDestroy();
			return;
		}
		try {
			adManager = null;
		} catch (Exception e1) { } catch (Error e1) { }
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
