/*
 * Robolectric tests of the screenshots list in viewStart2. Images written to the screenshot folder
 * appear newest first, and a click opens viewScreenshotTaken with the whole list. A selection can
 * be shared in one multi-send intent or deleted after a confirmation. Each test writes files with
 * AppTestUtils.writeImage, opens the activity through open and waits for the list to load before
 * asserting.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import us.zalrino.androidscreenshot.screenshotwindows.capture.AppTestUtils;
import us.zalrino.androidscreenshot.screenshotwindows.capture.ImageUtils;
import us.zalrino.androidscreenshot.screenshotwindows.capture.IntentHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.PrefsHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.viewScreenshotTaken;
import us.zalrino.androidscreenshot.screenshotwindows.capture.viewStart2;

/** The screenshots list: its grid, opening one in the viewer, selecting several and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotsListScreenTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The files are used only for their count: the wait ends once both the path list and the grid
	 * adapter hold that many entries.
	 */
	ScreenshotsFragment open(File... images) throws Exception {
		viewStart2 activity = Robolectric.buildActivity(viewStart2.class).setup().get();
		final ScreenshotsFragment list = (ScreenshotsFragment) activity.getFragmentManager().findFragmentByTag("screenshots");
		AppTestUtils.idleUntil(() -> list.imagePaths.size() == images.length && list.gridView.getAdapter().getCount() == images.length);
		return list;
	}

	@Test
	public void gridShowsTheFolderNewestFirstAndOpensOneInTheViewer() throws Exception {
		String dir = ImageUtils.getScreenshotDir(app, new PrefsHelper(app));
		File old = AppTestUtils.writeImage(dir + "a.png", 1_000_000L);
		File newest = AppTestUtils.writeImage(dir + "b.png", 2_000_000L);
		// The .gif must be left out of the list, since open waits for exactly two entries.
		new File(dir + "clip.gif").createNewFile();
		ScreenshotsFragment list = open(old, newest);
		// b.png, written with the larger second argument, comes first.
		assertEquals(newest.getAbsolutePath(), list.imagePaths.get(0));

		// In newest-first order, position 1 is the older file.
		list.gridView.performItemClick(null, 1, 1);
		Intent viewer = shadowOf(list.getActivity()).getNextStartedActivity();
		assertEquals(viewScreenshotTaken.class.getName(), viewer.getComponent().getClassName());
		assertEquals(old.getAbsolutePath(), viewer.getStringExtra("IMAGE_PATH"));
		assertEquals(1, viewer.getIntExtra("IMAGE_POSITION", -1));
		assertEquals(list.imagePaths, viewer.getStringArrayListExtra("IMAGES"));
	}

	@Test
	public void selectedScreenshotsAreSharedTogetherOrDeletedAfterConfirming() throws Exception {
		String dir = ImageUtils.getScreenshotDir(app, new PrefsHelper(app));
		File a = AppTestUtils.writeImage(dir + "a.png", 1_000_000L);
		File b = AppTestUtils.writeImage(dir + "b.png", 2_000_000L);
		File c = AppTestUtils.writeImage(dir + "c.png", 3_000_000L);
		ResolveInfo sender = new ResolveInfo();
		sender.activityInfo = new ActivityInfo();
		sender.activityInfo.packageName = "sender";
		sender.activityInfo.name = "Send";
		// Registering a handler for the multi-send intent gives the share action an app to find;
		// the empty list does not matter, since intent matching ignores extras.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(IntentHelper.createMultiSendIntent(new ArrayList<>()), sender);
		final ScreenshotsFragment list = open(a, b, c);
		// The order is c, b, a. After the long click and the two clicks, positions 0 and 2 end up
		// selected, as the two shared items and the deletion of c and a confirm.
		list.gridView.getOnItemLongClickListener().onItemLongClick(list.gridView, null, 0, 0);
		list.gridView.performItemClick(null, 0, 0);
		list.gridView.performItemClick(null, 2, 2);
		// A non-null foreground marks a selected cell.
		assertNotNull(list.gridView.getChildAt(2).getForeground().getCurrent());
		assertNull(list.gridView.getChildAt(1).getForeground().getCurrent());

		list.actionMode.getMenu().performIdentifierAction(1, 0);
		// The started intent is a chooser, with the send intent inside it under EXTRA_INTENT.
		Intent send = shadowOf(list.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		list.actionMode.getMenu().performIdentifierAction(3, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion completes in the background, so the test waits for the list to shrink to the
		// one unselected file.
		AppTestUtils.idleUntil(() -> list.imagePaths.size() == 1);
		assertFalse(c.exists());
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertEquals(new ArrayList<String>(java.util.Collections.singletonList(b.getAbsolutePath())), list.imagePaths);
	}
}
