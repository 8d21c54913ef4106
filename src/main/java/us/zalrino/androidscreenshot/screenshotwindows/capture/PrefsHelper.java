/*
 * Wraps a private SharedPreferences file, "myPrefs" by default, with typed getters and setters
 * that never throw. Each setter commits synchronously. Each getter returns the supplied default,
 * or 0 for getLong, when the key is absent or the read fails.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper
{
  /**
   * Stays null if the constructor's lookup failed. Every getter then falls into its catch and
   * returns its default, and the setters store nothing.
   */
  SharedPreferences prefs;

  public PrefsHelper(Context x)
  {
    try
    {
      prefs = x.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
  }
  
  public PrefsHelper(Context x,String prefsName)
  {
    try
    {
      prefs = x.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
  }

  public final void putInt(String key, int value)
  {
    try
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(key, value);
      // commit writes the change to storage before returning, so the value is persisted when this
      // method ends.
      editor.commit();
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
  }

  public final int getInt(String key, int value)
  {
    try
    {
      // A value stored under the same key with another type makes the read throw; the default is
      // then returned.
      return prefs.getInt(key, value);
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
    return value;
  }

  public final void putLong(String key, long value)
  {
    try
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(key, value);
      editor.commit();
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
  }

  public final long getLong(String key)
  {
    try
    {
      // Missing keys read as 0, and the caller cannot choose another default.
      return prefs.getLong(key, 0);
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
    return 0L;
  }

  public final void putString(String key, String value)
  {
    try
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      editor.commit();
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
  }

  public final String getString(String key, String value)
  {
    try
    {
      return prefs.getString(key, value);
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
    return value;
  }

  public final void putBoolean(String key, boolean value)
  {
    try
    {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(key, value);
      editor.commit();
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
  }

  public final boolean getBoolean(String key, boolean value)
  {
    try
    {
      return prefs.getBoolean(key, value);
    }
    catch (Exception perr)
    {
    }
    catch (Error perr)
    {
    }
    return value;
  }
}
