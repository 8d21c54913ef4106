package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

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
            com.b.a.b.a c;
            c = new com.b.a.b.a(RootUtils.escapePath(yy) + " " + RootUtils.escapePath(captureDirectory + captureFilename));
            com.b.b.a_2.a(useRoot).a(c);
            RootUtils.waitForCommand(com.b.b.a_2.a(useRoot), c, 15000);
        } catch (com.b.a.a.a e) {
            throw new Exception((new StringBuilder(String.valueOf(context.getString(R.string.error)))).append(ScreenshotUtils.formatTitle(e.getMessage())).toString());
        } catch (IOException e) {
            throw new Exception((new StringBuilder(String.valueOf(context.getString(R.string.error)))).append(ScreenshotUtils.formatTitle(e.getMessage())).toString());
        } catch (TimeoutException e) {
            throw new Exception((new StringBuilder(String.valueOf(context.getString(R.string.error)))).append(ScreenshotUtils.formatTitle(e.getMessage())).toString());
        }
    }
}
