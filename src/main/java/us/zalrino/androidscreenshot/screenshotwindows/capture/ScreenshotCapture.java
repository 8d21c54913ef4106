/*
 * Triggers a device's built-in screenshot component, watches four storage folders for the image it
 * writes, copies that image to the requested path and then deletes the original. capture runs on
 * the calling thread: it starts the FileObservers, sends the capture request, then polls
 * captureDone for up to 10 seconds. onFileEvent runs on the observer thread; once a new image
 * stops growing, it stores capturedPath, sets captureDone and stops the watchers, which ends
 * capture's wait. captureDone and capturedPath are volatile because they carry the result between
 * those two threads.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A helper class to launch and capture screenshots.
 * The generated screenshot is saved to the specified location.
 */
public final class ScreenshotCapture {


    FileObserver pictureWatcher;
    FileObserver dcimWatcher;
    FileObserver capturedWatcher;
    FileObserver screenCaptureWatcher;
	String targetDir = "";
	String targetName = "";
	/**
	 * Only onFileEvent sets this, and nothing resets it, so each instance serves a single capture
	 * and ignores all events after the first accepted image.
	 */
	volatile boolean captureDone = false;
	Context context;
	String picturesDir = "";
	String dcimDir = "";
	String capturedDir = "";
	String screenCaptureDir = "";
	/**
	 * This stays empty until a capture is found. An empty path makes capture skip the copy and
	 * then fail with error (2).
	 */
	volatile String capturedPath = "";
	MediaScannerHelper notifier;

