/*
 * Saves a PNG screenshot by queueing one screencap command on the root or plain shell from
 * RootAccess and blocking until it ends. captureScreen first picks the screencap path, then builds
 * the command line, adds it to the shell and waits. Any failure comes back as one Exception that
 * carries the localized error text.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Writes a PNG of the screen by running screencap through a shell, as root when useRoot is set.
 */
public final class ScreencapPngCapture {
	/**
	 * context and useRoot are overwritten on every captureScreen call; the catch blocks read
	 * context for the error string, so it must be set before the command runs.
	 */
	Context context = null;
	boolean useRoot = false;
	String lastResult = "";

	public final void captureScreen(Context context, boolean useRoot, String fileLocation, String fileName) throws Exception, Error {
		this.context = context;
		this.useRoot = useRoot;
		// If /system/bin/screencap is not found, the bare name is used and left for the shell to
		// resolve.
		String screencapLocation = "screencap";
		try {
			// If the existence check itself fails, the exception is swallowed and the bare name is
			// kept.
			File checkexists = new File("/system/bin/screencap");
			if (checkexists.exists()) {
				screencapLocation = "/system/bin/screencap";
			}
		} catch (Exception e) { }
		try {
			// fileLocation and fileName are joined directly, so fileLocation must end with a path
			// separator.
			ShellCommand command = new ShellCommand(RootUtils.escapePath(screencapLocation) + " -p " + RootUtils.escapePath(fileLocation + fileName));
			// The command is queued first, and waitForCommand then blocks on that same command
			// object.
			RootAccess.getShell(this.useRoot).add(command);
			// Waits up to 15000 ms (15 s) for the command to finish.
			RootUtils.waitForCommand(RootAccess.getShell(this.useRoot), command, 15000);
		} catch (RootAccessDeniedException e) {
			// Every failure, including an Error, is rethrown as a single Exception whose message
			// starts with the localized error string, so callers need only one catch.
			throw new Exception(this.context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		} catch (IOException e) {
			throw new Exception(this.context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		} catch (TimeoutException e) {
			throw new Exception(this.context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		} catch (Exception e) {
			throw new Exception(this.context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		} catch (Error e) {
			throw new Exception(this.context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
		}
	}
}
