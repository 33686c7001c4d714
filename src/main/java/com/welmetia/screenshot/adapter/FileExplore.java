/*
 * Lets the user browse folders on external storage, starting from the saved screenshot folder, and
 * optionally store the folder being viewed as the new screenshot folder. onCreate finds the views,
 * then initFromArguments reads the intent extras, sets currentDir and calls refreshList.
 * refreshList starts a ScanDirectoryTask, which reads currentDir and mode in the background and
 * builds a sorted FileItem array. Its callback then puts a new FileAdapter on the list on the UI
 * thread. Tapping a folder or the "..." entry changes currentDir and rescans, so currentDir, mode
 * and items are state shared between the activity and the scan task.
 */
package com.welmetia.screenshot.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetia.screenshot.R;
import com.welmetia.screenshot.util.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class FileExplore extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Receives the scanned entries; it is called from onPostExecute, so it runs on the UI thread
	 * and may touch views.
	 */
	public interface FileListCallback {
        void onFilesLoaded(FileItem[] itemsDir);
    }
	
	/**
	 * One-shot scan per refresh; startScan must call setCallback before execute, because
	 * deliverResult calls the callback without a null check.
	 */
	private class ScanDirectoryTask extends AsyncTask<Void, Void, FileItem[]>{
		private FileListCallback callback;
		public ScanDirectoryTask() {
		}
		
		public void setCallback(FileListCallback callback) {
			this.callback = callback;
		}
		
		protected void deliverResult(FileItem[] items) {
            super.onPostExecute(items);
            callback.onFilesLoaded(items);
        }
		
		/**
		 * Runs on the background thread. It writes the shared items field. If currentDir does not
		 * exist, it offers only "..." so the user can still go up.
		 */
		protected FileItem[] scanDirectory(Void... arg) {
			try {
				// Recreates the folder path if it is missing, so a stored folder that was deleted
				// can reappear empty; if that fails, the exists() check below decides.
				currentDir.mkdirs();
			} catch (SecurityException e) {
				Log.e("F_PATH", "unable to write on the sd card ");
			}

			Log.e("F_PATH", "Path: " + currentDir.getAbsolutePath());

			if (currentDir.exists()) {
				FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						File sel = new File(dir, filename);
						boolean show = sel.isDirectory();
						// Lower-casing with Locale.US means "SHOT.PNG" matches ".png" whatever the
						// device locale is.
						boolean showPng = filename.toLowerCase(Locale.US).endsWith(imageExtension);
                        boolean showJpg = filename.toLowerCase(Locale.US).endsWith(jpegExtension);
                        
                        // mode 1 lists visible folders only, otherwise folders and images
                        if(mode == 1){
	                        if (sel.isDirectory() && !sel.isHidden()) {
	                            show = true;
	                        } else {
	                            show = false;
	                        }
                        }else {
                        	// show already starts true for directories, so this branch only adds
                        	// .png and .jpg files; hidden entries are then dropped last, whatever
                        	// their type.
                        	if (sel.isDirectory() || showPng || showJpg) {
                                show = true;
                            }
                        	
                        	if (sel.isHidden()) {
                                show = false;
                            }
						}
						return show;
					}
				};

				// list() returns null when the folder cannot be read, and that case falls to the
				// lone "..." entry below.
				String[] fileList = currentDir.list(filter);
				if (fileList != null) {
					items = new FileItem[fileList.length];
					for (int i = 0; i < fileList.length; i++) {
						// Every entry starts with the image icon and is switched to the folder
						// icon only if it is a directory.
						items[i] = new FileItem(currentDir.getAbsolutePath(),fileList[i], R.drawable.ic_image_file);
						File sel = new File(currentDir, fileList[i]);
						if (sel.isDirectory()) {
							items[i].iconRes = R.drawable.ic_folder_blue;
							Log.d("F_PATH", "DIRECTORY " + items[i].name);
						} else {
							Log.d("F_PATH", "FILE " + items[i].name);
						}
					}
					// Uses FileItem.compareTo, which compares names case-sensitively, so "Zoo"
					// sorts before "apple".
					Arrays.sort(items);
					// Prepends "..." except at the storage root, so the user cannot browse above
					// it; with 3 entries, withParent has length 4, "..." goes at index 0 and the
					// entries move to indexes 1 to 3.
					if (!isRootDirectory(currentDir)) {
						FileItem[] withParent = new FileItem[items.length + 1];
						for (int i = 0; i < items.length; i++) {
							withParent[i + 1] = items[i];
						}

						// The "..." entry points at currentDir/"...", which normally does not
						// exist, and that is how onItemClick tells it apart from a real folder.
						withParent[0] = new FileItem(currentDir.getAbsolutePath(), parentDirName, R.drawable.ic_folder_blue);
						items = withParent;
					}

				} else {
					items = new FileItem[1];
					items[0] = new FileItem(currentDir.getAbsolutePath(), "...", R.drawable.ic_folder_blue);
				}
			} else {
				Log.e("F_PATH", "path does not exist");
				items = new FileItem[] { new FileItem(currentDir.getAbsolutePath(), parentDirName, R.drawable.ic_folder_blue) };
			}
			
			return items;
		}
		
		@Override
		protected FileItem[] doInBackground(Void... params) {
			return scanDirectory(params);
		}
		
		@Override
		protected void onPostExecute(FileItem[] result) {
			deliverResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Holds one list entry: a folder path plus a name. compareTo casts its argument, so comparing
	 * with a non-FileItem throws ClassCastException.
	 */
	private class FileItem implements Comparable {
		public String name;
		public int iconRes;
		public String parentPath;

		public FileItem(String parentPath, String name, int iconRes) {
			this.name = name;
			this.iconRes = iconRes;
			this.parentPath = parentPath;
		}

		public int compareName(FileItem another){
			if (this == null || another == null) {
				return -1;
			}
			return this.name.compareTo(another.name);
		}
		
		public String getParentPath() {
			return parentPath;
		}

		public String getName() {
			return name;
		}

		@Override
		public int compareTo(Object another) {
			return compareName((FileItem)another);
		}

		@Override
		public String toString() {
			return name;
		}
	}
	
	private class FileAdapter extends ArrayAdapter<FileItem> {
		public FileAdapter(Context context, int textViewResourceId,
				FileItem[] objects) {
			super(context, textViewResourceId, objects);
		}
		/**
		 * Formats the file's last-modified time in the device locale; a missing file gives the
		 * epoch, but the "..." row hides this text anyway.
		 */
		private String formatDate(File f){
			SimpleDateFormat dateFormat=new SimpleDateFormat("MMM dd,yyyy HH:mm:ss aa",Locale.getDefault());
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(f.lastModified());
			return dateFormat.format(calendar.getTime());
		}
		
		/**
		 * Example: 1500 with SI gives unit 1000, exp = (int)(log 1500 / log 1000) = 1, prefix "k",
		 * 1500/1000 = 1.5, so "1.5 kB". 2048 without SI gives "2.0 KiB", and 999 gives "999 B".
		 * The six prefixes reach exp 6, which covers Long.MAX_VALUE.
		 */
		public String formatSize(long size, boolean SI) {
		    int unit = SI ? 1000 : 1024;
		    if (size < unit) return size + " B";
		    int exp = (int) (Math.log(size) / Math.log(unit));
		    String pre = (SI ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (SI ? "" : "i");
		    return String.format(Locale.getDefault(),"%.1f %sB", size / Math.pow(unit, exp), pre);
		}
		
		/**
		 * Reuses convertView and its tagged holder when given one, so the rows inflated are only
		 * about as many as fit on screen.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			FileViewHolder holder;

			FileItem item = getItem(position);
			if (view == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				view = vi.inflate(R.layout.screenshot_item_view, null);
				
				holder = new FileViewHolder();
				holder.thumbnail = (ImageView) view.findViewById(R.id.itemfile_img_thumbnail);
	            holder.nameText = (TextView) view.findViewById(R.id.itemfile_txt_name);
	            holder.timeText = (TextView) view.findViewById(R.id.itemfile_txt_time);
	            holder.sizeText = (TextView) view.findViewById(R.id.itemfile_txt_size);
	            
	            view.setTag(holder);
			} else {
	            holder = (FileViewHolder) view.getTag();
	        }
			
			if (item != null) {
	            // Rebuilds the full path from the stored folder and name, which lets a scan from
	            // another folder still show the right details.
	            File file = new File(item.getParentPath() + "/" + item.getName());
	            
	            holder.nameText.setText(item.name);
	            holder.thumbnail.setImageResource(item.iconRes);
	            
	            // Visibility is reset on each bind because a recycled row may still carry GONE
	            // from an earlier "..." or folder row.
	            holder.timeText.setVisibility(View.VISIBLE);
	            holder.timeText.setText(formatDate(file));
	            
	            if(!file.isDirectory()){
	            	holder.sizeText.setVisibility(View.VISIBLE);
	            	holder.sizeText.setText(formatSize(file.length(), true));
	            } else{
	            	holder.sizeText.setVisibility(View.GONE);
	            }
	           
	            // The "..." row has no real file behind it, so its date and size are hidden.
	            if(item.name.equalsIgnoreCase(parentDirName)){
	            	holder.timeText.setVisibility(View.GONE);
	                holder.sizeText.setVisibility(View.GONE);
	            }
	        }
			
			return view;
		}
	}
	
	static class FileViewHolder {
	    ImageView thumbnail;
	    TextView nameText;
	    TextView timeText;
	    TextView sizeText;
	}
	
	private final String imageExtension=".png";
	private final String jpegExtension=".jpg";
	private final String parentDirName = "...";
	
	/**
	 * Written by the background scan and set to null on each navigation; the list itself shows the
	 * adapter's array, not this field.
	 */
	private FileItem[] items;
	FileAdapter adapter;
	
	private ListView listView;
	private String selectedName;
	private TextView pathText;
	private Button useFolderButton;
	
	/**
	 * Initial value only; initFromArguments replaces it with the stored folder before the first
	 * scan.
	 */
	private File currentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "ScreenshotPro");
	private Context context;
	/**
	 * Read from the "file_explore" extra; 1 lists visible folders only, and any other value also
	 * lists .png and .jpg files.
	 */
	private int mode = 0;
	private boolean showSetFolder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.screenshot_file_explore);
		getSupportActionBar().setTitle(getString(R.string.screenshot_choose_path));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		listView=(ListView) findViewById(R.id.file_explore_ls_file);
		pathText=(TextView) findViewById(R.id.file_explore_txt_path);
		useFolderButton = (Button)findViewById(R.id.file_explore_btn_use_this_folder);
		
		// Must run after the findViewById calls, since it writes pathText and may show
		// useFolderButton.
		initFromArguments(context);
		
		listView.setOnItemClickListener(this);

		Log.d("F_PATH", currentDir.getAbsolutePath());
		
		useFolderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the folder currently being viewed, not a tapped row, then closes the
				// screen.
				AppUtils.putStringSetting(context, AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE, currentDir.getAbsolutePath());
				finish();
			}
		});
	}
	
	private void initFromArguments(Context context) {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Missing keys give 0 and false, so without extras the screen lists folders and images
			// and keeps the button in its layout state.
			mode = bundle.getInt("file_explore");
			showSetFolder = bundle.getBoolean("is_show_set_folder");
		}
		
		currentDir = new File(AppUtils.getStringSetting(context, AppUtils.SETTING_SCREENSHOT_KEY_NAME_FOLDER_SAVE));
		pathText.setText(currentDir.getAbsolutePath());
		if(showSetFolder){
			useFolderButton.setVisibility(View.VISIBLE);
		}
		refreshList();
	}
	
	private void startScan(FileListCallback callback) {
		ScanDirectoryTask task = new ScanDirectoryTask();
		task.setCallback(callback);
		task.execute();
	}
	
	/**
	 * File.equals compares path strings, so a differently written path to the storage root is not
	 * treated as the root.
	 */
	private boolean isRootDirectory(File dir) {
		boolean state = false;
		File rootDir = Environment.getExternalStorageDirectory();
		if (rootDir.equals(dir)) {
			state = true;
		}
		return state;
	}
	
	private void refreshList() {
		startScan(new FileListCallback() {
			
			@Override
			public void onFilesLoaded(FileItem[] itemsDir) {
				// Builds a new adapter for each scan instead of updating the old one, then shows
				// the path that was scanned.
				adapter = new FileAdapter(context, R.layout.screenshot_item_view, itemsDir);
				listView.setAdapter(adapter);
				pathText.setText(currentDir.getAbsolutePath());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list shown; items is null or already the next folder's while a scan runs.
		selectedName = adapter.getItem(position).getName();
		// Resolves the tapped name against currentDir; for "..." this path normally does not
		// exist, which leads to the parent branch.
		File sel = new File(currentDir + "/" + selectedName);

		if (sel.isDirectory()) {
			items = null;
			currentDir = sel;
			refreshList();
			Log.d("F_PATH", currentDir.getAbsolutePath());
		} else if (selectedName.equalsIgnoreCase(parentDirName) && !sel.exists()) {
			// "..." entry: go up to the parent folder
			currentDir = new File(currentDir.getParentFile().getAbsolutePath());
			items = null;
			refreshList();
			Log.d("F_PATH", currentDir.getAbsolutePath());
		} else {
			// Tapping an image file only logs its path; it neither selects nor returns it.
			Log.d("F_PATH", "Path folder = " + currentDir.getPath()	+ "Path file = "	+ currentDir.getPath() + File.separator + selectedName);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The action-bar up button closes the screen without saving a folder.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
