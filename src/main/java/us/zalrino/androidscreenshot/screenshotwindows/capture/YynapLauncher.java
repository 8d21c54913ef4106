package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Runs the bundled yynap binary to write the framebuffer content to a file.
 */
public final class YynapLauncher {

	Context context = null;

	/**
	 * filesDir and binaryPath are static, so all instances share them; each execute call
	 * overwrites both before using them.
	 */
	static String filesDir;

	boolean useRoot = false;

	static String binaryPath;

	String lastMessage = "";

	/**
	 * Captures the screen into the given output file.
	 * 
	 * @param context
	 *            The context which can be used for file checks etc.
	 * @param useRoot
	 *            Whether the shell should be opened with root access
	 * @param outFileDir
	 *            Directory of the output file
	 * @param outFileName
	 *            Name of the output file
	 * @throws Exception
	 *             Container for failure reason
	 * @throws Error
	 *             Possible native error
	 */
	@SuppressWarnings("static-access")
	public final void execute(final Context context, final boolean useRoot,
			final String outFileDir, final String outFileName)
			throws Exception, Error {

		this.context = context;
		this.useRoot = useRoot;

		this.filesDir = this.context.getFilesDir().getAbsolutePath();

		this.binaryPath = this.filesDir + File.separator + "yynap";

		// Determine the framebuffer device
		final String devfb = this.findFramebuffer();

		// Copy binary files
		{
			final File test = new File(this.binaryPath);
			// The binary is copied only when no regular file exists at binaryPath; a file already
			// there is kept as it is.
			if (test.isFile() == false) {
				RawResourceCopier.copyRawResourceToFile(this.context,
						R.raw.yynap, this.binaryPath);
				final ArrayList<String> files = new ArrayList<String>();
				files.add(this.binaryPath);
				RootUtils.chmodFiles(this.context, files, "770");
			}
		}

		final File outputFile = new File("");
		int attempts = 0;

		// Retry a few times until the output file appears
		for (;;) {

			try {
				// Command line is binary, output path, then framebuffer device. outFileDir and
				// outFileName are joined without a separator, so outFileDir must end with one.
				final ShellCommand command = new ShellCommand(
						RootUtils.escapePath(this.binaryPath)
								+ " "
								+ RootUtils.escapePath(outFileDir + outFileName)
								+ " " + RootUtils.escapePath(devfb));

				RootAccess.getShell(this.useRoot).add(command);
				// Waits at most 60000 / 4 = 15000 ms; a timeout is rethrown as the error string
				// plus the formatted message.
				RootUtils.waitForCommand(
						RootAccess.getShell(this.useRoot),
						command, 60000 / 4);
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

			// Change file-access mode
			try {
				// The mode is set on every pass before the existence check, even if the capture
				// produced no file. A failing chmod ends the method with an exception, not another
				// attempt.
				ShellCommand command = new ShellCommand("chmod 770  "
						+ RootUtils.escapePath(outFileDir+outFileName));
				RootAccess.getShell(this.useRoot).add(command);
				RootUtils.waitForCommand(RootAccess.getShell(this.useRoot), command, 60000 / 4);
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

			// Check if outputFile exists
			{
				final File test = new File(outFileDir + outFileName);
				if (test.exists() == true)
					return;
			}

			// Wait 1/10 second before checking existence again
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}

			// attempts is tested before it is incremented, so there are at most six passes
			// (attempts 0 to 5), each followed by a 100 ms sleep. If the file never appears the
			// method throws.
			if (attempts > 4)
				throw new Exception(this.context.getString(R.string.error) + " (1)");
			++attempts;
		}

	}

	/**
	 * Returns the device to read. A preference other than "", "auto" or "disable" is used
	 * verbatim. "disable" throws. Otherwise the first existing of fb0, fb1 and fb2 is used,
	 * checking /dev/graphics before /dev for each index, with /dev/graphics/fb0 if none exists.
	 */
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
		// If reading the preference throws, result stays "", so only a stored "disable" reaches
		// this throw.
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
