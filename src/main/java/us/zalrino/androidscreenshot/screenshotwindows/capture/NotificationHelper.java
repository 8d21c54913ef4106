/*
 * Builds a notification with the app's own icon, the given text and intent, and a title only when
 * the title is non-empty; any failure, such as a null title, yields null instead.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationHelper
{
  public static Notification buildNotification(Context x, PendingIntent pintent, String text, String title)
  {
    Notification notification = null;
	try
	{
		Notification.Builder builder = new Notification.Builder(x);
		builder.setSmallIcon(x.getApplicationInfo().icon);
	  	builder.setContentText(text);
	  	if (!title.equals(""))
		{
	  		builder.setContentTitle(title);
		}
	  	builder.setContentIntent(pintent);
	  	notification = builder.build();
	}
	catch(Exception perr)
	{
		
	}
    return notification;
  }
}
