package com.valdavan.wirelesskus;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import app.device.profiles.DataCleaner;
import app.device.profiles.ScanMessageHandler;
import app.device.profiles.SettingsStore;
import app.device.usb.DeviceRegistry;
import app.device.usb.DeviceRegistry.DeviceFilter;
import app.dicom.query2.QueryListener;
import app.dicom.response.DicomItem;
import app.ui.helpers.ViewUtils;
import app.ui.kus.ExamAdapter;
import app.ui.kus.ExamRecord;
import app.ui.kus.FrameRecord;
import app.ui.kus.HorizontalDragListener;
import app.ui.kus.ImageAdapter;
import app.ui.kus.ModeSwitchListener;
import app.ui.kus.RulerChangeListener;
import app.ui.kus.RulerTouchListener;
import app.ui.kus.Session2;
import app.ui.kus.ViewSetupTask;
import d.c.a.net.WifiDetector;
import app.ui.kus.probe.ProbeStore;
import app.ui.styleable.helper.DbConverter;
import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.view.USInformationView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Main scan screen. It picks the phone or large-screen layout, binds the controls, registers USB
 * device filters and starts Wi-Fi detection.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static LinearLayout captureLayout;
    public static ExamRecord currentPatient;
    public ConstraintLayout mainLayout;
    public LinearLayout contentLayout;
    public LinearLayout rootLayout;
    public View contentPanel;
    public View bottomNullView;
    public LinearLayout bottomPanel;
    public USButton colorGainAddButton;
    public USButton colorGainMinusButton;
    public ImageView fullscreenButton;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView centerIcon;
    public TextView titleText;
    public TextView dateText;
    public TextView depthText;
    public TextView frameLabel;
    public TextView examTimeText;
    public TextView modeText;
    public TextView ageText;
    public TextView frameRateLabel;
    public TextView gainValueLabel;
    public TextView depthValueLabel;
    public TextView focusLabel;
    public TextView enhLabel;
    public TextView harmonicLabel;
    public TextView bLineLabel;
    public TextView colorStatusText;
    public TextView cellText;
    public TextView labelText;
    public TextView angleButtonLabel;
    public TextView baseLineLabel;
    public TextView angleRow;
    public TextView scaleLabel;
    public TextView biopsyInLabel;
    public TextView batteryText;
    public TextView flipLrLabel;
    public TextView currentText;
    public TextView flipClearLabel;
    public TextView examLabel;
    public TextView depthText2;
    public ImageView checkmarkImage;
    public LinearLayout focusButton;
    public ImageView flipIcon;
    public LinearLayout annotateButton;
    public LinearLayout controlLayout2;
    public LinearLayout biopsyButton;
    public ImageView checkIcon;
    public LinearLayout controlLayout;
    public View colorButtonLayout;
    public LinearLayout footerLayout;
    public LinearLayout biopsyLayout;
    public LinearLayout biopsyRowLayout;
    public LinearLayout bottomBar;
    public LinearLayout bLineButton;
    public ImageView closeIcon;
    public List<String> examNames = new ArrayList<>();
    public USInformationView infoView;
    public ExamAdapter controller;
    public ImageAdapter examMenuAdapter;
    public ScanListener callbackListener;
    public CustomSession sensorTask;
    public ImageView bgImage;
    public LinearLayout playLayout;
    public ImageView playButton;
    public RulerView rulerView;
    public ImageView arrowIcon;
    public List<Bitmap> bitmapList;
    public TextView frameCountLabel;
    public ProgressBar loadingBar;
    public ImageView capturedImageView;
    public ImageView doubleViewButton;
    public TurntableView turntable;
    public LinearLayout secondaryLayout;
    public PopupWindow popupWindow;
    public ArrayList<FrameRecord> frameHistory = new ArrayList<>();
    public long captureStartTime;
    public boolean showInformation;
    public View anchorView;
    public PopupWindow helpPopup;

    public class CustomSession extends ScanMessageHandler {
        public CustomSession() {
        }
    }

    public class FrameHolder {
    }

    /**
     * Hides the information area about 2 s after start unless running is cleared first.
     */
    public class HideInfoTimer extends Thread {
        public int elapsedTicks;
        public boolean running = true;

        public HideInfoTimer() {
        }

        @Override
        public void run() {
            // Each tick is 500 ms. The info area is hidden once elapsedTicks passes 3, on the
            // fourth tick, about 2 s after start. An interrupt is swallowed and still counts as a
            // tick.
            while (running) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException iE) {
                    iE.printStackTrace();
                }
                elapsedTicks++;
                if (elapsedTicks > 3) {
                    // The visibility change is posted through handler, not made on this worker
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity mainActivity = MainActivity.this;
                            mainActivity.setInformationVisible(false);
                        }
                    });
                    // Cleared so the hide is posted only once.
                    running = false;
                }
            }
        }
    }

    /**
     * Sends message 10007 after about 15 minutes unless running is cleared.
     */
    public class TimeoutThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            int sec = 0;
            boolean stillRunning;
            while (true) {
                stillRunning = running;
                // Stops after 900 one-second sleeps, about 15 minutes, or at the next check after
                // running is cleared.
                if (!stillRunning || sec >= 900) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sec++;
            }
            // The message is sent only when the full count ran out with running still set.
            // Clearing running exits without sending anything.
            if (stillRunning) {
                Message message = new Message();
                message.what = 10007;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Forwards query errors to handler as message 10020.
     */
    public class ErrorCallback implements QueryListener {
        public ErrorCallback() {
        }

        @Override
        public void onError(Exception e) {
            // The exception's localized message travels as obj and may be null.
            Message message = handler.obtainMessage();
            message.what = 10020;
            message.obj = e.getLocalizedMessage();
            handler.sendMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.isLargeScreen) {
            // 0 is landscape and 1 is portrait. The orientation is requested only when it differs,
            // and fullscreen flags are set only in that case too.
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

        ProbeStore.init(this);
        // Created with a context here; later calls in this method pass null.
        SettingsStore.getInstance(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Permission is requested with code 201 only when either location permission is missing.
        // The request is asynchronous, and setup continues without waiting for the answer.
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
        depthText.setText(ViewUtils.newBuilder("V ").append(DbConverter.getVersionName(this)).toString());
        frameLabel = (TextView) findViewById(R.id.tx_mi_tis);
        fullscreenButton = (ImageView) findViewById(R.id.main_btn_patient);
        fullscreenButton.setOnClickListener(this);
        leftIcon = (ImageView) findViewById(R.id.main_btn_dcm);
        leftIcon.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.main_btn_setting);
        rightIcon.setOnClickListener(this);
        // Static, so it is replaced with an empty record every time this activity is created.
        currentPatient = new ExamRecord();
        LinearLayout patientInfoLayout = (LinearLayout) findViewById(R.id.us_patient_ly);
        modeText = (TextView) findViewById(R.id.patient_name_label);
        frameRateLabel = (TextView) findViewById(R.id.patient_id_label);
        ageText = (TextView) findViewById(R.id.patient_age_label);
        gainValueLabel = (TextView) findViewById(R.id.patient_sex_label);
        depthValueLabel = (TextView) findViewById(R.id.patient_hospital_label);
        examTimeText = (TextView) findViewById(R.id.patient_date_label);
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
        // The dual-view button is shown only on large screens.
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
        rulerView.showLabels = false;
        // The ruler starts with labels hidden and input disabled.
        rulerView.setValueRange(0.0f, 0.0f, 10.0f, 1.0f, false);
        rulerView.setEnabled(false);
        RulerChangeListener rulerChangeListener = new RulerChangeListener(this);
        rulerView.setOnValueChangeListener(rulerChangeListener);
        // Defaults to shown when the preference was never stored.
        showInformation = SettingsStore.getInstance(null).prefs.getBoolean("SHOW_INFORMATION", true);
        setInformationVisible(showInformation);
        updateControlStates();
        // Runs 10 ms later through handler, not inside onCreate.
        this.handler.postDelayed(new ViewSetupTask(this), 10L);
        sensorTask = new CustomSession();
        callbackListener = new ScanListener();
        // Register the USB device filters (vendor id / product id pairs)
        DeviceFilter deviceFilter = new DeviceFilter();
        deviceFilter.vendorId = 1204;
        deviceFilter.productId = 48129;
        // The first registry call passes this and the following ones pass null. All five filters
        // share vendor id 1204 and differ only in product id.
        DeviceRegistry.getInstance(this).deviceFilters.add(deviceFilter);
        DeviceFilter deviceFilter2 = new DeviceFilter();
        deviceFilter2.vendorId = 1204;
        deviceFilter2.productId = 48140;
        DeviceRegistry.getInstance(null).deviceFilters.add(deviceFilter2);
        DeviceFilter deviceFilter3 = new DeviceFilter();
        deviceFilter3.vendorId = 1204;
        deviceFilter3.productId = 48156;
        DeviceRegistry.getInstance(null).deviceFilters.add(deviceFilter3);
        DeviceFilter deviceFilter4 = new DeviceFilter();
        deviceFilter4.vendorId = 1204;
        deviceFilter4.productId = 48136;
        DeviceRegistry.getInstance(null).deviceFilters.add(deviceFilter4);
        DeviceFilter deviceFilter5 = new DeviceFilter();
        deviceFilter5.vendorId = 1204;
        deviceFilter5.productId = 48383;
        DeviceRegistry.getInstance(null).deviceFilters.add(deviceFilter5);
        // Clean the data directory once when coming from an older stored version code
        SettingsStore settingsStore = SettingsStore.getInstance(this);
        // The old value is read before it is overwritten. It is 0 when never stored, so a fresh
        // install is cleaned as well.
        int i2 = settingsStore.prefs.getInt("Mimero_Version_Code", 0);
        SharedPreferences.Editor edit = settingsStore.prefs.edit();
        edit.putInt("Mimero_Version_Code", 7);
        // commit() writes synchronously before the cleanup runs, so a cleanup that fails part way
        // is not retried on the next start.
        edit.commit();
        if (i2 < 7) {
            File file = null;
            // getDataDir needs API 24; on older releases file stays null and nothing is cleaned.
            if (Build.VERSION.SDK_INT >= 24) {
                file = getDataDir();
            }
            if (file != null && file.exists()) {
                DataCleaner.clean(file);
            }
        }
        // These statics are reloaded on every create; both freeze flags default to false.
        Session2.allowedProbes = Arrays.asList(Session2.restrictedProbes);
        Session2.freezeSaveImage = SettingsStore.getInstance(null).prefs.getBoolean("FREEZE_SAVE_IMAGE", false);
        Session2.freezeSaveVideo = SettingsStore.getInstance(null).prefs.getBoolean("FREEZE_SAVE_VIDEO", false);
        WifiDetector.getInstance(this).allowedNetworks = Arrays.asList(Session2.probeModels);
        WifiDetector.getInstance(null).blockedNetworks = Arrays.asList(Session2.extraProbeModels);
        WifiDetector.getInstance(null).listener = new ModeSwitchListener(this);
        // The lists and listener are assigned before setRunning(true), so the detector starts with
        // them in place.
        WifiDetector.getInstance(null).setRunning(true);
    }

    public final void showWorkListItem(final DicomItem dicomItem) {
        View inflate = View.inflate(this, R.layout.work_list_item_view, null);
        // anchorView must be set before this is called, because the popup takes its width and
        // height.
        final PopupWindow popupWindow3 = new PopupWindow(inflate, this.anchorView.getWidth(), this.anchorView.getHeight(), true);
        // Gravity 17 is Gravity.CENTER, so the popup is centered over rootLayout.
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
                Attributes attributes = dicomItem.attributes;
                String tag = attributes.getString(1048592);
                String sex = attributes.getString(1048640);
                String patientId = attributes.getString(1048608);
                String birthDate = attributes.getString(1048624);// DicomTag.PatientBirthDate
                // 4194560 is 0x400100, the same sequence read below for display. The item needs at
                // least one entry there, or get(0) throws.
                Attributes attributes2 = attributes.getSequence(4194560).get(0);
                String studyId = attributes.getString(524368);
                String studyDate = attributes.getString(524432);
                String modality = attributes2.getString(524384);
                // Birth date is expected as yyyyMMdd; if parsing fails, date3 keeps the current
                // date.
                SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
                Date date3 = new Date();
                try {
                    date3 = date.parse(birthDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date date2 = new Date();
                new String("");
                new String("");
                new String("");
                new Date();
                new Date();
                sex.startsWith("M");
                popupWindow3.dismiss();
                // Any open help popup is closed too, and the reference is cleared so it is not
                // dismissed twice.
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
        linearLayout.addView(createInfoRow("AccessNumber", attributes.getString(0x00080050))); // ACCESSION_NUMBER
        linearLayout.addView(createInfoRow("PatientName", attributes.getString(1048592))); // 0x100010
        linearLayout.addView(createInfoRow("PatientID", attributes.getString(1048608))); // 0x100020
        linearLayout.addView(createInfoRow("BirthDate", attributes.getString(1048624))); // 0x100030
        linearLayout.addView(createInfoRow("Sex", attributes.getString(1048640))); // 0x100040
        linearLayout.addView(createInfoRow("RequestingPhysician", attributes.getString(3280946))); // 0x321032
        linearLayout.addView(createInfoRow("MedicalAlerts", attributes.getString(1056768))); // 0x102000
        linearLayout.addView(createInfoRow("Allergies", attributes.getString(1057040))); // 0x102110
        // An empty title and value make a blank spacer row before the procedure section.
        linearLayout.addView(createInfoRow(str2, str2));
        linearLayout.addView(createInfoRow("Scheduled Procedure", str2));
        // Same rule as above: the item needs a non-empty sequence or get(0) throws.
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
        View view = View.inflate(this, R.layout.work_list_item, null);
        ((TextView) view.findViewById(R.id.tx1)).setText(title);
        TextView textView = (TextView) view.findViewById(R.id.tx2);
        // A null value leaves the layout's default text in place.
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
        // Fewer than two frames leaves the list empty and the median read below throws, and a
        // median gap of 0 ms makes the final division throw.
        for (int size = this.frameHistory.size() / 4; size < (this.frameHistory.size() * 3) / 4; size++) {
            arrayList.add(Integer.valueOf((int) (this.frameHistory.get(size + 1).config.startTime.getTime() - this.frameHistory.get(size).config.startTime.getTime())));
        }
        // Median of the sorted gaps; an even count averages the two middle ones, so 30, 33, 34, 40
        // ms give (33+34)/2 = 33 ms.
        int size2 = arrayList.size() / 2;
        Collections.sort(arrayList);
        if (arrayList.size() % 2 == 0) {
            i = (arrayList.get(size2).intValue() + arrayList.get(size2 - 1).intValue()) / 2;
        } else {
            i = arrayList.get(size2).intValue();
        }
        // Integer division truncates: a 33 ms median gives 30 fps.
        return 1000 / i;
    }

    public void setKeepScreenOn(boolean on) {
        if (on) {
            // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
    }

    public final void setInformationVisible(boolean visible) {
        // INVISIBLE keeps the layout space, so surrounding views do not shift when the info is
        // hidden.
        this.contentLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setFullscreenFlags(boolean enable) {
        if (!enable) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // -1025 is ~1024, so only FLAG_FULLSCREEN is cleared and the other flags are kept. 512
            // (FLAG_LAYOUT_NO_LIMITS) is cleared next.
            attrs.flags &= -1025;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(512);
        } else {
            // Sets FLAG_FULLSCREEN under a mask of 1024 only, so 512 is left as it was.
            getWindow().setFlags(1024, 1024);
        }
    }
}
