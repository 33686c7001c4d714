package com.welmetia.screenshot;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.welmetia.screenshot.adapter.ScreenshotItem;
import com.welmetia.screenshot.view.ScaleImageView;

import java.util.ArrayList;

/**
 * The screenshots as a row of pages under the full image of the one last tapped.
 */
public class GalleryViewActivity extends Activity {
	public static ScreenshotItem selectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot_gallery_view);
		ArrayList<ScreenshotItem> items = getIntent().getParcelableArrayListExtra("screenshot_items");
		ScreenshotItem shownItem = items.get(getIntent().getIntExtra("screenshot_position", 0));
		((ScaleImageView) findViewById(R.id.screenshot_gallery_view_img))
				.setImageBitmap(BitmapFactory.decodeFile(shownItem.getPath()));
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			for (ScreenshotItem item : items) {
				transaction.add(R.id.screenshot_gallery_view_pages, GalleryViewFragment.newInstance(item));
			}
			transaction.commit();
		}
	}
}
