/*
 * Encodes a Bitmap into outFileDir/outFileName, as JPEG when outFormat equals "jpg" in any letter
 * case and as PNG otherwise, using the saved image-quality preference, and returns the file's
 * absolute path; IO failures are rethrown as one Exception naming the path and reason.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaver {

	public static String saveBitmap(final Context context, final Bitmap imageBmp, final String outFormat,
			final String outFileDir, final String outFileName) throws Exception {

		final File fileOutputDir = new File(outFileDir);
		final File fileOutput = new File(fileOutputDir, outFileName);
		int quality = 100;

		FileOutputStream fos = null;
		try {
			try {
				// Failures to create the directory or file are ignored here; the stream opened
				// below then raises the error.
				fileOutputDir.mkdirs();
			} catch (final Exception e) {
			}
			try {
				fileOutput.createNewFile();
			} catch (final Exception e) {
			}

			fos = new FileOutputStream(fileOutput);
			try {
				final PrefsHelper ph = new PrefsHelper(context);
				// Quality stays 100 if the preference cannot be read; PNG encoding is lossless, so
				// it matters only for JPEG.
				quality = ph.getInt("sett_imagequality", 100);
			} catch (final Exception e) {
			}
			boolean compressed;
			if (outFormat.compareToIgnoreCase("jpg") == 0) {
				compressed = imageBmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}
			else {
				compressed = imageBmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
			}
			if (!compressed) {
				// Turning a failed encode into an IOException routes it through the same cleanup
				// and message as write errors.
				throw new IOException("The image could not be encoded.");
			}

		} catch (final IOException e) {
			e.printStackTrace();
			try {
				fos.flush();
			} catch (final Exception e1) {
			}
			try {
				fos.close();
			} catch (final Exception e1) {
			}
			throw new Exception(String.format(
					context.getString(R.string.error)
							+ ": Failed to save image to '%s' - Reason: %s",
					fileOutput.getAbsolutePath(), e.getMessage()), e);
		}

		try {
			fos.flush();
		} catch (final Exception e1) {
		}
		try {
			fos.close();
		} catch (final Exception e1) {
		}
		return fileOutput.getAbsolutePath();
	}
}
