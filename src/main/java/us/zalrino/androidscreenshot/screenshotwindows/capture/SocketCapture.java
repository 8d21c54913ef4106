/*
 * Takes a screenshot from a local capture server over a TCP socket on 127.0.0.1. capture first
 * probes port 10078 and then the port stored in preferences. If neither answers, it starts the
 * server binary through the shell, reads the port the server reports and stores it. It then sends
 * one fixed request and reads a header that gives the image bounds. Next it reads width × height ×
 * 4 bytes of pixels into an ARGB_8888 bitmap and hands that to ImageSaver. Requests and replies
 * use little-endian 16-bit fields, with the message length in the first field.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public final class SocketCapture {

    ScreenshotSocket socket;
    PrefsHelper settings;
    String binaryPath = "";
    Context context = null;
    boolean useRoot = false;
    String statusText = "";
    /**
     * The port capture connects to; it stays 10078 unless a probe or the server's own report
     * changes it.
     */
    int port = 10078;
    int defaultPort = 10078;
    int settingsPort = 10079;

    @SuppressLint("SdCardPath")
    public final void capture(Context context, boolean useRoot, final String captureDirectory,
                              final String captureFilename, final String format) throws Exception, Error {

        this.context = context;
        this.useRoot = useRoot;

        settings = new PrefsHelper(this.context);

        // This preference holds the port the server last reported, which capture stores further
        // down; it defaults to 10079.
        this.settingsPort = settings.getInt("cm_11_port", 10079);

        boolean needToStartServer = true;

        // isPortOpen only needs something to accept a connection, so a server still running from
        // an earlier capture is reused and not started again.
        if (isPortOpen(defaultPort)) {
            needToStartServer = false;
            port = defaultPort;
        }
        if (needToStartServer) {
            if (isPortOpen(settingsPort)) {
                needToStartServer = false;
                port = settingsPort;
            }
        }

        if (needToStartServer) {

            // Candidates are tried in order, and each replaces binaryPath only while the current
            // path is missing, so the first existing one wins. If none exists, binaryPath ends as
            // the last candidate and the check below throws.
            binaryPath = "/data/data/com.liveov.shotux/lib/libcapd17.so";
            if (!(new File(binaryPath)).exists())
                binaryPath = "/data/data/com.liveov.shotuxtrial/lib/libcapd17.so";
            if (!(new File(binaryPath)).exists())
                binaryPath = this.context.getFilesDir().getParentFile().getParent() + "/com.liveov.shotux/lib/libcapd17.so";
            if (!(new File(binaryPath)).exists())
                binaryPath = this.context.getFilesDir().getParentFile().getParent() + "/com.liveov.shotuxtrial/lib/libcapd17.so";
            if (!(new File(binaryPath)).exists())
                binaryPath = Environment.getExternalStorageDirectory() + "/data/com.liveov.shotux/lib/libcapd17.so";
            if (!(new File(binaryPath)).exists())
                binaryPath = Environment.getExternalStorageDirectory() + "/data/com.liveov.shotuxtrial/lib/libcapd17.so";
            if (!(new File(binaryPath)).exists())
                binaryPath = Environment.getExternalStorageDirectory() + "/data/data/com.liveov.shotux/lib/libcapd17.so";
            if (!(new File(binaryPath)).exists())
                binaryPath = Environment.getExternalStorageDirectory() + "/data/data/com.liveov.shotuxtrial/lib/libcapd17.so";


            String fileInfo = "File: " + binaryPath;

            // A file on shared storage can be written by any app, so it is never run
            if (!(new File(binaryPath)).exists() || binaryPath.startsWith(String.valueOf(Environment.getExternalStorageDirectory())))
                throw new Exception(context.getString(R.string.error));

            int params = 2;
            if (!useRoot)
                params++;
            // With root, params is 2 and 10078 | 2 stays 10078; without root it is 3, which gives
            // 10079.
            final String portParameter = Integer.toString(10078 | params);
            ShellCommand cmdl = null;
            try {
                // The trailing & runs the server in the background, so the shell command can
                // return within the 15 s wait while the server keeps running.
                cmdl = new ShellCommand(RootUtils.escapePath(binaryPath) + " " + portParameter + " &");
                RootAccess.getShell(useRoot).add(cmdl);
                RootUtils.waitForCommand(RootAccess.getShell(useRoot), cmdl,
                        15000);
            } catch (RootAccessDeniedException e) {
                throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
            } catch (IOException e) {
                throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
            } catch (TimeoutException e) {
                throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
            }

            // The command's text, as toString returns it, is searched for the server's messages; a
            // "FAIL:" anywhere in it aborts the capture.
            String output = cmdl.toString();
            String out = ">" + output + "<";
            if (output.contains("FAIL:")) {
                throw new Exception(context.getString(R.string.error));
            }
            else
            {
                boolean portNotReported = true;
                try {
                    // The server reports its port as "port.<number></MSG>"
                    String op = "port.";
                    int op_pos = output.indexOf(op);
                    if (op_pos != -1) {
                        int op_len = op.length();
                        op_pos += op_len;
                        String op_end = "</MSG>";
                        int op_end_pos = output.indexOf(op_end);
                        if (op_end_pos != -1) {
                            // For "port.10080</MSG>", op_pos lands just past the dot and the
                            // substring is "10080". If the end marker comes first or the number
                            // does not parse, the exception is swallowed and portNotReported stays
                            // true.
                            String getPort = output.substring(op_pos, op_end_pos);

                            port = Integer.valueOf(getPort);
                            settings.putInt("cm_11_port", port);
                            portNotReported=false;
                        }
                    }
                } catch (Exception e) {
                }
                try
                {
                    // The 1500 ms pause lets a server just started in the background open its port
                    // before the probes and the connection below; the disable-all-timeouts setting
                    // skips it.
                    if (!settings.getBoolean("sett_disablealltimeouts", false))
                    {
                        Thread.sleep(1500);
                    }
                } catch (Exception e) {
                }

                // With no report, the two known ports are probed again; if neither answers, port
                // keeps its earlier value and connectTo below fails.
                if (portNotReported) {
                    settingsPort = settings.getInt("cm_11_port", 10079);
                    needToStartServer = true;
                    if (isPortOpen(defaultPort)) {
                        needToStartServer = false;
                        port = defaultPort;
                    }
                    if (needToStartServer) {
                        if (isPortOpen(settingsPort)) {
                            needToStartServer = false;
                            port = settingsPort;
                        }
                    }
                }
            }
        }

        socket = new ScreenshotSocket();
        if (!socket.connectTo("127.0.0.1", port))
            throw new Exception(context.getString(R.string.error));

        byte bytes[] = new byte[128];
        Point rectSrcLTRB = new Point(0, 0);

        // The request starts with its total length at offset 0, filled in last
        int params = 2;
        // Eight 16-bit fields follow the length slot, so params ends at 2 + 16 = 18. That value is
        // then written at offset 0 and used as the number of bytes sent.
        params = putShort(1, bytes, params);
        params = putShort(0, bytes, params);
        params = putShort(0, bytes, params);
        params = putShort(0, bytes, params);
        params = putShort(0, bytes, params);
        params = putShort(0, bytes, params);
        params = putShort(rectSrcLTRB.x, bytes, params);
        params = putShort(rectSrcLTRB.y, bytes, params);
        putShort(params, bytes, 0);

        socket.writeBytes(bytes, params);

        int size = socket.readExactly(bytes, 0, 4);
        // Header failures end in " 1." and a failed pixel read ends in " 2.", which tells the two
        // stages apart.
        if (size == -1)
            throw new Exception(
                    context.getString(R.string.error) + " 1.");

        params = getShort(bytes, 0);
        // A reply must be at least 14 bytes to hold the fields at offsets 6 to 13, and it may not
        // exceed the 128-byte buffer.
        if (params < 14 || params > bytes.length)
            throw new Exception(
                    context.getString(R.string.error) + " 1.");
        if (params > 4 && socket.readExactly(bytes, 4, params) == -1)
            throw new Exception(
                    context.getString(R.string.error) + " 1.");

        // The fields at 10 and 12, minus those at 6 and 8, give the width and height; for example,
        // 0, 0, 1080, 1920 gives 1080 × 1920.
        int bl = getShort(bytes, 6);
        int bt = getShort(bytes, 8);
        int width = getShort(bytes, 10) - bl;
        int height = getShort(bytes, 12) - bt;
        // The product is computed in long so it is rejected before an int could wrap; for example,
        // 40000 × 4 × 20000 = 3.2 billion exceeds Integer.MAX_VALUE.
        if (width <= 0 || height <= 0
                || (long) width * 4L * (long) height > Integer.MAX_VALUE)
            throw new Exception(
                    context.getString(R.string.error) + " 1.");
        // The buffer holds exactly 4 bytes per pixel, the size copyPixelsFromBuffer fills an
        // ARGB_8888 bitmap from; 1080 × 1920 needs 8,294,400 bytes.
        int imageSize = width * 4 * height;
        byte image[] = new byte[imageSize];

        size = socket.readFully(image);
        if (size == -1) {
            throw new Exception(this.context.getString(R.string.error) + " 2.");
        }

        ByteBuffer buffer = ByteBuffer.wrap(image);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        ImageSaver.saveBitmap(context, bmp, captureDirectory, captureFilename, format);
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Connects to localhost with a 100 ms timeout. Any exception, whether refused or timed out,
     * counts as closed, and a connection that succeeds is closed at once.
     */
    private static boolean isPortOpen(final int port) {
        Socket s;
        try {
            s = new Socket();
            s.connect(new InetSocketAddress("localhost", port), 100);
        } catch (Exception e) {
            return false;
        }
        try {
            s.close();
        } catch (Exception e) {
        }

        return true;
    }

    // Writes a little-endian 16-bit value and returns the next offset
    private static int putShort(int value, byte buffer[], int offset) {
        // For example, 18 is stored as 0x12 then 0x00; bits above the low 16 are dropped.
        buffer[offset + 0] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        return offset + 2;
    }

    // Reads a little-endian 16-bit value
    private static int getShort(byte buffer[], int offset) {
        // Masking with 0xff keeps each byte unsigned, so 0x38, 0x04 reads as 0x0438 = 1080, and
        // results range from 0 to 65535.
        return (buffer[offset + 1] & 0xff) << 8 | buffer[offset + 0] & 0xff;
    }
}
