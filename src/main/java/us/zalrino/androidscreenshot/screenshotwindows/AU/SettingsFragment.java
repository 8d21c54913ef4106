/*
 * Builds a scrollable settings screen in code and ties each control to a stored preference:
 * switches write their boolean at once, spinners map the shown label back to a value array of the
 * same order, and the folder and filename text boxes are only saved when the fragment is
 * destroyed. In this fragment lifecycle onCreateView runs before onActivityCreated, so
 * onCreateView creates prefs and adBanner itself when they are null, and onDestroy clears them
 * again. The fragment can be embedded or shown as a dialog; inDialog, set only in onCreateDialog,
 * decides whether the advert banner is shown, paused, resumed and destroyed. The Detect button
 * runs a background scan that captures a test image with every method from CaptureMethods, keeps
 * those that produced a non-uniform bitmap and lets the user pick one.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU;

import android.app.Activity;
import android.app.DialogFragment;
import us.zalrino.androidscreenshot.screenshotwindows.capture.*;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.Switch;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.AdManager;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen shown as a DialogFragment; its fields hold the label and value arrays behind
 * each spinner, the views that onDestroy reads back, and the lists shared between the scan thread
 * and the UI thread.
 */
public final class SettingsFragment extends DialogFragment {
	
	/** The folder browser. */
	FileBrowserDialog folderBrowser = new FileBrowserDialog();
	
	/** The application preferences. */
	PrefsHelper prefs;
	
	/** The progress dialog shown while detecting capture methods. */
	ProgressHelper progress;
	
	/** The folder container. */
	LinearLayout folderContainer;
	
	/** The view factory. */
	LayoutFactory viewFactory = new LayoutFactory();
	
	/** The match parent layout param. */
	int matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
	
	/** The screenshotmethodfound. */
	int methodFound = -1;

	/** The browsedialog. */
	AlertDialog browseDialog = null;
	
	/** The theme names. */
	String[] themeNames = null;
	
	/** The theme values. */
	String[] themeValues = null;
	
	/** The languagenames. */
	String[] languageNames = new String[] { "Auto" };
	
	/** The languagevalues. */
	String[] languageValues = new String[] { "auto" };
	
	/** The imageformatnames. */
	String[] formatNames = new String[] { "Auto", "PNG", "JPG" };
	
	/** The imageformatvalues. */
	String[] formatValues = new String[] { "auto", "png", "jpg" };
	
	/** The image rotation names. */
	String[] rotateNames = new String[] { "Nothing", "-90 degrees", "90 degrees", "180 degrees" };
	
	/** The image rotation values. */
	int[] rotateValues = new int[] { 0, -90, 90, 180 };
	
	/** The color switch names. */
	String[] colorSwitchNames = new String[] { "Nothing", "Switch red and green", "Switch green and blue",
	        "Switch blue and red" };
	
	/** The color switch values. */
	String[] colorSwitchValues = new String[] { "", "r-g", "g-b", "b-r" };
	
	/** The timeout names. */
	String[] timeoutNames = new String[] { "0 seconds", "1 second", "2 seconds", "3 seconds",
	        "4 seconds", "5 seconds", "10 seconds", "15 seconds", "20 seconds", "25 seconds",
	        "30 seconds", "45 seconds", "60 seconds", "90 seconds", "120 seconds", "180 seconds",
	        "240 seconds", "300 seconds" };
	
	/** The timeout values. */
	int[] timeoutValues = new int[] { 0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 180,
	        240, 300 };
	
	/** Whether the fragment is shown as a dialog. */
	boolean inDialog = false;
	
	/** The names of all capture methods to test. */
	ArrayList<String> capturedMethods = new ArrayList<>();
	
	/** The capture methods already tested. */
	ArrayList<String> processedMethods = new ArrayList<>();
	
	/** The scan thread for searching capture methods. */
	Thread scanThread;
	
	/** The file browser folder edit instance. */
	EditText folderEdit;
	
	/** The file name edit instance. */
	EditText filenameEdit;
	
	/** The label showing the chosen capture method. */
	TextView methodLabel;
	
	/** The advert banner instance. */
	AdManager adBanner;
	
	/**
	 * Result of capturing a screenshot with one capture method.
	 */
	public final class CaptureResult {
		/** The method used to capture the screenshot. */
		String method = "";
		
		/** The file size of the captured screenshot. */
		long fileSize = 0;
		
		/** The capturing duration of the screenshot in milliseconds. */
		long duration = 0;
		
		/**
		 * Instantiates a new capture result object.
		 * 
		 * @param capturemethod
		 *            the capturemethod
		 * @param ssFileSize
		 *            the screenshot filesize
		 * @param ssCaptureDuration
		 *            the screenshot capture duration
		 */
		public CaptureResult(String capturemethod, long ssFileSize, long ssCaptureDuration) {
			// fileSize is the byte length of the test image and duration the milliseconds measured
			// around captureWithMethod; the chooser shows duration / 1000.0, so 1250 ms is listed
			// as 1.25 seconds.
			method = capturemethod;
			fileSize = ssFileSize;
			duration = ssCaptureDuration;
		}
	}
	
	/** The list of capture results in this session. */
	ArrayList<CaptureResult> captureResults = new ArrayList<CaptureResult>();
	
	/**
	 * Opens the folder browser to choose the save location.
	 */
	final class FolderBrowseListener implements View.OnClickListener {
		
