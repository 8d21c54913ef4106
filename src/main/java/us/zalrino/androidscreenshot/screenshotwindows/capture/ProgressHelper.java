/*
 * Wraps a ProgressDialog for showing, updating and dismissing progress, swallowing dialog errors.
 * The one-argument constructor makes a determinate horizontal bar. The byte constructor makes an
 * indeterminate dialog and ignores the byte's value.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressHelper
{
	  public ProgressDialog pr;
	  String title = "";
	  String message = "";
	  Context x = null;
	  
	  public ProgressHelper(Context mx)
	  {
		x = mx;
	    pr = new ProgressDialog(x);
	    pr.setTitle("");
		pr.setIndeterminate(false);
		try
		{
			pr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		catch (Exception e)
		{
		}
	    return;
	  }
	  
	  public ProgressHelper(Context mx,byte b)
	  {
		x = mx;
	    pr = new ProgressDialog(x);
	    pr.setTitle("");
		pr.setIndeterminate(true);
	    return;
	  }

	  /**
	   * Call no other method afterwards: dismiss and resetAndShow use pr outside their try blocks.
	   */
	  public final void release()
	  {
	    try
	    {
	      x = null;
	      pr = null;
	    }
	    catch (Exception perr)
	    {
	    }
	    catch (Error perr)
	    {
	    }
	  }

	  public final void resetAndShow()
	  {
		    try
		    {
		    	// Dismissing first lets the dialog be shown again from a clean state even when it
		    	// is already visible.
		    	pr.dismiss();
		    }
		    catch (Exception perr)
		    {
		    }
		    pr.setOnCancelListener(null);
		    pr.setCancelable(true);
		    try
		    {
		      pr.show();
		    }
		    catch (Exception perr1)
		    {
		    }
		  }

	  public final boolean isShowing()
	  {
		    boolean bisshowing = false;
		    try
		    {
		      bisshowing = pr.isShowing();
		    }
		    catch (Exception perr)
		    {
		    }
		    return bisshowing;
		  }

	  public final void dismiss()
	  {
		    title = "";
		    pr.setCancelable(true);
		    try
		    {
		      pr.dismiss();
		    }
		    catch (Exception perr)
		    {
		    }
		  }

	  public final void show()
	  {
	    try
	    {
	      pr.show();
	    }
	    catch (Exception perr)
	    {
	    }
	  }

	  public final void setProgress(int curValue, int maxValue)
	  {
	    try
	    {
	      // Max is set before progress because the bar clamps progress to the current max. For
	      // example, with max 3, setting progress first in setProgress(5, 10) would keep 3.
	      pr.setMax(maxValue);
	      pr.setProgress(curValue);
	    }
	    catch (Exception perr)
	    {
	    }
	  }
}
