/*
 * Drives the rating dialog through real launches: MainActivity.onCreate records each launch, and
 * the tests preset the counters in the "apprater" preferences. ShadowAppUtils stands in for
 * AppUtils and has a static rooted switch that the tests flip. The dialog is expected only from
 * the third launch, at least three days after the first, with rooted on. Once the user declines or
 * rates, the dontshowagain flag stops both the dialog and the counting.
 */
package com.welmetia.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welmetia.screenshot.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppUtils.class, instrumentedPackages = "com.welmetia.screenshot.util")
public class AppRaterTest {
    /**
     * 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, a day past the three-day wait.
     */
    private static final long FOUR_DAYS = 4 * 24 * 60 * 60 * 1000L;

    @After
    public void notRooted() {
        // The switch is static and would otherwise leak into later tests.
        ShadowAppUtils.rooted = false;
    }

    /** The third launch, four days after the first, on a rooted device. */
    private Dialog launchWithDialog(SharedPreferences apprater) {
        ShadowAppUtils.rooted = true;
        // A count of 2 plus this launch makes three, and the first launch lies four days back, so
        // both thresholds are met.
        apprater.edit().putLong("launch_count", 2)
                .putLong("date_firstlaunch", System.currentTimeMillis() - FOUR_DAYS).commit();
        Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void rateDialogButtons() {
        // With onboarding marked done, the launch opens no other activity.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppUtils.SETTING_PREFS, 0).edit()
                .putBoolean(MainActivity.SETTING_ONBOARD_DONE, true).commit();
        SharedPreferences apprater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);

        Dialog dialog = launchWithDialog(apprater);
        dialog.findViewById(R.id.screenshot_rate_dialog_btn_remind_late).performClick();
        assertFalse(dialog.isShowing());
        // Remind later closes the dialog without setting the flag, so the next qualifying launch
        // shows it again.
        assertFalse(apprater.getBoolean("dontshowagain", false));

        // The helper rewrites the counters each time, so every round starts from the same state.
        dialog = launchWithDialog(apprater);
        dialog.findViewById(R.id.screenshot_rate_dialog_btn_no_thank).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(apprater.getBoolean("dontshowagain", false));

        // Clearing removes the dontshowagain flag set by the previous round; otherwise no dialog
        // would appear.
        apprater.edit().clear().commit();
        dialog = launchWithDialog(apprater);
        dialog.findViewById(R.id.screenshot_rate_dialog_btn_rate_now).performClick();
        // Rate now starts a view intent for the store listing and also sets the flag.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welmetia.screenshot", store.getDataString());
        assertTrue(apprater.getBoolean("dontshowagain", false));

        // Once declined or rated, launches are no longer counted and the dialog stays away.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // The round before left the count at 3, and it is still 3, so this launch was not counted.
        assertEquals(3, apprater.getLong("launch_count", 0));
    }

    @Test
    public void rateDialogWaitsForThreeLaunchesThreeDaysAndRoot() {
        SharedPreferences apprater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowAppUtils.rooted = true;
        apprater.edit().putLong("launch_count", 1)
                .putLong("date_firstlaunch", System.currentTimeMillis() - FOUR_DAYS).commit();
        // Called directly with a plain activity as context, the count goes from 1 to 2, one short
        // of three.
        com.welmetia.screenshot.service.AppRater.recordLaunch(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // The count reaches 3 here, but the first launch is only two days back.
        apprater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - FOUR_DAYS / 2).commit();
        com.welmetia.screenshot.service.AppRater.recordLaunch(activity);
        assertNull(ShadowDialog.getLatestDialog());

        // Count and age now qualify, but without root there is still no dialog; the final count of
        // 4 shows that launches keep being counted.
        ShadowAppUtils.rooted = false;
        apprater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - FOUR_DAYS).commit();
        com.welmetia.screenshot.service.AppRater.recordLaunch(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, apprater.getLong("launch_count", 0));
    }
}
