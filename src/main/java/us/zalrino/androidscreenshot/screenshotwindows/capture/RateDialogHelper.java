/*
 * Decides when to ask the user for a rating and shows the dialog, keeping launch counters and
 * timestamps in the "apprater1" preferences. shouldShow must run first, because it stores the
 * Context and opens prefs, which showDialog and its button listeners rely on. Each call to
 * shouldShow that passes the gates counts a launch. The dialog becomes due after two days and more
 * than three launches, counted from the first launch at first and from the last showing
 * afterwards. showDialog records the showing, resets the between-showings count and builds a
 * three-button or two-button dialog depending on isPaid.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.ReviewLauncher;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

public final class RateDialogHelper
{
	
	
	LayoutFactory layoutFactory = new LayoutFactory();
	PrefsHelper prefs = null;
	Context context = null;
	/**
	 * Set from builder.show() so the button listeners can dismiss the dialog they belong to.
	 */
	Dialog dialog;
	
	public RateDialogHelper()
	{
		
	}

	public final boolean shouldShow(Context context)
	{
		try
		{
			this.context = context;
			prefs = new PrefsHelper(context, "apprater1");
			
			// After the user picks no thanks, showagain is false and every check stops here
			// without touching the counters.
			if (!prefs.getBoolean("showagain", true)) return false;
			
			// If user might have never made a screenshot, don't show rate
			boolean showRate = true;
			try
			{
				int methodFound = new PrefsHelper(context).getInt("screenshotmethodfound", -1);
				
				// No recorded screenshot method (-1), or method 0 below Ice Cream Sandwich,
				// suppresses the prompt; if the read fails, the prompt stays allowed.
				if (methodFound == -1)
				{
					showRate = false;
				}
				
				if (methodFound == 0)
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						showRate = false;
					}
				}
			}
			catch (Exception e) {}
			
			if (!showRate) return false;
	
			prefs.putInt("started", prefs.getInt("started", 0) + 1);
			prefs.putInt("startedinbetween", prefs.getInt("startedinbetween", 0) + 1);
			
			// Store first time launched if first launch
			if (prefs.getLong("firsttimeappstarted") < 1)
			{
				prefs.putLong("firsttimeappstarted", System.currentTimeMillis());
				// The first counted call only stores the timestamp. Example: started reaches 1
				// here, so even once two days have passed, the earliest true answer is on the call
				// where started reaches 4.
				return false;
			}
			
			// Never shown yet: show if the first launch was more than 2 days ago
			// and the app was started more than 3 times
			if (prefs.getLong("lastshown") < 1)
			{
				// 172800000 ms is 48 hours, so the first showing needs two days since the first
				// launch.
				if (prefs.getLong("firsttimeappstarted") < (System.currentTimeMillis() - (long)172800000) && prefs.getInt("started", 1) > 3)
				{
					return true;
				}
			}
			else
			{
				// If this isn't the first check, lastshown was >=1
				
				// If last shown was more than 2 days ago
				if (prefs.getLong("lastshown") < (System.currentTimeMillis() - (long)172800000))
				{
					// Only if started more than 3 times since then
					if (prefs.getInt("startedinbetween", 1) > 3)
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure during the checks answers true, so a failing preference store leads to
			// showing the dialog.
			return true;
		}
		
		
		
		
		
		return false;
	}
	
	public final void showDialog(boolean isPaid)
	{
		try
		{
			
			
			
			
			// Zeroing startedinbetween restarts the more-than-three-launches count for the next
			// interval.
			prefs.putLong("lastshown", System.currentTimeMillis());
			// Reset counters
			prefs.putInt("startedinbetween", 0);
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.rate_five_stars);
			
			builder.setMessage(ScreenshotUtils.replacePlaceholders(context, context.getString(R.string.apprater_ratestars_txt1)) + " " + ScreenshotUtils.replacePlaceholders(context, context.getString(R.string.thank_you_for_your_support)) + " " + ScreenshotUtils.replacePlaceholders(context, context.getString(R.string.for_questions_you_can_always_contact_us_at)));
			
			if (isPaid)
			{
				builder.setPositiveButton(R.string.rate_five_stars, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							prefs.putBoolean("didclickrate", true);
						}
						catch (Exception thr) {}
						try
						{
					    	ReviewLauncher.launch(context, UnlockUtils.getPackageId(context, "current"));
						}
						catch (Exception thr) {}
						try
						{
							RateDialogHelper.this.dialog.dismiss();
						}
						catch (Exception thr) {}
					}
				});
				
				builder.setNegativeButton(R.string.remind_me_later, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							RateDialogHelper.this.dialog.dismiss();
						}
						catch (Exception thr) {}
					}
				});
				
				// Only the paid variant offers this button; setting showagain to false stops all
				// future prompts.
				builder.setNeutralButton(R.string.no_thanks, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							prefs.putBoolean("showagain", false);
						}
						catch (Exception thr) {}
						try
						{
							RateDialogHelper.this.dialog.dismiss();
						}
						catch (Exception thr) {}
					}
				});
			}
			else
			{
				builder.setPositiveButton(R.string.rate_five_stars, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							prefs.putBoolean("didclickrate", true);
						}
						catch (Exception thr) {}
						try
						{
					    	ReviewLauncher.launch(context, UnlockUtils.getPackageId(context, "current"));
						}
						catch (Exception thr) {}
						try
						{
							RateDialogHelper.this.dialog.dismiss();
						}
						catch (Exception thr) {}
					}
				});
				
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int whichButton)
					{
						try
						{
							RateDialogHelper.this.dialog.dismiss();
						}
						catch (Exception thr) {}
					}
				});
			}
			
					
			// Any failure while building or showing the dialog is swallowed, in which case no
			// dialog appears even though lastshown may already be updated.
			dialog = builder.show();
			
		}
		catch (Exception e)
		{
			
		}
	}
}