		/**
		 * Builds the folder chooser by hand on the shared folderBrowser instance: it resets the
		 * browser's fields, lays out a path label above a folder list, lists the start folder,
		 * then shows the dialog and keeps it in browseDialog so the Cancel handler can dismiss it.
		 */
		@Override
		public void onClick(View v) {
			try {
				// The browser opens at the current screenshot folder; when that is empty or no
				// longer exists it falls back to the filesystem root.
				String startFolder = ImageUtils.getScreenshotDir(getActivity(), prefs);
				if (startFolder.equals("") || !FileUtils.fileExists(startFolder)) {
					startFolder = "/";
				}
				FileBrowserDialog browser = folderBrowser;
				Activity activity = getActivity();
				String title = getString(R.string.select);
				// The browser object is reused across clicks, so its context, current item and
				// root are set again for every session.
				browser.context = activity;
				browser.currentItem = null;
				browser.rootPath = startFolder;
				AlertDialog.Builder builder = new AlertDialog.Builder(browser.context);
				builder.setTitle(title);
				
				// Build the browser layout: current path on top, folder list below
				browser.container = new LinearLayout(browser.context);
				browser.container.setOrientation(LinearLayout.VERTICAL);
				browser.pathView = new TextView(browser.context);
				// The text appearance is only applied when ThemeUtils returns a non-zero style id.
				if (ThemeUtils.getAlertDialogStyle(browser.context) != 0) {
					browser.pathView.setTextAppearance(activity, ThemeUtils.getAlertDialogStyle(browser.context));
				}
				browser.pathView.setText(browser.rootPath);
				browser.container.addView(browser.pathView);
				browser.infoView = new TextView(browser.context);
				browser.infoView.setId(1001);
				browser.fileList = new ListView(browser.context);
				browser.fileList.setCacheColorHint(0);
				// Clicks on folder entries are handled by ItemClickListener, which receives this
				// browser instance.
				browser.fileList.setOnItemClickListener(new ItemClickListener(browser));
				browser.container.addView(browser.fileList);
				// The list is filled for the start folder before the container is handed to the
				// dialog builder.
				browser.browse(browser.rootPath);
				builder.setView(browser.container);
				
				builder.setPositiveButton(R.string.select_folder, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// currentPath is the folder the browser ended on; a trailing slash is
							// appended so the value has the same form that onDestroy writes for
							// sett_ssdir.
							String folder = folderBrowser.currentPath + "/";
							try {
								// A folder the app cannot write to is rejected with an error
								// dialog, and neither the preference nor the text box is changed.
								if (!new File(folder).canWrite()) {
									ScreenshotUtils.showDialog(getActivity(), getString(R.string.error), getString(R.string.no_write_access));
									return;
								}
							} catch (Exception e) {}
							try {
								// location_browsesavewhere only remembers the last browsed folder;
								// sett_ssdir itself is written from folderEdit in onDestroy.
								prefs.putString("location_browsesavewhere", folder);
							} catch (Exception e) {}
							// Putting the folder into the text box is what makes it the new save
							// location once onDestroy validates and stores it.
							folderEdit.setText(folder);
						} catch (Exception e) {}
					}
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Cancel still remembers the folder the user browsed to, but leaves
							// the text box and thus the save location unchanged.
							String folder = folderBrowser.currentPath + "/";
							prefs.putString("location_browsesavewhere", folder);
						} catch (Exception e) {}
						try {
							// browseDialog is null until the first show and again after onDestroy,
							// hence the check.
							if (browseDialog != null) {
								browseDialog.dismiss();
							}
						} catch (Exception e) {}
					}
				});
				
				// show returns the created dialog, which is kept so the negative button can
				// dismiss it.
				browseDialog = builder.show();
			} catch (Exception e) {}
		}
	}
	
	/** The countdown view. */
	View countdownRow;
	
	/**
	 * Creates a new SettingsFragment instance.
	 * 
	 * @return SettingsFragment instance
	 */
	public static SettingsFragment newInstance() {
		// Attaches an empty arguments bundle; nothing in this class reads it.
		SettingsFragment f = new SettingsFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	// Creates the helpers used by this fragment
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so prefs and adBanner usually exist already and are only
		// created here if still missing.
		super.onActivityCreated(savedInstanceState);
		// A new ProgressHelper is created every time; detectCaptureMethods relies on this having
		// run, since progress is not created anywhere else.
		progress = new ProgressHelper(getActivity());
		
		if (prefs == null) {
			prefs = new PrefsHelper(getActivity());
		}
		if (adBanner == null) {
			adBanner = new AdManager(getActivity());
		}
		setHasOptionsMenu(true);
	}
	
	// Creates the dialog without a title and remembers that it is shown as a dialog
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only called when the fragment is shown as a dialog, so an embedded fragment keeps
		// inDialog false and gets the advert banner.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		this.inDialog = true;
		// The no-title feature has to be requested before the dialog's content is set, which
		// happens after this method returns.
		dialog.getWindow().requestFeature(dialog.getWindow().FEATURE_NO_TITLE);
		return dialog;
	}
	
	// Builds the settings view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Init SharedPreferences or get it again
		if (prefs == null) {
			// onDestroy() sets prefs and adBanner to null, so a view built again after that needs fresh
			// instances here.
			prefs = new PrefsHelper(this.getActivity());
		}
		
		// adBanner is also cleared in onDestroy, so a rebuilt view creates a fresh one here.
		if (adBanner == null) {
			adBanner = new AdManager(getActivity());
		}
		
		// ************************************************** LAYOUT ******************************************************
		
		matchParent = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout tmpLayout;
		// methodFound is read once per view build and decides whether the timeout and countdown
		// rows exist; only the value 1 shows them, so a method picked through Detect adds the rows
		// only when the view is built again.
		methodFound = prefs.getInt("screenshotmethodfound", -1);
		
		// Init choose name strings
		colorSwitchNames = new String[] { getString(R.string.nothing),
		        getString(R.string.red) + " - " + getString(R.string.green),
		        getString(R.string.green) + " - " + getString(R.string.blue),
		        getString(R.string.blue) + " - " + getString(R.string.red) };
		
		// The name arrays are rebuilt from string resources but must keep the order and length of
		// their value arrays, because every spinner listener maps label index i to values[i].
		rotateNames = new String[] { getString(R.string.nothing), "-90°", "90°", "180°" };
		
		// Each timeout label lines up with timeoutValues at the same index, for example index 6 is
		// "10 seconds" and value 10; both arrays must change together.
		timeoutNames = new String[] { "0 " + getString(R.string.seconds), getString(R.string.one_second),
		        "2 " + getString(R.string.seconds), "3 " + getString(R.string.seconds), "4 " + getString(R.string.seconds),
		        "5 " + getString(R.string.seconds), "10 " + getString(R.string.seconds),
		        "15 " + getString(R.string.seconds), "20 " + getString(R.string.seconds),
		        "25 " + getString(R.string.seconds), "30 " + getString(R.string.seconds),
		        "45 " + getString(R.string.seconds), "60 " + getString(R.string.seconds),
		        "90 " + getString(R.string.seconds), "120 " + getString(R.string.seconds),
		        "180 " + getString(R.string.seconds), "240 " + getString(R.string.seconds),
		        "300 " + getString(R.string.seconds) };
		
		// Only the first label is localised; the value array stays auto, png, jpg.
		formatNames = new String[] { getString(R.string.auto), "PNG", "JPG" };
		
		TextView tv1 = null;
		Spinner spin = null;
		Switch sw1 = null;
		
		// folderContainer groups the save location and filename rows so the Custom switch can hide
		// or show them together.
		this.folderContainer = viewFactory.createVerticalLayout(getActivity());
		LinearLayout mainLayout = viewFactory.createVerticalLayout(getActivity());
		LinearLayout.LayoutParams params;
		ScrollView sv = viewFactory.createScrollView(getActivity());
		// Height 0 with weight 1 lets the scroll view take all space left over after the banner
		// container, which has weight 0 and wraps its content.
		params = new LinearLayout.LayoutParams(matchParent, 0, 1f);
		sv.setLayoutParams(params);
		tmpLayout = viewFactory.createVerticalLayout(getActivity());
		sv.addView(tmpLayout);
		mainLayout.addView(sv);
		
		// *************************************************** General ****************************************************
		
		// Create header
		tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.general)));
		
		// Notification icon
		final View notificationRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
		tv1 = (TextView) notificationRow.findViewById(R.id.Text01);
		tv1.setText(R.string.notification_icon);
		sw1 = (Switch) notificationRow.findViewById(R.id.Switch01);
		// Defaults to true, so the icon counts as enabled until the user switches it off.
		sw1.setChecked(prefs.getBoolean("sett_notificationicon_show", true));
		
		sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				try {
					// Unlike the other switches, this one also tells a running capture service
					// about the change through broadcastSettingChange.
					prefs.putBoolean("sett_notificationicon_show", isChecked);
					broadcastSettingChange("notificationicon");
				} catch (Exception e) {}
			}
		});
		
		notificationRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Tapping anywhere on the row flips the switch, which fires the checked
					// listener, so the preference is written in one place only.
					Switch sw = (Switch) notificationRow.findViewById(R.id.Switch01);
					sw.setChecked(sw.isChecked() ? false : true);
				} catch (Exception | Error ev) {}
			}
		});
		
		tmpLayout.addView(notificationRow);
		
		// Save silently
		final View saveRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
		((TextView) saveRow.findViewById(R.id.Text01)).setText(R.string.save_silently);
		((Switch) saveRow.findViewById(R.id.Switch01)).setChecked(prefs.getBoolean(
		        "sett_savesilently", false));
		
		((Switch) saveRow.findViewById(R.id.Switch01))
		        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			        
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				        try {
					        prefs.putBoolean("sett_savesilently", isChecked);
				        } catch (Exception e) {}
			        }
		        });
		
		// Row taps flip the switch; saving happens in the switch's own listener.
		saveRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					((Switch) saveRow.findViewById(R.id.Switch01)).setChecked(((Switch) saveRow
					        .findViewById(R.id.Switch01)).isChecked() ? false : true);
				} catch (Exception | Error ev) {}
			}
		});
		tmpLayout.addView(saveRow);
		
		// Start on boot
		final View bootRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
		((TextView) bootRow.findViewById(R.id.Text01)).setText(R.string.start_on_boot);
		((Switch) bootRow.findViewById(R.id.Switch01)).setChecked(prefs.getBoolean(
		        "sett_startonboot", false));
		
		((Switch) bootRow.findViewById(R.id.Switch01))
		        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			        
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				        try {
					        prefs.putBoolean("sett_startonboot", isChecked);
				        } catch (Exception e) {}
			        }
		        });
		
		// Row taps flip the switch; saving happens in the switch's own listener.
		bootRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					((Switch) bootRow.findViewById(R.id.Switch01)).setChecked(((Switch) bootRow
					        .findViewById(R.id.Switch01)).isChecked() ? false : true);
				} catch (Exception | Error ev) {}
			}
		});
		
		tmpLayout.addView(bootRow);
		
		// ******************************************* Screenshot Layout **************************************************
		
		// Create header
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tv1 = viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.layout));
		tv1.setFocusable(true);
		tv1.setFocusableInTouchMode(true);
		tmpLayout.addView(tv1);
		
		// Theme
		tmpLayout.addView(viewFactory.createTextView(getActivity(), getActivity().getString(R.string.theme)));
		
		// tmpList1 collects the shown labels and tmpList2 the stored values, always added as a
		// pair at the same index.
		ArrayList<String> tmpList1 = new ArrayList<>();
		ArrayList<String> tmpList2 = new ArrayList<>();
		// Each label's string lookup happens before its value is added, so if a lookup throws the
		// two lists still end with equal length and the spinner only shows the pairs added so far.
		try {
			tmpList1.add(getActivity().getString(R.string._default));
			tmpList2.add("default");
			tmpList1.add(getActivity().getString(R.string.color_grey));
			tmpList2.add("dark_grey_1");
			tmpList1.add(getActivity().getString(R.string.color_red));
			tmpList2.add("light_red_1");
			tmpList1.add(getActivity().getString(R.string.color_green));
			tmpList2.add("light_green_1");
			tmpList1.add(getActivity().getString(R.string.color_orange));
			tmpList2.add("light_orange_1");
			tmpList1.add(getActivity().getString(R.string.color_blackandwhite));
			tmpList2.add("light_bw_1");
			tmpList1.add(getActivity().getString(R.string.color_pink));
			tmpList2.add("light_pink_1");
			tmpList1.add(getActivity().getString(R.string.color_yellow));
			tmpList2.add("light_yellow_1");
			tmpList1.add(getActivity().getString(R.string.color_purple));
			tmpList2.add("light_purple_1");
			tmpList1.add(getActivity().getString(R.string.color_brown));
			tmpList2.add("light_brown_1");
		} catch (Exception | Error er) {}
		// The arrays are kept in fields because the selection listener reads them later.
		themeNames = tmpList1.toArray(new String[0]);
		themeValues = tmpList2.toArray(new String[0]);
		
		spin = viewFactory.createSpinner(getActivity(), themeNames);
		tmpLayout.addView(spin);
		
		// Set listener
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// Finds the picked entry by comparing the shown label with themeNames instead of using
			// position, then stores the value at the same index; with duplicate labels the first
			// match would win.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView tmpTv = (TextView) view;
					for (int i = 0; i < themeNames.length; i++) {
						if (themeNames[i].equals(tmpTv.getText())) {
							String value = themeValues[i];
							prefs.putString("settings_themetype", value);
							break;
						}
					}
					
				} catch (Exception e) {}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Set selection
		try {
			for (int i = 0; i < themeValues.length; i++) {
				// When the stored theme is missing or unknown no entry matches and the spinner
				// stays on its first item; the initial selection callback then stores that item's
				// value.
				if (themeValues[i].equals(prefs.getString("settings_themetype", ""))) {
					spin.setSelection(i);
					break;
				}
			}
		} catch (Exception e) {}
		
		// Language
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createTextView(getActivity(), getActivity().getString(R.string.language)));
		
		tmpList1 = new ArrayList<>();
		tmpList2 = new ArrayList<>();
		try {
			// "auto" is first, so it is both the default stored value and the entry selected when
			// nothing matches.
			tmpList1.add(getString(R.string.auto));
			tmpList2.add("auto");
			tmpList1.add("AR: " + getString(R.string.lang_ar));
			tmpList2.add("ar");
			tmpList1.add("CS: " + getString(R.string.lang_cs));
			tmpList2.add("cs");
			tmpList1.add("DA: " + getString(R.string.lang_da));
			tmpList2.add("da");
			tmpList1.add("DE: " + getString(R.string.lang_de));
			tmpList2.add("de");
			tmpList1.add("EN: " + getString(R.string.lang_en));
			tmpList2.add("en");
			tmpList1.add("EN_GB: " + getString(R.string.lang_en_gb));
			tmpList2.add("en_GB");
			tmpList1.add("ES: " + getString(R.string.lang_es));
			tmpList2.add("es");
			tmpList1.add("ES_ES: " + getString(R.string.lang_es_es));
			tmpList2.add("es_ES");
			tmpList1.add("FI: " + getString(R.string.lang_fi));
			tmpList2.add("fi");
			tmpList1.add("FR: " + getString(R.string.lang_fr));
			tmpList2.add("fr");
			tmpList1.add("HI: " + getString(R.string.lang_hi));
			tmpList2.add("hi");
			tmpList1.add("HU: " + getString(R.string.lang_hu));
			tmpList2.add("hu");
			tmpList1.add("IN: " + getString(R.string.lang_in));
			tmpList2.add("in");
			tmpList1.add("IT: " + getString(R.string.lang_it));
			tmpList2.add("it");
			tmpList1.add("IW: " + getString(R.string.lang_iw));
			tmpList2.add("iw");
			tmpList1.add("JA: " + getString(R.string.lang_ja));
			tmpList2.add("ja");
			tmpList1.add("KO: " + getString(R.string.lang_ko));
			tmpList2.add("ko");
			tmpList1.add("MS: " + getString(R.string.lang_ms));
			tmpList2.add("ms");
			tmpList1.add("NO: " + getString(R.string.lang_no));
			tmpList2.add("no");
			tmpList1.add("NL: " + getString(R.string.lang_nl));
			tmpList2.add("nl");
			tmpList1.add("PL: " + getString(R.string.lang_pl));
			tmpList2.add("pl");
			tmpList1.add("PT: " + getString(R.string.lang_pt));
			tmpList2.add("pt");
			tmpList1.add("PT_PT: " + getString(R.string.lang_pt_pt));
			tmpList2.add("pt_PT");
			tmpList1.add("RO: " + getString(R.string.lang_ro));
			tmpList2.add("ro");
			tmpList1.add("RU: " + getString(R.string.lang_ru));
			tmpList2.add("ru");
			tmpList1.add("SK: " + getString(R.string.lang_sk));
			tmpList2.add("sk");
			tmpList1.add("SV: " + getString(R.string.lang_sv));
			tmpList2.add("sv");
			tmpList1.add("TH: " + getString(R.string.lang_th));
			tmpList2.add("th");
			tmpList1.add("TR: " + getString(R.string.lang_tr));
			tmpList2.add("tr");
			tmpList1.add("VI: " + getString(R.string.lang_vi));
			tmpList2.add("vi");
			tmpList1.add("ZH_CN: " + getString(R.string.lang_zh_cn));
			tmpList2.add("zh_CN");
			tmpList1.add("zh_TW: " + getString(R.string.lang_zh_tw));
			tmpList2.add("zh_TW");
		} catch (Exception er) {}
		
		try {
			// Replaces the single "Auto" entry the field started with by the full list built
			// above.
			languageNames = tmpList1.toArray(new String[0]);
			languageValues = tmpList2.toArray(new String[0]);
		} catch (Exception e1) {}
		spin = viewFactory.createSpinner(getActivity(), languageNames);
		tmpLayout.addView(spin);
		
		// Set listener
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView tmpTv = (TextView) view;
					// Same label-to-value lookup as the theme spinner, stored under
					// sett_language1.
					for (int i = 0; i < languageNames.length; i++) {
						
						if (languageNames[i].equals(tmpTv.getText())) {
							String v = languageValues[i];
							prefs.putString("sett_language1", v);
							break;
						}
					}
				} catch (Exception e) {}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Set selection
		try {
			for (int i = 0; i < languageValues.length; i++) {
				// The default "auto" matches the first value, so an unset preference selects the
				// Auto entry.
				if (languageValues[i].equals(prefs.getString("sett_language1", "auto"))) {
					spin.setSelection(i);
					break;
				}
			}
		} catch (Exception e) {}
		
		// Screenshot Changes
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.screenshot_adjustments)));
		
		// Swap Colors
		tmpLayout.addView(viewFactory.createTextView(getActivity(), getString(R.string.switch_colors)));
		
		// Labels come from the localised colorSwitchNames; the stored values are the short pairs
		// in colorSwitchValues.
		spin = viewFactory.createSpinner(getActivity(), colorSwitchNames);
		tmpLayout.addView(spin);
		
		// listener
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView tmpTv = (TextView) view;
					for (int i = 0; i < colorSwitchNames.length; i++) {
						// The matching label's value is stored as a string, for example the second
						// label stores "r-g".
						if (colorSwitchNames[i].equals(tmpTv.getText())) {
							String v = colorSwitchValues[i];
							prefs.putString("sett_screenshot_switchcolors", v);
							break;
						}
					}
				} catch (Exception e) {}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Set selection
		try {
			for (int i = 0; i < colorSwitchValues.length; i++) {
				// The default matches the first value, so an unset preference selects the first
				// entry.
				if (colorSwitchValues[i].equals(prefs.getString("sett_screenshot_switchcolors",
				        ""))) {
					spin.setSelection(i);
					break;
				}
			}
		} catch (Exception e) {}
		
		// Rotate
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createTextView(getActivity(), getString(R.string.rotate)));
		
		spin = viewFactory.createSpinner(getActivity(), rotateNames);
		tmpLayout.addView(spin);
		
		// Set listener
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView tmpTv = (TextView) view;
					for (int i = 0; i < rotateNames.length; i++) {
						if (rotateNames[i].equals(tmpTv.getText())) {
							// Rotation is stored as an int in degrees, for example the label
							// "-90°" stores -90.
							int v = rotateValues[i];
							prefs.putInt("sett_screenshot_rotate", v);
							break;
						}
					}
				} catch (Exception e) {}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Set selection
		try {
			for (int i = 0; i < rotateValues.length; i++) {
				// Default 0 matches the first value, so no stored rotation selects the first
				// entry.
				if (rotateValues[i] == prefs.getInt("sett_screenshot_rotate", 0)) {
					spin.setSelection(i);
					break;
				}
			}
		} catch (Exception e) {}
		
		// DateTime
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		
		// Date and time switch, defaulting to off; the row tap flips the switch as in the rows
		// above.
		final View dateTimeRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
		((TextView) dateTimeRow.findViewById(R.id.Text01)).setText(getString(R.string.date_and_time));
		((Switch) dateTimeRow.findViewById(R.id.Switch01)).setChecked(prefs.getBoolean(
		        "sett_screenshot_text_datetime", false));
		
		((Switch) dateTimeRow.findViewById(R.id.Switch01))
		        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			        
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				        try {
					        prefs.putBoolean("sett_screenshot_text_datetime", isChecked);
				        } catch (Exception e) {}
			        }
		        });
		
		// Row taps flip the switch; saving happens in the switch's own listener.
		dateTimeRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					((Switch) dateTimeRow.findViewById(R.id.Switch01))
					        .setChecked(((Switch) dateTimeRow.findViewById(R.id.Switch01)).isChecked() ? false
					                : true);
				} catch (Exception | Error ev) {}
			}
		});
		tmpLayout.addView(dateTimeRow);
		
		// Timeout
		if (methodFound == 1) {
			// This block only runs when screenshotmethodfound was 1 when the view was built.
			tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
			tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.timeout)));
			
			spin = viewFactory.createSpinner(getActivity(), timeoutNames);
			tmpLayout.addView(spin);
			
			// Set listener
			spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						TextView tmpTv = (TextView) view;
						for (int i = 0; i < timeoutNames.length; i++) {
							if (timeoutNames[i].equals(tmpTv.getText())) {
								// Stores the timeout in seconds and hides the countdown row for 0,
								// showing it for any other value; countdownRow is assigned further
								// down, after this listener is attached, so it is checked for
								// null.
								int v = timeoutValues[i];
								prefs.putInt("sett_timeout", v);
								try {
									if (countdownRow != null) {
										
										if (v == 0) {
											countdownRow.setVisibility(View.GONE);
										} else {
											countdownRow.setVisibility(View.VISIBLE);
										}
									}
									
								} catch (Exception eer) {}
								break;
							}
						}
					} catch (Exception e) {}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			// Select timeout
			try {
				for (int i = 0; i < timeoutValues.length; i++) {
					// Default 0 matches the first value, the "0 seconds" entry.
					if (timeoutValues[i] == prefs.getInt("sett_timeout", 0)) {
						spin.setSelection(i);
						break;
					}
				}
			} catch (Exception e) {}
			
			// Show countdown
			countdownRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
			((TextView) countdownRow.findViewById(R.id.Text01)).setText(R.string.countdown);
			((Switch) countdownRow.findViewById(R.id.Switch01)).setChecked(prefs.getBoolean(
			        "sett_countdown", true));
			
			((Switch) countdownRow.findViewById(R.id.Switch01))
			        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				        
				        @Override
				        public void onCheckedChanged(CompoundButton buttonView,
				                final boolean isChecked) {
					        try {
						        prefs.putBoolean("sett_countdown", isChecked);
					        } catch (Exception e) {}
				        }
			        });
			// The countdown row is added right after the timeout spinner so the two stay together.
			tmpLayout.addView(countdownRow);
			
			try {
				// The row starts hidden when the stored timeout is 0, the same rule the spinner
				// listener applies on later changes.
				if (prefs.getInt("sett_timeout", 0) == 0) {
					countdownRow.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
		}
		// *************************************************** Storage Layout *********************************************
		
		// Storage header
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.storage)));
		
		// Custom storage switch, defaulting to on; it controls whether the folder and filename
		// rows are visible.
		final View customRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
		((TextView) customRow.findViewById(R.id.Text01)).setText(R.string.custom);
		((Switch) customRow.findViewById(R.id.Switch01)).setChecked(prefs.getBoolean(
		        "sett_save_custom", true));
		
		((Switch) customRow.findViewById(R.id.Switch01))
		        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			        
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				        try {
					        // Stores the switch state, then shows or hides the whole
					        // folderContainer to match.
					        prefs.putBoolean("sett_save_custom", isChecked);
				        } catch (Exception e) {}
				        
				        try {
					        if (isChecked) {
						        folderContainer.setVisibility(View.VISIBLE);
					        } else {
						        folderContainer.setVisibility(View.GONE);
					        }
				        } catch (Exception e) {}
			        }
		        });
		
		// Row taps flip the switch; the switch listener saves the value and updates
		// folderContainer.
		customRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					((Switch) customRow.findViewById(R.id.Switch01))
					        .setChecked(((Switch) customRow.findViewById(R.id.Switch01))
					                .isChecked() ? false : true);
				} catch (Exception | Error ev) {}
			}
		});
		tmpLayout.addView(customRow);
		
		try {
			// Applies the stored state once at build time, since the listener only reacts to later
			// changes.
			if (!prefs.getBoolean("sett_save_custom", true)) {
				this.folderContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
		
		// Folder
		folderContainer.addView(viewFactory.createSpacerTextView(getActivity()));
		folderContainer.addView(viewFactory.createTextView(getActivity(), getActivity().getString(R.string.save_location)));
		
		final View folderRow = inflater.inflate(R.layout.part_edittextbutton1, container, false);
		// folderEdit and filenameEdit are kept in fields because onDestroy reads them to save
		// their contents.
		folderEdit = (EditText) folderRow.findViewById(R.id.EditText01);
		// The text box starts with the folder ImageUtils resolves from the preferences.
		String tmpDir = ImageUtils.getScreenshotDir(getActivity(), prefs);
		folderEdit.setText(tmpDir);
		((Button) folderRow.findViewById(R.id.Button01)).setText(R.string.browse);
		
		((Button) folderRow.findViewById(R.id.Button01)).setOnClickListener(new FolderBrowseListener());
		
		folderContainer.addView(folderRow);
		
		// Filename
		folderContainer.addView(viewFactory.createSpacerTextView(getActivity()));
		folderContainer.addView(viewFactory.createTextView(getActivity(), getActivity().getString(R.string.filename)));
		
		final View fileRow = inflater.inflate(R.layout.part_edittextbutton1, container, false);
		// When no pattern is stored, the default built from year, month, day, hour, minute and
		// second tags is shown.
		filenameEdit = (EditText) fileRow.findViewById(R.id.EditText01);
		filenameEdit.setText(prefs.getString("sett_ssfilename",
		        "%year%_%month%_%day%_%hour%.%minute%.%second%"));
		((Button) fileRow.findViewById(R.id.Button01)).setText(R.string.help);
		
		((Button) fileRow.findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Previews the typed pattern with the current time: each tag is replaced with a
				// zero-padded calendar field, an extension is added, and a dialog lists the result
				// plus every tag's current value.
				String fn = filenameEdit.getText().toString();
				
				// replace tags
				try {
					Calendar cal = Calendar.getInstance();
					fn = fn.replace("%year%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.YEAR)), "0", 4));
					// Calendar.MONTH counts from 0, so 1 is added before padding: the first month
					// becomes 0 + 1, shown as "01".
					fn = fn.replace(
					        "%month%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2));
					fn = fn.replace("%day%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.DATE)), "0", 2));
					// HOUR_OF_DAY is the 0 to 23 hour, so 7 in the evening is shown as "19".
					fn = fn.replace(
					        "%hour%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), "0", 2));
					fn = fn.replace(
					        "%minute%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.MINUTE)), "0", 2));
					fn = fn.replace(
					        "%second%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.SECOND)), "0", 2));
					// Day of year is padded to three digits, for example 45 becomes "045".
					fn = fn.replace(
					        "%dayofyear%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.DAY_OF_YEAR)), "0",
					                3));
					// Milliseconds are padded to three digits, for example 7 becomes "007".
					fn = fn.replace(
					        "%millisecond%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.MILLISECOND)), "0",
					                3));
					fn = fn.replace(
					        "%weekofyear%",
					        ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)), "0",
					                2));
					
					// The preview shows the next counter value without storing it, so pressing
					// Help does not advance sett_incrementalcounter; a stored 0 previews as 1.
					int incrementalcounter = prefs.getInt("sett_incrementalcounter", 0) + 1;
					fn = fn.replace("%incrementalcounter%", (String.valueOf(incrementalcounter)));
					
					// Only the value "jpg" gives ".jpg"; "png", "auto" and an unset preference all
					// preview with ".png".
					String ext = (prefs.getString("sett_imageformat", "png").equals("jpg") ? ".jpg"
					        : ".png");
					fn = fn + ext;
					
					// The dialog repeats each tag next to the value it resolves to right now,
					// using the same padding as the replacements above.
					ScreenshotUtils.showDialog(
					        getActivity(),
					        getString(R.string.information),
					        getString(R.string.filename)
					                + ":\n"
					                + fn
					                + "\n\n%year% - "
					                + ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.YEAR)), "0", 4)
					                + "\n%month% - "
					                + ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1),
					                        "0", 2)
					                + "\n%day% - "
					                + ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.DATE)), "0", 2)
					                + "\n%hour% - "
					                + ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
					                        "0", 2)
					                + "\n%minute% - "
					                + ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.MINUTE)), "0",
					                        2)
					                + "\n%second% - "
					                + ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.SECOND)), "0",
					                        2)
					                + "\n%dayofyear% - "
					                + ScreenshotUtils.padLeft(
					                        String.valueOf(cal.get(Calendar.DAY_OF_YEAR)), "0", 3)
					                + "\n%millisecond% - "
					                + ScreenshotUtils.padLeft(
					                        String.valueOf(cal.get(Calendar.MILLISECOND)), "0", 3)
					                + "\n%weekofyear% - "
					                + ScreenshotUtils.padLeft(String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
					                        "0", 2) + "\n%incrementalcounter% - " + incrementalcounter);
					
				} catch (Exception e) {}
			}
		});
		// The filename row joins the folder row inside folderContainer so the Custom switch hides
		// both.
		folderContainer.addView(fileRow);
		
		// folderContainer is added only after both rows are in it, after the Custom row, so its
		// visibility was already set above.
		tmpLayout.addView(folderContainer);
		
		// *************************************************** Save format ************************************************
		
		// Save format
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.image_format)));
		
		// Format spinner with the Auto, PNG, JPG labels, mapped to formatValues by index.
		spin = viewFactory.createSpinner(getActivity(), formatNames);
		tmpLayout.addView(spin);
		
		// Set listener
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView tmpTv = (TextView) view;
					for (int i = 0; i < formatNames.length; i++) {
						// The matching label's value is stored in sett_imageformat, which the
						// filename preview and the capture scan both read.
						if (formatNames[i].equals(tmpTv.getText())) {
							String v = formatValues[i];
							prefs.putString("sett_imageformat", v);
							break;
						}
					}
				} catch (Exception e) {}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Set selection
		try {
			for (int i = 0; i < formatValues.length; i++) {
				// The default "png" matches the second value, so an unset preference shows PNG
				// rather than Auto.
				if (formatValues[i].equals(prefs.getString("sett_imageformat", "png"))) {
					spin.setSelection(i);
					break;
				}
			}
		} catch (Exception e) {}
		
		// ********************************************** Notification ****************************************************
		
		// Header
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.notification)));
		
		// Show toast
		final View toastRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
		((TextView) toastRow.findViewById(R.id.Text01)).setText(R.string.toast);
		((Switch) toastRow.findViewById(R.id.Switch01)).setChecked(prefs.getBoolean(
		        "sett_notification_toast", false));
		
		((Switch) toastRow.findViewById(R.id.Switch01))
		        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			        
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				        try {
					        prefs.putBoolean("sett_notification_toast", isChecked);
				        } catch (Exception e) {}
			        }
		        });
		
		// Row taps flip the switch; saving happens in the switch's own listener.
		toastRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					((Switch) toastRow.findViewById(R.id.Switch01))
					        .setChecked(((Switch) toastRow.findViewById(R.id.Switch01))
					                .isChecked() ? false : true);
				} catch (Exception | Error ef) {}
			}
		});
		tmpLayout.addView(toastRow);
		
		// Show vibrate
		try {
			// The vibrate row only appears when a method was found and the stored capture method
			// is not "noroot5"; this reads the preferences directly instead of methodFound.
			if (prefs.getInt("screenshotmethodfound", -1) == 1
			        && !prefs.getString("sett_capturemethod_type", "noroot16").equals("noroot5")) {
				final View vibrateRow = inflater.inflate(R.layout.part_textviewswitch2, container, false);
				((TextView) vibrateRow.findViewById(R.id.Text01)).setText(R.string.vibrate);
				((Switch) vibrateRow.findViewById(R.id.Switch01)).setChecked(prefs.getBoolean(
				        "sett_notification_vibrate", true));
				
				((Switch) vibrateRow.findViewById(R.id.Switch01))
				        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					        
					        @Override
					        public void onCheckedChanged(CompoundButton buttonView,
					                final boolean isChecked) {
						        try {
							        prefs.putBoolean("sett_notification_vibrate", isChecked);
						        } catch (Exception e) {}
					        }
				        });
				
				// Row taps flip the switch; saving happens in the switch's own listener.
				vibrateRow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							((Switch) vibrateRow.findViewById(R.id.Switch01))
							        .setChecked(((Switch) vibrateRow.findViewById(R.id.Switch01))
							                .isChecked() ? false : true);
						} catch (Exception | Error ev) {}
					}
				});
				tmpLayout.addView(vibrateRow);
			}
		} catch (Exception ev) {}
		
		// ******************************************** Other Settings ****************************************************
		
		// Header
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(), getActivity().getString(R.string.other)));
		
		// Reset
		final View aniRow = inflater
		        .inflate(R.layout.part_textviewbutton1, container, false);
		((TextView) aniRow.findViewById(R.id.TextView01)).setText(getString(R.string.don_t_show_again));
		((Button) aniRow.findViewById(R.id.Button01)).setText(R.string.reset);
		
		((Button) aniRow.findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					// Resets six stored flags to false, each in its own try so one failed write
					// does not skip the rest; the Done toast is shown after all of them.
					prefs.putBoolean("mssg_dodel3fe", false);
				} catch (Exception ev) {}
				
				try {
					prefs.putBoolean("mssg_sendeertre", false);
				} catch (Exception ev) {}
				
				try {
					prefs.putBoolean("mssg_zipnamesdfo4t4", false);
				} catch (Exception ev) {}
				
				try {
					prefs.putBoolean("mssg_icssdahu3", false);
				} catch (Exception ev) {}
				
				try {
					prefs.putBoolean("set_shake_ewhjifu4", false);
				} catch (Exception ev) {}
				
				try {
					prefs.putBoolean("set_folderlistener_w4tr3", false);
				} catch (Exception ev) {}
				
				try {
					Toast.makeText(getActivity(), getString(R.string.done) + "!", Toast.LENGTH_SHORT).show();
				} catch (Exception ev) {}
			}
		});
		
		tmpLayout.addView(aniRow);
		
		// ******************************************* Capture Settings ***************************************************
		
		// Header
		tmpLayout.addView(viewFactory.createSpacerTextView(getActivity()));
		tmpLayout.addView(viewFactory.createSeparatorTextView(getActivity(),
		        getActivity().getString(R.string.screenshot_method)));
		
		View optionsView = inflater.inflate(R.layout.part_textviewbutton1, container, false);
		methodLabel = (TextView) optionsView.findViewById(R.id.TextView01);
		// With nothing stored, the label shows the default method "noroot16".
		String chosenMethod = prefs.getString("sett_capturemethod_type", "noroot16");
		// isRootMode decides whether " (root)" is appended, and parseRootValue gives the text
		// shown after the method label.
		boolean isRoot = ScreenshotUtils.isRootMode(chosenMethod);
		String specialExtra = isRoot ? " (root)" : "";
		methodLabel.setText(getString(R.string.method) + " "
		        + ScreenshotUtils.parseRootValue(chosenMethod) + specialExtra);
		((Button) optionsView.findViewById(R.id.Button01)).setText(R.string.detect);
		
		((Button) optionsView.findViewById(R.id.Button01))
		        .setOnClickListener(new View.OnClickListener() {
			        
			        @Override
			        public void onClick(View view) {
				        try {
					        // Starts the background scan; the chooser it opens later updates
					        // methodLabel directly.
					        detectCaptureMethods();
				        } catch (Exception e) {}
			        }
		        });
		
		tmpLayout.addView(optionsView);
		
		// Adds 5 dp of padding on every side of the scrolled content.
		tmpLayout.setPadding(ScreenshotUtils.dpToPx(getActivity(), 5), ScreenshotUtils.dpToPx(getActivity(), 5),
		        ScreenshotUtils.dpToPx(getActivity(), 5), ScreenshotUtils.dpToPx(getActivity(), 5));
		
		// Advert banner
		LinearLayout.LayoutParams paramsBanner = null;
		// The banner container is added in both modes, but only filled when the fragment is not a
		// dialog.
		LinearLayout bannerContainer = viewFactory.createVerticalLayout(getActivity());
		paramsBanner = new LinearLayout.LayoutParams(matchParent, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		bannerContainer.setLayoutParams(paramsBanner);
		try {
			if (!inDialog) {
				// The banner is placed in the container before it is loaded.
				adBanner.showBanner(getActivity(), bannerContainer, "banner_bottom_settingspage");
				adBanner.loadBanner();
			}
		} catch (Exception e) {}
		mainLayout.addView(bannerContainer);
		// The returned layout holds the scroll view on top and the banner container below.
		return mainLayout;
	}
	
	/**
	 * Broadcasts a setting change.
	 * 
	 * @param command the setting that changed
	 */
	public void broadcastSettingChange(String command) {
		// Only broadcasts while the capture service is running.
		try {
			if (ScreenshotUtils.isServiceRunning(getActivity())) {
				// The action is the package id UnlockUtils returns for "current" plus ".action";
				// the extras carry the update type, the setting name and the sender.
				Intent intent = new Intent(UnlockUtils.getPackageId(getActivity(), "current") + ".action");
				intent.putExtra("type", "updatesettings");
				intent.putExtra("what", command);
				intent.putExtra("req_from", "settings");
				getActivity().sendBroadcast(intent);
			}
		} catch (Exception e) {}
	}
	
	// Pauses the advert banner
	@Override
	public void onPause() {
		// Pause adview
		try {
			// The banner is only shown outside dialogs, so pausing is skipped in dialog mode.
			if (adBanner != null) {
				if (!inDialog) {
					adBanner.pauseBanner();
				}
			}
		} catch (Exception e) {}
		// The banner is paused before the framework pause runs.
		super.onPause();
	}
	
	// Resumes the advert banner
	@Override
	public void onResume() {
		// The framework resume runs first, then the banner is resumed.
		super.onResume();
		// Resume adview
		try {
			if (adBanner != null) {
				if (!inDialog) {
					adBanner.resumeBanner();
				}
			}
		} catch (Exception e) {}
	}
	
	// Stores the edited values and releases all helpers
	@Override
	public void onDestroy() {
		// Destroy adview
		try {
			// The banner is only created outside dialogs, so it is only destroyed there.
			if (adBanner != null) {
				if (!inDialog) {
					adBanner.destroyBanner();
				}
			}
		} catch (Exception e) {}
		
		// Store values
		try {
			// The typed folder is normalised to end with "/" and created if missing, then stored
			// in sett_ssdir only when it exists and is writable; otherwise the previous value
			// stays, so "/storage/shots" is saved as "/storage/shots/".
			String dirStr = folderEdit.getText().toString();
			if (!dirStr.endsWith("/")) {
				dirStr = dirStr + "/";
			}
			File fdir = new File(dirStr);
			if (!fdir.exists()) {
				// The result of mkdirs is not checked here; the exists check below decides whether
				// the folder is saved.
				fdir.mkdirs();
			}
			if (fdir.exists() && fdir.canWrite()) {
				prefs.putString("sett_ssdir", dirStr);
			}
		} catch (Exception | Error e) {}
		
		try {
			// The filename pattern is stored exactly as typed.
			prefs.putString("sett_ssfilename", filenameEdit.getText().toString());
		} catch (Exception | Error e) {}
		
		// Apply changed settings
		try {
			// When the host activity is viewStart1, the fragment tagged "start" is cast to
			// CaptureSettingsFragment and told to apply the changed settings; other hosts skip
			// this step.
			if (getActivity() instanceof viewStart1) {
				((CaptureSettingsFragment) ((viewStart1) getActivity()).getFragmentManager().findFragmentByTag("start"))
				        .applyChangedSettings();
			}
		} catch (Exception | Error e) {}
		
		// Destroy fields; an Error stops the remaining cleanup
		try {
			try {
				viewFactory = null;
			} catch (Exception e) {}
			try {
				// The browser is released before its reference is dropped.
				folderBrowser.release();
			} catch (Exception e) {}
			
			try {
				folderBrowser = null;
			} catch (Exception e) {}
			try {
				// Clearing prefs is why onCreateView and onActivityCreated create a new one when
				// it is null.
				prefs = null;
			} catch (Exception e) {}
			
			try {
				// The progress helper is released before its reference is dropped.
				progress.release();
			} catch (Exception e) {}
			try {
				progress = null;
			} catch (Exception e) {}
			
			try {
				// The banner manager is released before its reference is dropped.
				adBanner.release();
			} catch (Exception e) {}
			try {
				adBanner = null;
			} catch (Exception e) {}
			
			try {
				browseDialog = null;
			} catch (Exception e) {}
		} catch (Error e) {}
		// The framework destroy runs last, after settings are stored and helpers released.
		super.onDestroy();
	}
	
	/**
	 * Any dismissal of the dialog, including back or an outside touch, dismisses the fragment with
	 * state loss allowed, so it also works after the activity's state has been saved.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.dismissAllowingStateLoss();
	}
	
	/**
	 * Captures a screenshot using all methods and shows the working methods for user selection.
	 */
	public void detectCaptureMethods() {
		// init progress dialog
		progress.setProgress(0, 0);
		// The progress dialog starts at 0 of 0 and is shown before the thread starts; whether it
		// is still showing is the cancel signal the thread checks after each method.
		progress.resetAndShow();
		
		// start scan
		scanThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Delete old temp files
					String capturedir = ImageUtils.getTempDir(getActivity(), prefs);
					// The whole temp folder is deleted so test images from an earlier scan cannot
					// be taken for new results.
					FileUtils.deleteRecursively(new File(capturedir));
					
					// Reset values
					processedMethods.clear();
					
					// The lists are shared with the UI thread and the chooser, so they are reset
					// before a new scan fills them.
					capturedMethods.clear();
					
					captureResults.clear();
					
					// Get method names
					capturedMethods = CaptureMethods.listCaptureMethods();
					// Once the method list is known, the UI thread shows 0 of that count.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								progress.setProgress(processedMethods.size(),
								        capturedMethods.size());
							} catch (Exception er) {}
						}
					});
					
					// Try capturing screenshots using all methods
					for (String m : capturedMethods) {
						// Screenshot to temp dir with the name of the method
						String ssfile = m + ".png";
						
						// Capture screenshot in a file
						long start = new Date().getTime();
						// Every method writes to the temp folder under its own name plus ".png",
						// whatever format is passed; the chooser later finds each thumbnail by
						// that same name. The Date calls around it give the duration.
						String[] capres = CaptureMethods.captureWithMethod(getActivity(), m, capturedir,
						        ssfile, prefs.getString("sett_imageformat", "png"), null);
						long end = new Date().getTime();
						
						// Determine if screenshot is ok
						if (capres != null && capres[0].equals("ok")) {
							
							// Read image from file, resample
							String imgfile = capturedir + ssfile;
							
							// Only a result whose first element is "ok" is inspected; the file is
							// decoded at a size bounded by 100 dp so the check stays small.
							Bitmap bitmap = ImageUtils.decodeScaledBitmap(imgfile,
							        ScreenshotUtils.dpToPx(getActivity(), 100),
							        ScreenshotUtils.dpToPx(getActivity(), 100));
							
							// Determine if screenshot is not "empty"
							if (bitmap != null && !ImageUtils.isUniformColor(bitmap)) {
								// Screenshot is not empty
								
								// Determine size of screenshot
								File img = new File(imgfile);
								// A bitmap that decodes and is not one uniform colour counts as a
								// working method; a capture that is all one colour is dropped.
								long sizeF = img.length();
								
								// Determine duration of screenshot capture
								long duration = end - start;
								
								// Add the result of this screenshot capture
								captureResults.add(new CaptureResult(m, sizeF, duration));
							}
			
							// Free
							if (bitmap != null) {
								try {
									// The test bitmap is recycled either way; the chooser decodes
									// its own thumbnails later.
									bitmap.recycle();
								} catch (Exception e) {}
							}
						}
						
						// Update the progress
						processedMethods.add(m);
						// Progress is updated on the UI thread, since views can only be touched
						// there.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									progress.setProgress(processedMethods.size(),
									        capturedMethods.size());
								} catch (Exception er) {}
							}
						});
						
						// break if user cancels the progress dialog
						if (!progress.isShowing()) {
							// Closing the progress dialog stops the loop after the current method
							// finishes, and the check below then skips the chooser.
							break;
						}
					}
					
					// Done detecting / scanning
					if (progress.isShowing()) {
						// Results are shown only when the scan was not cancelled.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Found results
									if (captureResults.size() > 0) {
										// Each row map holds line1, the method label, line2,
										// duration and size, and img, a 50 dp thumbnail; rows
										// follow captureResults order so a clicked index maps
										// straight back.
										List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
										for (CaptureResult res : captureResults) {
											Map<String, Object> m = new HashMap<>();
											// The thumbnail is read from the file the scan wrote
											// for this method.
											String imgfile = ImageUtils.getTempDir(getActivity(), prefs)
											        + res.method + ".png";
											
											String specialExtra = "";
											if (ScreenshotUtils.isRootMode(res.method)) {
												specialExtra = " (root)";
											}
											m.put("line1",
											        getString(R.string.method)
											                + " "
											                + ScreenshotUtils.parseRootValue(res.method)
											                + specialExtra);
											// Duration is shown in seconds, for example 1250 ms
											// gives 1.25, followed by the formatted file size in
											// brackets.
											m.put("line2", ((double) (res.duration / 1000.0)) + " "
											        + getString(R.string.seconds) + " ("
											        + FileUtils.formatSize(res.fileSize) + ")");
											m.put("img", ImageUtils.decodeScaledBitmap(imgfile,
											        ScreenshotUtils.dpToPx(getActivity(), 50),
											        ScreenshotUtils.dpToPx(getActivity(), 50)));
											data.add(m);
										}
										// The three keys map in order to text1, text2 and img in
										// list_img_txt2.
										SimpleAdapter simpleAdapter = new SimpleAdapter(
										        getActivity(), data,
										        R.layout.list_img_txt2, new String[] { "line1",
										                "line2", "img" },
										        new int[] { R.id.text1, R.id.text2, R.id.img });
										// SimpleAdapter's own image binding handles resource ids
										// and strings, not a Bitmap, so this binder sets Bitmaps
										// itself and returns true; false leaves the text fields to
										// the default binding.
										simpleAdapter
										        .setViewBinder(new SimpleAdapter.ViewBinder() {
											        
											        @Override
											        public boolean setViewValue(View view,
											                Object data, String textRepresentation) {
												        try {
													        // check if the
													        // ImageView is the
													        // view we want to
													        // modify
													        if ((view instanceof ImageView)
													                & (data instanceof Bitmap)) {
														        // get a reference
														        // to the
														        // ImageView
														        ImageView iv = (ImageView) view;
														        // set the Bitmap
														        // as source of
														        // the ImageView
														        iv.setImageBitmap((Bitmap) data);
														        // Returning true tells the adapter this view has
														        // been bound.
														        return true;
													        }
												        } catch (Exception e) {}
												        return false;
											        }
										        });
										// Show selection box
										new AlertDialog.Builder(getActivity())
										        .setTitle(R.string.select)
										        .setAdapter(simpleAdapter,
										                new DialogInterface.OnClickListener() {
											                
											                @Override
											                public void onClick(
											                        DialogInterface dialog,
											                        int which) {
												                try {
													                // which is the clicked row index, the same index in
													                // captureResults.
													                CaptureResult chosenres = captureResults
													                        .get(which);
													                
													                // Set
													                // selected
													                // method
													                // in prefs
													                prefs.putString(
													                        "sett_capturemethod_type",
													                        chosenres.method);
													                
													                // The label is rebuilt exactly as onCreateView
													                // builds it, so the screen shows the new method at
													                // once.
													                String specialExtra = "";
													                if (ScreenshotUtils
													                        .isRootMode(chosenres.method)) {
														                specialExtra = " (root)";
													                }
													                methodLabel
													                        .setText(getString(R.string.method)
													                                + " "
													                                + ScreenshotUtils
													                                        .parseRootValue(chosenres.method)
													                                + specialExtra);
													                // Marks a method as found; the timeout and vibrate
													                // rows depend on this but only appear when the view
													                // is built again.
													                prefs.putInt(
													                		"screenshotmethodfound", 1);
													                
												                } catch (Exception ev) {}
											                }
											                
										                }).show();
									} else {
										// Not found any results
										try {
											// With no working method, screenshotmethodfound
											// becomes 0, which also keeps the timeout rows hidden.
											prefs.putInt(
											        "screenshotmethodfound", 0);
										} catch (Exception e1) {}
										
										// From API level ICE_CREAM_SANDWICH on, the message adds
										// instructions for another way to take screenshots; older
										// versions get a dialog with contact and uninstall actions
										// instead.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
											ScreenshotUtils
											        .showDialog(
											                getActivity(),
											                getActivity().getString(
											                        R.string.information),
											                ScreenshotUtils
											                        .replacePlaceholders(
											                                getActivity(),
											                                getActivity().getString(
											                                        R.string.nothing_found))
											                        + "\n\n"
											                        + ScreenshotUtils
											                                .replacePlaceholders(
											                                        getActivity(),
											                                        getActivity().getString(
											                                                R.string.ics_howto_take_screenshot_txt))
											                        + "\n\n"
											                        + ScreenshotUtils
											                                .replacePlaceholders(
											                                        getActivity(),
											                                        getActivity().getString(
											                                                R.string.only_works_if_capture_service_started)));
										} else {
											// Show error dialog
											new AlertDialog.Builder(getActivity())
											        .setTitle(
											                getActivity().getString(R.string.information))
											        .setMessage(
											                ScreenshotUtils
											                        .replacePlaceholders(
											                                getActivity(),
											                                getActivity().getString(
											                                        R.string.no_capture_method_found_txt)))
											        .setPositiveButton(R.string.contact,
											                new DialogInterface.OnClickListener() {
												                public void onClick(
												                        DialogInterface dialog,
												                        int which) {
													                // The contact action goes through
													                // CaptureSettingsFragment's helper.
													                CaptureSettingsFragment
													                        .sendContactEmail(getActivity());
												                }
											                })
											        .setNegativeButton(R.string.uninstall,
											                new DialogInterface.OnClickListener() {
												                public void onClick(
												                        DialogInterface dialog,
												                        int which) {
													                // The uninstall action goes through
													                // CaptureSettingsFragment's helper.
													                CaptureSettingsFragment
													                        .uninstallApp((Context) getActivity());
												                }
											                }).setCancelable(true).create().show();
										}
									}
									
								} catch (Exception e1) {}
								
							}
						});
					}
				} catch (Exception e) {}
				
				// Hide progress dialog
				try {
					// This sits outside the main try, so the progress dialog is closed whether the
					// scan finished, was cancelled or threw.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// Dismissing is posted to the UI thread because the scan runs on a
								// background thread.
								progress.dismiss();
							} catch (Exception e2) {}
						}
					});
				} catch (Exception e) {}
			}
		});
		
		// Start thread
		scanThread.start();
	}
}
