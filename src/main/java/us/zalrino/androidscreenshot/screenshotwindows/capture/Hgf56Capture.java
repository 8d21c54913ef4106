/*
 * Captures the screen with the bundled hgf56 binary, which gets the output file path as its only
 * argument. Before it runs, the framebuffer preference is checked, and the binary is copied from
 * raw resources into the app files directory and set to 755 only when no file is there yet. It
 * runs in a root or non-root shell with a 15000 wait limit. Root denial, I/O failure and timeout
 * all become one Exception with the error text and the formatted cause.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class Hgf56Capture
{

	String filesDir;
	String binaryPath;
	
	public Hgf56Capture()
	{
		
	}

	public final void capture(Context context, boolean useRoot, String saveFolder, String filename) throws Exception, Error
	{
		filesDir = context.getFilesDir().getAbsolutePath();
		
		
		binaryPath = filesDir + File.separator + "hgf56";
		
		// Abort if the framebuffer method is disabled in settings
		
		String mode = "";
		
		try
		{
			mode = new PrefsHelper(context).getString("sett_framebuffer_default", "auto");
		}
		catch (Exception e) {}
		
		// Only the exact value "disable" aborts; a failed preference read leaves mode empty, and
		// capture proceeds.
		if (mode != null)
		{
			if (mode.equals("disable"))
			{
				throw new Exception(context.getString(R.string.error));
			}
		}
		
		
		// Copy if not there
		
		if (!(new File(binaryPath).isFile()))
		{
			// An existing file at binaryPath is reused without recopying or changing its mode.
			RawResourceCopier.copyRawResourceToFile(context, R.raw.hgf56, binaryPath);
			ArrayList<String> files = new ArrayList<String>();
			files.add(binaryPath);
			RootUtils.chmodFiles(context, files, "755");
		}
		
		
		
		try
		{
			
			
			
			ShellCommand shellCommand = new ShellCommand(RootUtils.escapePath(binaryPath) + " " + RootUtils.escapePath(saveFolder + filename));
			RootAccess.getShell(useRoot).add(shellCommand);
			RootUtils.waitForCommand(RootAccess.getShell(useRoot), shellCommand, 15000);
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
	}

	

}
