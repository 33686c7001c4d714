/*
 * Shows screenshot thumbnails for a caller-supplied list of ScreenshotItem and tracks which
 * positions are selected. Each getView binds a row holder and starts a ThumbnailLoadTask on the
 * thread pool. The task decodes the image at reduced size and sets it only if the holder is still
 * bound to the same position. removeItem drops an entry from the list and deletes its file.
 */
package com.welmetia.screenshot.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmetia.screenshot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class GalleryAdapter extends BaseAdapter {
	private ArrayList<ScreenshotItem> items = new ArrayList<ScreenshotItem>();
	private Context context;
	/**
	 * Keys are list positions and only selected ones are stored, because setItemChecked deletes on
	 * false, so size() equals the selection count.
	 */
	private SparseBooleanArray checkedItems;

	public GalleryAdapter(Context context, int textViewResourceId, ArrayList<ScreenshotItem> objects) {
		super();
		this.context = context;
		// Keeps the caller's list reference, so removeItem also changes the caller's list.
		items = objects;
		checkedItems = new SparseBooleanArray();
	}

	public void clearSelection() {
		checkedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void toggleSelection(int pos) {
		// get() returns false for an absent key, so the first toggle selects the position and the
		// next one clears it.
		setItemChecked(pos, !checkedItems.get(pos));
	}

	public void setItemChecked(int position, boolean isChecked) {
		if (isChecked) {
			checkedItems.put(position, isChecked);
		} else
			checkedItems.delete(position);
	}

	@SuppressLint("NewApi")
	public <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
	
	public void removeItem(ScreenshotItem obj) {
		items.remove(obj);
		deleteFile(obj.getPath());
		notifyDataSetChanged();
	}

	/**
	 * Only regular files are deleted; a directory or a missing path returns false.
	 */
	public boolean deleteFile(String sFileName) {
		File file = new File(sFileName);
		boolean result;
		if (file.isFile()) {
			result = file.delete();
		} else {
			result = false;
		}
		return result;
	}

	public SparseBooleanArray getCheckedItems() {
		return checkedItems;
	}

	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ScreenshotItem item = items.get(position);
		GalleryViewHolder viewHolder;

		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			view = vi.inflate(R.layout.screenshot_gallery_item, null);
			viewHolder = new GalleryViewHolder();
			viewHolder.thumbnail = (ImageView) view.findViewById(R.id.screenshot_gallery_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (GalleryViewHolder) view.getTag();
		}

		// Records the position this row now shows, so tasks started for an earlier position can
		// see that they are stale.
		viewHolder.position = position;

		if (item != null) {
			File file = new File(item.getPath());
			if (file.exists()) {
				try {
					// Decodes again on every getView call, with no caching. A full executor throws
					// RejectedExecutionException; the row is then cleared, as a recycled row still
					// shows another screenshot.
					ThumbnailLoadTask task = new ThumbnailLoadTask(position, viewHolder, file);
					executeTask(task);
				} catch (RejectedExecutionException e) {
					viewHolder.thumbnail.setImageDrawable(null);
				}
			}
		}

		return view;
	}

	static class GalleryViewHolder {
		ImageView thumbnail;
		int position;
	}

	private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
		GalleryViewHolder holder;
		File file;
		int position;

		public ThumbnailLoadTask(int position, GalleryViewHolder viewHolder, File file) {
			this.position = position;
			this.file = file;
			this.holder = viewHolder;
		}

		protected Bitmap decodeThumbnail(Void... v) {
			Bitmap bmp = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 takes 2 bytes per pixel instead of 4, and the sample size shrinks each side,
			// which together keep thumbnail memory small.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;
			options.inSampleSize = 3;
			// Returns null if the file cannot be decoded, and showBitmap then leaves the view as
			// it is.
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			return bmp;
		}

		protected void showBitmap(Bitmap result) {
			super.onPostExecute(result);
			// Drops the bitmap if the row was rebound to another position during the decode, so a
			// fast scroll does not show the wrong screenshot.
			if (holder.position == position && result != null) {
				holder.thumbnail.setImageBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return decodeThumbnail(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}
	}
}
