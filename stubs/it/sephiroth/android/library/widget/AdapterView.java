// Replacement for the outside horizontal-list library's AdapterView: only its listeners are used.
package it.sephiroth.android.library.widget;

public class AdapterView {
	/** OnItemClickListener */
	public interface c {
		void a(int position);
	}

	/** OnItemLongClickListener */
	public interface d {
		boolean a();
	}
}
