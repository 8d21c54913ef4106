package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.n;

public final class NotificationHelper
{
  /**
   * Returns null if building fails, so callers must check before posting. title must be non-null,
   * and an empty title is left unset.
   */
  public static Notification buildNotification(Context x, PendingIntent pintent, String text, String title)
  {
    Notification notification = null;
	try
	{
		n.d builder = new n.d(x);
		builder.a();
	  	builder.a(text);
	  	if (!title.equals(""))
		{
	  		builder.b(title);
		}
	  	builder.a(pintent);
	  	notification = builder.b();
	}
	catch(Exception perr)
	{
		
	}
    return notification;
  }
}
