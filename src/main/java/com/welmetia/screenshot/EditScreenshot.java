package com.welmetia.screenshot;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.welmetia.screenshot.view.ScaleImageView;

/**
 * Shows a new screenshot; the service passes its folder and file name.
 */
public class EditScreenshot extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScaleImageView imageView = new ScaleImageView(this);
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("screenshot_path")
				+ getIntent().getStringExtra("name_file")));
		setContentView(imageView);
	}
}
