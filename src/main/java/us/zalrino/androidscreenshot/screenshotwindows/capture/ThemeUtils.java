/*
 * Maps the theme name stored under "settings_themetype" in the default preferences file to
 * concrete resources. These are an activity style, a primary overlay colour, themed layouts and
 * button drawables, a dark-theme flag and an alert dialog style. Each method opens its own
 * PrefsHelper and reads the setting fresh, so a changed setting takes effect on the next call. The
 * recognised names are dark_grey_1 and eight light_*_1 colours. Any other value, including a
 * missing setting, falls back to a default resource.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public final class ThemeUtils
{
	/**
	 * Returns a themed colour only for the key "overlayicon_colorprimary"; for any other key it
	 * returns the fixed value -14185028 without reading resources. For example, "light_red_1"
	 * gives light_red_1_primary, while dark_grey_1 gives that theme's status bar colour.
	 */
	public static int getOverlayColor(Context ctx, String s2)
	{
		PrefsHelper localPrefsHelper = new PrefsHelper(ctx);
		String str = localPrefsHelper.getString("settings_themetype", "default");
		int i = 0;
		Resources localResources = ctx.getResources();
		if (s2.equals("overlayicon_colorprimary"))
		{
			try
			{
				if (str.equals("dark_grey_1"))
				{
					i = localResources.getColor(R.color.dark_grey_1_statusbarcolor);
				}
				else if (str.equals("light_red_1"))
				{
					i = localResources.getColor(R.color.light_red_1_primary);
				}
				else if (str.equals("light_green_1"))
				{
					i = localResources.getColor(R.color.light_green_1_primary);
				}
				else if (str.equals("light_orange_1"))
				{
					i = localResources.getColor(R.color.light_orange_1_primary);
				}
				else if (str.equals("light_bw_1"))
				{
					i = localResources.getColor(R.color.light_bw_1_primary);
				}
				else if (str.equals("light_pink_1"))
				{
					i = localResources.getColor(R.color.light_pink_1_primary);
				}
				else if (str.equals("light_yellow_1"))
				{
					i = localResources.getColor(R.color.light_yellow_1_primary);
				}
				else if (str.equals("light_purple_1"))
				{
					i = localResources.getColor(R.color.light_purple_1_primary);
				}
				else if (str.equals("light_brown_1"))
				{
					i = localResources.getColor(R.color.light_brown_1_primary);
				}
				else
				{
					i = localResources.getColor(R.color.default_primary);
				}
			}
			catch (Exception perr)
			{
				// If a lookup throws, the default primary colour is used; a failure of this lookup
				// itself propagates to the caller.
				i = localResources.getColor(R.color.default_primary);
			}
			catch (Error perr)
			{
				i = localResources.getColor(R.color.default_primary);
			}
		}
		else
		{
			return -14185028;
		}
		return i;
	}

	/**
	 * Picks a themed layout or drawable for one of four keys: item_grid_image,
	 * item_horizontalscroll_image, button_started and button_stopped. Each branch first assigns
	 * the default resource, then tests every known theme name. The names are distinct, so at most
	 * one test matches. Any other key returns 0, which is not a valid resource id.
	 */
	public static int getThemeResource(Context ctx, String s2)
	{
		PrefsHelper localPrefsHelper = new PrefsHelper(ctx);
		String str = localPrefsHelper.getString("settings_themetype", "default");
		int i = 0;
		if (s2.equals("item_grid_image"))
		{
			// For example, with "light_bw_1" stored this key yields item_bw_grid_image; with
			// "default" or an unknown name it stays item_default_grid_image.
			i = R.layout.item_default_grid_image;
			try
			{
				if (str.equals("dark_grey_1"))
				{
					i = R.layout.item_grey_grid_image;
				}
				if (str.equals("light_red_1"))
				{
					i = R.layout.item_red_grid_image;
				}
				if (str.equals("light_green_1"))
				{
					i = R.layout.item_green_grid_image;
				}
				if (str.equals("light_orange_1"))
				{
					i = R.layout.item_orange_grid_image;
				}
				if (str.equals("light_bw_1"))
				{
					i = R.layout.item_bw_grid_image;
				}
				if (str.equals("light_pink_1"))
				{
					i = R.layout.item_pink_grid_image;
				}
				if (str.equals("light_yellow_1"))
				{
					i = R.layout.item_yellow_grid_image;
				}
				if (str.equals("light_purple_1"))
				{
					i = R.layout.item_purple_grid_image;
				}
				if (str.equals("light_brown_1"))
				{
					i = R.layout.item_brown_grid_image;
				}				
			}
			catch (Exception perr)
			{
			}
			catch (Error perr)
			{
			}
			return i;
		}
		if (s2.equals("item_horizontalscroll_image"))
		{
			i = R.layout.item_default_horizontalscroll_image;
			try
			{
				if (str.equals("dark_grey_1"))
				{
					i = R.layout.item_grey_horizontalscroll_image;
				}
				if (str.equals("light_red_1"))
				{
					i = R.layout.item_red_horizontalscroll_image;
				}
				if (str.equals("light_green_1"))
				{
					i = R.layout.item_green_horizontalscroll_image;
				}
				if (str.equals("light_orange_1"))
				{
					i = R.layout.item_orange_horizontalscroll_image;
				}
				if (str.equals("light_bw_1"))
				{
					i = R.layout.item_bw_horizontalscroll_image;
				}
				if (str.equals("light_pink_1"))
				{
					i = R.layout.item_pink_horizontalscroll_image;
				}
				if (str.equals("light_yellow_1"))
				{
					i = R.layout.item_yellow_horizontalscroll_image;
				}
				if (str.equals("light_purple_1"))
				{
					i = R.layout.item_purple_horizontalscroll_image;
				}
				if (str.equals("light_brown_1"))
				{
					i = R.layout.item_brown_horizontalscroll_image;
				}				
			}
			catch (Exception perr)
			{
			}
			catch (Error perr)
			{
			}
			return i;
		}
		if (s2.equals("button_started"))
		{
			i = R.drawable.button_default_started;
			try
			{
				if (str.equals("dark_grey_1"))
				{
					i = R.drawable.button_grey_started;
				}
				if (str.equals("light_red_1"))
				{
					i = R.drawable.button_red_started;
				}
				if (str.equals("light_green_1"))
				{
					i = R.drawable.button_green_started;
				}
				if (str.equals("light_orange_1"))
				{
					i = R.drawable.button_orange_started;
				}
				if (str.equals("light_bw_1"))
				{
					i = R.drawable.button_bw_started;
				}
				if (str.equals("light_pink_1"))
				{
					i = R.drawable.button_pink_started;
				}
				if (str.equals("light_yellow_1"))
				{
					i = R.drawable.button_yellow_started;
				}
				if (str.equals("light_purple_1"))
				{
					i = R.drawable.button_purple_started;
				}
				if (str.equals("light_brown_1"))
				{
					i = R.drawable.button_brown_started;
				}
			}
			catch (Exception perr)
			{
			}
			catch (Error perr)
			{
			}
			return i;
		}
		if (s2.equals("button_stopped"))
		{
			i = R.drawable.button_default_stopped;
			try
			{
				if (str.equals("dark_grey_1"))
				{
					i = R.drawable.button_grey_stopped;
				}
				if (str.equals("light_red_1"))
				{
					i = R.drawable.button_red_stopped;
				}
				if (str.equals("light_green_1"))
				{
					i = R.drawable.button_green_stopped;
				}
				if (str.equals("light_orange_1"))
				{
					i = R.drawable.button_orange_stopped;
				}
				if (str.equals("light_bw_1"))
				{
					i = R.drawable.button_bw_stopped;
				}
				if (str.equals("light_pink_1"))
				{
					i = R.drawable.button_pink_stopped;
				}
				if (str.equals("light_yellow_1"))
				{
					i = R.drawable.button_yellow_stopped;
				}
				if (str.equals("light_purple_1"))
				{
					i = R.drawable.button_purple_stopped;
				}
				if (str.equals("light_brown_1"))
				{
					i = R.drawable.button_brown_stopped;
				}	
			}
			catch (Exception perr)
			{
			}
			catch (Error perr)
			{
			}
			return i;
		}
		return i;
	}

	/**
	 * Must run before the activity creates its views, since setTheme does not restyle views that
	 * already exist. "dark1" and "light1", like an empty or unknown value, both select
	 * theme_light_default.
	 */
	public static void applyTheme(Activity act)	
	{
		try
		{
			PrefsHelper localPrefsHelper = new PrefsHelper(act);
			String str = localPrefsHelper.getString("settings_themetype", "");
			if (str.equals("dark1"))
			{
				act.setTheme(R.style.theme_light_default);
			}
			else if (str.equals("light1"))
			{
				act.setTheme(R.style.theme_light_default);
			}
			else if (str.equals("dark_grey_1"))
			{
				act.setTheme(R.style.theme_dark_grey_1);
			}
			else if (str.equals("light_red_1"))
			{
				act.setTheme(R.style.theme_light_red_1);
			}
			else if (str.equals("light_green_1"))
			{
				act.setTheme(R.style.theme_light_green_1);
			}
			else if (str.equals("light_orange_1"))
			{
				act.setTheme(R.style.theme_light_orange_1);
			}
			else if (str.equals("light_bw_1"))
			{
				act.setTheme(R.style.theme_light_bw_1);
			}
			else if (str.equals("light_pink_1"))
			{
				act.setTheme(R.style.theme_light_pink_1);
			}
			else if (str.equals("light_yellow_1"))
			{
				act.setTheme(R.style.theme_light_yellow_1);
			}
			else if (str.equals("light_purple_1"))
			{
				act.setTheme(R.style.theme_light_purple_1);
			}
			else if (str.equals("light_brown_1"))
			{
				act.setTheme(R.style.theme_light_brown_1);
			}
			else
			{
				act.setTheme(R.style.theme_light_default);
			}
			return;
		}
		catch (Exception perr)
		{
			// If reading the setting fails, the default style is still tried; if that also fails,
			// the activity keeps its current theme.
			try
			{
				act.setTheme(R.style.theme_light_default);
				return;
			}
			catch (Exception perr2)
			{
			
			}
			catch (Error perr2)
			{
			
			}
			return;
		}
		catch (Error perr)
		{
			try
			{
				act.setTheme(R.style.theme_light_default);
				return;
			}
			catch (Exception perr2)
			{
			
			}
			catch (Error perr2)
			{
			
			}
			return;
		}
	}

	/**
	 * True for any stored name starting with "dark", such as dark_grey_1 or dark1. False for light
	 * names, an empty or missing setting, or a read failure.
	 */
	public static boolean isDarkTheme(Context ctx)
	{
    	boolean v = true;
		try
		{
			PrefsHelper localPrefsHelper = new PrefsHelper(ctx);
			String str = localPrefsHelper.getString("settings_themetype", "");
			if ((str.startsWith("dark")))
			{
				 v = true;
			}
			else
			{
				v = false;
			}
		}
		catch (Exception perr)
		{
			v = false;
		}
		catch (Error perr)
		{
			v = false;
		}
		return v;
	}
	
	public static int getAlertDialogStyle(Context ctx)
	{
	    	 int s = 0;
	    	 try
	    	 {
	    	    // For example, on API 10 with light_red_1 stored, AlertDialogCustom is returned.
	    	    // On API 11, or with dark_grey_1 stored, the result is 0, as it is on any failure.
	    	    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) && (!ThemeUtils.isDarkTheme(ctx)))
	    	    {
	    	      return R.style.AlertDialogCustom;
	    	    }
	    	}
	    	catch (Exception perr)
	    	{
	    		return 0;
	    	}
	    	catch (Error perr)
	    	{
	    		return 0;
	    	}
	    	return s;
	}
}
