/*
 * Static helpers shared across the app. They read and write the SETTING_PREFS preference file,
 * decode images from streams at a reduced size, and probe the device for its model, maker, root
 * binary and storage paths. Both stream decoders read the image bounds first and then reset the
 * stream to decode the pixels, so callers must pass a stream that can be reset to its start. The
 * settings getters supply per-key defaults, so callers get a usable value before anything has been
 * stored.
 */
package com.welmetia.screenshot.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
	public static final String SETTING_PREFS = "settings_prefs";
	public static final String SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE = "screenshot_key_name_folder_save_data";
	public static final String SETTING_SCREENSHOT_KEY_OUTPUT_FORMAT = "screenshot_key_output_format";
	public static final String SETTING_SCREENSHOT_KEY_NOTIFICATION_ICON = "screenshot_key_notification_icon";

	public static int dpToPx(int dp, Resources resources) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 2 dp at density 1.75 is 3.5,
		// which becomes 4 rather than being truncated to 3.
		return (int) (resources.getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * Decodes a square region of the stream, scales it by newSize / size and clips it with a
	 * circle. Returns null when the stream can't be read again or decoded.
	 */
	public static Bitmap getCircleBitmap(InputStream inputStream, int size, int newSize) {
		Bitmap region;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		// Integer division gives the sample. A 1000x800 image with size 200 yields min(4, 5) = 4,
		// and a side smaller than size yields 0, which the decoder treats as 1.
		int sampleSize = Math.min(options.outHeight / size, options.outWidth / size);
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			inputStream.reset();
			BitmapRegionDecoder decoder = BitmapRegionDecoder
					.newInstance(inputStream, false);

			// The square uses the shorter full-resolution side, measured from the top-left corner.
			// For 1000x800 it is 800x800, which decodes at sample 4 as 200x200.
			int side = Math.min(options.outHeight, options.outWidth);
			region = decoder.decodeRegion(new Rect(0, 0, side, side),
					options);
			decoder.recycle();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The scaling uses integer math: that 200x200 region with size 200 and newSize 100 gives a
		// 100x100 bitmap. The canvas scale lets the region be drawn in its own coordinates.
		Bitmap circleBitmap = Bitmap.createBitmap(
				(region.getWidth() * newSize) / size,
				(region.getHeight() * newSize) / size, region.getConfig());
		Canvas canvas = new Canvas(circleBitmap);
		canvas.scale((float) newSize / size, (float) newSize / size);
		Path path = new Path();

		path.addCircle(region.getWidth() / 2, region.getHeight() / 2,
				region.getWidth() / 2, Path.Direction.CCW);
		canvas.clipPath(path);
		canvas.drawBitmap(region, 0, 0, null);
		return circleBitmap;
	}

	/**
	 * Decodes the stream sampled down by a power of two, as far as both sides stay at least the
	 * given size; sampling keeps the aspect ratio. A size of 0 decodes at full resolution.
	 */
	public static Bitmap decodeBitmap(InputStream inputStream, int height, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		int sampleSize = 1;
		// The sample doubles while both sides would still reach the request. For a 4000-wide,
		// 3000-high image and a 500x500 request, halving gives 1500 and quartering gives 750,
		// while 3000/8 = 375 stops the loop. The sample is therefore 4, giving 1000x750.
		while (height > 0 && width > 0 && options.outHeight / (sampleSize * 2) >= height
				&& options.outWidth / (sampleSize * 2) >= width) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			// As in getCircleBitmap, the bounds pass has consumed the stream.
			inputStream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(inputStream, null, options);
	}

	public static String getSaveFolder(Context context) {
		return getStringSetting(context, SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE);
	}

	public static String getStringSetting(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE);
		// The save-folder key defaults to getDefaultSaveFolder; every other key defaults to the
		// string "100".
		return key.equals(SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE)
				? sharedPreferences.getString(key, getDefaultSaveFolder())
				: sharedPreferences.getString(key, "100");
	}

	/**
	 * Null or empty input gives an empty string, so getDeviceModel never returns null. Only the
	 * first character changes, so "nexus 5" becomes "Nexus 5".
	 */
	private static String capitalize(String text) {
		String result = "";
		if (text != null && text.length() != 0) {
			char first = text.charAt(0);
			if (!Character.isUpperCase(first)) {
				result = Character.toUpperCase(first)
						+ text.substring(1);
			} else {
				result = text;
			}
		}
		return result;
	}

	/**
	 * Looks for an su binary in the usual locations.
	 */
	public static boolean isRooted() {
		// Stops at the first listed directory that holds an su file; the file is only checked for
		// existence, never run.
		boolean found = false;
		for (String path : new String[] { "/sbin/", "/system/bin/",
				"/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" }) {
			if (new File(path + "su").exists()) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static boolean putStringSetting(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously and reports whether the write succeeded.
		return editor.commit();
	}

	/**
	 * Returns the system screenshot folder; ASUS_T00 models use a different location.
	 */
	public static String getSystemScreenshotPath() {
		String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String model = getDeviceModel();
		Log.e("devtag", "Model : " + model);
		// A model shorter than eight characters can't carry the prefix, and this check also keeps
		// substring(0, 8) in range.
		if ((model == null) || (model.length() < 8)) {
			return absolutePath + "/Pictures/Screenshots/";
		} else if ("ASUS_T00".equalsIgnoreCase(model.substring(0, 8))) {
			return absolutePath + "/Screenshots/";
		} else {
			return absolutePath + "/Pictures/Screenshots/";
		}
	}

	public static boolean getBooleanSetting(Context context, String key) {
		boolean enabled = false;
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE);
		if (key != null) {
			// The notification-icon key defaults to true and every other key to false; a null key
			// returns false without reading preferences.
			enabled = SETTING_SCREENSHOT_KEY_NOTIFICATION_ICON.equals(key) ? sharedPreferences
					.getBoolean(key, true) : sharedPreferences.getBoolean(key, enabled);
		}
		return enabled;
	}

	public static int getManufacturerValue() {
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			return 500;
		} else {
			return 599;
		}
	}

	public static String getDeviceModel() {
		return capitalize(Build.MODEL);
	}

	public static String getDefaultSaveFolder() {
		return Environment.getExternalStorageDirectory() + "/ScreenshotPro";
	}
	
}
