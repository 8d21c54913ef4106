/*
 * Shows a set of image files as a swipeable full-size pager above a horizontal thumbnail strip,
 * and runs send, edit, delete, crop, set-as, zip, save-as, information and print actions on the
 * current image or on a multi-selection. The path list comes from the intent's data or extras,
 * from saved state, or from a background folder scan whose callback swaps in a fresh list. Both
 * adapters, every listener and the menu code index the shared imagePaths list by position, and the
 * thumbnail list's checked positions serve as the selection: one checked item that follows the
 * pager in single-choice mode, or several items while the multi-select action mode is open. The
 * static helpers build and dispatch the menu by item id, so another screen can reuse them with an
 * Activity or a Fragment. Scanning and deleting run on helper threads, and their listeners post UI
 * work back with runOnUiThread.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.view.ActionMode;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.app.Fragment;
import android.support.v4.print.PrintHelper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.AdManager;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class viewScreenshotTaken extends Activity {
	ImagePagerAdapter pagerAdapter;
	ThumbnailAdapter thumbnailAdapter;
	ViewPager pager;
	HListView thumbnailList;
	/**
	 * Non-null only while the multi-select action mode is open; the click, page-change and menu
	 * handlers use this null check to choose between single- and multi-selection behavior.
	 */
	ActionMode actionMode;

	/**
	 * Passed to each FileDeleteThread and disconnected and released in onDestroy.
	 */
	MediaScannerHelper resourceHolder;
	/**
	 * Started from onCreate when no list was supplied, and again on every resume that comes more
	 * than 4000 ms after onCreate.
	 */
	ScreenshotLoadThread scanner;

	/**
	 * Builds the confirm dialogs; the delete callback later reads the state of its dontShowSwitch.
	 */
	FileBrowserDialog dialogHelper = new FileBrowserDialog();

	PrefsHelper prefs;
	LayoutFactory activityState = new LayoutFactory();

	LinearLayout adContainer = null;
	AdManager adManager;
	/**
	 * Set before the first attempt, so tryShowInterstitial tries at most once for each activity
	 * instance and a later back press leaves normally.
	 */
	boolean interstitialShown = false;
	/**
	 * Stays empty unless the activity was opened with an explicit image list and no intent data.
	 */
	String adPlacement = "";

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions bigImageOptions;
	DisplayImageOptions thumbnailOptions;

	/**
	 * The single source of positions: pager pages, thumbnail rows and checked positions all index
	 * this list. The scan callback replaces it whole and the delete listener removes entries from
	 * it in place.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Paths the last action applied to; onActivityResult copies from its first entry, so it must
	 * still hold the save-as source when the document result arrives.
	 */
	ArrayList<String> selectedPaths = new ArrayList<String>();

	/**
	 * Starting page index, read from extras or saved state before the views are built.
	 */
	int currentPosition = 0;
	String imagePath = "";
	/**
	 * Path taken from the intent's data URI; when it is set it takes precedence over the
	 * IMAGE_PATH extra.
	 */
	String intentPath = "";
	/**
	 * Folder that scans read from; derived from imagePath, or the configured screenshot folder
	 * when a list was supplied.
	 */
	String folderPath = "";

	/**
	 * Creation time in milliseconds, compared in onResume to skip a rescan right after onCreate.
	 */
	long startTime = 0;
	/**
	 * True until the first scan result is applied; only that first result tries to select the file
	 * named by intentPath.
	 */
	boolean firstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helpers are created first because the ad and theme code that follows needs them.
		prefs = new PrefsHelper(this);
		adManager = new AdManager(this);
		resourceHolder = new MediaScannerHelper(this);

		try {
			startTime = new Date().getTime();
		} catch (Exception e) {
		}

		// The theme is applied before super.onCreate and setContentView so that the window and the
		// inflated views pick it up.
		ThemeUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

		try {
			// If the URI's encoded path names an existing file it is used directly; otherwise
			// ScreenshotUtils.getPathFromUri resolves it, for example for a content URI. Because
			// Exception and Error are both caught, any failure leaves intentPath empty.
			if (getIntent().getData() != null) {
				Uri uri = getIntent().getData();

				if (uri != null && uri.getEncodedPath() != null) {
					if (new File(uri.getEncodedPath()).exists()) {
						intentPath = getIntent().getData().getEncodedPath();
					} else {
						intentPath = ScreenshotUtils.getPathFromUri(this, uri);
					}
				}
			}
		} catch (Exception | Error e) {
		}

		// Each key is read in its own try so that one bad value does not keep the others from
		// loading.
		if (getIntent().getExtras() != null) {
			try {
				imagePath = getIntent().getExtras().getString("IMAGE_PATH");
			} catch (Exception e) {
			}
			try {
				imagePaths = getIntent().getExtras().getStringArrayList("IMAGES");
			} catch (Exception e) {
			}
			try {
				currentPosition = getIntent().getExtras().getInt("IMAGE_POSITION");
			} catch (Exception e) {
			}
		}

		// Saved state is read after the extras and so overrides them; after a rotation, the list
		// and page saved before it win.
		if (savedInstanceState != null) {
			try {
				imagePath = savedInstanceState.getString("IMAGE_PATH");
			} catch (Exception e) {
			}
			try {
				imagePaths = savedInstanceState.getStringArrayList("IMAGES");
			} catch (Exception e) {
			}
			try {
				currentPosition = savedInstanceState.getInt("IMAGE_POSITION");
			} catch (Exception e) {
			}
		}

		// A missing bundle key yields null, and the code below calls equals and size on these
		// fields without checking for null.
		if (intentPath == null) {
			intentPath = "";
		}
		if (imagePath == null) {
			imagePath = "";
		}
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		// A path from intent data replaces any IMAGE_PATH extra.
		if (!intentPath.equals("")) {
			imagePath = intentPath;
		}

		// For an empty imagePath, getParent returns null; with no list that skips the scan below
		// and falls back to the screenshot folder.
		File dummyFile = new File(imagePath);
		folderPath = dummyFile.getParent();

		// An explicit list without intent data means the screen was opened from inside the app, so
		// it gets an up arrow, a title and the interstitial placement.
		if (intentPath.equals("") && imagePaths.size() != 0) {
			adPlacement = "interstitial_screenshottakenpage_done";

			getActionBar().setDisplayHomeAsUpEnabled(true);

			getActionBar().setTitle(viewScreenshotTaken.this.getString(R.string.view));
		}

		// The ImageLoader singleton is shared process-wide, so it is configured only on the first
		// creation.
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
			imageLoader.init(config);
		}

		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory;
		// considerExifParams rotates images by their EXIF orientation.
		bigImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		thumbnailOptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		setContentView(R.layout.view_screenshottaken);
		pager = (ViewPager) findViewById(R.id.pagerbig);
		pagerAdapter = new ImagePagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new PageChangeListener());
		// Set after the adapter so that the page index falls within the adapter's count.
		pager.setCurrentItem(currentPosition);

		thumbnailList = (HListView) findViewById(R.id.hListView1);

		try {
			if (ThemeUtils.isDarkTheme(this)) {
				thumbnailList.setBackgroundResource(R.drawable.abs__ab_solid_dark_holo);
				((RelativeLayout) findViewById(R.id.hListViewBackground1)).setBackgroundResource(R.drawable.abs__ab_solid_dark_holo);
			} else {
				thumbnailList.setBackgroundResource(R.drawable.abs__ab_solid_light_holo);
				((RelativeLayout) findViewById(R.id.hListViewBackground1)).setBackgroundResource(R.drawable.abs__ab_solid_light_holo);
			}
		} catch (Exception e) {
		}

		thumbnailAdapter = new ThumbnailAdapter();
		thumbnailList.setAdapter(thumbnailAdapter);
		thumbnailList.setOnItemLongClickListener(new ItemLongClickListener());
		thumbnailList.setOnItemClickListener(new ItemClickListener());
		// Starts in single-choice mode with the current page checked; later code reads
		// getCheckedItemPosition as the current page.
		thumbnailList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		thumbnailList.setEmptyView(findViewById(R.id.empty_grid_view));
		thumbnailList.setItemChecked(currentPosition, true);
		thumbnailList.smoothScrollToPosition(currentPosition);

		try {
			adContainer = (LinearLayout) findViewById(R.id.adssstaken);
		} catch (Exception e) {
		}

		// Scan only when no list was supplied and a folder is known; otherwise later rescans use
		// the configured screenshot folder.
		if (imagePaths.size() == 0 && folderPath != null) {
			scanner = new ScreenshotLoadThread(this, folderPath, new ScanCallback());
			scanner.start();
		} else {
			folderPath = ImageUtils.getScreenshotDir(this, prefs);
		}

		try {
			// The banner is added only to an empty container, so it is never attached twice.
			if (adContainer != null && adContainer.getChildCount() == 0) {
				adManager.showBanner(this, adContainer, "banner_bottom_screenshottakenpage");
				adManager.loadBanner();
			}
		} catch (Exception | Error e) {
		}

		try {
			// The interstitial loads only when this preference is 1, or 0 on API 14 and later; the
			// default of -1 skips it.
			int foundMethod = prefs.getInt("screenshotmethodfound", -1);

			if (foundMethod == 1 || (foundMethod == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				// Free heap is the maximum minus the used memory (total minus free). For example,
				// a 64 MB maximum with 40 MB total and 10 MB free gives 64 - 30 = 34 MB, which
				// passes the check below.
				long freeMem = Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());

				// only load the interstitial with more than 15 MB of free heap
				if (freeMem > 15728640) {
					adManager.loadInterstitial(this, adPlacement, true, true, false);
					adManager.showInterstitial();
				}
			}
		} catch (Exception | Error e) {
		}
	}

	/**
	 * Returns true only if the ad manager reports that a loaded interstitial was shown, and
	 * onBackPressed then consumes that back press.
	 */
	private boolean tryShowInterstitial() {
		boolean shown = false;

		try {
			if (!interstitialShown) {
				interstitialShown = true;
				shown = adManager.showInterstitialIfLoaded();
			}
		} catch (Exception | Error e) {
		}

		return shown;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// The same three keys that onCreate reads back from savedInstanceState.
			outState.putString("IMAGE_PATH", imagePath);
			outState.putStringArrayList("IMAGES", imagePaths);
			outState.putInt("IMAGE_POSITION", currentPosition);
		} catch (Exception e) {
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilding on every prepare keeps the menu in step with the page currently shown.
		onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// addMenuItems removes ids 1 to 9 itself, so only 51 needs removing here to keep
			// repeated calls from adding duplicates.
			menu.removeItem(51);

			ArrayList<String> paths = new ArrayList<String>();

			// With an empty list the path list stays empty, and addMenuItems then adds nothing.
			if (imagePaths.size() > 0) {
				paths.add(imagePaths.get(pager.getCurrentItem()));
			}

			Menu newMenu = addMenuItems(this, paths, menu);

			if (imagePaths.size() > 0) {
				newMenu.add(0, 51, 0, R.string.multi_select).setIcon(R.drawable.ic_action_select_all_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		} catch (Exception e) {
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home) {
				onBackPressed();
				return true;
			}

			try {
				selectedPaths.clear();
			} catch (Exception e) {
			}

			// Rebuilt with only the current page's path. With an empty imagePaths, get throws, and
			// the outer catch returns false.
			selectedPaths = new ArrayList<String>();
			selectedPaths.add(imagePaths.get(pager.getCurrentItem()));

			// Id 3 (delete) is handled here rather than in the static handler because it needs
			// this activity's delete thread and listener; the array marks the current page so that
			// DeleteListener can remove that index.
			if (item.getItemId() == 3) {
				SparseBooleanArray items = new SparseBooleanArray();
				items.put(pager.getCurrentItem(), true);

				confirmDelete(items, selectedPaths);
				return true;
			} else {
				// The shared handler returns false for ids it does not know, such as 51, which
				// then falls through to the check below.
				if (handleMenuItem(this, selectedPaths, item, this, null)) {
					return true;
				}
			}

			// Id 51 enters multi-select: it switches to multiple choice, clears every check and
			// starts the action mode; if the mode is already open, the click is only consumed.
			if (item.getItemId() == 51) {
				if (actionMode == null) {
					thumbnailList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					thumbnailList.clearChoices();

					for (int i = 0; i < thumbnailList.getChildCount(); i++) {
						thumbnailList.setItemChecked(i, false);
					}

					actionMode = startActionMode(new ActionModeCallback());
					actionMode.setTitle("");

					return true;
				}

				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		try {
			// A shown interstitial takes the place of leaving; the next back press goes through
			// because the attempt is made only once.
			if (tryShowInterstitial()) {
				return;
			}
		} catch (Exception | Error e) {
		}

		super.onBackPressed();
	}

	@Override
	public void onPause() {
		try {
			if (adManager != null) {
				adManager.pauseBanner();
			}
		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			if (adManager != null) {
				adManager.resumeBanner();
			}
		} catch (Exception e) {
		}
		try {
			// The first onResume follows onCreate within 4000 ms and is skipped, since onCreate
			// may already be scanning. Later resumes rescan folderPath so changes made elsewhere
			// appear; onLoaded applies a result only when it differs.
			long diff = new Date().getTime() - startTime;

			if (diff <= 4000) {
				return;
			}
		} catch (Exception e) {
		}

		try {
			scanner = new ScreenshotLoadThread(this, folderPath, new ScanCallback());
			scanner.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (adManager != null) {
				adManager.destroyBanner();
			}
		} catch (Exception e) {
		}

		// The scanner connection is closed before the helper is released further down.
		try {
			if (resourceHolder != null) {
				resourceHolder.disconnectScanner();
				resourceHolder = null;
			}
		} catch (Exception e) {
		}

		// an Error skips the rest of its group
		try {
			// Once fields are nulled here, any thread callback that still arrives throws inside
			// its own try block, and the exception is swallowed.
			try {
				thumbnailList.destroyDrawingCache();
			} catch (Exception e) {
			}
			try {
				thumbnailList.setAdapter(null);
			} catch (Exception e) {
			}
			try {
				thumbnailList = null;
			} catch (Exception e) {
			}
		} catch (Error e) {
		}

		try {
			try {
				pager.destroyDrawingCache();
			} catch (Exception e) {
			}
			try {
				pager.setAdapter(null);
			} catch (Exception e) {
			}
			try {
				pager = null;
			} catch (Exception e) {
			}
		} catch (Error e) {
		}

		try {
			try {
				activityState = null;
			} catch (Exception e) {
			}

			try {
				dialogHelper.release();
			} catch (Exception e) {
			}
			try {
				dialogHelper = null;
			} catch (Exception e) {
			}
			try {
				prefs = null;
			} catch (Exception e) {
			}
			try {
				adManager.release();
			} catch (Exception e) {
			}
			try {
				adManager = null;
			} catch (Exception e) {
			}
			try {
				// References are cleared before the field is dropped, while the thread object is
				// still reachable.
				scanner.clearReferences();
			} catch (Exception e) {
			}
			try {
				scanner = null;
			} catch (Exception e) {
			}
			try {
				resourceHolder.release();
			} catch (Exception e) {
			}
			try {
				resourceHolder = null;
			} catch (Exception e) {
			}
			try {
				imagePaths.clear();
			} catch (Exception e) {
			}
			try {
				imagePaths = null;
			} catch (Exception e) {
			}
			try {
				selectedPaths.clear();
			} catch (Exception e) {
			}
			try {
				selectedPaths = null;
			} catch (Exception e) {
			}
			try {
				actionMode = null;
			} catch (Exception e) {
			}
			try {
				pagerAdapter = null;
			} catch (Exception e) {
			}
			try {
				bigImageOptions = null;
			} catch (Exception e) {
			}
			try {
				thumbnailAdapter = null;
			} catch (Exception e) {
			}
			try {
				thumbnailOptions = null;
			} catch (Exception e) {
			}
		} catch (Error e) {
		}

		super.onDestroy();
	}

	/**
	 * Drives multi-select: its menu is rebuilt from the currently checked thumbnail positions.
	 */
	final class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// mode.invalidate, called from updateActionModeTitle, triggers this method, so every
			// change in the selection rebuilds the menu.
			onCreateActionMode(mode, menu);
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			try {
				mode.setTitle(R.string.multi_select);

				menu.clear();

				ArrayList<String> selectables = new ArrayList<String>();
				SparseBooleanArray checked = null;
				checked = thumbnailList.getCheckedItemPositions();

				for (int i = 0; i < checked.size(); i++) {
					// Checked positions can outlive a shorter list; for example, position 7 in a
					// list of 5 is skipped.
					if (checked.valueAt(i) && checked.keyAt(i) < imagePaths.size()) {
						selectables.add(imagePaths.get(checked.keyAt(i)));
					}
				}

				// Zero selections add no items, one selection adds the single-image menu, and more
				// than one adds the multi-image menu.
				addMenuItems(viewScreenshotTaken.this, selectables, menu);
			} catch (Exception e) {
			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			try {
				selectedPaths.clear();
			} catch (Exception e) {
			}

			try {
				selectedPaths = new ArrayList<String>();
				// Selected paths are rebuilt from the checked positions with the same bounds check
				// used in onCreateActionMode.
				SparseBooleanArray checked = thumbnailList.getCheckedItemPositions();

				for (int i = 0; i < checked.size(); i++) {
					if (checked.valueAt(i) && checked.keyAt(i) < imagePaths.size()) {
						selectedPaths.add(imagePaths.get(checked.keyAt(i)));
					}
				}

				if (item.getItemId() == 3) {
					// A copy of the checked positions is passed so that clearing the choices when
					// the mode finishes cannot alter the positions the delete uses later.
					confirmDelete(thumbnailList.getCheckedItemPositions().clone(), selectedPaths);
					mode.finish();
					return true;
				} else {
					// A handled action keeps the mode open; any other id finishes it and returns
					// false.
					if (handleMenuItem(viewScreenshotTaken.this, selectedPaths, item, viewScreenshotTaken.this, null)) {
						return true;
					}

					mode.finish();
				}
			} catch (Exception e) {
			}

			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			try {
				// Both clearChoices and the per-row unchecking run so that no check survives the
				// mode.
				thumbnailList.clearChoices();

				for (int i = 0; i < thumbnailList.getChildCount(); i++) {
					thumbnailList.setItemChecked(i, false);
				}

				// The switch back to single choice and the re-check of the pager's page are posted
				// to run after the current pass of the list's message loop.
				thumbnailList.post(new Runnable() {
					@Override
					public void run() {
						try {
							thumbnailList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							thumbnailList.setItemChecked(pager.getCurrentItem(), true);
						} catch (Exception e) {
						}
					}
				});

				// Cleared so that the next long press or id 51 can start a new mode.
				actionMode = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each page inflates its own layout with no recycling; instantiateItem returns the page view
	 * itself, so isViewFromObject compares the two directly.
	 */
	private final class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated with attachToRoot false and added explicitly at index 0 once the page is
			// set up.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;

			try {
				ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.image);
				final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

				// Each new page starts at fit zoom; FIT_IF_BIGGER shrinks large images to fit but
				// does not enlarge small ones.
				imageView.resetZoom();

				imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
				// A click and a confirmed single tap both open the current file in a view chooser.
				imageView.setOnClickListener(new ShareClickListener());
				imageView.setSingleTapListener(new ImageTapListener());

				imageLoader.displayImage("file://" + imagePaths.get(position), imageView, bigImageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						try {
							spinner.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try {
							spinner.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						try {
							spinner.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});

				view.addView(imageLayout, 0);
			} catch (Exception e) {
			}

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	/**
	 * A long press on a thumbnail enters multi-select when no mode is open, then clears all
	 * checks; it returns false, reporting the press as not consumed.
	 */
	final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick() {
			try {
				if (actionMode == null) {
					thumbnailList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					actionMode = viewScreenshotTaken.this.startActionMode(new ActionModeCallback());
					actionMode.setTitle("");

					thumbnailList.clearChoices();

					for (int i = 0; i < thumbnailList.getChildCount(); i++) {
						thumbnailList.setItemChecked(i, false);
					}
				}
			} catch (Exception e) {
			}

			return false;
		}
	}

	final class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Moves the pager to the tapped thumbnail. In multi-select, the tap has already toggled
		 * its check, so unchecking the last checked item ends the mode and any other tap refreshes
		 * the title.
		 */
		@Override
		public void onItemClick(int position) {
			try {
				if (pager != null) {
					pager.setCurrentItem(position);
				}

				if (actionMode != null) {
					if (thumbnailList.getCheckedItemCount() == 0) {
						actionMode.finish();
					} else {
						updateActionModeTitle(actionMode);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			try {
				if (thumbnailList != null) {
					if (actionMode == null) {
						thumbnailList.setItemChecked(position, true);
					}

					thumbnailList.smoothScrollToPosition(position);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	}

	/**
	 * Opens the current page's file in a view chooser, but only when some activity resolves the
	 * view intent.
	 */
	final class ImageTapListener implements ImageViewTouch.OnImageViewTouchSingleTapListener {
		@Override
		public void onSingleTapConfirmed() {
			try {
				Uri fileUrl = Uri.fromFile(new File(imagePaths.get(pager.getCurrentItem())));

				if (IntentHelper.isIntentAvailable(viewScreenshotTaken.this, IntentHelper.createViewIntent(fileUrl))) {
					startActivity(Intent.createChooser(IntentHelper.createViewIntent(fileUrl), getString(R.string.view)));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the same view intent and chooser as ImageTapListener, for clicks on the page.
	 */
	final class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				Uri fileUrl = Uri.fromFile(new File(imagePaths.get(pager.getCurrentItem())));

				if (IntentHelper.isIntentAvailable(viewScreenshotTaken.this, IntentHelper.createViewIntent(fileUrl))) {
					startActivity(Intent.createChooser(IntentHelper.createViewIntent(fileUrl), getString(R.string.view)));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sums the on-disk sizes of the checked, in-range files for the title. For example, checks on
	 * files of 100, 200 and 300 bytes give a total_size of 600, which is passed to
	 * FileUtils.formatSize.
	 */
	public final void updateActionModeTitle(ActionMode mode) {
		try {
			SparseBooleanArray checked = thumbnailList.getCheckedItemPositions();
			long total_size = 0;

			for (int i = 0; i < checked.size(); i++) {
				if (checked.valueAt(i) && checked.keyAt(i) < imagePaths.size()) {
					total_size += new File(imagePaths.get(checked.keyAt(i))).length();
				}
			}

			try {
				// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE; landscape shows the
				// label, then the count, then the size in brackets, while portrait shows only the
				// size and the count.
				if (getResources().getConfiguration().orientation != 2) {
					mode.setTitle(FileUtils.formatSize(total_size) + " (" + thumbnailList.getCheckedItemCount() + ")");
				} else {
					mode.setTitle(getString(R.string.selected_items) + ": " + thumbnailList.getCheckedItemCount() + " (" + FileUtils.formatSize(total_size) + ")");
				}
			} catch (Exception e) {
			}

			// Invalidation reruns onPrepareActionMode, which rebuilds the menu for the new
			// selection.
			mode.invalidate();

			// Below API 11, getView sets the selection overlay itself, so the adapter is refreshed
			// to redraw it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (thumbnailList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
					thumbnailAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rows are positions into imagePaths; getItem and getItemId both return the position.
	 */
	public final class ThumbnailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup group) {
			ViewHolder holder;

			if (view != null) {
				try {
					// A recycled row whose tag is not a holder is returned unchanged.
					holder = (ViewHolder) view.getTag();
				} catch (Exception e) {
					return view;
				}
			} else {
				try {
					// The row layout is looked up by name for the current theme.
					int layoutId = ThemeUtils.getThemeResource(viewScreenshotTaken.this, "item_horizontalscroll_image");

					view = getLayoutInflater().inflate(layoutId, group, false);
				} catch (Exception e) {
					return view;
				}

				try {
					holder = new ViewHolder();
					assert view != null;

					holder.thumbnail = ((ImageView) view.findViewById(R.id.image));
					holder.loadingIndicator = ((ProgressBar) view.findViewById(R.id.loading));
					holder.selectionOverlay = ((FrameLayout) view.findViewById(R.id.imageselected));

					view.setTag(holder);
				} catch (Exception e) {
					return view;
				}
			}

			try {
				// Scales the row to an 80 dp height and keeps the aspect ratio. For example,
				// 1080x1920 gives ratio 1920 / 80 = 24 and width 1080 / 24 = 45, and dpToPx then
				// converts 45 dp to pixels.
				int[] imageDimensions = ImageUtils.getImageSize(imagePaths.get(i));
				float desiredHeight = 80;
				float ratio = imageDimensions[1] / desiredHeight;
				float desiredWidth = imageDimensions[0] * (1f / ratio);

				int dpWidth = ScreenshotUtils.dpToPx(viewScreenshotTaken.this, (int) desiredWidth);
				ViewGroup.LayoutParams lp = view.getLayoutParams();

				// Layout params are written only when the width changes.
				if (lp.width != dpWidth) {
					lp.width = dpWidth;
					holder.thumbnail.getLayoutParams().width = dpWidth;
				}
			} catch (Exception e) {
				// If the size cannot be read, the row falls back to an 80 dp width.
				try {
					int dpWidth = ScreenshotUtils.dpToPx(viewScreenshotTaken.this, 80);
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					lp.width = dpWidth;
				} catch (Exception ex) {
				}
			}

			try {
				// Below API 11 the overlay reflects the check state: any checked row in
				// multiple-choice mode, or only the checked row in single-choice mode.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					holder.selectionOverlay.setVisibility(View.GONE);

					if (thumbnailList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
						SparseBooleanArray checked = thumbnailList.getCheckedItemPositions();

						if (checked != null && checked.get(i)) {
							holder.selectionOverlay.setVisibility(View.VISIBLE);
						}
					} else if (thumbnailList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
						if (i == thumbnailList.getCheckedItemPosition()) {
							holder.selectionOverlay.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
			}

			try {
				// The listener refers to the holder bound in this call to show and hide that row's
				// loading indicator.
				imageLoader.displayImage("file://" + imagePaths.get(i), holder.thumbnail, thumbnailOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						try {
							holder.loadingIndicator.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try {
							holder.loadingIndicator.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						try {
							holder.loadingIndicator.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}

			return view;
		}

		final class ViewHolder {
			ImageView thumbnail;
			FrameLayout selectionOverlay;
			ProgressBar loadingIndicator;
		}
	}

	/**
	 * Receives scan results from ScreenshotLoadThread's thread; every UI change goes through
	 * runOnUiThread.
	 */
	final class ScanCallback implements ScreenshotLoadThread.LoadListener {
		@Override
		public void onStart() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							setProgressBarIndeterminateVisibility(true);
						} catch (Exception | Error e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void onFinished() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							setProgressBarIndeterminateVisibility(false);
						} catch (Exception | Error e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void onLoaded(final ArrayList<String> paths, float finalWidth, float finalHeight) {
			try {
				// A result counts as changed when the counts differ, or when both lists are
				// non-empty and their first files differ in lastModified. An edit elsewhere in a
				// list with the same count and the same first timestamp is not applied.
				if (imagePaths.size() != paths.size() || imagePaths.size() > 0 && paths.size() > 0 && new File(imagePaths.get(0)).lastModified() != new File(paths.get(0)).lastModified()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The checked position is captured before the list is swapped.
								int currentPage = thumbnailList.getCheckedItemPosition();

								imagePaths = paths;

								// Both caches are cleared so that a changed file at an unchanged
								// path is not served from cache.
								imageLoader.clearMemoryCache();
								imageLoader.clearDiskCache();

								pagerAdapter.notifyDataSetChanged();
								thumbnailAdapter.notifyDataSetChanged();
								// A new adapter drops the page views built from the old list.
								pagerAdapter = new ImagePagerAdapter();
								pager.setAdapter(pagerAdapter);
								pagerAdapter.notifyDataSetChanged();

								// Checked positions referred to the old list, so any open
								// multi-select ends.
								if (actionMode != null) {
									actionMode.finish();
								}

								// On the first load only, finds the intent file by its absolute
								// path; if no entry matches, currentPage keeps the position that
								// was checked before the swap.
								if (firstLoad && !intentPath.equals("") && imagePaths.size() > 0) {
									int position = 0;
									String path = new File(intentPath).getAbsolutePath();

									for (String current : imagePaths) {
										if (current.equals(path)) {
											currentPage = position;
										}

										position++;
									}

									pager.setCurrentItem(currentPage);
									thumbnailList.setItemChecked(currentPage, true);

									// API 11 and later scroll so the item sits at the left edge;
									// API 8 to 10 use a plain smooth scroll.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										thumbnailList.smoothScrollToPositionFromLeft(currentPage);
									} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
										thumbnailList.smoothScrollToPosition(currentPage);
									}
								} else if (imagePaths.size() > 0) {
									pager.setCurrentItem(0);
									thumbnailList.setItemChecked(0, true);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										thumbnailList.smoothScrollToPositionFromLeft(0);
									} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
										thumbnailList.smoothScrollToPosition(0);
									}
								}

								firstLoad = false;

								// The menu is rebuilt for the newly selected path.
								viewScreenshotTaken.this.invalidateOptionsMenu();
							} catch (Exception e) {
							}
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Handles menu item clicks for the given image paths
	 */
	@SuppressLint("InlinedApi")
	public static boolean handleMenuItem(final Context context, final ArrayList<String> selectedPaths, final MenuItem item, final Activity activity, final Fragment fragment) {
		// Ids must match the ones addMenuItems adds. Returns true for ids 1, 2, 4, 5, 6, 7, 8 and
		// 9, and false for any other id, including 3 (delete, which callers handle themselves), or
		// when an exception escapes.
		try {
			// File URIs kept parallel to selectedPaths, for the intent builders.
			final ArrayList<Uri> selectedFiles = new ArrayList<Uri>();

			if (selectedPaths != null && selectedPaths.size() > 0) {
				for (String selectable : selectedPaths) {
					selectedFiles.add(Uri.fromFile(new File(selectable)));
				}
			}

			final FileBrowserDialog dialogHelper = new FileBrowserDialog();
			final int selectedSize = selectedPaths.size();

			if (item.getItemId() == 1) {
				// Several files go straight to a multi-send chooser; a single file first asks for
				// a file name unless that prompt was turned off.
				if (selectedSize > 1) {
					context.startActivity(Intent.createChooser(IntentHelper.createMultiSendIntent(selectedFiles), context.getString(R.string.send)));
				} else {
					final PrefsHelper prefs = new PrefsHelper(context);

					if (prefs.getBoolean("mssg_sendeertre", false) == false) {

						// The name field starts with the file's current name.
						AlertDialog.Builder builder = dialogHelper.createEditDialog(context, context.getString(R.string.filename), new File(selectedPaths.get(0)).getName());

						builder.setPositiveButton(R.string.ok, new

								DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// Stores the switch state; once it is set, later
											// single sends skip this dialog and keep the original
											// name.
											prefs.putBoolean("mssg_sendeertre", dialogHelper.dontShowSwitch.isChecked());

											String name = dialogHelper.editText.getText().toString().trim();

											// An empty name becomes the default, and an extension
											// matching sett_imageformat is appended. For example,
											// with png, "shot" becomes "shot.png" and "shot.jpg"
											// becomes "shot.jpg.png".
											if (name.equals("")) {
												name = "screenshoteasy";
											}

											if (prefs.getString("sett_imageformat", "png").equals("jpg")) {
												if (!name.endsWith(".jpg")) {
													name = name + ".jpg";
												}
											} else {
												if (!name.endsWith(".png")) {
													name = name + ".png";
												}
											}

											try {
												// The keyboard opened for the name field is hidden
												// before the chooser appears.
												InputMethodManager iMm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
												iMm.hideSoftInputFromWindow(dialogHelper.editText.getWindowToken(), 0);
											} catch (Exception e) {
											}

											shareImage(activity, prefs, selectedPaths, name);
										} catch (Exception e) {
										}
									}
								}

						).setNegativeButton(R.string.cancel, new

								DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											InputMethodManager iMm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
											iMm.hideSoftInputFromWindow(dialogHelper.editText.getWindowToken(), 0);
										} catch (Exception e) {
										}
									}
								}

						);

						// Not cancelable, so only the two buttons close it.
						builder.setCancelable(false);

						try {
							builder.show();
						} catch (Exception e) {
						}
					} else {
						try {
							// With the prompt turned off, the existing file name is used, under
							// the same extension rule.
							String name = new File(selectedPaths.get(0)).getName();

							if (name.equals("")) {
								name = "screenshoteasy";
							}

							if (prefs.getString("sett_imageformat", "png").equals("jpg")) {
								if (!name.endsWith(".jpg")) {
									name = name + ".jpg";
								}
							} else {
								if (!name.endsWith(".png")) {
									name = name + ".png";
								}
							}

							shareImage(activity, prefs, selectedPaths, name);
						} catch (Exception e) {
						}
					}
				}

				return true;
			} else if (item.getItemId() == 2) {
				// Edit, crop and set-as act on the first path only; crop is given the path string,
				// while the others get the file URI.
				context.startActivity(Intent.createChooser(IntentHelper.createEditIntent(selectedFiles.get(0)), context.getString(R.string.edit)));
				return true;
			} else if (item.getItemId() == 4) {
				context.startActivity(Intent.createChooser(IntentHelper.createCropIntent(selectedPaths.get(0)), context.getString(R.string.crop)));
				return true;
			} else if (item.getItemId() == 5) {
				context.startActivity(Intent.createChooser(IntentHelper.createSetAsIntent(selectedFiles.get(0)), context.getString(R.string.set_as)));
				return true;
			} else if (item.getItemId() == 9) {
				// Prints through PrintHelper where the system supports printing, or else sends the
				// image to the named print package if it is installed; when neither applies
				// nothing happens, but true is still returned.
				if (PrintHelper.systemSupportsPrint()) {
					try {
						PrintHelper printHelper = new PrintHelper(context);
						printHelper.printBitmap(UnlockUtils.getAppTitle(context, "current"), selectedFiles.get(0));
					} catch (Exception e) {
					}
				} else if (ScreenshotUtils.isPackageInstalled(context, "com.google.android.apps.cloudprint")) {
					Intent printIntent = new Intent(Intent.ACTION_SEND);
					printIntent.setPackage("com.google.android.apps.cloudprint");
					printIntent.setType("image/*");
					printIntent.putExtra(Intent.EXTRA_TITLE, UnlockUtils.getAppTitle(context, "current"));
					printIntent.putExtra(Intent.EXTRA_STREAM, selectedFiles.get(0));
					context.startActivity(printIntent);
				}

				return true;
			} else if (item.getItemId() == 8) {
				// With several files, builds totals, an average and minimum and maximum values.
				// Zero marks an unset minimum; for example, sizes 300, 100 and 200 give a total of
				// 600, a minimum of 100, a maximum of 300 and an average of 200.
				if (selectedSize > 1) {
					long totalSize = 0;
					long lastModif = 0;

					long maximumSize = 0;
					long minimumSize = 0;
					long minimumModif = 0;
					long maximumModif = 0;
					int currentItem = 0;

					try {
						for (String screenshot : selectedPaths) {
							try {
								File current = new File(screenshot);

								totalSize += current.length();
								lastModif += current.lastModified();

								if (current.length() > maximumSize) {
									maximumSize = current.length();
								}

								if (current.length() < minimumSize || minimumSize == 0) {
									minimumSize = current.length();
								}

								if (current.lastModified() > maximumModif) {
									maximumModif = current.lastModified();
								}

								if (current.lastModified() < minimumModif || minimumModif == 0) {
									minimumModif = current.lastModified();
								}

								// Only files read without an exception are counted, and the
								// averages divide by this count.
								currentItem++;
							} catch (Exception e) {
							}
						}

						long averageSize = totalSize / currentItem;
						// The average modification time is the mean of the epoch milliseconds.
						long averageModif = lastModif / currentItem;
						String information = context.getString(R.string.selected) + ": " + currentItem + "\n";
						information += context.getString(R.string.size) + " - " + context.getString(R.string.total) + ": " + FileUtils.formatSize(totalSize) + "\n";
						information += context.getString(R.string.size) + " - " + context.getString(R.string.average) + ": " + FileUtils.formatSize(averageSize) + "\n";
						information += context.getString(R.string.size) + " - " + context.getString(R.string.minimum) + ": " + FileUtils.formatSize(minimumSize) + "\n";
						information += context.getString(R.string.size) + " - " + context.getString(R.string.maximum) + ": " + FileUtils.formatSize(maximumSize) + "\n";
						information += context.getString(R.string.last_modified) + " - " + context.getString(R.string.average) + ": " + ScreenshotUtils.formatTimestamp(averageModif) + "\n";
						information += context.getString(R.string.last_modified) + " - " + context.getString(R.string.minimum) + ": " + ScreenshotUtils.formatTimestamp(minimumModif) + "\n";
						information += context.getString(R.string.last_modified) + " - " + context.getString(R.string.maximum) + ": " + ScreenshotUtils.formatTimestamp(maximumModif);

						ScreenshotUtils.showDialog(context, context.getString(R.string.information), information);
					} catch (Exception e) {
					}
				} else if (selectedSize == 1) {
					try {
						File current = new File(selectedPaths.get(0));

						String information = context.getString(R.string.filename) + ": " + current.getName() + "\n";
						information += context.getString(R.string.size) + ": " + FileUtils.formatSize(current.length()) + "\n";
						information += context.getString(R.string.last_modified) + ": " + ScreenshotUtils.formatTimestamp(current.lastModified()) + "\n";

						try {
							int[] imageParams = ImageUtils.getImageSize(selectedPaths.get(0));

							information += context.getString(R.string.resolution) + ": " + imageParams[0] + "x" + imageParams[1] + "\n";
						} catch (Exception ex) {
						}

						information += context.getString(R.string.path) + ": " + current.getPath();

						try {
							// Each attribute is listed only if present; flash, dimensions,
							// orientation and white balance are also skipped when their value is
							// "0".
							ExifInterface exif = new ExifInterface(selectedPaths.get(0));
							String exifInfo = "";

							if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
								exifInfo += "TAG_DATETIME: " + exif.getAttribute(ExifInterface.TAG_DATETIME) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_FLASH) != null && !exif.getAttribute(ExifInterface.TAG_FLASH).equals("0")) {
								exifInfo += "TAG_FLASH: " + exif.getAttribute(ExifInterface.TAG_FLASH) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
								exifInfo += "TAG_GPS_LATITUDE: " + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
								exifInfo += "TAG_GPS_LATITUDE_REF: " + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
								exifInfo += "TAG_GPS_LONGITUDE: " + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
								exifInfo += "TAG_GPS_LONGITUDE_REF: " + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) != null && !exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH).equals("0")) {
								exifInfo += "TAG_IMAGE_LENGTH: " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) != null && !exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH).equals("0")) {
								exifInfo += "TAG_IMAGE_WIDTH: " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_MAKE) != null) {
								exifInfo += "TAG_MAKE: " + exif.getAttribute(ExifInterface.TAG_MAKE) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_MODEL) != null) {
								exifInfo += "TAG_MODEL: " + exif.getAttribute(ExifInterface.TAG_MODEL) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_ORIENTATION) != null && !exif.getAttribute(ExifInterface.TAG_ORIENTATION).equals("0")) {
								exifInfo += "TAG_ORIENTATION: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION) + "\n";
							}

							if (exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null && !exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE).equals("0")) {
								exifInfo += "TAG_WHITE_BALANCE: " + exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) + "\n";
							}

							// Tags read inside these blocks are gated by the API level checked at
							// each one.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								if (exif.getAttribute(ExifInterface.TAG_APERTURE) != null) {
									exifInfo += "TAG_APERTURE: " + exif.getAttribute(ExifInterface.TAG_APERTURE) + "\n";
								}

								if (exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
									exifInfo += "TAG_EXPOSURE_TIME: " + exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) + "\n";
								}

								if (exif.getAttribute(ExifInterface.TAG_ISO) != null) {
									exifInfo += "TAG_ISO: " + exif.getAttribute(ExifInterface.TAG_ISO) + "\n";
								}
							}

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								if (exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
									exifInfo += "TAG_FOCAL_LENGTH: " + exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) + "\n";
								}

								if (exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
									exifInfo += "TAG_GPS_DATESTAMP: " + exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) + "\n";
								}

								if (exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
									exifInfo += "TAG_GPS_PROCESSING_METHOD: " + exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) + "\n";
								}

								if (exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
									exifInfo += "TAG_GPS_TIMESTAMP: " + exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) + "\n";
								}
							}

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								if (exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
									exifInfo += "TAG_GPS_ALTITUDE: " + exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) + "\n";
								}

								if (exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
									exifInfo += "TAG_GPS_ALTITUDE_REF: " + exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) + "\n";
								}
							}

							// The trailing newline is trimmed, and the Exif section is added only
							// when it has at least one line.
							if (exifInfo.endsWith("\n")) {
								exifInfo = exifInfo.substring(0, exifInfo.length() - 1);
							}

							if (!exifInfo.equals("")) {
								information += "\n\n" + "Exif:" + "\n" + exifInfo;
							}
						} catch (Exception e) {
						}

						ScreenshotUtils.showDialog(context, context.getString(R.string.information), information);
					} catch (Exception e) {
					}
				}

				// Returns true even when nothing was selected.
				return true;
			} else if (item.getItemId() == 6) {
				final PrefsHelper prefs = new PrefsHelper(context);
				final ProgressHelper progressHelper = new ProgressHelper(context);

				// Zip follows the same prompt pattern as send; the name field starts with the last
				// zip name used, or the normalized app title plus ".zip".
				if (prefs.getBoolean("mssg_zipnamesdfo4t4", false) == false) {
					AlertDialog.Builder builder = dialogHelper.createEditDialog(context, context.getString(R.string.filename), prefs.getString("temp_multizip_filename2ert", ScreenshotUtils.normalizeName(UnlockUtils.getAppTitle(context, "current")) + ".zip"));

					builder.setPositiveButton(R.string.ok, new

							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										prefs.putBoolean("mssg_zipnamesdfo4t4", dialogHelper.dontShowSwitch.isChecked());

										String name = dialogHelper.editText.getText().toString().trim();

										if (name.equals("")) {
											name = ScreenshotUtils.normalizeName(UnlockUtils.getAppTitle(context, "current")) + ".zip";
										}

										// Only a ".zip" suffix is enforced; for example, "pics"
										// becomes "pics.zip".
										if (!name.endsWith(".zip")) {
											name = name + ".zip";
										}

										try {
											InputMethodManager iMm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
											iMm.hideSoftInputFromWindow(dialogHelper.editText.getWindowToken(), 0);
										} catch (Exception e) {
										}

										zipAndShare(activity, prefs, progressHelper, selectedPaths, name);
									} catch (Exception e) {
									}
								}
							}

					).setNegativeButton(R.string.cancel, new

							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										InputMethodManager iMm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
										iMm.hideSoftInputFromWindow(dialogHelper.editText.getWindowToken(), 0);
									} catch (Exception e) {
									}
								}
							}

					);

					builder.setCancelable(false);

					try {
						builder.show();
					} catch (Exception e) {
					}
				} else {
					try {
						// With the prompt turned off, the stored last name is reused, with the
						// same empty-name and suffix rules.
						String name = prefs.getString("temp_multizip_filename2ert", ScreenshotUtils.normalizeName(UnlockUtils.getAppTitle(context, "current")) + ".zip");

						if (name.equals("")) {
							name = ScreenshotUtils.normalizeName(UnlockUtils.getAppTitle(context, "current")) + ".zip";
						}

						if (!name.endsWith(".zip")) {
							name = name + ".zip";
						}

						zipAndShare(activity, prefs, progressHelper, selectedPaths, name);
					} catch (Exception e) {
					}
				}

				return true;
			} else if (item.getItemId() == 7) {
				try {
					PrefsHelper prefs = new PrefsHelper(context);

					// ACTION_CREATE_DOCUMENT lets the user pick a destination; addMenuItems offers
					// id 7 only on API 19 and later. Request code 42 links this call to
					// onActivityResult.
					Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);

					if (prefs.getString("sett_imageformat", "png").equals("jpg")) {
						intent.setType("image/jpeg");
					} else {
						intent.setType("image/png");
					}

					intent.putExtra(Intent.EXTRA_TITLE, new File(selectedPaths.get(0)).getName());

					// Starting from the fragment, when one is given, sends the result to that
					// fragment instead of the activity.
					if (fragment != null) {
						fragment.startActivityForResult(intent, 42);
					} else {
						activity.startActivityForResult(intent, 42);
					}
				} catch (Exception | Error e) {
				}

				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	public static void zipAndShare(final Activity activity, final PrefsHelper prefs, final ProgressHelper progress, final ArrayList<String> paths, final String name) {
		try {
			// Saved as the last name so that the next zip prompt starts with it.
			prefs.putString("temp_multizip_filename2ert", name);

			final String tempOut = ImageUtils.getTempDir(activity, prefs);
			final File dir = new File(tempOut);

			// The temp folder is emptied before the archive is written.
			FileUtils.deleteRecursively(dir);

			final String out = tempOut + name;

			// The dialog is shown before the thread starts; dismissing it is how the loop below
			// detects a cancel.
			progress.resetAndShow();

			Thread zipThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The bar's maximum is the number of paths, and it advances one
								// step per path.
								progress.setProgress(0, paths.size());
							}
						});

						FileOutputStream dest = new FileOutputStream(out);
						ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(dest));

						byte data[] = new byte[2048];

						for (String path : paths) {
							File file = new File(path);

							// Unreadable entries and non-files are skipped but still advance the
							// progress. Entries are named only by file name, so a repeated name
							// makes putNextEntry throw a ZipException, and the outer catch ends
							// the zip without sending.
							if (file.canRead() && file.isFile()) {
								FileInputStream fi = new FileInputStream(file);
								BufferedInputStream origin = new BufferedInputStream(fi, 2048);

								ZipEntry entry = new ZipEntry(file.getName());
								zipStream.putNextEntry(entry);

								int count;

								while ((count = origin.read(data, 0, 2048)) != -1) {
									zipStream.write(data, 0, count);
								}

								origin.close();
							}

							// A dismissed dialog stops the loop; the check after close then skips
							// the send.
							if (!progress.isShowing()) {
								break;
							}

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										progress.pr.setProgress(progress.pr.getProgress() + 1);
									} catch (Exception e) {
									}
								}
							});
						}

						zipStream.close();

						if (progress.isShowing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Uri uri = Uri.fromFile(new File(out));
										Intent intent = new Intent(Intent.ACTION_SEND);
										intent.setType("application/zip");
										intent.putExtra(Intent.EXTRA_STREAM, uri);
										// Lets the receiving app read the archive through the URI.
										intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send)));
									} catch (Exception e) {
									}
								}
							});
						}
					} catch (Exception e) {
					}

					// The dialog is dismissed at the end whether the zip succeeded or failed.
					try {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									progress.dismiss();
								} catch (Exception e) {
								}
							}
						});
					} catch (Exception e) {
					}
				}
			});

			zipThread.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Shares the first path. When the chosen name differs from the file's, the file is copied
	 * under that name into a freshly emptied temp folder and the copy is sent; for example,
	 * "a.png" chosen as "b.png" sends tempDir + "b.png".
	 */
	public static void shareImage(final Activity activity, final PrefsHelper prefs, final ArrayList<String> paths, final String name) {
		try {
			if (!new File(paths.get(0)).getName().equals(name)) {
				String dir = ImageUtils.getTempDir(activity, prefs);
				FileUtils.deleteRecursively(new File(dir));
				ImageUtils.copyFile(paths.get(0), dir + name);

				activity.startActivity(Intent.createChooser(IntentHelper.createSendIntent(Uri.fromFile(new File(dir + name))), activity.getString(R.string.send)));
			} else {
				activity.startActivity(Intent.createChooser(IntentHelper.createSendIntent(Uri.fromFile(new File(paths.get(0)))), activity.getString(R.string.send)));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes ids 1 to 9 first so that repeated calls do not stack items. Ids: 1 send, 2 edit, 3
	 * delete, 4 crop, 5 set as, 6 ZIP, 7 save as, 8 information, 9 print. A null list throws at
	 * size(), and the catch returns the menu with those ids removed.
	 */
	public static Menu addMenuItems(Context context, ArrayList<String> paths, Menu menu) {
		try {
			menu.removeItem(1);
			menu.removeItem(2);
			menu.removeItem(3);
			menu.removeItem(4);
			menu.removeItem(5);
			menu.removeItem(6);
			menu.removeItem(7);
			menu.removeItem(8);
			menu.removeItem(9);

			final ArrayList<Uri> selectedFiles = new ArrayList<Uri>();

			if (paths != null && paths.size() > 0) {
				for (String selectable : paths) {
					selectedFiles.add(Uri.fromFile(new File(selectable)));
				}
			}

			final int selectedSize = paths.size();

			// For several files, send and ZIP appear only if a multi-send intent resolves; delete
			// and information are always added.
			if (selectedSize > 1) {
				if (IntentHelper.isIntentAvailable(context, IntentHelper.createMultiSendIntent(selectedFiles))) {
					menu.add(0, 1, 0, R.string.send).setIcon(R.drawable.ic_action_share_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				menu.add(0, 3, 0, R.string.delete).setIcon(R.drawable.ic_action_discard_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

				if (IntentHelper.isIntentAvailable(context, IntentHelper.createMultiSendIntent(selectedFiles))) {
					menu.add(0, 6, 0, "ZIP").setIcon(R.drawable.ic_action_storage_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				menu.add(0, 8, 0, R.string.information).setIcon(R.drawable.ic_action_about_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else if (selectedSize == 1) {
				// For one file, each external action appears only if its intent resolves; delete
				// and information are always added.
				if (IntentHelper.isIntentAvailable(context, IntentHelper.createSendIntent(selectedFiles.get(0)))) {
					menu.add(0, 1, 0, R.string.send).setIcon(R.drawable.ic_action_share_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				if (IntentHelper.isIntentAvailable(context, IntentHelper.createEditIntent(selectedFiles.get(0)))) {
					menu.add(0, 2, 0, R.string.edit).setIcon(R.drawable.ic_action_edit_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				menu.add(0, 3, 0, R.string.delete).setIcon(R.drawable.ic_action_discard_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

				if (IntentHelper.isIntentAvailable(context, IntentHelper.createCropIntent(paths.get(0)))) {
					menu.add(0, 4, 0, R.string.crop).setIcon(R.drawable.ic_action_crop_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				if (IntentHelper.isIntentAvailable(context, IntentHelper.createSetAsIntent(selectedFiles.get(0)))) {
					menu.add(0, 5, 0, R.string.set_as).setIcon(R.drawable.ic_action_new_picture_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				if (IntentHelper.isIntentAvailable(context, IntentHelper.createSendIntent(selectedFiles.get(0)))) {
					menu.add(0, 6, 0, "ZIP").setIcon(R.drawable.ic_action_storage_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				// Save-as needs ACTION_CREATE_DOCUMENT, which exists from API 19.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					menu.add(0, 7, 0, R.string.save_as).setIcon(R.drawable.ic_action_save_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				menu.add(0, 8, 0, R.string.information).setIcon(R.drawable.ic_action_about_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

				// Offered only when one of the two print routes in handleMenuItem can work.
				if (PrintHelper.systemSupportsPrint() || ScreenshotUtils.isPackageInstalled(context, "com.google.android.apps.cloudprint")) {
					menu.add(0, 9, 0, R.string.print).setIcon(R.drawable.ic_action_view_as_list_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
			}
		} catch (Exception e) {
		}

		return menu;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Handles only the save-as request started with code 42.
		if (resultCode == Activity.RESULT_OK && requestCode == 42) {
			try {
				if (resultData != null) {
					Uri uri = resultData.getData();

					if (uri != null) {
						// Copies the first selected file into the chosen document in chunks of
						// 1024 bytes; try-with-resources closes all three streams even when a
						// write fails.
						try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
							 FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
							 FileInputStream fileInputStream = new FileInputStream(selectedPaths.get(0))) {
							byte buffer[] = new byte[1024];
							int length = 0;

							while ((length = fileInputStream.read(buffer)) > 0) {
								fileOutputStream.write(buffer, 0, length);
							}

							fileOutputStream.flush();
						}

						Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception | Error e) {
				// Any failure, including an empty selectedPaths, shows the error toast.
				Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Callbacks from FileDeleteThread; each one posts its UI work to the main thread.
	 */
	final class DeleteListener implements FileDeleteThread.DeleteListener {
		@Override
		public void onStart() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							setProgressBarIndeterminateVisibility(true);
						} catch (Exception | Error e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void onDeleted(final SparseBooleanArray items) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							int currentPage = thumbnailList.getCheckedItemPosition();
							ArrayList<Integer> keyList = new ArrayList<Integer>();

							// Keeps only checked positions that fall inside the current list.
							for (int i = 0; i < items.size(); i++) {
								if (items.valueAt(i) && items.keyAt(i) < imagePaths.size()) {
									keyList.add(items.keyAt(i));
								}
							}

							// Removing in descending order keeps lower indices valid. For example,
							// deleting {1, 3} from [a,b,c,d,e] removes index 3 to get [a,b,c,e],
							// then index 1 to get [a,c,e]; ascending order would remove e at the
							// second step.
							Collections.sort(keyList);
							Collections.reverse(keyList);

							for (int i = 0; i < keyList.size(); i++) {
								// Ends as the lowest removed index, which becomes the page to show
								// next.
								currentPage = keyList.get(i);
								imagePaths.remove(keyList.get(i).intValue());
							}

							// Caches are cleared and a new pager adapter is set so that no page
							// shows a removed file.
							imageLoader.clearMemoryCache();
							imageLoader.clearDiskCache();

							thumbnailAdapter.notifyDataSetChanged();
							pagerAdapter = new ImagePagerAdapter();
							pager.setAdapter(pagerAdapter);

							if (imagePaths.size() > 0) {
								// Clamps to the new last index; for example, deleting index 4 from
								// five items leaves four, so currentPage becomes 3.
								while (currentPage >= imagePaths.size()) {
									currentPage--;
								}

								if (pager != null) {
									pager.setCurrentItem(currentPage);
								}

								thumbnailList.setItemChecked(currentPage, true);
								thumbnailList.smoothScrollToPosition(currentPage);
							}

							// The menu is rebuilt for the page now shown.
							viewScreenshotTaken.this.invalidateOptionsMenu();
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void onFinished() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							setProgressBarIndeterminateVisibility(false);
						} catch (Exception | Error e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks for confirmation unless the preference to skip it is set; if building the dialog
	 * throws, the delete runs at once.
	 */
	public final void confirmDelete(final SparseBooleanArray items, final ArrayList<String> paths) {
		AlertDialog.Builder builder;

		try {
			if (prefs.getBoolean("mssg_dodel3fe", false) == false) {
				builder = dialogHelper.createMessageDialog(this, getString(R.string.delete) + "?", "");

				builder.setPositiveButton(R.string._continue, new

						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The switch state is saved only on continue, so cancelling
									// leaves the preference unchanged.
									boolean dontShowAgain = dialogHelper.dontShowSwitch.isChecked();
									prefs.putBoolean("mssg_dodel3fe", dontShowAgain);

									deleteImages(items, paths);
								} catch (Exception e) {
								}
							}
						}

				);


				builder.setNegativeButton(R.string.cancel, new

						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			} else {
				deleteImages(items, paths);
				return;
			}
		} catch (Exception e) {
			deleteImages(items, paths);
			return;
		}

		try {
			builder.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Positions and paths go to a FileDeleteThread, and DeleteListener later uses the positions to
	 * remove entries from imagePaths.
	 */
	public final void deleteImages(SparseBooleanArray items, ArrayList<String> paths) {
		try {
			FileDeleteThread deleteThread = new FileDeleteThread(this, paths, items, new DeleteListener(), resourceHolder);
			deleteThread.start();
		} catch (Exception e) {
		}
	}
}
