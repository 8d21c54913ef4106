/*
 * Starts the app the way a launcher would and saves a picture of the settled start screen. The
 * package manager is queried for a MAIN/LAUNCHER activity in this package, and the activity found
 * is started with that intent. The test then waits until detection has stored a result and the
 * detecting label is hidden. Finally the whole window is drawn into a bitmap and written as a PNG.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app, as a launcher does: the manifest's MAIN/LAUNCHER activity
 * is started, the start screen settles, and a picture of it is written to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first match and loads its class by name through reflection, so the test never
		// names the activity. Throws if no activity matches.
		String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
		PrefsHelper prefs = new PrefsHelper(app);
		// Must be found right after setup. If it is not, the wait below throws once a result is
		// stored.
		View detecting = AppTestUtils.findByText(activity, app.getString(R.string.detecting) + "...");
		// Waits for any stored value of the found flag and for the label to be hidden. After about
		// a minute it carries on regardless.
		AppTestUtils.idleUntil(() -> prefs.getInt("screenshotmethodfound", -1) != -1 && !detecting.isShown());
		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view. A zero width or height would make createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, which under Maven is the project root
		// holding target.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
