/*
 * Captures a still by recording about one second of screen video with screenrecord into a
 * temporary file beside the target. It then pulls an early frame out with MediaMetadataRetriever
 * and hands it to ImageSaver. Shell failures while recording are rethrown with their cause
 * message. A missing or tiny recording and a failed extraction each end with their own error
 * suffix. After recording, the temporary file is always removed, whether or not a frame was saved.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public final class ScreenrecordCapture
{

	Context context = null;
	
	boolean useRoot = false;
	
	String lastCommand = "";

	public ScreenrecordCapture()
	{
		
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	public final void capture(Context context, boolean useRoot, String useScale, String saveFolder, String filename) throws Exception, Error
	{
		this.context = context;
		
		this.useRoot = useRoot;
		
		
		
		// Prefer the full path if the binary exists
		
		String screencapExecutable = "screenrecord";
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			throw new Exception(context.getString(R.string.error));
		}
		
		if (new File("/system/bin/screenrecord").exists())
		{
			screencapExecutable = "/system/bin/screenrecord";
		}
		
		
		try
		{
			
			
			// The recording goes to the target name plus ".temp", and --time-limit 1 caps it at
			// one second.
			String command = RootUtils.escapePath(screencapExecutable) + " --time-limit 1 " + RootUtils.escapePath(saveFolder + filename + ".temp");
			
			ShellCommand shellCommand = new ShellCommand(command);
			RootAccess.getShell(useRoot).add(shellCommand);
			RootUtils.waitForCommand(RootAccess.getShell(useRoot), shellCommand, 20000);
		}
		catch (RootAccessDeniedException e)
		{
			throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		}
		catch (IOException e)
		{
			throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		}
		catch (TimeoutException e)
		{
			throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		}
		
		// Extract the first frame of the recording
        
        File tempVideoFile = new File(saveFolder + filename + ".temp");
        
        if (!tempVideoFile.exists())
        {
			throw new Exception(this.context.getString(R.string.error) + " (15 1)1");
		}
		
		// Files under 100 bytes count as failed recordings and are deleted before throwing.
		if (tempVideoFile.length() < 100)
		{
			try
			{
				tempVideoFile.delete();
			}
			catch (Exception e) {}
			
			throw new Exception(this.context.getString(R.string.error) + " (15 1)1");
		}
		
		
        MediaMetadataRetriever metaRet = null;
		boolean saved = false;
		
		try
		{
			
			metaRet = new MediaMetadataRetriever();
			
			metaRet.setDataSource(saveFolder + filename + ".temp");
			// Time 0 with OPTION_CLOSEST_SYNC selects the sync frame nearest the start of the
			// video.
			Bitmap frame = metaRet.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			
			ImageSaver.saveBitmap(this.context, frame, useScale, saveFolder, filename);
			// Set only after ImageSaver returns; any Error or Exception from extraction or saving
			// is swallowed, and the flag reports the outcome below.
			saved = true;
		}
		catch (Error e)
		{
			
		}
		catch (Exception e)
		{
			
		}
		
		if (metaRet != null)
		{
			try
			{
				// Released whether or not extraction succeeded; failures while releasing are
				// ignored.
				metaRet.release();
			}
			catch (Error e)
			{
				
			}
			catch (Exception e)
			{
				
			}
		}
        
		try
		{
			tempVideoFile.delete();
		}
		catch (Exception e) {}
		
		if (!saved)
		{
			throw new Exception(this.context.getString(R.string.error) + " (15 2)");
		}
		

	}
}
