/*
 * Shows one screenshot on a gallery page as a reduced thumbnail. When the page is tapped, it loads
 * the full image into a view that belongs to the hosting activity. newInstance stores the item in
 * the fragment arguments; onCreateView reads it back, wires the tap handler and starts a
 * background task that decodes the thumbnail. A tap also records the item in
 * GalleryViewActivity.selectedItem, a static field that every page writes and the activity can
 * read.
 */
package com.welmetia.screenshot;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmetia.screenshot.adapter.ScreenshotItem;
import com.welmetia.screenshot.view.ScaleImageView;

import java.util.concurrent.RejectedExecutionException;

public class GalleryViewFragment extends Fragment {
	private LinearLayout coverLayout;
	private ScaleImageView scaleImageView;
	private ScreenshotItem screenshotItem;

	public static GalleryViewFragment newInstance(ScreenshotItem screenshotItem) {
		GalleryViewFragment f = new GalleryViewFragment();

		Bundle args = new Bundle();
		// onCreateView reads the item back under this same key, so the two must change together.
		args.putParcelable("pageNumber", screenshotItem);
		f.setArguments(args);

		return f;
	}

	/**
	 * Decodes the whole file on the calling thread at full size. RGB_565 uses two bytes per pixel
	 * instead of the four that ARGB_8888 needs.
	 */
	private void showImage(ScreenshotItem screenshotItem) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		options.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeFile(screenshotItem.getPath(), options);
		scaleImageView.setImageBitmap(bitmap);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.screenshot_gallery_view_fragment, container, false);
		setHasOptionsMenu(true);

		coverLayout = (LinearLayout) rootView.findViewById(R.id.vg_cover);
		// The full-size image view belongs to the hosting activity
		scaleImageView = (ScaleImageView) getActivity().findViewById(R.id.screenshot_gallery_view_img);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.screenshot_gallery_view_img_item);
		screenshotItem = getArguments().getParcelable("pageNumber");
		coverLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImage(screenshotItem);
				GalleryViewActivity.selectedItem = screenshotItem;
				
			}
		});
		
		// If the executor refuses the task, the exception is swallowed and the thumbnail view
		// keeps whatever the layout gave it.
		try {
			executeTask(new ThumbnailLoadTask(imageView, screenshotItem), new Void[0]);
        } catch (RejectedExecutionException r) {

        }

		return rootView;
	}

	private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
		ScreenshotItem item;
		ImageView imageView;

		public ThumbnailLoadTask(ImageView imageView, ScreenshotItem item) {
			this.item = item;
			this.imageView = imageView;
		}

		protected Bitmap decodeThumbnail(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			// The decoder rounds 6 down to a power of two, 4, so a 1080x1920 screenshot becomes a
			// 270x480 thumbnail.
			options.inSampleSize = 6;
			return BitmapFactory.decodeFile(item.getPath(),
					options);
		}

		protected void showThumbnail(Bitmap result) {
			super.onPostExecute(result);
			imageView.setImageBitmap(result);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return decodeThumbnail(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showThumbnail(result);
		}
	}

    @SuppressLint({"NewApi"})
	public <T> void executeTask(
            final AsyncTask<T, ?, ?> task, final T... params) {

        // From Honeycomb on, plain execute() runs tasks one after another, so the thread pool lets
        // several pages decode their thumbnails at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    params);
        } else {
            task.execute(params);
        }
    }
}
