/*
 * Captures one screen frame through MediaProjection and writes it to outFileDir plus outFileName
 * as JPEG or PNG. capture() starts a looper thread, waits until that thread has created the
 * Handler, then feeds an ImageReader sized to the real display metrics from a virtual display. The
 * reader callback runs on the looper, encodes the first usable frame and sets fileWritten and
 * captureDone. The calling thread polls captureDone for up to 20 seconds, posts a teardown to the
 * looper, and throws unless fileWritten is set; the volatile flags carry results between the two
 * threads.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public final class MediaProjectionCapture {

	/**
	 * Set by the reader callback after it handles a frame; the waiting loop in capture() polls it.
	 */
	volatile boolean captureDone;

	/**
	 * True only once the output file is larger than 10 bytes after encoding; it also makes the
	 * callback ignore later frames.
	 */
	volatile boolean fileWritten;

	Context context;

	MediaProjection projection = null;

	/**
	 * Created on the background looper thread; it delivers the reader callbacks and virtual
	 * display events and runs the posted teardown.
	 */
	Handler handler;

	ImageReader imageReader = null;

	int screenWidth = 0;

	int screenHeight = 0;

	String format = "";

	int quality = 100;

	/**
	 * Cleared once the Handler exists, and again when the looper thread's run ends, so the wait
	 * loop below also ends if that thread fails.
	 */
	volatile boolean handlerNotReady = true;

	String outputPath = "";

	@SuppressLint("NewApi")
	public final void capture(final Context context, final String outFormat, final String outFileDir,
			final String outFileName, final ArrayList<Object> mediaProjections)
			throws Exception, Error {

		// MediaProjection exists only from API 21, so older devices fail at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			throw new Exception(context.getString(R.string.error));
		}

		// The directory and name are joined without a separator, so outFileDir must end with one,
		// e.g. "/sdcard/" + "a.png".
		this.outputPath = outFileDir + outFileName;
		this.captureDone = false;
		this.fileWritten = false;
		this.format = outFormat;
		this.context = context;

		try {
			final PrefsHelper ph = new PrefsHelper(this.context);
			this.quality = ph.getInt("sett_imagequality", 100);
		} catch (Error | Exception e) {
		}

		// Index 0 holds the result code and index 1 the permission Intent, as the casts below
		// require; the list needs at least two elements.
		if ((mediaProjections == null) || (mediaProjections.get(1) == null)) {
			// Without projection data the launcher icon is written as a
			// placeholder image
			Object newObj = this.context.getSystemService("media_projection");

			Bitmap bmp2 = BitmapFactory.decodeResource(this.context
					.getResources(), R.drawable.ic_launcher);
			File outputFile = new File(this.outputPath);
			try (FileOutputStream fos2 = new FileOutputStream(outputFile)) {
				// The placeholder is always PNG, whatever outFormat says.
				bmp2.compress(Bitmap.CompressFormat.PNG, this.quality, fos2);
				fos2.flush();
			}
			return;
		}

		// Handler thread that receives the image callbacks
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					MediaProjectionCapture.this.handler = new Handler();
					MediaProjectionCapture.this.handlerNotReady = false;
					Looper.loop();
				} catch (Error | Exception e) {
				}
				MediaProjectionCapture.this.handlerNotReady = false;
			}
		}.start();

		// The handler is assigned on the other thread, so this thread sleeps 500 ms and then polls
		// every 100 ms instead of using it at once.
		try {
			Thread.sleep(500);
		} catch (Error | Exception e) {
		}
		for (;;) {
			if (this.handlerNotReady == false)
				break;
			try {
				Thread.sleep(100);
			} catch (Error | Exception e) {
			}
		}

		// Get MediaProjection
		this.projection = ((MediaProjectionManager) this.context
				.getSystemService("media_projection")).getMediaProjection(
				(Integer) mediaProjections.get(0),
				(Intent) mediaProjections.get(1));

		final WindowManager windowManager = (WindowManager) this.context
				.getSystemService("window");
		final Display display = windowManager.getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		// Real metrics give the full display size, including system bar areas, so the image covers
		// the whole screen.
		display.getRealMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		final int screenDensity = metrics.densityDpi;

		// With maxImages of 1, each acquired Image must be closed before the reader can deliver
		// another.
		this.imageReader = ImageReader.newInstance(this.screenWidth, this.screenHeight, PixelFormat.RGBA_8888, 1);

		this.imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

			@Override
			public void onImageAvailable(final ImageReader imageReader) {
				if (MediaProjectionCapture.this.fileWritten == false) {

					Image image = null;
					FileOutputStream fos = null;
					Bitmap bmp = null;
					Bitmap newBmp = null;

					try {
						image = MediaProjectionCapture.this.imageReader.acquireLatestImage();
						if (image != null) {
							final Image.Plane[] planes = image.getPlanes();
							final ByteBuffer buffer = planes[0].getBuffer();
							final int pixelStride = planes[0].getPixelStride();
							// Rows may be padded past the visible width. Example: width 1080,
							// pixelStride 4, rowStride 4352 gives rowPadding 32 and width 1088, so
							// the bitmap matches the buffer's row layout for copyPixelsFromBuffer.
							final int rowPadding = planes[0].getRowStride()
									- (pixelStride * MediaProjectionCapture.this.screenWidth);
							final int width = MediaProjectionCapture.this.screenWidth
									+ (rowPadding / pixelStride);
							bmp = Bitmap.createBitmap(width, MediaProjectionCapture.this.screenHeight, Bitmap.Config.ARGB_8888);
							bmp.copyPixelsFromBuffer(buffer);

							fos = new FileOutputStream(MediaProjectionCapture.this.outputPath);

							// Crop the row padding if the buffer is wider than the screen
							if ((width != MediaProjectionCapture.this.screenWidth) && (width > MediaProjectionCapture.this.screenWidth)) {

								newBmp = Bitmap.createBitmap(bmp, 0, 0,
										MediaProjectionCapture.this.screenWidth,
										MediaProjectionCapture.this.screenHeight);
								// The match is case-sensitive, so "JPG" yields PNG here, unlike
								// ImageSaver.
								if (MediaProjectionCapture.this.format.equals("jpg")) {
									newBmp.compress(
											Bitmap.CompressFormat.JPEG,
											MediaProjectionCapture.this.quality,
											fos);
								} else {
									newBmp.compress(
											Bitmap.CompressFormat.PNG,
											MediaProjectionCapture.this.quality,
											fos);
								}
							} else {
								if (MediaProjectionCapture.this.format.equals("jpg")) {
									bmp.compress(
											Bitmap.CompressFormat.JPEG,
											MediaProjectionCapture.this.quality,
											fos);
								} else {
									bmp.compress(
											Bitmap.CompressFormat.PNG,
											MediaProjectionCapture.this.quality,
											fos);
								}
							}
							// The size check decides success; a frame that fails leaves
							// fileWritten false, so a later callback may still try.
							if (new File(MediaProjectionCapture.this.outputPath).length() > 10) {
								MediaProjectionCapture.this.fileWritten = true;
							}
						}
					} catch (final Exception e) {
						Log.e("ClassScreenshotNoRoot17 err1", "err1", e);
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (final Error | Exception ignored) {
						}
						try {
							if (bmp != null) {
								bmp.recycle();
							}
						} catch (final Error | Exception ignored) {
						}
						try {
							if (newBmp != null) {
								newBmp.recycle();
							}
						} catch (final Error | Exception ignored) {
						}
						try {
							if (image != null) {
								image.close();
							}
						} catch (final Error | Exception ignored) {
						}
					}

					// Set after every handled callback, even when no image arrived or writing
					// failed; capture() then throws unless fileWritten is set.
					MediaProjectionCapture.this.captureDone = true;
				}
			}
		}, this.handler);

		// Create virtual display
		final VirtualDisplay virtualDisplay = this.projection.createVirtualDisplay("screencap01", this.screenWidth,
				this.screenHeight, screenDensity,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
						| DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
				this.imageReader.getSurface(), null, this.handler);

		// The 20 second timeout is measured from here, after the virtual display has been created.
		final long dateStart = new Date().getTime();

		// Stop, release and quit are posted so they run on the looper thread that delivers the
		// callbacks.
		final Runnable stop = new Runnable() {
			@Override
			public void run() {
				try {
					if (MediaProjectionCapture.this.projection != null) {
						MediaProjectionCapture.this.projection.stop();
					}
				} catch (Error | Exception e) {
				}
				try {
					virtualDisplay.release();
					MediaProjectionCapture.this.imageReader.close();
				} catch (Error | Exception e) {
				}
				try {
					MediaProjectionCapture.this.handler.getLooper().quit();
				} catch (Error | Exception e) {
				}
			}
		};

		// Waiting for capturing is done
		for (;;) {
			if (this.captureDone == true) {
				this.handler.post(stop);
				break;
			}
			// Check timeout, 20 seconds
			try {
				Thread.sleep(200);
			} catch (Error | Exception e) {
			}
			// Example: with dateStart t, the check first passes at a time after t+20000 ms, such
			// as t+20200; stop is posted before throwing so the projection and display are still
			// released.
			if ((new Date().getTime() - 20000) > dateStart) {
				this.handler.post(stop);
				throw new Exception(context.getString(R.string.error) + ": "
						+ context.getString(R.string.timeout));
			}
		}

		// Give the handler thread time to stop the projection
		try {
			Thread.sleep(200);
		} catch (Error | Exception e) {
		}
		// captureDone can be true with no file written, e.g. when acquireLatestImage returned null
		// or encoding failed.
		if (this.fileWritten == false) {
			throw new Exception(context.getString(R.string.error));
		}
	}
}
