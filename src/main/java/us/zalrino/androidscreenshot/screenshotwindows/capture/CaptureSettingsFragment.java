/*
 * Builds the capture screen and runs it. onCreateView assembles the views in code. showState shows
 * one group at a time: the detecting progress bar, the no-method message, the capture area with
 * trigger switches, or the capture area with button-combo instructions. checkDeviceChanges clears
 * the stored capture method when the SDK level or root state has changed. configureCaptureMethod
 * then either applies the stored result or tests each capture method on a background thread,
 * stores what it finds and calls itself again on the UI thread. The start/stop button reaches
 * toggleCapture, sometimes through an instructions dialog or a screen-capture permission request.
 * The options menu is rebuilt each time it is prepared.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.FragmentTransaction;
import us.zalrino.androidscreenshot.screenshotwindows.AU.*;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.app.Fragment;
import android.widget.Switch;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockDialog;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

/**
 * Fields hold the views that showState switches, the values that applyChangedSettings compares
 * against stored preferences, the saved screen-capture permission result, and the helpers for
 * dialogs, prompts and view creation.
 */
public final class CaptureSettingsFragment extends Fragment {
    /**
     * Holds the start/stop button and the triggers container, and is visible only in the
     * "triggers" and "ics" states.
     */
    LinearLayout captureControlsLayout;
    Button captureButton;
    LinearLayout loadingLayout;
    LinearLayout detectingLayout;
    ProgressBar progressBar;
    /**
     * Set each time configureCaptureMethod starts a detection run. The thread tries capture
     * methods away from the UI thread.
     */
    Thread captureTestThread;
    /**
     * The methods to try and the methods tried so far. The detection thread fills them, and
     * UI-thread runnables read their sizes to set the progress bar's max and progress.
     */
    ArrayList<String> candidateMethods;
    ArrayList<String> testedMethods;
    LinearLayout noMethodLayout;
    LinearLayout triggersLayout;
    LinearLayout icsLayout;
    /**
     * Bold hint below the ics instructions. It is hidden while the capture service runs, and
     * toggleCapture shows it again when it stops the service.
     */
    TextView onlyWorksHint;

    Switch overlayIconSwitch;
    Switch notificationIconSwitch;
    Switch shakeSwitch;
    Switch cameraButtonSwitch;
    Switch buttonComboSwitch;
    Switch powerSwitch;

    PrefsHelper prefs;
    LinearLayout triggersContainer;

    /**
     * Read at creation and compared in applyChangedSettings. A theme or language difference
     * restarts the activity, and a screenshot-folder difference refreshes the side list.
     */
    String themeType;
    String language;
    String settingsSnapshot;
    /**
     * Cached "screenshotmethodfound" preference. -1 means not detected yet, 0 means detection
     * found no working method, and 1 means a method was found and stored under
     * "sett_capturemethod_type".
     */
    int screenshotMethod;
    /**
     * Result of the screen-capture permission request. onActivityResult saves it and toggleCapture
     * passes it to the service for the "noroot17" method type.
     */
    int resultCode;
    Intent resultIntent;
    /**
     * Request codes that let onActivityResult tell a settings activity result (5) from a
     * screen-capture permission result (12).
     */
    int settingsRequestCode;
    int projectionRequestCode;
    long lastUpdateTime, lastCheckTime;
    String pendingTitle, pendingMessage, pendingAction;
    serviceAll captureService;

    /**
     * Width given to the start/stop button's layout params. It is set to MATCH_PARENT here and
     * again in onCreateView.
     */
    int layoutWidth;

    FileBrowserDialog dialogs;
    RateDialogHelper rateHelper;
    UnlockDialog promptHelper;
    SocialMediaDialog socialMediaPrompt;
    LayoutFactory viewFactory;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. The
     * defaults set here are replaced from preferences in onCreateView and onActivityCreated.
     */
    public CaptureSettingsFragment() {
        captureService = null;
        dialogs = new FileBrowserDialog();
        rateHelper = new RateDialogHelper();
        promptHelper = new UnlockDialog();
        socialMediaPrompt = new SocialMediaDialog();
        viewFactory = new LayoutFactory();
        themeType = "";
        language = "auto";
        settingsSnapshot = "";
        screenshotMethod = -1;
        resultCode = -1;
        settingsRequestCode = 5;
        projectionRequestCode = 12;
        lastUpdateTime = 0;
        lastCheckTime = 0;
        pendingTitle = "";
        pendingMessage = "";
        pendingAction = "";
        candidateMethods = new ArrayList<String>();
        testedMethods = new ArrayList<String>();
        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        captureButton = null;
    }

    /**
     * Attaches an empty argument bundle, so the instance starts with only the constructor
     * defaults.
     */
    static CaptureSettingsFragment newInstance() {
        CaptureSettingsFragment f = new CaptureSettingsFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // prefs may already exist, because onCreateView runs before onActivityCreated and also
        // creates it when missing.
        if (prefs == null) {
            prefs = new PrefsHelper(this.getActivity());
        }

		// Without this the framework does not call this fragment's options-menu callbacks.
		setHasOptionsMenu(true);
		themeType = prefs.getString("settings_themetype", "");
		language = prefs.getString("sett_language1", "auto");
		settingsSnapshot = ImageUtils.getScreenshotDir(this.getActivity(), prefs);
		screenshotMethod = prefs.getInt("screenshotmethodfound", -1);

        // fragment_right exists only in the two-pane layout, where the screenshots list sits
        // beside this fragment. An earlier fragment tagged "screenshots" is removed in its own
        // transaction before a new one is put in place under the same tag.
        if (getActivity().findViewById(R.id.fragment_right) != null) {
            Fragment t = null;
            FragmentTransaction ft;

            t = getActivity().getFragmentManager().findFragmentByTag("screenshots");
            if (t != null) {
                if (t.isAdded()) {
                    ft = getActivity().getFragmentManager().beginTransaction();
                    ft.remove(t);
                    ft.commit();
                }
            }

            ft = getActivity().getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_right, ScreenshotsFragment.newInstance(), "screenshots");
            ft.commit();
        }

