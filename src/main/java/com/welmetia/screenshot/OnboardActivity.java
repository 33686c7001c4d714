/*
 * Shows three fixed fragments in turn in one container, moving on with each tap of the next
 * button. After the third tap it stores the done flag under MainActivity's key and finishes, so
 * MainActivity stops opening it.
 */
package com.welmetia.screenshot;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welmetia.screenshot.util.AppUtils;

/**
 * Shows the onboarding pages in turn; after the last one it is marked done and not shown again.
 */
public class OnboardActivity extends FragmentActivity {
	private final Fragment[] pages = { new WelcomeFragment(), new OnboardFragment(),
			new OnboardImageFragment() };
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot_onboard);
		showPage();
		findViewById(R.id.screenshot_onboard_btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the last page, page is 2; the tap makes it 3, equal to pages.length, so the
				// flag is written instead of another page being shown.
				page++;
				if (page < pages.length) {
					showPage();
				} else {
					// commit writes synchronously, so the next MainActivity launch sees the flag.
					getSharedPreferences(AppUtils.SETTING_PREFS, Context.MODE_PRIVATE).edit()
							.putBoolean(MainActivity.SETTING_ONBOARD_DONE, true).commit();
					finish();
				}
			}
		});
	}

	private void showPage() {
		// replace swaps out the previous page instead of stacking it. The transaction runs
		// asynchronously, so tests idle the main looper before checking it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.screenshot_onboard_container, pages[page]).commit();
	}
}
