/*
 * Holds capture settings (a context, an output format defaulting to "png" and a last message) plus
 * a holder for raw pixel data with its size and pixel stride.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import java.nio.Buffer;

public final class CaptureState {
    static String filesDir;
    static String libPath;
    Context context = null;
    String format = "png";
    String lastMessage = "";
    static final class PixelBuffer {
        public int width;
        public int height;
        public int pixelStride;
        public Buffer buffer;
    }
}
