/*
 * Drives the settings activity under Robolectric and checks that each control writes the expected
 * preference through PrefsHelper. Each test opens a fresh viewSettings through open(), which keeps
 * the ActivityController so a test can run pause, stop and destroy, the point at which the folder
 * and name pattern are stored. Spinner choices go through pick(), which fires a spinner's
 * selection listener directly, and buttons and switches are found by their visible text with
 * AppTestUtils.findByText. The default Locale is saved when the test instance is built and
 * restored after every test, because choosing a language changes it for the whole JVM.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.zalrino.androidscreenshot.screenshotwindows.capture.AppTestUtils.findByText;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import us.zalrino.androidscreenshot.screenshotwindows.capture.AppTestUtils;
import us.zalrino.androidscreenshot.screenshotwindows.capture.ImageUtils;
import us.zalrino.androidscreenshot.screenshotwindows.capture.PrefsHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.R;
import us.zalrino.androidscreenshot.screenshotwindows.capture.CaptureMethods;
import us.zalrino.androidscreenshot.screenshotwindows.capture.viewSettings;
import us.zalrino.androidscreenshot.screenshotwindows.capture.viewStart1;

/** The settings screen: capture method, save folder and file names, theme, language, adjustments, switches, resets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the preferences that the screen writes, so each assertion sees what a control stored.
	 */
	final PrefsHelper prefs = new PrefsHelper(app);
	/**
	 * Captured when the test instance is built, before the test body runs, so restoreLocale can
	 * undo the German default that the theme and language test leaves behind.
	 */
	final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Set by open(). The folder test drives it through pause, stop and destroy so the fragment
	 * stores its fields.
	 */
	ActivityController<viewSettings> controller;

	SettingsFragment open() {
		// setup() runs create, start, resume and visible. The fragment is then looked up by its
		// "settings" tag in the platform fragment manager, and the result is null if no fragment
		// holds that tag.
		controller = Robolectric.buildActivity(viewSettings.class).setup();
		return (SettingsFragment) controller.get().getFragmentManager().findFragmentByTag("settings");
	}

	/** The spinner offering the entry, with the entry picked as the user's tap delivers it. */
	static void pick(View root, String entry) {
		// Walks the tree depth first. For every Spinner whose adapter holds an item equal to
		// entry, it builds that item's view and calls the selection listener, with both position
		// and id set to the index. The listener runs at once, with no layout pass. Every match
		// fires, not only the first. A matching spinner with no listener throws
		// NullPointerException. An entry that is not found does nothing, so a wrong label only
		// shows up in the later assertions.
		if (root instanceof Spinner) {
			Spinner spinner = (Spinner) root;
			for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
				if (entry.equals(spinner.getAdapter().getItem(i))) {
					View item = spinner.getAdapter().getView(i, null, spinner);
					spinner.getOnItemSelectedListener().onItemSelected(spinner, item, i, i);
				}
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				pick(((ViewGroup) root).getChildAt(i), entry);
			}
		}
	}

	@Test
	public void detectListsTheWorkingMethodsAndStoresTheOnePicked() throws Exception {
		SettingsFragment settings = open();
		findByText(settings.getView(), "Detect").performClick();
		String select = app.getString(R.string.select);
		// Detection runs while the main looper is idled in 100 ms steps. Checking the title means
		// that any other dialog shown first does not end the wait.
		AppTestUtils.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && select.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(select, shadowOf(methods).getTitle().toString());
		// Taps the first listed method. This click alone must store a method and set
		// screenshotmethodfound to 1.
		methods.getListView().performItemClick(null, 0, 0);
		String method = prefs.getString("sett_capturemethod_type", "");
		// The stored value must be one of the methods listCaptureMethods returns on this host,
		// whatever that list holds. On failure the message shows the stored value.
		assertTrue(method, CaptureMethods.listCaptureMethods().contains(method));
		assertEquals(1, prefs.getInt("screenshotmethodfound", -1));
	}

	@Test
	public void folderBrowserRefusesAnUnwritableFolderAndStoresFolderAndNamePatternOnLeaving() throws Exception {
		SettingsFragment settings = open();
		String before = settings.folderEdit.getText().toString();
		findByText(settings.getView(), "Browse").performClick();
		// /proc/sys stands for a folder the app cannot write. Confirming it must show the
		// no_write_access message and leave the folder field unchanged.
		settings.folderBrowser.browse("/proc/sys");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive click posted, so the error dialog is the latest dialog when it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.no_write_access), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(before, settings.folderEdit.getText().toString());

		findByText(settings.getView(), "Browse").performClick();
		String chosen = app.getFilesDir().getPath();
		// Browses a folder that does not exist and taps the first entry of the list. The browser
		// must then be at chosen itself.
		settings.folderBrowser.browse(chosen + "/missing");
		settings.folderBrowser.fileList.performItemClick(null, 0, 0);
		assertEquals(chosen, settings.folderBrowser.currentPath);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The field holds the folder with a trailing slash, and getScreenshotDir returns it in the
		// same form.
		assertEquals(chosen + "/", settings.folderEdit.getText().toString());
		settings.filenameEdit.setText("shot_%incrementalcounter%");
		// The folder and name pattern reach the preferences only when the screen is left, so the
		// lifecycle is run through to destroy before they are read back.
		controller.pause().stop().destroy();
		assertEquals(chosen + "/", ImageUtils.getScreenshotDir(app, prefs));
		// No file exists in the folder yet, so the counter placeholder becomes 1. No format is
		// picked in this test, so the extension is png: shot_%incrementalcounter% becomes
		// shot_1.png.
		assertEquals("shot_1.png", ImageUtils.buildFileName(prefs, chosen + "/"));
	}

	@Test
	public void themeLanguageAdjustmentsAndFormatAreStoredAndThemeAndLanguageApplyOnStart() {
		SettingsFragment settings = open();
		// Each pick runs the listener at once, so the preferences can be read straight after, with
		// no looper idling.
		pick(settings.getView(), app.getString(R.string.color_red));
		pick(settings.getView(), "DE: " + app.getString(R.string.lang_de));
		pick(settings.getView(), "90°");
		// The colour-swap entry is the two colour names joined by " - ". Only rotation, format and
		// theme are asserted below.
		pick(settings.getView(), app.getString(R.string.red) + " - " + app.getString(R.string.green));
		pick(settings.getView(), "JPG");
		assertEquals(90, prefs.getInt("sett_screenshot_rotate", 0));
		assertEquals("jpg", prefs.getString("sett_imageformat", ""));
		// Picking the red colour stores the key light_red_1, and the start screen must map that
		// key to R.style.theme_light_red_1.
		assertEquals("light_red_1", prefs.getString("settings_themetype", ""));

		// A newly created start activity must apply both stored choices. It sets the theme
		// resource and the language, which also becomes the JVM default.
		viewStart1 start = Robolectric.buildActivity(viewStart1.class).setup().get();
		assertEquals(R.style.theme_light_red_1, (int) shadowOf(start).callGetThemeResId());
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals("de", start.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void switchesStoreTheirSettingsAndResetClearsTheDontShowAgainFlags() {
		SettingsFragment settings = open();
		// Each switch is clicked through the parent of its label, the row that holds it. From a
		// fresh store one click must leave each setting true.
		for (int label : new int[] {R.string.save_silently, R.string.start_on_boot, R.string.toast}) {
			((View) findByText(settings.getView(), app.getString(label)).getParent()).performClick();
		}
		assertTrue(prefs.getBoolean("sett_savesilently", false));
		assertTrue(prefs.getBoolean("sett_startonboot", false));
		assertTrue(prefs.getBoolean("sett_notification_toast", false));

		// Sets every listed flag to true first, so the reset has something to clear.
		for (String flag : new String[] {"mssg_dodel3fe", "mssg_sendeertre", "mssg_zipnamesdfo4t4", "mssg_icssdahu3", "set_shake_ewhjifu4", "set_folderlistener_w4tr3"}) {
			prefs.putBoolean(flag, true);
		}
		findByText(settings.getView(), "Reset").performClick();
		for (String flag : new String[] {"mssg_dodel3fe", "mssg_sendeertre", "mssg_zipnamesdfo4t4", "mssg_icssdahu3", "set_shake_ewhjifu4", "set_folderlistener_w4tr3"}) {
			// Reading with a default of true means a flag passes only if reset stored false for
			// it.
			assertFalse(flag, prefs.getBoolean(flag, true));
		}
		// The reset is confirmed with a toast that reads exactly "Done!".
		assertEquals("Done!", ShadowToast.getTextOfLatestToast());
	}
}
