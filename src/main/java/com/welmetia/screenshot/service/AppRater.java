/*
 * Counts launches in private preferences and, after enough launches and days, shows a three-button
 * dialog asking for a store rating. recordLaunch passes its still-open preferences editor to
 * showRateDialog, so the rate-now and no-thanks buttons can later write the dontshowagain flag
 * that stops all counting; the remind-later button only closes the dialog.
 */
package com.welmetia.screenshot.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.welmetia.screenshot.R;
import com.welmetia.screenshot.util.AppUtils;

public class AppRater {
    public static void recordLaunch(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final boolean dontShowAgain = preferences.getBoolean("dontshowagain", false);
        // Once that flag is set nothing is read or written, so the launch count stops growing.
        if (!dontShowAgain) {
            SharedPreferences.Editor editor = preferences.edit();
            final long launchCount = preferences.getLong("launch_count", 0) + 1L;
            editor.putLong("launch_count", launchCount);
            long dateFirstLaunch = preferences.getLong("date_firstlaunch", 0);
            // Zero means no first-launch time is stored yet, so the current time is saved once and
            // kept.
            if (dateFirstLaunch == 0) {
                dateFirstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", dateFirstLaunch);
            }

            // ask for a rating after three launches and three days
            if (launchCount >= 3
                    && AppUtils.isRooted()
                    && System.currentTimeMillis() >= dateFirstLaunch + 3
                    * 24 * 60 * 60 * 1000L) {
                // Three days is 259,200,000 ms: with a first launch at time T, a third or later
                // launch shows the dialog only at or after T + 259,200,000 and only while
                // AppUtils.isRooted() returns true.
                showRateDialog(context, editor);
            }
            // dialog.show() returns without waiting for a button, so the new count is committed
            // here; the handlers commit later through the same editor.
            editor.commit();
        }
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.screenshot_rate_dialog);
        dialog.setTitle(context.getString(R.string.screenshot_rate_dialog_txt_title) + " " + context.getString(R.string.screenshot_app_name));

        Button btnRateNow = (Button) dialog.findViewById(R.id.screenshot_rate_dialog_btn_rate_now);
        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welmetia.screenshot")));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button btnRemindLate = (Button) dialog.findViewById(R.id.screenshot_rate_dialog_btn_remind_late);
        btnRemindLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnNoThanks = (Button) dialog.findViewById(R.id.screenshot_rate_dialog_btn_no_thank);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
