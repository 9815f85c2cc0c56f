/*
 * Runs the scan screen of a wireless ultrasound probe app. onCreate binds the views, registers the
 * USB device filters and starts Wi-Fi detection, and ScanListener receives the probe session's
 * connection, scan-state, parameter and frame callbacks. Each live frame is appended to the
 * bounded frameHistory and passed to applyItem, which picks the ScanController viewer for the
 * frame's data and updates the panels and labels; cine playback later feeds the same list back
 * through handler message 10001, and video recording encodes it. Worker threads for ping, DICOM
 * upload and work-list query touch no views and report only through handler messages, which close
 * the shared loading popup and show the result. Every button and popup item arrives in onClick,
 * which edits DeviceSettings, opens popups or hands a measurement tool to the current viewer, and
 * updateControlStates must be called after any change of connection, scan state, mode or history
 * to redraw the control panel.
 */
package com.valdavan.wirelesskus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.mimero.jni.VesselFlow;
import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.loop_view.LoopView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USInformationView;

import app.color.ColorDopplerViewer;
import app.color.ColorExViewer;
import app.color.ColorViewer;
import app.color.DopplerViewer;
import app.color.GeneralEnhanceViewer;
import app.color.GeneralViewer;
import app.color.PwExViewer;
import app.color.PwViewer;
import app.color.ScanController;
import app.color.WrapperMode;
import app.device.profiles.CameraCallback;
import app.device.profiles.DataCleaner;
import app.device.profiles.ScanMessageHandler;
import app.device.profiles.SettingsStore;
import app.device.usb.UsbDeviceManager;
import app.device.usb.UsbDeviceManager.DeviceFilter;
import app.dicom.net.DicomFile;
import app.dicom.net.DicomSender;
import app.dicom.net.PingResult;
import app.dicom.net.UploadResult;
import app.dicom.net.db.DicomDatabase;
import app.dicom.query.BitmapUtils;
import app.dicom.query.DicomQueryTask;
import app.dicom.query.QueryParams;
import app.dicom.query2.QueryListener;
import app.dicom.response.BindingAdapter;
import app.dicom.response.DicomItem;
import app.dicom.response.ItemInfo;
import app.dicom.response.ViewHolder;
import app.imaging.ActiveGainChannel;
import app.imaging.CameraSession;
import app.imaging.ColorQuadrangleParam;
import app.imaging.CompoundChannel;
import app.imaging.Channel;
import app.imaging.EnabledWifiChannel;
import app.imaging.NamePair;
import app.imaging.Probe;
import app.imaging.WifiController;
import app.measure.AngleItem;
import app.measure.Annotation;
import app.measure.AreaPolygon;
import app.measure.BpdMeasure;
import app.measure.BpmMeasure;
import app.measure.CrlMeasure;
import app.measure.DepthMeasure;
import app.measure.DistanceLine;
import app.measure.EfwMeasure;
import app.measure.FlMeasure;
import app.measure.GestationItem;
import app.measure.GestationMeasure;
import app.measure.GsMeasure;
import app.measure.HeartMeasure;
import app.measure.HeightMeasure;
import app.measure.LengthMeasure;
import app.measure.LvidMeasure;
import app.measure.MarkerItem;
import app.measure.PolyMark;
import app.measure.PwSdMeasure;
import app.measure.RatioMeasure;
import app.measure.ScanRequest;
import app.measure.TimeMeasure;
import app.measure.VelocityMeasure;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.FrameHistory;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.ui.helpers.ViewUtils;
import app.ui.kus.DeviceSettings;
import app.ui.kus.ExamAdapter;
import app.ui.kus.ExamRecord;
import app.ui.kus.ExtendedConfig;
import app.ui.kus.GalleryItemClickListener;
import app.ui.kus.HorizontalDragListener;
import app.ui.kus.ImageAdapter;
import app.ui.kus.ModeSwitchListener;
import app.ui.kus.PopupDismissListener;
import app.ui.kus.RulerChangeListener;
import app.ui.kus.RulerTouchListener;
import app.ui.kus.SessionState;
import app.ui.kus.VideoRecorder;
import app.ui.kus.ViewSetupTask;
import app.ui.kus.probe.ProbeStore;
import app.ui.kus.storage.db.DatabaseHolder;
import app.ui.styleable.helper.DbConverter;
import d.c.a.loop.OnItemSelectedListener;
import d.c.a.net.AudioPlayer;
import d.c.a.net.PacketCache;
import d.c.a.net.WifiDetector;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.util.UIDUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main scan screen. It picks the phone or large-screen layout, binds the controls, registers
 * the USB device filters and starts Wi-Fi detection; it shows the probe's frames through the
 * viewers, routes every button and popup through onClick, and takes worker-thread results back
 * through handler messages.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // The capture area saved as image/video, the frame shown last and the patient of the exam.
    public static LinearLayout captureLayout;
    /**
     * Static: the newest live frame, set only by onFrameReceived. The PW standard deviation tool,
     * the M-mode heart and time tools and the MI/TIS label in applyItem all read it, so during
     * cine playback they still describe the last received frame, not the one on screen.
     */
    public static SessionState currentImage;
    /**
     * Static and read by saveImage, which puts its code, name and remark into the file name and
     * its fields into the DICOM header and database record. After onCreate only showPatient
     * replaces it, whether from the patient screen or from a work-list entry.
     */
    public static ExamRecord currentPatient;
    // The last frame renderFrame drew for a video, as the capture area shows it.
    public static Bitmap currentBitmap;

    // main screen (bound in onCreate)
    public LinearLayout rootLayout;
    public ConstraintLayout mainLayout;
    public LinearLayout contentLayout;
    public LinearLayout bottomPanel;
    public View contentPanel;
    public View bottomNullView;
    /**
     * Main mode control. Its clicks go to TurntableListener, updateControlStates makes it
     * clickable only while connected or while frames are held, and onScanChanged sets its live
     * look from the scan state.
     */
    public TurntableView turntable;
    /**
     * Receives every live frame's RequestContext as its data field and is redrawn after each one
     * in onFrameReceived.
     */
    public USInformationView infoView;
    /**
     * Cine position slider. onFrameReceived moves its range to the newest index, onScanChanged
     * resets the range when scanning starts and enables it when scanning stops, and message 10001
     * scrolls it to each played frame; user moves go to RulerChangeListener.
     */
    public RulerView rulerView;
    /**
     * Shows the connected probe's device model. It is emptied on disconnect or when the session
     * has no channel, and disabled when the session's live channel is an ActiveGainChannel.
     */
    public TextView titleText;
    /**
     * Opens the preset list popup on click and shows the chosen preset's string resource. It is
     * hidden and disabled whenever no preset list or resource name is known for the connected
     * model.
     */
    public TextView examLabel;
    /**
     * Shows the drawable named like the chosen preset, when such a drawable exists.
     */
    public ImageView centerIcon;
    /**
     * TGC button; a click opens the popup with eight TGC sliders.
     */
    public TextView scaleLabel;
    public TextView dateText;
    /**
     * Despite its name, shows the app version as "V " followed by the version name; it is set once
     * in onCreate.
     */
    public TextView depthText;
    /**
     * Shows the MI and TIS text that applyItem derives, or is blanked when output indices are off
     * or no newest frame exists.
     */
    public TextView frameLabel;
    /**
     * Bound to main_btn_patient: a click opens PatientActivity with the current patient. Hidden
     * while fullscreen.
     */
    public ImageView fullscreenButton;
    /**
     * Bound to main_btn_dcm: a click opens the DICOM popup with the work-list and local file tabs.
     * Hidden while fullscreen.
     */
    public ImageView leftIcon;
    /**
     * Bound to main_btn_setting: a click opens the settings popup. Hidden while fullscreen.
     */
    public ImageView rightIcon;
    // patient labels
    public TextView modeText;
    /**
     * Patient ID label (patient_id_label).
     */
    public TextView frameRateLabel;
    /**
     * Patient age label (patient_age_label), computed by showPatient from the birth date.
     */
    public TextView ageText;
    /**
     * Patient sex label (patient_sex_label).
     */
    public TextView gainValueLabel;
    /**
     * Hospital label (patient_hospital_label); showPatient fills it from the record's type field.
     */
    public TextView depthValueLabel;
    /**
     * Exam time label (patient_date_label), formatted from the record's endTime.
     */
    public TextView examTimeText;
    // B controls and their value labels
    public LinearLayout biopsyRowLayout;
    /**
     * Enhance button (main_btn_enh), cycling the enhance level 0 to 3; shown under the same rule
     * as the dynamic range button.
     */
    public LinearLayout bottomBar;
    /**
     * Focus button, cycling 0 to 3; dimmed and disabled while scanning in Color, PDI or PW mode.
     */
    public LinearLayout focusButton;
    /**
     * Harmonic button (main_btn_harmonic). In Color, PDI and PW modes a convex or Doppler probe
     * enables it only when harmonic is enabled; any other probe keeps its earlier state.
     */
    public LinearLayout controlLayout;
    /**
     * Shows or hides biopsyLayout. In colour, PW and M modes it is disabled and dimmed on large
     * screens and made invisible on phones.
     */
    public LinearLayout biopsyButton;
    /**
     * Vessel-flow button (main_btn_vessel_flow); updateControlStates shows it only for the
     * vessel-flow probe type with more than four PW PRF steps.
     */
    public LinearLayout footerLayout;
    /**
     * B-line button; shown only while scanning in a B mode other than M for a model whose probe
     * type is "lung".
     */
    public LinearLayout bLineButton;
    /**
     * Dynamic range value label; refreshDataLabels fills it from the frame's b_data.
     */
    public TextView depthText2;
    public TextView enhLabel;
    public TextView focusLabel;
    public TextView harmonicLabel;
    /**
     * Shows ON or OFF for vessel flow, set by the vessel-flow click and by updateControlStates
     * from DeviceSettings.mirrored.
     */
    public TextView colorStatusText;
    public TextView bLineLabel;
    /**
     * Annotate button; shown only while not scanning, and enabled only when the history holds
     * frames.
     */
    public LinearLayout annotateButton;
    /**
     * Opens DataActivity (btn_data_table); shown only while not scanning.
     */
    public LinearLayout controlLayout2;
    /**
     * Row of biopsy controls toggled by biopsyButton; always hidden while not scanning.
     */
    public LinearLayout biopsyLayout;
    // colour / PW controls
    public View colorButtonLayout;
    /**
     * A click adds 2 to the Doppler gain in PW mode and to the colour gain in other modes.
     */
    public USButton colorGainAddButton;
    /**
     * A click subtracts 2 from the Doppler gain in PW mode and from the colour gain otherwise.
     */
    public USButton colorGainMinusButton;
    /**
     * Steer button (btn_steer): each click adds one to the PW or the colour steer index.
     */
    public TextView cellText;
    /**
     * PRF button (btn_prf); the btn_prf case in onClick holds the PW cycling rules.
     */
    public TextView labelText;
    /**
     * Bound to btn_color_flip: labelled as the angle button in PW mode, where a click moves the
     * baseline by 2, and as colour flip in other modes, where a click toggles the colour lock.
     */
    public TextView angleButtonLabel;
    /**
     * Bound to btn_wf: labelled base line in PW mode and wf otherwise, yet a click always steps
     * the PW or colour wall filter.
     */
    public TextView baseLineLabel;
    /**
     * Bound to btn_volume: visible only in PW mode, where a click steps the Doppler volume index.
     */
    public TextView angleRow;
    // biopsy controls
    public TextView biopsyInLabel;
    /**
     * Despite its name, the biopsy out button (main_biopsy_out): sets biopsy state 2 and turns the
     * guide off when shown.
     */
    public TextView batteryText;
    /**
     * Flips the biopsy line between left and right.
     */
    public TextView flipLrLabel;
    /**
     * Despite its name, the up/down biopsy flip button (main_biopsy_flip_ud).
     */
    public TextView currentText;
    /**
     * Clears the biopsy to state 0 and turns its guide off.
     */
    public TextView flipClearLabel;
    // save/record, cine and view buttons
    public ImageView capturedImageView;
    public TextView frameCountLabel;
    public ProgressBar loadingBar;
    /**
     * Dual-view toggle, visible only on large screens outside fullscreen; its icon swaps between
     * img_one while dual view is on and img_double while it is off.
     */
    public ImageView doubleViewButton;
    /**
     * Zoom swipe area; RulerTouchListener handles its touches. Visible only while scanning.
     */
    public ImageView arrowIcon;
    /**
     * Gain drag area; HorizontalDragListener handles its touches. Shown while scanning unless
     * DeviceSettings.frozen is set.
     */
    public ImageView checkIcon;
    /**
     * Toggles the middle line drawn by the scan controller; hidden in dual view.
     */
    public ImageView closeIcon;
    /**
     * Enters or leaves fullscreen; enabled only while scanning and hidden in dual view.
     */
    public ImageView flipIcon;
    /**
     * Freeze button shown only in fullscreen; its icon is chosen from the scan state before each
     * toggle.
     */
    public ImageView bgImage;
    /**
     * Leaves fullscreen; shown only in fullscreen.
     */
    public ImageView checkmarkImage;
    /**
     * Cine row holding playButton and rulerView; visible only while not scanning.
     */
    public LinearLayout playLayout;
    /**
     * Starts or stops cine playback; enabled only when the history holds frames.
     */
    public ImageView playButton;

    // exam presets
    public List<String> examNames = new ArrayList<>();
    /**
     * Adapter of the preset list popup, built over examNames.
     */
    public ExamAdapter controller;
    /**
     * Adapter of the horizontal strip of preset images; its bitmaps field is pointed at
     * bitmapList.
     */
    public ImageAdapter examMenuAdapter;
    /**
     * Bitmaps decoded from the chosen preset's "_images" array; emptied before each refill.
     */
    public List<Bitmap> bitmapList;
    public View examPopupView;
    public PopupWindow examPopup;
    public View examMenuView;
    public PopupWindow examMenuPopup;

    // probe session listeners
    public ScanListener scanListener;
    public CustomSession sensorTask;

    // scan state
    public boolean connected;
    /** True while the probe scans (set from the last scan report). */
    public boolean frozen;
    /**
     * Set by startRecording. While true, onFrameReceived drops every frame and onScanChanged
     * reverses a newly started scan, so the history stays as it was when recording began.
     */
    public boolean imageShown;
    /**
     * Mirror of the SHOW_INFORMATION preference, default true; it also decides whether
     * contentLayout comes back when fullscreen is left.
     */
    public boolean showInformation;
    /**
     * When false, applyItem blanks the MI/TIS label instead of deriving it.
     */
    public boolean showOutputIndices;
    /**
     * Frames kept for cine and video, oldest first, at most DeviceSettings.maxLevel.
     * onFrameReceived drops the oldest before adding at the limit; the list is cleared when the
     * viewer changes, when scanning starts, when the WrapperMode state changes, and when the
     * cardiac preset is entered or left.
     */
    public ArrayList<SessionState> frameHistory = new ArrayList<>();
    /** Index of the frame shown (the newest while scanning, the played or picked one after). */
    public int currentFrameIndex = 0;
    /**
     * Time of the last automatic freeze save. It starts at 0, so the first stop that meets the
     * frame count saves.
     */
    public long captureStartTime;
    /**
     * Viewer chosen by applyItem for the last frame shown. applyItem keeps the previous one to
     * notice a change, and the measure tools are handed to it.
     */
    public ScanController measureController;
    /**
     * Colour data cached by applyItem. It and powerData are kept mutually exclusive: setting one
     * nulls the other, and the cached one is merged with PW data while the probe-changed flag is
     * set.
     */
    public FrameData2 colorData;
    public PowerData powerData;
    /**
     * Thread that hides the information bar about two seconds after showInformationBriefly; a
     * second call while it runs only resets its count.
     */
    public HideInfoTimer hideInfoTimer;
    /**
     * Keep-screen-on timeout thread, started when scanning stops and stopped when it starts again.
     */
    public TimeoutThread timeoutThread = null;
    /**
     * True while the cine timer plays the history.
     */
    public boolean playing = false;
    /**
     * Cine timer; the play button cancels it, and its own task cancels and nulls it after the last
     * frame.
     */
    public Timer refreshTimer;
    // zoom swipe (RulerTouchListener: start y) and gain drag (HorizontalDragListener: start x, gain)
    public float startX;
    public float startY;
    public int viewWidth;

    // popups
    public View anchorView;
    /**
     * Measure tool popup; onClick dismisses it after any measure tool case that breaks out of the
     * switch.
     */
    public PopupWindow measurePopup;
    /**
     * TGC popup opened by btn_us_tgc.
     */
    public PopupWindow sortPopup;
    /**
     * Settings popup; setting_select, setting_close and setting_dcm_tx dismiss it and set it to
     * null.
     */
    public PopupWindow confirmPopup;
    /**
     * Value label of the video length setting inside the settings popup.
     */
    public TextView videoMaxLabel;
    public LinearLayout topLayout;
    public LinearLayout wifiChannelLayout;
    /**
     * Channel number picked in the settings wheel, parsed from the text after "CHANNEL ". It
     * starts as the current channel and is applied only by the select button.
     */
    public int selectedChannel;
    public View dialogView;
    /**
     * Loading popup shared by ping, upload and work-list query. Every result message dismisses it
     * and sets it to null, so a later message for the same request finds nothing to close.
     */
    public PopupWindow loadingPopup;
    public View successView;
    /**
     * Result popup of a ping or upload; message 10016 closes it two seconds after it appears.
     */
    public PopupWindow successPopup;

    // DICOM popup (dcm_view) and server settings popup (dcm_mwl_ip_view)
    public View anchorView2;
    /**
     * DICOM popup holding the work-list tab and the local DICOM file tab.
     */
    public PopupWindow helpPopup;
    public LinearLayout endDateLayout;
    public TextView dateTitleView;
    public TextView dcmStartDateLabel;
    /**
     * Despite their names, the five inputs below are the popup's name, ID, start date, end date
     * and physician fields (et_dcm_name, et_dcm_id, et_dcm_start_date, et_dcm_end_date,
     * et_dcm_physician).
     */
    public EditText nameInput;
    public EditText descInput;
    public EditText addressInput;
    public EditText endDateInput;
    public EditText noteInput;
    /**
     * Adapter of the local DICOM file rows (ItemInfo), each ticked when checked for upload.
     */
    public BindingAdapter<ItemInfo> colorItemAdapter;
    /**
     * Adapter of the work-list query rows (DicomItem), each ticked when enabled; message 10018
     * redraws it.
     */
    public BindingAdapter<DicomItem> pwItemAdapter;
    /**
     * Local .dcm files not yet recorded as sent, rebuilt by loadDicomFiles.
     */
    public List<ItemInfo> dicomItems = new ArrayList<>();
    /**
     * Work-list query entries; cleared before each new query.
     */
    public List<DicomItem> pwItemList = new ArrayList<>();
    /**
     * True while the DICOM popup shows the work-list tab and false on the local file tab. It
     * decides which list a tap toggles and where the five field values are saved when the popup
     * closes.
     */
    public boolean isFirstRun = true;
    /**
     * Index and time of the last work-list tap, used for the 500 ms double tap that opens the
     * detail popup.
     */
    public int lastItemIndex;
    public long lastItemClickTime;
    /**
     * Counters filled by the upload worker thread and copied into the UploadResult it sends.
     */
    public int uploadCount = 0;
    public int uploadSuccessCount = 0;
    /**
     * Blocks a second ping, upload or query while one runs. It is set and cleared from worker
     * threads as well as from the UI thread.
     */
    public boolean pinging = false;
    /**
     * True from the moment a reachable host starts receiving files until message 10014 clears it.
     */
    public boolean uploading = false;
    /**
     * Root of the DICOM and work-list server settings popup.
     */
    public View dcmSettingsView;
    public PopupWindow dcmMwlPopup;
    /**
     * Tab contents of the server settings popup: the first DICOM block, the second DICOM block and
     * the work-list server.
     */
    public LinearLayout dcm1Layout;
    public LinearLayout dcm2Layout;
    public LinearLayout mwlLayout;
    public TextView selectDicom1Tab;
    public TextView selectDicom2Tab;
    public TextView selectWorkListTab;
    public EditText dcm1AeTitleInput;
    public EditText dcm1HospitalInput;
    /**
     * Despite its name, holds the first DICOM block's IP, saved under DCM1_IP.
     */
    public EditText dcm1ServiceInput;
    public EditText dcm1PhysicianInput;
    public EditText dcm2AeTitleInput;
    public EditText dcm2IpInput;
    public EditText dcm2PortInput;
    public EditText mwlAeTitleInput;
    public EditText mwlIpInput;
    public EditText mwlPortInput;


	/**
	 * Receives the results of worker threads and timers, which may not touch views, and runs each
	 * case on the UI thread it was created on. Each message code sent in this class is handled
	 * here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Moves the WrapperMode viewer to state 0, but only when it is the current controller.
			// When connected and the state really changes, the history and the active viewer's
			// cached Doppler samples or PW packets are dropped first, so frames of different
			// states are not mixed.
			case 8196:
				if(ScanController.instance==WrapperMode.getInstance(null,null)){
					if(connected==true&&WrapperMode.getInstance(null,null).state!=0){
						frameHistory.clear();
							if(WrapperMode.getInstance(null,null).activeViewer instanceof DopplerViewer){
								FrameHistory.instance.samples.clear();
							}
							if(WrapperMode.getInstance(null,null).activeViewer instanceof PwViewer){
								PacketCache.instance.resetCache();
							}
						}
					WrapperMode.getInstance(null,null).setState(0);
				}
				break;
			// Same as the case above, for state 1.
			case 8197:
				if(ScanController.instance==WrapperMode.getInstance(null,null)){
					if(connected==true&&WrapperMode.getInstance(null,null).state!=1){
						frameHistory.clear();
							if(WrapperMode.getInstance(null,null).activeViewer instanceof DopplerViewer){
								FrameHistory.instance.samples.clear();
							}
							if(WrapperMode.getInstance(null,null).activeViewer instanceof PwViewer){
								PacketCache.instance.resetCache();
							}
						}
					WrapperMode.getInstance(null,null).setState(1);
				}
				break;	
			// Posted by the cine timer after the last frame: the controller goes to mode 0, the
			// controls are redrawn and the stop icon goes back to play.
			case 10002:
				ScanController.instance.setMode(0);
				updateControlStates();
				playButton.setBackgroundResource(R.drawable.play);
				break;
			// Shows history frame image_index during cine playback. The history may have shrunk
			// since the timer posted, hence the bound check that drops the message.
			case 10001:
				{
				Bundle bundle = msg.getData();
				int i = bundle.getInt("image_index");
				if(i>frameHistory.size()-1){
					return;
				}
				boolean isOpen = bundle.getBoolean("open_audio");
				// Mode 2 marks playback, with a 1-based position; open_audio decides whether
				// applyItem resets the PW audio or keeps it playing.
				applyItem(MainActivity.this,frameHistory.get(i),2,i+1,frameHistory.size(),isOpen);
				if(bundle.getBoolean("update_pick")){
					// move the ruler to the played frame and restart its tick thread
					float value = rulerView.value = i;
					rulerView.minScroll= (int) (-(rulerView.markCount - 1) * rulerView.scale);
					// Worked example with minValue 0, step 1, scale 10 and frame 3: offset = (0 -
					// 3) / 1 * 10 * 10 = -300, then deltaX = -5 moves it to -305.
					rulerView.offset =  (rulerView.minValue-value)/rulerView.step*rulerView.scale*10.0F;
					rulerView.deltaX = (int) -(rulerView.scale / 2.0F);
					rulerView.offset = rulerView.offset + rulerView.deltaX;

					rulerView.invalidate();
					// The previous tick thread is cancelled before a new one starts, so only one
					// thread drives the ruler.
					if(rulerView.ticker!=null){
						rulerView.ticker.cancelled = true;
						rulerView.ticker = null;
					}
					rulerView.ticker = new RulerView.TickThread(rulerView.handler);
					rulerView.ticker.start();
				}
				break;
				}
			// Sent by TimeoutThread after its 900 one-second ticks: lets the screen turn off
			// again.
			case 10007:
				setKeepScreenOn(false);
				break;
			// Upload finished; obj carries the UploadResult built by the upload thread.
			case 10014:
				{
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				UploadResult ResultBean = (UploadResult) msg.obj;
				//显示成功
				successView = View.inflate(MainActivity.this,
						R.layout.upload_success_view, null);
				successPopup = new PopupWindow(successView,(int) (200*MyApplication.dipScale),ViewGroup.LayoutParams.WRAP_CONTENT,true);
				successPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				ImageView success_img = (ImageView)successView.findViewById(R.id.upload_success_img);
				TextView success_tx=(TextView)successView.findViewById(R.id.upload_success_tx);
				String success_text = "";
				// A total of 0 means nothing was selected. Otherwise the sent and failed counts are
				// shown.
				if(ResultBean.total==0){//没有勾选上传
					success_img.setImageResource(R.drawable.ic_icon_failure);
					success_text = getResources().getString(R.string.no_content_selected);
				} else {
					success_img.setImageResource(R.drawable.ic_tishi);
					success_text = 
							getResources().getString(R.string.success)+" "+ResultBean.succeeded+" "+
									getResources().getString(R.string.failure)+" "+ResultBean.failed;
				}
				success_tx.setText(success_text);
				// Rebuilds the local file list with the popup's current filter fields, so files
				// recorded as sent drop out of it.
				loadDicomFiles(addressInput.getText().toString(), descInput.getText().toString(), nameInput.getText().toString(), noteInput.getText().toString());

				// Only the reachable path set uploading, so this is its one reset; an unreachable
				// host is reported as 10015 and never set it.
				uploading = false;
				// Closes the result popup two seconds later through message 10016.
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 10016;
						handler.sendMessage(msg);
					}
				}.start();
				break;
				}
			// Ping result (PingResult in obj), also sent by the upload and work-list threads when
			// their host did not answer.
			case 10015:
				{
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				PingResult result = (PingResult) msg.obj;
				boolean pingSuccess = false;
				// A ping counts as answered when its exit code is 0, or when it printed something
				// without "100% packet loss"; empty output with a nonzero code is a failure.
				if(result.exitCode==0||(!(result.output.isEmpty())&&result.output.indexOf("100% packet loss")==-1)){
					pingSuccess = true;
				}
				//显示成功
				successView = View.inflate(MainActivity.this,
						R.layout.upload_success_view, null);
				successPopup = new PopupWindow(successView,(int) (200*MyApplication.dipScale),ViewGroup.LayoutParams.WRAP_CONTENT,true);
				successPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
				ImageView success_img = (ImageView)successView.findViewById(R.id.upload_success_img);
				TextView success_tx=(TextView)successView.findViewById(R.id.upload_success_tx);
				String success_text = "";
				if(pingSuccess){
					success_img.setImageResource(R.drawable.ic_success);
					// show the ping summary after the last "---"
					String pingPrint = result.output;
					// The text after the last "---" is shown. Without "---" lastIndexOf gives -1,
					// so the text simply starts at index 2.
					int index = pingPrint.lastIndexOf("---");
					success_text = pingPrint.substring(index+3);
				} else {
					success_img.setImageResource(R.drawable.ic_icon_failure);
					// The failure text names the host carried in the result.
					success_text = getResources().getString(R.string.ping_failure)+" "+result.host;
				}
				success_tx.setText(success_text);

				// Clearing pinging here is what lets the next request through once the ping
				// result is shown.
				pinging=false;
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 10016;
						handler.sendMessage(msg);
					}
				}.start();
				break;
				}
			// Work-list query error from ErrorCallback: the loading popup closes and the
			// exception's message is shown.
			case 10020:
				{
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				String str = (String) msg.obj;
				Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
				break;
				}
			// Closes the result popup two seconds after it appeared.
			case 10016:
				if(successPopup!=null){
					successPopup.dismiss();successPopup=null;
				}
				break;
			// Dismisses the loading popup and redraws the work-list rows.
			case 10018:
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				pwItemAdapter.notifyDataSetChanged();
				break;
			// Sent six seconds after a ping starts: removes the loading popup even if the ping has
			// not returned; pinging stays set until its result arrives.
			case 10019:
				if(loadingPopup!=null){
					loadingPopup.dismiss();loadingPopup=null;
				}
				break;
			}

		}

	};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens use activity_main with requested orientation 0 and phones
        // activity_main_phone with orientation 1; the fullscreen flags are set only when the
        // orientation had to be changed.
        if (MyApplication.isLargeScreen) {
            if (getRequestedOrientation() != 0) {
                setRequestedOrientation(0);
                setFullscreenFlags(true);
            }
            setContentView(R.layout.activity_main);
        } else {
            if (getRequestedOrientation() != 1) {
                setRequestedOrientation(1);
                setFullscreenFlags(true);
            }
            setContentView(R.layout.activity_main_phone);
        }

        // Later lookups in this class pass null instead of a context, so these two calls with the
        // activity come first.
        ProbeStore.init(this);
        SettingsStore.getInstance(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Both location permissions are requested with code 201 when either is not yet granted.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!DbConverter.hasPermissions(this, perms)) {
            ActivityCompat.requestPermissions(this, perms, 201);
        }

        turntable = (TurntableView) findViewById(R.id.main_turntable);
        turntable.setTurntableClickListener(new TurntableListener());
        infoView = (USInformationView) findViewById(R.id.main_us_information_view);
        bottomPanel = (LinearLayout) findViewById(R.id.main_top_ly);
        contentLayout = (LinearLayout) findViewById(R.id.viewer_right);
        mainLayout = (ConstraintLayout) findViewById(R.id.main_us_btn_ly);
        captureLayout = (LinearLayout) findViewById(R.id.main_screenshot_view);
        rootLayout = (LinearLayout) findViewById(R.id.main_image_area);
        titleText = (TextView) findViewById(R.id.tx_wifi);
        examLabel = (TextView) findViewById(R.id.tx_us_exam);
        examLabel.setOnClickListener(this);
        centerIcon = (ImageView) findViewById(R.id.exam_img);
        scaleLabel = (TextView) findViewById(R.id.btn_us_tgc);
        scaleLabel.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.tx_time);
        depthText = (TextView) findViewById(R.id.tx_version);
        // Labelled as the version: "V " followed by the app's version name.
        depthText.setText(ViewUtils.newBuilder("V ").append(DbConverter.getVersionName(this)).toString());
        frameLabel = (TextView) findViewById(R.id.tx_mi_tis);
        fullscreenButton = (ImageView) findViewById(R.id.main_btn_patient);
        fullscreenButton.setOnClickListener(this);
        leftIcon = (ImageView) findViewById(R.id.main_btn_dcm);
        leftIcon.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.main_btn_setting);
        rightIcon.setOnClickListener(this);
        // Static, so it is replaced with an empty record every time this activity is created (and
        // filled from the preferences below).
        currentPatient = new ExamRecord();
        LinearLayout patientInfoLayout = (LinearLayout) findViewById(R.id.us_patient_ly);
        modeText = (TextView) findViewById(R.id.patient_name_label);
        frameRateLabel = (TextView) findViewById(R.id.patient_id_label);
        ageText = (TextView) findViewById(R.id.patient_age_label);
        gainValueLabel = (TextView) findViewById(R.id.patient_sex_label);
        depthValueLabel = (TextView) findViewById(R.id.patient_hospital_label);
        examTimeText = (TextView) findViewById(R.id.patient_date_label);
        // A patient kept in the PATIENT_* preferences is the patient of the exam again.
        SharedPreferences patientPrefs = SettingsStore.getInstance(null).prefs;
        // PATIENT_BIRTH holds milliseconds as a string, and a missing value gives 0;
        // Long.parseLong throws NumberFormatException for a non-numeric value.
        if (patientPrefs.contains("PATIENT_ID")) {
            currentPatient.code = patientPrefs.getString("PATIENT_ID", "");
            currentPatient.name = patientPrefs.getString("PATIENT_NAME", "");
            currentPatient.count = patientPrefs.getInt("PATIENT_SEX", 0);
            currentPatient.startTime = new Date(Long.parseLong(patientPrefs.getString("PATIENT_BIRTH", "0")));
            currentPatient.remark = patientPrefs.getString("PATIENT_PHYSICIAN_NAME", "");
            currentPatient.note = patientPrefs.getString("PATIENT_ACCESSION_NUMBER", "");
            currentPatient.memo = patientPrefs.getString("PATIENT_MODALITY", "");
            currentPatient.extra = patientPrefs.getString("PATIENT_BODY", "");
            // showPatient writes the same values back to the preferences and fills the patient
            // labels.
            showPatient(currentPatient);
        }
        biopsyRowLayout = (LinearLayout) findViewById(R.id.main_btn_dr);
        biopsyRowLayout.setOnClickListener(this);
        bottomBar = (LinearLayout) findViewById(R.id.main_btn_enh);
        bottomBar.setOnClickListener(this);
        focusButton = (LinearLayout) findViewById(R.id.main_btn_focus);
        focusButton.setOnClickListener(this);
        controlLayout = (LinearLayout) findViewById(R.id.main_btn_harmonic);
        controlLayout.setOnClickListener(this);
        biopsyButton = (LinearLayout) findViewById(R.id.main_btn_biopsy);
        biopsyButton.setOnClickListener(this);
        footerLayout = (LinearLayout) findViewById(R.id.main_btn_vessel_flow);
        footerLayout.setOnClickListener(this);
        bLineButton = (LinearLayout) findViewById(R.id.main_btn_b_line);
        bLineButton.setOnClickListener(this);
        depthText2 = (TextView) findViewById(R.id.main_tx_dr);
        enhLabel = (TextView) findViewById(R.id.main_tx_enh);
        focusLabel = (TextView) findViewById(R.id.main_tx_focus);
        harmonicLabel = (TextView) findViewById(R.id.main_tx_harmonic);
        colorStatusText = (TextView) findViewById(R.id.tx_flow);
        bLineLabel = (TextView) findViewById(R.id.tx_b_line);
        annotateButton = (LinearLayout) findViewById(R.id.btn_annotate);
        annotateButton.setOnClickListener(this);
        controlLayout2 = (LinearLayout) findViewById(R.id.btn_data_table);
        controlLayout2.setOnClickListener(this);
        biopsyLayout = (LinearLayout) findViewById(R.id.biopsy_ly);
        colorButtonLayout = findViewById(R.id.color_btn_lay);
        colorGainAddButton = (USButton) findViewById(R.id.btn_color_gain_add);
        colorGainAddButton.setOnClickListener(this);
        colorGainMinusButton = (USButton) findViewById(R.id.btn_color_gain_minus);
        colorGainMinusButton.setOnClickListener(this);
        cellText = (TextView) findViewById(R.id.btn_steer);
        cellText.setOnClickListener(this);
        labelText = (TextView) findViewById(R.id.btn_prf);
        labelText.setOnClickListener(this);
        angleButtonLabel = (TextView) findViewById(R.id.btn_color_flip);
        angleButtonLabel.setOnClickListener(this);
        baseLineLabel = (TextView) findViewById(R.id.btn_wf);
        baseLineLabel.setOnClickListener(this);
        angleRow = (TextView) findViewById(R.id.btn_volume);
        angleRow.setOnClickListener(this);
        biopsyInLabel = (TextView) findViewById(R.id.main_biopsy_in);
        biopsyInLabel.setOnClickListener(this);
        batteryText = (TextView) findViewById(R.id.main_biopsy_out);
        batteryText.setOnClickListener(this);
        flipLrLabel = (TextView) findViewById(R.id.main_biopsy_flip_lr);
        flipLrLabel.setOnClickListener(this);
        currentText = (TextView) findViewById(R.id.main_biopsy_flip_ud);
        currentText.setOnClickListener(this);
        flipClearLabel = (TextView) findViewById(R.id.main_biopsy_flip_clear);
        flipClearLabel.setOnClickListener(this);
        contentPanel = findViewById(R.id.bottom_null_view);
        bottomNullView = findViewById(R.id.viewer_bottom);
        capturedImageView = (ImageView) findViewById(R.id.main_copy_view);
        frameCountLabel = (TextView) findViewById(R.id.main_save_video_count);
        loadingBar = (ProgressBar) findViewById(R.id.main_save_video_progressbar);
        ImageView dualModeButton = (ImageView) findViewById(R.id.btn_double_view);
        doubleViewButton = dualModeButton;
        dualModeButton.setOnClickListener(this);
        if (MyApplication.isLargeScreen) {
            doubleViewButton.setVisibility(View.VISIBLE);
        } else {
            doubleViewButton.setVisibility(View.GONE);
        }
        bitmapList = new ArrayList<>();
        examMenuAdapter = new ImageAdapter(this);
        arrowIcon = (ImageView) findViewById(R.id.img_zoom_adjust);
        arrowIcon.setClickable(true);
        arrowIcon.setOnTouchListener(new RulerTouchListener(this));
        checkIcon = (ImageView) findViewById(R.id.img_gain_adjust);
        checkIcon.setClickable(true);
        checkIcon.setOnTouchListener(new HorizontalDragListener(this));
        closeIcon = (ImageView) findViewById(R.id.img_mid_line);
        closeIcon.setOnClickListener(this);
        flipIcon = (ImageView) findViewById(R.id.img_fullscreen);
        flipIcon.setOnClickListener(this);
        // One placeholder entry until a connected probe supplies the model's preset names.
        examNames.add(getResources().getString(R.string.examination));
        controller = new ExamAdapter(this, examNames);
        bgImage = (ImageView) findViewById(R.id.full_freeze);
        bgImage.setOnClickListener(this);
        checkmarkImage = (ImageView) findViewById(R.id.full_exit);
        checkmarkImage.setOnClickListener(this);
        playLayout = (LinearLayout) findViewById(R.id.play_ly);
        playButton = (ImageView) findViewById(R.id.img_play);
        playButton.setOnClickListener(this);
        rulerView = (RulerView) findViewById(R.id.main_play_ruler);
        // The ruler starts without labels and disabled; onScanChanged enables it when scanning
        // stops.
        rulerView.showLabels = false;
        rulerView.setValueRange(0.0f, 0.0f, 10.0f, 1.0f, false);
        rulerView.setEnabled(false);
        RulerChangeListener rulerChangeListener = new RulerChangeListener(this);
        rulerView.setOnValueChangeListener(rulerChangeListener);
        showInformation = SettingsStore.getInstance(null).prefs.getBoolean("SHOW_INFORMATION", true);
        setInformationVisible(showInformation);
        updateControlStates();
        // ViewSetupTask runs 10 ms later through the handler rather than inside onCreate.
        this.handler.postDelayed(new ViewSetupTask(this), 10L);
        sensorTask = new CustomSession();
        scanListener = new ScanListener();
        // Register the USB device filters (vendor id / product id pairs)
        DeviceFilter deviceFilter = new DeviceFilter();
        // Five filters share one vendor id with different product ids; only the first lookup
        // passes a context.
        deviceFilter.vendorId = 1204;
        deviceFilter.productId = 48129;
        UsbDeviceManager.getInstance(this).deviceFilters.add(deviceFilter);
        DeviceFilter deviceFilter2 = new DeviceFilter();
        deviceFilter2.vendorId = 1204;
        deviceFilter2.productId = 48140;
        UsbDeviceManager.getInstance(null).deviceFilters.add(deviceFilter2);
        DeviceFilter deviceFilter3 = new DeviceFilter();
        deviceFilter3.vendorId = 1204;
        deviceFilter3.productId = 48156;
        UsbDeviceManager.getInstance(null).deviceFilters.add(deviceFilter3);
        DeviceFilter deviceFilter4 = new DeviceFilter();
        deviceFilter4.vendorId = 1204;
        deviceFilter4.productId = 48136;
        UsbDeviceManager.getInstance(null).deviceFilters.add(deviceFilter4);
        DeviceFilter deviceFilter5 = new DeviceFilter();
        deviceFilter5.vendorId = 1204;
        deviceFilter5.productId = 48383;
        UsbDeviceManager.getInstance(null).deviceFilters.add(deviceFilter5);
        // Clean the data directory once when coming from an older stored version code
        SettingsStore settingsStore = SettingsStore.getInstance(this);
        // The stored code is overwritten with 7 before the check, so the data directory is cleaned
        // on one start only. Example: a missing key reads 0, 0 < 7 cleans; the next start reads 7
        // and skips.
        int i2 = settingsStore.prefs.getInt("Mimero_Version_Code", 0);
        SharedPreferences.Editor edit = settingsStore.prefs.edit();
        edit.putInt("Mimero_Version_Code", 7);
        edit.commit();
        if (i2 < 7) {
            File file = null;
            // getDataDir needs API level 24; below it file stays null and nothing is cleaned, yet
            // the new code is still stored.
            if (Build.VERSION.SDK_INT >= 24) {
                file = getDataDir();
            }
            if (file != null && file.exists()) {
                DataCleaner.clean(file);
            }
        }
        // Statics filled from the preferences; a missing VIDEO_MAX_LENGTH keeps the current
        // maxLevel.
        DeviceSettings.allowedProbes = Arrays.asList(DeviceSettings.restrictedProbes);
        DeviceSettings.freezeSaveImage = SettingsStore.getInstance(null).prefs.getBoolean("FREEZE_SAVE_IMAGE", false);
        DeviceSettings.freezeSaveVideo = SettingsStore.getInstance(null).prefs.getBoolean("FREEZE_SAVE_VIDEO", false);
        DeviceSettings.maxLevel = SettingsStore.getInstance(null).prefs.getInt("VIDEO_MAX_LENGTH", DeviceSettings.maxLevel);
        // The Wi-Fi detector gets its allowed and blocked network lists and ModeSwitchListener
        // before it is started; only the first lookup passes a context.
        WifiDetector.getInstance(this).allowedNetworks = Arrays.asList(DeviceSettings.probeModels);
        WifiDetector.getInstance(null).blockedNetworks = Arrays.asList(DeviceSettings.extraProbeModels);
        WifiDetector.getInstance(null).listener = new ModeSwitchListener(this);
        WifiDetector.getInstance(null).setRunning(true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 sends the task to the background instead of the default handling, so the
        // activity keeps running; returning true marks the key as handled.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        moveTaskToBack(false);
        return true;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10013 from the patient screen with result code -1 and an intent is
        // accepted; its "Patient" extra must be an ExamRecord.
        if (requestCode == 10013 && resultCode == -1 && data != null) {
            showPatient((ExamRecord) data.getSerializableExtra("Patient"));
        }
    }

    // Makes patient the patient of the exam: kept in the PATIENT_* preferences and shown in the
    // patient labels.
    public final void showPatient(ExamRecord patient) {
        MainActivity.currentPatient = patient;
        SettingsStore settingsStore = SettingsStore.getInstance(null);
        String str = patient.code;
        ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_ID", str);
        String str2 = patient.name;
        ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_NAME", str2);
        int i = patient.count;
        // The sex code is stored as an int; every other field goes in as a string through
        // putStringPref.
        SharedPreferences.Editor edit = settingsStore.prefs.edit();
        edit.putInt("PATIENT_SEX", i);
        edit.commit();
        // The birth date is stored as milliseconds since the epoch, which onCreate parses back
        // with Long.parseLong.
        String birth = new String(ViewUtils.newBuilder("").append(patient.startTime.getTime()).toString());
        ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_BIRTH", birth);
        String str3 = patient.remark;
        ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_PHYSICIAN_NAME", str3);
        String str4 = patient.note;
        ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_ACCESSION_NUMBER", str4);
        String modality = patient.memo;
        ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_MODALITY", modality);
        String site = patient.extra;
        ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_BODY", site);
        this.modeText.setText(getResources().getString(R.string.name) + currentPatient.name);
        this.frameRateLabel.setText(getResources().getString(R.string.id) + currentPatient.code);
        // The hospital label shows the record's type field, which is not among the stored
        // preferences.
        this.depthValueLabel.setText(getResources().getString(R.string.patient_hospital) + currentPatient.type);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.examTimeText.setText(getResources().getString(R.string.exam_time) + simpleDateFormat.format(currentPatient.endTime));
        String sex;
        // Sex code 1 shows Male; any other value, including 0, shows Female.
        if (currentPatient.count == 1) {
            sex = getResources().getString(R.string.Male);
        } else {
            sex = getResources().getString(R.string.Female);
        }
        this.gainValueLabel.setText(getResources().getString(R.string.sex) + sex);
        Date startTime = currentPatient.startTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        // Age is calendar field 1 of now minus that of the birth date; nothing finer than that
        // field is compared.
        int i2 = calendar.get(1);
        calendar.setTime(new Date());
        int i3 = calendar.get(1);
        this.ageText.setText(getResources().getString(R.string.age) + (i3 - i2));
    }


    @Override
    public void onClick(View v) {
        // Every button and popup item of this activity lands here. Cases that change a setting or
        // open a popup return; the measure tool cases break instead, so the two lines after the
        // switch dismiss the measure popup.
        switch (v.getId()) {
            case R.id.btn_annotate:
                // An annotation is added only when the controller is ready.
                if (ScanController.getInstance().isReady()) {
                    Annotation note = new Annotation();
                    measureController.onFrame(note);
                }
                return;
            case R.id.btn_color_flip: {
                // In PW mode the baseline moves by 2, except that names with the tested prefix in
                // the isPaProbe state ignore the click while the colour PRF index is above 3; in
                // other modes the colour lock on the ColorExViewer instance is toggled.
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    int baseline = DeviceSettings.getBaseline() + 2;
                    if (DeviceSettings.getProbeName().startsWith("PA-3C") && DeviceSettings.isPaProbe() && DeviceSettings.getColorPrf() > 3) {
                        return;
                    }
                    DeviceSettings.setBaseline(baseline);
                    return;
                }
                ColorExViewer ibv = ColorExViewer.getInstance(null, false, false);
                ibv.setColorLocked(!ibv.isColorLocked());
                return;
            }
            case R.id.btn_color_gain_add:
                // Gain steps of 2 go to the Doppler gain in PW mode and to the colour gain
                // otherwise; any limits are up to DeviceSettings.
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    DeviceSettings.setDopplerGain(DeviceSettings.getDopplerGain() + 2);
                    return;
                }
                DeviceSettings.setColorGain(DeviceSettings.getColorGain() + 2);
                return;
            case R.id.btn_color_gain_minus:
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    DeviceSettings.setDopplerGain(DeviceSettings.getDopplerGain() - 2);
                    return;
                }
                DeviceSettings.setColorGain(DeviceSettings.getColorGain() - 2);
                return;
            case R.id.btn_data_table:
                startActivity(new Intent(this, DataActivity.class));
                return;
            // Toggles dual view; the icon is img_one while dual view is on and img_double while it
            // is off.
            case R.id.btn_double_view: { // dual view
                boolean isEnable = !DeviceSettings.isDoubleView();
                DeviceSettings.setDoubleView(isEnable);
                if (isEnable) {
                    doubleViewButton.setBackgroundResource(R.drawable.img_one);
                } else {
                    doubleViewButton.setBackgroundResource(R.drawable.img_double);
                }
                return;
            }
            case R.id.img_fullscreen:
            // The fullscreen and exit buttons both flip the same flag, so each click reverses the
            // current state.
            case R.id.full_exit: {
                boolean fullscreen = !DeviceSettings.isFullscreen();
                // Fullscreen hides the top panels and the patient, DICOM, settings and dual-view
                // buttons, and shows the floating freeze and exit buttons.
                if (fullscreen) {
                    bottomPanel.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);
                    fullscreenButton.setVisibility(View.GONE);
                    leftIcon.setVisibility(View.GONE);
                    bgImage.setVisibility(View.VISIBLE);
                    checkmarkImage.setVisibility(View.VISIBLE);
                    doubleViewButton.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                    // Leaving fullscreen restores contentLayout only when the information setting
                    // is on; INVISIBLE keeps its space in the layout.
                    if (showInformation) {
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.INVISIBLE);
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    rightIcon.setVisibility(View.VISIBLE);
                    fullscreenButton.setVisibility(View.VISIBLE);
                    leftIcon.setVisibility(View.VISIBLE);
                    bgImage.setVisibility(View.GONE);
                    checkmarkImage.setVisibility(View.GONE);
                    if (MyApplication.isLargeScreen()) {
                        doubleViewButton.setVisibility(View.VISIBLE);
                    } else {
                        doubleViewButton.setVisibility(View.GONE);
                    }
                }
                DeviceSettings.setFullscreen(fullscreen);
                return;
            }
            // Pings the work-list server IP typed in the settings popup. pinging blocks a second
            // request until message 10015 clears it, and an empty IP only shows a toast.
            case R.id.mwl_ping: {
                if (pinging) {
                    return;
                }
                final String ip = mwlIpInput.getText().toString();
                if (ip.isEmpty()) {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.ip_null), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                pinging = true;
                // The loading popup is created with focusable false, so it takes no focus from the
                // settings popup beneath.
                dialogView = View.inflate(this, R.layout.loading_view, null);
                loadingPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                loadingPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // report a timeout after six seconds
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(6000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.what = 10019;
                                handler.sendMessage(msg);
                            }
                        }).start();
                        // The ping runs on this worker thread; its result reaches the handler as
                        // 10015, independently of the 10019 timer started just before.
                        PingResult result = ViewUtils.ping(ip);
                        Message msg = new Message();
                        msg.what = 10015;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                thread.start();
                return;
            }
            // Same as mwl_ping, for the second DICOM server's IP.
            case R.id.dcm2_ping: {
                if (pinging) {
                    return;
                }
                final String ip = dcm2IpInput.getText().toString();
                if (ip.isEmpty()) {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.ip_null), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                pinging = true;
                dialogView = View.inflate(this, R.layout.loading_view, null);
                loadingPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                loadingPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // report a timeout after six seconds
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(6000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.what = 10019;
                                handler.sendMessage(msg);
                            }
                        }).start();
                        PingResult result = ViewUtils.ping(ip);
                        Message msg = new Message();
                        msg.what = 10015;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                thread.start();
                return;
            }
            // Video length steps down 1000, 500, 200, 100; 100 stays 100, and a value outside
            // these steps is kept as it is.
            case R.id.setting_minus:
                if (DeviceSettings.maxLevel == 1000) {
                    DeviceSettings.maxLevel = 500;
                } else if (DeviceSettings.maxLevel == 500) {
                    DeviceSettings.maxLevel = 200;
                } else if (DeviceSettings.maxLevel == 200) {
                    DeviceSettings.maxLevel = 100;
                }
                // The value is shown and saved as VIDEO_MAX_LENGTH, which onCreate reads back into
                // maxLevel on the next start.
                videoMaxLabel.setText(new StringBuilder().append("").append(DeviceSettings.maxLevel).toString());
                SettingsStore.getInstance(null).prefs.edit().putInt("VIDEO_MAX_LENGTH", DeviceSettings.maxLevel).commit();
                return;
            case R.id.setting_add:
                // Steps up 100, 200, 500, 1000; 1000 stays 1000.
                if (DeviceSettings.maxLevel == 100) {
                    DeviceSettings.maxLevel = 200;
                } else if (DeviceSettings.maxLevel == 200) {
                    DeviceSettings.maxLevel = 500;
                } else if (DeviceSettings.maxLevel == 500) {
                    DeviceSettings.maxLevel = 1000;
                }
                videoMaxLabel.setText(new StringBuilder().append("").append(DeviceSettings.maxLevel).toString());
                SettingsStore.getInstance(null).prefs.edit().putInt("VIDEO_MAX_LENGTH", DeviceSettings.maxLevel).commit();
                return;
            case R.id.setting_select: { // switch the probe to the selected channel
                Toast toast;
                // The channel changes only when connected and a different channel is picked; the
                // toast then asks for a probe restart. The popup closes in every case.
                if (connected) {
                    if (DeviceSettings.getChannel() != selectedChannel) {
                        toast = Toast.makeText(this, getString(R.string.restart_probe), Toast.LENGTH_LONG);
                        DeviceSettings.setChannel(selectedChannel);
                    } else {
                        toast = Toast.makeText(this, getString(R.string.channel_using), Toast.LENGTH_LONG);
                    }
                } else {
                    toast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (confirmPopup != null) {
                    confirmPopup.dismiss();
                    confirmPopup = null;
                }
                return;
            }
            case R.id.setting_close: // close setting
                if (confirmPopup != null) {
                    confirmPopup.dismiss();
                    confirmPopup = null;
                }
                return;
            case R.id.setting_wifi_tx:
                // Replaces the top section of the settings popup with the Wi-Fi channel section.
                wifiChannelLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                return;
            case R.id.tx_us_exam: { // change preset
                // The preset popup gets 40 dp per name, capped at 250 dp. Example at density 2:
                // eight names give 640 px, above the 500 px cap, so 500 px.
                examPopupView = View.inflate(this, R.layout.examination_pop, null);
                int[] loc = new int[2];
                int[] loc2 = new int[2];
                rootLayout.getLocationInWindow(loc);
                examLabel.getLocationInWindow(loc2);
                int totalHeight = (int) (MyApplication.getDensity() * examNames.size() * 40.0F);
                if (totalHeight > MyApplication.getDensity() * 250.0F) {
                    totalHeight = (int) (MyApplication.getDensity() * 250.0F);
                }
                if (MyApplication.isLargeScreen()) {
                    examPopup = new PopupWindow(examPopupView, (int) (MyApplication.getDensity() * 150.0F), totalHeight, true);
                    // Placed at the exam label's x and the image area's top y.
                    examPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, loc2[0], loc[1]);
                } else {
                    examPopup = new PopupWindow(examPopupView, (int) (MyApplication.getDensity() * 150.0F), totalHeight, true);
                    examPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, loc2[0], loc[1]);
                }
                // Any touch on the popup's own view dismisses it; returning false lets the touch
                // go on to the list.
                examPopupView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (examPopup != null && examPopup.isShowing()) {
                            examPopup.dismiss();
                            examPopup = null;
                        }
                        return false;
                    }
                });
                ListView mListView = (ListView) examPopupView.findViewById(R.id.examinations_lv);
                mListView.setAdapter(controller);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Family of the probe, read before the new preset is applied; it is
                        // compared with the choice below to detect entering or leaving cardiac.
                        String presetTwoLevel = ProbeStore.getInstance(null).getProbeFamily(DeviceSettings.getProbeName());
                        String presetCompact = examNames.get(i);
                        ProbeStore instance = ProbeStore.getInstance(null);

                        // remember the chosen exam as the default for this probe
                        String probeName = DeviceSettings.getProbeName();
                        // The probe name is normalised before it becomes the JSON key: the part
                        // from "_PA" on is dropped, and names starting with either tested prefix
                        // become that prefix. Example: "ABC_PA" becomes "ABC".
                        if (probeName.contains("_PA")) {
                            probeName = probeName.substring(0, probeName.indexOf("_PA"));
                        }
                        if (probeName.startsWith("KX-1CT")) {
                            probeName = "KX-1CT";
                        }
                        if (probeName.startsWith("UX-1C")) {
                            probeName = "UX-1C";
                        }
                        instance.currentExam = presetCompact;
                        int userType = instance.userType;
                        String stored;
                        // User type 3 reads US_default_exam_name, type 2 the animal key, and any
                        // other type starts from an empty object.
                        if (userType == 3) {
                            stored = SettingsStore.getInstance(instance.context).prefs.getString("US_default_exam_name", null);
                        } else if (userType == 2) {
                            stored = SettingsStore.getInstance(instance.context).prefs.getString("US_default_animal_exam_name", null);
                        } else {
                            stored = null;
                        }
                        JSONObject defaults;
                        if (stored != null && !stored.isEmpty()) {
                            try {
                                defaults = new JSONObject(stored);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                defaults = null;
                            }
                        } else {
                            // No stored value, or an empty one, starts an empty JSON object.
                            defaults = new JSONObject();
                        }
                        try {
                            defaults.put(probeName, presetCompact);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SettingsStore store = SettingsStore.getInstance(instance.context);
                        SharedPreferences.Editor editor;
                        // Written back under US_default_exam_name for type 3 and under the animal
                        // key for every other type, including types other than 2.
                        if (instance.userType == 3) {
                            String json = defaults.toString();
                            editor = store.prefs.edit();
                            editor.putString("US_default_exam_name", json);
                        } else {
                            String json = defaults.toString();
                            editor = store.prefs.edit();
                            editor.putString("US_default_animal_exam_name", json);
                        }
                        editor.commit();

                        // The preset's stored parameters are applied before the label and images
                        // change.
                        MainActivity.applyPreset(MainActivity.this, presetCompact);

                        // The preset name must also name a string resource; getIdentifier returns
                        // 0 when it does not.
                        int resId = getResources().getIdentifier(presetCompact, "string", getPackageName());
                        String text = getResources().getString(resId);
                        examLabel.setText(text);

                        // set the exam image background
                        int bgId = getResources().getIdentifier(presetCompact, "drawable", getPackageName());
                        if (bgId != 0) {
                            centerIcon.setImageResource(bgId);
                        } else if (presetCompact != null && !presetCompact.isEmpty()) {
                            int bmpArrId = getResources().getIdentifier(ViewUtils.concatStrings(presetCompact, "_images"), "array", getPackageName());
                            if (bmpArrId != 0) {
                                // bitmapList is emptied first, so the strip shows only the new preset's
                                // images.
                                bitmapList.clear();
                                TypedArray bmpArray = getResources().obtainTypedArray(bmpArrId);
                                int n = bmpArray.length();
                                for (int k = 0; k < n; k++) {
                                    Bitmap currCadeBmp = BitmapFactory.decodeResource(getResources(), bmpArray.getResourceId(k, 0));
                                    bitmapList.add(currCadeBmp);
                                }
                                examMenuAdapter.bitmaps = bitmapList;
                                examMenuAdapter.notifyDataSetChanged();

                                int[] screenLoc = new int[2];
                                rootLayout.getLocationOnScreen(screenLoc);
                                examMenuView = View.inflate(MainActivity.this, R.layout.exam_menu, null);
                                // The strip spans the image area's width, is 50 dip high and sits
                                // at the image area's screen position.
                                examMenuPopup = new PopupWindow(examMenuView, rootLayout.getWidth(), (int) (MyApplication.dipScale * 50.0F), true);
                                examMenuPopup.showAtLocation(examLabel, Gravity.NO_GRAVITY, screenLoc[0], screenLoc[1]);
                                examMenuView.setOnTouchListener(new PopupDismissListener(MainActivity.this));
                                HorizontalListView mListView1 = (HorizontalListView) examMenuView.findViewById(R.id.exam_menu_list);
                                mListView1.setAdapter(examMenuAdapter);
                                mListView1.setOnItemClickListener(new GalleryItemClickListener(MainActivity.this));
                            }
                        } else {
                            // An empty or null preset name closes any open image strip.
                            PopupWindow popupWindow = examMenuPopup;
                            if (popupWindow != null && popupWindow.isShowing()) {
                                examMenuPopup.dismiss();
                                examMenuPopup = null;
                            }
                        }

                        // The viewer refresh is skipped while ScanController is paused.
                        if (!ScanController.paused) {
                            measureController.refresh(true, false);
                        }
                        // The history is cleared when the choice moves into or out of cardiac.
                        // Example: family cardiac with choice abdomen clears it, family abdomen
                        // with choice cardiac clears it, abdomen to obstetric keeps it.
                        if (presetTwoLevel.equals("cardiac")) {
                            if (!presetCompact.equals("cardiac")) {
                                frameHistory.clear();
                            }
                        } else {
                            if (presetCompact.equals("cardiac")) {
                                frameHistory.clear();
                            }
                        }
                        updateControlStates();
                        // The item click closes the preset popup last.
                        examPopup.dismiss();
                        examPopup = null;
                    }
                });
                return;
            }
            case R.id.work_list_use: {
                // Opens the detail popup for the first enabled work-list entry; when none is
                // enabled a centred toast says nothing was selected.
                for (int i = 0; i < pwItemList.size(); i++) {
                    if (pwItemList.get(i).enabled) {
                        showWorkListItem(pwItemList.get(i));
                        return;
                    }
                }
                Toast toast = Toast.makeText(this, getResources().getString(R.string.no_content_selected), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            case R.id.measure_angle: {
                // Each measure tool case creates a fresh tool object, hands it to the current
                // viewer through onFrame, then breaks to the shared dismiss after the switch.
                AngleItem angle = new AngleItem();
                measureController.onFrame(angle);
                break;
            }
            case R.id.measure_area: {
                AreaPolygon area = new AreaPolygon();
                measureController.onFrame(area);
                break;
            }
            case R.id.measure_bm_clear:
                // Clears the M-mode measurements through onShow.
                measureController.onShow();
                break;
            case R.id.measure_bm_heart:
                // The heart rate and time tools need the newest frame's M-mode SnapshotFrame
                // history, and each sample's timestamp is handed over in order. With another
                // config nothing is added, but the popup still closes.
                if (currentImage.config instanceof SnapshotFrame) {
                    HeartMeasure heart = new HeartMeasure();
                    ArrayList<SnapshotFrame.TimedSample> list = ((SnapshotFrame) currentImage.config).history.samples;
                    for (int i = 0; i < list.size(); i++) {
                        heart.addSample(list.get(i).getTimestamp());
                    }
                    measureController.onFrame(heart);
                }
                break;
            case R.id.measure_bm_height: {
                HeightMeasure height = new HeightMeasure();
                measureController.onFrame(height);
                break;
            }
            case R.id.measure_bm_lvid: {
                LvidMeasure lvid = new LvidMeasure();
                measureController.onFrame(lvid);
                break;
            }
            case R.id.measure_bm_time:
                if (currentImage.config instanceof SnapshotFrame) {
                    TimeMeasure time = new TimeMeasure();
                    ArrayList<SnapshotFrame.TimedSample> list = ((SnapshotFrame) currentImage.config).history.samples;
                    for (int i = 0; i < list.size(); i++) {
                        time.addSample(list.get(i).getTimestamp());
                    }
                    measureController.onFrame(time);
                }
                break;
            case R.id.measure_bpd_efw: {
                EfwMeasure efw = new EfwMeasure();
                measureController.onFrame(efw);
                break;
            }
            case R.id.measure_clear:
                // Unlike the other tools, clear returns without closing the popup when the
                // controller is not ready.
                if (ScanController.getInstance().isReady()) {
                    measureController.onShow();
                    break;
                }
                return;
            case R.id.measure_depth: {
                DepthMeasure depthMeasure = new DepthMeasure();
                measureController.onFrame(depthMeasure);
                break;
            }
            case R.id.measure_fl_efw: {
                MarkerItem flEfw = new MarkerItem();
                measureController.onFrame(flEfw);
                break;
            }
            case R.id.measure_ga_ac: {
                GestationItem acItem = new GestationItem();
                measureController.onFrame(acItem);
                break;
            }
            case R.id.measure_ga_bpd: {
                BpdMeasure bpd = new BpdMeasure();
                measureController.onFrame(bpd);
                break;
            }
            case R.id.measure_ga_crl: {
                CrlMeasure crl = new CrlMeasure();
                measureController.onFrame(crl);
                break;
            }
            case R.id.measure_ga_fl: {
                FlMeasure flItem = new FlMeasure();
                measureController.onFrame(flItem);
                break;
            }
            case R.id.measure_ga_gs: {
                GsMeasure gs = new GsMeasure();
                measureController.onFrame(gs);
                break;
            }
            case R.id.measure_ga_hc: {
                GestationMeasure hc = new GestationMeasure();
                measureController.onFrame(hc);
                break;
            }
            case R.id.measure_length: {
                LengthMeasure lengthMeasure = new LengthMeasure();
                measureController.onFrame(lengthMeasure);
                break;
            }
            case R.id.measure_length_ratio: {
                RatioMeasure ratioMeasure = new RatioMeasure();
                measureController.onFrame(ratioMeasure);
                break;
            }
            case R.id.measure_pw_depth: {
                DepthMeasure depth = new DepthMeasure();
                measureController.onFrame(depth);
                break;
            }
            case R.id.measure_pw_heart: {
                BpmMeasure bpm = new BpmMeasure();
                measureController.onFrame(bpm);
                break;
            }
            case R.id.measure_pw_sd: {
                // Builds the PW speed curve from the newest frame's cached packets, then reads the
                // peak and standard deviation from VesselFlow.
                PwSdMeasure sd = new PwSdMeasure();
                int[] samples;
                if (currentImage.config.attributes.containsKey("pw_data")) {
                    ConfigData configData = (ConfigData) currentImage.config.attributes.get("pw_data");
                    // The packet cache limit follows the frame's PW mode before its data is read.
                    PacketCache.instance.setLimit(configData.mode);
                    byte[] sourceData = currentImage.data;
                    int length = sourceData.length;
                    int[] data = new int[length];
                    // reverse both halves of every 128-sample line
                    for (int i = 0; i < sourceData.length / 128; i++) {
                        for (int k = 0; k <= 63; k++) {
                            data[k + 128 * i] = sourceData[63 - k + 128 * i];
                        }
                        for (int k = 64; k <= 127; k++) {
                            data[k + 128 * i] = sourceData[127 - (k - 64) + 128 * i];
                        }
                    }
                    // The filter runs for any default mode other than 2; the curve scale is mode
                    // times 32, with 128 lowered to 127. Example: mode 2 gives 64, mode 4 gives
                    // 128, which becomes 127.
                    int rate = ScanController.getInstance().getDefaultMode();
                    if (rate != 2) {
                        ViewUtils.applyFilter(data, length, rate);
                    }
                    int scale = rate * 32;
                    int[] flowSpd = VesselFlow.GenCurve(data, length, scale != 128 ? scale : 127);
                    // A null curve leaves samples null; otherwise the curve is copied into a new
                    // array for the tool.
                    if (flowSpd != null) {
                        samples = new int[flowSpd.length];
                        System.arraycopy(flowSpd, 0, samples, 0, flowSpd.length);
                    } else {
                        samples = null;
                    }
                } else {
                    samples = null;
                }
                sd.setSamples(samples);
                // Peak and standard deviation are read from VesselFlow even when no curve was
                // built for this frame.
                sd.setPeak(VesselFlow.findPeak());
                sd.setStdDev(VesselFlow.findSD());
                measureController.onFrame(sd);
                break;
            }
            case R.id.measure_pw_time: {
                DistanceLine pwTime = new DistanceLine();
                measureController.onFrame(pwTime);
                break;
            }
            case R.id.measure_pw_velocity: {
                VelocityMeasure velocity = new VelocityMeasure();
                measureController.onFrame(velocity);
                break;
            }
            case R.id.measure_trace: {
                PolyMark trace = new PolyMark();
                measureController.onFrame(trace);
                break;
            }
            case R.id.btn_prf: { // prf
                // PW PRF cycling with 8 PRF steps: names with the tested prefix cycle 0 to 7, a
                // vessel-flow probe of the vessel-flow family stays within 4 to 7 (7 goes to 0,
                // raised to 4), and other probes cycle 0 to 3. With any other count it cycles 0 to
                // 3.
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    int prf;
                    if (DeviceSettings.getPwPrfCount() == 8) {
                        if (DeviceSettings.getProbeName().startsWith("PA-3C")) {
                            prf = (DeviceSettings.getPwPrf() + 1) % 8;
                        } else if (DeviceSettings.isVesselFlowProbe() && ProbeStore.getInstance(null).getProbeFamily(DeviceSettings.getProbeName()).equals("VesselFlow")) {
                            prf = (DeviceSettings.getPwPrf() + 1) % 8;
                            if (prf < 4) {
                                prf += 4;
                            }
                        } else {
                            prf = (DeviceSettings.getPwPrf() + 1) % 4;
                        }
                    } else {
                        prf = (DeviceSettings.getPwPrf() + 1) % 4;
                    }
                    DeviceSettings.setPwPrf(prf);
                    // For names with the tested prefix, a PRF above 3 puts the baseline back to 0.
                    if (DeviceSettings.getProbeName().startsWith("PA-3C") && prf > 3) {
                        DeviceSettings.setBaseline(0);
                    }
                    return;
                }
                // The colour PRF just gains one; any wrap is up to DeviceSettings.
                DeviceSettings.setColorPrf(DeviceSettings.getColorPrf() + 1);
                return;
            }
            case R.id.btn_steer: // angle
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    DeviceSettings.setPwSteer(DeviceSettings.getPwSteer() + 1);
                    return;
                }
                DeviceSettings.setColorSteer(DeviceSettings.getColorSteer() + 1);
                return;
            case R.id.btn_us_tgc: { // tgc
                // TGC popup, 150 dp wide, placed at the TGC label's x and the image area's top y.
                View rightView = getLayoutInflater().inflate(R.layout.tgc_pop, null, false);
                sortPopup = new PopupWindow(rightView, (int) (MyApplication.getDensity() * 150.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                int[] location2 = new int[2];
                int[] location3 = new int[2];
                rootLayout.getLocationInWindow(location2);
                scaleLabel.getLocationInWindow(location3);
                sortPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, location3[0], location2[1]);

                // Below Android N a touch on the popup view dismisses it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    rightView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (sortPopup != null && sortPopup.isShowing()) {
                                sortPopup.dismiss();
                                sortPopup = null;
                            }
                            return false;
                        }
                    });
                }
                final SeekBar seekBar1 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar1);
                // Eight sliders with range 0 to 255, each mapped by onProgressChanged to TGC index
                // 0 to 7.
                seekBar1.setMax(255);
                seekBar1.setOnSeekBarChangeListener(this);
                final SeekBar seekBar2 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar2);
                seekBar2.setMax(255);
                seekBar2.setOnSeekBarChangeListener(this);
                final SeekBar seekBar3 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar3);
                seekBar3.setMax(255);
                seekBar3.setOnSeekBarChangeListener(this);
                final SeekBar seekBar4 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar4);
                seekBar4.setMax(255);
                seekBar4.setOnSeekBarChangeListener(this);
                final SeekBar seekBar5 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar5);
                seekBar5.setMax(255);
                seekBar5.setOnSeekBarChangeListener(this);
                final SeekBar seekBar6 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar6);
                seekBar6.setMax(255);
                seekBar6.setOnSeekBarChangeListener(this);
                final SeekBar seekBar7 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar7);
                seekBar7.setMax(255);
                seekBar7.setOnSeekBarChangeListener(this);
                final SeekBar seekBar8 = (SeekBar) rightView.findViewById(R.id.pop_right_seekbar8);
                seekBar8.setMax(255);
                seekBar8.setOnSeekBarChangeListener(this);
                ((Button) rightView.findViewById(R.id.pop_right_reset)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset puts every slider at 127; each change goes through
                        // onProgressChanged to DeviceSettings.
                        seekBar1.setProgress(127);
                        seekBar2.setProgress(127);
                        seekBar3.setProgress(127);
                        seekBar4.setProgress(127);
                        seekBar5.setProgress(127);
                        seekBar6.setProgress(127);
                        seekBar7.setProgress(127);
                        seekBar8.setProgress(127);
                    }
                });
                // Current TGC values are loaded only when DeviceSettings has them. setProgress
                // runs after the listener is attached, so each changed value is also pushed back
                // through onProgressChanged.
                if (DeviceSettings.hasTgc()) {
                    seekBar1.setProgress(DeviceSettings.getTgc(0));
                    seekBar2.setProgress(DeviceSettings.getTgc(1));
                    seekBar3.setProgress(DeviceSettings.getTgc(2));
                    seekBar4.setProgress(DeviceSettings.getTgc(3));
                    seekBar5.setProgress(DeviceSettings.getTgc(4));
                    seekBar6.setProgress(DeviceSettings.getTgc(5));
                    seekBar7.setProgress(DeviceSettings.getTgc(6));
                    seekBar8.setProgress(DeviceSettings.getTgc(7));
                }
                return;
            }
            case R.id.btn_volume:
                // The Doppler volume index steps by one, except under the same prefix and PRF
                // condition as the colour flip button.
                if (DeviceSettings.getProbeName().startsWith("PA-3C") && DeviceSettings.isPaProbe() && DeviceSettings.getColorPrf() > 3) {
                    return;
                }
                DeviceSettings.setDopplerVolume(DeviceSettings.getVolumeIndex() + 1);
                return;
            case R.id.btn_wf: // wf
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    DeviceSettings.setPwWallFilter(DeviceSettings.getPwWallFilter() + 1);
                    return;
                }
                DeviceSettings.setColorWallFilter(DeviceSettings.getColorWallFilter() + 1);
                return;
            case R.id.dcm_close:
                if (helpPopup != null) {
                    helpPopup.dismiss();
                    helpPopup = null;
                }
                return;
            case R.id.dcm_mwl_close:
                if (dcmMwlPopup != null) {
                    dcmMwlPopup.dismiss();
                    dcmMwlPopup = null;
                }
                return;
            case R.id.dcm_refresh:
                // The list is emptied at once so the old rows disappear, then rescanned with the
                // current filter fields.
                dicomItems.clear();
                colorItemAdapter.notifyDataSetChanged();
                loadDicomFiles(addressInput.getText().toString(), descInput.getText().toString(),
                        nameInput.getText().toString(), noteInput.getText().toString());
                return;
            case R.id.dcm_upload: {
                // No upload starts while a ping or another upload runs.
                if (pinging) {
                    return;
                }
                if (uploading) {
                    return;
                }
                // Host, port and both AE titles come from the saved server settings, not from any
                // open popup.
                final String host = QueryParams.getDcm2Ip();
                String portText = QueryParams.getDcm2Port();
                final String callingAeTitle = QueryParams.getDcm1AeTitle();
                final String calledAeTitle = QueryParams.getDcm2AeTitle();
                // The condition reduces to a non-empty host; an empty or non-numeric port leaves
                // port 0.
                if (!host.isEmpty() && !portText.isEmpty() || !host.isEmpty()) {
                    dialogView = View.inflate(this, R.layout.loading_view, null);
                    loadingPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    loadingPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                    int portNum = 0;
                    try {
                        portNum = Integer.parseInt(portText);
                    } catch (Exception ignored) {
                    }
                    uploadCount = 0;
                    uploadSuccessCount = 0;
                    final int port = portNum;
                    // The worker sends from a copy of the list, so rows rebuilt on the UI thread
                    // meanwhile do not change what is sent.
                    final List<ItemInfo> uploadItems = new ArrayList<>(dicomItems);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The host is pinged first with the same answered rule as message
                            // 10015; an unreachable host is reported as a ping failure and nothing
                            // is sent.
                            pinging = true;
                            PingResult pingResult = ViewUtils.ping(host);
                            Object result = pingResult;
                            boolean reachable = pingResult.exitCode == 0 || !pingResult.output.isEmpty()
                                    && pingResult.output.indexOf("100% packet loss") == -1;
                            pinging = false;
                            Message msg;
                            int what;
                            if (!reachable) {
                                msg = new Message();
                                what = 10015;
                            } else {
                                uploading = true;
                                // Only checked rows are sent, each by its file name out of the
                                // app's external dcm directory.
                                for (int i = 0; i < uploadItems.size(); i++) {
                                    ItemInfo item = uploadItems.get(i);
                                    if (item.checked) {
                                        uploadCount++;
                                        String path = item.text;
                                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                                        File dir = new File(getExternalFilesDir(null), "dcm");
                                        boolean sent;
                                        try {
                                            // A send counts as successful only when it completes
                                            // without an exception and getFailures() returns 0.
                                            sent = new DicomSender(host, port, calledAeTitle, dir).send(callingAeTitle, fileName)
                                                    .getFailures() == 0;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            sent = false;
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            sent = false;
                                        } catch (IncompatibleConnectionException e) {
                                            e.printStackTrace();
                                            sent = false;
                                        } catch (GeneralSecurityException e) {
                                            e.printStackTrace();
                                            sent = false;
                                        }
                                        if (sent) {
                                            // With the DCM2_DELETE setting on, each sent file name
                                            // is inserted into the dicom table, which
                                            // loadDicomFiles uses to hide it from the list.
                                            if (QueryParams.dcm2Delete) {
                                                DicomDatabase database = DicomDatabase.getInstance(null);
                                                ContentValues values = new ContentValues();
                                                values.put("name", fileName);
                                                database.db.insert("dicom", null, values);
                                            }
                                            uploadSuccessCount++;
                                        }
                                    }
                                }
                                // Example: five checked rows with three sent give total 5,
                                // succeeded 3, failed 2; no checked rows give total 0, shown as
                                // nothing selected.
                                UploadResult uploadResult = new UploadResult();
                                result = uploadResult;
                                uploadResult.total = uploadCount;
                                uploadResult.succeeded = uploadSuccessCount;
                                uploadResult.failed = uploadCount - uploadSuccessCount;
                                msg = new Message();
                                what = 10014;
                            }
                            msg.what = what;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    }.start();
                    return;
                }
                Toast toast = Toast.makeText(this, getResources().getString(R.string.ip_null), Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            case R.id.full_freeze:
                // The icon is chosen from the state before the toggle: yellow while scanning, blue
                // otherwise.
                if (frozen) {
                    bgImage.setBackgroundResource(R.drawable.freeze_yellow);
                } else {
                    bgImage.setBackgroundResource(R.drawable.freeze_blue);
                }
                DeviceSettings.toggleFreeze();
                return;
            case R.id.img_mid_line: {
                // Flips the middle line from its current state.
                boolean shown = ScanController.isMidLineShown();
                ScanController.getInstance().showMidLine(!shown);
                return;
            }
            case R.id.img_play: { // play or stop the cine
                // A running cine stops: the timer is cancelled, the controls are redrawn and the
                // icon goes back to play.
                if (playing) {
                    playing = false;
                    refreshTimer.cancel();
                    updateControlStates();
                    playButton.setBackgroundResource(R.drawable.play);
                    return;
                }
                // Nothing plays with an empty history; playback rewinds to 0 when the index is at
                // or past the last frame.
                if (frameHistory.size() < 1) {
                    return;
                }
                if (currentFrameIndex >= frameHistory.size() - 1) {
                    currentFrameIndex = 0;
                }
                playing = true;
                playButton.setBackgroundResource(R.drawable.btn_stop);
                // Frame period from the measured rate: a median gap of 40 ms gives 25 fps and 1000
                // / 25 = 40 ms; the default 10 fps gives 100 ms.
                int period = 1000 / measureFrameRate();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread, so it only posts messages. After the last
                        // frame it cancels itself, parks the index on the last frame, turns audio
                        // off and posts 10002.
                        if (currentFrameIndex >= frameHistory.size()) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                            playing = false;
                            currentFrameIndex = frameHistory.size() - 1;
                            AudioPlayer.instance.setEnabled(false);
                            Message msg = new Message();
                            msg.what = 10002;
                            handler.sendMessage(msg);
                            return;
                        }
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // Each tick asks handler to show frame currentFrameIndex, with audio and pick
                        // update on, then moves to the next frame.
                        bundle.putInt("image_index", currentFrameIndex);
                        bundle.putBoolean("open_audio", true);
                        bundle.putBoolean("update_pick", true);
                        msg.what = 10001;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        currentFrameIndex++;
                    }
                };
                refreshTimer = new Timer();
                // The first frame follows after 20 ms, then one every period.
                refreshTimer.schedule(task, 20L, period);
                return;
            }
            case R.id.main_biopsy_flip_clear:
                // The biopsy buttons cast the current controller to GeneralViewer. Clear sets
                // biopsy state 0 when ready and turns the guide off when it is shown.
                if (ScanController.getInstance().isReady()) {
                    ((GeneralViewer) ScanController.getInstance()).setBiopsy(0);
                }
                if (DeviceSettings.isBiopsyShown()) {
                    ((GeneralViewer) ScanController.getInstance()).setBiopsyGuide(false);
                }
                return;
            case R.id.main_biopsy_flip_lr: // flip_lr
                if (ScanController.getInstance().isReady()) {
                    // ScanController.isLocked is a shared static flag; it is flipped here and
                    // passed on as the right-side biopsy setting.
                    ScanController.isLocked ^= true;
                    ((GeneralViewer) ScanController.getInstance()).setBiopsyRight(ScanController.isLocked);
                }
                return;
            case R.id.main_biopsy_flip_ud: // flip
                if (ScanController.getInstance().isReady()) {
                    GeneralViewer ibv = (GeneralViewer) ScanController.getInstance();
                    // The viewer's own revert flag is flipped in place and the new value applied.
                    ibv.setBiopsyRevert(ibv.biopsyRevertFlag ^= true);
                }
                return;
            case R.id.main_biopsy_in:
                if (ScanController.getInstance().isReady()) {
                    ((GeneralViewer) ScanController.getInstance()).setBiopsy(1);
                }
                return;
            case R.id.main_biopsy_out:
                if (ScanController.getInstance().isReady()) {
                    ((GeneralViewer) ScanController.getInstance()).setBiopsy(2);
                }
                if (DeviceSettings.isBiopsyShown()) {
                    ((GeneralViewer) ScanController.getInstance()).setBiopsyGuide(false);
                }
                return;
            case R.id.main_btn_b_line: // b-line
                // Toggles the B-line overlay and shows on or off from the new state.
                USImageView.setEnableBLine(!USImageView.isBLineEnabled());
                if (USImageView.isBLineEnabled()) {
                    bLineLabel.setText(getResources().getString(R.string.on));
                } else {
                    bLineLabel.setText(getResources().getString(R.string.off));
                }
                return;
            case R.id.main_btn_biopsy: // biopsy
                if (biopsyLayout.getVisibility() == View.VISIBLE) {
                    biopsyLayout.setVisibility(View.GONE);
                } else {
                    biopsyLayout.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.main_btn_dcm: {
                // DICOM popup, 350 dp wide and focusable, with an empty background drawable and
                // outside touches enabled, so its touch interceptor sees taps outside it.
                anchorView2 = View.inflate(this, R.layout.dcm_view, null);
                int popupWidth3 = (int) (MyApplication.getDensity() * 350.0F);
                helpPopup = new PopupWindow(anchorView2, popupWidth3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                helpPopup.setTouchable(true);

                helpPopup.setBackgroundDrawable(new BitmapDrawable());
                helpPopup.setOutsideTouchable(true);
                // Touches inside the popup's bounds pass through; touches outside are consumed, so
                // the popup stays open, and isInsideView then decides whether the keyboard comes
                // up for the name field.
                helpPopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int[] loc = new int[2];
                        anchorView2.getLocationInWindow(loc);
                        // touches inside the popup are handled normally
                        if (!(event.getX() < loc[0] || event.getX() > loc[0] + anchorView2.getWidth()
                                || event.getY() < loc[1] || event.getY() > loc[1] + anchorView2.getHeight())) {
                            return false;
                        }
                        if (ViewUtils.isInsideView(MainActivity.this, anchorView2)) {
                            ViewUtils.showKeyboard(nameInput, MainActivity.this);
                        }
                        return true;
                    }
                });

                helpPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                final ListView dicomList = (ListView) anchorView2.findViewById(R.id.dcm_list);
                TextView close3 = (TextView) anchorView2.findViewById(R.id.dcm_close);
                close3.setOnClickListener(this);
                endDateLayout = (LinearLayout) anchorView2.findViewById(R.id.end_date_ly);
                dateTitleView = (TextView) anchorView2.findViewById(R.id.tx_dcm_date);
                dcmStartDateLabel = (TextView) anchorView2.findViewById(R.id.tx_dcm_start_date);
                nameInput = (EditText) anchorView2.findViewById(R.id.et_dcm_name);
                descInput = (EditText) anchorView2.findViewById(R.id.et_dcm_id);
                addressInput = (EditText) anchorView2.findViewById(R.id.et_dcm_start_date);
                endDateInput = (EditText) anchorView2.findViewById(R.id.et_dcm_end_date);
                noteInput = (EditText) anchorView2.findViewById(R.id.et_dcm_physician);
                // The popup opens on the work-list tab, so the fields start from the saved
                // work-list values.
                nameInput.setText(QueryParams.getWorklistName());
                descInput.setText(QueryParams.getWorklistId());
                addressInput.setText(QueryParams.getWorklistStartDate());
                endDateInput.setText(QueryParams.getWorklistEndDate());
                noteInput.setText(QueryParams.getWorklistPhysician());

                final TextView refresh = (TextView) anchorView2.findViewById(R.id.dcm_refresh);
                refresh.setOnClickListener(this);
                final TextView uploadDicom = (TextView) anchorView2.findViewById(R.id.dcm_upload);
                uploadDicom.setOnClickListener(this);

                final TextView requestDicom = (TextView) anchorView2.findViewById(R.id.request_worklist);
                requestDicom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Queries the work-list server saved in settings. The list is cleared
                        // first, then an empty server IP stops with a toast before any loading
                        // popup.
                        pwItemList.clear();
                        final String name = nameInput.getText().toString();
                        final String accession = descInput.getText().toString();
                        final String start = addressInput.getText().toString();
                        final String end = endDateInput.getText().toString();
                        final String patientId = noteInput.getText().toString();
                        if (QueryParams.mwlIp.isEmpty()) {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.ip_null), Toast.LENGTH_LONG).show();
                            return;
                        }
                        dialogView = View.inflate(MainActivity.this, R.layout.loading_view, null);
                        loadingPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                        loadingPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                        int portNum = 0;
                        try {
                            portNum = Integer.parseInt(QueryParams.mwlPort);
                        } catch (Exception ignored) {
                        }
                        final int port = portNum;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                pinging = true;
                                PingResult pingResult = ViewUtils.ping(QueryParams.mwlIp);
                                // The same answered rule as message 10015, written in negated
                                // form.
                                boolean reachable = !(pingResult.exitCode != 0 && (pingResult.output.isEmpty()
                                        || pingResult.output.indexOf("100% packet loss") != -1));
                                pinging = false;
                                if (!reachable) {
                                    Message msg = new Message();
                                    msg.what = 10015;
                                    msg.obj = pingResult;
                                    handler.sendMessage(msg);
                                    return;
                                }
                                // The query receives the five field values in order and the first
                                // DICOM block's AE title; its errors come back through
                                // ErrorCallback as message 10020.
                                DicomQueryTask query = new DicomQueryTask(QueryParams.mwlIp, port, QueryParams.mwlAeTitle,
                                        MainActivity.this, new ErrorCallback(), name, accession, start, end, patientId,
                                        QueryParams.dcm1AeTitle);
                                query.start();
                            }
                        }.start();
                    }
                });
                final TextView requestDicom2 = (TextView) anchorView2.findViewById(R.id.work_list_use);
                requestDicom2.setOnClickListener(this);
                final TextView btnWorkList = (TextView) anchorView2.findViewById(R.id.select_work_list);
                final TextView btnDicomList = (TextView) anchorView2.findViewById(R.id.select_dicom);
                btnWorkList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Work-list tab: the current field values are first saved as the study
                        // filter, then the saved work-list values replace them and every entry is
                        // deselected.
                        isFirstRun = true;
                        btnWorkList.setBackgroundResource(R.drawable.gray_shape);
                        btnDicomList.setBackground(null);
                        refresh.setVisibility(View.GONE);
                        uploadDicom.setVisibility(View.GONE);
                        requestDicom.setVisibility(View.VISIBLE);
                        requestDicom2.setVisibility(View.VISIBLE);
                        QueryParams.setStudyDate(addressInput.getText().toString());
                        QueryParams.setStudyId(descInput.getText().toString());
                        QueryParams.setStudyName(nameInput.getText().toString());
                        QueryParams.setStudyPhysician(noteInput.getText().toString());
                        dateTitleView.setText("Date Scheduled");
                        endDateLayout.setVisibility(View.VISIBLE);
                        dcmStartDateLabel.setVisibility(View.VISIBLE);
                        addressInput.setText(QueryParams.worklistStartDate);
                        endDateInput.setText(QueryParams.worklistEndDate);
                        descInput.setText(QueryParams.worklistId);
                        nameInput.setText(QueryParams.worklistName);
                        noteInput.setText(QueryParams.worklistPhysician);
                        for (int i = 0; i < pwItemList.size(); i++) {
                            pwItemList.get(i).enabled = false;
                        }
                        dicomList.setAdapter(pwItemAdapter);
                        pwItemAdapter.notifyDataSetChanged();
                    }
                });
                btnDicomList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Local file tab, the mirror of the work-list tab: the work-list values
                        // are saved, the study filter is loaded, and the files are rescanned with
                        // it.
                        isFirstRun = false;
                        btnWorkList.setBackground(null);
                        btnDicomList.setBackgroundResource(R.drawable.gray_shape);
                        refresh.setVisibility(View.VISIBLE);
                        uploadDicom.setVisibility(View.VISIBLE);
                        requestDicom.setVisibility(View.GONE);
                        requestDicom2.setVisibility(View.GONE);

                        QueryParams.setWorklistStartDate(addressInput.getText().toString());
                        QueryParams.setWorklistEndDate(endDateInput.getText().toString());
                        QueryParams.setWorklistId(descInput.getText().toString());
                        QueryParams.setWorklistName(nameInput.getText().toString());
                        QueryParams.setWorklistPhysician(noteInput.getText().toString());
                        dateTitleView.setText("Study Date");
                        endDateLayout.setVisibility(View.INVISIBLE);
                        dcmStartDateLabel.setVisibility(View.INVISIBLE);
                        addressInput.setText(QueryParams.studyDate);
                        descInput.setText(QueryParams.studyId);
                        nameInput.setText(QueryParams.studyName);
                        noteInput.setText(QueryParams.studyPhysician);

                        loadDicomFiles(addressInput.getText().toString(), descInput.getText().toString(),
                                nameInput.getText().toString(), noteInput.getText().toString());
                        dicomList.setAdapter(colorItemAdapter);
                        colorItemAdapter.notifyDataSetChanged();
                    }
                });
                (colorItemAdapter = new BindingAdapter(this) {
                    @Override
                    public void bindItem(ViewHolder viewHolder, Object item) {
                        // Each row shows the file name after the last slash, and a tick when
                        // checked.
                        ItemInfo data = (ItemInfo) item;
                        String filePath = data.text;
                        if (filePath != null) {
                            int startIdx = filePath.lastIndexOf("/") + 1;
                            String name = filePath.substring(startIdx);
                            viewHolder.setText(R.id.item_text, name);
                            viewHolder.setText(R.id.item_text2, "");
                        }

                        if (data.checked) {
                            viewHolder.findView(R.id.item_image).setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.findView(R.id.item_image).setVisibility(View.INVISIBLE);
                        }
                    }
                }).setItems(dicomItems);

                (pwItemAdapter = new BindingAdapter(this) {
                    @Override
                    public void bindItem(ViewHolder viewHolder, Object data) {
                        DicomItem item = (DicomItem) data;
                        if (item != null) {
                            Attributes attributes = item.attributes;
                            if (attributes != null) {
                                // Row text is the first scheduled step's start date, patient ID,
                                // patient name and performing physician, joined with underscores.
                                Sequence seq = attributes.getSequence(Tag.ScheduledProcedureStepSequence);
                                viewHolder.setText(R.id.item_text, seq.get(0).getString(Tag.ScheduledProcedureStepStartDate) + "_" +
                                        attributes.getString(Tag.PatientID) + "_" +
                                        attributes.getString(Tag.PatientName) + "_" +
                                        seq.get(0).getString(Tag.ScheduledPerformingPhysicianName));
                            }
                        }
                        if (item != null && item.enabled) {
                            viewHolder.findView(R.id.item_image).setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.findView(R.id.item_image).setVisibility(View.INVISIBLE);
                        }
                    }
                }).setItems(pwItemList);
                isFirstRun = true;
                dicomList.setAdapter(pwItemAdapter);
                dicomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        BaseAdapter adapter;
                        // Work-list tab: a second tap on the same row within 500 ms opens its
                        // details; otherwise the row toggles, and an entry with attributes
                        // deselects all others, so at most one real entry is enabled. Example:
                        // tapping row 2 then row 5 leaves only row 5 enabled.
                        if (isFirstRun) {
                            if (i >= pwItemList.size()) {
                                return;
                            }
                            // a second tap within 500 ms opens the work list item
                            if (lastItemIndex == i && System.currentTimeMillis() - lastItemClickTime < 500L) {
                                showWorkListItem(pwItemList.get(i));
                                return;
                            }
                            lastItemIndex = i;
                            pwItemList.get(i).enabled = !pwItemList.get(i).enabled;
                            if (pwItemList.get(i).attributes != null) {
                                for (int j = 0; j < pwItemList.size(); j++) {
                                    if (j != i) {
                                        pwItemList.get(j).enabled = false;
                                    }
                                }
                            }
                            lastItemClickTime = System.currentTimeMillis();
                            adapter = pwItemAdapter;
                        } else {
                            // Local file tab: rows toggle independently, so any number can be
                            // checked for upload.
                            if (i >= dicomItems.size()) {
                                return;
                            }
                            dicomItems.get(i).checked = !dicomItems.get(i).checked;
                            adapter = colorItemAdapter;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // On close the fields are saved to the work-list values or the study
                        // filter, depending on the tab, and any loading popup is removed.
                        String start = addressInput.getText().toString();
                        String end = endDateInput.getText().toString();
                        String accession = descInput.getText().toString();
                        String name = nameInput.getText().toString();
                        String patientId = noteInput.getText().toString();
                        if (isFirstRun) {
                            QueryParams.setWorklistStartDate(start);
                            QueryParams.setWorklistEndDate(end);
                            QueryParams.setWorklistId(accession);
                            QueryParams.setWorklistName(name);
                            QueryParams.setWorklistPhysician(patientId);
                        } else {
                            QueryParams.setStudyDate(start);
                            QueryParams.setStudyId(accession);
                            QueryParams.setStudyName(name);
                            QueryParams.setStudyPhysician(patientId);
                        }

                        if (loadingPopup != null) {
                            loadingPopup.dismiss();
                            loadingPopup = null;
                        }
                    }
                });
                return;
            }
            case R.id.main_btn_dr: { // dr
                // Example: 100 becomes 110; 110 becomes 120, which is over 110, so 40.
                int dr = DeviceSettings.getDynamicRange() + 10;
                DeviceSettings.setDynamicRange(dr > 110 ? 40 : dr);
                return;
            }
            case R.id.main_btn_enh: // enhance
                // Enhance cycles 0 to 3.
                DeviceSettings.setEnhance((DeviceSettings.getEnhance() + 1) % 4);
                return;
            case R.id.main_btn_focus: // focus
                // Focus cycles 0 to 3.
                DeviceSettings.setFocus((DeviceSettings.getFocus() + 1) % 4);
                return;
            case R.id.main_btn_harmonic:
                // Harmonic flips.
                DeviceSettings.setHarmonic(!DeviceSettings.isHarmonic());
                return;
            case R.id.main_btn_patient: { // patient
                Intent patientIntent = new Intent(this, PatientActivity.class);
                patientIntent.putExtra("Patient", currentPatient);
                // The patient screen receives currentPatient and reports back under request code 10013.
                startActivityForResult(patientIntent, 10013);
                return;
            }
            case R.id.main_btn_setting: { // setting
                // Settings popup, 300 dp wide and focusable.
                View settingView = View.inflate(this, R.layout.activity_setting, null);
                confirmPopup = new PopupWindow(settingView, (int) (MyApplication.getDensity() * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                confirmPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                settingView.findViewById(R.id.setting_close).setOnClickListener(this);
                settingView.findViewById(R.id.setting_select).setOnClickListener(this);

                final LoopView loopView = (LoopView) settingView.findViewById(R.id.setting_wheelview);
                videoMaxLabel = (TextView) settingView.findViewById(R.id.setting_video_max); // video max length
                settingView.findViewById(R.id.setting_add).setOnClickListener(this);
                settingView.findViewById(R.id.setting_minus).setOnClickListener(this);
                videoMaxLabel.setText(ViewUtils.newBuilder("").append(DeviceSettings.maxLevel).toString());
                settingView.findViewById(R.id.setting_wifi_tx).setOnClickListener(this);
                settingView.findViewById(R.id.setting_dcm_tx).setOnClickListener(this);
                // Reset asks for confirmation in its own popup; yes resets the probe store, cancel
                // only closes the popup.
                settingView.findViewById(R.id.setting_reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View dialog = View.inflate(MainActivity.this, R.layout.reset_view, null);
                        final PopupWindow popupWindow = new PopupWindow(dialog, (int) (MyApplication.dipScale * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                        TextView btnYes = (TextView) dialog.findViewById(R.id.reset_yes);
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProbeStore.getInstance(null).reset();
                                popupWindow.dismiss();
                            }
                        });
                        TextView btnNo = (TextView) dialog.findViewById(R.id.reset_cancel);
                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                            }
                        });
                    }
                });

                topLayout = (LinearLayout) settingView.findViewById(R.id.setting_top_ly);
                wifiChannelLayout = (LinearLayout) settingView.findViewById(R.id.setting_wifi_channel_ly);

                final SettingsStore instance = SettingsStore.getInstance(null);
                // Each switch writes its value both to the field the app reads and to its
                // preference.
                Switch infoSwitch = (Switch) settingView.findViewById(R.id.setting_switch);
                infoSwitch.setChecked(showInformation);
                infoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        showInformation = b;
                        setInformationVisible(b);
                        SharedPreferences.Editor edit = instance.prefs.edit();
                        edit.putBoolean("SHOW_INFORMATION", b);
                        edit.commit();
                    }
                });

                Switch magnifySwitch = (Switch) settingView.findViewById(R.id.setting_measure_magnify);
                magnifySwitch.setChecked(MyApplication.isReady());
                magnifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        MyApplication.isReady = b;
                        SharedPreferences.Editor edit = instance.prefs.edit();
                        edit.putBoolean("MEASURE_MAGNIFY", b);
                        edit.commit();
                    }
                });

                Switch saveImageBtn = (Switch) settingView.findViewById(R.id.freeze_save_image);
                saveImageBtn.setChecked(DeviceSettings.isFreezeSaveImage());
                saveImageBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        DeviceSettings.freezeSaveImage = b;
                        SharedPreferences.Editor edit = SettingsStore.getInstance(null).prefs.edit();
                        edit.putBoolean("FREEZE_SAVE_IMAGE", b);
                        edit.commit();
                    }
                });

                Switch saveVideoBtn = (Switch) settingView.findViewById(R.id.freeze_save_video);
                saveVideoBtn.setChecked(DeviceSettings.isFreezeSaveVideo());
                saveVideoBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        DeviceSettings.freezeSaveVideo = b;
                        SharedPreferences.Editor edit = SettingsStore.getInstance(null).prefs.edit();
                        edit.putBoolean("FREEZE_SAVE_VIDEO", b);
                        edit.commit();
                    }
                });

                // The Wi-Fi channel wheel is filled only when connected.
                if (connected) {
                    // starts as the current channel; when the list holds 5G rows it becomes the channel's 1-based list position
                    int position = DeviceSettings.getChannel();
                    selectedChannel = position;
                    final List<String> channelList = new ArrayList<String>();
                    boolean is5G = DeviceSettings.is5G();
                    // Row order: the optional 5G channel 36, then eight 5G rows when is5G, then
                    // 2.4G channels 1 to 13.
                    if (DeviceSettings.hasChannel36()) {
                        channelList.add(new String("5G CHANNEL 36"));
                    }
                    if (is5G) {
                        channelList.add(new String("5G CHANNEL 40"));
                        channelList.add(new String("5G CHANNEL 44"));
                        channelList.add(new String("5G CHANNEL 48"));
                        channelList.add(new String("5G CHANNEL 149"));
                        channelList.add(new String("5G CHANNEL 153"));
                        channelList.add(new String("5G CHANNEL 157"));
                        channelList.add(new String("5G CHANNEL 161"));
                        channelList.add(new String("5G CHANNEL 165"));
                    }
                    for (int i = 1; i <= 13; i++) {
                        channelList.add(new String("2.4G CHANNEL " + i));
                    }

                    // When 5G rows exist, position becomes the 1-based row whose last word equals
                    // the channel; otherwise a 2.4G channel n is row n already. Example: row 36
                    // present, is5G and channel 149 give row 5, initial index 4; without 5G rows
                    // channel 6 gives initial index 5.
                    if (is5G || DeviceSettings.hasChannel36()) {
                        for (int i = 0; i < channelList.size(); i++) {
                            String str = channelList.get(i);
                            if (str.substring(str.lastIndexOf(" ") + 1).equals("" + position)) {
                                position = i + 1;
                                break;
                            }
                        }
                    }

                    loopView.setListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // The picked row's number after "CHANNEL " becomes selectedChannel; it
                            // is applied only by the select button.
                            String str = channelList.get(index);
                            String channelStr = str.substring(str.indexOf("CHANNEL ") + 8);
                            selectedChannel = Integer.parseInt(channelStr);
                        }
                    });
                    loopView.setItems(channelList);
                    loopView.setTextSize(18.0F);
                    loopView.refresh();
                    loopView.setChannelMode(is5G, position);
                    loopView.setInitPosition(position - 1);
                }
                return;
            }
            case R.id.main_btn_vessel_flow: // vessel flow
                // Vessel flow needs a connected probe. For the vessel-flow family with 8 PRF steps
                // a current PRF below 4 turns it on and any other turns it off; every other probe
                // just cycles the PW PRF.
                if (connected) {
                    String preset = ProbeStore.getInstance(null).getProbeFamily(DeviceSettings.getProbeName());
                    boolean enableVesselFlow;
                    if (preset.equals("VesselFlow")) {
                        if (DeviceSettings.getPwPrfCount() == 8) {
                            if (DeviceSettings.getPwPrf() < 4) {
                                DeviceSettings.setVesselFlow(true);
                                // The PW viewer (current or wrapped) recomputes its vessel flow
                                // points. Other viewers are left alone.
                                if (ScanController.getInstance() instanceof PwExViewer) {
                                    ((PwExViewer) ScanController.getInstance()).refresh();
                                } else if (ScanController.getInstance() instanceof WrapperMode) {
                                    WrapperMode wrapper = (WrapperMode) ScanController.getInstance();
                                    if (wrapper.activeViewer instanceof PwExViewer) {
                                        ((PwExViewer) wrapper.activeViewer).refresh();
                                    }
                                }
                                // Turning on takes bd_PRF_flow from the probe's default profile, 6
                                // when the key is missing, and switches harmonic on.
                                JSONObject defaultParam = ProbeStore.getInstance(null).getProbeConfig(DeviceSettings.getProbeName(), preset);
                                int prf = 6;
                                try {
                                    prf = Integer.parseInt(defaultParam.getString("bd_PRF_flow"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                DeviceSettings.setPwPrf(prf);
                                DeviceSettings.setHarmonic(true);
                                enableVesselFlow = true;
                            } else {
                                DeviceSettings.setVesselFlow(false);
                                // Turning off takes bd_PRF, 3 when missing, and caps it at 3.
                                // Example: bd_PRF 5 becomes 3.
                                JSONObject defaultParam = ProbeStore.getInstance(null).getProbeConfig(DeviceSettings.getProbeName(), preset);
                                int prf;
                                try {
                                    prf = Integer.parseInt(defaultParam.getString("bd_PRF"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    prf = 3;
                                }
                                if (prf > 3) {
                                    prf = 3;
                                }
                                DeviceSettings.setPwPrf(prf);
                                enableVesselFlow = false;
                            }
                        } else {
                            // With another PRF count the PRF cycles through that count, and vessel
                            // flow shows off.
                            DeviceSettings.setPwPrf((DeviceSettings.getPwPrf() + 1) % DeviceSettings.getPwPrfCount());
                            enableVesselFlow = false;
                        }
                    } else {
                        DeviceSettings.setPwPrf((DeviceSettings.getPwPrf() + 1) % 4);
                        enableVesselFlow = false;
                    }
                    colorStatusText.setText(getResources().getString(enableVesselFlow ? R.string.on : R.string.off));
                }
                return;
            case R.id.select_dicom1:
                // The three tab buttons each show one section and grey only the chosen tab.
                dcm1Layout.setVisibility(View.VISIBLE);
                dcm2Layout.setVisibility(View.GONE);
                mwlLayout.setVisibility(View.GONE);
                selectDicom1Tab.setBackgroundResource(R.drawable.gray_shape);
                selectDicom2Tab.setBackground(null);
                selectWorkListTab.setBackground(null);
                return;
            case R.id.select_dicom2:
                dcm1Layout.setVisibility(View.GONE);
                dcm2Layout.setVisibility(View.VISIBLE);
                mwlLayout.setVisibility(View.GONE);
                selectDicom1Tab.setBackground(null);
                selectDicom2Tab.setBackgroundResource(R.drawable.gray_shape);
                selectWorkListTab.setBackground(null);
                return;
            case R.id.select_work_list:
                dcm1Layout.setVisibility(View.GONE);
                dcm2Layout.setVisibility(View.GONE);
                mwlLayout.setVisibility(View.VISIBLE);
                selectDicom1Tab.setBackground(null);
                selectDicom2Tab.setBackground(null);
                selectWorkListTab.setBackgroundResource(R.drawable.gray_shape);
                return;
            case R.id.setting_dcm_tx: { // DICOM and work list server settings
                // The settings popup closes before the server settings popup opens.
                if (confirmPopup != null) {
                    confirmPopup.dismiss();
                    confirmPopup = null;
                }
                dcmSettingsView = View.inflate(this, R.layout.dcm_mwl_ip_view, null);
                dcmMwlPopup = new PopupWindow(dcmSettingsView, (int) (MyApplication.getDensity() * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Soft-input and input-method modes are set for typing in this focusable popup.
                dcmMwlPopup.setSoftInputMode(32);
                dcmMwlPopup.setInputMethodMode(1);
                dcmMwlPopup.setTouchable(true);
                dcmMwlPopup.setBackgroundDrawable(new BitmapDrawable());
                dcmMwlPopup.setOutsideTouchable(true);
                // Same touch rule as the DICOM popup: outside touches are consumed and may bring
                // up the keyboard for the AE title field.
                dcmMwlPopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int[] loc = new int[2];
                        dcmSettingsView.getLocationInWindow(loc);
                        // touches inside the popup are handled normally
                        if (!(event.getX() < loc[0] || event.getX() > loc[0] + dcmSettingsView.getWidth()
                                || event.getY() < loc[1] || event.getY() > loc[1] + dcmSettingsView.getHeight())) {
                            return false;
                        }
                        if (ViewUtils.isInsideView(MainActivity.this, dcmSettingsView)) {
                            ViewUtils.showKeyboard(dcm1AeTitleInput, MainActivity.this);
                        }
                        return true;
                    }
                });
                dcmMwlPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                // On close every field is saved to its preference and to QueryParams, which the
                // ping, upload and query code read; a still-running ping's loading popup is
                // removed and pinging cleared, so a new request can start.
                dcmMwlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        String dcm1AeTitle = dcm1AeTitleInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "DCM1_THE_AE_TITLE", dcm1AeTitle);
                        QueryParams.dcm1AeTitle = dcm1AeTitle;
                        String dcm1Hospital = dcm1HospitalInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "DCM1_HOSPITAL", dcm1Hospital);
                        QueryParams.dcm1Hospital = dcm1Hospital;
                        String dcm1Ip = dcm1ServiceInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "DCM1_IP", dcm1Ip);
                        QueryParams.dcm1Ip = dcm1Ip;
                        String dcm1Physician = dcm1PhysicianInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "DCM1_PHYSICIAN", dcm1Physician);
                        QueryParams.dcm1Physician = dcm1Physician;
                        String dcm2AeTitle = dcm2AeTitleInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "DCM2_AE_TITLE", dcm2AeTitle);
                        QueryParams.dcm2AeTitle = dcm2AeTitle;
                        String dcm2Ip = dcm2IpInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "DCM2_IP", dcm2Ip);
                        QueryParams.dcm2Ip = dcm2Ip;
                        String dcm2Port = dcm2PortInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "DCM2_PORT", dcm2Port);
                        QueryParams.dcm2Port = dcm2Port;
                        String mwlAeTitle = mwlAeTitleInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "MWL_AE_TITLE", mwlAeTitle);
                        QueryParams.mwlAeTitle = mwlAeTitle;
                        String mwlIp = mwlIpInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "MWL_IP", mwlIp);
                        QueryParams.mwlIp = mwlIp;
                        String mwlPort = mwlPortInput.getText().toString();
                        ViewUtils.putStringPref(SettingsStore.getInstance(null).prefs, "MWL_PORT", mwlPort);
                        QueryParams.mwlPort = mwlPort;
                        if (loadingPopup != null && loadingPopup.isShowing()) {
                            loadingPopup.dismiss();
                            loadingPopup = null;
                            pinging = false;
                        }
                    }
                });
                dcmSettingsView.findViewById(R.id.dcm_mwl_close).setOnClickListener(this);
                (selectDicom1Tab = (TextView) dcmSettingsView.findViewById(R.id.select_dicom1)).setOnClickListener(this);
                (selectDicom2Tab = (TextView) dcmSettingsView.findViewById(R.id.select_dicom2)).setOnClickListener(this);
                (selectWorkListTab = (TextView) dcmSettingsView.findViewById(R.id.select_work_list)).setOnClickListener(this);
                dcm1Layout = (LinearLayout) dcmSettingsView.findViewById(R.id.dcm1_ly);
                dcm2Layout = (LinearLayout) dcmSettingsView.findViewById(R.id.dcm2_ly);
                mwlLayout = (LinearLayout) dcmSettingsView.findViewById(R.id.mwl_ly);
                dcm1AeTitleInput = (EditText) dcmSettingsView.findViewById(R.id.et_dcm1_ae_title);
                dcm1HospitalInput = (EditText) dcmSettingsView.findViewById(R.id.et_dcm1_hospital);
                dcm1ServiceInput = (EditText) dcmSettingsView.findViewById(R.id.et_dcm1_service);
                dcm1PhysicianInput = (EditText) dcmSettingsView.findViewById(R.id.et_dcm1_physician);
                dcm1AeTitleInput.setText(QueryParams.getDcm1AeTitle());
                dcm1HospitalInput.setText(QueryParams.getDcm1Hospital());
                dcm1ServiceInput.setText(QueryParams.getDcm1Ip());
                dcm1PhysicianInput.setText(QueryParams.getDcm1Physician());
                dcm2AeTitleInput = (EditText) dcmSettingsView.findViewById(R.id.et_dcm2_ae_title);
                (dcm2IpInput = (EditText) dcmSettingsView.findViewById(R.id.et_dcm2_ip)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // flag an invalid IPv4 address for two seconds
                        if (!hasFocus && !Pattern.matches("^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)($|(?!\\.$)\\.)){4}$",
                                dcm2IpInput.getText().toString())) {
                            dcm2IpInput.setBackgroundResource(R.drawable.edittext_pink_background);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dcm2IpInput.setBackgroundResource(R.drawable.edittext_background);
                                }
                            }, 2000L);
                        }
                    }
                });
                dcm2PortInput = (EditText) dcmSettingsView.findViewById(R.id.et_dcm2_port);
                dcm2AeTitleInput.setText(QueryParams.getDcm2AeTitle());
                dcm2IpInput.setText(QueryParams.getDcm2Ip());
                dcm2PortInput.setText(QueryParams.getDcm2Port());
                // DCM2_DELETE decides whether sent files are recorded, so that the local list
                // hides them.
                Switch deleteSwitch = (Switch) dcmSettingsView.findViewById(R.id.dcm_delete_switch);
                deleteSwitch.setChecked(QueryParams.isDcm2Delete());
                deleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        SharedPreferences.Editor editor = SettingsStore.getInstance(null).prefs.edit();
                        editor.putBoolean("DCM2_DELETE", checked);
                        editor.commit();
                        QueryParams.dcm2Delete = checked;
                    }
                });
                mwlAeTitleInput = (EditText) dcmSettingsView.findViewById(R.id.et_mwl_ae_title);
                mwlIpInput = (EditText) dcmSettingsView.findViewById(R.id.et_mwl_ip);
                mwlPortInput = (EditText) dcmSettingsView.findViewById(R.id.et_mwl_port);
                mwlAeTitleInput.setText(QueryParams.getMwlAeTitle());
                mwlIpInput.setText(QueryParams.getMwlIp());
                // Same address check for the work-list IP.
                mwlIpInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // flag an invalid IPv4 address for two seconds
                        if (!hasFocus && !Pattern.matches("^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)($|(?!\\.$)\\.)){4}$",
                                mwlIpInput.getText().toString())) {
                            mwlIpInput.setBackgroundResource(R.drawable.edittext_pink_background);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mwlIpInput.setBackgroundResource(R.drawable.edittext_background);
                                }
                            }, 2000L);
                        }
                    }
                });
                mwlPortInput.setText(QueryParams.getMwlPort());
                // The ping buttons use the typed IPs, not the saved ones.
                dcmSettingsView.findViewById(R.id.dcm2_ping).setOnClickListener(this);
                dcmSettingsView.findViewById(R.id.mwl_ping).setOnClickListener(this);
                return;
            }
            default:
                return;
        }
        // only the measure tools reach this point
        measurePopup.dismiss();
        measurePopup = null;
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Maps the TGC slider to index 0 to 7 and sends the new value; it runs for user drags and
        // for setProgress calls alike, and any other seekbar is ignored.
        int index;
        switch (seekBar.getId()){
            case com.valdavan.uimage.R.id.pop_right_seekbar1:
                index=0;
                break;
            case com.valdavan.uimage.R.id.pop_right_seekbar2:
                index=1;
                break;
            case com.valdavan.uimage.R.id.pop_right_seekbar3:
                index=2;
                break;
            case com.valdavan.uimage.R.id.pop_right_seekbar4:
                index=3;
                break;
            case com.valdavan.uimage.R.id.pop_right_seekbar5:
                index=4;
                break;
            case com.valdavan.uimage.R.id.pop_right_seekbar6:
                index=5;
                break;
            case com.valdavan.uimage.R.id.pop_right_seekbar7:
                index=6;
                break;
            case com.valdavan.uimage.R.id.pop_right_seekbar8:
                index=7;
                break;
            default:
                return;
        }
        DeviceSettings.setGainAt(progress,index);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


	public static void refreshDataLabels(MainActivity activity, RequestContext configData) {
		// Fills the dynamic range, enhance, focus and harmonic labels only when the frame has
		// enabled b_data; the focus value comes from DeviceSettings rather than the frame.
		BData mWrapper = (BData)configData.attributes.get("b_data");
		if(mWrapper!=null && mWrapper.enabled){
			activity.depthText2.setText("" + mWrapper.dynamicRange);
			activity.enhLabel.setText("" + mWrapper.enhance);
			activity.focusLabel.setText("" + DeviceSettings.getFocus());
			boolean harmonicEnabled = mWrapper.harmonic;
			activity.harmonicLabel.setText(harmonicEnabled?"ON":"OFF");
		}
	}


	public static void applyItem(MainActivity activity, SessionState image, int mode, int position, int count, boolean isOpen) {
		// Shows one frame: picks the viewer for its data, hands the frame over, and updates the
		// panels, MI/TIS label and date. Live frames pass mode 1 and cine playback mode 2;
		// position and count go to setFrameCount. The previous viewer is kept to detect a change
		// at the end.
		ScanController lastOne = activity.measureController;

		RequestContext config = image.config;

		BData bData = (BData)config.attributes.get("b_data");

		FrameData2 colorData = (FrameData2)config.attributes.get("color_data");
		PowerData powerData = (PowerData)config.attributes.get("power_data");
		ConfigData pwData = (ConfigData)config.attributes.get("pw_data");

		ExtendedConfig newConfig = null;
		int highRange = 0;

		// Viewer choice, first match wins: live mode, M-mode snapshot, probe-changed colour
		// Doppler, PW, colour, plain B, then power.
		if(DeviceSettings.liveMode)
		{
			activity.measureController = WrapperMode.getInstance(activity,null);
		}else if(config instanceof SnapshotFrame){
			activity.measureController = DopplerViewer.getInstance(activity,false,false);

		} else if(DeviceSettings.probeChanged){
			// With the probe-changed flag the PW audio is fed first and colour or power data is
			// cached; caching also drops pwData for this frame, so the merged config takes PW data
			// only from frames without colour or power. Example: a colour frame, then a PW-only
			// frame, gives a config with the cached colour plus the new PW data.
			if(pwData!=null)//切换至频谱
			{
				AudioPlayer audioPlayer = AudioPlayer.instance;
				// The audio is reset when it is to stay closed; enabled follows isOpen before the
				// packet is played.
				if(!isOpen){
					audioPlayer.reset();
				}
				audioPlayer.enabled = isOpen;
				AudioPlayer.instance.onPacket(config);
			}
			if(colorData!=null)//切换至彩像
			{
				activity.colorData = colorData;activity.powerData = null;pwData = null;
			}
			else if(powerData!=null)//切换至能像
			{
				activity.powerData = powerData;activity.colorData = null;pwData = null;
			}
			// combine the cached color or power data and the pw data into one config
			newConfig = new ExtendedConfig(config);
			if(activity.colorData !=null){newConfig.colorData = activity.colorData;}
			else if(activity.powerData !=null){newConfig.powerData = activity.powerData;}
			if(pwData !=null){newConfig.pwData = pwData;}
			activity.measureController = ColorDopplerViewer.getInstance(activity,false,false);
		}
		else if(pwData!=null)
		{
			AudioPlayer audioPlayer = AudioPlayer.instance;
			if(!isOpen){
				audioPlayer.reset();
			}
			audioPlayer.enabled = isOpen;
			AudioPlayer.instance.onPacket(config);
			// PW data picks PwViewer when enabled and PwExViewer otherwise.
			activity.measureController = pwData.enabled ? PwViewer.getInstance(activity,false,false) : PwExViewer.getInstance(activity,false,false);
		}
		else if(colorData!=null)
		{
			// Colour data that is not enabled uses ColorViewer and is cached only when the probe
			// supports the combined mode; enabled colour uses ColorExViewer.
			if(!colorData.enabled){
				activity.measureController = ColorViewer.getInstance(activity,false,false);
				if(DeviceSettings.probeSupported){
					activity.colorData = colorData;activity.powerData = null;
				}
			}else{
				activity.measureController = ColorExViewer.getInstance(activity,false,false);
			}
		}
		else if(powerData==null)
		{
			// Without colour, power or PW data, b_data's enabled flag picks the enhanced or the
			// plain B viewer.
			activity.measureController = bData.enabled ? GeneralEnhanceViewer.getInstance(activity,false,false) : GeneralViewer.getInstance(activity,false,false);
		}
		else if(!powerData.enabled)
		{
			// Power data follows the same rule as colour data.
			activity.measureController = ColorViewer.getInstance(activity,false,false);
			if(DeviceSettings.probeSupported){
				activity.powerData = powerData;activity.colorData = null;
			}
		}
		else
		{
			activity.measureController = ColorExViewer.getInstance(activity,false,false);
		}

		ScanController measureController = activity.measureController;
		if(measureController!=null){
			// The chosen viewer is attached to the image area before any configuration.
			ScanController.attachView(activity.rootLayout,measureController);
			if(DeviceSettings.probeChanged){
				// The merged config replaces the session's own, so the history entry keeps it.
				if(newConfig!=null){
					image.config = newConfig;
				}
			}
			activity.measureController.applyConfig(image);
			activity.measureController.setHandler(activity.handler);

			//设置封面文字
			activity.measureController.onSettingsChanged(image.settings);

			activity.measureController.setFrameCount(position,count);
			activity.measureController.setMode(mode);
			//控制面板
			if(activity.measureController.hasColorMap()){
				activity.contentPanel.setVisibility(View.GONE);
				activity.bottomNullView.setVisibility(View.VISIBLE);
			}else{
				activity.contentPanel.setVisibility(View.VISIBLE);
				activity.bottomNullView.setVisibility(View.GONE);
			}
		}
		if(activity.showOutputIndices){
			// MI and TIS come from currentImage, the newest live frame, not from the frame shown;
			// with no b_data there the label keeps its text.
			if(currentImage!=null){
				BData dCtrl = (BData) currentImage.config.attributes.get("b_data");
				if(dCtrl!=null){
					DeviceSettings.Mode currentMode = DeviceSettings.getMode();
					boolean harmonic = dCtrl.harmonic;
					float attr = dCtrl.attr;
					boolean enabled = dCtrl.enabled;
					// High range when DeviceSettings says so, or when attr lies strictly between 5
					// and 15.
					if(DeviceSettings.isHighRange()||(attr>5.0F&&attr<15.0F)){
						highRange = 1;
					}
					// Defaults MI 0.6, TIS 0.1. PW: MI 0.3 in high range. Color/PDI: MI 0.7 high
					// or 0.9, TIS 1.0. Other modes: MI 0.7 in high range; with b_data enabled and
					// harmonic, MI 0.9 high or 0.7, TIS 0.2 high. Example: B mode, attr 8,
					// harmonic enabled gives MI 0.9 and TIS 0.2.
					float mi = 0.6F;float tis = 0.1F;
					if(currentMode==DeviceSettings.Mode.PW){
						if(highRange!=0){
							mi = 0.3F;
						}
					}else if(currentMode!=DeviceSettings.Mode.Color&&currentMode!=DeviceSettings.Mode.PDI){
						if(highRange!=0){
							mi = 0.7F;
						}
						if(enabled && harmonic){
							mi = highRange!=0 ?0.9F:0.7F;
							if(highRange!=0){
								tis = 0.2F;
							}
						}

					}else{
						mi = highRange!=0 ?0.7F:0.9F;
						tis = 1.0F;
					}
					String text = activity.getResources().getString(R.string.mi) + mi + "  " + activity.getResources().getString(R.string.tis) + tis;
					activity.frameLabel.setText(text);
				}
			}else{
				activity.frameLabel.setText("");
			}
		}else{
			activity.frameLabel.setText("");
		}

		//更新检查时间
		Date date = config.timestamp;
		// The frame's timestamp is shown as yy-MM-dd HH:mm; a frame without one keeps the old
		// text.
		if(date!=null){
			SimpleDateFormat simpleDate = new SimpleDateFormat("yy-MM-dd HH:mm");
			activity.dateText.setText(simpleDate.format(date));
		}

		// A new viewer drops the whole history, including a frame onFrameReceived has just added,
		// and redraws the controls and turntable.
		if(lastOne!=activity.measureController){
			activity.frameHistory.clear();
			activity.updateControlStates();
			activity.turntable.invalidate();
		}
	}


	// shows the information bar and (re)starts the timer that hides it again
	public static void showInformationBriefly(MainActivity activity, boolean skip) {
		// skip true does nothing. A running timer only has its count reset, so the bar stays about
		// two seconds more; otherwise a new HideInfoTimer starts.
		if(!skip){
			activity.setInformationVisible(true);
			Thread thread = activity.hideInfoTimer;
			if(thread!=null && thread.isAlive()){
				activity.hideInfoTimer.elapsedTicks = 0;
			}else{
				(activity.hideInfoTimer = activity.new HideInfoTimer()).start();
			}
		}
	}


    public static void applyPreset(MainActivity activity, String examType) {
        // Loads the stored preset for the model and exam; a null preset changes nothing. In
        // simulated mode each present key is parsed into DeviceSettings; otherwise the camera
        // session takes the whole JSON and the cardiac mode or probe head is set.
        JSONObject preset = ProbeStore.getInstance(null).getProfile(DeviceSettings.getModelName(), examType);
        if (preset != null) {
            if (DeviceSettings.simulated) {
                // All keys share one try, so a JSONException stops the keys after it. Values are
                // read as strings and parsed as integers.
                try {
                    if (!preset.isNull("gain")) {
                        DeviceSettings.setGain(Integer.parseInt(preset.getString("gain")));
                    }
                    if (!preset.isNull("zoom")) {
                        DeviceSettings.setZoom(Integer.parseInt(preset.getString("zoom")));
                    }
                    if (!preset.isNull("harmonic")) {
                        // Harmonic is on only for the value 1.
                        DeviceSettings.setHarmonic(Integer.parseInt(preset.getString("harmonic")) == 1);
                    }
                    if (!preset.isNull("dr")) {
                        DeviceSettings.setDynamicRange(Integer.parseInt(preset.getString("dr")));
                    }
                    if (!preset.isNull("enhance")) {
                        DeviceSettings.setEnhance(Integer.parseInt(preset.getString("enhance")));
                    }
                    if (!preset.isNull("focus")) {
                        DeviceSettings.setFocus(Integer.parseInt(preset.getString("focus")));
                    }
                    if (!preset.isNull("ENH_VGAIN_0")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_0")), 0);
                    }
                    if (!preset.isNull("ENH_VGAIN_1")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_1")), 1);
                    }
                    if (!preset.isNull("ENH_VGAIN_2")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_2")), 2);
                    }
                    if (!preset.isNull("ENH_VGAIN_3")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_3")), 3);
                    }
                    if (!preset.isNull("ENH_VGAIN_4")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_4")), 4);
                    }
                    if (!preset.isNull("ENH_VGAIN_5")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_5")), 5);
                    }
                    if (!preset.isNull("ENH_VGAIN_6")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_6")), 6);
                    }
                    if (!preset.isNull("ENH_VGAIN_7")) {
                        DeviceSettings.setEnhanceGain(Integer.parseInt(preset.getString("ENH_VGAIN_7")), 7);
                    }
                    if (!preset.isNull("enablePA")) {
                        // The three PA keys act on the build_in_pa component only when it exists.
                        CompoundChannel powerAngio = (CompoundChannel) DeviceSettings.components.find("build_in_pa");
                        if (powerAngio != null) {
                            if (preset.getInt("enablePA") == 1) {
                                powerAngio.setActive(true);
                            } else {
                                powerAngio.setActive(false);
                            }
                        }
                    }
                    if (!preset.isNull("bc_darkPassFilter")) {
                        CompoundChannel powerAngio = (CompoundChannel) DeviceSettings.components.find("build_in_pa");
                        if (powerAngio != null) {
                            if (Integer.parseInt(preset.getString("bc_darkPassFilter")) == 1) {
                                powerAngio.setPreamp(true, -1);
                            } else {
                                powerAngio.setPreamp(false, -1);
                            }
                        }
                    }
                    if (!preset.isNull("bc_simplify")) {
                        CompoundChannel powerAngio = (CompoundChannel) DeviceSettings.components.find("build_in_pa");
                        if (powerAngio != null) {
                            if (Integer.parseInt(preset.getString("bc_simplify")) == 1) {
                                powerAngio.setPreampEnabled(true);
                            } else {
                                powerAngio.setPreampEnabled(false);
                            }
                        }
                    }
                    if (!preset.isNull("bc_PRF")) {
                        DeviceSettings.setColorPrf(Integer.parseInt(preset.getString("bc_PRF")));
                    }
                    if (!preset.isNull("bd_PRF")) {
                        DeviceSettings.setDopplerPrf(Integer.parseInt(preset.getString("bd_PRF")));
                    }
                    if (!preset.isNull("bc_WF")) {
                        DeviceSettings.setColorWallFilter(Integer.parseInt(preset.getString("bc_WF")));
                    }
                    if (!preset.isNull("COLOR_BC_VOLUME") && !preset.isNull("COLOR_BC_START_POINT")) {
                        int volume = Integer.parseInt(preset.getString("COLOR_BC_VOLUME"));
                        int startPoint = Integer.parseInt(preset.getString("COLOR_BC_START_POINT"));
                        // Colour depth range from start to start plus volume. Example: start 10
                        // and volume 40 give 10 to 50.
                        DeviceSettings.setColorDepthRange(startPoint, volume + startPoint, false);
                    }
                    if (!preset.isNull("bc_gain")) {
                        DeviceSettings.setColorGain(Integer.parseInt(preset.getString("bc_gain")));
                    }
                    if (!preset.isNull("COLOR_BC_LINE_START") && !preset.isNull("COLOR_BC_LINE_END")) {
                        ColorQuadrangleParam colorBox = (ColorQuadrangleParam) DeviceSettings.components.find("color_power_quadrangle");
                        if (colorBox != null) {
                            int lineStart = Integer.parseInt(preset.getString("COLOR_BC_LINE_START"));
                            int lineEnd = Integer.parseInt(preset.getString("COLOR_BC_LINE_END"));
                            // Example: maxWidth 64 gives maxSpan 62; start 10 and end 100 span 90,
                            // over 62, so the end becomes 10 + 62 - 1 = 71. Without the box the
                            // range is skipped.
                            int maxSpan = colorBox.maxWidth - 2;
                            // Limit the line range to the width the color box allows
                            DeviceSettings.setColorLineRange(lineStart, lineEnd - lineStart > maxSpan ? maxSpan + lineStart - 1 : lineEnd, false);
                        }
                    }
                    if (!preset.isNull("COLOR_BC_STEER_INDEX")) {
                        DeviceSettings.setColorSteer(Integer.parseInt(preset.getString("COLOR_BC_STEER_INDEX")));
                    }
                    if (!preset.isNull("COLOR_BD_STEER_INDEX")) {
                        DeviceSettings.setDopplerSteer(Integer.parseInt(preset.getString("COLOR_BD_STEER_INDEX")));
                    }
                    if (!preset.isNull("COLOR_BD_START_POINT")) {
                        DeviceSettings.setDopplerStartPoint(Integer.parseInt(preset.getString("COLOR_BD_START_POINT")));
                    }
                    if (!preset.isNull("COLOR_BD_LINE_POS")) {
                        DeviceSettings.setDopplerLinePosition(Integer.parseInt(preset.getString("COLOR_BD_LINE_POS")));
                    }
                    if (!preset.isNull("COLOR_BD_GAIN")) {
                        DeviceSettings.setDopplerGain(Integer.parseInt(preset.getString("COLOR_BD_GAIN")));
                    }
                    if (!preset.isNull("bd_angle")) {
                        DeviceSettings.setDopplerAngle(Integer.parseInt(preset.getString("bd_angle")));
                    }
                    if (!preset.isNull("COLOR_BD_VOLUME_INDEX")) {
                        DeviceSettings.setDopplerVolume(Integer.parseInt(preset.getString("COLOR_BD_VOLUME_INDEX")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CameraCallback camera = CameraCallback.getInstance(null);
                // The session takes the whole preset first. The cardiac handling below only
                // adjusts it afterwards.
                camera.session.loadFromJson(preset);
                String model = DeviceSettings.getModelName();
                // Models starting with KX-1CT or UX-1C skip this block. For the others, a probe
                // without cardiac support returns here and leaves ScanController.cardiacMode
                // unchanged.
                if (!model.startsWith("KX-1CT") && !model.startsWith("UX-1C")) {
                    boolean equals = examType.equals("cardiac");
                    if (!camera.isCardiacSupported()) {
                        return;
                    }
                    ScanController.cardiacMode = equals;
                    camera.setCardiac(equals);
                } else {
                    // KX-1CT and UX-1C carry two heads. Only "Line" selects the linear head (1).
                    // Any other probeType string leaves the head as the preset set it. Only a
                    // missing or null key goes back to the first head (0).
                    if (!preset.isNull("probeType")) {
                        String string;
                        try {
                            string = preset.getString("probeType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            string = null;
                        }
                        if (string != null && string.equals("Line")) {
                            CameraCallback.getInstance(null).selectHead(1);
                        }
                    } else {
                        CameraCallback.getInstance(null).selectHead(0);
                    }
                    camera.setCardiac(examType.equals("cardiac"));
                }
            }
        }
    }


    /** Saves the current screen as JPEG and DICOM and stores a record with a thumbnail. */
    public static void saveImage(MainActivity activity) {
        // Below API level 29 write permission is needed first; without it both storage permissions
        // are requested with code 101 and nothing is saved this time.
        if (Build.VERSION.SDK_INT < 29
                && !DbConverter.hasPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            StringBuilder builder;
            String suffix;
            // File name: timestamp, patient code, name and remark joined with underscores, then
            // ".jpg"; with no patient only the timestamp. loadDicomFiles later splits the matching
            // .dcm name on underscores into these four parts for its filter.
            if (MainActivity.currentPatient != null) {
                builder = new StringBuilder();
                builder.append(format.format(new Date()));
                builder.append("_");
                builder.append(MainActivity.currentPatient.code);
                builder.append("_");
                builder.append(MainActivity.currentPatient.name);
                builder.append("_");
                suffix = MainActivity.currentPatient.remark;
            } else {
                builder = new StringBuilder();
                suffix = format.format(new Date());
            }
            String fileName = builder.append(suffix).append(".jpg").toString();
            Bitmap bitmap = BitmapUtils.captureView(captureLayout);
            String imagePath = BitmapUtils.saveBitmap(activity, bitmap, fileName);
            File dcmDir = new File(activity.getExternalFilesDir(null), "dcm");
            if (!dcmDir.exists()) {
                dcmDir.mkdirs();
            }
            // The .dcm name is the part before the first dot, so a dot in the patient fields
            // shortens it.
            String dcmName = fileName.substring(0, fileName.indexOf(".")) + ".dcm";
            File dcmFile = new File(dcmDir, dcmName);
            // The view's scale, divided by 10 below, is written as both physical deltas of the
            // region.
            float mmPerPixel = ScanController.getInstance().getView().getScale();
            String path = dcmFile.getPath();
            ExamRecord patient = MainActivity.currentPatient;
            ArrayList<Bitmap> list = new ArrayList<>();
            list.add(bitmap);
            File file = new File(path);
            DicomFile dicom = new DicomFile();
            Attributes attrs = dicom.attributes;
            VR vrPn = VR.PN;
            // Patient attributes come first, then new UIDs, institution, model, serial number and
            // software version; the tags are given as plain integers.
            attrs.setString(1048592, vrPn, patient.name);
            dicom.attributes.setString(1048608, VR.LO, patient.code);
            dicom.attributes.setDate(1048624, VR.DA, new Date[]{patient.startTime});
            String sexCode = patient.count == 1 ? "M" : "F";
            Attributes sexAttrs = dicom.attributes;
            VR vrCs = VR.CS;
            sexAttrs.setString(1048640, vrCs, sexCode);
            dicom.attributes.setString(524432, vrPn, patient.remark);
            dicom.attributes.setString(524368, VR.SH, patient.note);
            dicom.attributes.setString(524384, vrCs, patient.memo);
            dicom.attributes.setString(1572885, vrCs, patient.extra);
            dicom.putString(2097165, UIDUtils.createUID());
            dicom.putString(2097166, UIDUtils.createUID());
            dicom.putString(524312, UIDUtils.createUID());
            dicom.putString(524416, QueryParams.dcm1Hospital);
            dicom.putString(524400, "Example Medical");
            dicom.putString(528528, DeviceSettings.getModelName());
            dicom.putString(1576960, DeviceSettings.getSerialNumber());
            dicom.putString(1576992, "MY USG " + DbConverter.getVersionName(activity));
            // Ultrasound region with its pixel calibration
            Attributes region = new Attributes();
            VR vrUs = VR.US;
            region.setInt(1597458, vrUs, new int[]{1});
            region.setInt(1597460, vrUs, new int[]{1});
            VR vrUl = VR.UL;
            region.setInt(1597462, vrUl, new int[]{2});
            region.setInt(1597464, vrUl, new int[]{0});
            region.setInt(1597466, vrUl, new int[]{0});
            // The region's last column and row (RegionLocationMaxX1/MaxY1).
            region.setInt(1597468, vrUl, new int[]{bitmap.getWidth() - 1});
            region.setInt(1597470, vrUl, new int[]{bitmap.getHeight() - 1});
            VR vrSl = VR.SL;
            region.setInt(1597472, vrSl, new int[]{1});
            region.setInt(1597474, vrSl, new int[]{1});
            region.setInt(1597476, vrUs, new int[]{3});
            region.setInt(1597478, vrUs, new int[]{3});
            VR vrFd = VR.FD;
            region.setFloat(1597480, vrFd, new float[]{0.0F});
            region.setFloat(1597482, vrFd, new float[]{0.0F});
            float[] deltaX = new float[1];
            float delta = deltaX[0] = mmPerPixel / 10.0F;
            region.setFloat(1597484, vrFd, deltaX);
            region.setFloat(1597486, vrFd, new float[]{delta});
            // Frequency of the current probe and frequency index, times 1000 and truncated to an
            // int.
            region.setInt(1597488, vrUl, new int[]{(int) (DeviceSettings.getFrequency(DeviceSettings.getProbeId(), DeviceSettings.getFrequencyIndex()) * 1000.0F)});
            VR sequenceVr = ElementDictionary.vrOf(1597457, null);
            // The sequence element is created empty, then the region is added as its only item.
            dicom.attributes.setNull(1597457, sequenceVr);
            dicom.attributes.getSequence(1597457).add(region);
            try {
                // A failed save is only printed; the toast, broadcast and database record still
                // follow.
                dicom.save(list, file, DicomFile.defaultParams);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The scan request points at the .dcm path, not at the JPEG written by
            // BitmapUtils.saveImage.
            activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse(new StringBuilder("file://").append(file.getAbsolutePath()).toString())));
            Toast toast = Toast.makeText(activity, activity.getString(com.valdavan.uimage.R.string.success_complete), 0);
            toast.setGravity(17, 0, 0);
            toast.show();
            ExamRecord savedPatient = MainActivity.currentPatient;
            String patientId = savedPatient.code;
            String patientName = savedPatient.name;
            int sex = savedPatient.count;
            Date birthDate = savedPatient.startTime;
            Calendar instance = Calendar.getInstance();
            instance.setTime(birthDate);
            int birthYear = instance.get(1);
            instance.setTime(new Date());
            int age = instance.get(1) - birthYear;
            // Record: patient ID, name, sex, age as a calendar field difference, JPEG path, save
            // time in milliseconds, type 101 and a base64 thumbnail at 20% of each side.
            String time = new StringBuilder("").append(System.currentTimeMillis()).toString();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(0.2F, 0.2F);
            String thumbnail = BitmapUtils.toBase64(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false));
            SQLiteDatabase writableDatabase = DatabaseHolder.getInstance(null).helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", patientId);
            values.put("name", patientName);
            values.put("sex", Integer.valueOf(sex));
            values.put("age", Integer.valueOf(age));
            values.put("file_path", imagePath);
            values.put("time", time);
            values.put("login_type", Integer.valueOf(101));
            values.put("image_base64", thumbnail);
            writableDatabase.insert("save_data", null, values);
            // The database is closed after the one insert.
            writableDatabase.close();
        }
    }


    /** Shows a snapshot of the screen and starts recording the image area. */
    public static void startRecording(MainActivity activity) {
        // Same permission rule as saveImage, with request code 102.
        if (Build.VERSION.SDK_INT < 29 && !DbConverter.hasPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"}, 102);
        } else {
            Bitmap bitmap = BitmapUtils.captureView(captureLayout);
            // The snapshot covers the live image while encoding, and imageShown makes
            // onFrameReceived drop frames so the history stays fixed.
            activity.capturedImageView.setImageBitmap(bitmap);
            activity.capturedImageView.setVisibility(0);
            // The flag is set before updateControlStates so the UI reflects the recording state.
            activity.imageShown = true;
            activity.updateControlStates();
            ActivityHolder listener = activity.new ActivityHolder();
            VideoRecorder recorder;
            // VideoRecorder is a lazily created singleton, guarded by its class lock.
            synchronized (VideoRecorder.class) {
                if (VideoRecorder.instance == null) {
                    VideoRecorder.instance = new VideoRecorder();
                }
                recorder = VideoRecorder.instance;
            }
            recorder.activityHolder = listener;
            // Round the size to a multiple of 16
            int width = (activity.captureLayout.getWidth() + 8) / 16 * 16;
            int height = (activity.captureLayout.getHeight() + 8) / 16 * 16;
            // Encodes as many frames as the history holds at this moment, on the shared thread
            // pool.
            int size = activity.frameHistory.size();
            VideoRecorder.EncodeTask task = recorder.new EncodeTask();
            task.context = activity;
            task.frameCount = size;
            task.width = width;
            task.height = height;
            task.buffer = task.new FrameBuffer();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }


    public final void showMeasurePopup(ScanController controller) {
        // Opens the measure tool popup that fits the controller: the dual-view list, the PW list,
        // the M-mode list, or the general or obstetric B list. Rows are dp_30 high; the popup is
        // dp_80 wide on large screens and dp_120 on phones.
        int width = (int) (MyApplication.isLargeScreen ? getResources().getDimension(R.dimen.dp_80) : getResources().getDimension(R.dimen.dp_120));
        int height = (int) getResources().getDimension(R.dimen.dp_30);
        // A WrapperMode controller is replaced by its active viewer first.
        if (controller instanceof WrapperMode) {
            showMeasurePopup(((WrapperMode) controller).activeViewer);
            return;
        }
        String str = ProbeStore.getInstance(null).getProbeForModel(DeviceSettings.getModelName());
        // The dual-view list tests the static current controller, not the argument, and needs the
        // viewer to support dual measuring.
        if ((ScanController.instance instanceof WrapperMode) && controller.supportsDoubleMeasure()) {
            View inflate = getLayoutInflater().inflate(R.layout.measure_double_popupwindow, null, true);
            this.anchorView = inflate;
            this.measurePopup = new PopupWindow(inflate, width, height * 2, true);
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_length));
            this.anchorView.findViewById(R.id.measure_clear).setOnClickListener(this);

        } else if ((controller instanceof PwExViewer) || (controller instanceof PwViewer)) {
            View inflate2 = getLayoutInflater().inflate(R.layout.measure_pw_popupwindow, null, true);
            this.anchorView = inflate2;
            this.measurePopup = new PopupWindow(inflate2, width, height * 4, true);
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_pw_heart));
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_pw_sd));
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_pw_velocity));
            this.anchorView.findViewById(R.id.measure_pw_time).setOnClickListener(this);
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_pw_depth));
            this.anchorView.findViewById(R.id.measure_clear).setOnClickListener(this);
        } else if (controller instanceof DopplerViewer) {
            View inflate3 = getLayoutInflater().inflate(R.layout.measure_bm_popupwindow, null, true);
            this.anchorView = inflate3;
            this.measurePopup = new PopupWindow(inflate3, width, height * 5, true);
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_bm_height));
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_bm_heart));
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_bm_time));
            this.anchorView.findViewById(R.id.measure_bm_lvid).setOnClickListener(this);
            this.anchorView.findViewById(R.id.measure_bm_clear).setOnClickListener(this);
        } else {
            // The obstetric list is used only when the model's probe type is "obstetric".
            if (this.examNames == null || str == null || !str.equals("obstetric")) {
                View inflate4 = getLayoutInflater().inflate(R.layout.measure_popupwindow, null, true);
                this.anchorView = inflate4;
                this.measurePopup = new PopupWindow(inflate4, width, height * 5, true);
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_length));
                this.anchorView.findViewById(R.id.measure_length_ratio).setOnClickListener(this);
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_angle));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_area));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_trace));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_depth));
                this.anchorView.findViewById(R.id.measure_clear).setOnClickListener(this);
            } else {
                View inflate5 = getLayoutInflater().inflate(R.layout.measure_obstertic_popupwindow, null, true);
                this.anchorView = inflate5;
                this.measurePopup = new PopupWindow(inflate5, width, (int) (MyApplication.dipScale * 300.0f), true);
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_length));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_angle));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_area));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_trace));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_ga_crl));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_ga_bpd));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_ga_gs));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_ga_fl));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_ga_hc));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_ga_ac));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_depth));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_clear));
                ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_bpd_efw));
                this.anchorView.findViewById(R.id.measure_fl_efw).setOnClickListener(this);
            }
        }
        // Large screens place it at colorButtonLayout's x, centred vertically within a dp_140
        // band; phones centre it horizontally just above playLayout. Example on a phone: layout at
        // x 100, width 400, popup 240 wide gives x 180.
        if (MyApplication.isLargeScreen) {
            int[] iArr = new int[2];
            this.colorButtonLayout.getLocationInWindow(iArr);
            this.measurePopup.showAtLocation(this.rootLayout, 0, iArr[0], (int) (iArr[1] + ((getResources().getDimension(R.dimen.dp_140) - this.measurePopup.getHeight()) / 2.0f)));
        } else {
            int[] iArr2 = new int[2];
            this.playLayout.getLocationInWindow(iArr2);
            this.measurePopup.showAtLocation(this.rootLayout, 0, (int) (iArr2[0] + ((this.playLayout.getWidth() - this.measurePopup.getWidth()) / 2.0f)), iArr2[1] - this.measurePopup.getHeight());
        }
        // A touch on the popup content closes it; false lets the touch reach the tool button.
        this.anchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MainActivity.this.measurePopup != null && MainActivity.this.measurePopup.isShowing()) {
                    MainActivity.this.measurePopup.dismiss();
                    MainActivity.this.measurePopup = null;
                    return false;
                }
                return false;
            }
        });
    }


    public void setTimerRunning(boolean flag) {
        // true replaces any running TimeoutThread with a new one; false stops it. A stopped thread
        // exits within a second and sends nothing.
        if (flag) {
            TimeoutThread timeoutThread = this.timeoutThread;
            if (timeoutThread != null) {
                timeoutThread.running = false;
            }
            this.timeoutThread = new TimeoutThread();
            this.timeoutThread.start();
            return;
        }
        TimeoutThread timeoutThread2 = this.timeoutThread;
        if (timeoutThread2 != null) {
            timeoutThread2.running = false;
            this.timeoutThread = null;
        }
    }


    public final void updateControlStates() {
        // Sets the visibility and enabled state of every panel control from connected, frozen
        // (true while scanning), the mode, the probe and the history size; call it after any of
        // these change. PW mode is kept in a local for the comparisons.
        DeviceSettings.Mode mode = DeviceSettings.Mode.PW;
        // The turntable reacts while connected or while frames remain to review.
        if (this.connected || this.frameHistory.size() > 0) {
            this.turntable.setOnClick(true);
        } else {
            this.turntable.setOnClick(false);
        }
        // Scanning: the B controls show (the image enhance ones only when supported), annotate and
        // data table hide, and the zoom and gain areas show.
        if (this.frozen) {
            this.biopsyButton.setVisibility(View.VISIBLE);
            if (DeviceSettings.hasImageEnhance()) {
                this.biopsyRowLayout.setVisibility(View.VISIBLE);
                this.bottomBar.setVisibility(View.VISIBLE);
                this.focusButton.setVisibility(View.VISIBLE);
                this.controlLayout.setVisibility(View.VISIBLE);
                this.focusButton.setEnabled(true);
                this.focusButton.setAlpha(1.0f);
                this.controlLayout.setEnabled(true);
                this.controlLayout.setAlpha(1.0f);
            }
            this.annotateButton.setVisibility(8);
            this.controlLayout2.setVisibility(8);
            this.arrowIcon.setVisibility(View.VISIBLE);
            if (!DeviceSettings.frozen) {
                this.checkIcon.setVisibility(View.VISIBLE);
            }
            // Colour, PDI and PW modes show the colour row, block the biopsy button and focus, and
            // decide on harmonic and vessel flow.
            if (DeviceSettings.getMode() == DeviceSettings.Mode.Color || DeviceSettings.getMode() == DeviceSettings.Mode.PDI || DeviceSettings.getMode() == mode) {
                this.colorButtonLayout.setVisibility(View.VISIBLE);
                if (MyApplication.isLargeScreen) {
                    this.biopsyButton.setEnabled(false);
                    this.biopsyButton.setAlpha(0.5f);
                } else {
                    this.biopsyButton.setVisibility(View.INVISIBLE);
                }
                this.focusButton.setEnabled(false);
                this.focusButton.setAlpha(0.5f);
                if (DeviceSettings.isConvexProbe()) {
                    if (!DeviceSettings.isHarmonicEnabled()) {
                        this.controlLayout.setEnabled(false);
                        this.controlLayout.setAlpha(0.5f);
                    } else {
                        this.controlLayout.setEnabled(true);
                        this.controlLayout.setAlpha(1.0f);
                    }
                } else if (DeviceSettings.isDopplerProbe()) {
                    if (!DeviceSettings.isHarmonicEnabled()) {
                        this.controlLayout.setEnabled(false);
                        this.controlLayout.setAlpha(0.5f);
                    } else {
                        this.controlLayout.setEnabled(true);
                        this.controlLayout.setAlpha(1.0f);
                    }
                }
                // The vessel-flow button needs a viewer with scale, more than four PW PRF steps
                // and the vessel-flow probe type; its label follows DeviceSettings.mirrored.
                if (ScanController.instance.hasScale()) {
                    String probeForModel = ProbeStore.getInstance(null).getProbeForModel(DeviceSettings.getModelName());
                    if (DeviceSettings.getPwPrfCount() <= 4 || probeForModel == null || !probeForModel.equals("VesselFlow")) {
                        this.footerLayout.setVisibility(8);
                    } else {
                        this.footerLayout.setVisibility(View.VISIBLE);
                        if (DeviceSettings.mirrored) {
                            this.colorStatusText.setText(getResources().getString(R.string.on));
                        } else {
                            this.colorStatusText.setText(getResources().getString(R.string.off));
                        }
                    }
                } else {
                    this.footerLayout.setVisibility(8);
                }
                this.bLineButton.setVisibility(8);
            } else {
                this.colorButtonLayout.setVisibility(View.INVISIBLE);
                // M mode blocks biopsy; the other B modes allow it and show B-line only for the
                // lung probe type.
                if (DeviceSettings.getMode() == DeviceSettings.Mode.BM) {
                    if (MyApplication.isLargeScreen) {
                        this.biopsyButton.setEnabled(false);
                        this.biopsyButton.setAlpha(0.5f);
                    } else {
                        this.biopsyButton.setVisibility(View.INVISIBLE);
                    }
                    this.bLineButton.setVisibility(8);
                } else {
                    this.biopsyButton.setVisibility(View.VISIBLE);
                    this.biopsyButton.setEnabled(true);
                    this.biopsyButton.setAlpha(1.0f);
                    String probeForModel2 = ProbeStore.getInstance(null).getProbeForModel(DeviceSettings.getModelName());
                    if (probeForModel2 == null || !probeForModel2.equals("lung")) {
                        this.bLineButton.setVisibility(8);
                    } else {
                        this.bLineButton.setVisibility(View.VISIBLE);
                    }
                    if (USImageView.isOn) {
                        this.bLineLabel.setText(getResources().getString(R.string.on));
                    } else {
                        this.bLineLabel.setText(getResources().getString(R.string.off));
                    }
                }
            }
            this.playLayout.setVisibility(8);
            this.flipIcon.setEnabled(true);
            this.flipIcon.setAlpha(1.0f);
            // The fullscreen and mid-line buttons hide in dual view and while
            // DeviceSettings.frozen.
            if ((ScanController.instance instanceof WrapperMode) || DeviceSettings.frozen) {
                this.flipIcon.setVisibility(8);
                this.closeIcon.setVisibility(8);
            } else {
                this.flipIcon.setVisibility(View.VISIBLE);
                this.closeIcon.setVisibility(View.VISIBLE);
            }
            // PW mode relabels two colour buttons and shows the volume button.
            if (DeviceSettings.getMode() == mode) {
                this.baseLineLabel.setText(ViewUtils.newBuilder("").append(getResources().getString(R.string.base_line)).toString());
                this.angleButtonLabel.setText(ViewUtils.newBuilder("").append(getResources().getString(R.string.angle_button)).toString());
                this.angleRow.setVisibility(View.VISIBLE);
            } else {
                this.baseLineLabel.setText(ViewUtils.newBuilder("").append(getResources().getString(R.string.wf)).toString());
                this.angleButtonLabel.setText(ViewUtils.newBuilder("").append(getResources().getString(R.string.color_flip)).toString());
                this.angleRow.setVisibility(8);
            }
            this.doubleViewButton.setAlpha(1.0f);
            this.doubleViewButton.setEnabled(true);
            // The biopsy row is hidden when the controller has neither Doppler nor biopsy.
            if (!(ScanController.instance.hasDoppler() || ScanController.instance.hasBiopsy())) {
                this.biopsyLayout.setVisibility(8);
            }
        } else {
            // Not scanning: the scan controls hide, annotate, data table and the cine row show,
            // and annotate and play work only with frames.
            this.biopsyRowLayout.setVisibility(8);
            this.bottomBar.setVisibility(8);
            this.focusButton.setVisibility(8);
            this.controlLayout.setVisibility(8);
            this.biopsyButton.setVisibility(8);
            this.footerLayout.setVisibility(8);
            this.bLineButton.setVisibility(8);
            this.annotateButton.setVisibility(View.VISIBLE);
            this.controlLayout2.setVisibility(View.VISIBLE);
            this.biopsyLayout.setVisibility(8);
            if (this.frameHistory.size() > 0) {
                this.annotateButton.setEnabled(true);
                this.annotateButton.setAlpha(1.0f);
                this.playButton.setEnabled(true);
                this.playButton.setAlpha(1.0f);
            } else {
                this.annotateButton.setEnabled(false);
                this.annotateButton.setAlpha(0.5f);
                this.playButton.setEnabled(false);
                this.playButton.setAlpha(0.5f);
            }
            this.colorButtonLayout.setVisibility(View.INVISIBLE);
            this.arrowIcon.setVisibility(View.INVISIBLE);
            this.checkIcon.setVisibility(View.INVISIBLE);
            this.playLayout.setVisibility(View.VISIBLE);
            this.flipIcon.setEnabled(false);
            this.flipIcon.setAlpha(0.5f);
            if (DeviceSettings.frozen) {
                this.flipIcon.setVisibility(8);
                this.closeIcon.setVisibility(8);
            }
            this.doubleViewButton.setAlpha(0.5f);
            this.doubleViewButton.setEnabled(false);
        }
    }


    // Lists local .dcm files not yet recorded in the database, filtered by the four name parts.
    public final void loadDicomFiles(String str, String str2, String str3, String str4) {
        // Names recorded in the dicom table are those sent while DCM2_DELETE was on.
        List<String> listFiles = app.files.io.common.scan.DbConverter.listFiles(new File(getExternalFilesDir(null), "dcm"), ".dcm");
        DicomDatabase dicomDbHelper = DicomDatabase.getInstance(null);
        ArrayList<String> arrayList = new ArrayList<>();
        Cursor rawQuery = dicomDbHelper.db.rawQuery("select * from dicom", null);
        if (rawQuery != null) {
            while (rawQuery.moveToNext()) {
                arrayList.add(rawQuery.getString(rawQuery.getColumnIndex("name")));
            }
            rawQuery.close();
        }
        this.dicomItems.clear();
        for (String next : listFiles) {
            String substring = next.substring(next.lastIndexOf("/") + 1);
            if (arrayList.contains(substring)) {
                continue;
            }
            String[] split = substring.split("_");
            // A name with exactly four underscore parts must start each part with its non-empty
            // filter: start date, ID, name, physician in that order. Names with any other part
            // count are always listed. Example: ID filter 12 keeps d_123_x_y.dcm and drops
            // d_45_x_y.dcm.
            if (split != null && split.length == 4
                    && (!str.isEmpty() && !split[0].startsWith(str)
                    || !str2.isEmpty() && !split[1].startsWith(str2)
                    || !str3.isEmpty() && !split[2].startsWith(str3)
                    || !str4.isEmpty() && !split[3].startsWith(str4))) {
                continue;
            }
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.text = next;
            itemInfo.checked = false;
            this.dicomItems.add(itemInfo);
        }
        // New items start unchecked, so earlier ticks are lost on each reload.
        this.colorItemAdapter.notifyDataSetChanged();
    }


    public final void showWorkListItem(final DicomItem dicomItem) {
        // Shows the work-list entry's details in a popup the size of the DICOM popup; its use
        // button makes the entry the current patient.
        View inflate = View.inflate(this, R.layout.work_list_item_view, null);
        // The popup takes the width and height of the DICOM popup (dcm_view) it is opened from.
        final PopupWindow popupWindow3 = new PopupWindow(inflate, this.anchorView2.getWidth(), this.anchorView2.getHeight(), true);
        popupWindow3.showAtLocation(this.rootLayout, 17, 0, 0);
        inflate.findViewById(R.id.work_list_item_view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow3.dismiss();
            }
        });
        inflate.findViewById(R.id.work_list_item_view_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name, sex, ID and birth date come from the entry, the modality from the first
                // sequence item; an unparsable birth date leaves today, and the exam time is now.
                Attributes attributes = dicomItem.attributes;
                String tag = attributes.getString(1048592);
                String sex = attributes.getString(1048640);
                String patientId = attributes.getString(1048608);
                String birthDate = attributes.getString(1048624);// DicomTag.PatientBirthDate
                Attributes attributes2 = attributes.getSequence(4194560).get(0);
                String accessionNumber = attributes.getString(524368);
                String physician = attributes.getString(524432);
                String modality = attributes2.getString(524384);
                SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
                Date date3 = new Date();
                try {
                    date3 = date.parse(birthDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date date2 = new Date();
                // The entry becomes the patient of the exam, as one entered on the patient screen
                // (524368 is the accession number, 524432 the referring physician).
                ExamRecord patient = new ExamRecord();
                patient.name = tag;
                // Sex starting with M maps to 1, anything else to 0.
                patient.count = sex.startsWith("M") ? 1 : 0;
                patient.code = patientId;
                patient.startTime = date3;
                patient.endTime = date2;
                patient.note = accessionNumber;
                patient.remark = physician;
                patient.memo = modality;
                showPatient(patient);
                popupWindow3.dismiss();
                // Both the detail popup and the DICOM popup close once the patient is taken.
                PopupWindow popupWindow = MainActivity.this.helpPopup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    MainActivity.this.helpPopup = null;
                }
            }
        });
        LinearLayout linearLayout = inflate.findViewById(R.id.item_lay);
        Attributes attributes = dicomItem.attributes;
        String str2 = "";
        // Rows from the entry, then a blank row and a heading, then rows from the first scheduled
        // step.
        linearLayout.addView(createInfoRow("AccessNumber", attributes.getString(0x00080050))); // ACCESSION_NUMBER
        linearLayout.addView(createInfoRow("PatientName", attributes.getString(1048592))); // 0x100010
        linearLayout.addView(createInfoRow("PatientID", attributes.getString(1048608))); // 0x100020
        linearLayout.addView(createInfoRow("BirthDate", attributes.getString(1048624))); // 0x100030
        linearLayout.addView(createInfoRow("Sex", attributes.getString(1048640))); // 0x100040
        linearLayout.addView(createInfoRow("RequestingPhysician", attributes.getString(3280946))); // 0x321032
        linearLayout.addView(createInfoRow("MedicalAlerts", attributes.getString(1056768))); // 0x102000
        linearLayout.addView(createInfoRow("Allergies", attributes.getString(1057040))); // 0x102110
        linearLayout.addView(createInfoRow(str2, str2));
        linearLayout.addView(createInfoRow("Scheduled Procedure", str2));
        Attributes attributesz = attributes.getSequence(0x400100).get(0); // SCHEDULED_PROCEDURE_STEP_SEQUENCE
        linearLayout.addView(createInfoRow("Modality", attributesz.getString(0x00080060))); // MODALITY
        linearLayout.addView(createInfoRow("PerformingPhysicianName", attributesz.getString(0x00400006))); // 0x400006
        linearLayout.addView(createInfoRow("StepStartDate", attributesz.getString(0x00400002))); // 0x400002
        linearLayout.addView(createInfoRow("StepStartTime", attributesz.getString(0x00400003))); // 0x400003
        linearLayout.addView(createInfoRow("StepDescription", attributesz.getString(0x00400007))); // 0x400007
        linearLayout.addView(createInfoRow("StepID", attributesz.getString(0x00400009))); // 0x400009
        linearLayout.addView(createInfoRow("StationName", attributesz.getString(0x00400010))); // 0x400010
    }


    public final View createInfoRow(String title, String content) {
        // Inflates a title/value row; a null value leaves the layout's own text.
        View view = View.inflate(this, R.layout.work_list_item, null);
        ((TextView) view.findViewById(R.id.tx1)).setText(title);
        TextView textView = (TextView) view.findViewById(R.id.tx2);
        if (content != null) {
            textView.setText(content);
        }
        return view;
    }


    // Frames per second from the median frame interval of the middle half of the history
    public final int measureFrameRate() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        int i = 0;
        // Only the middle half of the history is sampled, so each index plus one stays below the
        // size. With 8 frames the loop runs 2..5 and reads the gaps from frame 2→3 up to 5→6.
        // Fewer than two frames leave the list empty; then, as for a median gap of 0 ms, the rate
        // is the video rate of 10 fps.
        for (int size = this.frameHistory.size() / 4; size < (this.frameHistory.size() * 3) / 4; size++) {
            arrayList.add(Integer.valueOf((int) (this.frameHistory.get(size + 1).config.timestamp.getTime() - this.frameHistory.get(size).config.timestamp.getTime())));
        }
        // Median of the sorted gaps: an even count averages the two middle ones. Example: 38, 40,
        // 41, 42 give (41 + 40) / 2 = 40 ms and 1000 / 40 = 25 fps.
        int size2 = arrayList.size() / 2;
        Collections.sort(arrayList);
        if (arrayList.isEmpty()) {
            i = 0;
        } else if (arrayList.size() % 2 == 0) {
            i = (arrayList.get(size2).intValue() + arrayList.get(size2 - 1).intValue()) / 2;
        } else {
            i = arrayList.get(size2).intValue();
        }
        // Integer division: a 300 ms median gives 3 fps.
        return i > 0 ? 1000 / i : 10;
    }


    public void setKeepScreenOn(boolean on) {
        // Adds or clears window flag 128 on this activity's window.
        if (on) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
    }


    public final void setInformationVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        this.contentLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    public final void setFullscreenFlags(boolean enable) {
        // true sets flag bit 1024; false clears bit 1024 with & -1025 and clears flag 512.
        if (!enable) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= -1025;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(512);
        } else {
            getWindow().setFlags(1024, 1024);
        }
    }


    /**
     * Scan message handler holding this activity in its activity field.
     */
    public class CustomSession extends ScanMessageHandler {
        public final MainActivity activity = MainActivity.this;

        public CustomSession() {
        }
    }


    /**
     * Probe session callbacks; every view change goes through runOnUiThread.
     */
    public class ScanListener implements WifiController.Listener {
        public ScanListener() {
        }

        @Override
        public void onNamesChanged(List<String> names) {

            // A "transducer" change reloads the model's preset list and applies its default
            // preset, as onConnectionChanged does, and stores the model name without its "_PA"
            // part.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (String name : names) {
                        if (name.equals("transducer")) {
                            String model = DeviceSettings.getModelName();
                            List<String> exams = ProbeStore.getInstance(null).getNames(model);
                            if (exams == null) {
                                examLabel.setEnabled(false);
                                examLabel.setVisibility(View.INVISIBLE);
                            } else {
                                examNames.clear();

                                examNames.addAll(exams);
                                String  resourceName = ProbeStore.getInstance(null).getResourceName(model);
                                controller.notifyDataSetChanged();
                                examLabel.setVisibility(View.VISIBLE);

                                examLabel.setEnabled(true);
                                Resources resources = getResources();
                                int anInt = resources.getIdentifier(resourceName, "string",
                                        getPackageName());
                                String string = getResources().getString(anInt);
                                examLabel.setText(string);
                                MainActivity.applyPreset(MainActivity.this, resourceName);

                            }


                            if (model.contains("_PA")) {
                                DeviceSettings.setSupportedModel(model.substring(0, model.indexOf("_PA")));
                            } else {
                                DeviceSettings.setSupportedModel(model);
                            }
                            updateControlStates();
                            break;
                        }
                    }
                }
            });

            // While scanning, store the changed parameters under the current model's preset keys
            if (frozen) {
                // Stored under the same keys applyPreset reads, so the next preset load restores
                // them; this part runs on the callback thread.
                String model = DeviceSettings.getModelName();
                for (String name : names) {
                    if (name.equals("gain")) {
                        String gain = "" + DeviceSettings.getGain();
                        ProbeStore.getInstance(null).put(model, "gain", gain);
                    }
                    if (name.equals("zoom")) {
                        String zoom = "" + DeviceSettings.getZoom();
                        ProbeStore.getInstance(null).put(model, "zoom", zoom);
                    }
                    if (name.equals("harmonic")) {
                        String harmonic = DeviceSettings.isHarmonic() ? "1" : "0";
                        ProbeStore.getInstance(null).put(model, "harmonic", harmonic);
                    }
                    if (name.equals("dynamic_range")) {
                        String dynamicRange = "" + DeviceSettings.getDynamicRange();
                        ProbeStore.getInstance(null).put(model, "dr", dynamicRange);
                    }
                    if (name.equals("image_enhance")) {
                        String imageEnhance = "" + DeviceSettings.getImageEnhance();
                        ProbeStore.getInstance(null).put(model, "enhance", imageEnhance);
                    }
                    if (name.equals("focus")) {
                        String focus = "" + DeviceSettings.getFocus();
                        ProbeStore.getInstance(null).put(model, "focus", focus);
                    }
                    // One vgain change stores all eight gains.
                    if (name.equals("vgain")) {
                        String vGain0 = "" + DeviceSettings.getVGain(0);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_0", vGain0);
                    }

                    if (name.equals("vgain")) {
                        String vGain1 = "" + DeviceSettings.getVGain(1);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_1", vGain1);
                    }
                    if (name.equals("vgain")) {
                        String vGain2 = "" + DeviceSettings.getVGain(2);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_2", vGain2);
                    }
                    if (name.equals("vgain")) {
                        String vGain3 = "" + DeviceSettings.getVGain(3);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_3", vGain3);
                    }
                    if (name.equals("vgain")) {
                        String vGain4 = "" + DeviceSettings.getVGain(4);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_4", vGain4);
                    }
                    if (name.equals("vgain")) {
                        String vGain5 = "" + DeviceSettings.getVGain(5);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_5", vGain5);
                    }
                    if (name.equals("vgain")) {
                        String vGain6 = "" + DeviceSettings.getVGain(6);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_6", vGain6);
                    }
                    if (name.equals("vgain")) {
                        String vGain7 = "" + DeviceSettings.getVGain(7);
                        ProbeStore.getInstance(null).put(model, "ENH_VGAIN_7", vGain7);
                    }

                    if (name.equals("color_power_prf")) {
                        String cbPrf = "" + DeviceSettings.getPrf();
                        ProbeStore.getInstance(null).put(model, "bc_PRF", cbPrf);
                    }
                    if (name.equals("color_power_wf")) {
                        String cbWallFilter = "" + DeviceSettings.getWallFilter();
                        ProbeStore.getInstance(null).put(model, "bc_WF", cbWallFilter);
                    }
                    if (name.equals("color_power_gain")) {
                        String cbGain = "" + DeviceSettings.getColorGain();
                        ProbeStore.getInstance(null).put(model, "bc_gain", cbGain);
                    }
                    // Quadrangle values are stored as left to LINE_START, top to LINE_END, height
                    // to START_POINT and width to VOLUME.
                    if (name.equals("color_power_quadrangle")) {
                        String cbLeft = "" + DeviceSettings.getQuadrangleLeft();
                        ProbeStore.getInstance(null).put(model, "COLOR_BC_LINE_START", cbLeft);
                        String cbTop = "" + DeviceSettings.getQuadrangleTop();
                        ProbeStore.getInstance(null).put(model, "COLOR_BC_LINE_END", cbTop);
                        String cbWidth = "" + DeviceSettings.getQuadrangleHeight();
                        ProbeStore.getInstance(null).put(model, "COLOR_BC_START_POINT", cbWidth);
                        String cbHeight = "" + DeviceSettings.getQuadrangleWidth();
                        ProbeStore.getInstance(null).put(model, "COLOR_BC_VOLUME", cbHeight);
                        String cbSteer = "" + DeviceSettings.getSteerIndex();
                        ProbeStore.getInstance(null).put(model, "COLOR_BC_STEER_INDEX", cbSteer);
                    }
                    if (name.equals("pw_gain")) {
                        String pwGain = "" + DeviceSettings.getPwGain();
                        ProbeStore.getInstance(null).put(model, "COLOR_BD_GAIN", pwGain);
                    }
                    if (name.equals("pw_prf")) {
                        String pwPrf = "" + DeviceSettings.getPwPrf();
                        ProbeStore.getInstance(null).put(model, "bd_PRF", pwPrf);
                    }
                    if (name.equals("pw_steer")) {
                        String pwSteer = "" + DeviceSettings.getPwSteer();
                        ProbeStore.getInstance(null).put(model, "COLOR_BD_STEER_INDEX", pwSteer);
                    }
                    if (name.equals("pw_angle")) {
                        String pwAngle = "" + DeviceSettings.getPwAngle();
                        ProbeStore.getInstance(null).put(model, "bd_angle", pwAngle);
                    }
                    if (name.equals("pw_volume")) {
                        String pwVolumeIndex = "" + DeviceSettings.getPwVolume();
                        ProbeStore.getInstance(null).put(model, "COLOR_BD_VOLUME_INDEX", pwVolumeIndex);
                        String pwLinePos = "" + DeviceSettings.getVolumeStep();
                        ProbeStore.getInstance(null).put(model, "COLOR_BD_LINE_POS", pwLinePos);
                        String pwStartPos = "" + DeviceSettings.getVolumeLevel();
                        ProbeStore.getInstance(null).put(model, "COLOR_BD_START_POINT", pwStartPos);
                    }
                }
            }
        }

        @Override
        public void onFrameReceived(final RequestContext frame) {


            // Adds each live frame to the history and shows it; frames are dropped while a
            // recording snapshot is shown.
            if (imageShown) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionState session = new SessionState(frame);
                    // At the limit the oldest frame goes first, even when the check below then
                    // drops this one.
                    if (frameHistory.size() >= DeviceSettings.maxLevel) {
                        frameHistory.remove(0);
                    }


                    // For names with the tested prefix, harmonic at zoom 3 forces zoom 2 and the
                    // frame is dropped.
                    if (DeviceSettings.getProbeName().startsWith("KW-1C")) {
                        if (DeviceSettings.isHarmonic() && DeviceSettings.getZoom() == 3) {
                            DeviceSettings.setZoom(2);
                            return;
                        }
                    }
                    frameHistory.add(session);
                    currentImage = session;
                    currentFrameIndex = frameHistory.size() - 1;
                    // PW packets are run through the cache and stored on the session, where the PW
                    // standard deviation tool reads them.
                    if (frame.attributes.containsKey("pw_data")) {
                        ConfigData data = (ConfigData) frame.attributes.get("pw_data");
                        PacketCache.instance.setLimit(data.mode);
                        session.data=PacketCache.instance.fill(data.payloadB);
                    }


                    // Live frames use mode 1 and show as the last of the history.
                    MainActivity.applyItem(MainActivity.this, session, 1, frameHistory.size(), frameHistory.size(), true);

                    USInformationView usInformationView=infoView;
                    usInformationView.data=frame;
                    usInformationView.invalidate();
                    // The ruler's range ends at the newest index.
                    rulerView.setValueRange(currentFrameIndex,0,currentFrameIndex,1,true);
                    MainActivity.refreshDataLabels(MainActivity.this, frame);
                }
            });

        }

        @Override
        public void onConnectionChanged(final boolean connect, CameraSession session) {
            // connected changes on the callback thread. A lost connection restarts Wi-Fi
            // detection; a new one stores the session and the cache block sizes. Any
            // WifiController timer is cancelled either way.
            connected = connect;
            if (!connect) {
                WifiDetector.getInstance(null).setRunning(true);
            } else {
                DeviceSettings.registry = session;
                PacketCache.instance.setBlockParams(8,4);

            }
            WifiController wifiController = WifiController.getInstance(null);
            Timer timer = wifiController.timer;
            if (timer != null) {
                timer.cancel();
                wifiController.timer = null;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (connect) {
                        Channel channel = session.channel;
                        if (channel == null) {
                            titleText.setText("");

                        } else {

                            // With a channel, the model's preset list and default preset are
                            // loaded; a missing list or resource name hides the exam label.
                            List<String> nameList = ProbeStore.getInstance(null).getNames(DeviceSettings.getModelName());
                            String resourceName = ProbeStore.getInstance(null).getResourceName(DeviceSettings.getModelName());
                            if (nameList == null || resourceName == null) {
                                examLabel.setEnabled(false);
                                examLabel.setVisibility(View.INVISIBLE);
                            } else {
                                examNames.clear();

                                examNames.addAll(nameList);
                                controller.notifyDataSetChanged();
                                examLabel.setVisibility(View.VISIBLE);

                                examLabel.setEnabled(true);
                                Resources resources = getResources();
                                int anInt = resources.getIdentifier(resourceName, "string",
                                        getPackageName());
                                String string = getResources().getString(anInt);
                                examLabel.setText(string);
                                MainActivity.applyPreset(MainActivity.this, resourceName);

                            }

                            // The channel is cast to Probe for its device model.
                            Probe probe = (Probe) channel;
                            titleText.setText(probe.deviceModel);
                            String modelName = channel.getName();
                            if (modelName.contains("_PA")) {
                                DeviceSettings.setSupportedModel(modelName.substring(0, modelName.indexOf("_PA")));
                            } else {
                                DeviceSettings.setSupportedModel(modelName);
                            }
                        }
                        // A live channel of type ActiveGainChannel disables the title.
                        EnabledWifiChannel wifiChannel = (EnabledWifiChannel) session.lookup("live");

                        if (wifiChannel instanceof ActiveGainChannel) {
                            titleText.setEnabled(false);
                        }
                    } else {
                        // Disconnect resets the title, the scan state and the preset list.
                        titleText.setText("");
                        titleText.setEnabled(true);
                        connected = false;
                        frozen = false;
                        examNames.clear();
                        controller.notifyDataSetChanged();
                        examLabel.setEnabled(false);
                        examLabel.setVisibility(View.INVISIBLE);
                        DeviceSettings.setSupportedModel("");
                    }
                    updateControlStates();
                }
            });
        }

        @Override
        public void onScanChanged(final boolean scanning) {
            // While a recording snapshot is shown, a scan start is reversed at once and stops are
            // ignored.
            if (imageShown) {
                if (scanning) {
                    DeviceSettings.toggleLive();
                    return;
                }
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    turntable.setLive(scanning);
                    // Scanning keeps the screen on and stops the timeout; stopping starts the 900
                    // s timeout and enables the cine ruler.
                    if (scanning) {
                        setKeepScreenOn(true);
                        setTimerRunning(false);
                        rulerView.setValueRange(0, 0, 0, 1, false);
                    } else {

                        setTimerRunning(true);
                        rulerView.refreshOffset();
                        rulerView.setEnabled(true);
                    }
                    ScanController controller = ScanController.instance;
                    if (controller != null) {
                        // Scan start: mode 1 and a fresh history, with the viewer's cached samples
                        // or packets dropped.
                        if (scanning) {
                            controller.setMode(1);
                            frameHistory.clear();

                            if(ScanController.instance instanceof DopplerViewer){
                                 FrameHistory.instance.samples.clear();

                            }
                            ScanController current = ScanController.instance;
                            if(current instanceof PwViewer | current instanceof PwExViewer){
                                PacketCache.instance.resetCache();

                            }

                            // For a ready vessel-flow probe in PW mode with 8 PRF steps, a
                            // PwExViewer, direct or wrapped, turns mirroring off and returns the
                            // PRF to bd_PRF, 3 when missing.
                            if (DeviceSettings.isProbeReady() && DeviceSettings.getMode() == DeviceSettings.Mode.PW&&DeviceSettings.getPwPrfCount()==8) {
                                 String  resourceName = ProbeStore.getInstance(null).getResourceName(DeviceSettings.getModelName());
                                 if("VesselFlow".equals(resourceName)) {
                                     current=ScanController.instance;
                                     if (current instanceof PwExViewer) {
                                         DeviceSettings.mirrored = false;
                                         JSONObject profile = ProbeStore.getInstance(null).getProfile(DeviceSettings.getModelName(), resourceName);
                                         try {
                                             int shiftValue = Integer.parseInt(profile.getString("bd_PRF"));
                                             DeviceSettings.setPwPrf(shiftValue);
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                             DeviceSettings.setPwPrf(3);
                                         }
                                     } else if(current instanceof WrapperMode) {
                                         WrapperMode wrapperMode=(WrapperMode) current;
                                         current=wrapperMode.activeViewer;
                                         if (current instanceof PwExViewer) {
                                             DeviceSettings.mirrored = false;
                                             JSONObject profile = ProbeStore.getInstance(null).getProfile(DeviceSettings.getModelName(), resourceName);
                                             try {
                                                 int shiftValue = Integer.parseInt(profile.getString("bd_PRF"));
                                                 DeviceSettings.setPwPrf(shiftValue);
                                             } catch (JSONException e) {
                                                 e.printStackTrace();
                                                 DeviceSettings.setPwPrf(3);
                                             }
                                         }
                                     }
                                 }

                            }

                        }else {
                            // Scan stop in PW mode with 8 PRF steps or the other tested model
                            // prefix: a viewer with a marker gets a ScanRequest, sent to the
                            // colour Doppler or PW viewer directly or to the wrapped active
                            // viewer. Mode 0 follows in every case.
                            if (DeviceSettings.isProbeReady() && DeviceSettings.getMode() == DeviceSettings.Mode.PW&&(DeviceSettings.getPwPrfCount()==8||DeviceSettings.getModelName().startsWith("UL-1E"))) {
                                ScanRequest request = new ScanRequest();
                                boolean customRadius = ScanController.instance.hasMarker();
                                if (customRadius) {
                                    ScanController current = ScanController.instance;
                                    if (current instanceof ColorDopplerViewer||current instanceof PwExViewer||current instanceof PwViewer) {
                                        current.onFrame(request);
                                    } else if (current instanceof WrapperMode) {
                                        WrapperMode tmp = (WrapperMode) current;
                                        current = tmp.activeViewer;
                                        current.onFrame(request);
                                    }
                                }
                            }
                            ScanController.instance.setMode(0);
                        }
                    }

                    // Auto save on a stop after scanning, when more than 5 s passed since the last
                    // one and more than 10 frames are held: image and video as the freeze settings
                    // ask. Example: a stop 3 s after the last auto save saves nothing.
                    if(frozen && !scanning) {
                        long currentTime=System.currentTimeMillis();
                        if(currentTime-captureStartTime>5000 && frameHistory.size()>10){
                            if(DeviceSettings.freezeSaveImage) {
                                MainActivity.saveImage(MainActivity.this);
                            }
                            if(!imageShown && DeviceSettings.freezeSaveVideo){
                                MainActivity.startRecording(MainActivity.this);
                            }
                            captureStartTime=System.currentTimeMillis();
                        }

                    }
                    // frozen is set last, so the checks above still see the previous state.
                    frozen = scanning;
                    updateControlStates();
                }
            });
        }

        @Override
        public void onStatus(Map<String, Object> data) {


        }

        @Override
        public void onPairChanged(NamePair namePair) {
        }
    }


    public class TurntableListener implements TurntableView.TurntableClickListener {
        /**
         * Maps the turntable buttons to actions: while scanning they switch modes, while stopped
         * they save an image, open the measure popup or record a video.
         */
        public final MainActivity mainActivity = MainActivity.this;

        public TurntableListener() {
        }

        public void selectColorMode() {
            if (frozen) {
                // Colour toggles between Color and PDI.
                if (DeviceSettings.getMode() == DeviceSettings.Mode.Color) {
                    DeviceSettings.setMode(DeviceSettings.Mode.PDI);
                } else {
                    DeviceSettings.setMode(DeviceSettings.Mode.Color);
                }
                DeviceSettings.probeChanged = false;
            } else {

                MainActivity.saveImage(MainActivity.this);
            }
        }

        public void selectBMode() {
            if (frozen) {
                // B toggles between B and M.
                if (DeviceSettings.getMode() == DeviceSettings.Mode.B) {
                    DeviceSettings.setMode(DeviceSettings.Mode.BM);
                } else {
                    DeviceSettings.setMode(DeviceSettings.Mode.B);
                }
                DeviceSettings.probeChanged = false;
                return;
            }
            showMeasurePopup(ScanController.instance);
        }

        public void selectPwMode() {
            if (frozen) {
                // Switching to PW from Color on a supported probe sets the probe-changed flag,
                // which makes applyItem merge colour and PW data.
                if (DeviceSettings.probeSupported && DeviceSettings.getMode() == DeviceSettings.Mode.Color) {

                    DeviceSettings.probeChanged = true;
                }
                DeviceSettings.setMode(DeviceSettings.Mode.PW);
                return;
            }
            MainActivity.startRecording(MainActivity.this);
        }

    }


    public class ErrorCallback implements QueryListener {
        /**
         * Passes work-list query errors to the handler as message 10020 with the exception's
         * localized message.
         */
        public final MainActivity mainActivity = MainActivity.this;

        @Override
        public void onError(Exception exc) {
            Message obtainMessage = MainActivity.this.handler.obtainMessage();
            obtainMessage.what = 10020;
            obtainMessage.obj = exc.getLocalizedMessage();
            MainActivity.this.handler.sendMessage(obtainMessage);
        }
    }


	// Shows a history frame for the video recorder and keeps the capture area's picture of it in
	// currentBitmap.
	public static void renderFrame(MainActivity activity, SessionState image, int mode, int position, int count, boolean isOpen) {
		applyItem(activity, image, mode, position, count, isOpen);
		currentBitmap = BitmapUtils.captureView(captureLayout);
	}

	public class HideInfoTimer extends Thread{
		/**
		 * Hides the information bar after four 500 ms ticks; setting elapsedTicks back to 0 from
		 * outside extends the wait.
		 */
		public int elapsedTicks;
		public boolean running = true;

		public HideInfoTimer() {
		}

		@Override
		public void run() {
			while(running)
			{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// elapsedTicks > 3 is reached on the fourth tick, about 2 s after start.
				elapsedTicks++;if(elapsedTicks>3)
				{
					handler.post(new Runnable() {
						@Override
						public void run() {
							setInformationVisible(false);
						}
					});
					running = false;
				}
			}
		}		
	}


	public class TimeoutThread extends Thread {
		/**
		 * Waits up to 900 one-second ticks and then sends 10007; setting running to false ends it
		 * within a second without a message.
		 */
		public volatile boolean running  = true;
		@Override
		public void run() {
			int elapsedTicks = 0;
			boolean stillRunning;
			while((stillRunning = running) && elapsedTicks<900){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
					e.printStackTrace();
				}
				++elapsedTicks;
			}
			// stillRunning holds the last value read, so a stop between checks still suppresses
			// the message.
			if(stillRunning){
				Message message = new Message();
				message.what = 10007;
				handler.sendMessage(message);
			}
		}
	}


    /**
     * Lets the video recorder reach this activity.
     */
    public class ActivityHolder {
        public final MainActivity activity = MainActivity.this;
    }
}
