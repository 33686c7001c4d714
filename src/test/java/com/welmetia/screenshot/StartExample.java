/*
 * Walks the app's screens from MainActivity and saves a picture of each. Each screen is built from
 * the current intent, its decor view is drawn into an ARGB_8888 bitmap and written as a PNG under
 * target/. The first activity that screen starts gives the next intent. Native graphics mode makes
 * drawing produce real pixels.
 */
package com.welmetia.screenshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: launches MainActivity as the launcher would, then each screen it opens,
 * and writes a PNG of every screen shown under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.welmetia.screenshot", MainActivity.class.getName());
        for (int screen = 1; intent != null; screen++) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View screenView = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so the view must already be laid out.
            Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
            screenView.draw(new Canvas(bitmap));
            // For example, a second screen of FileExplore is saved as start-2-FileExplore.png;
            // FileOutputStream does not create target/.
            File file = new File("target", "start-" + screen + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen shown: " + file.getAbsolutePath());
            // Null when nothing was started, which ends the loop; only the first started intent is
            // followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
