// Replacement for the outside Android support library's ActionMode (obfuscated member names kept)
// over the platform's; its callback a_2 gets the platform callbacks.
package android.support.v7.c;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class a implements ActionMode.Callback {
	private final a_2 callback;
	private ActionMode mode;

	public a(a_2 callback) {
		this.callback = callback;
	}

	public interface a_2 {
		/** onCreateActionMode */
		boolean a(a mode, Menu menu);

		/** onPrepareActionMode */
		boolean b(a mode, Menu menu);

		/** onActionItemClicked */
		boolean a(a mode, MenuItem item);

		/** onDestroyActionMode */
		void a(a mode);
	}

	/** setTitle */
	public void a(CharSequence title) {
		mode.setTitle(title);
	}

	/** setTitle */
	public void a(int resId) {
		mode.setTitle(resId);
	}

	/** finish */
	public void c() {
		mode.finish();
	}

	/** invalidate */
	public void d() {
		mode.invalidate();
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		mode = actionMode;
		return callback.a(this, menu);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		return callback.b(this, menu);
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
		return callback.a(this, item);
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		callback.a(this);
	}
}
