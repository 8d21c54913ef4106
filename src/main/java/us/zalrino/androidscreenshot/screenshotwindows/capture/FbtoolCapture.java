/*
 * Captures the screen by running fbtool with -d and the target file in a root or non-root shell.
 * It uses /system/bin/fbtool when that file exists and otherwise leaves the bare name for the
 * shell to resolve. The call blocks until the command finishes or the 15000 limit passes. Root
 * denial, I/O failure and timeout are all rethrown as one Exception holding the error text and the
 * formatted cause message.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public final class FbtoolCapture
{

	Context context = null;
	
	boolean useRoot = false;
	
	String lastCommand = "";
	
	public FbtoolCapture()
	{
		
	}

	public final void capture(Context context, boolean useRoot, String saveFolder, String filename) throws Exception, Error
	{
		this.context = context;
		
		this.useRoot = useRoot;
		
		
		
		// Prefer the full path if the binary exists
		
		String screencapExecutable = "fbtool";
		
		
		if (new File("/system/bin/fbtool").exists())
		{
			screencapExecutable = "/system/bin/fbtool";
		}
		
		
		try
		{
			// saveFolder and filename are joined with no separator, so saveFolder has to end with
			// one.
			String command = RootUtils.escapePath(screencapExecutable) + " -d " + RootUtils.escapePath(saveFolder + filename);
			
			ShellCommand shellCommand = new ShellCommand(command);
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
