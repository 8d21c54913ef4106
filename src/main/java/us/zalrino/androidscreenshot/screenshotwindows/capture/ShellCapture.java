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

        String yy = "/system/bin/screenshot";

        if (!(new File(yy)).exists()) {
            yy = "screenshot";
        }
        try {
            ShellCommand c;
            c = new ShellCommand(RootUtils.escapePath(yy) + " " + RootUtils.escapePath(captureDirectory + captureFilename));
            RootAccess.getShell(useRoot).add(c);
            RootUtils.waitForCommand(RootAccess.getShell(useRoot), c, 15000);
        } catch (RootAccessDeniedException e) {
            throw new Exception((new StringBuilder(String.valueOf(context.getString(R.string.error)))).append(ScreenshotUtils.formatTitle(e.getMessage())).toString());
        } catch (IOException e) {
            throw new Exception((new StringBuilder(String.valueOf(context.getString(R.string.error)))).append(ScreenshotUtils.formatTitle(e.getMessage())).toString());
        } catch (TimeoutException e) {
            throw new Exception((new StringBuilder(String.valueOf(context.getString(R.string.error)))).append(ScreenshotUtils.formatTitle(e.getMessage())).toString());
        }
    }
}
