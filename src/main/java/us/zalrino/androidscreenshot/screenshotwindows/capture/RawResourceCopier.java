/*
 * Copies a raw Android resource, picked by its resource id, into a file at the given path in
 * 1024-byte chunks, and reports whether the whole copy succeeded.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class RawResourceCopier
{
    /**
     * Returns false on any exception or error, such as a missing resource or a path that cannot be
     * written. Try-with-resources closes both streams before a catch block runs, so the delete
     * acts on a file that is already closed.
     */
    public static boolean copyRawResourceToFile(final Context context, final int sourcename, final String targetname){
    	boolean ret = true;
        // A failed copy is deleted, so that no partial file is taken for a copied one
        try (FileOutputStream out = new FileOutputStream(targetname);
             InputStream in = context.getResources().openRawResource(sourcename))
        {
            byte[] buff = new byte[1024];
            int read = 0;
            String logtext = "";
            while ((read = in.read(buff)) > 0)
            {
            	out.write(buff, 0, read);
            }
            out.flush();
            logtext = "saved in \"" + targetname + "\"...";
        }
        catch (Exception e)
        {
            String logtext = "error 1, " + e.getMessage();
            ret = false;
            new File(targetname).delete();
        }
        catch (Error e)
        {
            String logtext = "error 2, " + e.getMessage();
            ret = false;
            new File(targetname).delete();
        }
        return ret;
    }
 
}
