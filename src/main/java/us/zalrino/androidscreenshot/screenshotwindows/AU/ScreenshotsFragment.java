/*
 * Shows the image files of the screenshot directory as a thumbnail grid and lets the user open
 * one, select several, delete them or act on them. A ScreenshotLoadThread, started in onCreateView
 * and again on resume after more than 4 seconds, reports the list through ScreenshotLoadListener.
 * On the UI thread, onLoaded sizes the columns, swaps imagePaths and refreshes the adapter, which
 * binds each cell through ImageLoader. A long press or menu item 51 switches the grid to multiple
 * choice and starts an ActionMode. Its callback turns checked positions into paths in
 * selectedPaths and passes them to viewScreenshotTaken, to confirmDelete, or to onActivityResult
 * for request 42. A FileDeleteThread reports through DeleteProgressListener, which removes the
 * deleted positions from imagePaths.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU;

import android.view.ActionMode;
import us.zalrino.androidscreenshot.screenshotwindows.capture.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.AdManager;

/**
 * Almost every method and callback catches and discards exceptions, so a failing step ends that
 * callback without any message. Only confirmDelete, whose catch deletes without asking, and
 * onActivityResult, whose catch shows an error toast, react to the failure.
 */
public class ScreenshotsFragment extends Fragment {
    /**
     * Created only when null, in onCreate or onCreateView, and set to null in onDestroy. It holds
     * the "mssg_dodel3fe" and "screenshotmethodfound" keys read in this class.
     */
    PrefsHelper prefs;
    /**
     * Drives the bottom banner: shown in onCreateView, then paused, resumed and destroyed along
     * with the fragment lifecycle.
     */
    AdManager adManager;

    /**
     * Utility class for loading screenshots from the disk in background thread.
     */
    ScreenshotLoadThread loader;

    /**
     * Media scanner helper, also passed to the delete thread
     */
    MediaScannerHelper thumbnails;

    LayoutFactory files = new LayoutFactory();

    /**
     * Helper for creating AlertDialog builder
     */
    FileBrowserDialog dialogs = new FileBrowserDialog();

    /**
     * Image loader for thumbnails
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Paths to screeshot files
     */
    ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Paths to selected files
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Position of selected screenshot, currently opened in single screenshot view
     */
    int selectedPosition = 0;

    /**
     * Adapter for screenshots grid view
     */
    ScreenshotAdapter adapter;

    /**
     * Screenshot images display options
     */
    DisplayImageOptions displayOptions;

    /**
     * GridView for screenshots
     */
    GridViewCompat gridView = null;

    /**
     * CAB object when action menu mode is enabled
     */
    ActionMode actionMode;

    /**
     * Timestamp of fragment last refresh
     */
    long lastRefresh = 0;

    /**
     * Column width in dp of screenshot thumbnails
     */
    int columnWidthDp = 115;

    /**
     * Width of single screenshot item (thumbnail) in the grid
     */
    int itemWidth = 0;

    /**
     * Height of single screenshot item (thumbnail) in the grid
     */
    int itemHeight = 0;

