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
 * Runs the bundled libcapture binary to write the screen content to a file.
 */
public final class LibCaptureLauncher {

	Context context = null;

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

		this.binaryPath = this.filesDir + File.separator + "libcapture1";

		// Check if disabled

		String devfb = "";
		try {
			final PrefsHelper ph = new PrefsHelper(this.context);
			devfb = ph.getString("sett_framebuffer_default", "auto");
		} catch (final Exception e) {
		}
		// Only the "disable" value matters here; any other framebuffer preference, including a
		// device path, is not passed to this binary.
		if ((devfb != null) && (devfb.equals("disable") == true))
			throw new Exception(context.getString(R.string.error));

		// Copy binary files
		{
			final File test = new File(this.binaryPath);
			// The binary is copied only when no regular file exists at binaryPath; a file already
			// there is reused unchanged.
			if (test.isFile() == false) {
				RawResourceCopier.copyRawResourceToFile(this.context,
						R.raw.libcapture, this.binaryPath);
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
				// Command line is binary and output path only. outFileDir must end with a
				// separator because the two parts are concatenated directly.
				final ShellCommand command = new ShellCommand(
						RootUtils.escapePath(this.binaryPath) + " "
								+ RootUtils.escapePath(outFileDir + outFileName));

				RootAccess.getShell(this.useRoot).add(command);
				// Waits at most 60000 / 4 = 15000 ms per command.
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
				// Runs on every pass before the existence check. Any failure here throws rather
				// than retrying.
				final ShellCommand command = new ShellCommand("chmod 770  "
						+ RootUtils.escapePath(outFileDir + outFileName));
				RootAccess.getShell(this.useRoot).add(command);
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

			// There are at most six passes with a 100 ms sleep after each. If the file never
			// appears the method throws.
			if (attempts > 4)
				throw new Exception(this.context.getString(R.string.error) + " (1)");
			++attempts;
		}

	}

}
