// Replacement for the outside Android support library's PrintHelper: prints an image in colour,
// fitted to the page, through the platform PrintManager.
package android.support.v4.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.InputStream;

public class PrintHelper {
	private final Context context;

	public PrintHelper(Context context) {
		this.context = context;
	}

	/** Does the platform print? */
	public static boolean systemSupportsPrint() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public void printBitmap(final String jobName, Uri imageFile) throws Exception {
		final Bitmap bitmap;
		// Decodes the whole image here, at full size and on the calling thread. The support
		// library's PrintHelper instead loads it later, in the background during layout, and
		// scales large images down.
		try (InputStream in = context.getContentResolver().openInputStream(imageFile)) {
			bitmap = BitmapFactory.decodeStream(in);
		}
		((PrintManager) context.getSystemService(Context.PRINT_SERVICE)).print(jobName, new PrintDocumentAdapter() {
			private PrintAttributes attributes;

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
				attributes = newAttributes;
				callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName).setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build(), true);
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
				PrintedPdfDocument pdf = new PrintedPdfDocument(context, attributes);
				PdfDocument.Page page = pdf.startPage(0);
				Canvas canvas = page.getCanvas();
				Matrix fit = new Matrix();
				fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Matrix.ScaleToFit.CENTER);
				canvas.drawBitmap(bitmap, fit, null);
				pdf.finishPage(page);
				try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
					pdf.writeTo(out);
					callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
				} catch (Exception e) {
					callback.onWriteFailed(e.getMessage());
				} finally {
					pdf.close();
				}
			}
		}, null);
	}
}