	/**
	 * Called on the observer thread with a file name relative to dir. Only modify, close-write and
	 * create events for a .png, .jpg, .jpeg, .bmp or .gif name count, and only until the first
	 * capture is accepted.
	 */
	public final void onFileEvent(int event, String file, String dir)
	{
		String before = "Event:" + dir + " - " + event;
		if((event == FileObserver.MODIFY || event == FileObserver.CLOSE_WRITE 
						|| event == FileObserver.CREATE) && !captureDone)
		{
			if(file.startsWith("/"))
			{
				file.substring(1, file.length());
			}
			
			File f = new File(dir + file);
			boolean isImage = file.toLowerCase().endsWith(".png") || file.toLowerCase().endsWith(".jpg") 
					|| file.toLowerCase().endsWith(".jpeg") || file.toLowerCase().endsWith(".bmp") 
					|| file.toLowerCase().endsWith(".gif");

			if(f.isFile() && isImage)
			{
				try
				{
					// Gives the writer 400 ms before the first size check.
					Thread.sleep(400);
				}
				catch(Exception e)
				{
				}
				
				File fr = new File(dir + file);

				long len = 1;
				// The poll interval is 1500 ms by default, 3000 ms with the long-timeout setting
				// and 200 ms with timeouts disabled. If both settings are on, the long-timeout one
				// wins.
				long delay = 1500;
				try
				{
				    PrefsHelper prefs = new PrefsHelper(context);
				    if(prefs.getBoolean("sett_longtimeoutbeforess", false))
				    {
				        delay = 3000;
				    }
				    else
				    if(prefs.getBoolean("sett_disablealltimeouts", false))
                    {
                        delay = 200;
                    }
				}
				catch(Exception e)
				{
				}
				long startTime = new Date().getTime();
				long nowTime = new Date().getTime();
				boolean scrBusy = true;
				// len starts at 1 and lastLen at 0, so the loop below runs at least once while the
				// file exists. Example: a file at 0 bytes grows to 200 KB during the first sleep
				// and opens; because it grew, a second pass runs, reads 200 KB again, and the loop
				// ends. An empty file that opens keeps the loop going only until 5 seconds have
				// passed.
				long lastLen = 0;
				// Wait until the file stops growing and can be opened, or is gone.
				while(fr.exists() && (len > lastLen || scrBusy || ((len == 0) && (nowTime - startTime) < 5000)))
				{
					lastLen = fr.length();
					try
					{
						Thread.sleep(delay);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					len = fr.length();
					nowTime = new Date().getTime();
					try
					{
						// Opening the file is the only readiness test. scrBusy stays true until an
						// open succeeds and never goes back to true after that.
						FileInputStream sac = new FileInputStream(fr);
						scrBusy = false;
						try
						{
							sac.close();
						}
						catch(Exception e)
						{
						}
					}
					catch(Exception e)
					{
					}
				}
				// A file renamed or deleted meanwhile is no capture; the watchers go on.
				if(!fr.exists())
				{
					return;
				}

				// Every watched folder path ends with a slash, so this joins the folder and the
				// bare file name.
				capturedPath = dir + file;
				captureDone = true;
				
				stopWatchers();
								
				return;
			}
		}
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public final void capture(Context context, String dir, String name) throws Exception, Error
	{
		// These fields are set before the watchers start because onFileEvent reads context to load
		// the settings.
		this.context = context;
		this.targetDir = dir;
		this.targetName = name;
		
		boolean samsungScreenCaptureService = false;
		boolean htcScreenshotCapture = false;
		boolean lgeScreenshotCapture = false;
		
		// Fails early with error (1) when none of the three vendor capture components is
		// installed, before any folder is created or watched.
		if(!ScreenshotUtils.isServiceAvailable(context, "android.intent.action.MAIN", "com.sec.android.app.screencapture",
				"com.sec.android.app.screencapture.ScreenCaptureService") && 
				!ScreenshotUtils.isActivityAvailable(context, "android.intent.action.MAIN", 
						"com.htc.mysketcher", "com.htc.mysketcher.FlashActivity") && 
						 !ScreenshotUtils.isActivityAvailable(context, "android.intent.action.MAIN", "com.lge.util", "com.lge.util.ScreencaptureActivity"))
		{
		    throw new Exception(context.getString(R.string.error)
                    + " (1).");
		}
	
		// Folder paths get a trailing slash because onFileEvent joins them directly to bare file
		// names.
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!sdcard.endsWith("/"))
		{
			sdcard = sdcard + "/";
		}
		picturesDir = sdcard + "Pictures/Screenshots/";
		// From FROYO on, the Screenshots folder under the public Pictures directory replaces the
		// fixed path. If that lookup throws, the fixed path stays.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			try
			{
				File pd = Environment.getExternalStoragePublicDirectory
					    (Environment.DIRECTORY_PICTURES);
				File pdss = new File(pd, "Screenshots");
                picturesDir = pdss.getPath();
				if(!picturesDir.endsWith("/"))
				{
					picturesDir = picturesDir + "/";
				}
			}
			catch(Exception e)
			{
			}
		}
		dcimDir = sdcard + "DCIM/";
		capturedDir = sdcard + "CapturedImages/";
		screenCaptureDir = sdcard + "ScreenCapture/";
		
		try
		{
			// Each watched folder is created first so that every observer has an existing folder
			// to watch.
			File picturesFolder = new File(picturesDir);
			if(!picturesFolder.exists())
			{
				picturesFolder.mkdirs();
			}
            File dcimFolder = new File(dcimDir);
            if(!dcimFolder.exists())
            {
                dcimFolder.mkdirs();
            }
            File capturedFolder = new File(capturedDir);
            if(!capturedFolder.exists())
            {
                capturedFolder.mkdirs();
            }
            File screenCaptureFolder = new File(screenCaptureDir);
            if(!screenCaptureFolder.exists())
            {
                screenCaptureFolder.mkdirs();
            }
			
            // The watchers start before any capture request is sent, so the file the component
            // writes is seen from its creation.
            pictureWatcher = new FileObserver(picturesDir)
            {
            	@Override
            	public void onEvent(int event, String file)
            	{
            		onFileEvent(event, file, picturesDir);
            	}
            };
            pictureWatcher.startWatching();
            
            dcimWatcher = new FileObserver(dcimDir)
            {
                @Override
                public void onEvent(int event, String file)
                {
                    onFileEvent(event, file, dcimDir);
                }
            };
            dcimWatcher.startWatching();
            
            capturedWatcher = new FileObserver(capturedDir)
            {
                @Override
                public void onEvent(int event, String file)
                {
                    onFileEvent(event, file, capturedDir);
                }
            };
            capturedWatcher.startWatching();
			
            screenCaptureWatcher = new FileObserver(screenCaptureDir)
            {
                @Override
                public void onEvent(int event, String file)
                {
                    onFileEvent(event, file, screenCaptureDir);
                }
            };
            screenCaptureWatcher.startWatching();
            
            
			// These three service commands, in this order, imitate a long press of the home key:
			// key down, home key, key up.
			if(ScreenshotUtils.isServiceAvailable(context, "android.intent.action.MAIN", "com.sec.android.app.screencapture",
                            "com.sec.android.app.screencapture.ScreenCaptureService"))
			{
				samsungScreenCaptureService = true;
				sendCaptureCommand(context, "long_keydown");
				sendCaptureCommand(context, "homekey");
				sendCaptureCommand(context, "long_keyup");
			}
			
			// More than one component may be present. Each one found is triggered, and the first
			// image accepted by onFileEvent wins.
			if(ScreenshotUtils.isActivityAvailable(context, "android.intent.action.MAIN", 
					"com.htc.mysketcher", "com.htc.mysketcher.FlashActivity"))
			{
				htcScreenshotCapture = true;
				
				try
                {
                    Intent intent = new Intent();
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.htc.mysketcher", "com.htc.mysketcher.ScreenCaptureReceiver");
                    intent.setAction("com.htc.action.SCREEN_CAPTURE_BG"); 
                    context.sendBroadcast(intent);
                }
                catch(Exception e)
                {
                }
			}
			
            if(ScreenshotUtils.isActivityAvailable(context, "android.intent.action.MAIN", "com.lge.util", "com.lge.util.ScreencaptureActivity"))
            {
                lgeScreenshotCapture = true;
                
                try
                {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.lge.util", "com.lge.util.ScreencaptureActivity"); 
                    context.startActivity(intent);
                }
                catch(Exception e)
                {
                }
            }
			
			// Waits in 200 ms steps until onFileEvent sets captureDone or 10 seconds pass. On
			// timeout, capturedPath stays empty.
			if(samsungScreenCaptureService || htcScreenshotCapture || lgeScreenshotCapture)
			{
				Date started = new Date();
				long startTime = started.getTime();
				Date now = new Date();
				long nowTS = now.getTime();
				while(!captureDone && (nowTS - startTime) < 10000)
				{
					try
					{
						Thread.sleep(200);
					}
					catch(Exception e)
					{
					}
					now = new Date();
					nowTS = now.getTime();
				}
				try
				{
					Thread.sleep(200);
				}
				catch(Exception e)
				{
				}
			}
			
			try
			{
				Thread.sleep(200);
			}
			catch(Exception e)
			{
			}
			
            // The watchers are stopped even on timeout. Each step in stopWatchers has its own try,
            // so repeating a stop that onFileEvent already did does not throw out of here.
            stopWatchers();
			
			// With no capture found, capturedPath is empty, so this check fails, nothing is
			// copied, and the existence test at the end throws error (2).
			File capFile = new File(capturedPath);
			if(capFile.exists() && capFile.isFile())
			{
				ImageUtils.copyFile(capturedPath, dir + name);
				
				// Remove the original capture and rescan it shortly afterwards.
				try
				{
					// After 300 ms, a one-off timer thread deletes the source image, replaces any
					// earlier scanner helper with a new one for that path and scans it. It then
					// cancels itself so the timer thread ends.
					final Timer timer = new Timer(); 
					timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							try
							{
								File f = new File(capturedPath);
								f.delete();
							}
							catch(Exception e)
							{
							}
							try
							{
								if(notifier != null)
								{
									notifier.disconnectScanner();
									notifier = null;
								}
							}
							catch(Exception e)
							{
							}
							try
							{
								notifier = new MediaScannerHelper(ScreenshotCapture.this.context);
								notifier.addPath(capturedPath);
								notifier.scanFiles();
							}
							catch(Exception e)
							{
							}
							timer.cancel();
						}
					}, 300);
				}
				catch(Exception e)
				{
				}
			}
		}
		catch(Exception e)
		{
		    // The watchers are stopped before the failure is rethrown, wrapped in a new Exception.
		    stopWatchers();
			throw new Exception(e);
		}
		
		// The capture counts as successful only if the copy exists at dir + name.
		File test = new File(dir + name);
		if(!test.exists())
		{
			throw new Exception(context.getString(R.string.error)
                    + " (2).");
		}
	}

    /**
     * Stops and clears all four observers. Both onFileEvent and capture call it, so it may run
     * twice and on two threads.
     */
    private void stopWatchers()
    {
        try
        {
            pictureWatcher.stopWatching();
        }
        catch(Exception e)
        {
        }
        try
        {
            dcimWatcher.stopWatching();
        }
        catch(Exception e)
        {
        }
        try
        {
            capturedWatcher.stopWatching();
        }
        catch(Exception e)
        {
        }
        try
        {
            screenCaptureWatcher.stopWatching();
        }
        catch(Exception e)
        {
        }
        try
        {
            pictureWatcher = null;
        }
        catch(Exception e)
        {
        }
        try
        {
            dcimWatcher = null;
        }
        catch(Exception e)
        {
        }
        try
        {
            capturedWatcher = null;
        }
        catch(Exception e)
        {
        }
        try
        {
            screenCaptureWatcher = null;
        }
        catch(Exception e)
        {
        }
    }
	
	/**
	 * Starts the capture service once with the given type extra. A failure to start is swallowed,
	 * so capture goes on waiting for a file.
	 */
	private static void sendCaptureCommand(Context context, String keyUpDown)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setClassName("com.sec.android.app.screencapture", "com.sec.android.app.screencapture.ScreenCaptureService");
			intent.putExtra("type", keyUpDown);
			context.startService(intent);
		}
		catch(Exception e)
		{
		}
	}
}
