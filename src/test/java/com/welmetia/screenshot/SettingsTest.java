/*
 * Robolectric tests of the settings screen and the folder browser it opens, with ShadowAppUtils
 * standing in for the root check through a static flag. Before each test, AsyncTask work is set to
 * run inline on the calling thread. Results are still posted to the main looper, so the tests idle
 * it before reading the browser list. The second test creates files under the default save folder,
 * opens the browser from the preference's intent and reuses that intent for three later browser
 * sessions.
 */
package com.welmetia.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.welmetia.screenshot.adapter.FileExplore;
import com.welmetia.screenshot.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppUtils.class, instrumentedPackages = "com.welmetia.screenshot.util")
public class SettingsTest {
    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void notRooted() {
        // The flag is static and outlives the test, so it is reset here to keep the rooted path
        // from leaking into the next test.
        ShadowAppUtils.rooted = false;
    }

    @Test
    public void settingsShowFolderAndFormatOnlyWhenRootedAndUpCloses() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        Preference folder = activity.findPreference(AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE);
        assertEquals("Saved in " + AppUtils.getDefaultSaveFolder(), folder.getSummary().toString());
        // Without root the output format preference stays disabled, while the folder summary shows
        // the default folder.
        assertFalse(activity.findPreference(AppUtils.SETTING_SCREENSHOT_KEY_OUTPUT_FORMAT).isEnabled());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());

        // Enabled state is fixed when the screen is built, so a new activity is set up after
        // flipping the flag.
        ShadowAppUtils.rooted = true;
        activity = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(activity.findPreference(AppUtils.SETTING_SCREENSHOT_KEY_OUTPUT_FORMAT).isEnabled());
    }

    @Test
    public void chooseFolderOpensGoesUpAndStoresTheFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File save = new File(AppUtils.getDefaultSaveFolder());
        // The fixture is one subfolder, one PNG and one text file; the checks below expect only
        // "...", a.png and trips, so notes.txt must be left out.
        new File(save, "trips").mkdirs();
        new File(save, "a.png").createNewFile();
        new File(save, "notes.txt").createNewFile();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        Preference folder = settings.get().findPreference(AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE);
        // The click starts the browser, and the captured intent is kept to reopen it later.
        settings.get().onPreferenceClick(folder);
        Intent started = shadowOf(settings.get()).getNextStartedActivity();

        FileExplore explore = Robolectric.buildActivity(FileExplore.class, started).setup().get();
        ListView list = explore.findViewById(R.id.file_explore_ls_file);
        idle();
        assertEquals("...", list.getItemAtPosition(0).toString());
        assertEquals("a.png", list.getItemAtPosition(1).toString());
        assertEquals("trips", list.getItemAtPosition(2).toString());
        assertEquals(3, list.getCount());

        // A second tap on the old list while the opened folder is still being read.
        List<Runnable> scans = new ArrayList<Runnable>();
        // Scans are queued here so that taps on trips (position 2) and then a.png (position 1)
        // both land before either folder is read; running the queue afterwards must leave the
        // one-entry listing of the empty trips folder.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        scans.forEach(Runnable::run);
        idle();
        assertEquals(1, list.getCount());
        // Two "..." taps climb from trips to the save folder and then to the storage root, which
        // the stored value below confirms.
        list.performItemClick(null, 0, 0);
        idle();
        list.performItemClick(null, 0, 0);
        idle();
        // The storage root has no "..." entry, so browsing stops there.
        assertEquals("ScreenshotPro", list.getItemAtPosition(0).toString());

        explore.findViewById(R.id.file_explore_btn_use_this_folder).performClick();
        assertTrue(explore.isFinishing());
        assertEquals(root.getAbsolutePath(), AppUtils.getSaveFolder(explore));
        // The summary is checked after pause and resume, so the new folder must show up once the
        // settings screen comes back.
        settings.pause().resume();
        assertEquals("Saved in " + root.getAbsolutePath(), folder.getSummary().toString());

        // Up leaves the stored folder as it was.
        explore = Robolectric.buildActivity(FileExplore.class, started).setup().get();
        list = explore.findViewById(R.id.file_explore_ls_file);
        idle();
        // At the root, position 0 is the ScreenshotPro folder, so this tap moves away from the
        // stored root before Up.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(explore.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(explore.isFinishing());
        assertEquals(root.getAbsolutePath(), AppUtils.getSaveFolder(explore));

        // A stored folder that can't be created offers only "..." to go up.
        AppUtils.putStringSetting(explore, AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE, new File(save, "a.png/shots").getPath());
        explore = Robolectric.buildActivity(FileExplore.class, started).setup().get();
        list = explore.findViewById(R.id.file_explore_ls_file);
        idle();
        assertEquals("...", list.getItemAtPosition(0).toString());
        assertEquals(1, list.getCount());
    }

    /**
     * Runs every task queued on the main looper, which delivers the posted scan results to the
     * list.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
