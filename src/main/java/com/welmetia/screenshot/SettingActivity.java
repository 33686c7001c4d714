/*
 * Shows the app's preference screen with an AppCompat action bar by routing the activity's
 * lifecycle and content-view calls to a lazily created AppCompatDelegate. Preferences are stored
 * in the AppUtils.SETTING_PREFS file, so the AppUtils getters read the same values the screen
 * edits. Tapping the save-folder item opens FileExplore, and each resume rebuilds that item's
 * summary from the stored folder. The output-format list stays disabled unless AppUtils.isRooted
 * finds an su binary.
 */
package com.welmetia.screenshot;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welmetia.screenshot.util.AppUtils;
import com.welmetia.screenshot.adapter.FileExplore;

public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	private Preference folderPreference;
	private ListPreference formatPreference;
	private AppCompatDelegate delegate;

	private void updateBackupPathSummary() {
		// getStringSetting falls back to getDefaultSaveFolder for this key, so the summary shows a
		// path even before one is chosen.
		folderPreference.setSummary(getString(R.string.screenshot_backup_path_description) + " " + AppUtils.getStringSetting(this, AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE));
	}

	/**
	 * Lazily creates the delegate that provides the support action bar.
	 */
	private AppCompatDelegate getDelegate() {
		if (delegate == null) {
			delegate = AppCompatDelegate.create(this, null);
		}
		return delegate;
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The delegate's view factory must be installed before super.onCreate so that views
		// inflated afterwards get their compat versions.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);

		// This must come before addPreferencesFromResource; otherwise the values would go to the
		// default preferences file, which AppUtils never reads.
		getPreferenceManager().setSharedPreferencesName(AppUtils.SETTING_PREFS);
		addPreferencesFromResource(R.xml.settings);

		getSupportActionBar().setTitle("  " + getString(R.string.screenshot_action_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		folderPreference = findPreference(AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE);
		formatPreference = (ListPreference) findPreference(AppUtils.SETTING_SCREENSHOT_KEY_OUTPUT_FORMAT);
		folderPreference.setOnPreferenceClickListener(this);
		// The output format can only be changed on rooted devices
		if (!AppUtils.isRooted()) {
			formatPreference.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// The up arrow simply closes the screen rather than navigating to a parent activity.
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		// Only the folder preference registers this listener. Returning false for anything else
		// leaves the default click handling in place.
		if (preference.equals(folderPreference)) {
			handled = true;
			Intent intent = new Intent(this, FileExplore.class);
			intent.putExtra("file_explore", 4);
			intent.putExtra("is_show_set_folder", true);
			startActivity(intent);
		} 
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate picks up a folder chosen in FileExplore when
		// this screen comes back to the front.
		updateBackupPathSummary();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int resId) {
		getDelegate().setContentView(resId);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

}
