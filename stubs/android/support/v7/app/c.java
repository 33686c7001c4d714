// Stand-in for the support library's AppCompatActivity, under the shortened name the app uses: a
// framework Activity whose action bar is the theme's own.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
    /** getSupportActionBar */
    public a h() {
        return new a(getActionBar());
    }
}
