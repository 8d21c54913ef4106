/*
 * Shows a prompt offering ad removal, with a button that opens the paid package through
 * ReviewLauncher. While UnlockUtils.isUnlocked returns true, the prompt also offers a second
 * dialog where the user enters a code and an email. Confirming that dialog starts a VerifyTask on
 * a new thread. The task reads codeField, emailField, prefs and context from this object, stores
 * data and response back into it, and reports through VerifyCallback. On success the callback
 * writes the libss4 file that isUnlocked later compares. Every outcome hides the progress
 * indicator and posts a toast through handler, which is created in the click callback on the UI
 * thread.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU.unlock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;

import us.zalrino.androidscreenshot.screenshotwindows.capture.LayoutFactory;
import us.zalrino.androidscreenshot.screenshotwindows.capture.PrefsHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.ProgressHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.R;
import us.zalrino.androidscreenshot.screenshotwindows.capture.ScreenshotUtils;

public final class UnlockDialog {
	LayoutFactory layoutHelper = new LayoutFactory();

	/**
	 * Created when the code button is clicked; the worker thread posts its toasts through it.
	 */
	public Handler handler;
	/**
	 * Progress indicator shown by setBusy(true) before verification starts and hidden on every
	 * callback outcome.
	 */
	ProgressHelper adsHelper;
	Dialog unlockDialog, promptDialog;
	EditText codeField, emailField;

	PrefsHelper prefs = null;
	Context context = null;

	Thread verifyThread = null;

	/**
	 * Filled by VerifyTask from the first server reply and kept, so later verifications skip that
	 * first request.
	 */
	JSONObject data = null;
	String dataText = "";

	/**
	 * Last parsed server reply; each VerifyTask request overwrites it.
	 */
	JSONObject response = null;

	public final void show(Context context_) {
		// The appbuy1_temp prefs hold lastshown, startedinbetween and didclickbuy; if this setup
		// throws, nothing is shown.
		try { context = context_; prefs = new PrefsHelper(context, "appbuy1_temp"); } catch (Exception e) { return; }

		// Returns when isUnlocked is false, meaning the unlock file already matches; if the check
		// throws, the prompt still shows.
		try { if (!UnlockUtils.isUnlocked(context)) return; } catch (Exception e) {}
		try {
			prefs.putLong("lastshown", System.currentTimeMillis());
			prefs.putInt("startedinbetween", 0);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.remove_ads);

			builder.setMessage(ScreenshotUtils.replacePlaceholders(context, context.getString(R.string.appbuy_removeads_txt)) + " " + ScreenshotUtils.replacePlaceholders(context, context.getString(R.string.for_questions_you_can_always_contact_us_at)));

			builder.setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	try { prefs.putBoolean("didclickbuy", true); } catch (Exception e) {}
		    	// Opens the paid package id, then closes the prompt. promptDialog is assigned by
		    	// builder.show below, before any click can arrive.
		    	try { ReviewLauncher.launch(context, UnlockUtils.getPackageId(context, "paid")); } catch (Exception e) {}
		    	try { promptDialog.dismiss(); } catch (Exception e) {}
		    }
		  });
			builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	try { promptDialog.dismiss(); } catch (Exception e) {}
		    }
		  });
			// Holds here unless the earlier check threw, since a false result already returned.
			if (UnlockUtils.isUnlocked(context)) {
			builder.setNeutralButton(R.string.unlock_code, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// Captured so the nested listeners reach this instance's fields rather than the
				// DialogInterface.
				final UnlockDialog dialog = UnlockDialog.this;
				try { dialog.handler = new Handler(); } catch (Exception e) {} catch (Error e) {}
				try {
				dialog.adsHelper = new ProgressHelper(dialog.context);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
				builder.setTitle(R.string.unlock_code);
				
				LinearLayout ll1 = dialog.layoutHelper.createVerticalLayout(dialog.context);
				ll1.setGravity(Gravity.CENTER);
				
				LayoutInflater inflater = LayoutInflater.from(dialog.context);
				
				// The same row layout is inflated twice, and each findViewById searches only its
				// own row, so the shared TextView01 and EditText01 ids do not collide.
				View view1 = inflater.inflate(R.layout.part_textviewedittext1, ll1, false);
				TextView text1 = (TextView) view1.findViewById(R.id.TextView01);
				text1.setText(R.string.code);
				dialog.codeField = (EditText) view1.findViewById(R.id.EditText01);
				ll1.addView(view1);
				
				View view2 = inflater.inflate(R.layout.part_textviewedittext1, ll1, false);
				TextView text2 = (TextView) view2.findViewById(R.id.TextView01);
				text2.setText(R.string.email);
				dialog.emailField = (EditText) view2.findViewById(R.id.EditText01);
				ll1.addView(view2);
				
				ll1.setPadding(ScreenshotUtils.dpToPx(dialog.context, 5), 0, ScreenshotUtils.dpToPx(dialog.context, 5), 0);
				
				builder.setView(ll1);
				 
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog__, int which) {
					try {
						// A blank code, after trimming, only shows a toast and starts no request;
						// the email is not checked.
						if (dialog.codeField.getText().toString().trim().equals("")) {
							dialog.handler.post(new Runnable() { public void run() { try { Toast.makeText(dialog.context, dialog.context.getString(R.string.not_allowed_) + " " + dialog.context.getString(R.string.try_again_), Toast.LENGTH_LONG).show(); } catch (Exception e) {} catch (Error e) {} } });
							return;
						}
						// Progress shows before the thread starts, and each callback path hides it
						// again.
						dialog.setBusy(true);
						VerifyCallback callback = new VerifyCallback() {
							public void onNoConnection() {
								try {
									dialog.setBusy(false);
									dialog.handler.post(new Runnable() { public void run() { try { Toast.makeText(dialog.context, dialog.context.getString(R.string.no_internet_connection_found_) + " " + dialog.context.getString(R.string.try_again_), Toast.LENGTH_LONG).show(); } catch (Exception e) {} catch (Error e) {} } });
								} catch (Exception e) {} catch (Error e) {}
							}
							public void onVerified() {
								// write the unlock file derived from the stored unique id
								try {
									// Creates files/libss4 if it is missing, then overwrites it
									// with a value built from unique_id_gen.
									File inputFile = new File(dialog.context.getFilesDir() + "/libss4");
									if(!inputFile.exists()) inputFile.createNewFile();
									String allowedText__ = new PrefsHelper(dialog.context).getString("unique_id_gen", "");
									String outputText__ = allowedText__;
									
									// Output is 3 random chars + id chars 5–8 + chars 12–16 + "ds"
									// + char 1 + 2 random chars, so 3+4+5+2+1+2 = 17 chars whose
									// middle 12 isUnlocked compares. An id of 11 to 16 chars makes
									// substring(12, 17) throw, which the catch routes to onFailed.
									// An id of 10 chars or fewer is written unchanged.
									if (outputText__.length() > 10) {
									outputText__ = ScreenshotUtils.randomAlphanumeric(3) + outputText__.substring(5, 9) + outputText__.substring(12, 17) + "ds" + outputText__.substring(1, 2) + ScreenshotUtils.randomAlphanumeric(2);
									} else {
										outputText__ = allowedText__;
									}
									
									// FileWriter replaces any earlier contents of the file.
									FileWriter out = new FileWriter(inputFile.getPath());
									out.write(outputText__);
									out.close();
								} catch (Exception e) { try { onFailed(); } catch (Exception e1) {} catch (Error e1) {} return; } catch (Error e) { try { onFailed(); } catch (Exception e1) {} catch (Error e1) {} return; }
									
								try {
									dialog.setBusy(false);
									dialog.handler.post(new Runnable() { public void run() { try { Toast.makeText(dialog.context, dialog.context.getString(R.string.allowed_) + " " + dialog.context.getString(R.string.please_restart_the_app_), Toast.LENGTH_LONG).show(); } catch (Exception e) {} catch (Error e) {} } });
								} catch (Exception e) {} catch (Error e) {}
							}
							public void onFailed() {
								try {
									dialog.setBusy(false);
									dialog.handler.post(new Runnable() { public void run() { try { Toast.makeText(dialog.context, dialog.context.getString(R.string.not_allowed_) + " " + dialog.context.getString(R.string.try_again_), Toast.LENGTH_LONG).show(); } catch (Exception e) {} catch (Error e) {} } });
								} catch (Exception e) {} catch (Error e) {}
							}
						};
						
						// The type "verify" makes VerifyTask send the code and email. Each OK
						// press starts a new thread, and earlier threads are not stopped.
						dialog.verifyThread = new Thread(new VerifyTask(UnlockDialog.this, callback, "verify"));
						dialog.verifyThread.start();
					} catch (Exception e) {} catch (Error e) {}
				}
			  });
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog__, int which) {
			    	try {
						dialog.unlockDialog.dismiss();
					} catch (Exception e) {} catch (Error e) {}
				}
			  });
				// Kept so the Close button can dismiss this dialog.
				dialog.unlockDialog = builder.show();
				} catch (Exception e) {} catch (Error e) {}
			} });
			}
			promptDialog = builder.show();
		} catch (Exception e) {}
	}

	/**
	 * adsHelper exists only after the code dialog is opened; before that the call throws and the
	 * catch ignores it.
	 */
	final void setBusy(boolean value) {
		try {
			if (value == true) adsHelper.show();
			else adsHelper.dismiss();
		} catch (Exception e) {} catch (Error e) {}
	}

/**
 * VerifyTask calls these on its worker thread, so implementations post any UI work through
 * handler.
 */
public interface VerifyCallback {
public void onVerified();
public void onFailed();
public void onNoConnection();
}
}
