/*
 * On any broadcast it receives, starts serviceAll if the sett_startonboot preference is true. It
 * then aborts the broadcast, so later receivers of an ordered broadcast do not get it, even if
 * starting the service failed.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class listenerEmptyBoot extends BroadcastReceiver {

	PrefsHelper settings;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			settings = new PrefsHelper(context);
			if (settings.getBoolean("sett_startonboot", false)) {
				try {
					context.startService(new Intent(context, serviceAll.class));
				} catch (Exception e) {}
				this.abortBroadcast();
			}
		} catch (Exception e) {	}
	}
	
}
