// Stand-in for the support library's LocalBroadcastManager, under the shortened name the app uses:
// it sends the broadcast through the framework, limited to the app's own package.
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;

public class d {
    private final Context context;

    private d(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static d a(Context context) {
        return new d(context.getApplicationContext());
    }

    /** sendBroadcast */
    public boolean a(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        return true;
    }
}
