/*
 * Runs MainActivity, and the screens it opens, under Robolectric against real files in the save
 * and system folders. Each test writes small PNGs with chosen modification times and launches the
 * activity, either past onboarding or into it. It then checks the grid's items, the intents
 * started and the state left behind. AsyncTask work runs inline, so anything started in the
 * background finishes before the next assertion. The grid's private action mode is read by
 * reflection.
 */
package com.welmetia.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.welmetia.screenshot.adapter.GalleryAdapter;
import com.welmetia.screenshot.adapter.ScreenshotItem;
import com.welmetia.screenshot.service.ScreenshotService;
import com.welmetia.screenshot.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File save;
    private File system;

    @Before
    public void folders() {
        // Runs each AsyncTask on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        save = new File(AppUtils.getSaveFolder(app));
        system = new File(AppUtils.getSystemScreenshotPath());
        // Both folders must exist for listFiles to return entries.
        save.mkdirs();
        system.mkdirs();
    }

    /**
     * Writes a fully transparent PNG under any name and sets its modification time, which decides
     * its place in the grid; ScreenshotServiceTest reuses it.
     */
    static File png(File folder, String name, int width, int height, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    private MainActivity launchPastOnboarding() {
        // Marking onboarding done keeps the launch from opening OnboardActivity.
        app.getSharedPreferences(AppUtils.SETTING_PREFS, 0).edit()
                .putBoolean(MainActivity.SETTING_ONBOARD_DONE, true).commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static ScreenshotItem item(GridView grid, int position) {
        return (ScreenshotItem) grid.getItemAtPosition(position);
    }

    @Test
    public void launchCountsStartsServiceAndShowsBothFoldersOldestFirst() throws Exception {
        // Times of 1,000,000 < 2,000,000 < 3,000,000 ms fix the expected order across both
        // folders.
        File newest = png(save, "a.png", 4, 4, 3000000);
        // Real PNG content, but the .txt name keeps it out of the grid.
        png(save, "notes.txt", 4, 4, 500000);
        File oldest = png(system, "s.jpg", 4, 4, 1000000);
        // The upper-case extension still matches.
        File middle = png(system, "t.PNG", 4, 4, 2000000);

        MainActivity activity = launchPastOnboarding();
        // The launch was recorded once by the rater.
        assertEquals(1, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        assertEquals(ScreenshotService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        GridView grid = activity.findViewById(R.id.screenshot_main_grid);
        // Three images: both folders are merged and the text file is skipped.
        assertEquals(3, grid.getCount());
        assertEquals(oldest.getAbsolutePath(), item(grid, 0).getPath());
        assertEquals(middle.getAbsolutePath(), item(grid, 1).getPath());
        assertEquals(newest.getAbsolutePath(), item(grid, 2).getPath());
    }

    @Test
    public void onboardingWalksThreePagesOnceOnly() {
        // No done flag is set here, so the first launch starts onboarding.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardActivity.class.getName(), onboarding.getComponent().getClassName());

        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, onboarding).setup().get();
        Class<?>[] pages = { WelcomeFragment.class, OnboardFragment.class, OnboardImageFragment.class };
        for (Class<?> page : pages) {
            // Fragment transactions run asynchronously; idling the main looper applies the pending
            // replace before the page is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(page, onboard.getSupportFragmentManager().findFragmentById(R.id.screenshot_onboard_container).getClass());
            assertFalse(onboard.isFinishing());
            // The third click ends the walk instead of showing a page.
            onboard.findViewById(R.id.screenshot_onboard_btn_next).performClick();
        }
        assertTrue(onboard.isFinishing());
        assertTrue(onboard.findViewById(R.id.screenshot_onboard_img) instanceof ImageView);

        activity = Robolectric.setupActivity(MainActivity.class);
        // The flag written by the last click keeps the second launch from opening onboarding.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesCheckedScreenshots() throws Exception {
        File first = png(save, "1.png", 4, 4, 1000000);
        File second = png(save, "2.png", 4, 4, 2000000);
        File third = png(save, "3.png", 4, 4, 3000000);
        // Sorted oldest first, positions 0, 1 and 2 hold 1.png, 2.png and 3.png.
        GridView grid = launchPastOnboarding().findViewById(R.id.screenshot_main_grid);

        grid.setItemChecked(0, true);
        grid.setItemChecked(2, true);
        // Checking an item started the action mode, which is a private field of the grid.
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        Menu menu = mode.getMenu();
        assertEquals("Delete", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);

        // Deleting removes the files themselves, not only the grid entries.
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertFalse(third.exists());
        assertEquals(1, grid.getCount());
        assertEquals(second.getAbsolutePath(), item(grid, 0).getPath());
        // The mode has ended, and onDestroyActionMode has emptied the adapter's selection.
        assertNull(ReflectionHelpers.getField(grid, "mChoiceActionMode"));
        assertEquals(0, ((GalleryAdapter) grid.getAdapter()).getCheckedItems().size());
    }

    @Test
    public void tapOpensGalleryViewWhosePagesShowTheirFullImage() throws Exception {
        // The older system image takes position 0 and the newer saved one position 1.
        png(system, "wide.png", 40, 20, 1000000);
        png(save, "tall.png", 30, 60, 2000000);
        MainActivity activity = launchPastOnboarding();
        GridView grid = activity.findViewById(R.id.screenshot_main_grid);
        // Taps position 1, the 30 × 60 image.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), intent.getComponent().getClassName());

        GalleryViewActivity view = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
        // Lets the page fragments added in onCreate attach.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView full = view.findViewById(R.id.screenshot_gallery_view_img);
        assertEquals(30, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        ViewGroup pages = view.findViewById(R.id.screenshot_gallery_view_pages);
        // One page per screenshot in the passed list.
        assertEquals(2, pages.getChildCount());

        // Tapping the first page shows its 40 px wide image in the full view and records its item
        // as selectedItem.
        pages.getChildAt(0).performClick();
        assertEquals(40, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        assertEquals(item(grid, 0).getPath(), GalleryViewActivity.selectedItem.getPath());
        ImageView thumbnail = pages.getChildAt(0).findViewById(R.id.screenshot_gallery_view_img_item);
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void menuOpensSettings() {
        MainActivity activity = launchPastOnboarding();
        // The options menu is created on the main looper after launch.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
        // Running the item starts its intent, which opens SettingActivity.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