    /**
     * Returns new instance of ScreenshotsFragment
     *
     * @return New instance of ScreenshotsFragment
     */
    public static ScreenshotsFragment newInstance() {
        ScreenshotsFragment fragment = new ScreenshotsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Initializes and sets some options and configuration
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(prefs == null) {
            prefs = new PrefsHelper(getActivity());
        }

        if(adManager == null) {
            adManager = new AdManager(getActivity());
        }

        // Unlike prefs, this helper is replaced on every onCreate. It is handed to each
        // FileDeleteThread and disconnected in onDestroy.
        thumbnails = new MediaScannerHelper(getActivity());

        setHasOptionsMenu(true);

        // The loader config is built and applied only while isInited() reports false, so a repeat call
        // leaves the existing config in place.
        if(!imageLoader.isInited()) {
            // LIFO processing runs the most recently requested thumbnail loads first. The memory
            // cache keeps a single size per image, and disk cache files are named by the MD5 of
            // their URI.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            imageLoader.init(config);
        }

        // resetViewBeforeLoading clears a recycled ImageView before its new thumbnail arrives.
        // considerExifParams applies EXIF orientation. RGB_565 uses 2 bytes per pixel instead of 4
        // and keeps no alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Create GridView which holds screenshots.
     *
     */
    @Override
    @SuppressLint({ "InlinedApi", "NewApi" })
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same lazy creation as onCreate, so prefs is set before ImageUtils.getScreenshotDir reads
        // it further down.
        if(prefs == null) {
            prefs = new PrefsHelper(getActivity());
        }

        if(adManager == null) {
            adManager = new AdManager(getActivity());
        }

        View view = inflater.inflate(R.layout.view_screenshots, container, false);
        gridView = (GridViewCompat) view.findViewById(R.id.gridview);

        gridView.setOnItemClickListener(new GridItemClickListener());
        gridView.setOnItemLongClickListener(new GridItemLongClickListener());
        // The adapter reads the imagePaths field directly, so the grid shows whichever list that
        // field references when notifyDataSetChanged runs.
        adapter = new ScreenshotAdapter() ;
        gridView.setAdapter(adapter);
        // The grid starts in CHOICE_MODE_NONE so a tap opens the single-image view instead of
        // checking the cell. Only starting the action mode switches it to CHOICE_MODE_MULTIPLE.
        gridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The empty view appears whenever the adapter count, imagePaths.size(), is 0.
        gridView.setEmptyView(view.findViewById(R.id.empty_grid_view));

        // Show the banner only when there is no right-hand fragment
        try {
            // The fragment_right view is looked up in the activity layout, not in this fragment.
            // Its presence marks the two-pane layout. Any failure while placing the banner is
            // ignored so the grid is still returned.
            View rightFrag = getActivity().findViewById(R.id.fragment_right);
            if (rightFrag == null) {
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.adsss);
                adManager.showBanner(getActivity(), layout, "banner_bottom_screenshotpage");
                adManager.loadBanner();
            }
        } catch (Exception ignored) { }

        // The thread reads the directory off the main thread and calls ScreenshotLoadListener from
        // that thread. lastRefresh is stamped so that onResume, which follows onCreateView, does
        // not start a second load right away.
        loader = new ScreenshotLoadThread(getActivity(),
                ImageUtils.getScreenshotDir(getActivity(), prefs),
                new ScreenshotLoadListener());
        loader.start();
        lastRefresh = new Date().getTime();

