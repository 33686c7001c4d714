/*
 * Runs ScreenshotService under Robolectric and checks each way it captures or stops: the watched
 * system screenshot folder, taps on its overlay, shakes, and the stop intent in its foreground
 * notification. Each capture path tested here ends by starting EditScreenshot with a folder and a
 * file name. The tests read these from the next started activity after idling the main looper. The
 * service keeps static state, skipNextCapture and the overlay's contentContainer, which the tests
 * set, read and reset. ShadowAppUtils supplies a static rooted switch, and the overlay exists only
 * when it is on. AsyncTask work runs inline, so anything the service starts that way finishes
 * before the assertions.
 */
package com.welmetia.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.FileObserver;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welmetia.screenshot.service.ScreenshotService;
import com.welmetia.screenshot.service.ShakeDetector;
import com.welmetia.screenshot.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppUtils.class,
        instrumentedPackages = { "com.welmetia.screenshot.util", "com.welmetia.screenshot.service" })
public class ScreenshotServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void notRooted() {
        // Static state outlives each test, so it is reset here to keep tests independent of their
        // order.
        ShadowAppUtils.rooted = false;
        ScreenshotService.skipNextCapture = false;
        ScreenshotService.contentContainer = null;
    }

    private static ServiceController<ScreenshotService> start() {
        // The folder a device has once it took a screenshot; the service watches it.
        new File(watchedFolder()).mkdirs();
        // Flags 0 and start id 1 stand for a plain first start.
        ServiceController<ScreenshotService> controller = Robolectric.buildService(ScreenshotService.class).create().startCommand(0, 1);
        // The overlay is scaled and shown 30 ms after it is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        return controller;
    }

    /** Read once per process, as on a device, so from the first test's storage on. */
    private static String watchedFolder() {
        // Private static field, read by reflection.
        return ReflectionHelpers.getStaticField(ScreenshotService.class, "screenshotDir");
    }

    private Intent nextEditScreenshot() {
        // Idling runs any work the service posted, so the started activity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EditScreenshot.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void folderWatchOpensEachFinishedScreenshotButTheSkippedOne() throws Exception {
        ScreenshotService service = start().get();
        // The observer is a private field; the tests call its onEvent directly instead of changing
        // the file system.
        FileObserver observer = ReflectionHelpers.getField(service, "fileObserver");
        String folder = watchedFolder();
        // The default device model gives the Pictures/Screenshots folder, as AppUtilsTest shows.
        assertTrue(folder.endsWith("/Pictures/Screenshots/"));
        // A real 24 × 48 image, so that EditScreenshot can decode it.
        MainActivityTest.png(new File(folder), "Screenshot_1.png", 24, 48, 1000);

        // CREATE alone opens nothing, because the file may still be being written.
        observer.onEvent(FileObserver.CREATE, "Screenshot_1.png");
        assertNull(shadowOf(app).getNextStartedActivity());
        // CLOSE_WRITE marks the file as finished and leads to EditScreenshot.
        observer.onEvent(FileObserver.CLOSE_WRITE, "Screenshot_1.png");
        Intent intent = nextEditScreenshot();
        // The folder ends in a slash, so EditScreenshot can append the name directly.
        assertEquals(folder, intent.getStringExtra("screenshot_path"));
        assertEquals("Screenshot_1.png", intent.getStringExtra("name_file"));
        EditScreenshot edit = Robolectric.buildActivity(EditScreenshot.class, intent).setup().get();
        ImageView shown = (ImageView) ((android.view.ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        // EditScreenshot's single child view shows the decoded image, 24 px wide.
        assertEquals(24, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // The flag swallows exactly one finished file and is then cleared, so the next file opens
        // normally.
        ScreenshotService.skipNextCapture = true;
        observer.onEvent(FileObserver.CLOSE_WRITE, "Screenshot_2.png");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ScreenshotService.skipNextCapture);
        // No file with this name was written, yet the event alone still opens EditScreenshot.
        observer.onEvent(FileObserver.CLOSE_WRITE, "Screenshot_3.png");
        assertEquals("Screenshot_3.png", nextEditScreenshot().getStringExtra("name_file"));
    }

    private static void touch(int action, int x, int y) {
        // Builds an event at (x, y) with down time and event time 0 and no meta state, and sends
        // it to the overlay's content view.
        ScreenshotService.contentContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void overlayTapCapturesIntoTheSaveFolder() {
        // The overlay exists only with rooted on.
        ShadowAppUtils.rooted = true;
        start();
        // Root view of the overlay window, whose layout params the service moves.
        View overlay = ScreenshotService.contentContainer.getRootView();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A down and an up at the same point count as a tap and start a capture.
        touch(MotionEvent.ACTION_UP, 100, 100);
        // The overlay's content is hidden during the capture and visible again once EditScreenshot
        // has been started.
        assertEquals(View.INVISIBLE, ScreenshotService.contentContainer.getVisibility());
        Intent intent = nextEditScreenshot();
        // Overlay captures go to the save folder, with a slash appended.
        assertEquals(AppUtils.getSaveFolder(app) + "/", intent.getStringExtra("screenshot_path"));
        // The name is "Screenshot_" followed by digits, underscores or dashes, with .png under the
        // default format.
        assertTrue(intent.getStringExtra("name_file").matches("Screenshot_[0-9_-]+\\.png"));
        assertEquals(View.VISIBLE, ScreenshotService.contentContainer.getVisibility());

        // Changing the format setting switches the extension to .jpg.
        AppUtils.putStringSetting(app, AppUtils.SETTING_SCREENSHOT_KEY_OUTPUT_FORMAT, "101");
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertTrue(nextEditScreenshot().getStringExtra("name_file").endsWith(".jpg"));
    }

    @Test
    public void overlayDragMovesByThePointerStepsWithoutCapture() {
        ShadowAppUtils.rooted = true;
        start();
        View overlay = ScreenshotService.contentContainer.getRootView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        int x = params.x;
        int y = params.y;

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Moves of (12, 20) and then (8, 10) from the down point add up to (20, 30), and the
        // window ends exactly that far from its start.
        touch(MotionEvent.ACTION_MOVE, 112, 120);
        touch(MotionEvent.ACTION_MOVE, 120, 130);
        touch(MotionEvent.ACTION_UP, 120, 130);
        shadowOf(Looper.getMainLooper()).idle();
        params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(x + 20, params.x);
        assertEquals(y + 30, params.y);
        // A drag ends without a capture.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static SensorEvent acceleration(float z) {
        // Accelerometer event with all acceleration on the z axis.
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { 0, 0, z }).build();
    }

    @Test
    public void shakeCapturesWhenEnabled() {
        // Shake capture is off by default, as AppUtilsTest shows, so it is switched on first.
        app.getSharedPreferences(AppUtils.SETTING_PREFS, 0).edit().putBoolean("screenshot_key_shake", true).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers a fake accelerometer for the service to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Moves Robolectric's clock past 0, as a device clock would be.
        advance(10000);
        // Not rooted: there is no overlay to hide while the capture runs.
        ServiceController<ScreenshotService> plain = start();
        // A shake on the unrooted service; nothing it starts is checked, and the started-activity
        // list is cleared below.
        shadowOf(sensors).sendSensorEventToListeners(acceleration(SensorManager.GRAVITY_EARTH * 3));
        shadowOf(Looper.getMainLooper()).idle();
        plain.destroy();
        shadowOf(app).clearNextStartedActivities();

        ShadowAppUtils.rooted = true;
        start();
        // One listener after the second start shows that destroying the first service removed its
        // listener.
        assertEquals(1, shadowOf(sensors).getListeners().size());

        shadowOf(sensors).sendSensorEventToListeners(acceleration(SensorManager.GRAVITY_EARTH * 3));
        // With rooted on, a shake of 3 g leads to EditScreenshot.
        assertTrue(nextEditScreenshot().getStringExtra("name_file").startsWith("Screenshot_"));
    }

    @Test
    public void shakeRules() {
        ShakeDetector detector = new ShakeDetector();
        List<Integer> counts = new ArrayList<Integer>();
        // Records each count the detector reports.
        detector.setListener(counts::add);
        // The detector reads the clock Robolectric runs; a device's clock is long past 0.
        advance(10000);
        // 2.8 g produces no count, while 3 g does.
        detector.onSensorChanged(acceleration(SensorManager.GRAVITY_EARTH * 2.8f));
        assertTrue(counts.isEmpty());

        // The six 3 g shakes from here on are spaced 0, 400, 200, 2900 and 3100 ms apart but give
        // only four callbacks. The counts rise 1, 2, 3 and end at 1 after the longest pause.
        detector.onSensorChanged(acceleration(SensorManager.GRAVITY_EARTH * 3));
        detector.onSensorChanged(acceleration(SensorManager.GRAVITY_EARTH * 3));
        advance(400);
        detector.onSensorChanged(acceleration(SensorManager.GRAVITY_EARTH * 3));
        advance(200);
        detector.onSensorChanged(acceleration(SensorManager.GRAVITY_EARTH * 3));
        advance(2900);
        detector.onSensorChanged(acceleration(SensorManager.GRAVITY_EARTH * 3));
        advance(3100);
        detector.onSensorChanged(acceleration(SensorManager.GRAVITY_EARTH * 3));
        assertEquals(List.of(1, 2, 3, 1), counts);
    }

    private static void advance(long millis) {
        // Runs the main-looper tasks due within millis and moves Robolectric's clock forward by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void notificationStopsTheServiceAndTellsTheApp() {
        ServiceController<ScreenshotService> controller = start();
        // While running, the service shows this foreground notification with the camera icon.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Screenshot capture is running", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to stop capturing", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_camera_notification, notification.getSmallIcon().getResId());
        Intent stop = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification sends this intent back to the service.
        assertTrue(stop.getBooleanExtra("stop_service", false));

        List<Intent> broadcasts = new ArrayList<>();
        // Collects the service's local broadcasts, which stay within the app.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED"));
        // Delivers the stop intent as a second start command.
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Local broadcasts are delivered on the main looper, so it must idle before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Service is stopped", broadcasts.get(0).getStringExtra("service_screenshot"));

        // With the notification icon setting off, the service runs without a foreground
        // notification.
        app.getSharedPreferences(AppUtils.SETTING_PREFS, 0).edit()
                .putBoolean(AppUtils.SETTING_SCREENSHOT_KEY_NOTIFICATION_ICON, false).commit();
        assertNull(shadowOf(start().get()).getLastForegroundNotification());
    }
}
