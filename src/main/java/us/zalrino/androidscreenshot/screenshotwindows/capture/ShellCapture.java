/*
 * Takes a screenshot by running the device's screenshot binary through a shell from RootAccess, as
 * root when useRoot is set. It blocks until the command finishes or 15 seconds pass. Root refusal,
 * I/O failure and timeout are each rethrown as a plain Exception whose message joins a localized
 * error prefix with the formatted cause.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public final class ShellCapture {

    Context context = null;
    boolean useRoot = false;
    String lastCommand = "";

    public final void capture(Context context, boolean useRoot, final String captureDirectory,
                              final String captureFilename) throws Exception, Error {

        this.context = context;
        this.useRoot = useRoot;

        String screenshotBinary = "/system/bin/screenshot";

        // Falls back to the bare command name, leaving the shell's search path to find it, when
        // the binary is absent at its usual location.
        if (!(new File(screenshotBinary)).exists()) {
            screenshotBinary = "screenshot";
        }
        try {
            ShellCommand c;
            // Directory and filename are joined with nothing between them, so captureDirectory
            // must end with a separator. The joined path is escaped as one argument.
            c = new ShellCommand(RootUtils.escapePath(screenshotBinary) + " " + RootUtils.escapePath(captureDirectory + captureFilename));
            RootAccess.getShell(useRoot).add(c);
            // The command is queued first and then waited on through the same shell, limited to
            // 15000 ms.
            RootUtils.waitForCommand(RootAccess.getShell(useRoot), c, 15000);
        } catch (RootAccessDeniedException e) {
            throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
        } catch (IOException e) {
            throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
        } catch (TimeoutException e) {
            throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
        }
    }
}
