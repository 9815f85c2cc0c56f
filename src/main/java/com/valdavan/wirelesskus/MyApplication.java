/*
 * Runs once when the process starts and fills static, app-wide state that other classes read
 * directly. It copies saved DICOM worklist and store settings from the SettingsStore preferences
 * into QueryParams. It then initializes codec, database and measurement helpers with the
 * application context, computes pixel scales for dp, mm and sp, and creates a directory named
 * after the app on external storage. Finally it starts a background thread that decodes the mark
 * bitmaps and publishes them to USMarkView, so those bitmaps and arrays stay null until that
 * thread finishes.
 */
package com.valdavan.wirelesskus;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.TypedValue;

import com.valdavan.uimage.R;
import com.mimero.measurekit.USMarkView;

import app.measure.MeasureItem;
import app.measure.MeasureTool;
import app.device.profiles.SettingsStore;
import app.dicom.query.QueryParams;
import app.ui.kus.storage.db.CodecConfig;
import app.ui.kus.storage.db.DatabaseHolder;

import java.io.File;

public class MyApplication extends Application {
	public static boolean isLargeScreen;
	public static Resources resources;
	/**
	 * Pixels per density-independent pixel, set in onCreate; e.g. a display density of 2.0 gives
	 * 2.0, so 40 dp becomes 80 px.
	 */
	public static float dipScale;
	/**
	 * Pixels per millimetre, computed by TypedValue from the display's horizontal dpi as xdpi /
	 * 25.4.
	 */
	public static float mmScale;
	/**
	 * Pixels per scaled pixel; unlike dipScale this also includes the user's font-size setting.
	 */
	public static float spScale;
	@SuppressLint("StaticFieldLeak")
	public static Context appContext;
	/**
	 * This bitmap and the ones below are null until the thread started at the end of onCreate
	 * assigns them.
	 */
	public static Bitmap shiBitmap;
	public static Bitmap quanBitmap;
	public static Bitmap miBitmap;
	public static Bitmap chaBitmap;
	public static Bitmap anchorAreaBitmap;
	public static Bitmap shiLiangBitmap;
	public static Bitmap quanLiangBitmap;
	public static Bitmap miLiangBitmap;
	public static Bitmap chaLiangBitmap;
	public static Bitmap traceBitmap;
	/**
	 * Holds the stored "MEASURE_MAGNIFY" flag, which is false when that key has never been saved.
	 */
	public static boolean isReady;


	public static float getDensity(){
		return dipScale;
	}

	public static boolean isLargeScreen(){
		return isLargeScreen;
	}

	public static boolean isReady(){
		return isReady;
	}



	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because the resource lookups further down read resources through
		// appContext.
		appContext = this;
		SettingsStore settingsStore = SettingsStore.getInstance(this);
		settingsStore.prefs.getString("MWL_THE_AE_TITLE", "");
		// Each QueryParams field gets its stored value, or an empty string (false for DCM2_DELETE)
		// when the key is absent.
		QueryParams.mwlAeTitle = settingsStore.prefs.getString("MWL_AE_TITLE", "");
		QueryParams.mwlIp = settingsStore.prefs.getString("MWL_IP", "");
		QueryParams.mwlPort = settingsStore.prefs.getString("MWL_PORT", "");
		QueryParams.dcm1AeTitle = settingsStore.prefs.getString("DCM1_THE_AE_TITLE", "");
		QueryParams.dcm1Hospital = settingsStore.prefs.getString("DCM1_HOSPITAL", "");
		QueryParams.dcm1Ip = settingsStore.prefs.getString("DCM1_IP", "");
		QueryParams.dcm1Physician = settingsStore.prefs.getString("DCM1_PHYSICIAN", "");
		settingsStore.prefs.getString("DCM2_THE_AE_TITLE", "");
		QueryParams.dcm2AeTitle = settingsStore.prefs.getString("DCM2_AE_TITLE", "");
		QueryParams.dcm2Ip = settingsStore.prefs.getString("DCM2_IP", "");
		QueryParams.dcm2Port = settingsStore.prefs.getString("DCM2_PORT", "");
		QueryParams.dcm2Delete = settingsStore.prefs.getBoolean("DCM2_DELETE", false);
		QueryParams.worklistStartDate = settingsStore.prefs.getString("START_DATE", "");
		QueryParams.worklistEndDate = settingsStore.prefs.getString("END_DATE", "");
		QueryParams.worklistId = settingsStore.prefs.getString("DCM_PATIENT_ID", "");
		QueryParams.worklistName = settingsStore.prefs.getString("DCM_PATIENT_NAME", "");
		QueryParams.worklistPhysician = settingsStore.prefs.getString("PHYSICIAN", "");
		QueryParams.studyDate = settingsStore.prefs.getString("STORE_STUDY_DATE", "");
		QueryParams.studyId = settingsStore.prefs.getString("STORE_PATIENT_ID", "");
		QueryParams.studyName = settingsStore.prefs.getString("STORE_PATIENT_NAME", "");
		QueryParams.studyPhysician = settingsStore.prefs.getString("STORE_PHYSICIAN", "");
		isReady = settingsStore.prefs.getBoolean("MEASURE_MAGNIFY", false);
		// These helpers are initialized with the application context, which is created before any
		// activity.
		CodecConfig.init(this);
		DatabaseHolder.getInstance(this);

