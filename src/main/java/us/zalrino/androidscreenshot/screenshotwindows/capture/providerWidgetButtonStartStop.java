/*
 * Home-screen widget provider for a toggle that starts or stops serviceAll and shows its state as
 * on or off. Both onUpdate and the public static updateWidget rebuild one RemoteViews with the
 * state text and a click PendingIntent. They push it to every instance. A click broadcasts
 * "widgetbuttonstartstopclicked" back to this provider. onReceive then checks whether the service
 * is running and stops or starts it. onReceive itself does not redraw the text.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class providerWidgetButtonStartStop extends AppWidgetProvider
{
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	    super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
	    super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
	    super.onEnabled(context);
	}
	
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,AppWidgetManager appWidgetManager,int appWidgetId,Bundle newOptions) {
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		try
		{
			// -1 makes updateWidget read the live service state instead of being told it.
			updateWidget(context,-1);
		} catch (Exception e) {
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);
	    
	    try
	    {
	    	if (intent.getAction().equals("widgetbuttonstartstopclicked"))
	        {
	    		boolean bIsServiceRunning = ScreenshotUtils.isServiceRunning(context);
	    		if (bIsServiceRunning == true)
	    		{
	    			Intent in1 = new Intent(context,serviceAll.class);
	    			// Both branches send a bare intent with no extras.
	    			context.stopService(in1);
	    		}
	    		else
	    		{
					 Intent in1 = new Intent(context,serviceAll.class);
	    			context.startService(in1);
	    		}
	        }
	    }
	    catch (Exception e)
	    {
		}
	    
	  }
	
	/** Updates the on/off text of all start/stop widgets; -1 reads the current service state. */
	public static void updateWidget(Context context,int widgetstate)
	{
		try
		{
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    ComponentName thisWidget = new ComponentName(context,
		    providerWidgetButtonStartStop.class);
		    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_startstop_layout);
		    
	    	String strActiveMode = "";
	    	// For example, 1 shows the on string and 0 the off string; any value other than -1, 0
	    	// or 1 shows "...".
	    	if (widgetstate == -1)
	    	{
	    		boolean bIsServiceRunning = ScreenshotUtils.isServiceRunning(context);
				if (bIsServiceRunning)
	    		{
	    			strActiveMode = context.getString(R.string.on);
	    		}
	    		else
	    		{
	    			strActiveMode = context.getString(R.string.off);
	    		}
	    	}
	    	else if (widgetstate == 0)
	    	{
	    		strActiveMode = context.getString(R.string.off);
	    	}
	    	else if (widgetstate == 1)
	    	{
	    		strActiveMode = context.getString(R.string.on);
	    	}
	    	else
	    	{
	    		strActiveMode = "...";
	    	} 
	    	// The text is lowercased, so the label shown does not depend on the case of the string
	    	// resources.
	    	views.setTextViewText(R.id.text1, strActiveMode.toLowerCase());
		    
			try
			{
				Intent mainActivity = new Intent(context, providerWidgetButtonStartStop.class);
				mainActivity.setAction("widgetbuttonstartstopclicked");

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
				// The icon, the text and the layout all fire it, so the whole widget responds to a
				// tap.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
				
				views.setOnClickPendingIntent(R.id.widgimgstartstop, pendingIntent);
				views.setOnClickPendingIntent(R.id.text1, pendingIntent);
				views.setOnClickPendingIntent(R.id.rellayoutwss1, pendingIntent);
			}
			catch (Exception e5)
			{
				// If building the click intent fails, the text is still pushed, only without click
				// handling.
				Log.e("err","err2e", e5);
			}
	    
			int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : widgetIds)
			{
				appWidgetManager.updateAppWidget(widgetId, views);
			}
		} catch (Exception e) {
		}
	}

		
	
}
