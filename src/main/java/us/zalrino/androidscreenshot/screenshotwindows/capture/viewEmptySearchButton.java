/*
 * Activity with no screen of its own that starts serviceAll with extras marking a normal take
 * request from the search button, then finishes at once. A failure to start the service is
 * ignored, and finish still runs.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class viewEmptySearchButton extends Activity  
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        try 
        {
	    	Intent mIntent = new Intent(this,serviceAll.class);
	    	mIntent.putExtra("req_from", "searchbutton");
	    	mIntent.putExtra("when", "normal");
			mIntent.putExtra("type", "take");
	    	startService(mIntent);
        } 
        catch (Exception e) 
        {
        } 
        catch(Error e) 
        {
                
        }
        try
        {
        	finish();
        }
        catch (Exception e) {
		}
    }
}