        return view;
    }

    /**
     * Pauses the banner.
     */
    @Override
    public void onPause() {
        // The banner is paused before super.onPause(). A failure there is swallowed so the
        // lifecycle call still completes.
        try {
            if (adManager != null) {
                adManager.pauseBanner();
            }
        }
        catch (Exception ignored) {
        }

        super.onPause();
    }

    /**
     * Resumes the banner and reloads the screenshots.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (adManager != null) {
                adManager.resumeBanner();
            }
        }

        catch (Exception ignored) {
        }

        // Reload unless refreshed within the last 4 seconds
        try {

            // Example: onCreateView at time t and onResume at t+300 ms gives 300, which is not
            // over 4000, so no reload happens. A return after 10 s gives 10000 > 4000, so a new
            // thread starts and lastRefresh moves to the current time. The previous loader
            // reference is simply overwritten.
            if (new Date().getTime() - lastRefresh > 4000) {
                loader = new ScreenshotLoadThread(getActivity(),
                        ImageUtils.getScreenshotDir(getActivity(), prefs),
                        new ScreenshotLoadListener());
                loader.start();
                lastRefresh = new Date().getTime();
            }
        }

        catch (Exception ignored) {
        }
    }

    /**
     * Releases everything held by this fragment
     */
    @Override
    public void onDestroy() {
        // Each release step has its own try, with Errors caught too, so one failure does not skip
        // the rest and super.onDestroy() is always reached. Afterwards most fields are null, and callbacks
        // from the loader or delete threads land in their own catch blocks.
        try {
            try {
                if (adManager != null) {
                    adManager.destroyBanner();
                }
            } catch (Exception ignore) {
            } catch (Error ignore) {
            }
            try {
                if (thumbnails != null) {
                    thumbnails.disconnectScanner();
                    thumbnails = null;
                }
            } catch (Exception ignore) {
            } catch (Error ignore) {
            }
            // The adapter is detached from the grid before the field is dropped, so the grid stops
            // calling the adapter's getView.
            try {
                try {
                    gridView.destroyDrawingCache();
                } catch (Exception ignore) {
                }
                try {
                    gridView.setAdapter(null);
                } catch (Exception ignore) {
                }
                try {
                    gridView = null;
                } catch (Exception ignore) {
                }
            } catch (Error ignore) {
            }
            // -------------------------------
            try {
                try {
                    files = null;
                } catch (Exception ignore) {
                }
                try {
                    // Each release step sits in its own try, so a null field, for example one
                    // already cleared above, only skips that single step.
                    dialogs.release();
                } catch (Exception ignore) {
                }
                try {
                    dialogs = null;
                } catch (Exception ignore) {
                }
                try {
                    prefs = null;
                } catch (Exception ignore) {
                }
                try {
                    adManager.release();
                } catch (Exception ignore) {
                }
                try {
                    adManager = null;
                } catch (Exception ignore) {
                }
                try {
                    loader.clearReferences();
                } catch (Exception ignore) {
                }
                try {
                    loader = null;
                } catch (Exception ignore) {
                }
                try {
                    thumbnails.release();
                } catch (Exception ignore) {
                }
                try {
                    thumbnails = null;
                } catch (Exception ignore) {
                }
                try {
                    // clear() empties the list object itself before the field drops it. After
                    // onLoaded, that object is the list the load thread passed in.
                    imagePaths.clear();
                } catch (Exception ignore) {
                }
                try {
                    imagePaths = null;
                } catch (Exception ignore) {
                }
                try {
                    selectedPaths.clear();
                } catch (Exception ignore) {
                }
                try {
                    selectedPaths = null;
                } catch (Exception ignore) {
                }
                try {
                    displayOptions = null;
                } catch (Exception ignore) {
                }
                try {
                    adapter = null;
                } catch (Exception ignore) {
                }
                try {
                    actionMode = null;
                } catch (Exception ignore) {
                }
            } catch (Error ignore) {
            }
        }

        catch (Exception ignore) {
        }

        // Reached whatever happened above, because every step's exceptions are caught inside the
        // outer try.
        super.onDestroy();
    }

    /**
     * Creates menu for main action bar
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Rebuilds item 51 each time the menu is prepared, so it appears or disappears as
        // imagePaths fills or empties. The invalidateOptionsMenu calls after loading and deleting
        // trigger this.
        onCreateOptionsMenu(menu, getActivity().getMenuInflater());
    }

    /**
     * Creates menu for main action bar
     *
     * @param menu Menu object to add menu items to
     * @param inflater Inflater of menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // The item is removed first so repeated calls never add a second item with id 51.
            // Removing an id that is absent does nothing.
            menu.removeItem(51);
            // The multi-select entry is offered only when there is at least one screenshot.
            if (imagePaths.size() > 0) {
                MenuItem item1 = menu.add(0, 51, 0, R.string.multi_select).setIcon(R.drawable.ic_action_select_all_dark);
                item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        } catch (Exception ignore) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles item selections
     */
    @Override
    @SuppressLint({ "InlinedApi", "NewApi" })
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 51:
                    // A second action mode is never started over a running one. The choice mode
                    // changes before startActionMode because onCreateActionMode reads
                    // getCheckedItemPositions, which returns null in CHOICE_MODE_NONE.
                    if (actionMode == null) {
                        gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        actionMode = getActivity().startActionMode(new ActionModeCallback());
                        // Blanks the title that onCreateActionMode has just set to
                        // R.string.multi_select.
                        actionMode.setTitle("");
                    }
                    return true;
            }
        } catch (Exception ignore) {
        }
        // Any item id other than 51, or a failure above, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Displays confirmation dialog before deleting selected screenshots
     *
     * @param checkedItems Positions of checked items
     * @param selectedPaths Paths to checked items
     */
    public void confirmDelete(
            final SparseBooleanArray checkedItems,
            final ArrayList<String> selectedPaths) {
        try {
            // True means the user earlier ticked the dialog's don't-show switch, so deletion runs
            // without asking. The stored default is false, so the dialog shows on first use.
            if (prefs.getBoolean("mssg_dodel3fe", false)) {
                deleteSelected(checkedItems, selectedPaths);
            } else {
                AlertDialog.Builder builder = dialogs.createMessageDialog(getActivity(),
                        getActivity().getString(R.string.delete) + "?", "");
                builder.setPositiveButton(R.string._continue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                try {

                                    // The switch state is read only when the user continues, and
                                    // it is stored before deleting. Ticking it therefore skips the
                                    // dialog on every later delete.
                                    boolean prefval = dialogs.dontShowSwitch
                                            .isChecked();

                                    prefs.putBoolean(
                                            "mssg_dodel3fe",
                                            prefval);

                                    deleteSelected(checkedItems,
                                            selectedPaths);
                                } catch (Exception e) {
                                }
                            }
                        });
                // Cancel only dismisses the dialog. The checked items and the action mode stay as
                // they were.
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
                try {
                    builder.show();
                } catch (Exception e) {
                }
            }
        } catch (Exception e1) {
            // If anything above throws, for example prefs being null, the files are deleted
            // without confirmation.
            deleteSelected(checkedItems, selectedPaths);
        }
    }

    /**
     * Deletes selected screenshots
     *
     * @param checkedItems Positions of checked items
     * @param selectedPaths Paths to checked items
     */
    public void deleteSelected(final SparseBooleanArray checkedItems,
                               ArrayList<String> selectedPaths) {
        try {
            // Deletion runs on its own thread. The checked positions travel with it, so
            // DeleteProgressListener.onDeleted can remove the same positions from imagePaths
            // afterwards.
            new FileDeleteThread(getActivity(), selectedPaths, checkedItems,
                    new DeleteProgressListener(), thumbnails).start();
        } catch (Exception ignore) {
        }
    }

    /**
     * Adapter for GridView displaying screenshots
     */
    public final class ScreenshotAdapter extends BaseAdapter {

        /**
         * Returns count of screenshots in list
         *
         * @return Returns count of screenshots in list
         */
        @Override
        public int getCount() {
            // Follows whichever list imagePaths references at the moment. After imagePaths is
            // reassigned or changed, notifyDataSetChanged must run for the grid to see the change.
            return imagePaths.size();
        }

        /**
         * Items are not exposed, always returns null
         */
        @Override
        public Object getItem(int position) {
            // Callers get nothing from this. getView reads the path from imagePaths by position
            // instead.
            return null;
        }

        /**
         * Returns position as item id
         */
        @Override
        public long getItemId(int position) {
            // The id is just the position, so after a deletion the same id can point to a
            // different file.
            return position;
        }

        /**
         * Holds view elements for single screenshot item
         */
        final class ViewHolder {
            View root;
            ImageView image;
            ProgressBar progress;
            FrameLayout selectedOverlay;
        }

        /**
         * Returns view to be added to list
         */
        @Override
        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                final ViewHolder holder;

                // Inflate a new view when there is none to reuse
                if (convertView == null) {
                    // The cell layout is resolved by the name "item_grid_image" through
                    // ThemeUtils, so each theme can supply its own layout.
                    int res = ThemeUtils.getThemeResource(getActivity(), "item_grid_image");
                    convertView = getActivity().getLayoutInflater().inflate(res, parent, false);

                    holder = new ViewHolder();
                    assert convertView != null;
                    holder.root = convertView;
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.selectedOverlay = (FrameLayout) convertView.findViewById(R.id.imageselected);

                    // A size of 0 means onLoaded has not computed a fitted size yet, so the
                    // layout's own dimensions are kept.
                    if (itemWidth != 0) {
                        holder.root.getLayoutParams().width = itemWidth;
                    }

                    if (itemHeight != 0) {
                        holder.root.getLayoutParams().height = itemHeight;
                    }

                    holder.progress = (ProgressBar) convertView.findViewById(R.id.loading);
                    convertView.setTag(holder);
                } else {
                    // This will happen while scrolling down, our view is moving off screen and recycled
                    holder = (ViewHolder) convertView.getTag();

                    // Update size of the recycled view when the item size has changed
                    if (itemWidth != 0) {
                        if (holder.root.getLayoutParams().width != itemWidth) {
                            holder.root.getLayoutParams().width = itemWidth;
                        }
                    }

                    if (itemHeight != 0) {
                        if (holder.root.getLayoutParams().height != itemHeight) {
                            holder.root.getLayoutParams().height = itemHeight;
                        }
                    }
                }

                // Show selection overlay on old platforms in multiselect mode
                try {
                    // Below API 11 the overlay marks checked items. It is hidden first on every
                    // bind because a recycled view may still show it from another position.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        // Legacy multiselect
                        holder.selectedOverlay.setVisibility(View.GONE);

                        // The overlay is shown only in multiple-choice mode and only for positions
                        // that the grid reports as checked.
                        if (gridView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                            SparseBooleanArray checkedItems = gridView.getCheckedItemPositions();
                            if (checkedItems != null && checkedItems.get(position)) {
                                holder.selectedOverlay.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception ignore) {
                }

                // As the final step, load bitmap to imageview
                try {
                    imageLoader.displayImage("file://" + imagePaths.get(position),
                            holder.image,
                            displayOptions,
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    try {
                                        holder.progress.setVisibility(View.VISIBLE);
                                    }

                                    catch (Exception ignore) {
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    try {
                                        holder.progress.setVisibility(View.GONE);
                                    }

                                    catch (Exception ignore) {
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    try {
                                        holder.progress.setVisibility(View.GONE);
                                    }

                                    catch (Exception ignore) {
                                    }
                                }

                            });
                } catch (Exception ignore) {
                }
            } catch (Exception ignore) {
            }

            // Returned even when a step above threw, so in that case the cell may be only partly
            // bound.
            return convertView;
        }
    }

    /**
     * Listens FileDeleteThread and updates UI
     */
    final class DeleteProgressListener implements FileDeleteThread.DeleteListener {

        /**
         * Called when deleting starts
         */
        @Override
        public void onStart() {
            // Called from the delete thread, so the spinner change is posted to the UI thread. The
            // spinner is shown only when fragment_right is present, which is the reverse of
            // ScreenshotLoadListener's check.
            try {
                if (getActivity().findViewById(R.id.fragment_right) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getActivity().setProgressBarIndeterminateVisibility(true);
                            } catch (Exception ignore) {
                            } catch (Error ignore) {
                            }
                        }
                    });
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Called when deleting has finished
         */
        @Override
        public void onFinished() {
            try {
                if (getActivity().findViewById(R.id.fragment_right) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getActivity().setProgressBarIndeterminateVisibility(false);
                            } catch (Exception ignore) {
                            } catch (Error ignore) {
                            }
                        }
                    });
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Called when selected items have actually been deleted
         *
         * @param checkedItems Positions of items that were deleted
         */
        @Override
        public void onDeleted(final SparseBooleanArray checkedItems) {
            // Runs on the UI thread because it edits imagePaths and the adapter, which getView
            // reads there.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<Integer> deletedPositions = new ArrayList<Integer>();

                            // Keeps only positions that are still checked and still inside the
                            // current list.
                            for (int i = 0; i < checkedItems.size(); i++) {
                                if (checkedItems.valueAt(i)) {
                                    if (checkedItems.keyAt(i) < imagePaths.size()) {
                                        deletedPositions.add(checkedItems.keyAt(i));
                                    }
                                }
                            }

                            // Positions are removed highest first so earlier removals never shift
                            // ones not yet removed. Example: for {1, 3}, index 3 is removed first
                            // and then 1. In ascending order, removing 1 first would move the old
                            // item 4 into index 3 and delete that item instead.
                            Collections.sort(deletedPositions);
                            Collections.reverse(deletedPositions);
                            for (int i = 0; i < deletedPositions.size(); i++) {
                                // intValue() selects List.remove(int), removal by index. With the
                                // boxed Integer, remove(Object) would search the String list for
                                // it and remove nothing.
                                imagePaths.remove(deletedPositions.get(i).intValue());
                            }

                            adapter.notifyDataSetChanged();
                            if (actionMode != null) {
                                // Ends the action mode, whose onDestroyActionMode clears the
                                // checks and resets the choice mode.
                                actionMode.finish();
                            }
                            // Refreshes the options menu so item 51 disappears if the list is now
                            // empty.
                            getActivity().invalidateOptionsMenu();
                        }

                        catch (Exception ignore) {
                        }
                    }
                });
            }

            catch (Exception ignore) {
            }
        }
    }

    /**
     * Listens for single grid item clicks
     */
    final class GridItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Called when our item in Grid has been clicked
         *
         * @param position Position of item in GridView
         */
        @Override
        @SuppressLint("NewApi")
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Without an action mode, a tap opens the viewer activity. It receives the whole
                // path list, the tapped path and the tapped index.
                if (actionMode == null) {
                    try {
                        selectedPosition = position;

                        Intent intent = new Intent(getActivity(), viewScreenshotTaken.class);
                        intent.putExtra("IMAGES", imagePaths);
                        intent.putExtra("IMAGE_PATH", imagePaths.get(position));
                        intent.putExtra("IMAGE_POSITION", selectedPosition);

                        startActivity(intent);
                    } catch (Exception ignore) {
                    }
                } else {
                    // Close action mode when nothing is selected
                    if (gridView.getCheckedItemCount() == 0) {
                        actionMode.finish();
                    } else {
                        // Change title to display number and total size of selected items
                        SparseBooleanArray checkedItems = gridView.getCheckedItemPositions();
                        long sizeSelected = 0;

                        // Adds up the sizes of the checked files. File.length() gives 0 for a file
                        // that no longer exists. Example: checked files of 1,200,000 and 800,000
                        // bytes give sizeSelected 2,000,000, which FileUtils.formatSize then
                        // formats.
                        for (int i = 0; i < checkedItems.size(); i++) {
                            // Skip positions beyond the list
                            if (checkedItems.valueAt(i) && checkedItems.keyAt(i) < imagePaths.size()) {
                                File file = new File(imagePaths.get(checkedItems.keyAt(i)));
                                sizeSelected += file.length();
                            }
                        }

                        try {
                            Configuration config = getResources().getConfiguration();

                            // Landscape has room for the longer title, the selected_items label
                            // with count and size. Portrait shows only the size with the count in
                            // parentheses.
                            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                actionMode.setTitle(getString(R.string.selected_items) + ": " + gridView.getCheckedItemCount()
                                        + " (" + FileUtils.formatSize(sizeSelected) + ")");
                            } else {
                                actionMode.setTitle(FileUtils.formatSize(sizeSelected) + " (" + gridView.getCheckedItemCount() + ")");
                            }
                        } catch (Exception ignore) {
                        }

                        // invalidate() calls onPrepareActionMode, which rebuilds the action menu
                        // for the new selection.
                        actionMode.invalidate();
                    }
                }
            }

            catch (Exception ignore) {
            }
        }
    }

    /**
     * Listens for grid item long click
     */
    final class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Called when long click happens in grid item
         *
         * @param position Position of item in GridView
         */
        @SuppressLint({ "InlinedApi", "NewApi" })
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // While an action mode is open, long presses do nothing here.
                if (actionMode != null) {
                    return false;
                } else {
                    // Enters selection mode with nothing checked. The long-pressed cell itself is
                    // left unchecked, so the user taps cells to select them.
                    gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    actionMode = getActivity().startActionMode(new ActionModeCallback());
                    actionMode.setTitle("");
                    gridView.clearChoices();

                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        gridView.setItemChecked(i, false);
                    }

                    return false;
                }
            }

            catch (Exception ignore) {
            }

            return false;
        }
    }

    /**
     * Listens ScreenshotLoadThread and updates UI
     */
    final class ScreenshotLoadListener implements ScreenshotLoadThread.LoadListener {

        /**
         * Called when loading has started
         */
        @Override
        public void onStart() {
            try {
                // The title-bar spinner is shown only in the single-pane layout and only when
                // "screenshotmethodfound" holds a value other than its default of -1.
                if (getActivity().findViewById(R.id.fragment_right) == null) {
                    if (prefs.getInt("screenshotmethodfound", -1) != -1) { // Dont display this of course when nothing available...
                        getActivity().runOnUiThread(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                try {
                                    // The runnable runs later on the UI thread, when the fragment
                                    // may already be detached and getActivity() may return null.
                                    if (getActivity() != null) {
                                        getActivity().setProgressBarIndeterminateVisibility(true);
                                    }
                                } catch (Exception ignore) {
                                } catch (Error ignore) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Called when loading has finished
         */
        @Override
        public void onFinished() {
            try {
                if (getActivity().findViewById(R.id.fragment_right) == null) {
                    if (prefs.getInt("screenshotmethodfound", -1) != -1) { // Dont display this of course when nothing available...
                        getActivity().runOnUiThread(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                try {
                                    if (getActivity() != null) {
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                    }
                                } catch (Exception ignore) {
                                } catch (Error ignore) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Called when screenshots has been loaded
         */
        @Override
        public void onLoaded(final ArrayList<String> paths,
                             final float mBBWidth,
                             final float mBBHeight) {
            // Example: 12 old paths against 13 new ones differ in count, so the grid refreshes.
            // Ten against ten refreshes only if the first files' modification times differ, so a
            // change further down an equal-length list is not shown. Two empty lists cause no
            // refresh.
            try {
                // Only display new images when their count or the first file's modification time has changed
                if (imagePaths.size() != paths.size()
                        || (imagePaths.size() > 0 && paths.size() > 0 && (new File(imagePaths.get(0)).lastModified() != new File(paths.get(0)).lastModified()))) {

                    // Needs to be run on main thread since it is called from bkg thread
                    getActivity().runOnUiThread(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            try {
                                // Calculate width for grid items so there will be no empty space
                                int availableWidth = 0;

                                // In the two-pane layout the right pane's width is used. If that
                                // width minus 20 is at least the screen width (e.g. 1100 on a
                                // 1080-wide screen: 1080 >= 1080), it is set to 0 and no fitting
                                // is done.
                                if (getActivity().findViewById(R.id.fragment_right) != null) {
                                    availableWidth = getActivity().findViewById(R.id.fragment_right).getWidth();
                                    if (availableWidth - 20 >= ImageUtils.getScreenSize(getActivity())[0]) {
                                        availableWidth = 0;
                                    }
                                } else {
                                    availableWidth = ImageUtils.getScreenSize(getActivity())[0];
                                }

                                // Convert column width to pixels
                                int columnSizePx = ScreenshotUtils.dpToPx(getActivity(), columnWidthDp);

                                // The first non-zero of mBBWidth and mBBHeight picks the branch.
                                // If both are 0, the previous item size and column width are kept.
                                if (mBBWidth != 0) {
                                    float columnWidth = mBBWidth * columnSizePx;
                                    float scaleFactor = 1.0f;

                                    if (availableWidth != 0) {
                                        // Trace with columnSizePx 345 (115 dp at density 3),
                                        // mBBWidth 1.0 and 1080 px available: 1080 % 345 = 45 and
                                        // cols = 3. Then offset = 45 / 3 - 24 = -9, so columnWidth
                                        // becomes 336 and scaleFactor becomes 336 / 345 ≈ 0.974.
                                        float mod = availableWidth % columnWidth;
                                        int cols = availableWidth / (int) columnWidth;
                                        if (mod < columnWidth) {
                                            int offset = (int) mod / cols - ScreenshotUtils.dpToPx(getActivity(), 8);
                                            scaleFactor = (offset + columnWidth) / columnWidth;
                                            columnWidth += (float) offset;
                                        }
                                    }

                                    // The height scales the base column size, not the multiplied
                                    // width, by the same factor. With the numbers above it is
                                    // about 336 px.
                                    float columnHeight = scaleFactor * columnSizePx;

                                    gridView.setColumnWidth((int) columnWidth);
                                    itemWidth = (int) columnWidth;
                                    itemHeight = (int) columnHeight;
                                } else if (mBBHeight != 0) {
                                    float requiredWidth = columnSizePx;

                                    if (availableWidth != 0) {
                                        float mod = availableWidth % requiredWidth;
                                        int cols = availableWidth / (int) requiredWidth;
                                        // Same fit as the other branch, applied to the base column
                                        // size. With 345 px and 1080 available, columnSizePx
                                        // becomes 345 + (15 - 24) = 336. The height is then 336
                                        // times mBBHeight, for example 504 for 1.5.
                                        if (mod < requiredWidth) {
                                            columnSizePx = (int) (requiredWidth
                                                    + ((int) mod / cols - ScreenshotUtils.dpToPx(getActivity(), 8)));
                                            requiredWidth = columnSizePx;
                                        }
                                    }

                                    float requiredHeight = columnSizePx * mBBHeight;

                                    gridView.setColumnWidth((int) requiredWidth);
                                    itemWidth = (int) requiredWidth;
                                    itemHeight = (int) requiredHeight;
                                }
                            } catch (Exception ignore) {
                            }

                            try {
                                // The field now references the list object the loader passed in,
                                // not a copy of it.
                                imagePaths = paths;

                                // Both caches are dropped so thumbnails are decoded again from the
                                // files, not served from cache for a path whose contents may have
                                // changed.
                                imageLoader.clearMemoryCache();
                                imageLoader.clearDiskCache();
                                adapter.notifyDataSetChanged();

                                // The scroll back to the top is animated over 500 ms on Honeycomb
                                // and later. Froyo up to Honeycomb uses the plain smooth scroll,
                                // and older versions do not scroll.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    gridView.smoothScrollToPositionFromTop(0, 0, 500);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    gridView.smoothScrollToPosition(0);
                                }

                                // Checked positions referred to the old list, so any selection is
                                // ended.
                                if (actionMode != null) {
                                    actionMode.finish();
                                }

                                getActivity().invalidateOptionsMenu();
                            }

                            catch (Exception ignore) {
                            }
                        }
                    });
                }
            }

            catch (Exception ignore) {
            }
        }
    }

    /**
     * Callbacks for ActionMode
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        /**
         * Called when ActionMode is being prepared
         *
         * @param mode ActionMode in preparation
         * @param menu Menu to customize
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Prepare rebuilds exactly what create builds, so every invalidate() refreshes the
            // menu for the current checked paths.
            onCreateActionMode(mode, menu);

            return true;
        }

        /**
         * Called on ActionMode creation
         *
         * @param mode ActionMode being created
         * @param menu Menu to populate
         */
        @Override
        @SuppressLint("NewApi")
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {
                // The menu is cleared first because this runs again on every prepare, and
                // refilling without it would duplicate items.
                menu.clear();
                mode.setTitle(R.string.multi_select);

                // Collect paths of selected items
                ArrayList<String> selectedPaths = new ArrayList<String>();
                SparseBooleanArray checkedItems = gridView.getCheckedItemPositions();
                for (int i = 0; i < checkedItems.size(); i++) {
                    if (checkedItems.valueAt(i)) {
                        // Positions past the end of imagePaths are skipped, so a stale check
                        // cannot cause an out-of-range read.
                        if (checkedItems.keyAt(i) < imagePaths.size()) {
                            selectedPaths.add(imagePaths.get(checkedItems.keyAt(i)));
                        }
                    }
                }

                // The collected paths and the menu go to viewScreenshotTaken.addMenuItems, which
                // fills the action menu.
                viewScreenshotTaken.addMenuItems(getActivity(), selectedPaths, menu);
            } catch (Exception ignore) {
            }

            // Returns true even after a failure, so the action mode still opens.
            return true;
        }

        /**
         * Called when clicked on menu
         */
        @Override
        @SuppressLint("NewApi")
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Get selected items
            try {
                selectedPaths.clear();
            } catch (Exception ignore) {
            }
            try {
                // The field gets a fresh list of the currently checked paths. onActivityResult
                // later copies its first entry.
                selectedPaths = new ArrayList<String>();
                SparseBooleanArray checkedItems = gridView.getCheckedItemPositions();
                for (int i = 0; i < checkedItems.size(); i++) {
                    if (checkedItems.valueAt(i)) {
                        if (checkedItems.keyAt(i) < imagePaths.size()) {
                            selectedPaths.add(imagePaths.get(checkedItems.keyAt(i)));
                        }
                    }
                }

                // Id 3 is the delete item and goes through the confirmation path, which receives
                // the grid's live checked-position array.
                if (item.getItemId() == 3) {
                    confirmDelete(gridView.getCheckedItemPositions(), selectedPaths);
                    return true;
                } else if (viewScreenshotTaken.handleMenuItem(getActivity(), selectedPaths, item, getActivity(), ScreenshotsFragment.this)) {
                    return true;
                } else {
                    // Items that neither delete nor viewScreenshotTaken.handleMenuItem handles
                    // close the action mode.
                    mode.finish();
                }
            } catch (Exception ignore) {
            }

            return false;
        }

        /**
         * Called on ActionMode destroy before actually actionMode is closing
         */
        @Override
        @SuppressLint("NewApi")
        public void onDestroyActionMode(ActionMode mode) {
            try {
                // Clears every check before leaving selection mode, so the next action mode starts
                // empty.
                gridView.clearChoices();
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    gridView.setItemChecked(i, false);
                }

                // The switch back to CHOICE_MODE_NONE is posted, so it runs on a later pass of the
                // main loop, after this callback returns.
                gridView.post(new Runnable() {
                    @SuppressLint({"InlinedApi", "NewApi"})
                    @Override
                    public void run() {
                        try {
                            gridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                        } catch (Exception ignore) {
                        }
                    }
                });

                // A null actionMode lets a long press or menu item 51 start a new mode, and makes
                // taps open the viewer again.
                actionMode = null;
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Handles only request code 42 with a returned Intent. Any other result, or a cancel,
            // is ignored.
            if (requestCode == 42 && data != null) {
                try {
                    Uri uri = data.getData();

                    if (uri != null) {
                        // The destination URI is opened for writing in "w" mode.
                        // try-with-resources closes the input stream, the output stream and the
                        // descriptor in reverse order, including on failure.
                        try (ParcelFileDescriptor pfd = getActivity()
                                .getContentResolver()
                                .openFileDescriptor(uri, "w");

                             FileOutputStream fileOutputStream =
                                new FileOutputStream(pfd.getFileDescriptor());

                             // An empty selectedPaths throws here, and the catch shows an error.
                             FileInputStream fileInputStream = new FileInputStream(selectedPaths.get(0))) {

                            byte[] buf = new byte[1024];
                            int len;

                            // Copies in 1024-byte chunks until read() returns -1 at end of file.
                            // Example: a 2500-byte file takes chunks of 1024, 1024 and 452 bytes.
                            while ((len = fileInputStream.read(buf)) > 0) {
                                fileOutputStream.write(buf, 0, len);
                            }

                            fileOutputStream.flush();
                        }

                        // The saved toast appears only after every stream has closed without
                        // throwing.
                        Toast.makeText(getActivity(), getString(R.string.saved),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                catch (Exception | Error ignore) {
                    // Any failure, including a missing URI target, an empty selectedPaths or an
                    // Error such as running out of memory, ends in the error toast.
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
