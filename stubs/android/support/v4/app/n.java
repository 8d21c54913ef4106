// Replacement for the outside Android support library's NotificationCompat (obfuscated member
// names kept): its builder d over the platform Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class n {
	public static class d {
		private final Notification.Builder builder;
		private final Context context;

		public d(Context context) {
			this.context = context;
			builder = new Notification.Builder(context);
		}

		/** The app's icon as the small icon, which every notification needs. */
		public d a() {
			builder.setSmallIcon(context.getApplicationInfo().icon);
			return this;
		}

		/** setContentText */
		public d a(String text) {
			builder.setContentText(text);
			return this;
		}

		/** setContentTitle */
		public d b(String title) {
			builder.setContentTitle(title);
			return this;
		}

		/** setContentIntent */
		public d a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** build */
		public Notification b() {
			return builder.build();
		}
	}
}
