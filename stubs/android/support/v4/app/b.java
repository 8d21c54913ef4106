// Replacement for the outside Android support library's DialogFragment (obfuscated member names
// kept): a Fragment that is a page in a container and a dialog when shown with a(manager, tag).
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class b extends Fragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return c(savedInstanceState);
	}

	/** onCreateDialog */
	public Dialog c(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme());
	}

	/** dismiss */
	public void a() {
		dismissAllowingStateLoss();
	}

	/** show */
	public void a(FragmentManager manager, String tag) {
		show(manager.manager, tag);
	}
}