		MeasureTool.init(this);

		resources = appContext.getResources();
		dipScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		mmScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, resources.getDisplayMetrics());
		spScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, resources.getDisplayMetrics());
		// The label text size is 14 sp in pixels and the offset is 2 px more; e.g. spScale 3.0
		// gives 42 and 44.
		MeasureItem.labelSize = spScale * 14;
		MeasureItem.labelOffset = MeasureItem.labelSize + 2;
		// The directory lives under external storage and takes the app_name string as its name;
		// mkdirs also creates any missing parents.
		File dir = new File(Environment.getExternalStorageDirectory(), appContext.getResources().getString(R.string.app_name));
		if(!dir.exists()) {
			dir.mkdirs();
		}
		dir.getPath();

		// Only the screen-size bits are kept, so both large and xlarge layouts set isLargeScreen.
		int size = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isLargeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		// Decode the mark bitmaps off the main thread
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Decodes through the static resources field, which is set above before start() is
				// called.
				shiBitmap = BitmapFactory.decodeResource(resources, R.drawable.shi);
				quanBitmap = BitmapFactory.decodeResource(resources, R.drawable.quan);
				miBitmap = BitmapFactory.decodeResource(resources, R.drawable.mi);
				chaBitmap = BitmapFactory.decodeResource(resources, R.drawable.cha);
				anchorAreaBitmap = BitmapFactory.decodeResource(resources, R.drawable.anchor_area);

				shiLiangBitmap = BitmapFactory.decodeResource(resources, R.drawable.shi_liang);
				quanLiangBitmap = BitmapFactory.decodeResource(resources, R.drawable.quan_liang);
				miLiangBitmap = BitmapFactory.decodeResource(resources, R.drawable.mi_liang);
				chaLiangBitmap = BitmapFactory.decodeResource(resources, R.drawable.cha_liang);
				traceBitmap = BitmapFactory.decodeResource(resources, R.drawable.traceh);

				MeasureTool.init(appContext);
				MeasureItem.labelSize = spScale * 14;
				MeasureItem.labelOffset = MeasureItem.labelSize + 2;
				// Both arrays are built only after every decode, in the same order, so each index
				// pairs chaBitmap with chaLiangBitmap, miBitmap with miLiangBitmap, quanBitmap
				// with quanLiangBitmap, shiBitmap with shiLiangBitmap, and anchorAreaBitmap with
				// traceBitmap.
				USMarkView.normalBitmaps = new Bitmap[]{chaBitmap, miBitmap, quanBitmap, shiBitmap,anchorAreaBitmap};
				USMarkView.highlightBitmaps = new Bitmap[]{chaLiangBitmap, miLiangBitmap, quanLiangBitmap, shiLiangBitmap,traceBitmap};
			}
		}.start();
	}
}
