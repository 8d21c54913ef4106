// Replacement for the outside horizontal-list library's AdapterView: only its listeners are used.
package it.sephiroth.android.library.widget;

public class AdapterView {
	public interface OnItemClickListener {
		/**
		 * Only the position is passed, unlike the library, which also passes the parent, item view
		 * and row id.
		 */
		void onItemClick(int position);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick();
	}
}
