/*
 * Lists the named screenshot capture methods, runs a chosen one to write an image file, and later
 * rewrites saved screenshots to suit the user's settings. listCaptureMethods offers names that
 * depend on root access, and captureWithMethod dispatches on those same strings. On rooted devices
 * it first re-applies framebuffer permissions once per boot. It then deletes any old target file,
 * runs the matching capturer and judges success only by whether the file exists and is at least
 * 100 bytes. saveScreenshotFile reopens a saved file and swaps colour channels, rotates it and
 * adds a timestamp as the PrefsHelper settings say, then overwrites the file.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidscreenshotapp.app.NativeScreenshoter;
import us.zalrino.androidscreenshot.screenshotwindows.capture.R;
import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

public final class CaptureMethods {

    /**
     * Builds the method names in a fixed order, with root and noroot variants interleaved on
     * rooted devices.
     */
    public static ArrayList<String> listCaptureMethods(){

        ArrayList<String> arr = new ArrayList<String>();

        // noroot5 is added before any check and whatever the root state, so the returned list is
        // never empty.
        arr.add("noroot5");

        // noroot1, the bundled native framebuffer reader in captureWithMethod, is offered only up
        // to API 15.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            arr.add("noroot1");
        }

        try{
            // If this check throws, the catches below swallow it, and the list holds only noroot5
            // and possibly noroot1.
            if(RootAccess.isAccessGiven())
            {

                arr.add("root10");
                arr.add("root14");
                arr.add("root12");

                arr.add("root13");
                arr.add("noroot13");
                arr.add("root16");
                arr.add("noroot16");

                arr.add("root7");
                arr.add("noroot7");
                arr.add("root8");
                arr.add("noroot8");

                arr.add("root9");
                arr.add("root4");
                arr.add("noroot4");

                arr.add("root15");
                arr.add("root6");
                arr.add("noroot6");
                arr.add("root3");
                arr.add("noroot3");

                arr.add("root11");
                arr.add("noroot11");
                arr.add("noroot17");
            }
            else
            {
                // Without root only noroot names appear; this branch includes noroot9, noroot10,
                // noroot12 and noroot15, which the rooted branch leaves out.
                arr.add("noroot16");

                arr.add("noroot13");
                arr.add("noroot7");

                arr.add("noroot8");
                arr.add("noroot9");
                arr.add("noroot4");

                arr.add("noroot15");
                arr.add("noroot6");

                arr.add("noroot10");
                arr.add("noroot12");

                arr.add("noroot3");
                arr.add("noroot11");
                arr.add("noroot17");
            }
        }
        catch(Exception e){

        }
        catch(Error e){

        }

        return arr;
    }

    /**
     * Returns three strings: "ok" or "err", an error message (empty on success) and extra file
     * info. Capture failures are caught and turned into that result rather than thrown.
     * mediaProjectionData is used only by noroot17.
     */
    public static String[] captureWithMethod(Context c, String sc_type, String all_dirs, String filename, String format, ArrayList<Object> mediaProjectionData){

        // The permission step runs whenever RootUtils reports root, whichever method was chosen.
        if(RootUtils.isRooted(c))
        {

            try{
                boolean force_su = RootUtils.isRooted(c);

                Boolean perm = false;
                String fb_default = "";
                PrefsHelper prefHelper = null;
                try{
                    prefHelper = new PrefsHelper(c);
                }
                catch(Exception e){

                }

                //Re-apply the framebuffer permissions once after each boot
                try{
                    // currentTimeMillis minus elapsedRealtime is the wall-clock time of the last
                    // boot, so a stored time older than that means no chmod has run since this
                    // boot. If prefHelper is null, the exception is swallowed and perm stays
                    // false.
                    if(prefHelper.getLong("system_lastchmodfb") < (System.currentTimeMillis() - SystemClock.elapsedRealtime())){
                        prefHelper.putLong("system_lastchmodfb", System.currentTimeMillis());
                        perm=true;
                    }
                }
                catch(Exception e){}

                // The preference "disable" skips the chmod. Any other value besides empty or
                // "auto" is passed as the first ShellCommand argument ahead of the chmod lines.
                if(perm){

                    try{
                        try{
                            fb_default = prefHelper.getString("sett_framebuffer_default", "auto");
                        }
                        catch(Exception e){

                        }
                        // Other users, such as the app's own framebuffer readers, may read the devices but not write them
                        if(fb_default!=null  && !fb_default.equals("") && !fb_default.equals("auto") && !fb_default.equals("disable")){
                            ShellCommand c2 = new ShellCommand(fb_default,"chmod 664 /dev/graphics/fb0","chmod 664 /dev/fb0","chmod 664 /dev/graphics/fb1","chmod 664 /dev/fb1");
                            RootAccess.getShell(force_su).add(c2);
                            // Each chmod batch is given up to 8000 ms to finish before a
                            // TimeoutException.
                            RootUtils.waitForCommand(RootAccess.getShell(force_su), c2, 8000);
                        }
                        else if(!fb_default.equals("disable")){
                            ShellCommand c2 = new ShellCommand("chmod 664 /dev/graphics/fb0","chmod 664 /dev/fb0","chmod 664 /dev/graphics/fb1","chmod 664 /dev/fb1");
                            RootAccess.getShell(force_su).add(c2);
                            RootUtils.waitForCommand(RootAccess.getShell(force_su), c2, 8000);
                        }
                    }
                    catch(RootAccessDeniedException ex) {
                        // Every rethrow here lands in the outer catch further down, so a failed
                        // chmod never stops the capture itself.
                        throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(ex.getMessage()));
                    }
                    catch(IOException ex) {
                        throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(ex.getMessage()));
                    }
                    catch(TimeoutException ex) {
                        throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(ex.getMessage()));
                    }
                    catch(Exception ex) {
                        throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(ex.getMessage()));
                    }
                    catch(Error ex)
                    {
                        throw new Exception(c.getString(R.string.error) + ScreenshotUtils.formatTitle(ex.getMessage()));
                    }

                }
            }
            catch(Exception e){}

        }


        String errm = "";
        Boolean capture_ok = false;

        // Any earlier file is removed first, so that the existence and size checks at the end
        // reflect only this run.
        File f = new File(all_dirs + filename);
        if (f.exists()) {
            f.delete();
        }

        if (sc_type.equals("noroot1"))
        {

            try{

                final CaptureState mState = new CaptureState();
                mState.context = c;
                mState.format = format;

                // The files directory and library path are kept in static CaptureState fields, so
                // they are shared by every CaptureState.
                CaptureState.filesDir = mState.context.getFilesDir().getAbsolutePath();
                CaptureState.libPath = CaptureState.filesDir + File.separator +"libhellojni";

                String fb_default = "";
                try{
                    PrefsHelper prefHelper = new PrefsHelper(mState.context);
                    fb_default = prefHelper.getString("sett_framebuffer_default", "auto");
                }
                catch(Exception e){}
                // The "disable" framebuffer setting also turns this method off entirely.
                if(fb_default!=null  && fb_default.equals("disable")) {
                    throw new Exception(c.getString(R.string.error));
                }

                File file = new File(CaptureState.libPath);
                // The library is copied and made executable only when the file is missing; later
                // runs reuse the copy.
                if (!file.isFile()) {

                    RawResourceCopier.copyRawResourceToFile(mState.context, R.raw.libhellojni, CaptureState.libPath);

                    //chmod 770
                    ArrayList<String> fs = new ArrayList<String>();
                    fs.add(CaptureState.libPath);
                    RootUtils.chmodFiles(mState.context, fs, "770");

                }

                NativeScreenshoter.loadLibrary(CaptureState.libPath);

                String retParam = "";
                try{
                    // The native side is expected to answer "width height bitsPerPixel". If the
                    // call throws, retParam stays empty.
                    retParam = NativeScreenshoter.stringFromJNI();
                }
                catch(Exception e){
                    String nativeError = "Native function, " + e.getMessage();
                }
                catch(Error e){
                    String nativeError = "Native function, " + e.getMessage();
                }

                CaptureState.PixelBuffer mPixels = new CaptureState.PixelBuffer();
                int bytes_size=0;
                // An empty retParam splits into one empty item, so a failed native call ends in
                // the "No valid data." branch.
                String[] items = retParam.toString().split(" ");
                if(items.length==3){
                    mPixels.width = Integer.parseInt(items[0]);
                    mPixels.height = Integer.parseInt(items[1]);
                    mPixels.pixelStride = Integer.parseInt(items[2]);

                    byte[] arr = null;
                    try{
                        arr = NativeScreenshoter.getScreenshotBuffer();
                    }
                    catch(Exception e){
                        retParam = "Native function, " + e.getMessage();
                    }
                    catch(Error e){
                        retParam = "Native function, " + e.getMessage();
                    }
                    // If getScreenshotBuffer threw, retParam now holds that error text, and it
                    // becomes the exception message.
                    if(arr == null)
                        throw new Exception(retParam);

                    // pixelStride is bits per pixel. For example 720 × 1280 × 32 / 8 gives
                    // 3,686,400 bytes, which are copied from the front of the native array.
                    bytes_size = mPixels.width * mPixels.height * mPixels.pixelStride / 8;
                    mPixels.buffer = ByteBuffer.allocate(bytes_size);
                    ((ByteBuffer) mPixels.buffer).put(arr, 0, bytes_size);
                    // The position is rewound after put so that copyPixelsFromBuffer reads from
                    // the first byte.
                    mPixels.buffer.position(0);
                }
                else
                {

                    String ex="";
                    try{
                        // The native side returning 1 adds a hint that root is needed to the error
                        // message.
                        if(NativeScreenshoter.isRootRequired() == 1)
                            ex = " Root is required.";
                    }
                    catch(Exception e){
                        retParam = "Native function, " + e.getMessage();
                    }
                    catch(Error e){
                        retParam = "Native function, " + e.getMessage();
                    }

                    throw new Exception("No valid data." + ex);
                }


                String fname = all_dirs + filename;
                final CaptureState state = mState;
                final String path = fname;

                boolean ok = false;
                // A capacity, limit and size of zero all abort with IllegalArgumentException,
                // which the outer catch turns into errm.
                if(mPixels.buffer != null && mPixels.buffer.capacity() != 0 && mPixels.buffer.limit() != 0){
                    if(mPixels.width > 0 && mPixels.height > 0)
                        ok=true;
                }
                if(ok==false){
                    throw new IllegalArgumentException();
                }
                if(path == null || path.length()==0){
                    throw new IllegalArgumentException();
                }

                Bitmap.Config config;
                // 16 bits per pixel maps to RGB_565; every other depth, including 32, is decoded
                // as ARGB_8888.
                switch (mPixels.pixelStride) {
                    case 16:
                        config = Bitmap.Config.RGB_565;
                        break;
                    case 32:
                        config = Bitmap.Config.ARGB_8888;
                        break;
                    default:
                        config = Bitmap.Config.ARGB_8888;
                        break;
                }

                Bitmap bmp = Bitmap.createBitmap(mPixels.width, mPixels.height, config);

                bmp.copyPixelsFromBuffer(mPixels.buffer);

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    // An output path that cannot be opened is reported as
                    // InvalidParameterException and ends up in errm like other failures.
                    throw new InvalidParameterException();
                }
                // Quality comes from sett_imagequality and defaults to 100; Android ignores the
                // quality value for PNG.
                int iq = 100;
                try{
                    PrefsHelper prefHelper = new PrefsHelper(mState.context);
                    iq = prefHelper.getInt("sett_imagequality", 100);
                }
                catch(Exception e){

                }

                // Only the exact format "jpg" gives JPEG; any other value, including "auto",
                // writes PNG.
                if(state.format.equals("jpg"))
                    bmp.compress(Bitmap.CompressFormat.JPEG, iq, out);
                else
                    bmp.compress(Bitmap.CompressFormat.PNG, iq, out);

                try{
                    out.flush();
                }
                catch(Exception e){}
                try{
                    out.close();
                }
                catch(Exception e){}

                errm="";
                capture_ok=true;

            }
            catch(Exception e){
                // capture_ok stays false, so the file check at the end is skipped and this message
                // is returned.
                errm=e.getMessage();
            }
            catch(Error e){
                errm=e.getMessage();
            }

        }
        else if (sc_type.equals("noroot2") || sc_type.equals("root2")) {
            //nothing is captured here, so the file check below reports the error
            capture_ok=true;
        }
        else if (sc_type.equals("noroot3")) {
            try {
                // noroot3 and noroot4 make the same AbselCapture call, as do root3 and root4; the
                // boolean is true only for the root names.
                new AbselCapture().capture(c, false, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root3")) {
            try {
                new AbselCapture().capture(c, true, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot4")) {
            try {
                new AbselCapture().capture(c, false, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root4")) {
            try {
                new AbselCapture().capture(c, true, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot5")) {
            try {
                // noroot5 is the only capturer here that takes no root flag and no format.
                new ScreenshotCapture().capture(c, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot6")) {
            try {
                // ScreencapCapture is called without the format argument, so the chosen format is
                // not passed to it.
                new ScreencapCapture().capture(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root6")) {
            try {
                new ScreencapCapture().capture(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot7")) {
            try {

                new YynapLauncher().execute(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root7")) {
            try {
                new YynapLauncher().execute(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot8")) {
            try {
                new LibCaptureLauncher().execute(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root8")) {
            try {
                new LibCaptureLauncher().execute(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot9")) {
            try {
                new LibScreenshotCapture().capture(c, false, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root9")) {
            try {

                new LibScreenshotCapture().capture(c, true, format, all_dirs, filename);

                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot10")) {
            try {
                // Here the method called is captureScreen rather than capture, again with the root
                // flag and no format.
                new ScreencapPngCapture().captureScreen(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root10")) {
            try {
                new ScreencapPngCapture().captureScreen(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot11")) {
            try {
                new SocketCapture().capture(c, false, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root11")) {
            try {
                new SocketCapture().capture(c, true, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot12")) {
            try {
                new ShellCapture().capture(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root12")) {
            try {
                new ShellCapture().capture(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot13")) {
            try {
                new Hgf56Capture().capture(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root13")) {
            try {
                new Hgf56Capture().capture(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }

        else if (sc_type.equals("noroot14")) {
            try {
                new FbtoolCapture().capture(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root14")) {
            try {
                new FbtoolCapture().capture(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }

        else if (sc_type.equals("noroot15")) {
            try {
                new ScreenrecordCapture().capture(c, false, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root15")) {
            try {
                new ScreenrecordCapture().capture(c, true, format, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }

        else if (sc_type.equals("noroot16")) {
            try {
                new Ret6457hCapture().capture(c, false, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("root16")) {
            try {
                new Ret6457hCapture().capture(c, true, all_dirs, filename);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else if (sc_type.equals("noroot17")) {
            try {
                // This is the only branch that uses mediaProjectionData; the list comes from the
                // caller unchanged.
                new MediaProjectionCapture().capture(c, format, all_dirs, filename, mediaProjectionData);
                capture_ok=true;
            }
            catch (Exception e) {
                errm = e.getMessage();
            }
            catch (Error e) {
                errm = e.getMessage();
            }
        }
        else {
            //unknown method: the file check below reports the error
            capture_ok=true;
        }

        String sc_info = "";
        // A capturer that returns without an error is still not trusted; only a real file on disk
        // counts as success.
        if(capture_ok){

            File fsc = new File(all_dirs + filename);
            if(!fsc.exists()){
                sc_info = "The screenshot was not created.";
                errm = sc_info;
                capture_ok = false;
            }
            else{
                // Files under 100 bytes count as failed and are deleted. For example a 0-byte file
                // gives info "The file size is not valid. (0)." and the error "The file size is
                // not valid."
                if(fsc.length() < 100){
                    sc_info = "The file size is not valid. (" + fsc.length() + ").";
                    errm = "The file size is not valid.";
                    capture_ok = false;
                    try{
                        fsc.delete();
                    }
                    catch(Exception e){

                    }
                }
            }

        }

        // The first element is the status flag the caller tests; errm is empty only on success.
        return new String[]{(capture_ok)?"ok":"err", errm, sc_info};

    }

    /**
     * Rewrites the screenshot at mFilePath in place with the stored adjustments. Every failure is
     * swallowed, so at worst the file is left as it was. caller names the code path, and
     * "folderlistener" and "screenshotadjustments" skip the rotation fix.
     */
    @SuppressLint("NewApi")
    public static void saveScreenshotFile(Context c, PrefsHelper prefHelper, String mFilePath, String caller){

        try{

            // An empty swap setting, rotation 0 and no timestamp are the defaults meaning "no
            // change".
            String imageprev_swapcolors = prefHelper.getString("sett_screenshot_switchcolors", "");
            int imageprev_rotation = prefHelper.getInt("sett_screenshot_rotate", 0);
            boolean imageprev_datetime = prefHelper.getBoolean("sett_screenshot_text_datetime", false);

            //If auto/auto and no color channel switch and no timestamp and no rotate, return
            try{
                int screen_rotation = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                String sc_type = prefHelper.getString("sett_capturemethod_type", "noroot16");

                // With format "auto" and no adjustments, the file is left untouched when
                // orientation needs no fix. That holds for folder-listener files, screenrecord and
                // media-projection captures, and captures taken at display rotation 0.
                if(prefHelper.getString("sett_imageformat", "png").equals("auto") && imageprev_swapcolors.equals("") && !imageprev_datetime && imageprev_rotation==0){
                    if(caller.equals("folderlistener") || sc_type.equals("root15") || sc_type.equals("noroot15")){
                        return;
                    }
                    else if(sc_type.equals("noroot17") || screen_rotation==0){
                        return;
                    }
                }
            }
            catch(Exception e){}
            catch(Error e){}


            // If the file cannot be decoded, nothing is rewritten.
            Bitmap bmp = ImageUtils.decodeBitmap(mFilePath);
            if(bmp==null)
                return;

            Bitmap bmp2 = swapChannels(bmp, imageprev_swapcolors);

            //Compensate for the screen rotation
            try{

                String sc_type = prefHelper.getString("sett_capturemethod_type", "noroot16");
                // The rotation fix applies only to captures this app made by methods that do not
                // already follow the display orientation. Folder-listener files, the adjustments
                // screen and the screenrecord and media-projection methods are excluded.
                if(!caller.equals("folderlistener") && !caller.equals("screenshotadjustments") && !sc_type.equals("root15") && !sc_type.equals("noroot15") && !sc_type.equals("noroot17")){

                    int screen_rotation = 0;

                    // Display.getRotation exists from API 8, hence the Froyo check.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
                        screen_rotation = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

                        int rotation2=0;
                        // The rotation constants 0, 1, 2 and 3 map to 0, -90, 180 and 90 degrees.
                        // For example a display turned to constant 1 gives a bitmap rotated -90 so
                        // that it reads upright.
                        if (screen_rotation==0)
                            rotation2=0;
                        else if(screen_rotation==2)
                            rotation2=180;
                        else if(screen_rotation==3)
                            rotation2=90;
                        else if(screen_rotation==1)
                            rotation2=-90;

                        if(rotation2!=0){
                            bmp2 = rotateBitmap(bmp2, rotation2);
                        }
                    }
                }
            }
            catch(Exception e){}
            catch(Error e){}

            // The user's own rotation setting is applied after the orientation fix, so the two add
            // up.
            Bitmap bmp3 = rotateBitmap(bmp2, imageprev_rotation);
            // The timestamp is drawn last, so it always sits in the bottom-right of the final
            // image.
            bmp3 = addTimestampOverlay(c, prefHelper, bmp3, imageprev_datetime);
            // false truncates the file, so the re-encoded image replaces the original completely.
            try (FileOutputStream out = new FileOutputStream(mFilePath, false)) {
                int iq = 100;
                try{
                    iq = prefHelper.getInt("sett_imagequality", 100);
                }
                catch(Exception e){

                }

                // Format "auto" also falls through to PNG here.
                if(prefHelper.getString("sett_imageformat", "png").equals("jpg"))
                    bmp3.compress(Bitmap.CompressFormat.JPEG, iq, out);
                else
                    bmp3.compress(Bitmap.CompressFormat.PNG, iq, out);

                out.flush();
            } catch (Exception e) {

            }
            // bmp3 is recycled only after the write, whether or not encoding succeeded.
            bmp3.recycle();
            bmp3=null;

        }
        catch(Exception e){

        }
        catch(Error e){

        }

    }

    /**
     * Draws the current date and time in a rounded box in the bottom-right corner when
     * imageprev_datetime is true; otherwise bmp is returned as it came in.
     */
    private static Bitmap addTimestampOverlay(Context c, PrefsHelper prefHelper, Bitmap bmp, boolean imageprev_datetime){
        try{
            if(imageprev_datetime)
            {
                // The temporary file lives in ImageUtils' temp directory and is overwritten on
                // each call.
                String ad_filename = ImageUtils.getTempDir(c, prefHelper) + "temp.dat";

                int w = bmp.getWidth();
                int h = bmp.getHeight();
                int size = w*h;

                try (RandomAccessFile file = new RandomAccessFile(new File(ad_filename), "rw");
                     FileChannel channel = file.getChannel()) {
                    // The mapping holds 4 bytes per pixel to match ARGB_8888. For example 1080 ×
                    // 1920 needs 8,294,400 bytes, kept in the file rather than on the Java heap.
                    MappedByteBuffer out = channel.map(FileChannel.MapMode.READ_WRITE, 0, size * 4);
                    bmp.copyPixelsToBuffer(out);
                    bmp.recycle();
                    // createBitmap with a size and config returns a mutable bitmap, which the
                    // Canvas below needs to draw on; the decoded input is replaced by it.
                    bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    out.position(0);
                    bmp.copyPixelsFromBuffer(out);
                }

                // The average colour decides whether a dark or a light box gives better contrast.
                int averageColor = ImageUtils.averageColor(bmp);
                Canvas canvas = new Canvas(bmp);

                String str_date_time="";
                if(imageprev_datetime){
                    try{
                        Calendar c2 = Calendar.getInstance();
                        str_date_time+=c2.get(Calendar.YEAR) + "-";
                        // Calendar.MONTH starts at 0, hence the +1. No field is zero-padded, so 7
                        // minutes prints as "7".
                        str_date_time+=(c2.get(Calendar.MONTH)+1) + "-";
                        str_date_time+=(c2.get(Calendar.DATE)) + " ";

                        str_date_time+=(c2.get(Calendar.HOUR_OF_DAY)) + ":";
                        str_date_time+=(c2.get(Calendar.MINUTE)) + ":";
                        str_date_time+=(c2.get(Calendar.SECOND)) + "\n";
                    }
                    catch(Exception e){}
                }

                // This drops the trailing newline, leaving a single line for the split below.
                try{
                    if(str_date_time.length()>0)
                        str_date_time=str_date_time.substring(0, str_date_time.length()-1);
                }
                catch(Exception e){}

                // Splitting on newlines lets the layout loop handle several lines, although only
                // one is built today.
                String[] sa = str_date_time.split("\n");

                Paint paint = null;
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setTypeface(Typeface.SANS_SERIF);

                try{
                    TextView mTextView = new TextView(c);
                    // The text size is taken from a default TextView, so it follows the device's
                    // text scale.
                    paint.setTextSize(mTextView.getTextSize());
                }
                catch(Exception e){}


                Paint paint_rect = new Paint();

                // An average nearer white gets a dark box with white text; otherwise the box is
                // light and the text black.
                if(ImageUtils.colorDistance(averageColor, Color.BLACK) > ImageUtils.colorDistance(averageColor, Color.WHITE)){
                    // Alpha 180 of 255 makes the box about 70% opaque, so the image still shows
                    // through.
                    paint_rect.setColor((180 << 24) | 0x000000);
                    paint.setColor(Color.WHITE);
                }
                else{
                    paint_rect.setColor((180 << 24) | 0xFFFFFF);
                    paint.setColor(Color.BLACK);
                }

                float hw=0f;
                float hh=0f;
                // hw is the widest line and hh the tallest, and they size the box for all lines.
                for(int n=0; n<sa.length; n++)
                {
                    Rect bounds = new Rect();
                    paint.getTextBounds(sa[n], 0, sa[n].length(), bounds);
                    if(bounds.width()>hw)
                        hw=bounds.width();
                    if(bounds.height()>hh)
                        hh=bounds.height();
                }

                int mPadding = 4;
                float linb = hh + (float)mPadding;
                float hh2 = linb * (float)sa.length + 0;
                float pposX = bmp.getWidth() - hw - 10;
                float pposY = bmp.getHeight() - hh2 - 10;

                // The box extends 5 px beyond the text on every side, with 5 px rounded corners.
                canvas.drawRoundRect(new RectF(pposX-5 , pposY-5 , pposX+hw+5, pposY+hh2+5), 5, 5, paint_rect);

                for(int n=0; n<sa.length; n++)
                {
                    // drawText takes a baseline, so hh is added to put the top of the text at
                    // pposY; each line then moves down by linb.
                    canvas.drawText(sa[n], pposX, pposY+hh, paint);

                    pposY+=linb;
                }

            }
        }
        catch(Exception e){
            try{
                String error_msg = "Error: " + e.getMessage();
            }
            catch(Exception ex){
            }
        }

        return bmp;
    }

    /**
     * Swaps two colour channels of every pixel as named by "r-g", "g-b" or "b-r". An empty setting
     * returns src unchanged, and a failure also returns src.
     */
    private static Bitmap swapChannels(Bitmap src, String imageprev_swapcolors){

        try{

                if(!imageprev_swapcolors.equals("")){

                    int [] pixels = new int [ src.getWidth() * src.getHeight()];
                    src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

                    for(int i = pixels.length - 1; i >=0 ; i--){

                        // Pixels from getPixels are packed ARGB ints, so shifts and masks split
                        // them into 8-bit channels.
                        int A = (pixels[i] >> 24) & 0xff;
                        int R = (pixels[i] >> 16) & 0xff;
                        int G = (pixels[i] >> 8) & 0xff;
                        int B = pixels[i] & 0xff;

                        // Example: 0xFF112233 with "r-g" becomes 0xFF221133. Any unknown setting
                        // leaves the pixel unchanged, but a new bitmap is still built.
                        if(imageprev_swapcolors.equals("r-g")) pixels[i] = (A << 24) | (G << 16) | (R << 8) | B;
                        else if(imageprev_swapcolors.equals("g-b")) pixels[i] = (A << 24) | (R << 16) | (B << 8) | G;
                        else if(imageprev_swapcolors.equals("b-r")) pixels[i] = (A << 24) | (B << 16) | (G << 8) | R;

                    }

                    // The result is always ARGB_8888, whatever the source's config was.
                    src = Bitmap.createBitmap(pixels, 0, src.getWidth(), src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

                }

        }
        catch(Exception e){

        }

        return src;
    }

    /**
     * Rotates by the given degrees with a Matrix. Rotation 0 returns the same object, and any
     * exception or error also returns the unrotated src.
     */
    private static Bitmap rotateBitmap(Bitmap src, int rotation){

        if(rotation!=0){

            try{
                Matrix matrix = new Matrix();

                if(rotation!=0)
                    matrix.postRotate(rotation);
                // filter true smooths the pixels when rotating by angles that are not multiples of
                // 90.
                src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            }
            catch(Exception e){

            }
            catch(Error e){

            }
        }

        return src;
    }

}
