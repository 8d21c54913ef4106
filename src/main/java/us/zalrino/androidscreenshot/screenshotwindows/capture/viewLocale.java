/*
 * Edits the settings of an automation plugin action. The caller's settings bundle arrives in an
 * intent extra, and the user picks an action; for a screenshot they also pick a delay and a
 * countdown toggle. The choice goes back as a bundle plus a short summary text. onCreate builds
 * the whole UI in code through LayoutFactory and preselects the widgets from the incoming bundle,
 * and onOptionsItemSelected turns the spinner positions back into bundle values. Only stored
 * screenshot method 1 offers the screenshot action and the timeout section.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Switch;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

public class viewLocale extends Activity {

	PrefsHelper prefs;
	Spinner actionSpinner;
	/**
	 * Replaced in onCreate by a filtered list; actionLabels and actionValues are kept the same
	 * length so one spinner position indexes both.
	 */
	String[] actionValues = { "screenshot", "switchservice", "startservice", "stopservice" };
	String[] actionLabels = { "Screenshot", "Switch service", "Start service", "Stop service" };
	/**
	 * Counts action spinner callbacks so the first one, fired by the initial setSelection, is
	 * ignored.
	 */
	int selectionCount = 0;
	/**
	 * Settings received from the caller; after onCreate it is never null, as an empty bundle is
	 * used when none arrives.
	 */
	Bundle settingsBundle;

	Spinner timeoutSpinner;
	Switch countdownSwitch;
	LayoutFactory layoutFactory = new LayoutFactory();
	/**
	 * Read from the "screenshotmethodfound" preference, -1 when unset; only 1 enables the
	 * screenshot action and the timeout widgets.
	 */
	int screenshotMethod = -1;
	LinearLayout timeoutLayout;
	View countdownRow;

	/**
	 * Replaced in onCreate by resource strings. Index i must match timeoutValues[i], since the
	 * timeout listener maps a label back to its value by position.
	 */
	String[] timeoutLabels = { "0 seconds", "1 second", "2 seconds", "3 seconds", "4 seconds", "5 seconds", "10 seconds", "15 seconds", "20 seconds", "25 seconds", "30 seconds", "45 seconds", "60 seconds", "90 seconds", "120 seconds",
			"180 seconds", "240 seconds", "300 seconds" };
	/**
	 * Delay in seconds for each timeoutLabels entry; 0 means no delay and hides the countdown row.
	 */
	int[] timeoutValues = { 0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 180, 240, 300 };

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = new PrefsHelper(this);
		try {
			((ApplicationExtended) getApplication()).initialize();
		} catch (Exception | Error e) { }
		// Theme and split action bar are set before super.onCreate so they apply to the window the
		// activity creates.
		ThemeUtils.applyTheme(this);
		screenshotMethod = prefs.getInt("screenshotmethodfound", -1);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		}
		super.onCreate(savedInstanceState);
		
		// Rebuilt from resources so the labels follow the device language; the order must stay
		// aligned with timeoutValues.
		timeoutLabels = new String[] { "0 " + getString(R.string.seconds), getString(R.string.one_second), "2 " + getString(R.string.seconds), "3 " + getString(R.string.seconds), "4 " + getString(R.string.seconds), "5 " + getString(R.string.seconds),
				"10 " + getString(R.string.seconds), "15 " + getString(R.string.seconds), "20 " + getString(R.string.seconds), "25 " + getString(R.string.seconds), "30 " + getString(R.string.seconds), "45 " + getString(R.string.seconds),
				"60 " + getString(R.string.seconds), "90 " + getString(R.string.seconds), "120 " + getString(R.string.seconds), "180 " + getString(R.string.seconds), "240 " + getString(R.string.seconds), "300 " + getString(R.string.seconds) };

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(UnlockUtils.getAppTitle(this, "current"));

		if (getIntent().getExtras() != null) {
			try {
				// An exception here is swallowed and leaves settingsBundle null for the fallback
				// below.
				settingsBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
			} catch (Exception e1) { }
		}
		if (settingsBundle == null) {
			settingsBundle = new Bundle();
		}
		
		//Main layout		
		LinearLayout mainLayout = layoutFactory.createVerticalLayout(this);
		
		//ScrollView
		ScrollView scroller = layoutFactory.createScrollView(this);
		LinearLayout buttonsLayout = layoutFactory.createVerticalLayout(this);
		scroller.addView(buttonsLayout);
		mainLayout.addView(scroller);
		

		timeoutLayout = layoutFactory.createVerticalLayout(this);
		ArrayList<String> availableActionLabels = new ArrayList<String>();
		ArrayList<String> availableActionValues = new ArrayList<String>();
		try {
			// Without method 1 there is no screenshot entry, so every other entry sits one
			// position lower in the spinner.
			if (this.screenshotMethod == 1) {
				availableActionLabels.add(getString(R.string.take_screenshot));
				availableActionValues.add("screenshot");
			}
			availableActionLabels.add(getString(R.string.switch_service));
			availableActionValues.add("switchservice");
			availableActionLabels.add(getString(R.string.start_service));
			availableActionValues.add("startservice");
			availableActionLabels.add(getString(R.string.stop_service));
			availableActionValues.add("stopservice");
		} catch (Exception e) { }
		// The arrays are replaced so they line up with the spinner built from actionLabels.
		actionLabels = availableActionLabels.toArray(new String[0]);
		actionValues = availableActionValues.toArray(new String[0]);
		
		//separator
		TextView actionSpinnerSeparator = layoutFactory.createSeparatorTextView(this, getString(R.string.action));
		buttonsLayout.addView(actionSpinnerSeparator);		
		
		//stuff to do
		String doWhat = "screenshot";
		// A bundle without SETT_DOWHAT, e.g. a brand-new setting, falls back to screenshot.
		doWhat = settingsBundle.getString("SETT_DOWHAT");
		if (doWhat == null) {
			doWhat = "screenshot";
		}
		actionSpinner = layoutFactory.createSpinner(this, actionLabels);
		buttonsLayout.addView(actionSpinner);
		actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The first selection comes from the initial setup, not from the user
					if (selectionCount == 0) {
						selectionCount += 1;
						return;
					}
				} catch (Exception e) { }
				try {
					// Only the screenshot action shows the timeout section; for other methods
					// timeoutLayout has no children anyway.
					if (actionValues[position].equals("screenshot")) {
						timeoutLayout.setVisibility(View.VISIBLE);
					} else {
						timeoutLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) { }
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Preselects the saved action. If doWhat is not in actionValues, e.g. "screenshot" when
		// the method is not 1, the spinner stays at position 0.
		try {
			for (int i = 0; i < actionValues.length; i++) {
				if (actionValues[i].equals(doWhat)) {
					actionSpinner.setSelection(i);
					break;
				}
			}
		} catch (Exception e) { }

		// timeouts
		if (this.screenshotMethod == 1) {
		
		// These timeout widgets exist only for method 1; otherwise timeoutSpinner and
		// countdownSwitch stay null, which the save code checks for.
		timeoutLayout.addView(layoutFactory.createSpacerTextView(this));
		TextView timeoutSpinnerLabel = layoutFactory.createSeparatorTextView(this, getString(R.string.timeout));
		timeoutLayout.addView(timeoutSpinnerLabel);				
		
		
		timeoutSpinner = layoutFactory.createSpinner(this, timeoutLabels);
		timeoutLayout.addView(timeoutSpinner);
		timeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {	
					// Matches the shown text against timeoutLabels to find the value; e.g. the
					// label at index 6 gives 10 seconds, which shows the countdown row.
					TextView tv = (TextView) view;
					for (int i = 0; i < timeoutLabels.length; i++) {
						if (timeoutLabels[i].equals(tv.getText())) {
							int thisSetting = timeoutValues[i];
							try {
								// countdownRow is assigned later in onCreate, so until then the
								// visibility change is skipped.
								if ((countdownRow != null)) {
									if (thisSetting == 0) {
										countdownRow.setVisibility(View.GONE);
									} else {
										countdownRow.setVisibility(View.VISIBLE);
									}
								}
							} catch (Exception e) { }
							break;
						}
					}
				} catch (Exception e) { }
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		try {
			for (int i = 0; i < timeoutValues.length; i++) {
				// A bundle without SETT_TIMEOUT reads as 0 and selects the first entry.
				int thisSetting = settingsBundle.getInt("SETT_TIMEOUT", 0);
				if (timeoutValues[i] == thisSetting) {
					timeoutSpinner.setSelection(i);
					break;
				}

			}
		} catch (Exception e) { }

		buttonsLayout.addView(timeoutLayout);
		// Initial visibility must be set from the saved action here because the action listener
		// skips its first call.
		if (!doWhat.equals("screenshot")) {
			timeoutLayout.setVisibility(View.GONE);
		}
		

		//Countdown switch
		countdownRow = LayoutInflater.from(this).inflate(R.layout.part_textviewswitch2, buttonsLayout, false);
		TextView textView1 = (TextView) countdownRow.findViewById(R.id.Text01);
		textView1.setText(R.string.countdown);		
		
		final Switch switch1 = (Switch) countdownRow.findViewById(R.id.Switch01);
		// The countdown defaults to on when the bundle lacks the key.
		boolean switchVal = settingsBundle.getBoolean("SETT_TIMEOUT_COUNTDOWN", true);
		switch1.setChecked(switchVal);
					
		timeoutLayout.addView(countdownRow);
		countdownSwitch=switch1;
		
		try {
			// Hidden for a zero delay, matching what the timeout listener does on later changes.
			if (settingsBundle.getInt("SETT_TIMEOUT", 0) == 0) {
				countdownRow.setVisibility(View.GONE);
			}
		} catch (Exception e) { }
	}

		
		// Set only after every child is added, with mainLayout holding the scroll view and all
		// widgets.
		this.setContentView(mainLayout);
				
	}

	// On back pressed
	@Override
	public void onBackPressed() {
		// Back leaves without a settings bundle, reported as RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	// On options item menu selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean  retVal;
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				retVal = true;
				break;
			case 1:
				// Save returns the selected settings and a blurb describing them

				final Bundle returnBundle = new Bundle();
				// Without the timeout widgets, SETT_TIMEOUT is saved as 0 and
				// SETT_TIMEOUT_COUNTDOWN as true.
				returnBundle.putInt("CUSTOM_VERSION", 1);
				returnBundle.putString("SETT_DOWHAT", actionValues[actionSpinner.getSelectedItemPosition()]);
				returnBundle.putBoolean("SETT_TIMEOUT_COUNTDOWN", countdownSwitch == null || countdownSwitch.isChecked());
				returnBundle.putInt("SETT_TIMEOUT", this.timeoutSpinner == null ? 0 : this.timeoutValues[this.timeoutSpinner.getSelectedItemPosition()]);

				final Intent returnIntent = new Intent();
				returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", returnBundle);

				// The summary names the delay only for a screenshot with a delay above 0. A delay
				// of 1 uses the singular unit string; e.g. 30 appends a new line with the timeout
				// label, "30" and the plural unit.
				if ((actionValues[actionSpinner.getSelectedItemPosition()].equals("screenshot")) && this.timeoutSpinner != null && (this.timeoutValues[this.timeoutSpinner.getSelectedItemPosition()] > 0)) {
					String countdownText = "";
					// countdownSwitch is set whenever timeoutSpinner is, since both come from the
					// method-1 branch of onCreate.
					if (countdownSwitch.isChecked()) {
						countdownText = "\n" + getString(R.string.countdown);
					}
				   String timeoutString = "";
				    if (this.timeoutValues[this.timeoutSpinner.getSelectedItemPosition()]==1) {				    	
				    	timeoutString = "\n" + getString(R.string.timeout) + " " + this.timeoutValues[this.timeoutSpinner.getSelectedItemPosition()] + " " + getString(R.string.second);
				    } else {
				    	timeoutString = "\n" + getString(R.string.timeout) + " " + this.timeoutValues[this.timeoutSpinner.getSelectedItemPosition()] + " " + getString(R.string.seconds);					   
				    }
					returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", this.actionLabels[actionSpinner.getSelectedItemPosition()] + timeoutString + countdownText);
				} else {
					returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", this.actionLabels[actionSpinner.getSelectedItemPosition()]);
				}
				setResult(RESULT_OK, returnIntent);
				finish();
				retVal = true;
				break;
			case 2:
				// Cancel
				setResult(RESULT_CANCELED);
				finish();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception e) {
			// Any exception while handling an item falls back to default handling, and no result
			// is set here.
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	// Create the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Items 1 and 2 are removed first because onPrepareOptionsMenu calls this again;
			// otherwise each preparation would add duplicates.
			menu.removeItem(1);
			menu.removeItem(2);
			MenuItem item1 = menu.add(0, 1, 0, R.string.save).setIcon(R.drawable.ic_action_accept_dark);
			item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			MenuItem item2 = menu.add(0, 2, 0, R.string.cancel).setIcon(R.drawable.ic_action_cancel_dark);
			item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} catch (Exception e) { }
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds Save and Cancel each time the menu is prepared, relying on the removal at the
		// start of onCreateOptionsMenu.
		return onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		try {
			// Clears the references set in onCreate before the activity goes away.
			prefs = null;
		} catch (Exception e1) { } catch (Error e1) { }
		try {
			layoutFactory = null;
		} catch (Exception e1) { } catch (Error e1) { }
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
