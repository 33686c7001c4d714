/*
 * Checks AppUtils helpers directly, with no shadow. The checks cover setting defaults and writes,
 * the system screenshot folder chosen by device model, the value returned per manufacturer,
 * dp-to-pixel rounding, sampled bitmap decoding and circular cropping. Bitmaps come from small
 * single-colour PNGs encoded in memory, so the decoding tests need no files.
 */
package com.welmetia.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.welmetia.screenshot.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PushbackInputStream;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsDefaultsAndWrites() {
        String root = Environment.getExternalStorageDirectory().toString();
        // The default save folder sits directly under external storage.
        assertEquals(root + "/ScreenshotPro", AppUtils.getSaveFolder(context));
        // Default of the output format setting; in ScreenshotServiceTest this value gives .png
        // names, and "101" gives .jpg.
        assertEquals("100", AppUtils.getStringSetting(context, AppUtils.SETTING_SCREENSHOT_KEY_OUTPUT_FORMAT));
        assertTrue(AppUtils.getBooleanSetting(context, AppUtils.SETTING_SCREENSHOT_KEY_NOTIFICATION_ICON));
        // A key with no stored value reads as false, and so does a null key.
        assertFalse(AppUtils.getBooleanSetting(context, "screenshot_key_shake"));
        assertFalse(AppUtils.getBooleanSetting(context, null));

        // putStringSetting reports success, and getSaveFolder then returns the stored value as it
        // is, with no storage root prefixed.
        assertTrue(AppUtils.putStringSetting(context, AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE, "/x"));
        assertEquals("/x", AppUtils.getSaveFolder(context));
        // Written straight into the preferences file, to show that the getter reads what is stored
        // and not only its default.
        context.getSharedPreferences(AppUtils.SETTING_PREFS, 0).edit()
                .putBoolean(AppUtils.SETTING_SCREENSHOT_KEY_NOTIFICATION_ICON, false).commit();
        assertFalse(AppUtils.getBooleanSetting(context, AppUtils.SETTING_SCREENSHOT_KEY_NOTIFICATION_ICON));
    }

    @Test
    public void systemScreenshotPathByModelAndManufacturerValue() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Only this model gets the folder at the storage root; "T00", part of its name, falls back
        // to the Pictures folder like any other model.
        ShadowBuild.setModel("asus_t00j");
        assertEquals(root + "/Screenshots/", AppUtils.getSystemScreenshotPath());
        ShadowBuild.setModel("Pixel 9 Pro");
        assertEquals(root + "/Pictures/Screenshots/", AppUtils.getSystemScreenshotPath());
        ShadowBuild.setModel("T00");
        assertEquals(root + "/Pictures/Screenshots/", AppUtils.getSystemScreenshotPath());

        ShadowBuild.setManufacturer("Samsung");
        // Pins the number returned for each of two manufacturers.
        assertEquals(500, AppUtils.getManufacturerValue());
        ShadowBuild.setManufacturer("Google");
        assertEquals(599, AppUtils.getManufacturerValue());
    }

    @Test
    public void dpToPxRoundsToNearestPixel() {
        // 10 dp × 2.625 = 26.25 rounds to 26; 70 dp × 2.625 = 183.75 rounds up to 184, so the
        // value is rounded, not truncated.
        context.getResources().getDisplayMetrics().density = 2.625f;
        assertEquals(26, AppUtils.dpToPx(10, context.getResources()));
        assertEquals(184, AppUtils.dpToPx(70, context.getResources()));
    }

    /**
     * Encodes a width × height bitmap of one colour as PNG bytes at quality 100.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void decodeBitmapSamplesDownToNoLessThanTheSize() {
        byte[] image = png(400, 200, Color.RED);
        // Decoding 400 × 200 toward 70 × 70: a sample of 2 gives 200 × 100, with both sides at
        // least 70, while 4 would give a height of 50, below 70.
        Bitmap bitmap = AppUtils.decodeBitmap(new ByteArrayInputStream(image), 70, 70);
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // Toward 40 × 40, a sample of 4 gives 100 × 50; 8 would give 50 × 25, below 40.
        bitmap = AppUtils.decodeBitmap(new ByteArrayInputStream(image), 40, 40);
        assertEquals(400 / 4, bitmap.getWidth());
        assertEquals(200 / 4, bitmap.getHeight());
        // A view not yet laid out has no size: the image comes at full size.
        assertEquals(400, AppUtils.decodeBitmap(new ByteArrayInputStream(image), 0, 0).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleBitmapClipsTheTopLeftSquare() {
        byte[] image = png(200, 100, Color.BLUE);
        // The 200 × 100 image yields a 100 × 100 result with a blue centre; the corner (0, 0) lies
        // about 71 px from the centre, outside the circle, so it is transparent.
        Bitmap bitmap = AppUtils.getCircleBitmap(new ByteArrayInputStream(image), 100, 100);
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        assertEquals(Color.BLUE, bitmap.getPixel(50, 50));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));

        // A new size scales the square and its circle on both sides.
        bitmap = AppUtils.getCircleBitmap(new ByteArrayInputStream(image), 100, 50);
        // Here the result is 50 × 50 with radius 25: (45, 45) lies about 28 px from the centre
        // (25, 25), so it is transparent.
        assertEquals(50, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        assertEquals(Color.BLUE, bitmap.getPixel(25, 25));
        assertEquals(0, Color.alpha(bitmap.getPixel(45, 45)));

        // A stream that can't be read a second time gives no bitmap.
        assertNull(AppUtils.getCircleBitmap(new PushbackInputStream(new ByteArrayInputStream(image)), 100, 100));
    }
}
