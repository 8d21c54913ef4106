/*
 * Helpers for a screenshot feature that work on bitmaps, image files and storage folders. Decoding
 * runs in two passes: a bounds-only decode picks a sample size, and `scaleToFit` then fits the
 * result into a box through `createScaledBitmap`. `getScreenshotDir` picks the save folder in
 * layered steps, and `getTempDir` and callers of `buildFileName` build their paths on its result.
 * Nearly every method swallows its own exceptions and returns `null`, zero or a partial value
 * instead of throwing.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;

public final class ImageUtils {

    /**
     * Samples only the centre column and the centre row, comparing each pixel's full ARGB value
     * with the centre pixel, so a bitmap that varies only off those two lines still counts as
     * uniform; any exception, such as a `null` bitmap, also yields `true`.
     */
    public static boolean isUniformColor(Bitmap bmp) {
        try {
            int color;
            // Get color at center
            color = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);

            // Get colors vertically
            for (int i = 0; i < bmp.getHeight(); i++) {
                if (color != bmp.getPixel(bmp.getWidth() / 2, i)) {
                    return false;
                }
            }

            // Get colors horizontally
            for (int i = 0; i < bmp.getWidth(); i++) {
                if (color != bmp.getPixel(i, bmp.getHeight() / 2)) {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Euclidean distance between the RGB channels, with alpha ignored; for example, black against
     * white gives sqrt(3 × 255²) ≈ 441.67, the largest possible result.
     */
    public static double colorDistance(int col1, int col2) {
        int r = (col2 >> 16) & 0xFF;
        int g = (col2 >> 8) & 0xFF;
        int b = col2 & 0xFF;

        int R = (col1 >> 16) & 0xFF;
        int G = (col1 >> 8) & 0xFF;
        int B = col1 & 0xFF;

        return Math.sqrt(Math.pow(r - R, 2) + Math.pow(g - G, 2) + Math.pow(b - B, 2));

    }


    /**
     * Returns `null` if any step fails, including an `OutOfMemoryError`, because `scaleToFit` also
     * returns `null` on failure.
     */
    public static Bitmap decodeScaledBitmap(String path, final int WIDTH, final int HEIGHT) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass only fills `outWidth`/`outHeight` without allocating pixels, so the
            // file is opened twice.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Uses integer ratios, taking the larger one: a 4000×3000 file into a 1000×1000 box
            // gives max(4, 3) = 4.
            o2.inSampleSize = Math.max(o.outWidth / WIDTH, o.outHeight / HEIGHT);
            o2.inTempStorage = new byte[16 * 1024];
            // RGB_565 stores two bytes per pixel and drops alpha, halving memory compared with
            // ARGB_8888.
            o2.inPreferredConfig = Bitmap.Config.RGB_565;

            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in, null, o2);
            }

            bitmap = scaleToFit(bitmap, WIDTH, HEIGHT);
        } catch (Exception | Error e) {
        }
        return bitmap;
    }

    /**
     * Keeps the aspect ratio while fitting the bitmap into WIDTH×HEIGHT, and never enlarges a
     * bitmap smaller than the box in both dimensions.
     */
    private static Bitmap scaleToFit(Bitmap bitmap, int WIDTH, int HEIGHT) {
        Bitmap bitmap2 = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int tmpHeight = 0;

            // Percentage by which the width must change to reach WIDTH; for example, 1000 wide
            // into 500 gives 50.
            double factor = 100 / ((double) width / (double) WIDTH);

            tmpHeight = (int) Math.floor(height * (factor * 0.01));

            // Traces for a 500×500 box: 1000×750 gives tmpHeight 375 < 500, so the result is
            // 500×375; 750×1000 gives tmpHeight 666, so the else branch makes the width floor(750
            // × 0.5) = 375, giving 375×500.
            if (width < WIDTH && height < HEIGHT) {
                WIDTH = width;
                HEIGHT = height;
            } else if (tmpHeight < HEIGHT) {
                HEIGHT = (int) Math.floor(height * (factor * 0.01));
            } else {
                WIDTH = (int) Math.floor(width * ((100 / ((double) height / (double) HEIGHT)) * 0.01));
            }

            bitmap2 = createScaledBitmap(bitmap, WIDTH, HEIGHT);
        } catch (Exception e) {
        }
        return bitmap2;
    }

    /**
     * Passing `false` turns off bilinear filtering; returns `null` on failure.
     */
    private static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        Bitmap tmp = null;
        try {
            tmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (Exception e) {
        }
        return tmp;
    }

    /**
     * Averages the red, green and blue channels over every pixel with truncating integer division;
     * alpha is ignored, and `Color.rgb` returns an opaque colour.
     */
    public static int averageColor(Bitmap bitmap) {
        int redBucket = 0;
        int greenBucket = 0;
        int blueBucket = 0;
        int pixelCount = 0;
        try {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    pixelCount++;
                    redBucket += Color.red(c);
                    greenBucket += Color.green(c);
                    blueBucket += Color.blue(c);
                }
            }
        } catch (Exception | Error e) {
        }
        int averageColor = 0;
        try {
            // An empty or `null` bitmap leaves `pixelCount` at zero; the division then throws, and
            // the method returns 0.
            averageColor = Color.rgb(redBucket / pixelCount, greenBucket / pixelCount, blueBucket / pixelCount);
        } catch (Exception | Error e) {
        }
        return averageColor;
    }

    /**
     * Decodes at full resolution in ARGB_8888 and returns `null` on any failure, including running
     * out of memory.
     */
    public static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in, null, o);
            }
        } catch (Exception | Error e) {
        }

        return bitmap;
    }

    /**
     * Raises the text size one step at a time from the `Paint` default, stopping once the string's
     * bounds reach the height or width limit. It returns the first size that reaches a limit, one
     * step past the last size that fits. If the string at the default size is already at least
     * `width` wide, it returns 0.
     */
    public static int measureTextSize(String str, int width, int height) {
        int textSize = 0;
        Paint paintMessage = new Paint();
        try {
            Rect bounds;
            do {
                if (!(paintMessage.measureText(str) < width)) {
                    return textSize;
                }
                textSize++;
                paintMessage.setTextSize(textSize);

                // `getTextBounds` gives the ink bounds at the new size, while `measureText` in the
                // next check measures the advance width.
                bounds = new Rect();
                paintMessage.getTextBounds(str, 0, str.length(), bounds);
            } while (bounds.height() < height && bounds.width() < width);
            return textSize;
        } catch (Exception ignored) {
        }
        return textSize;
    }

    @SuppressLint("NewApi")
    public static int[] getScreenSize(Context c) {
        Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = 0;
        int height = 0;
        // `getRealSize` (API 17+) reports the full display, including system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point size = new Point();
                display.getRealSize(size);
                width = size.x;
                height = size.y;
            } catch (Exception ignored) {
            }
        }
        // A dimension below 10 counts as a failed lookup, so the next source is tried.
        if (width < 10 || height < 10) {
            try {
                // Reflection is used because `getRawWidth`/`getRawHeight` are not part of the
                // public `Display` API.
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");

                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception ignored) {
            }
        }
        // Last resort: the older `getWidth`/`getHeight`, which may exclude system decorations. The
        // result can stay {0, 0} if every source fails.
        if (width < 10 || height < 10) {
            try {
                width = display.getWidth();
                height = display.getHeight();
            } catch (Exception ignored) {
            }
        }
        return new int[]{width, height};

    }

    /**
     * Each block may overwrite `dir`, so the last one that succeeds wins: the legacy external
     * `Pictures/Screenshots`, then the public Pictures directory, then an app-private folder if
     * that one is not writable, then the user's preference. Results of `mkdirs` are not checked.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static String getScreenshotDir(Context c, PrefsHelper p) {
        String dir = "";
        try {
            String s = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!s.endsWith("/")) {
                s += "/";
            }
            File f2 = new File(s + "Pictures/Screenshots/");
            try {
                if (!f2.exists()) {
                    f2.mkdirs();
                }
            } catch (Exception | Error ignored) {
            }
            dir = f2.getAbsolutePath();
        } catch (Exception | Error ignored) {
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File f2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                f2 = new File(f2, "Screenshots");
                try {
                    if (!f2.exists()) {
                        f2.mkdirs();
                    }
                } catch (Exception | Error ignored) {
                }
                dir = f2.getAbsolutePath();
            }
        } catch (Exception | Error ignored) {
        }

        try {
            // From KitKat onward, an unwritable shared folder is replaced by
            // `Pictures/Screenshots` in the app's external files dir, or in its internal files dir
            // when that is `null`.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File f5 = new File(dir);
                if (!f5.canWrite()) {

                    File tmpdir = null;
                    try {
                        tmpdir = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    } catch (Exception | Error ignored) {
                    }
                    if (tmpdir == null) {
                        File ff = c.getFilesDir();
                        tmpdir = new File(ff, Environment.DIRECTORY_PICTURES);
                    }
                    tmpdir = new File(tmpdir, "Screenshots");
                    try {
                        if (!tmpdir.exists()) {
                            tmpdir.mkdirs();
                        }
                    } catch (Exception | Error ignored) {
                    }

                    dir = tmpdir.getAbsolutePath();

                }
            }
        } catch (Exception | Error ignored) {
        }
        // With a non-null helper and `sett_save_custom` true (the default), `sett_ssdir` overrides
        // everything above; its default is the folder chosen so far.
        try {
            if (p != null) {
                if (p.getBoolean("sett_save_custom", true)) {
                    String t = p.getString("sett_ssdir", dir);
                    File ssd = new File(t);
                    try {
                        if (!ssd.exists()) {
                            ssd.mkdirs();
                        }
                    } catch (Exception | Error ignored) {
                    }
                    dir = ssd.getAbsolutePath();
                }
            }
        } catch (Exception | Error ignored) {
        }
        try {
            // Callers append file names directly, so the result always ends with a slash.
            if (!dir.endsWith("/")) {
                dir += "/";
            }
        } catch (Exception | Error ignored) {
        }
        return dir;
    }

    /**
     * The temp folder lives inside the screenshot folder; its `.nomedia` file tells the Android
     * media scanner to skip the folder's contents.
     */
    public static String getTempDir(Context c, PrefsHelper p) {
        String dir = getScreenshotDir(c, p);
        dir += "temp/";
        try {
            File d = new File(dir);
            if (!d.exists()) {
                d.mkdirs();
            }
        } catch (Exception | Error ignored) {
        }
        try {
            File n = new File(dir + ".nomedia");
            if (!n.exists()) {
                n.createNewFile();
            }
        } catch (Exception | Error ignored) {
        }
        return dir;
    }

    /**
     * Reads only the header, so no pixels are allocated; returns {0, 0} if the file cannot be
     * opened.
     */
    public static int[] getImageSize(String path) {
        int imageWidth = 0;
        int imageHeight = 0;
        try {
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = true;
            InputStream fis = new FileInputStream(new File(path));
            BitmapFactory.decodeStream(fis, null, o2);
            imageWidth = o2.outWidth;
            imageHeight = o2.outHeight;
            fis.close();
        } catch (Exception | Error ignored) {
        }
        return new int[]{imageWidth, imageHeight};
    }

    /**
     * `dir` must end with a separator, because it is concatenated directly; results from
     * `getScreenshotDir` do.
     */
    public static String buildFileName(PrefsHelper p, String dir) {
        String f = "%year%_%month%_%day%_%hour%.%minute%.%second%";
        String finalf;
        String ext;
        try {
            // Custom names need `sett_save_custom` on; a template that is blank after trimming
            // falls back to the default.
            if (p.getBoolean("sett_save_custom", true)) {
                f = p.getString("sett_ssfilename", "%year%_%month%_%day%_%hour%.%minute%.%second%");
            }
            if (f.trim().equals("")) {
                f = "%year%_%month%_%day%_%hour%.%minute%.%second%";
            }
            Calendar ca = Calendar.getInstance();
            f = f.replace("%year%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.YEAR)), "0", 4));
            // `Calendar.MONTH` is zero-based, hence the +1.
            f = f.replace("%month%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.MONTH) + 1), "0", 2));
            f = f.replace("%day%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.DAY_OF_MONTH)), "0", 2));
            f = f.replace("%hour%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.HOUR_OF_DAY)), "0", 2));
            f = f.replace("%minute%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.MINUTE)), "0", 2));
            f = f.replace("%second%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.SECOND)), "0", 2));
            f = f.replace("%dayofyear%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.DAY_OF_YEAR)), "0", 3));
            f = f.replace("%millisecond%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.MILLISECOND)), "0", 3));
            f = f.replace("%weekofyear%", ScreenshotUtils.padLeft(String.valueOf(ca.get(Calendar.WEEK_OF_YEAR)), "0", 2));
            // The stored counter advances and is saved on every call, whether or not the template
            // uses `%incrementalcounter%`.
            int v = p.getInt("sett_incrementalcounter", 0);
            v++;
            p.putInt("sett_incrementalcounter", v);
            f = f.replace("%incrementalcounter%", String.valueOf(v));

            ext = ".png";
            // `.jpg` is used only when `sett_imageformat` is exactly "jpg"; every other value
            // gives `.png`.
            if (p.getString("sett_imageformat", "png").equals("jpg")) {
                ext = ".jpg";
            }

            // Append a counter until the name, with its extension, is not taken yet
            File test = new File(dir + f + ext);
            finalf = f;
            int ctr = 1;
            // The suffix goes before the extension: if `shot.png` exists, the name becomes
            // `shot1.png`, then `shot2.png`, and so on.
            while (test.exists()) {
                finalf = f + ctr;
                test = new File(dir + finalf + ext);
                ctr++;
            }
        } catch (Exception ignored) {
            // On failure, returns the name as built so far, without an extension.
            return f;
        }
        return finalf + ext;
    }

    /**
     * Copies byte for byte and replaces any existing target; all failures are silent, so callers
     * cannot tell whether the copy succeeded.
     */
    public static void copyFile(String origfile, String newfile) {
        try {
            File originalfile = new File(origfile);
            File realfile = new File(newfile);
            try {
                if (realfile.exists()) {
                    realfile.delete();
                }
            } catch (Exception | Error ignored) {
            }
            FileInputStream fis = new FileInputStream(originalfile);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(realfile);
            } catch (IOException e) {
                fis.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = fis.read(buffer)) >= 0) {
                    fos.write(buffer, 0, read);
                }
            } finally {
                try {
                    fos.flush();
                } catch (Exception ignored) {
                }
                try {
                    // `sync` forces the written bytes to the storage device before closing, so a
                    // copy is durable once this method returns.
                    fos.getFD().sync();
                } catch (IOException ignored) {
                }
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception | Error ignored) {
        }
    }

}
