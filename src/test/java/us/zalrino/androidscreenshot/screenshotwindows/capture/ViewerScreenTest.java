/*
 * Opens the screenshot viewer on three written images and drives its pager, thumbnail strip, menu
 * items and action mode, checking the files and Intents each action produces. open() writes c, b
 * and a into the screenshot directory, lists them in that order and starts the viewer on b at
 * position 1, so b is the shown screenshot in every test. Dialogs are answered through
 * ShadowAlertDialog and started activities are read from the activity's shadow. Printing is caught
 * by the PrintService shadow. The last test calls the size and time formatters directly.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.ViewGroup;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screenshot viewer: paging, and every action of its menu on the shown screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ViewerScreenTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Resolved from the app's preferences for each test instance. Image file names are appended
	 * straight to it.
	 */
	final String dir = ImageUtils.getScreenshotDir(app, new PrefsHelper(app));
	File a, b, c;

	viewScreenshotTaken open() throws Exception {
		c = AppTestUtils.writeImage(dir + "c.png", 3_000_000L);
		b = AppTestUtils.writeImage(dir + "b.png", 2_000_000L);
		a = AppTestUtils.writeImage(dir + "a.png", 1_000_000L);
		// The list order sets the pager positions: 0 is c, 1 is b and 2 is a. So IMAGE_POSITION 1
		// agrees with IMAGE_PATH b.
		ArrayList<String> images = new ArrayList<String>(Arrays.asList(c.getPath(), b.getPath(), a.getPath()));
		Intent intent = new Intent(app, viewScreenshotTaken.class).putExtra("IMAGES", images)
				.putExtra("IMAGE_PATH", b.getPath()).putExtra("IMAGE_POSITION", 1);
		viewScreenshotTaken viewer = Robolectric.buildActivity(viewScreenshotTaken.class, intent).setup().get();
		// The viewer can fill imagePaths after setup has returned, so the test waits until all
		// three paths are there.
		AppTestUtils.idleUntil(() -> viewer.imagePaths.size() == 3);
		return viewer;
	}

	/**
	 * Answers the latest name prompt: sets the text of its EditText, presses the positive button,
	 * then idles the main looper so work posted by the click runs before the caller checks.
	 */
	static AlertDialog okWithName(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) AppTestUtils.findEditText(dialog.getWindow().getDecorView())).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void opensOnTheChosenScreenshotAndMovesWithTheThumbnails() throws Exception {
		final viewScreenshotTaken viewer = open();
		assertEquals(1, viewer.pager.getCurrentItem());
		final ImageViewTouch image = (ImageViewTouch) viewer.pager.findViewById(R.id.image);
		AppTestUtils.idleUntil(() -> image.getDrawable() != null);

		ViewGroup strip = (ViewGroup) viewer.thumbnailList.getChildAt(0);
		// Clicks the third thumbnail. The pager must follow to 2, the list must mark 2 as checked,
		// and only the checked thumbnail keeps a foreground drawable showing.
		strip.getChildAt(2).performClick();
		assertEquals(2, viewer.pager.getCurrentItem());
		assertEquals(2, viewer.thumbnailList.getCheckedItemPosition());
		assertNotNull(strip.getChildAt(2).getForeground().getCurrent());
		assertNull(strip.getChildAt(1).getForeground().getCurrent());
	}

	@Test
	public void sendsTheShownScreenshotUnderTheNameGiven() throws Exception {
		viewScreenshotTaken viewer = open();
		shadowOf(viewer).clickMenuItem(1);
		okWithName("shot");
		// Sending goes through a chooser, so the real Intent is its EXTRA_INTENT. The stream must
		// be a file named from the typed name plus .png, with the same bytes as b.
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("shot.png", new File(stream.getPath()).getName());
		assertTrue(Arrays.equals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(stream.getPath()).toPath())));
	}

	@Test
	public void zipWithAnEmptyNameIsSharedUnderTheDefaultName() throws Exception {
		final viewScreenshotTaken viewer = open();
		shadowOf(viewer).clickMenuItem(6);
		// An empty name falls back to the screenshot_easy string run through
		// ScreenshotUtils.normalizeName, with .zip added, and the archive must hold b.png.
		okWithName("");
		final Intent[] chooser = new Intent[1];
		// The archive is ready only later, so the test polls for the chooser. It keeps the result
		// in a one-element array because the lambda can assign only to an array slot.
		AppTestUtils.idleUntil(() -> (chooser[0] = shadowOf(viewer).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/zip", send.getType());
		File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(ScreenshotUtils.normalizeName(viewer.getString(R.string.screenshot_easy)) + ".zip", zip.getName());
		try (ZipFile entries = new ZipFile(zip)) {
			assertNotNull(entries.getEntry("b.png"));
		}
	}

	@Test
	public void deletesTheShownOrTheSelectedScreenshotsAfterConfirming() throws Exception {
		final viewScreenshotTaken viewer = open();
		shadowOf(viewer).clickMenuItem(3);
		// The menu delete removes the shown screenshot b after confirmation, and the list closes
		// up to c, a.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestUtils.idleUntil(() -> viewer.imagePaths.size() == 2);
		assertFalse(b.exists());
		assertEquals(Arrays.asList(c.getPath(), a.getPath()), viewer.imagePaths);

		((ViewGroup) viewer.thumbnailList.getChildAt(0)).getChildAt(1).performLongClick();
		// With b gone, thumbnail 1 is a, and the long click above selected it and started action
		// mode. The pager is then moved to c, so the action-mode delete (id 3) must remove the
		// selected a and leave the shown c.
		viewer.pager.setCurrentItem(0);
		viewer.actionMode.getMenu().performIdentifierAction(3, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestUtils.idleUntil(() -> viewer.imagePaths.size() == 1);
		assertFalse(a.exists());
		assertEquals(Arrays.asList(c.getPath()), viewer.imagePaths);
	}

	@Test
	public void editCropAndSetAsHandTheScreenshotToAnotherApp() throws Exception {
		viewScreenshotTaken viewer = open();
		shadowOf(viewer).clickMenuItem(2);
		// Items 2, 4 and 5 each start a chooser around the Intent that carries the action. The
		// edit Intent must point at b's file Uri.
		Intent edit = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(Uri.fromFile(b), edit.getData());
		shadowOf(viewer).clickMenuItem(4);
		assertEquals("com.android.camera.action.CROP", ((Intent) shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(viewer).clickMenuItem(5);
		assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void savesACopyWhereTheUserChose() throws Exception {
		viewScreenshotTaken viewer = open();
		shadowOf(viewer).clickMenuItem(7);
		ShadowActivity.IntentForResult create = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
		// An empty file in the cache directory plays the document the user created. The viewer
		// receives its Uri as the result and must copy b's bytes into it.
		File copy = new File(app.getCacheDir(), "copy.png");
		copy.createNewFile();
		shadowOf(viewer).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
		assertTrue(Arrays.equals(Files.readAllBytes(b.toPath()), Files.readAllBytes(copy.toPath())));
	}

	/** The system print service, which takes the job. */
	@Implements(PrintManager.class)
	public static class PrintService {
		static String job;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			// job stays null both when print is never called and when it gets no adapter, so the
			// assertion holds only for a call that passes a document adapter.
			job = adapter == null ? null : name;
			return null;
		}
	}

	@Test
	@Config(shadows = PrintService.class)
	public void printsTheShownScreenshot() throws Exception {
		viewScreenshotTaken viewer = open();
		shadowOf(viewer).clickMenuItem(9);
		assertEquals(viewer.getString(R.string.screenshot_easy), PrintService.job);
	}

	@Test
	public void showsTheFileInformation() throws Exception {
		viewScreenshotTaken viewer = open();
		shadowOf(viewer).clickMenuItem(8);
		// The information dialog must name the shown file, b.png, and contain 40x80.
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains("b.png"));
		assertTrue(info, info.contains("40x80"));
	}

	@Test
	public void sizesReadInTheirUnitAndTimesOnA24HourClock() {
		// 2,000,000,000,000 bytes divided by 1024 four times is about 1.819, printed as 1.82 TB.
		// So sizes use binary units with two decimals; decimal units would have given 2.00 TB.
		assertEquals("1.82 TB", FileUtils.formatSize(2_000_000_000_000L));
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, Calendar.DECEMBER, 15, 15, 30, 0);
		// An hour of 15 must print as 15, not 3, with the fields in year-month-day
		// hour:minute:second order.
		assertEquals("2026-12-15 15:30:00", ScreenshotUtils.formatTimestamp(afternoon.getTimeInMillis()));
	}
}
