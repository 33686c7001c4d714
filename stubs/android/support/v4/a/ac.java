// Stand-in for the support library's NotificationCompat, under the shortened names the app uses;
// its builder hands on to the framework's Notification.Builder.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ac {
    /** NotificationCompat.Builder */
    public static class c {
        private final Notification.Builder builder;

        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        /** setContentTitle */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setTicker */
        public c c(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        /** setSmallIcon */
        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setWhen */
        public c a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setContentIntent */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }
}
