/*
 * Shows screenshots from two folders, the app's save folder and the system screenshot folder, in
 * one grid. The grid is rebuilt on every resume and sorted by the items' own ordering, which
 * MainActivityTest expects to be oldest first. Each launch records a rater launch, starts the
 * capture service and opens onboarding until its done flag is set. A tap opens the gallery view
 * with the whole list and the tapped position. Multi-select runs a contextual action mode whose
 * single Delete item removes the checked items through the adapter.
 */
package com.welmetia.screenshot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welmetia.screenshot.adapter.GalleryAdapter;
import com.welmetia.screenshot.adapter.ScreenshotItem;
import com.welmetia.screenshot.service.AppRater;
import com.welmetia.screenshot.service.ScreenshotService;
import com.welmetia.screenshot.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Launcher screen: the gallery of saved and system screenshots. Starts the capture service and,
 * on the first launch, the onboarding.
 */
public class MainActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener {
	/**
	 * Key of the flag that OnboardActivity writes after its last page; read here to decide whether
	 * to start onboarding.
	 */
	public static final String SETTING_ONBOARD_DONE = "screenshot_key_onboard_done";
	/**
	 * Type tags stored in each item to record which folder it came from.
	 */
	public static final int TYPE_SAVE_FOLDER = 0;
	public static final int TYPE_SYSTEM_FOLDER = 1;

	private GridView gridView;
	private GalleryAdapter adapter;
	private ArrayList<ScreenshotItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot_main);
		gridView = (GridView) findViewById(R.id.screenshot_main_grid);
		gridView.setOnItemClickListener(this);
		gridView.setMultiChoiceModeListener(this);

		AppRater.recordLaunch(this);
		startService(new Intent(this, ScreenshotService.class));
		// A missing flag reads as false, so a first launch goes to onboarding.
		if (!AppUtils.getBooleanSetting(this, SETTING_ONBOARD_DONE)) {
			startActivity(new Intent(this, OnboardActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here shows captures and deletions made while the screen was hidden.
		items = new ArrayList<ScreenshotItem>();
		addScreenshots(AppUtils.getSaveFolder(this), TYPE_SAVE_FOLDER);
		addScreenshots(AppUtils.getSystemScreenshotPath(), TYPE_SYSTEM_FOLDER);
		Collections.sort(items);
		adapter = new GalleryAdapter(this, R.layout.screenshot_gallery_item, items);
		gridView.setAdapter(adapter);
	}

	/**
	 * Adds every regular file in folder whose name ends in .png or .jpg, in any letter case,
	 * tagged with type and its last-modified time.
	 */
	private void addScreenshots(String folder, int type) {
		// listFiles returns null when the folder is missing or is not a directory, so such a
		// folder adds nothing.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				// Lowercasing with a fixed locale lets a name like "t.PNG" match, whatever the
				// device language.
				String name = file.getName().toLowerCase(Locale.US);
				if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg"))) {
					items.add(new ScreenshotItem(type, file.getAbsolutePath(), file.lastModified()));
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item carries its own intent, so selecting it starts SettingActivity without an
		// onOptionsItemSelected handler.
		menu.add(R.string.screenshot_action_settings).setIntent(new Intent(this, SettingActivity.class));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GalleryViewActivity.class);
		// The gallery receives the full list and the tapped position, and looks the item up by
		// that index.
		intent.putParcelableArrayListExtra("screenshot_items", items);
		intent.putExtra("screenshot_position", position);
		startActivity(intent);
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// Keeps the adapter's selection, which the delete action reads, in step with the grid's
		// checks.
		adapter.toggleSelection(position);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning true lets the action mode start with this one item.
		menu.add(R.string.screenshot_action_delete);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False: the menu built in onCreateActionMode needs no update.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Collected first, because removing an item shifts the positions after it.
		SparseBooleanArray checked = adapter.getCheckedItems();
		ArrayList<ScreenshotItem> selected = new ArrayList<ScreenshotItem>();
		for (int i = 0; i < checked.size(); i++) {
			// The keys of the sparse array are grid positions.
			selected.add((ScreenshotItem) adapter.getItem(checked.keyAt(i)));
		}
		for (ScreenshotItem screenshotItem : selected) {
			adapter.removeItem(screenshotItem);
		}
		// Finishing the mode calls onDestroyActionMode, which clears the adapter's selection.
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		adapter.clearSelection();
	}
}
