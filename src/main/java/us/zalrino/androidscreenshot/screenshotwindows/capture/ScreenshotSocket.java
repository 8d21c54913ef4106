/*
 * Wraps a TCP socket with helpers that connect with a three-second timeout, then read or write raw
 * byte arrays over its streams. Every helper swallows exceptions and reports failure only through
 * a return value (-1 or false) or not at all, so callers must check results. connectTo must
 * succeed before the read and write helpers are used.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class ScreenshotSocket extends Socket {

    /**
     * Loops on read until the whole array is filled. It returns 0 once the array is full, and -1
     * if the stream ends first or any exception occurs; for example, reads of 4 and then 6 bytes
     * into a 10-byte array return 0. An empty array does one zero-length read and returns 0.
     */
    public final int readFully(byte bytes[]) {
        final int lenToRead = bytes.length;
        int bytesRead = 0;

        final InputStream stream;

        try {
            stream = super.getInputStream();

            int read = stream.read(bytes, bytesRead, bytes.length - bytesRead);
            while (true) {

                if (read == -1) {
                    return -1;
                } else {
                    bytesRead += read;
                    if (bytesRead >= bytes.length)
                        return 0;
                }

                read = stream.read(bytes, bytesRead, lenToRead - bytesRead);
            }
        } catch (Exception e) {
            String error1 = "err1:" + e.getMessage();
            return -1;
        }


    }

    // Reads into bytes from offset bytesRead up to offset lenToRead
    public final int readExactly(byte bytes[], int bytesRead, int lenToRead) {
        // Runs the same loop as readFully but fills only the range from bytesRead up to lenToRead,
        // so a caller can resume a partial read. Equal offsets return 0; a bytesRead past
        // lenToRead gives read a negative length, which throws and returns -1.
        try {
            final InputStream stream;

            stream = super.getInputStream();
            int read = stream.read(bytes, bytesRead, lenToRead - bytesRead);

            while (true) {
                if (read == -1)
                    return -1;
                bytesRead += read;
                if (bytesRead >= lenToRead)
                    return 0;
                read = stream.read(bytes, bytesRead, lenToRead - bytesRead);
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Writes the first lenToWrite bytes in one call. Any failure is swallowed, so the caller gets
     * no sign that nothing was sent.
     */
    public final void writeBytes(byte bytes[], int lenToWrite) {

        try {
            final OutputStream stream;
            stream = super.getOutputStream();
            stream.write(bytes, 0, lenToWrite);
        } catch (Exception e) {
        }
    }

    public final boolean connectTo(String targetIP, int port) {
        // An already-connected socket returns true without reconnecting, whatever targetIP and
        // port are given.
        if (!super.isConnected())
            try {
                super.connect(new InetSocketAddress(InetAddress
                                .getByName(targetIP),
                        port), 3000);
            } catch (ConnectException e) {
                // Refused and timed-out attempts return false and leave the socket open. Every
                // later catch closes it, after which it cannot be connected again.
                return false;
            } catch (SocketTimeoutException e) {
                return false;
            } catch (IOException e) {
                try {
                    super.close();
                } catch (IOException ignored) {
                }
                return false;
            } catch (Exception e) {
                try {
                    super.close();
                } catch (IOException ignored) {

                }
                return false;
            } catch (Error e) {
                try {
                    super.close();
                } catch (IOException ignored) {
                }
                return false;
            }
        return true;
    }

    /**
     * Swallows IOException so callers can close without a try block.
     */
    @Override
    public final void close() {
        try {
            super.close();
        } catch (IOException ignored) {
        }
    }
}
