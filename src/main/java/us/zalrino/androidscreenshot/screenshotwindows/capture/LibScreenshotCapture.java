package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.graphics.Bitmap;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import rubberbigpepper.ScreenshotEverywhere.ScreenshotLib;

/**
 * Helper class for capturing screenshots using the NDK-LibScreenshotLib
 * 
 */
public final class LibScreenshotCapture {

	Context context = null;

	static String filesDir;

	static String libPath;

	boolean useRoot = false;

	String lastMessage = "";

	/**
	 * Captures a screenshot using LibScreenshotLib and the specified format
	 * 
	 * @param context
	 *            Should be set to any active context
	 * @param useRoot
	 *            If true then the user should have su-access
	 * @param outFormat
	 *            The output format (e.g. 'png' or 'jpg')
	 * @param outFileDir
	 *            Should point to a valid directory (must end with a '/')
	 * @param outFileName
	 *            Will be used to name the output file
	 * @throws Exception
	 *             If an error occurs a message is provided
	 * @throws Error
	 *             Possible native error
	 */
	@SuppressWarnings("static-access")
	public final void capture(final Context context, final boolean useRoot,
			final String outFormat, final String outFileDir,
			final String outFileName) throws Exception, Error {

		this.context = context;
		this.useRoot = useRoot;

		this.filesDir = this.context.getFilesDir().getAbsolutePath();

		// Shared static path, rewritten on every capture call.
		this.libPath = this.filesDir + File.separator + "libscreenshotlib1";

		// Determine the framebuffer device
		final String devfb = this.findFramebuffer();

		// Copy binary files to the internal application storage
		// and make them executable (if they don't already exist)
		{
			{
				final File test = new File(this.libPath);
				if (test.isFile() == false) {
					RawResourceCopier.copyRawResourceToFile(this.context,
							R.raw.libscreenshotlib, this.libPath);
					final ArrayList<String> files = new ArrayList<String>();
					files.add(this.libPath);
					RootUtils.chmodFiles(this.context, files, "770");
				}
			}
		}

		// Pass the library path to ScreenshotLib
		ScreenshotLib.loadLibrary(this.libPath);

		final File outputFile = new File("");
		int attempts = 0;

		// Dump the framebuffer, retrying a few times until the temp-file appears
		for (;;)
		{

			try {
				// Dumps the raw device into outFileName + ".tmp" through shell redirection; that
				// file is the input for TakeScreenshot below. The timeout is 60000 / 3 = 20000 ms.
				final ShellCommand command = new ShellCommand("cat "
						+ RootUtils.escapePath(devfb)
						+ " > "
						+ RootUtils.escapePath(outFileDir + outFileName
								+ ".tmp"));
				RootAccess.getShell(this.useRoot).add(command);
				RootUtils.waitForCommand(
						RootAccess.getShell(this.useRoot),
						command, 60000 / 3);
			} catch (final RootAccessDeniedException e) {
				throw new Exception(this.context.getString(R.string.error)
						+ ScreenshotUtils.formatTitle(e.getMessage()));
			} catch (final IOException e) {
				throw new Exception(this.context.getString(R.string.error)
						+ ScreenshotUtils.formatTitle(e.getMessage()));
			} catch (final TimeoutException e) {
				throw new Exception(this.context.getString(R.string.error)
						+ ScreenshotUtils.formatTitle(e.getMessage()));
			}

			// Check if outputFile exists
			{
				final File test = new File(outFileDir + outFileName + ".tmp");
				// This breaks instead of returning, because the dump still has to be decoded and
				// saved.
				if (test.exists() == true)
					break;
			}

			// Wait before checking existence again
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}

			// At most six passes. Leaving the loop without a file is reported by the "(1)" check
			// below.
			if (attempts > 4)
				break;
			++attempts;
		}

		// Get the temp-file
		File tmpFile = new File(outFileDir + outFileName + ".tmp");
		if (tmpFile.exists() == false) {
			throw new Exception(this.context.getString(R.string.error)
					+ " (1)");
		}
		// A dump under 100 bytes counts as a failed read. The temp file is removed before
		// throwing.
		if (tmpFile.length() < 100) {
			final long size = tmpFile.length();
			try {
				tmpFile.delete();
			} catch (final Exception e) {
			}
			throw new Exception(this.context.getString(R.string.error) + " ("
					+ size + ").");
		}

		// Convert the framebuffer dump into pixel data
		int[] data = null;
		String message = "";
		try {
			// If the native call throws an Exception or Error, data stays null. No image is then
			// written, and the method throws after deleting the temp file.
			data = ScreenshotLib
					.TakeScreenshot(devfb, outFileDir + outFileName + ".tmp");
		} catch (final Exception e2) {
			message = "Native function, " + e2.getMessage();
		} catch (final Error e2) {
			message = "Native function, " + e2.getMessage();
		}

		// Create the bitmap based on the data we received
		// (width and height come first, followed by the pixels)
		Bitmap screenBmp = null;
		if (data != null) {
			// Layout is data[0] = width, data[1] = height, then pixels row by row from index 2
			// with stride w. For example, 480x800 gives 2 + 384000 ints.
			final int w = data[0];
			final int h = data[1];
			screenBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			screenBmp.setPixels(data, 2, w, 0, 0, w, h);

			ImageSaver.saveBitmap(this.context,
					screenBmp, outFormat, outFileDir, outFileName);
		}

		try {
			// The temp file is removed both after saving and when decoding produced no data.
			tmpFile.delete();
		} catch (final Exception e) {
		}
		if (data == null)
			throw new Exception(this.context.getString(R.string.error)
					+ ScreenshotUtils.formatTitle(message));
	}

	private String findFramebuffer() throws Exception {
		String result = "";

		try {
			final PrefsHelper ph = new PrefsHelper(this.context);
			result = ph.getString("sett_framebuffer_default", "auto");
			if ((result != null) && (result.equals("") == false)
					&& (result.equals("auto") == false)
					&& (result.equals("disable") == false))
				return result;
		} catch (final Exception e) {
		}
		if ((result != null) && (result.equals("disable") == true)) {
			throw new Exception(this.context.getString(R.string.error));
		}

		try {
			File devgrfb = null;
			devgrfb = new File("/dev/graphics/fb0");
			if (devgrfb.exists() == true) {
				return new String("/dev/graphics/fb0");
			}

			devgrfb = new File("/dev/fb0");
			if (devgrfb.exists() == true) {
				return new String("/dev/fb0");
			}

			devgrfb = new File("/dev/graphics/fb1");
			if (devgrfb.exists() == true) {
				return new String("/dev/graphics/fb1");
			}

			devgrfb = new File("/dev/fb1");
			if (devgrfb.exists() == true) {
				return new String("/dev/fb1");
			}

			devgrfb = new File("/dev/graphics/fb2");
			if (devgrfb.exists() == true) {
				return new String("/dev/graphics/fb2");
			}

			devgrfb = new File("/dev/fb2");
			if (devgrfb.exists() == true) {
				return new String("/dev/fb2");
			}

		} catch (final Exception e) {
			// Ignored, the default device is used below
		}

		return "/dev/graphics/fb0";
	}
}
