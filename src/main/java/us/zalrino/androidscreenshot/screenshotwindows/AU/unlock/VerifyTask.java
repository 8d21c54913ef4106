/*
 * Worker-thread body that checks an unlock code in two posts. If the dialog has no cached data, it
 * first fetches a JSON document whose "data" object gives the endpoint. It then posts app, device
 * and entered details to the URL under v1getunlockcodes. A result starting with err_connection
 * goes to onNoConnection, a status of "ok" goes to onVerified, and anything else, including any
 * exception, ends in onFailed. Fields of UnlockDialog are read and written directly, with no
 * synchronization.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU.unlock;

import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import us.zalrino.androidscreenshot.screenshotwindows.capture.HttpHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.PrefsHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.R;

final class VerifyTask implements Runnable
{
	final UnlockDialog dialog;
	/**
	 * Chooses the form fields: "list" sends the stored email, and "verify" sends the code and
	 * email typed into the dialog.
	 */
	private final String type;
	private final UnlockDialog.VerifyCallback callback;

	VerifyTask(UnlockDialog dialog_, UnlockDialog.VerifyCallback callback_, String type_)
	{
		dialog = dialog_;
		callback = callback_;
		type = type_;
	}

@Override
public void run()
{
	try {
		// Only the first run fetches this; later runs reuse dialog.data.
		if (dialog.data == null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// Posts an empty form.
			String result = HttpHelper.postForm(nameValuePairs, "http://www.vendor.example/ext_api/android/" + dialog.context.getResources().getString(R.string.web_unique) + "/data_locations.html");

			// connection failed
					if (result.startsWith("err_connection")) {callback.onNoConnection();return;}

			// If parsing fails, response keeps its earlier value; on a first attempt that is null,
			// so onFailed runs.
			try {dialog.response = new JSONObject(result);} catch (Exception e) {}
			if (dialog.response == null) {callback.onFailed();return;}
			if (!dialog.response.getString("status").equals("ok")) {callback.onFailed();return;}
			// Throws if "data" is absent, and the outer catch turns that into onFailed.
			dialog.data = dialog.response.getJSONObject("data");
			dialog.dataText = dialog.data.toString();
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		// ADD THE MORE INFO TYPE ITEMS
		nameValuePairs.add(new BasicNameValuePair("val_appnameshort", ("current".equals("paid") ? dialog.context.getResources().getString(R.string.app_name_short_paid) : ("current".equals("free") ? dialog.context.getResources().getString(R.string.app_name_short) : dialog.context.getResources().getString(R.string.app_name_short)))));
		nameValuePairs.add(new BasicNameValuePair("val_platform", "android"));
		nameValuePairs.add(new BasicNameValuePair("val_market", "play"));
		// "current" falls through to the free title in getAppTitle.
		nameValuePairs.add(new BasicNameValuePair("val_appname", UnlockUtils.getAppTitle(dialog.context, "current")));
		nameValuePairs.add(new BasicNameValuePair("packagename", dialog.context.getApplicationContext().getPackageName()));
		nameValuePairs.add(new BasicNameValuePair("val_unique_id", dialog.context.getResources().getString(R.string.normal_unique)));
		// Each optional field has its own try, so a failure leaves out only that pair.
		if (true){try {nameValuePairs.add(new BasicNameValuePair("versionname", new StringBuilder(String.valueOf(dialog.context.getPackageManager().getPackageInfo(dialog.context.getPackageName(), 0).versionName)).toString()));} catch (Exception e) {} catch (Error e) {}}
		if (true){try {nameValuePairs.add(new BasicNameValuePair("versioncode", new StringBuilder(String.valueOf(dialog.context.getPackageManager().getPackageInfo(dialog.context.getPackageName(), 0).versionCode)).toString()));} catch (Exception e) {} catch (Error e) {}}
		if (true){try {nameValuePairs.add(new BasicNameValuePair("started_app", new StringBuilder(String.valueOf(new PrefsHelper(dialog.context).getInt("started_app", 0))).toString()));} catch (Exception e) {} catch (Error e) {}}
		if (true){try {nameValuePairs.add(new BasicNameValuePair("system_sdk", new StringBuilder(String.valueOf(Build.VERSION.SDK_INT)).toString()));} catch (Exception e) {} catch (Error e) {}}
		// DEVICE UNIQUE ID
		String android_id_1 = Settings.Secure.getString(dialog.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		nameValuePairs.add(new BasicNameValuePair("uniqueid_device_1", android_id_1));
		
		nameValuePairs.add(new BasicNameValuePair("type_1", type));
		
		// Any other type sends neither code nor email.
		if (type.equals("list")) {
			String email = dialog.prefs.getString("inapp_email_1", "");
			nameValuePairs.add(new BasicNameValuePair("email_1", email));
		} else if (type.equals("verify")) {
			// Both values are read when the request is built, on this worker thread.
			String code = dialog.codeField.getText().toString().trim();
			nameValuePairs.add(new BasicNameValuePair("code_1", code));
			String email = dialog.emailField.getText().toString().trim();
			nameValuePairs.add(new BasicNameValuePair("email_1", email));
		}

		// verify details
		String result = HttpHelper.postForm(nameValuePairs, dialog.data.getString("v1getunlockcodes"));

		// connection failed
		if (result.startsWith("err_connection")) {callback.onNoConnection();return;}

		String result3 = ">" + result + "<";

		// response
		dialog.response = null;
		// Cleared first so that a reply kept from the first request cannot pass the status check.
		try {dialog.response = new JSONObject(result);} catch (Exception e) {}
		if (dialog.response == null) {callback.onFailed();return;}

		// getString throws if "status" is missing, and the outer catch then calls onFailed.
		if (!dialog.response.getString("status").equals("ok")) {callback.onFailed();return;}
		callback.onVerified();
		return;
	} catch (Exception e) {} catch (Error e) {}
	// Reached only after an exception, since every other path returns.
	try {callback.onFailed();} catch (Exception e) {} catch (Error e) {}
}
}
