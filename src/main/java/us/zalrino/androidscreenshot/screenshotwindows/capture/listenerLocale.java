/*
 * Handles the plugin fire-setting action and ignores every other action. It reads the SETT_DOWHAT
 * entry of the bundle extra, then starts, stops or toggles serviceAll. By default it asks the
 * service to take a screenshot using the bundle's timeout settings.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class listenerLocale extends BroadcastReceiver {

	Bundle bundle;
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	try{
    		if (! "com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
            {
                return;
            }
    		if (intent.getExtras() != null){
    			try{
    				bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
    			}catch(Exception e){}
    		}
    		// Without a bundle the defaults apply: the action becomes screenshot, the timeout 0
    		// and the countdown true.
    		if (bundle == null) {
    			bundle = new Bundle();
    		}
    		String dowhat = bundle.getString("SETT_DOWHAT");
    		if (dowhat == null) {
    			dowhat = "screenshot";
    		}
    		if (dowhat.equals("startservice")) {
    			context.startService(new Intent(context, serviceAll.class));
    		}else if (dowhat.equals("stopservice")) {
                context.stopService(new Intent(context, serviceAll.class));
    		}else if (dowhat.equals("switchservice")) {
    			// Toggling depends on whether serviceAll is running at the moment the broadcast
    			// arrives.
    			if (ScreenshotUtils.isServiceRunning(context)){
    				context.stopService(new Intent(context, serviceAll.class));
    			}else{
    				context.startService(new Intent(context, serviceAll.class));
    			}
    		}else{
        		// Any value other than the three service commands, including a missing one, ends
        		// here as a capture request.
        		try{
        			Intent takescr = new Intent(context, serviceAll.class);
        			takescr.putExtra("req_from", "locale");
        			takescr.putExtra("when", "normal");
        			takescr.putExtra("type", "take");
        			takescr.putExtra("timeout", bundle.getInt("SETT_TIMEOUT", 0));
        			takescr.putExtra("timeout_countdown", bundle.getBoolean("SETT_TIMEOUT_COUNTDOWN", true));
	    			context.startService(takescr);
	    		}catch(Exception e){} catch(Error e){}	
    		}
		}catch(Exception e){} 
    }
	
}
