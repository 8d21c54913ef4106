package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class RawResourceCopier
{
    public static boolean copyRawResourceToFile(final Context context, final int sourcename, final String targetname){
    	boolean ret = true;
        try
        {
            FileOutputStream out = new FileOutputStream(targetname);
            InputStream in = context.getResources().openRawResource(sourcename);
            byte[] buff = new byte[1024];
            int read = 0;
            String logtext = "";
            while ((read = in.read(buff)) > 0)
            {
            	out.write(buff, 0, read);
            }
            out.flush();
            out.close();
            in.close();
            logtext = "saved in \"" + targetname + "\"...";
        }
        catch (Exception e)
        {
            String logtext = "error 1, " + e.getMessage();
            ret = false;
        }
        catch (Error e)
        {
            String logtext = "error 2, " + e.getMessage();
            ret = false;
        }
        return ret;
    }
 
}