		try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Prompts appear only once capture is usable. That means value 1 (a method
                        // was found), or value 0 on API 14 and up, where the button combo works.
                        // Any other value, including -1 before detection, returns without a
                        // prompt.
                        int methodfound = prefs.getInt("screenshotmethodfound", -1);
                        if (methodfound == 1 || (methodfound == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {

                        } else {
                            return;
                        }

                        // Social eligibility is read before the rating check, but it is used only
                        // when the rating prompt is not due. At most one of the two prompts is
                        // shown per start.
                        boolean shouldshow_social = socialMediaPrompt.shouldShowPrompt(getActivity());

                        if (rateHelper.shouldShow(getActivity()) == true) {
                            Activity activity = getActivity();
                            //show the rating dialog and remember when it was shown
                            try {
                                // Binds the helper to the "apprater1" preference file. lastshown
                                // and startedinbetween are written before the dialog is shown, so
                                // this showing is recorded even if the dialog fails.
                                rateHelper.context = activity;
                                rateHelper.prefs = new PrefsHelper(activity, "apprater1");
                                rateHelper.prefs.putLong("lastshown", System.currentTimeMillis());
                                rateHelper.prefs.putInt("startedinbetween", 0);
                                rateHelper.showDialog(true);
                            } catch (Exception e) {
                                try {
                                    // If showing fails, the prompt is marked not to show again and
                                    // the dialog is tried once more. A second failure is ignored.
                                    rateHelper.prefs.putBoolean("showagain", false);
                                    rateHelper.prefs.putLong("lastshown", System.currentTimeMillis());
                                    rateHelper.prefs.putInt("startedinbetween", 0);
                                    rateHelper.showDialog(true);
                                } catch (Exception e1) {
                                }
                            }
                        } else {
                            if (shouldshow_social == true) {
                                Activity activity = getActivity();
                                //show the social media dialog and remember when it was shown
                                try {
                                    // Same pattern as the rating prompt, but against the
                                    // "socialmedia1" preference file.
                                    socialMediaPrompt.context = activity;
                                    socialMediaPrompt.prefs = new PrefsHelper(activity, "socialmedia1");
                                    socialMediaPrompt.prefs.putLong("lastshown", System.currentTimeMillis());
                                    socialMediaPrompt.prefs.putInt("startedinbetween", 0);
                                    socialMediaPrompt.showDialog(true);
                                } catch (Exception e) {
                                    try {
                                        // On failure the social prompt is marked not to show again
                                        // and retried once, as with the rating prompt.
                                        socialMediaPrompt.prefs.putBoolean("showagain", false);
                                        socialMediaPrompt.prefs.putLong("lastshown", System.currentTimeMillis());
                                        socialMediaPrompt.prefs.putInt("startedinbetween", 0);
                                        socialMediaPrompt.showDialog(true);
                                    } catch (Exception e1) {
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
		} catch (Exception e) {}

        try {
            // Counts app starts. The options menu compares the count with 5 and 8 to decide how
            // prominently the rate and unlock items appear.
            int startedApp = prefs.getInt("started_app", 0);
            startedApp = startedApp + 1;
            prefs.putInt("started_app", startedApp);
        } catch (Exception e) {
        } catch (Error e) {
        }

        try {
            // Generates a 22-character random id on the first start and keeps the stored value on
            // later starts.
            String idString = prefs.getString("unique_id_gen", "");
            if (idString.equals("")) {
                idString = ScreenshotUtils.randomAlphanumeric(22);
                prefs.putString("unique_id_gen", idString);
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (prefs == null) {
            prefs = new PrefsHelper(this.getActivity());
        }
		// Preferences are read again here because this runs before onActivityCreated, and
		// applyChangedSettings compares against these values.
		themeType = prefs.getString("settings_themetype", "");
		language = prefs.getString("sett_language1", "auto");
		settingsSnapshot = ImageUtils.getScreenshotDir(this.getActivity(), prefs);
		screenshotMethod = prefs.getInt("screenshotmethodfound", -1);

        layoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;

    	View rootView = null;

        LinearLayout mainLayout = null;
        LinearLayout startLayout = null;
   		
   		//root layout
        mainLayout = viewFactory.createWeightedLayout(getActivity());
   
   		
   		//loading layout
		LinearLayout loadingOuterWrapper = viewFactory.createWeightedLayout(getActivity());
		// The loading area wraps a scroll view so long no-method text can scroll. detectingLayout
		// and noMethodLayout inside it are the two loading states that showState chooses between.
		ScrollView loadingScrollView = viewFactory.createScrollView(getActivity());
		loadingScrollView.addView(loadingOuterWrapper);
		
   		loadingLayout = viewFactory.createWeightedLayout(getActivity());
		// Every state container starts hidden, and showState alone decides what becomes visible.
		loadingLayout.setVisibility(View.GONE);
   		loadingLayout.setGravity(Gravity.CENTER);
   		loadingLayout.addView(loadingScrollView);
   		
		detectingLayout = viewFactory.createVerticalLayout(getActivity());
		detectingLayout.setVisibility(View.GONE);
		
		noMethodLayout = viewFactory.createVerticalLayout(getActivity());
		noMethodLayout.setVisibility(View.GONE);

        //loading layout - part 2 - add possible states

        loadingOuterWrapper.addView(detectingLayout);
        loadingOuterWrapper.addView(noMethodLayout);

        //loading layout - part 3 - no method found layout content

        //add message to no method layout
        noMethodLayout.addView(viewFactory.createTextView(getActivity(), ScreenshotUtils.replacePlaceholders(getActivity(), getActivity().getString(R.string.no_capture_method_found_txt))));

        //add buttons to no method layout
        View buttonsRow = inflater.inflate(R.layout.part_twobuttons1, container, false);
        // Uninstall and contact are the only actions offered when no capture method works.
        buttonsRow.setPadding(0, ScreenshotUtils.dpToPx(getActivity(), 10), 0, ScreenshotUtils.dpToPx(getActivity(), 10));
        ((Button) buttonsRow.findViewById(R.id.Button01)).setText(R.string.uninstall);
        ((Button) buttonsRow.findViewById(R.id.Button01)).setOnClickListener(new UninstallClickListener());
        ((Button) buttonsRow.findViewById(R.id.Button02)).setText(R.string.contact);
        ((Button) buttonsRow.findViewById(R.id.Button02)).setOnClickListener(new ContactClickListener());
        noMethodLayout.addView(buttonsRow);

        //add padding to no method layout
        noMethodLayout.setPadding(ScreenshotUtils.dpToPx(getActivity(), 5), ScreenshotUtils.dpToPx(getActivity(), 5), ScreenshotUtils.dpToPx(getActivity(), 5), ScreenshotUtils.dpToPx(getActivity(), 5));

        //loading layout - part 3 - detecting layout content

        //add message to detecting layout
        detectingLayout.addView(viewFactory.createCenteredTextView(getActivity(), getActivity().getString(R.string.detecting) + "..."));

        //add progress bar to detecting layout
        try {
            // The horizontal style gives a determinate bar. The detection thread sets its max to
            // the number of candidate methods and its progress to the number tried, so 2 tried out
            // of 5 shows 40 percent.
            progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);

            //add padding
            int dpPadding = ScreenshotUtils.dpToPx(getActivity(), 5);
            progressBar.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);
            // If creating the bar throws, progressBar stays null. The detection runnables check
            // for null before using it.
            detectingLayout.addView(progressBar);
        } catch (Exception e) {
        } catch (Error e) {
        }
   		
		//add to main layout
   		mainLayout.addView(loadingLayout);
   		
   		
   		//capture layout
   		captureControlsLayout = viewFactory.createWeightedLayout(getActivity());
        // Stays hidden until configureCaptureMethod applies a stored result through showState.
        captureControlsLayout.setVisibility(View.GONE);

   		//capture layout - start layout
   		startLayout = viewFactory.createVerticalLayout(getActivity());
        LinearLayout captureOuterWrapper = viewFactory.createWeightedLayout(getActivity());
   		
   		//capture layout - start layout content - top of screen (start/stop button)
        LinearLayout.LayoutParams captureButtonParams = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        captureButton = new Button(getActivity());
        captureButton.setMinHeight(ScreenshotUtils.dpToPx(getActivity(), 50));
        captureButton.setLayoutParams(captureButtonParams);
        captureButton.setText(R.string.start_capture);
        captureButton.setTextColor(Color.WHITE);
        // Starts with the stopped look, then is corrected just below from the real service state,
        // because the service may already be running when the view is rebuilt.
        captureButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), "button_stopped"));
        captureButton.setOnClickListener(new StartCaptureClickListener());

        //set correct text after start/stop button added
        try {
            // Text and background are picked together, so they always agree with whether the
            // service is running.
            if (ScreenshotUtils.isServiceRunning(getActivity()) == true) {
                captureButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), "button_started"));
                captureButton.setText(R.string.stop_capture);
            } else {
                captureButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), "button_stopped"));
                captureButton.setText(R.string.start_capture);
            }
        } catch (Exception e) {
        }

        startLayout.addView(captureButton);

        int dpPadding = ScreenshotUtils.dpToPx(getActivity(), 5);
        startLayout.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);

   		//capture layout - triggers and ics instructions
   		triggersContainer = viewFactory.createWeightedLayout(getActivity());
   		triggersContainer.setGravity(Gravity.CENTER);
        
   		
   		//wrapper and scroll view
   		LinearLayout wrapperLayout = viewFactory.createWeightedLayout(getActivity());
   		// The trigger rows and the instructions share one scroll view, and only one of them is
   		// visible at a time.
   		ScrollView scrollView = viewFactory.createScrollView(getActivity());
   		scrollView.addView(wrapperLayout);
   		
   		triggersContainer.addView(scrollView);

   		//triggers layout
        triggersLayout = viewFactory.createVerticalLayout(getActivity());
   	    triggersLayout.setVisibility(View.GONE);
   		
   		//ics layout
        icsLayout = viewFactory.createVerticalLayout(getActivity());
   	    icsLayout.setVisibility(View.GONE);

        // Dividers follow the theme. One is added before the first row and one after each row, so
        // every row sits between two dividers.
        if (ThemeUtils.isDarkTheme(getActivity()) == true) {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_dark, container, false);
            triggersLayout.addView(row_divider_horiz);
        } else {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_light, container, false);
            triggersLayout.addView(row_divider_horiz);
        }

        // Each trigger row inflates the same text-and-switch layout. The switch writes its own
        // preference key, and a tap anywhere on the row flips the switch, which fires the same
        // listener.
        View overlayIconRow = inflater.inflate(R.layout.part_textviewswitch1, container, false);
        overlayIconRow.setPadding(0, ScreenshotUtils.dpToPx(getActivity(), 10), 0, ScreenshotUtils.dpToPx(getActivity(), 10));
        ((TextView) overlayIconRow.findViewById(R.id.Text01)).setText(R.string.overlay_icon);
        overlayIconSwitch = ((Switch) overlayIconRow.findViewById(R.id.Switch01));
        // The overlay icon defaults to off when the key is missing.
        overlayIconSwitch.setChecked(prefs.getBoolean("sett_overlayicon_enable", false));
        overlayIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    prefs.putBoolean("sett_overlayicon_enable", isChecked);
                    // The broadcast goes out only while the service runs. Otherwise the stored
                    // preference alone holds the new value.
                    broadcastSettingUpdate("overlayicon");
                } catch (Exception e) {
                }
            }
        });
        overlayIconRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Setting the switch in code fires onCheckedChanged, so a row tap also writes
                    // the preference and sends the broadcast.
                    overlayIconSwitch.setChecked(!overlayIconSwitch.isChecked());
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        });
        triggersLayout.addView(overlayIconRow);

        if (ThemeUtils.isDarkTheme(getActivity()) == true) {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_dark, container, false);
            triggersLayout.addView(row_divider_horiz);
        } else {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_light, container, false);
            triggersLayout.addView(row_divider_horiz);
        }

        View notificationIconRow = inflater.inflate(R.layout.part_textviewswitch1, container, false);
        notificationIconRow.setPadding(0, ScreenshotUtils.dpToPx(getActivity(), 10), 0, ScreenshotUtils.dpToPx(getActivity(), 10));
        ((TextView) notificationIconRow.findViewById(R.id.Text01)).setText(R.string.notification_icon);
        notificationIconSwitch = ((Switch) notificationIconRow.findViewById(R.id.Switch01));
        // Unlike the other triggers, this one defaults to on when the key is missing.
        notificationIconSwitch.setChecked(prefs.getBoolean("sett_serviceiconclick_enable", true));
        notificationIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    prefs.putBoolean("sett_serviceiconclick_enable", isChecked);
                    broadcastSettingUpdate("notificationicon");
                } catch (Exception e) {
                }
            }
        });
        notificationIconRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    notificationIconSwitch.setChecked(!notificationIconSwitch.isChecked());
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        });
        triggersLayout.addView(notificationIconRow);

        if (ThemeUtils.isDarkTheme(getActivity()) == true) {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_dark, container, false);
            triggersLayout.addView(row_divider_horiz);
        } else {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_light, container, false);
            triggersLayout.addView(row_divider_horiz);
        }

        //triggers layout - triggers
        if (ScreenshotUtils.hasAccelerometer(getActivity()) == true) {
			//shake

            View shakeRow = inflater.inflate(R.layout.part_textviewswitch1, container, false);
            // The shake row exists only on devices with an accelerometer. Otherwise the shake
            // preference is forced to false further down.
            shakeRow.setPadding(0, ScreenshotUtils.dpToPx(getActivity(), 10), 0, ScreenshotUtils.dpToPx(getActivity(), 10));
            ((TextView) shakeRow.findViewById(R.id.Text01)).setText(R.string.shake);
            shakeSwitch = ((Switch) shakeRow.findViewById(R.id.Switch01));
            shakeSwitch.setChecked(prefs.getBoolean("sett_shake_enable", false));
            shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        prefs.putBoolean("sett_shake_enable", isChecked);
                        broadcastSettingUpdate("shake");
                    } catch (Exception e) {
                    } catch (Error e) {
                    }

                    try {
                        if (isChecked == true) {
                            // Turning shake on opens a threshold dialog unless this key is true.
                            // The key is written from the dialog's don't-show switch when the
                            // dialog is closed.
                            if (prefs.getBoolean("set_shake_ewhjifu4", false) == false) {
                                // The seek bar works in offset units. Progress 0 stands for
                                // MIN_SHAKE_LEVEL and the range is MAX_SHAKE_LEVEL minus
                                // MIN_SHAKE_LEVEL. With a minimum of 5 and a maximum of 30, a
                                // stored 12 shows as progress 7 of 25.
                                AlertDialog.Builder builder = dialogs.createSeekBarDialog(getActivity(), "" + getString(R.string.threshold), prefs.getInt("sett_shake_threshold1", ShakeDetector.DEFAULT_SENSITIVITY) - ShakeDetector.MIN_SHAKE_LEVEL, ShakeDetector.MAX_SHAKE_LEVEL - ShakeDetector.MIN_SHAKE_LEVEL, new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                        try {
                                            // Adds the minimum back, so progress 7 with a minimum
                                            // of 5 stores 12. The value is saved only when the
                                            // touch ends, not on every change during a drag.
                                            int adjustedProgress = seekBar.getProgress() + ShakeDetector.MIN_SHAKE_LEVEL;
                                            prefs.putInt("sett_shake_threshold1", adjustedProgress);
                                            broadcastSettingUpdate("shake");
                                        } catch (Exception e) {
                                        } catch (Error e) {
                                        }
                                    }
                                });

                                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Stores the state of the helper's don't-show switch.
                                            // While it is true, turning shake on skips this
                                            // dialog.
                                            prefs.putBoolean("set_shake_ewhjifu4", dialogs.dontShowSwitch.isChecked());
                                        } catch (Exception e) {
                                        } catch (Error e) {
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
            });
            shakeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        shakeSwitch.setChecked(!shakeSwitch.isChecked());
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
            });
            triggersLayout.addView(shakeRow);

            if (ThemeUtils.isDarkTheme(getActivity()) == true) {
                View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_dark, container, false);
                triggersLayout.addView(row_divider_horiz);
            } else {
                View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_light, container, false);
                triggersLayout.addView(row_divider_horiz);
            }
        } else {

               // Without an accelerometer the shake trigger is turned off.
               prefs.putBoolean("sett_shake_enable", false);

        }
        if (ScreenshotUtils.hasCamera(getActivity()) == true) {
			//camera shutter button
            View cameraButtonRow = inflater.inflate(R.layout.part_textviewswitch1, container, false);
            // The camera-button row appears only when a camera is present. This switch writes its
            // preference without sending a settings broadcast.
            cameraButtonRow.setPadding(0, ScreenshotUtils.dpToPx(getActivity(), 10), 0, ScreenshotUtils.dpToPx(getActivity(), 10));
            ((TextView) cameraButtonRow.findViewById(R.id.Text01)).setText(R.string.camera_button);
            cameraButtonSwitch = ((Switch) cameraButtonRow.findViewById(R.id.Switch01));
            cameraButtonSwitch.setChecked(prefs.getBoolean("sett_buttoncamera_enable", false));
            cameraButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        prefs.putBoolean("sett_buttoncamera_enable", isChecked);
                    } catch (Exception e) {
                    }
                }
            });
            cameraButtonRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        cameraButtonSwitch.setChecked(!cameraButtonSwitch.isChecked());
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
            });
            triggersLayout.addView(cameraButtonRow);

            if (ThemeUtils.isDarkTheme(getActivity()) == true) {
                View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_dark, container, false);
                triggersLayout.addView(row_divider_horiz);
            } else {
                View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_light, container, false);
                triggersLayout.addView(row_divider_horiz);
            }
        } else {
            try {
                // Without a camera, the camera-button trigger is turned off.
                prefs.putBoolean("sett_buttoncamera_enable", false);
            } catch (Exception e) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View buttonComboRow = inflater.inflate(R.layout.part_textviewswitch1, container, false);
            // The button-combo row uses the "sett_folderlistener_enable" key and exists only on
            // API 14 and up. Below that its preference is forced to false.
            buttonComboRow.setPadding(0, ScreenshotUtils.dpToPx(getActivity(), 10), 0, ScreenshotUtils.dpToPx(getActivity(), 10));
            ((TextView) buttonComboRow.findViewById(R.id.Text01)).setText(R.string.button_combo);
            buttonComboSwitch = ((Switch) buttonComboRow.findViewById(R.id.Switch01));
            buttonComboSwitch.setChecked(prefs.getBoolean("sett_folderlistener_enable", true));
            buttonComboSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        prefs.putBoolean("sett_folderlistener_enable", isChecked);
                        broadcastSettingUpdate("folderlistener");
                    } catch (Exception e) {
                    }

                    try {
                        if (isChecked == true) {
                            // Same don't-show pattern as the shake dialog, with its own key. The
                            // dialog shows the ics how-to text.
                            if (prefs.getBoolean("set_folderlistener_w4tr3", false) == false) {
                                AlertDialog.Builder builder = dialogs.createMessageDialog(getActivity(), getActivity().getString(R.string.button_combo), ScreenshotUtils.replacePlaceholders(getActivity(), getActivity().getString(R.string.ics_howto_take_screenshot_txt)));
                                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            prefs.putBoolean("set_folderlistener_w4tr3", dialogs.dontShowSwitch.isChecked());
                                        } catch (Exception e) {
                                        } catch (Error e) {
                                        }
                                    }
                                });
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
            });
            buttonComboRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        buttonComboSwitch.setChecked(!buttonComboSwitch.isChecked());
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
            });
            triggersLayout.addView(buttonComboRow);

            if (ThemeUtils.isDarkTheme(getActivity()) == true) {
                View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_dark, container, false);
                triggersLayout.addView(row_divider_horiz);
            } else {
                View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_light, container, false);
                triggersLayout.addView(row_divider_horiz);
            }
        } else {

                prefs.putBoolean("sett_folderlistener_enable", false);

        }


        View powerRow = inflater.inflate(R.layout.part_textviewswitch1, container, false);
        // The power connect/disconnect row is added on every device, with no hardware check.
        powerRow.setPadding(0, ScreenshotUtils.dpToPx(getActivity(), 10), 0, ScreenshotUtils.dpToPx(getActivity(), 10));
        ((TextView) powerRow.findViewById(R.id.Text01)).setText(R.string.power_connect_disconnect);
        powerSwitch = ((Switch) powerRow.findViewById(R.id.Switch01));
        powerSwitch.setChecked(prefs.getBoolean("sett_power_enable", false));
        powerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    prefs.putBoolean("sett_power_enable", isChecked);
                    broadcastSettingUpdate("power");
                } catch (Exception e) {
                }
            }
        });
        powerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    powerSwitch.setChecked(!powerSwitch.isChecked());
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        });
        triggersLayout.addView(powerRow);

        if (ThemeUtils.isDarkTheme(getActivity()) == true) {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_dark, container, false);
            triggersLayout.addView(row_divider_horiz);
        } else {
            View row_divider_horiz = inflater.inflate(R.layout.part_divider_horiz_light, container, false);
            triggersLayout.addView(row_divider_horiz);
        }

   		//ics layout content
        icsLayout.addView(viewFactory.createCenteredTextView(getActivity(), ScreenshotUtils.replacePlaceholders(getActivity(), getActivity().getString(R.string.ics_howto_take_screenshot_txt))));
        // The leading newline puts a blank line between the hint and the instructions above it.
        onlyWorksHint = viewFactory.createCenteredTextView(getActivity(), "\n" + ScreenshotUtils.replacePlaceholders(getActivity(), getActivity().getString(R.string.only_works_if_capture_service_started)));
        icsLayout.addView(onlyWorksHint);
   		
   		//add styles
   		try {
   			onlyWorksHint.setTypeface(Typeface.DEFAULT_BOLD);
   		} catch (Exception e) {}
   		
   		
		try {
	        // Hidden while the service runs. This matches toggleCapture, which hides the hint on
	        // start and shows it on stop.
	        if (ScreenshotUtils.isServiceRunning(getActivity()) == true) {
				onlyWorksHint.setVisibility(View.GONE);
	        }
   		} catch (Exception e) {}

		// The trigger list and the ics instructions share the wrapper, and showState shows one of
		// them at a time.
		wrapperLayout.addView(triggersLayout);
   		wrapperLayout.addView(icsLayout);
   		
   		dpPadding = ScreenshotUtils.dpToPx(getActivity(), 5);
   		wrapperLayout.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);
   		
   		//capture layout - link parts together

        captureOuterWrapper.addView(triggersContainer);
   		// The button goes above the scrollable container, so it stays in place while the triggers
   		// scroll.
   		captureControlsLayout.addView(startLayout);
        captureControlsLayout.addView(captureOuterWrapper);

        //main layout - link parts together
        showState("loading");
        checkDeviceChanges();

   		mainLayout.addView(captureControlsLayout);

   		rootView = mainLayout;

        return rootView;	
	}
	
	
	/**
	 * Hides every state container, then shows the pair for the given type. "loading" shows the
	 * detecting bar, and "triggers" and "ics" show the capture area with the trigger list or the
	 * instructions. "none" or any unknown value shows the no-method message. Any exception, such
	 * as a view field still being null, leaves the state unchanged.
	 */
	private void showState(String type) {
   		try {
	   		//hide any showing states
	        loadingLayout.setVisibility(View.GONE);
	        noMethodLayout.setVisibility(View.GONE);
	        detectingLayout.setVisibility(View.GONE);
            captureControlsLayout.setVisibility(View.GONE);
   	   		triggersLayout.setVisibility(View.GONE);
   	   		icsLayout.setVisibility(View.GONE);

	   		//show proper state
   	   		if (type.equals("loading")) {
   		  		loadingLayout.setVisibility(View.VISIBLE);
   				detectingLayout.setVisibility(View.VISIBLE);
   	   		}
   	   		else if (type.equals("triggers")) {
                triggersContainer.setGravity(Gravity.TOP);

		        captureControlsLayout.setVisibility(View.VISIBLE);
		  		triggersLayout.setVisibility(View.VISIBLE);
   	   		}
   	   		else if (type.equals("ics")) {
                triggersContainer.setGravity(Gravity.CENTER);
   				
		        captureControlsLayout.setVisibility(View.VISIBLE);
		  		icsLayout.setVisibility(View.VISIBLE);
   	   		}
   	   		else if (type.equals("none")) {
   		  		loadingLayout.setVisibility(View.VISIBLE);
   				noMethodLayout.setVisibility(View.VISIBLE);
   	   		}
   	   		else {
   		  		loadingLayout.setVisibility(View.VISIBLE);
   				noMethodLayout.setVisibility(View.VISIBLE);
   	   		}
                
   			// The menu is invalidated because its rate and unlock items depend on the stored
   			// method. invalidateOptionsMenu exists only from API 11 on.
   			getActivity().runOnUiThread(new Runnable() { 
   		       @Override
   		       public void run() {
   	   		    	 try { 
   	   		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
   	   		    			getActivity().invalidateOptionsMenu();
   	   		    		} 
   	   		    	 } catch (Exception e) {}
   		       }
   			});   	        
        } catch (Exception e) {}
	}

    /**
     * Asks the hosting activity to show ads when it is a viewStart1. With any other host the cast
     * throws and the exception is ignored.
     */
    private void showStartAds() {
        try {
            viewStart1 parent = (viewStart1)getActivity();

            if (parent != null) {
                parent.showAds();
            }
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the items every time the menu is prepared, so changes to the stored method, the
     * start count or the rate and buy clicks show up without recreating the activity.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        onCreateOptionsMenu(menu, ((Activity)getActivity()).getMenuInflater());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Items 1 to 6 are removed first so repeated calls do not add duplicates. The ids are
            // 1 settings, 2 screenshots, 3 rate, 4 social, 5 unlock and 6 contact, which match
            // onOptionsItemSelected.
            menu.removeItem(1);
            menu.removeItem(2);
            menu.removeItem(3);
            menu.removeItem(4);
            menu.removeItem(5);
            menu.removeItem(6);

            MenuItem settingsItem = menu.add(Menu.NONE, 1, 0, R.string.settings).setIcon(R.drawable.ic_action_settings_dark);
            settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            // The screenshots item appears only in the single-pane layout, because in two-pane
            // mode the list is already on screen.
            if (getActivity().findViewById(R.id.fragment_right) == null) {
                MenuItem screenshotsItem = menu.add(Menu.NONE, 2, 0, R.string.screenshots).setIcon(R.drawable.ic_action_picture_dark);
                screenshotsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }

            try {
                //rating and unlock items only once a capture method is usable
                int foundMethod = prefs.getInt("screenshotmethodfound", -1);
                // Rate and unlock items appear only when capture is usable, using the same test as
                // the start-up prompts.
                if (foundMethod == 1 || (foundMethod == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                    // After more than 5 starts, with no rate click recorded in either "apprater1"
                    // or "apprater1_temp", rating goes in the action bar when there is room. On
                    // the sixth start the count is 6, and 6 is greater than 5.
                    if (prefs.getInt("started_app", 0) > 5
                            && new PrefsHelper(getActivity(), "apprater1").getBoolean("didclickrate", false) == false
                            && new PrefsHelper(getActivity(), "apprater1_temp").getBoolean("didclickrate", false) == false) {
                        MenuItem rateItem = menu.add(Menu.NONE, 3, 0, R.string.rate_five_stars).setIcon(R.drawable.ic_action_good_dark);
                        rateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                        // In this branch the unlock item is text-only and is added when
                        // UnlockUtils.isUnlocked returns true.
                        if (UnlockUtils.isUnlocked(getActivity())) {
                            MenuItem unlockItem = menu.add(Menu.NONE, 5, 0, 520618162).setIcon(R.drawable.ic_action_cancel_dark);
                            unlockItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                        }
                    } else {
                        // Otherwise rating goes to the overflow. The unlock item gets action-bar
                        // room only after more than 8 starts with no buy click recorded in
                        // "appbuy1" or "appbuy1_temp".
                        try {
                            if (UnlockUtils.isUnlocked(getActivity())) {
                                if (prefs.getInt("started_app", 0) > 8
                                        && new PrefsHelper(getActivity(), "appbuy1").getBoolean("didclickbuy", false) == false
                                        && new PrefsHelper(getActivity(), "appbuy1_temp").getBoolean("didclickbuy", false) == false) {
                                    MenuItem unlockItem = menu.add(Menu.NONE, 5, 0, 520618162).setIcon(R.drawable.ic_action_cancel_dark);
                                    unlockItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                } else {
                                    MenuItem unlockItem = menu.add(Menu.NONE, 5, 0, 520618162).setIcon(R.drawable.ic_action_cancel_dark);
                                    unlockItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                }
                            }
                        } catch (Exception e) {
                        }

                        MenuItem rateItem = menu.add(Menu.NONE, 3, 0, R.string.rate_five_stars).setIcon(R.drawable.ic_action_good_dark);
                        rateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    }
                }
            } catch (Exception e) {
            }

            // The social and contact items are added whatever the method state.
            MenuItem socialItem = menu.add(Menu.NONE, 4, 0, 520618299).setIcon(R.drawable.ic_action_favorite_dark);
            socialItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            MenuItem contactItem = menu.add(Menu.NONE, 6, 0, R.string.contact).setIcon(R.drawable.ic_action_email_dark);
            contactItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        } catch (Exception ex) {}

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int menuid;
    	
    	try {
    		// The id is read inside the try, so a failure falls back to the default handling. The
    		// unlock item is handled right there.
    		menuid = item.getItemId();
    		
    		if (menuid == 5) {
                promptHelper.show(getActivity());

                return true;
    		}
    	} catch (Exception ex) {
    	    return super.onOptionsItemSelected(item);
    	} 

    	// In two-pane mode, settings open as a dialog fragment tagged "settingsdialog" after any
    	// earlier one is removed. In single-pane mode, the settings activity is started for a
    	// result so onActivityResult can apply the changes.
    	if (menuid == 1) {
    		//settings
	    	try {
				if (getActivity().findViewById(R.id.fragment_right) != null) {
                    Fragment f;
                    FragmentTransaction ft;

                    f = getActivity().getFragmentManager().findFragmentByTag("settingsdialog");
                    if (f != null) {
                        if (f.isAdded()) {
                            ft = getActivity().getFragmentManager().beginTransaction();
                            ft.remove(f);
                            ft.commit();
                        }
                    }

					SettingsFragment newFragment = SettingsFragment.newInstance();
                    newFragment.show(getActivity().getFragmentManager(), "settingsdialog");
				} else {
					Intent intent = new Intent(this.getActivity(), viewSettings.class);
					startActivityForResult(intent, settingsRequestCode);
				}
	  		} catch (Exception ex) {
	  		}
            
	  		return true;
    	}
    	

		if (menuid == 2) {
    		//screenshots
	    	try {
				// viewStart2 is opened only from the single-pane layout, because this item is
				// added only there.
				Intent intent = new Intent(this.getActivity(), viewStart2.class);
				startActivity(intent);
	  		} catch (Exception ex) {
	  		}
            
	  		return true;
    	}

    	if (menuid == 3) {
    		//rate five stars
	    	try {
                // From the menu, the dialog uses the separate "apprater1_temp" file, which the
                // menu also checks for a rate click, and it passes false where the start-up prompt
                // passes true.
                rateHelper.context = getActivity();
                rateHelper.prefs = new PrefsHelper(getActivity(), "apprater1_temp");
                rateHelper.showDialog(false);
	  		} catch (Exception ex) {
	  		}
            
	  		return true;
    	}

	
    	if (menuid == 4) {
    		//social media
	    	try {
                // The menu uses the "socialmedia_temp" file, apart from the "socialmedia1" file
                // used by the start-up prompt.
                socialMediaPrompt.context = getActivity();
                socialMediaPrompt.prefs = new PrefsHelper(getActivity(), "socialmedia_temp");
                socialMediaPrompt.showDialog(false);
	  		} catch (Exception ex) {
	  		}
            
	  		return true;
    	}
    			
    	if (menuid == 6) {
    		//contact
	    	try {
                sendContactEmail(getActivity());
	  		} catch (Exception ex) {
	  		}
        	
	  		return true;
    	}

    	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == settingsRequestCode) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    applyChangedSettings();
                }
            } else if (requestCode == projectionRequestCode) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    this.resultCode = resultCode;
                    this.resultIntent = data;

                    toggleCapture();
                }
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @SuppressLint("NewApi")
    public void applyChangedSettings() {
        try {
            boolean doRecreate = false;
        	//restart if theme or language has changed
            if (themeType.equals(prefs.getString("settings_themetype", "")) == false) {
                try {
    				// Before the restart, the theme change is sent to a running service under the
    				// "overlayicon" key.
    				broadcastSettingUpdate("overlayicon");
                } catch (Exception e) {} catch (Error e) {}

    			doRecreate = true;
        	}

        	if (language.equals(prefs.getString("sett_language1", "auto")) == false) {
        		doRecreate = true;
        	}

            if (doRecreate == true) {
                // Finishing, then starting again with the same intent, rebuilds the UI with the
                // new theme or language.
                Intent currentIntent = getActivity().getIntent();
                getActivity().finish();
                getActivity().startActivity(currentIntent);
            } else {
                // Re-running checkDeviceChanges also reaches configureCaptureMethod, so the new
                // stored value picks the visible state.
                if (screenshotMethod != prefs.getInt("screenshotmethodfound", -1)) {
                    screenshotMethod = prefs.getInt("screenshotmethodfound", -1);
                    checkDeviceChanges();
                }

                String newScreenshotP = ImageUtils.getScreenshotDir(getActivity(), prefs);
                // Compares the newly computed directory with the one read at creation, e.g. after
                // the user picked another save folder in settings.
                if (settingsSnapshot.equals(newScreenshotP) == false) {
                    settingsSnapshot = ImageUtils.getScreenshotDir(getActivity(), prefs);

                    //refresh the screenshots list shown beside this fragment
                    if (getActivity().findViewById(R.id.fragment_right) != null && getActivity() instanceof viewStart1) {
                        ((ScreenshotsFragment) ((viewStart1) getActivity()).getFragmentManager().findFragmentByTag("screenshots")).onResume();
                    }
                }
            }
		} catch (Exception e) {}
    }

    /**
     * Builds the action from the package id given by UnlockUtils plus ".action". The extras carry
     * type "updatesettings", the changed setting under "what", and "start" as the sender.
     */
    public void broadcastSettingUpdate(String what) {
        try {
            //only notify the capture service if it is running
            if (ScreenshotUtils.isServiceRunning(getActivity()) == true) {
                Intent differentProcessIntent = new Intent(UnlockUtils.getPackageId(getActivity(), "current") + ".action");
                differentProcessIntent.putExtra("type", "updatesettings");
                differentProcessIntent.putExtra("what", what);
                differentProcessIntent.putExtra("req_from", "start");
                getActivity().sendBroadcast(differentProcessIntent);
            }
        } catch (Exception e) {}
    }
    
	/**
	 * Calls toggleCapture at once unless the stored method is 0 on API 14 and up with the service
	 * stopped. In that case the button-combo how-to is shown first, and Continue starts capture.
	 * For example, method 1 toggles at once, and method 0 on API 21 with the key false opens the
	 * dialog.
	 */
	public void showCaptureInstructions() {
        AlertDialog.Builder builder;
		try {
            int methodfound = prefs.getInt("screenshotmethodfound", -1);
            if (methodfound != 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || ScreenshotUtils.isServiceRunning(getActivity()) == true) {
                //only starting a non root method on api 14 and up shows the instructions first
                toggleCapture();
                return;
            }

            try {
                //check if already shown
                boolean hasShown = prefs.getBoolean("mssg_icssdahu3", false);
                // The dialog is skipped once the key has been stored as true.
                if (hasShown == true) {
                    toggleCapture();
                    return;
                }

                builder = dialogs.createMessageDialog(getActivity(), getActivity().getString(R.string.information), ScreenshotUtils.replacePlaceholders(getActivity(), getString(R.string.ics_howto_take_screenshot_txt)));
                builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The don't-show state is saved only when Continue is pressed.
                            // Cancelling the dialog saves nothing and starts nothing.
                            boolean dontShow = dialogs.dontShowSwitch.isChecked();
                            prefs.putBoolean("mssg_icssdahu3", dontShow);

                            CaptureSettingsFragment.this.toggleCapture();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                //start without the instructions
                toggleCapture();
                return;
            }
        } catch (Exception e) {
            return;
		}

        try {
            // Reached only on the dialog path, because every other path has returned, so builder
            // is assigned here.
            builder.setCancelable(true);
        } catch (Exception e) {
        }

        try {
            builder.show();
        } catch (Exception e) {
        }
	}

    /**
     * A running service goes to showCaptureInstructions, which passes straight to toggleCapture
     * and stops it. When stopped with method type "noroot17" on API 21 and up, the system
     * screen-capture permission is requested first. Every other case goes through
     * showCaptureInstructions. An unset method type reads as "noroot16".
     */
    class StartCaptureClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {
            try {
                if (ScreenshotUtils.isServiceRunning(getActivity()) == true) {
                    showCaptureInstructions();
                    return;
                }
            } catch (Exception e) {
            } catch (Error e) {
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && prefs.getString("sett_capturemethod_type", "noroot16").equals("noroot17")) {
                    MediaProjectionManager mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

                    // Started from the fragment, so the result arrives in this fragment's
                    // onActivityResult under projectionRequestCode, which then calls
                    // toggleCapture.
                    CaptureSettingsFragment.this.startActivityForResult(mProjectionManager.createScreenCaptureIntent(), projectionRequestCode);
                } else {
                    showCaptureInstructions();
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
       	}
   }

    class UninstallClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Removes the app from the no-method screen, where capture cannot work.
            uninstallApp(getActivity());
        }
    }

    class ContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sendContactEmail(getActivity());
        }
    }


    /**
     * Starts the service when it is not running and switches the button to its stop look.
     * Otherwise it stops the service, restores the start look, shows the hint again and calls
     * isAdReady on a viewStart1 host. The start branch returns early, so the hint and ad steps run
     * only after a stop.
     */
    public void toggleCapture() {
        try {
            if (ScreenshotUtils.isServiceRunning(getActivity()) == false) {
                Intent captureIntent = new Intent(this.getActivity(), serviceAll.class);
                try {
                    // resultCode and resultIntent are the values stored by onActivityResult. For
                    // other method types the service gets no extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && prefs.getString("sett_capturemethod_type", "noroot16").equals("noroot17")) {
                        captureIntent.putExtra("result-code", resultCode);
                        captureIntent.putExtra("data", resultIntent);
                    }
                } catch (Exception e) {
                } catch (Error e) {
                }
                try {
                    getActivity().startService(captureIntent);
                } catch (Exception e) {
                }

                // Marks the button as started and hides the hint right after the start request.
                captureButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), "button_started"));
                captureButton.setText(R.string.stop_capture);
                onlyWorksHint.setVisibility(View.GONE);
                return;
            }

            try {
                getActivity().stopService(new Intent(this.getActivity(), serviceAll.class));
            } catch (Exception e) {
            }

            captureButton.setBackgroundResource(ThemeUtils.getThemeResource(getActivity(), "button_stopped"));
            captureButton.setText(R.string.start_capture);
        } catch (Exception e) {
            return;
        } catch (Error e) {
            return;
        }

        try {
            onlyWorksHint.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        try {
            // The instanceof check keeps the call to hosts of type viewStart1.
            if (getActivity() instanceof viewStart1) {
                ((viewStart1) getActivity()).isAdReady();
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

	@SuppressLint("InlinedApi")
	public static void uninstallApp(Context context) {
		try {
	        Uri packageUri = Uri.parse("package:" + viewStart1.class.getPackage().getName());
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
	        	context.startActivity(uninstallIntent);
	        } else {
	        	Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
	        	context.startActivity(uninstallIntent);
	        }
		} catch (Exception e) {
		    
		}
	}
	
	/**
	 * The message/rfc822 type directs the chooser to email apps. The subject is the app title plus
	 * the contact label, and the body holds two blank lines.
	 */
	public static void sendContactEmail(Context c) {
	    try{        
	    	Intent send = new Intent(Intent.ACTION_SEND);        
	    	send.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {UnlockUtils.getContactEmail(c)});        
	    	send.putExtra(Intent.EXTRA_SUBJECT, UnlockUtils.getAppTitle(c, "current") + " - " + c.getString(R.string.contact));
	    	send.putExtra(Intent.EXTRA_TEXT, "\n\n");        
	    	send.setType("message/rfc822");        
	    	c.startActivity(Intent.createChooser(send, c.getString(R.string.contact)));
	    }
	    catch (Exception e) {
	    }    
	}

    /**
     * On first run, records the SDK level and root state in preferences. When either later
     * differs, it updates the record and resets "screenshotmethodfound" to -1, so the
     * configureCaptureMethod call at the end detects again. For example, stored SDK 19 with the
     * device now on 21 stores 21 and -1, and detection starts.
     */
    private void checkDeviceChanges() {
    	try {        
    		int getLastSdk = prefs.getInt("getlastsdk", -1);
    		if (getLastSdk == -1) {
        		prefs.putInt("getlastsdk", android.os.Build.VERSION.SDK_INT);
    		}
        	else {
        		if (getLastSdk != android.os.Build.VERSION.SDK_INT) {
            		prefs.putInt("getlastsdk", android.os.Build.VERSION.SDK_INT);
                	prefs.putInt("screenshotmethodfound", -1);
        		}
        	}     
    	} catch (Exception e) {}
    	
    	try {        
			boolean isRooted = RootUtils.isRooted(getActivity());

        	int getLastRoot = prefs.getInt("getlastroot", -1);
        	if (getLastRoot == -1) {
        		if (isRooted) {
                	prefs.putInt("getlastroot", 1);	
        		}
        		else {
                	prefs.putInt("getlastroot", 0);	
        		}
        	}
        	else {
        		// getlastroot holds 1 for rooted and 0 otherwise. A mismatch in either direction
        		// updates it and forces detection again.
        		if ((isRooted == true && getLastRoot != 1) || (isRooted == false && getLastRoot != 0)) {
            		if (isRooted) {
                    	prefs.putInt("getlastroot", 1);	
            		}
            		else {
                    	prefs.putInt("getlastroot", 0);	
            		}
                	prefs.putInt("screenshotmethodfound", -1);
        		}
        	}
    	} catch (Exception e) {}
    	

        try {        
	        configureCaptureMethod();
	  	} catch (Exception e) {}
    }
    
    /**
     * Applies a stored result and returns, so only -1 starts detection. For 0, trigger preferences
     * are turned off, then API 14 and up shows the ics instructions while older versions show the
     * no-method state and stop a running service. Any other stored value leaves the loading state
     * showing.
     */
    public void configureCaptureMethod() {
   		//if no capture method is known yet, test the available ones
        int methodFound = -1;
        try {
	        methodFound = prefs.getInt("screenshotmethodfound", -1);
	    	try {
	    		// Keeps the cached field in step, so applyChangedSettings can notice a later
	    		// change.
	    		screenshotMethod = methodFound;
	    	} catch (Exception e) {}

            if (methodFound != -1) {
                if (methodFound == 0) {
                    //disable all features that need root access
                    try {
                        prefs.putBoolean("sett_overlayicon_enable", false);
                    } catch (Exception e) {
                    }
                    try {
                        prefs.putBoolean("sett_serviceiconclick_enable", false);
                    } catch (Exception e) {
                    }
                    try {
                        prefs.putBoolean("sett_shake_enable", false);
                    } catch (Exception e) {
                    }
                    try {
                        prefs.putBoolean("sett_power_enable", false);
                    } catch (Exception e) {
                    }
                    try {
                        prefs.putBoolean("sett_light_enable", false);
                    } catch (Exception e) {
                    }
                    try {
                        prefs.putBoolean("sett_proximity_enable", false);
                    } catch (Exception e) {
                    }

                    // On API 14 and up the button combo still works, so the ics instructions are
                    // shown instead of the no-method message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        showState("ics");
                    } else {
                        try {
                            prefs.putBoolean("sett_folderlistener_enable", false);
                        } catch (Exception e) {
                        }

                        showState("none");

                        //no capture possible, stop a running capture service
                        if (ScreenshotUtils.isServiceRunning(getActivity()) == true) {
                            try {
                                getActivity().stopService(new Intent(this.getActivity(), serviceAll.class));
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Ads are requested only after a stored result of 0 or 1 has been applied.
                    showStartAds();
                } else if (methodFound == 1) {
                    showState("triggers");

                    showStartAds();
                }
                return;
            }
        } catch (Exception e) {
        	return;
        }

        try {
            // The title-bar spinner shows during detection. It is hidden at the end on the UI
            // thread whether detection finished or threw.
            getActivity().setProgressBarIndeterminateVisibility(true);
        } catch (Exception e) {
        } catch (Error e) {
        }

        try {
            captureTestThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Short pause before the capture attempts, which run on this thread away
                        // from the UI thread.
                        Thread.sleep(500);

                        // Each test writes "tempteststart.png" into the temp folder, and the next
                        // method overwrites it.
                        String dirPath = ImageUtils.getTempDir(getActivity(), prefs);

                        candidateMethods.clear();
                        testedMethods.clear();

                        // Replaced by a fresh list from CaptureMethods, so the progress runnables
                        // read the current list's size.
                        candidateMethods = CaptureMethods.listCaptureMethods();
                        String foundMethod = "";


                        // Methods are tried in list order, and the first one that passes ends the
                        // loop.
                        for (String methodApplied : candidateMethods) {

                            String[] results = CaptureMethods.captureWithMethod(getActivity(), methodApplied, dirPath, "tempteststart.png", prefs.getString("sett_imageformat", "png"), null);
                            testedMethods.add(methodApplied);
                            if (results != null) {
                                // A first result of "ok" means the capture call reported success.
                                // The image is then decoded at about 100dp square to check it.
                                if (results[0].equals("ok")) {
                                    //a method works if its test image is not a single color
                                    int tempHeight = ScreenshotUtils.dpToPx(getActivity(), 100);
                                    int tempWidth = ScreenshotUtils.dpToPx(getActivity(), 100);

                                    Bitmap bmp = ImageUtils.decodeScaledBitmap(dirPath + "tempteststart.png", tempHeight, tempWidth);
                                    // A null bitmap, or one filled with a single color such as an
                                    // all-black frame, counts as a failure.
                                    boolean isUnique = bmp != null && !ImageUtils.isUniformColor(bmp);
                                    if (bmp != null) {
                                        bmp.recycle();
                                    }

                                    if (isUnique) {
                                        //method found, do break
                                        foundMethod = methodApplied;
                                        break;
                                    }
                                }
                            }

                            // Runs only after methods that failed, because a success breaks out
                            // first. The update after the loop fills the bar.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (progressBar != null) {
                                            progressBar.setMax(candidateMethods.size());
                                            progressBar.setProgress(testedMethods.size());
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        // Sets progress equal to max, so the bar reads full whether a method
                        // passed early or none passed.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (progressBar != null) {
                                        progressBar.setMax(candidateMethods.size());
                                        progressBar.setProgress(candidateMethods.size());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // With no passing method, 0 is stored. A pass stores 1 plus the method
                        // name, which StartCaptureClickListener and toggleCapture read from
                        // "sett_capturemethod_type".
                        if (foundMethod.equals("")) {
                            prefs.putInt("screenshotmethodfound", 0);
                        } else {
                            prefs.putInt("screenshotmethodfound", 1);
                            prefs.putString("sett_capturemethod_type", foundMethod);
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Back on the UI thread, this call finds a stored value and
                                    // applies it instead of detecting again.
                                    configureCaptureMethod();
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }

                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getActivity().setProgressBarIndeterminateVisibility(false);
                                } catch (Exception e) {
                                } catch (Error e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });

            // Started once per call with no stored method. Detection repeats only after the stored
            // value is reset to -1.
            captureTestThread.start();
        } catch (Exception e) {
        }
    }
}
