package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import com.b.a.b.a;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class Ret6457hCapture
{

	String filesDir;
	String binaryPath;
	
	public Ret6457hCapture()
	{
		
	}

	public final void capture(Context context, boolean useRoot, String saveFolder, String filename) throws Exception, Error
	{
		filesDir = context.getFilesDir().getAbsolutePath();
		
		
		binaryPath = filesDir + File.separator + "ret6457h";
		
		// Abort if the framebuffer method is disabled in settings
		
		String mode = "";
		
		try
		{
			mode = new PrefsHelper(context).getString("sett_framebuffer_default", "auto");
		}
		catch (Exception e) {}
		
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
			RawResourceCopier.copyRawResourceToFile(context, R.raw.ret6457h, binaryPath);
			ArrayList<String> files = new ArrayList<String>();
			files.add(binaryPath);
			RootUtils.chmodFiles(context, files, "755");
		}
		
		
		
		try
		{
			
			
			
			a shellCommand = new a(RootUtils.escapePath(binaryPath) + " " + RootUtils.escapePath(saveFolder + filename));
			com.b.b.a_2.a(useRoot).a(shellCommand);
			RootUtils.waitForCommand(com.b.b.a_2.a(useRoot), shellCommand, 20000);
		}
		catch (com.b.a.a.a e)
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
