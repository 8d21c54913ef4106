/*
 * Opens tapped folders in a FileBrowserDialog: the row position indexes filePaths, and only
 * readable directories are browsed, preferring the canonical path so ../ resolves; taps on files
 * and any failures are ignored.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final FileBrowserDialog dialog;
	
	public ItemClickListener(FileBrowserDialog fileBrowserDialog) {
		this.dialog = fileBrowserDialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		try {
			File f = new File(dialog.filePaths.get(which));
			if (f.isDirectory() && f.canRead()) {
				try {
					dialog.browse(f.getCanonicalPath());
				} catch (Exception e) {
					dialog.browse(dialog.filePaths.get(which));
				}
			}
		} catch (Exception e) { }
	}
	
}
