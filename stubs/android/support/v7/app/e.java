// Stand-in for the support library's AppCompatDelegate, under the shortened name the app uses. The
// activity's theme gives it the framework action bar, so the delegate hands content and menus on
// to the activity's Window, and the lifecycle calls have nothing left to do.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class e {
    private final Activity activity;

    private e(Activity activity) {
        this.activity = activity;
    }

    /** create; the callback is not used */
    public static e a(Activity activity, Object callback) {
        return new e(activity);
    }

    /** getSupportActionBar */
    public a a() {
        return new a(activity.getActionBar());
    }

    /** setContentView */
    public void b(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    /** setContentView */
    public void a(View view) {
        activity.getWindow().setContentView(view);
    }

    /** setContentView */
    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    /** addContentView */
    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    /** getMenuInflater */
    public MenuInflater b() {
        return new MenuInflater(activity);
    }

    /** invalidateOptionsMenu */
    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /** onTitleChanged; the activity has already passed the title to its window */
    public void a(CharSequence title) {
    }

    /** installViewFactory */
    public void h() {
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onPostCreate */
    public void b(Bundle savedInstanceState) {
    }

    /** onConfigurationChanged */
    public void a(Configuration newConfig) {
    }

    /** onPostResume */
    public void e() {
    }

    /** onStop */
    public void d() {
    }

    /** onDestroy */
    public void g() {
    }
}
