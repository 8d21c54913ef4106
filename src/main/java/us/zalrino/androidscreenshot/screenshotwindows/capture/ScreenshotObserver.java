/*
 * Watches one directory for newly created image files, hands the first fully written one to the
 * listener and then stops watching, so each startWatching leads to at most one callback. onEvent
 * filters by extension and name, waits until the file stops growing and can be opened, drops a
 * repeat of the last reported file, and builds a folder path with leading and trailing slashes.
 * The watching flag is checked again between these steps, so a stopWatching call during the wait
 * ends the work early. Wait times come from two settings read through PrefsHelper.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.os.FileObserver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public final class ScreenshotObserver extends FileObserver
{
    private final ScreenshotListener listener;
    String directory = "";
    PrefsHelper settings = null;
    public boolean watching = false;
    /**
     * lastPath, lastSize and lastModified describe the last reported file and are compared before
     * each report to skip a duplicate.
     */
    public String lastPath = "";
    public long lastSize = 0;
    public long lastModified = 0;

    public interface ScreenshotListener
    {
        public void onScreenshotCaptured(String fullFilepath, String screenshotPath, String filename);
    }

    public ScreenshotObserver(String path, PrefsHelper pref, ScreenshotListener listener)
    {
        // The CREATE mask means only file-creation events reach onEvent.
        super(path, CREATE);
        this.listener = listener;
        settings = pref;
        directory = path;
        watching = false;
    }

    @Override
    public final void startWatching()
    {
        watching = true;
        super.startWatching();
    }

    @Override
    public final void stopWatching()
    {
        watching = false;
        super.stopWatching();
    }

    @Override
    public final void onEvent(int event, final String file)
    {
        try
        {
            if (watching)
            {
                switch(event)
                {
                    case FileObserver.CREATE:

                        // Extensions are matched case-insensitively, so "Shot.PNG" passes and
                        // "shot.webp" returns early.
                        if(file == null || file.equals("") || !(file.toLowerCase().endsWith(".png") || file.toLowerCase().endsWith(".jpg") || file.toLowerCase().endsWith(".jpeg") || file.toLowerCase().endsWith(".bmp") || file.toLowerCase().endsWith(".gif"))) return;

                        String file2 = file;
                        if(file2.startsWith("/"))
                        {
                            // the result is not used, so names with a leading slash are skipped below
                            file2.substring(1, file2.length());
                        }
                        // Only plain names directly inside the watched directory are handled.
                        if(file2.contains("/"))
                        {
                            return;
                        }

                        // The directory is joined with no separator, so it must end in a slash:
                        // "/storage/shots/" + "a.png".
                        File filePath = new File(directory + file2);
                        if(!filePath.isFile()) return;

                        // wait for file write
                        if(watching)
                        {
                            try
                            {
                                if(!settings.getBoolean("sett_disablealltimeouts", false))
                                {
                                    // A first 500 ms pause before polling, skipped when
                                    // sett_disablealltimeouts is set.
                                    Thread.sleep(500);
                                }
                            }
                            catch(Exception ex) { }


                            filePath = new File(filePath.getPath());
                            // Poll interval: 3000 ms with sett_longtimeoutbeforess, which wins
                            // over sett_disablealltimeouts (200 ms); 500 ms otherwise.
                            long threadSleep = 500;

                            try
                            {
                                if(settings.getBoolean("sett_longtimeoutbeforess", false))
                                {
                                    threadSleep = 3000;
                                }
                                else
                                {
                                    if(settings.getBoolean("sett_disablealltimeouts", false))
                                    {
                                        threadSleep = 200;
                                    }


                                }
                            }
                            catch(Exception ex) { }

                                // Another poll runs while the file grew during the last sleep,
                                // while it has not yet been opened once, or while it is still
                                // empty and under 5000 ms have passed since timeOut was taken.
                                // fileOpen is never set back to true, so one successful open is
                                // enough. Example at 500 ms with sizes 0, 40000, 90000, 90000: the
                                // loop stops on the poll that sees no growth.
                                long currentLength = 1;
                                long oldLength = 0;
                                boolean fileOpen = true;
                                FileInputStream fs = null;
                                long timeOut = new Date().getTime();
                                long curTimeOut = new Date().getTime();

                                // the file counts as written once it stops growing and can be opened
                                while((currentLength > oldLength || fileOpen == true || (currentLength == 0 && curTimeOut - timeOut < 5000)) && watching)
                                {
                                    oldLength = filePath.length();
                                    curTimeOut = new Date().getTime();
                                    try
                                    {
                                        Thread.sleep(threadSleep);
                                    }
                                    catch(InterruptedException ex)
                                    {
                                        // An interrupted sleep is printed and the loop keeps
                                        // polling.
                                        ex.printStackTrace();
                                    }
                                    currentLength = filePath.length();
                                    fs = null;
                                    try
                                    {
                                        fs = new FileInputStream(filePath);
                                        fileOpen = false;
                                    }
                                    catch(Exception ex) { }

                                    try
                                    {
                                        fs.close();
                                    }
                                    catch(Exception ex) { }
                                }
                        }

                        File screenShotFile = filePath;

                        // stopWatching may have been called during the wait, and then nothing is
                        // reported. The duplicate test needs path, size and modification time all
                        // to match, so the same path rewritten with a new size or time is reported
                        // again.
                        if(!watching) return;
                        // Do a check to see if screenshot is already reported!
                        if(screenShotFile.getPath().equals(lastPath) && screenShotFile.length() == lastSize && screenShotFile.lastModified() == lastModified) return;

                        if(!watching) return;
                        String getPath = directory;
                        try
                        {
                            // getParent drops the trailing slash: "/storage/shots/a.png" gives
                            // "/storage/shots", and the slash is restored below.
                            if(screenShotFile.getParent() != null) getPath = screenShotFile.getParent();
                        }
                        catch(Exception ex) { }

                        if(!getPath.startsWith("/")) getPath = "/" + getPath;
                        if(!getPath.endsWith("/")) getPath += "/";

                        // Recorded before the callback, so a later CREATE for the same unchanged
                        // file is dropped by the duplicate test.
                        lastPath = screenShotFile.getPath();
                        lastSize = screenShotFile.length();
                        lastModified = screenShotFile.lastModified();

                        // stop listening for more!
                        try
                        {
                            // Sets watching to false, ending this observer's reports until
                            // startWatching is called again.
                            stopWatching();
                        }
                        catch(Exception ex) { }

                        // Arguments: the full file path, the folder with leading and trailing
                        // slashes, and the bare file name.
                        this.listener.onScreenshotCaptured(screenShotFile.getPath(), getPath, screenShotFile.getName());

                        break;
                }
            }
        }
        catch(Exception ex)
        {
            // the error message is built but not reported
            try { String errorMessage = "Error 3: " + ex.getMessage() + "..."; } catch(Exception ex2) { }
        }
    }
}
