/*
 * Runs as a started service that gets screenshots into the EditScreenshot activity in one of two
 * ways, chosen at creation by AppUtils.isRooted(). When that is false it watches the system
 * screenshot folder and opens the editor for each file written there; when true it adds a small
 * draggable floating button over other apps, and a tap runs CaptureTask, which hides the button,
 * runs screencap through su on a worker thread, shows the button again and opens the editor on the
 * new file. With the shake setting on, each start command also hooks a ShakeDetector to the
 * accelerometer so a shake runs the same task. A start intent carrying stop_service ends the
 * service.
 */
package com.welmetia.screenshot.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welmetia.screenshot.EditScreenshot;
import com.welmetia.screenshot.R;
import com.welmetia.screenshot.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenshotService extends Service {
	/**
	 * Static so CaptureTask can hide and restore it; null when no overlay was added, and the task
	 * then leaves visibility alone.
	 */
	public static RelativeLayout contentContainer;
	private WindowManager windowManager;
	private RelativeLayout captureView;
	private RelativeLayout logoView;
	private WindowManager.LayoutParams layoutParams;
	private static final String screenshotDir = AppUtils.getSystemScreenshotPath();
	private FileObserver fileObserver;
	private int touchStartX;
	private int touchStartY;
	/**
	 * Set by any move during a touch and cleared on release, so it tells a tap from a drag.
	 */
	private boolean dragging = false;
	/**
	 * When set, the watcher swallows the next finished file instead of opening it and clears the
	 * flag.
	 */
	public static boolean skipNextCapture = false;
	private String saveDir;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private ShakeDetector shakeDetector;

	/**
	 * A variable that contains the object that sends broadcast intents
	 * within the app.
	 */
	public LocalBroadcastManager localBroadcastManager;

	/**
	 * This method is called by the system once when this service is instantiated.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		if(!AppUtils.isRooted()){
			startWatching();
		} else {
			addCaptureView();
		}
		
		if(AppUtils.getBooleanSetting(this, "screenshot_key_shake")){
			initSensors();
		}
	}

	/**
	 * This method is called by the system when this service is shutting down. Here, the service removes its
	 * overlay, stops watching for new files and unregisters the shake listener.
	 */
	@Override
	public void onDestroy() {
		// captureView and windowManager are both assigned only in addCaptureView, so this check
		// covers both.
		if (captureView != null) {
			windowManager.removeView(captureView);
		}
		stopWatching();
		if(sensorManager!=null){
			sensorManager.unregisterListener(shakeDetector);
		}
		super.onDestroy();
	}

	private class DragTouchListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only these four actions are consumed and forwarded; others, such as extra-pointer
			// events, return false. Raw screen coordinates are used because the view moves under
			// the finger.
			boolean retVal = false;
			final int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				retVal = true;
			} else if (action == MotionEvent.ACTION_MOVE) {
				retVal = true;
			} else if (action == MotionEvent.ACTION_UP) {
				retVal = true;
			} else if (action == MotionEvent.ACTION_CANCEL) {
				retVal = true;
			}
			if (retVal) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				ScreenshotService.this.handleTouch(action, x, y);
			}
			return retVal;
		}
	}

	// A tap without dragging captures the screen; dragging moves the overlay.
	private void handleTouch(int action, int x, int y) {
		// An AsyncTask runs only once, so a fresh one is built per event, though only a release
		// without movement executes it.
		CaptureTask task = new CaptureTask(this);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = x;
			touchStartY = y;
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like a release, so a cancelled touch that never moved also captures.
		case MotionEvent.ACTION_CANCEL:
			Log.d("ScreenshotService", "mIsActionMove: " + dragging);
			if (!dragging) {
				task.execute();
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move shifts the window by the change since the previous event; from (100, 200)
			// to (110, 195) x gains 10 and y loses 5.
			float dx = x - touchStartX;
			float dy = y - touchStartY;
			layoutParams.x += dx;
			layoutParams.y += dy;
			touchStartX = x;
			touchStartY = y;
			windowManager.updateViewLayout(captureView, layoutParams);
			dragging = true;
		default:
			break;
		}
	}

	private void initSensors(){
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shakeDetector = new ShakeDetector();
	}
	
	@SuppressLint("InflateParams")
	private void addCaptureView() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		captureView = (RelativeLayout) LayoutInflater.from(ScreenshotService.this).inflate(R.layout.screenshot_capture_service, null);
		contentContainer = (RelativeLayout) captureView.findViewById(R.id.content_container);
		contentContainer.setOnTouchListener(new DragTouchListener());
		logoView = (RelativeLayout) captureView.findViewById(R.id.logo_layout);
		// Not focusable, so keys stay with the app beneath; no layout limits, so it can be dragged
		// partly off screen.
		layoutParams = new WindowManager.LayoutParams(
				AppUtils.dpToPx(70, getResources()),
				AppUtils.dpToPx(70, getResources()),
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		windowManager.addView(captureView, layoutParams);
		// The 30 ms delay lets the views be laid out first, since the code below reads logoView's
		// measured height and width.
		captureView.postDelayed(new Runnable() {

			@Override
			public void run() {
				Bitmap logo = AppUtils.decodeBitmap(getResources().openRawResource(R.drawable.ic_camera_drap), logoView.getHeight(), logoView.getWidth());
                RelativeLayout.LayoutParams logoLayoutParams=(RelativeLayout.LayoutParams)logoView.getLayoutParams();
                // Keeps the bitmap's aspect ratio at the view's height: a 200 by 100 bitmap in a
                // 60 pixel tall view gives width 120.
                int drawableLogoWidth = logo.getWidth()*logoView.getHeight()/logo.getHeight();
                logoLayoutParams.width = drawableLogoWidth;
                logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);                
                logoView.setLayoutParams(logoLayoutParams);
                logoView.requestLayout();
				BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), logo);
				logoView.setBackgroundDrawable(logoDrawable);
				// With centre-horizontal gravity x is an offset from the centre, so the window
				// moves left by the logo width; y centres it vertically, e.g. (1920 - 210) / 2 =
				// 855.
				layoutParams.x = -logoView.getLayoutParams().width;
				layoutParams.y = (getApplicationContext().getResources().getDisplayMetrics().heightPixels - captureView.getHeight()) / 2;
				windowManager.updateViewLayout(captureView, layoutParams);
				captureView.setVisibility(View.VISIBLE);
			}
		}, 30);
	}

	/**
	 * Returns the file name, or "" if running su failed. The second-level timestamp gives two
	 * captures in the same second the same name.
	 */
	private String captureScreen() {
		String fileName = "";
		Process sh = null;
		try {
			// getting current date
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",Locale.getDefault()).format(new Date(System.currentTimeMillis()));
			// A stored output format of 101 gives a .jpg name; any other number gives .png.
			if (Integer.parseInt(AppUtils.getStringSetting(this, AppUtils.SETTING_SCREENSHOT_KEY_OUTPUT_FORMAT)) == 101) {
				fileName = "Screenshot_" + timeStamp + ".jpg";
			} else {
				fileName = "Screenshot_" + timeStamp + ".png";
			}

			// execute screencap to file
			sh = Runtime.getRuntime().exec("su", null, null);
			OutputStream os = sh.getOutputStream();
			// saveDir is kept in a field because CaptureTask reads it later to tell the editor
			// where the file is.
			saveDir = AppUtils.getSaveFolder(this) + File.separator;
			File folder = new File(saveDir);
			folder.mkdirs();
			os.write(("/system/bin/screencap -p " + saveDir + fileName).getBytes("ASCII"));
			os.flush();
			os.close();
			sh.waitFor();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			fileName = "";
		} catch (IOException e) {
			e.printStackTrace();
			fileName = "";
		} catch (InterruptedException e) {
			e.printStackTrace();
			fileName = "";
		} finally {
			// Also closes the process's streams.
			if (sh != null) {
				sh.destroy();
			}
		}
		return fileName;

	}

	public void startWatching() {
		fileObserver = new FileObserver(screenshotDir) {
			@Override
			public void onEvent(int event, String file) {
				// Only finished writes count, so a file is opened after its writer closes it. This
				// runs on the observer's thread, and NEW_TASK is required to start an activity
				// from a service.
				if (FileObserver.CLOSE_WRITE == event) {
					if (!skipNextCapture) {
						Log.d("ScreenshotService", "File created [" + screenshotDir + file + "]");
						// launch activity with screenshot need edit
						Intent intent = new Intent(getApplicationContext(), EditScreenshot.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("screenshot_path", screenshotDir);
						intent.putExtra("name_file", file);
						startActivity(intent);
					} else {
						skipNextCapture = false;
					}
				}
			}
		};
		fileObserver.startWatching();
	}

	public void sendResult(String screenShot) {

		Intent intent = new Intent("com.controlj.copame.backend.COPAService.REQUEST_PROCESSED");
		// Delivered only inside this process; a null argument sends the broadcast without the
		// extra.
		if (screenShot != null)
			intent.putExtra("service_screenshot", screenShot);
		localBroadcastManager.sendBroadcast(intent);
	}

	public void stopWatching() {
		if (fileObserver != null) {
			fileObserver.stopWatching();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Hides the overlay, where there is one, while capturing, so the button is not in the
	 * screenshot, and shows it again before opening the editor.
	 */
	private class CaptureTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set on the worker thread and read in onCaptureDone on the main thread; empty after a
		 * failed capture, which skips the editor.
		 */
		String fileName = "";

		public CaptureTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (contentContainer != null) {
				contentContainer.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			fileName = captureScreen();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onCaptureDone(result);
		}

		protected void onCaptureDone(Void result) {
			super.onPostExecute(result);
			if (contentContainer != null) {
				contentContainer.setVisibility(View.VISIBLE);
			}
			if (fileName.isEmpty()) {
				return;
			}
			// launch activity with screenshot need edit
			Intent intent = new Intent(getApplicationContext(), EditScreenshot.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("screenshot_path", saveDir);
			intent.putExtra("name_file", fileName);
			startActivity(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean shouldBeStopped = false;
		// The system passes a null intent when it restarts this sticky service, which counts as a
		// normal start.
		if (intent != null) {
			shouldBeStopped = intent.getBooleanExtra("stop_service", false);
		}
		if (shouldBeStopped) {
			stopSelf();
			sendResult("Service is stopped");
		} else {
			if(AppUtils.getBooleanSetting(this, AppUtils.SETTING_SCREENSHOT_KEY_NOTIFICATION_ICON)){
				Intent notificationIntent = new Intent(this, ScreenshotService.class);
				notificationIntent.putExtra("stop_service", true);
				// Tapping the notification starts this service again with stop_service set, which
				// stops it.
				PendingIntent pi = PendingIntent.getService(this, 0, notificationIntent, 0);
				startForeground(86, new NotificationCompat.Builder(this)
						.setTicker(getString(R.string.screenshot_noti_capturescreenshot_lauched))
						.setSmallIcon(R.drawable.ic_camera_notification)
						.setWhen(System.currentTimeMillis())
						.setTicker(getString(R.string.screenshot_noti_capturescreenshot_lauched))
						.setContentTitle(getString(R.string.screenshot_noti_capturescreenshot_running))
						.setContentText(getString(R.string.screenshot_noti_stop_capturescreenshot))
						.setContentIntent(pi)
						.build());
			}
			
		}
		// Runs on every start command, stop requests included; each call registers the detector
		// again and replaces its listener, which must be set before readings are acted on.
		if(shakeDetector!=null){
			sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
			shakeDetector.setListener(new ShakeDetector.OnShakeListener() {
				@Override
				public void onShake(int count) {
					Log.d("ScreenshotPro", "setOnShakeListener:onShake : " + count);
					CaptureTask captureTask = new CaptureTask(getApplicationContext());
					captureTask.execute();
				}
			});
		}
		return START_STICKY;
	}


}
