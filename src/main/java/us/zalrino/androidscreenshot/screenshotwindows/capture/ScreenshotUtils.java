/*
 * Stateless static helpers for the capture code. They shape strings (names, placeholders, titles,
 * padding, timestamps) and probe the Android environment: sensors, camera, packages, activities,
 * services and database support. A few cover the UI: a dialog and file-type icons. Most methods
 * swallow exceptions and return a fixed fallback, which each sets in its first line, so callers
 * get a value instead of an exception. No state is shared; the placeholder and service checks rely
 * on UnlockUtils for app-specific names.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.ReviewLauncher;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

public final class ScreenshotUtils {

	/**
	 * Removes every space character, but not tabs or other whitespace, then lowercases in the
	 * default locale, e.g. "My App" becomes "myapp"; a null name throws.
	 */
	@SuppressLint("DefaultLocale")
	public static String normalizeName(String name) {
		return name.replace(" ", "").toLowerCase();
	}
	
	/**
	 * Each character of values is equally likely, so the digits, which appear more than once
	 * there, come up more often than letters. A count of zero gives an empty string. A negative
	 * count makes the StringBuilder constructor throw, which is caught and also gives an empty
	 * string.
	 */
	public static String randomAlphanumeric(int count){
		String ret = "";
		try{
			Random r = new Random();
			StringBuilder strgBuff = new StringBuilder(count);
			String values="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890";
			for(int i=0;i<count;i++){
				strgBuff.append(values.charAt(r.nextInt(values.length())));
		    }
			ret = strgBuff.toString();	
		}catch(Exception e){} catch(Error e){}
		return ret;
	}
	
	/**
	 * Returns the DATA column of the first row of a media query on the URI. A null cursor or an
	 * empty result throws inside the try and leaves the empty string. The finally block closes any
	 * cursor that was opened.
	 */
	public static String getPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		String path = "";
		try{
		  String[] proj = { MediaStore.Images.Media.DATA };
		  cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
		  int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		  cursor.moveToFirst();
		  path = cursor.getString(column_index);
		}catch(Exception e){
		}catch(Error e){}finally{
			if (cursor != null){
				try{
					cursor.close();
				}catch(Exception e2){}	
			}
		}
		return path;
	}	
	
    /**
     * Reads the number after a "noroot" or "root" prefix, e.g. "noroot15" gives 15 and "root7"
     * gives 7. Any other prefix, a non-numeric tail or null gives 0. A "noroot" value that fails
     * to parse also stays 0, since it cannot start with "root" as well.
     */
    public static int parseRootValue(String what){
    	int ret = 0;
    	try{
    		boolean noroot = true;
    		try{
	    		if (what.startsWith("noroot")) {
					ret = Integer.parseInt(what.substring("noroot".length(), what.length()));
					noroot = false;
				}
    		}catch (Exception e) {
    		}
    		if (noroot && what.startsWith("root")) {
    			ret = Integer.parseInt(what.substring("root".length(), what.length()));
    		} 
    	}catch(Exception e){} catch(Error e){}
		return ret;
    }
    
    /**
     * True only for text starting with "root"; "noroot…", any other text and null (caught) give
     * false.
     */
    public static boolean isRootMode(String what){
    	boolean root = false;
    	try{
    		if (what.startsWith("noroot")) {
    			root = false;
    		} else if (what.startsWith("root")) {
				root = true;
			}
    	}catch(Exception e){} catch(Error e){}
		return root;
    }

    /**
     * Tokens are replaced one after another. "%appname%" cannot match inside "%appnamepaid%",
     * because it needs a percent sign right after "appname". If a lookup throws, the replacements
     * made so far are kept and later tokens stay as they are. A null input returns null.
     */
    public static String replacePlaceholders(Context context, String what){
    	String str = what;
    	try{
	    	str = str.replace("%appname%",  UnlockUtils.getAppTitle(context, "current"));
	    	str = str.replace("%appnamepaid%",  UnlockUtils.getAppTitle(context, "paid"));
			str = str.replace("%email%", UnlockUtils.getContactEmail(context));
			str = str.replace("%appstore%", ReviewLauncher.getAppStore());
			str = str.replace("%short_ok%", context.getString(R.string.ok));
			str = str.replace("%short_auto%", context.getString(R.string.auto));
			str = str.replace("%detect%", context.getString(R.string.detect));
			str = str.replace("%short_settings%", context.getString(R.string.settings));
			str = str.replace("%short_screenshot_adjustments%", context.getString(R.string.screenshot_adjustments));
			str = str.replace("%powerbutton%", context.getString(R.string.power_button));
			str = str.replace("%volumedownbutton%", context.getString(R.string.volumedown_button));
			str = str.replace("%homebutton%", context.getString(R.string.home_button));
    	}catch(Exception e){} catch(Error e){}
		return str;
    }
    
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel, e.g. 10 dp at density 1.5 gives
	 * 15, and 3 dp gives (4.5 + 0.5) = 5. If the metrics cannot be read, dp is returned unchanged.
	 */
	public static int dpToPx(Context context, int dp) {
	    int px = dp;
	    try{
	    	DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		    px = (int) ((dp * displayMetrics.density) + 0.5f);
	    }catch(Exception e){}
	    return px;
	}
	
	/**
	 * False when the sensor service or a default accelerometer is missing, or when the lookup
	 * throws.
	 */
	public static boolean hasAccelerometer(Context context) {
		try  {
			final SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			final Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null){
				return true;
			}
		}catch(Exception e){}
		return false;
	}
	
    /**
     * From API 17 on, a device without the standard camera feature is also checked for the
     * any-camera feature. Because hasSystemFeature answers true on failure, a failing package
     * manager makes this true.
     */
    public static boolean hasCamera(Context context) {
    	boolean hasCamera = false;
    	try{
	    	if (hasSystemFeature(context, PackageManager.FEATURE_CAMERA)) {
	    		hasCamera = true;
	    	}else{
	    		if ((int)Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                hasCamera = hasSystemFeature(context, "android.hardware.camera.any");
	    		}
	    	}
    	}catch(Exception e){}
    	return hasCamera;
    }
    
    // Assumes the feature is present when the check itself fails
    private static boolean hasSystemFeature(Context context, String what){
    	boolean ret = true;
    	try{
    		ret = context.getPackageManager().hasSystemFeature(what);
    	}catch(Exception e){}
    	return ret;
    }
    
    /**
     * getPackageInfo throws for an unknown package, so reaching the next line proves the package
     * exists; any failure reads as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename){
    	boolean found = false;
    	try{
    		context.getPackageManager().getPackageInfo(packagename, 0);
    		found = true;
    	}catch(Exception e){}
    	return found;
    }
    
    /**
     * Resolves an explicit intent for this action and component against default-category
     * activities; one match is enough.
     */
    public static boolean isActivityAvailable(Context context, String action, String packagename, String classname) {
    	boolean found = false;
        try{
        	final PackageManager packageManager = context.getPackageManager();
        	final Intent intent = new Intent(action);
        	intent.setClassName(packagename, classname);
        	List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        	if (list.size() > 0){
        		found = true;
        	}
        }catch(Exception e){}   	
    	return found;
    }
    
    /**
     * Same explicit-intent lookup as isActivityAvailable, but against services.
     */
    public static boolean isServiceAvailable(Context context, String action, String packagename, String classname) {
    	boolean found = false;
        try{
        	final PackageManager packageManager = context.getPackageManager();
        	final Intent intent = new Intent(action);
        	intent.setClassName(packagename, classname);
        	List<ResolveInfo> list = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        	if (list.size() > 0){
        		found = true;
        	}
        }catch(Exception e){}   	
    	return found;
    }
    
	/**
	 * Looks through all running services for a class named this app's package id plus
	 * ".serviceAll". The broadcast receivers use this to send capture requests only to a live
	 * service.
	 */
	public static boolean isServiceRunning(Context context){
		boolean ret = false;
		try{
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		    	final String ownServiceName = UnlockUtils.getPackageId(context, "current") + ".serviceAll";
		    	final String runningServiceName = service.service.getClassName();
		        if (ownServiceName.equals(runningServiceName)) {
		        	ret = true;
		        	break;
		        }
		    }
		}catch(Exception e){
		}
		return ret;
	}
		
    /**
     * Null, the text "null", empty text or fewer than 3 characters give "". Anything else gets a
     * leading space and a capitalised first letter, e.g. "screen" becomes " Screen". Results of 40
     * or more characters, counting that space, are cut to 37 plus "...", which makes exactly 40.
     */
    public static String formatTitle(String title){
    	String ret = "";
    	try{
    		ret = title;
	    	if (ret != null){
	    		if (!ret.equals("null")){
		    		if (!ret.equals("")){
		    			if (ret.length()>=3 ){
		    				try{
		    					ret = " " + Character.toUpperCase(ret.charAt(0)) + ret.substring(1);
		    				}catch(Exception e){}
		    			}else{
		    				ret = "";
		    			}
		    		}else{
		    			ret = "";
		    		}
	    		}else{
	    			ret = "";
	    		}
	    	}else{
	    		ret = "";
	    	}
	    	try{
		    	if (ret.length() >= 40){
		    		ret = ret.substring(0, 37) + "...";
		    	}
	    	}catch(Exception e){}
    	}catch(Exception e){ret = title;}
    	return ret;
    }
    
    /**
     * Shows a cancelable alert with a single OK button whose listener is empty, so pressing it
     * only dismisses the dialog; failures while building or showing it are swallowed.
     */
    public static void showDialog(Context context, String title, String msg){
    	try{
    		new AlertDialog.Builder(context)
    	    .setTitle(title)
    	    .setMessage(msg)
    	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {}
    	    })
    	    .setCancelable(true)
    	    .create().show();	
    	}catch(Exception e){}
    }
    
    /**
     * The literal name "folder" gets the folder icon. Otherwise the case-sensitive text from the
     * last dot picks the icon, and ".tar" shares the rar icon. Names with no dot or only a leading
     * dot, such as ".png", and upper-case extensions like "a.PNG" get the blank icon.
     */
    public static int getFileIconResource(String filename){
    	int ret = R.drawable._blank;
    	try{
    		if (filename.equals("folder")){
    			ret = R.drawable.folder;
    		}else{
	        	String ext = "";
	        	int extindex = filename.lastIndexOf('.');
	        	if (extindex > 0){
	        		ext = filename.substring(extindex);	
	        	}
	        	if (ext.equals(".bmp")){
	        		ret = R.drawable.bmp;
	        	}else if (ext.equals(".dat")){
	        		ret = R.drawable.dat;
	        	}else if (ext.equals(".eps")){
	        		ret = R.drawable.eps;
	        	}else if (ext.equals(".gif")){
	        		ret = R.drawable.gif;
	        	}else if (ext.equals(".jpg") || ext.equals(".jpeg")){
	        		ret = R.drawable.jpg;
	        	}else if (ext.equals(".png")){
	        		ret = R.drawable.png;
	        	}else if (ext.equals(".rar")){
	        		ret = R.drawable.rar;
	        	}else if (ext.equals(".tar")){
	        		ret = R.drawable.rar;
	        	}else if (ext.equals(".tga")){
	        		ret = R.drawable.tga;
	        	}else if (ext.equals(".tiff")){
	        		ret = R.drawable.tiff;
	        	}else if (ext.equals(".zip")){
	        		ret = R.drawable.zip;
	        	}
    		}
    	}catch(Exception e){}
    	return ret;		
    }
    
	/**
	 * Opens or creates the private webviewCache.db and closes it at once, leaving the file in
	 * place; any Throwable, errors included, gives false.
	 */
	private static boolean canCreateDatabase(Context context){
		boolean ret = false;
		try{
			SQLiteDatabase db = context.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
			if (db != null){
				db.close();
				ret = true;
			}
		}catch(Throwable e){}
		return ret;
	}
	
	// Before API 11 a database is only usable if one can actually be created
	public static boolean canUseDatabase(Context context){
		boolean usedatabase = true;
		// From API 11 on, this returns true without opening anything.
		if ((int)Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			if (!canCreateDatabase(context)){
				usedatabase = false;
			}
		}
		return usedatabase;
	}
	
	/**
	 * Formats epoch milliseconds in the default time zone on a 24-hour clock; if formatting fails,
	 * the raw number is returned as text.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimestamp(long timestamp){
		String ret = timestamp + "";
		try{
			final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timestamp);
			ret = dateFormatter.format(cal.getTime());
		}catch(Exception e){}
		return ret;
	}
	
	/**
	 * Prepends padStr until the length is at least length, so a longer pad can overshoot, e.g.
	 * ("7", "ab", 4) gives "ab7" and then "abab7" (5 characters). A null str is returned as null.
	 */
	public static String padLeft(String str, String padStr, int length){
    	try{
    		while(true){
	    		if (str.length() < length){
	    			str = padStr + str;
	    		}else{
	    			break;
	    		}
    		}
    	}catch(Exception e){}
    	return str;
    }
	
}
