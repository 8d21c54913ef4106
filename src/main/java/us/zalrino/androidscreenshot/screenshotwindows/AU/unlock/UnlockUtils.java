/*
 * Resource lookups and the unlock check. The lookups map "paid" to the paid strings and any other
 * name to the free ones. isUnlocked rebuilds a 12-character key from the unique_id_gen preference
 * and compares it with the middle of the libss4 file that UnlockDialog writes.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU.unlock;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import us.zalrino.androidscreenshot.screenshotwindows.capture.PrefsHelper;
import us.zalrino.androidscreenshot.screenshotwindows.capture.R;

public final class UnlockUtils {

/**
 * Any name other than "paid" gets the free title, including the "current" that VerifyTask passes.
 */
public static String getAppTitle(Context context, String app_name) {
String ret_ = context.getResources().getString(R.string.screenshot_easy);
if(app_name.equals("paid")) ret_ = context.getResources().getString(R.string.screenshot_easy_pro);
else if(app_name.equals("free")) ret_ = context.getResources().getString(R.string.screenshot_easy);
return ret_;
}

public static String getPackageId(Context context, String app_name) {
String ret_ = context.getResources().getString(R.string.package_name);
if(app_name.equals("paid")) ret_ = context.getResources().getString(R.string.package_name_paid);
else if(app_name.equals("free")) ret_ = context.getResources().getString(R.string.package_name);
return ret_;
}

public static String getContactEmail(Context context) {
return context.getResources().getString(R.string.contact_email_android);
}

// returns false once the unlock file matches the stored unique id, true otherwise
public static boolean isUnlocked(Context context) {
	// Starts true, and a missing file, a short id, a read error or a mismatch all leave it true.
	boolean ret_ = true;
	try {
	String inputFileLoc = context.getFilesDir() + "/libss4";
	if(inputFileLoc != null && !inputFileLoc.equals("")) {
	
	File inputFile = new File(inputFileLoc);
	if(inputFile.exists()) {
	
	
	String allowedText__ = new PrefsHelper(context).getString("unique_id_gen", "").trim();
	// Needs more than 17 chars. The key is chars 5–8, 12–16, "ds" and char 1, which is 4+5+2+1 =
	// 12 chars.
	if(allowedText__.length() > 17) {
	allowedText__ = allowedText__.substring(5, 9) + allowedText__.substring(12, 17) + "ds" + allowedText__.substring(1, 2);
	String line = ""; BufferedReader in = new BufferedReader(new FileReader(inputFile));
	String inputText__ = "";
	// Trims each line and joins them with no separator.
	while((line = in.readLine()) != null) {inputText__ += line.trim();}
	try{in.close();} catch (Exception e) {} catch (Error e) {}

	inputText__ = inputText__.trim();
	// Drops the first 3 and last 2 characters, the random padding, so a 17-char file leaves 12
	// chars to compare with the key.
	if(inputText__.length() > 10 && inputText__.substring(3, inputText__.length() - 2).trim().equals(allowedText__.trim())) ret_ = false;
	}
	}
	}
	} catch (Exception e) {} catch (Error e) {}
	return ret_;
	}
}
