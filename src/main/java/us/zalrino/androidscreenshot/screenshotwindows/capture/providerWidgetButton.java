/*
 * Home-screen widget provider for a one-tap button. onUpdate attaches a broadcast PendingIntent to
 * the image of every instance of this widget. That intent is aimed back at this provider with the
 * action "widgetbuttonclicked". onReceive lets the base class dispatch standard widget broadcasts.
 * On that action it starts serviceAll with extras marking a normal take request from the widget
 * button.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

public class providerWidgetButton  extends AppWidgetProvider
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
			ComponentName thisWidget = new ComponentName(context, providerWidgetButton.class);

			// Get all ids belonging to *this* widget
			int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget);
			// Walks the ids the manager reports for this provider, not the appWidgetIds argument,
			// so every placed instance is refreshed.
			for (int appWidgetId : appWidgetIds2) 
			{
				// Get the layout for the App Widget and attach
				// an on-click listener to the button
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				try
				{
					Intent mainActivity = new Intent(context, providerWidgetButton.class);
					mainActivity.setAction("widgetbuttonclicked");
					

					mainActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
					// Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one
					// PendingIntent, whose extras are replaced on each pass of the loop.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setOnClickPendingIntent(R.id.widgimg, pendingIntent);

					// Instruct the widget manager to update the widget
					appWidgetManager.updateAppWidget(appWidgetId, views);
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);
	    
	    try
	    {
	    	// A broadcast without an action makes getAction return null; the resulting exception
	    	// is swallowed and nothing starts.
	    	if (intent.getAction().equals("widgetbuttonclicked"))
	        {
	    		Intent in1 = new Intent(context,serviceAll.class);
	    		in1.putExtra("req_from", "widgetbutton");
	    		in1.putExtra("when", "normal");
	    		in1.putExtra("type", "take");
	    		context.startService(in1);
	        }
	    }
	    catch (Exception e)
	    {
		}
	    catch (Error e)
	    {
		}
	    
	  }
}
