/*
 * Shows one screenshot at full size above a row of page fragments, one page per item in the list
 * passed in the launching intent. The full image is the item at the passed position, decoded from
 * its file path. MainActivityTest shows that a tap on a page later swaps it.
 */
package com.welmetia.screenshot;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.welmetia.screenshot.adapter.ScreenshotItem;
import com.welmetia.screenshot.view.ScaleImageView;

import java.util.ArrayList;

/**
 * The screenshots as a row of pages under the full image of the one last tapped.
 */
public class GalleryViewActivity extends FragmentActivity {
	/**
	 * Shared static state that this class never writes; in MainActivityTest a tap on a page sets
	 * it to that page's item.
	 */
	public static ScreenshotItem selectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot_gallery_view);
		ArrayList<ScreenshotItem> items = getIntent().getParcelableArrayListExtra("screenshot_items");
		// With no position extra, the first item is shown.
		ScreenshotItem shownItem = items.get(getIntent().getIntExtra("screenshot_position", 0));
		((ScaleImageView) findViewById(R.id.screenshot_gallery_view_img))
				.setImageBitmap(BitmapFactory.decodeFile(shownItem.getPath()));
		// After recreation the fragment manager restores the pages itself, so adding them again
		// would double each page.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (ScreenshotItem item : items) {
				transaction.add(R.id.screenshot_gallery_view_pages, GalleryViewFragment.newInstance(item));
			}
			transaction.commit();
		}
	}
}
