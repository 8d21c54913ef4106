/*
 * On any broadcast, if the sett_power_enable preference is on and serviceAll is already running,
 * sends it a normal take request tagged "power". Unlike the camera-button receiver, it never
 * aborts the broadcast, and it also swallows Errors from startService.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class listenerEmptyPower extends BroadcastReceiver {

	PrefsHelper settings;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			settings = new PrefsHelper(context);
			if (settings.getBoolean("sett_power_enable", false)) {
				if (ScreenshotUtils.isServiceRunning(context)) {
					try {
						Intent startintent = new Intent(context, serviceAll.class);
						startintent.putExtra("req_from", "power");
						startintent.putExtra("when", "normal");
						startintent.putExtra("type", "take");
						context.startService(startintent);
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
}
