package com.valdavan.wirelesskus;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.loop_view.LoopView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USInformationView;
import com.mimero.jni.VesselFlow;

import app.color.BiopsyViewer;
import app.color.ColorViewer;
import app.color.GeneralViewer;
import app.color.PwViewer;
import app.color.ScanController;
import app.color.WrapperMode;
import app.device.profiles.SettingsStore;
import app.dicom.net.DicomSender;
import app.dicom.net.PingResult;
import app.dicom.query2.QueryListener;
import app.dicom.net.UploadResult;
import app.dicom.net.db.DicomDatabase;
import app.dicom.query.DicomQueryTask;
import app.dicom.query.QueryParams;
import app.dicom.response.BindingAdapter;
import app.dicom.response.DicomItem;
import app.dicom.response.ItemInfo;
import app.dicom.response.ViewHolder;
import app.measure.AngleItem;
import app.measure.Annotation;
import app.measure.AreaItem;
import app.measure.BpdMeasure;
import app.measure.BpmMeasure;
import app.measure.CrlMeasure;
import app.measure.DepthMeasure;
import app.measure.EfwMeasure;
import app.measure.FlEfwMeasure;
import app.measure.FlMeasure;
import app.measure.GestationItem;
import app.measure.GestationMeasure;
import app.measure.GsMeasure;
import app.measure.HeartMeasure;
import app.measure.HeightMeasure;
import app.measure.LengthMeasure;
import app.measure.LvidMeasure;
import app.measure.PolyMark;
import app.measure.PwSdMeasure;
import app.measure.PwTimeMeasure;
import app.measure.RatioMeasure;
import app.measure.TimeMeasure;
import app.measure.VelocityMeasure;
import app.payload.ConfigData;
import app.payload.FrameDecoder;
import app.payload.FrameRenderer;
import app.payload.SnapshotFrame;
import app.ui.helpers.TextHelper;
import app.ui.helpers.ViewUtils;
import app.ui.kus.DeviceSettings;
import app.ui.kus.ExamAdapter;
import app.ui.kus.ExamRecord;
import app.ui.kus.GalleryItemClickListener;
import app.ui.kus.ImageAdapter;
import app.ui.kus.PopupDismissListener;
import app.ui.kus.SessionState;
import d.c.a.loop.OnItemSelectedListener;
import d.c.a.net.AudioPlayer;
import d.c.a.net.PacketCache;
import app.ui.kus.probe.ProbeStore;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main scanning screen. It routes every button in the layout and its popups through onClick,
 * and hands worker-thread results back through handler messages.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static LinearLayout sharedLayout;
    public static SessionState picture;
    public static ExamRecord newObject;
    public boolean scanStarted;
    public TextView gainLabel;
    public long lastClickTime;
    public TextView resultUnitText;
    public TextView depthLabel;
    public TextView bLineLabel;
    public int lastItemIndex;
    public TextView examLabel;
    public LinearLayout biopsyLayout;
    public long lastItemClickTime;
    public TextView tgcLabel;
    public View overlayView;
    public BindingAdapter<ItemInfo> colorItemAdapter;
    public TextView frequencyLabel;
    public BindingAdapter<DicomItem> pwItemAdapter;
    public TextView dateTitleView;
    public TextView powerLabel;
    public TextView dateText;
    public ImageView probeIcon;
    public LinearLayout endDateLayout;
    public ImageView batteryIcon;
    public EditText nameInput;
    public ImageView wifiIcon;
    public EditText descInput;
    public ImageView bgImage;
    public EditText addressInput;
    public View examPopupView;
    public EditText endDateInput;
    public PopupWindow examPopup;
    public EditText noteInput;
    public ExamAdapter controller;
    public View dialogView;
    public PopupWindow sortPopup;
    public ImageView leftMenuButton;
    public PopupWindow loadingPopup;
    public View anchorView;
    public ImageView middleMenuButton;
    public PopupWindow measurePopup;
    public ImageView rightMenuButton;
    public ScanController measureController;
    public FrameDecoder frameDecoder;
    public ImageView doubleViewButton;
    public FrameRenderer frameRenderer;
    public ImageView fullscreenFreezeButton;
    public ImageView fullscreenExitButton;
    public View examMenuView;
    public LinearLayout toolbarLayout;
    public int selectedChannel;
    public PopupWindow examMenuPopup;
    public ImageView playButton;
    public PopupWindow confirmPopup;
    public List<Bitmap> list2;
    public RulerView rulerView;
    public TextView titleText;
    public ImageAdapter examMenuAdapter;
    public Timer refreshTimer;
    public LinearLayout topLayout;
    public LinearLayout wifiChannelLayout;
    public View dcmSettingsView;
    public TextView statusLabel;
    public PopupWindow dcmMwlPopup;
    public ProgressBar loadingBar;
    public LinearLayout dcm1Layout;
    public TextView probeLabel;
    public LinearLayout dcm2Layout;
    public TextView presetLabel;
    public LinearLayout mwlLayout;
    public TextView frameRateLabel;
    public TextView selectDicom1Tab;
    public TextView timeLabel;
    public TextView selectDicom2Tab;
    public TextView versionLabel;
    public TextView selectWorkListTab;
    public EditText dcm1AeTitleInput;
    public LinearLayout colorPanel;
    public EditText dcm1HospitalInput;
    public CustomSession session;
    public LinearLayout pwPanel;
    public EditText dcm1ServiceInput;
    public ScanListener scanListener;
    public EditText dcm1PhysicianInput;
    public LinearLayout rootLayout;
    public LinearLayout bModePanel;
    public EditText dcm2AeTitleInput;
    public LinearLayout measurePanel;
    public EditText dcm2IpInput;
    public boolean showInformation;
    public LinearLayout biopsyPanel;
    public EditText dcm2PortInput;
    public USInformationView informationView;
    public LinearLayout cinePanel;
    public EditText mwlAeTitleInput;
    public LinearLayout leftPanel;
    public LinearLayout settingPanel;
    public EditText mwlIpInput;
    public LinearLayout infoPanel;
    public EditText mwlPortInput;
    public ConstraintLayout controlPanel;
    public TextView hintLabel;
    public View anchorView2;
    public boolean connected;
    public PopupWindow helpPopup;
    public boolean frozen;
    public TextView channelLabel;
    public List<String> examNames = new ArrayList<>();
    public ArrayList<SessionState> imgList = new ArrayList<>();
    public int currIndex = 0;
    public boolean isLoading = false;
    public List<ItemInfo> dicomItems = new ArrayList<>();
    public List<DicomItem> pwItemList = new ArrayList<>();
    public boolean isFirstRun = true;
    public int uploadCount = 0;
    public int uploadSuccessCount = 0;
    public boolean pinging = false;
    public boolean uploading = false;

    /** Hides the information panel once it has been running for about two seconds. */
    public class InformationHideThread extends Thread {
        public int ticks;
        public boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The fourth 500 ms tick, about 2000 ms in, posts the hide once and ends the loop.
                if (++ticks > 3) {
                    // The visibility change is posted to handler rather than made on this worker
                    // thread.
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

    /** Sends message 10007 unless it is stopped within 900 seconds. */
    public class IdleTimeoutThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            int seconds = 0;
            boolean stillRunning;
            while (true) {
                stillRunning = running;
                // Clearing running is noticed only at the next one-second check, so a stop can
                // take up to a second to land.
                if (!stillRunning || seconds >= 900) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                seconds++;
            }
            // stillRunning keeps the value read in the last loop check. The message goes out only
            // when the loop ended by reaching 900 seconds, not when running was cleared.
            if (stillRunning) {
                Message msg = new Message();
                msg.what = 10007;
                handler.sendMessage(msg);
            }
        }
    }

    public class ErrorCallback implements QueryListener {
        /**
         * Query failures reach handler as 10020, with the localized message in obj.
         */
        public void onError(Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = 10020;
            msg.obj = e.getLocalizedMessage();
            handler.sendMessage(msg);
        }
    }

    public class Marker {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_annotate:
                if (ScanController.getCurrent().isReady()) {
                    Annotation note = new Annotation();
                    measureController.addMeasure(note);
                }
                return;
            case R.id.btn_color_flip: {
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    // The baseline moves in steps of 2.
                    int baseline = DeviceSettings.getBaseline() + 2;
                    // PA-3C PA probes with a color PRF above 3 ignore the baseline step.
                    if (DeviceSettings.getProbeName().startsWith("PA-3C") && DeviceSettings.isPaProbe() && DeviceSettings.getColorPrf() > 3) {
                        return;
                    }
                    DeviceSettings.setBaseline(baseline);
                    return;
                }
                ColorViewer ibv = ColorViewer.getInstance(null, false, false);
                ibv.setColorLocked(!ibv.isColorLocked());
                return;
            }
            case R.id.btn_color_gain_add:
                // In PW mode the buttons adjust Doppler gain, otherwise color gain, in steps of 2.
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
            case R.id.btn_double_view: { // dual view
                // The button image follows the new dual-view state.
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
            case R.id.full_exit: {
                // Both the fullscreen and exit buttons toggle the same flag.
                boolean fullscreen = !DeviceSettings.isFullscreen();
                if (fullscreen) {
                    leftPanel.setVisibility(View.GONE);
                    infoPanel.setVisibility(View.GONE);
                    controlPanel.setVisibility(View.GONE);
                    rightMenuButton.setVisibility(View.GONE);
                    middleMenuButton.setVisibility(View.GONE);
                    leftMenuButton.setVisibility(View.GONE);
                    fullscreenFreezeButton.setVisibility(View.VISIBLE);
                    fullscreenExitButton.setVisibility(View.VISIBLE);
                    doubleViewButton.setVisibility(View.GONE);
                } else {
                    leftPanel.setVisibility(View.VISIBLE);
                    // Leaving fullscreen brings the info panel back only if showInformation is
                    // set. INVISIBLE keeps its space otherwise.
                    if (showInformation) {
                        infoPanel.setVisibility(View.VISIBLE);
                    } else {
                        infoPanel.setVisibility(View.INVISIBLE);
                    }
                    controlPanel.setVisibility(View.VISIBLE);
                    rightMenuButton.setVisibility(View.VISIBLE);
                    middleMenuButton.setVisibility(View.VISIBLE);
                    leftMenuButton.setVisibility(View.VISIBLE);
                    fullscreenFreezeButton.setVisibility(View.GONE);
                    fullscreenExitButton.setVisibility(View.GONE);
                    // The double-view button is only offered on tablets.
                    if (MyApplication.isTablet()) {
                        doubleViewButton.setVisibility(View.VISIBLE);
                    } else {
                        doubleViewButton.setVisibility(View.GONE);
                    }
                }
                DeviceSettings.setFullscreen(fullscreen);
                return;
            }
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
                // pinging blocks a second ping, and an upload, while one is in flight.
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
                        // The ping runs off the UI thread, and its PingResult comes back as 10015
                        // in obj.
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
            case R.id.setting_minus:
                // The video length steps along 100, 200, 500, 1000. Minus stops at 100, and any
                // value off this ladder is left unchanged.
                if (DeviceSettings.videoMaxLength == 1000) {
                    DeviceSettings.videoMaxLength = 500;
                } else if (DeviceSettings.videoMaxLength == 500) {
                    DeviceSettings.videoMaxLength = 200;
                } else if (DeviceSettings.videoMaxLength == 200) {
                    DeviceSettings.videoMaxLength = 100;
                }
                titleText.setText(new StringBuilder().append("").append(DeviceSettings.videoMaxLength).toString());
                return;
            case R.id.setting_add:
                // Plus stops at 1000, and any value off the ladder is left unchanged.
                if (DeviceSettings.videoMaxLength == 100) {
                    DeviceSettings.videoMaxLength = 200;
                } else if (DeviceSettings.videoMaxLength == 200) {
                    DeviceSettings.videoMaxLength = 500;
                } else if (DeviceSettings.videoMaxLength == 500) {
                    DeviceSettings.videoMaxLength = 1000;
                }
                titleText.setText(new StringBuilder().append("").append(DeviceSettings.videoMaxLength).toString());
                return;
            case R.id.setting_select: { // switch the probe to the selected channel
                Toast toast;
                if (connected) {
                    // The channel is changed only when connected and different from the current
                    // one. The settings popup closes in every case.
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
                wifiChannelLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                return;
            case R.id.tx_us_exam: { // change preset
                examPopupView = View.inflate(this, R.layout.examination_pop, null);
                int[] loc = new int[2];
                int[] loc2 = new int[2];
                rootLayout.getLocationInWindow(loc);
                examLabel.getLocationInWindow(loc2);
                // The popup height is 40 dp per exam, capped at 250 dp. For example, 8 exams at
                // density 2 gives 640 px, which is capped to 500 px.
                int totalHeight = (int) (MyApplication.getDensity() * examNames.size() * 40.0F);
                if (totalHeight > MyApplication.getDensity() * 250.0F) {
                    totalHeight = (int) (MyApplication.getDensity() * 250.0F);
                }
                if (MyApplication.isTablet()) {
                    examPopup = new PopupWindow(examPopupView, (int) (MyApplication.getDensity() * 150.0F), totalHeight, true);
                    // The popup takes its x from the exam label and its y from the top of the root
                    // layout.
                    examPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, loc2[0], loc[1]);
                } else {
                    examPopup = new PopupWindow(examPopupView, (int) (MyApplication.getDensity() * 150.0F), totalHeight, true);
                    examPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, loc2[0], loc[1]);
                }
                examPopupView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (examPopup != null && examPopup.isShowing()) {
                            examPopup.dismiss();
                            examPopup = null;
                        }
                        // Returning false leaves the touch unconsumed after dismissing.
                        return false;
                    }
                });
                ListView mListView = (ListView) examPopupView.findViewById(R.id.examinations_lv);
                mListView.setAdapter(controller);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String presetTwoLevel = ProbeStore.getInstance(null).getProbeFamily(DeviceSettings.getProbeName());
                        String presetCompact = examNames.get(i);
                        ProbeStore instance = ProbeStore.getInstance(null);

                        // remember the chosen exam as the default for this probe
                        String probeName = DeviceSettings.getProbeName();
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
                        // userType 3 reads the human default map and 2 reads the animal map. Any
                        // other type starts from an empty map.
                        if (userType == 3) {
                            stored = SettingsStore.getInstance(instance.context).prefs.getString("US_default_exam_name", null);
                        } else if (userType == 2) {
                            stored = SettingsStore.getInstance(instance.context).prefs.getString("US_default_animal_exam_name", null);
                        } else {
                            stored = null;
                        }
                        JSONObject defaults;
                        // A missing or empty stored value starts a fresh JSON object.
                        if (stored != null && !stored.isEmpty()) {
                            try {
                                defaults = new JSONObject(stored);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                defaults = null;
                            }
                        } else {
                            defaults = new JSONObject();
                        }
                        try {
                            defaults.put(probeName, presetCompact);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SettingsStore store = SettingsStore.getInstance(instance.context);
                        SharedPreferences.Editor editor;
                        // Any userType other than 3 is written to the animal key.
                        if (instance.userType == 3) {
                            String json = defaults.toString();
                            editor = store.prefs.edit();
                            editor.putString("US_default_exam_name", json);
                        } else {
                            String json = defaults.toString();
                            editor = store.prefs.edit();
                            editor.putString("US_default_animal_exam_name", json);
                        }
                        // commit() writes synchronously, so the default is stored before the
                        // preset is applied.
                        editor.commit();

                        MainActivity.applyPreset(MainActivity.this, presetCompact);

                        // The preset key doubles as the name of its string resource.
                        int resId = getResources().getIdentifier(presetCompact, "string", getPackageName());
                        String text = getResources().getString(resId);
                        examLabel.setText(text);

                        // set the exam image background
                        int bgId = getResources().getIdentifier(presetCompact, "drawable", getPackageName());
                        if (bgId != 0) {
                            bgImage.setImageResource(bgId);
                        } else if (presetCompact != null && !presetCompact.isEmpty()) {
                            int bmpArrId = getResources().getIdentifier(TextHelper.concatStrings(presetCompact, "_images"), "array", getPackageName());
                            if (bmpArrId != 0) {
                                // list2 is emptied first, so the strip shows only the new preset's
                                // images.
                                list2.clear();
                                TypedArray bmpArray = getResources().obtainTypedArray(bmpArrId);
                                int n = bmpArray.length();
                                for (int k = 0; k < n; k++) {
                                    Bitmap currCadeBmp = BitmapFactory.decodeResource(getResources(), bmpArray.getResourceId(k, 0));
                                    list2.add(currCadeBmp);
                                }
                                examMenuAdapter.images = list2;
                                examMenuAdapter.notifyDataSetChanged();

                                int[] screenLoc = new int[2];
                                rootLayout.getLocationOnScreen(screenLoc);
                                examMenuView = View.inflate(MainActivity.this, R.layout.exam_menu, null);
                                examMenuPopup = new PopupWindow(examMenuView, rootLayout.getWidth(), (int) (MyApplication.density * 50.0F), true);
                                examMenuPopup.showAtLocation(examLabel, Gravity.NO_GRAVITY, screenLoc[0], screenLoc[1]);
                                examMenuView.setOnTouchListener(new PopupDismissListener(MainActivity.this));
                                HorizontalListView mListView1 = (HorizontalListView) examMenuView.findViewById(R.id.exam_menu_list);
                                mListView1.setAdapter(examMenuAdapter);
                                mListView1.setOnItemClickListener(new GalleryItemClickListener(MainActivity.this));
                            }
                        } else {
                            // An empty preset closes any open image strip.
                            PopupWindow popupWindow = examMenuPopup;
                            if (popupWindow != null && popupWindow.isShowing()) {
                                examMenuPopup.dismiss();
                                examMenuPopup = null;
                            }
                        }

                        // A paused scan is not refreshed for the new preset.
                        if (!ScanController.paused) {
                            measureController.refresh(true, false);
                        }
                        // Cine frames are dropped only when the change crosses between "cardiac"
                        // and any other value. Staying on the same side keeps them.
                        if (presetTwoLevel.equals("cardiac")) {
                            if (!presetCompact.equals("cardiac")) {
                                imgList.clear();
                            }
                        } else {
                            if (presetCompact.equals("cardiac")) {
                                imgList.clear();
                            }
                        }
                        updateControlStates();
                        examPopup.dismiss();
                        examPopup = null;
                    }
                });
                return;
            }
            case R.id.work_list_use: {
                // The first enabled work list item is used. If none is enabled, a toast is shown
                // instead.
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
                AngleItem angle = new AngleItem();
                measureController.addMeasure(angle);
                break;
            }
            case R.id.measure_area: {
                AreaItem area = new AreaItem();
                measureController.addMeasure(area);
                break;
            }
            case R.id.measure_bm_clear:
                measureController.clearMeasures();
                break;
            case R.id.measure_bm_heart:
                // Heart and time measures need a SnapshotFrame payload. Its sample timestamps are
                // fed in timeline order.
                if (picture.payload instanceof SnapshotFrame) {
                    HeartMeasure heart = new HeartMeasure();
                    ArrayList<SnapshotFrame.TimedSample> list = ((SnapshotFrame) picture.payload).timeline.getSamples();
                    for (int i = 0; i < list.size(); i++) {
                        heart.addSample(list.get(i).getTimestamp());
                    }
                    measureController.addMeasure(heart);
                }
                break;
            case R.id.measure_bm_height: {
                HeightMeasure height = new HeightMeasure();
                measureController.addMeasure(height);
                break;
            }
            case R.id.measure_bm_lvid: {
                LvidMeasure lvid = new LvidMeasure();
                measureController.addMeasure(lvid);
                break;
            }
            case R.id.measure_bm_time:
                if (picture.payload instanceof SnapshotFrame) {
                    TimeMeasure time = new TimeMeasure();
                    ArrayList<SnapshotFrame.TimedSample> list = ((SnapshotFrame) picture.payload).timeline.getSamples();
                    for (int i = 0; i < list.size(); i++) {
                        time.addSample(list.get(i).getTimestamp());
                    }
                    measureController.addMeasure(time);
                }
                break;
            case R.id.measure_bpd_efw: {
                EfwMeasure efw = new EfwMeasure();
                measureController.addMeasure(efw);
                break;
            }
            // Clearing dismisses the measure popup only when the scan is ready. Otherwise it
            // returns with the popup left open.
            case R.id.measure_clear:
                if (ScanController.getCurrent().isReady()) {
                    measureController.clearMeasures();
                    break;
                }
                return;
            case R.id.measure_depth: {
                DepthMeasure depthMeasure = new DepthMeasure();
                measureController.addMeasure(depthMeasure);
                break;
            }
            case R.id.measure_fl_efw: {
                FlEfwMeasure flEfw = new FlEfwMeasure();
                measureController.addMeasure(flEfw);
                break;
            }
            case R.id.measure_ga_ac: {
                GestationItem acItem = new GestationItem();
                measureController.addMeasure(acItem);
                break;
            }
            case R.id.measure_ga_bpd: {
                BpdMeasure bpd = new BpdMeasure();
                measureController.addMeasure(bpd);
                break;
            }
            case R.id.measure_ga_crl: {
                CrlMeasure crl = new CrlMeasure();
                measureController.addMeasure(crl);
                break;
            }
            case R.id.measure_ga_fl: {
                FlMeasure flItem = new FlMeasure();
                measureController.addMeasure(flItem);
                break;
            }
            case R.id.measure_ga_gs: {
                GsMeasure gs = new GsMeasure();
                measureController.addMeasure(gs);
                break;
            }
            case R.id.measure_ga_hc: {
                GestationMeasure hc = new GestationMeasure();
                measureController.addMeasure(hc);
                break;
            }
            case R.id.measure_length: {
                LengthMeasure lengthMeasure = new LengthMeasure();
                measureController.addMeasure(lengthMeasure);
                break;
            }
            case R.id.measure_length_ratio: {
                RatioMeasure ratioMeasure = new RatioMeasure();
                measureController.addMeasure(ratioMeasure);
                break;
            }
            case R.id.measure_pw_depth: {
                DepthMeasure depth = new DepthMeasure();
                measureController.addMeasure(depth);
                break;
            }
            case R.id.measure_pw_heart: {
                BpmMeasure bpm = new BpmMeasure();
                measureController.addMeasure(bpm);
                break;
            }
            case R.id.measure_pw_sd: {
                PwSdMeasure sd = new PwSdMeasure();
                int[] samples;
                if (picture.payload.extras.containsKey("pw_data")) {
                    ConfigData configData = (ConfigData) picture.payload.extras.get("pw_data");
                    // The packet cache limit is taken from the frame's pw_data config before the
                    // curve is built.
                    PacketCache.getInstance().setLimit(configData.limit);
                    byte[] sourceData = picture.data;
                    int length = sourceData.length;
                    int[] data = new int[length];
                    // reverse both halves of every 128-sample line
                    for (int i = 0; i < sourceData.length / 128; i++) {
                        for (int k = 0; k <= 63; k++) {
                            // The bytes are signed, so each int sample lands in -128..127.
                            data[k + 128 * i] = sourceData[63 - k + 128 * i];
                        }
                        for (int k = 64; k <= 127; k++) {
                            data[k + 128 * i] = sourceData[127 - (k - 64) + 128 * i];
                        }
                    }
                    int rate = ScanController.getCurrent().getSampleRate();
                    // Rate 2 skips the filter, and every other rate filters the reordered data in
                    // place.
                    if (rate != 2) {
                        ViewUtils.applyFilter(data, length, rate);
                    }
                    // The curve scale is 32 per sample-rate step, with 128 replaced by 127. Rate 3
                    // gives 96, and rate 4 gives 127 instead of 128.
                    int scale = rate * 32;
                    int[] flowSpd = VesselFlow.GenCurve(data, length, scale != 128 ? scale : 127);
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
                // The peak and SD are fetched from VesselFlow even when no samples were produced.
                sd.setPeak(VesselFlow.findPeak());
                sd.setStdDev(VesselFlow.findSD());
                measureController.addMeasure(sd);
                break;
            }
            case R.id.measure_pw_time: {
                PwTimeMeasure pwTime = new PwTimeMeasure();
                measureController.addMeasure(pwTime);
                break;
            }
            case R.id.measure_pw_velocity: {
                VelocityMeasure velocity = new VelocityMeasure();
                measureController.addMeasure(velocity);
                break;
            }
            case R.id.measure_trace: {
                PolyMark trace = new PolyMark();
                measureController.addMeasure(trace);
                break;
            }
            case R.id.btn_prf: { // prf
                if (DeviceSettings.getMode() == DeviceSettings.Mode.PW) {
                    int prf;
                    // With 8 PRF steps, PA-3C probes cycle 0..7 and VesselFlow-family probes cycle
                    // 4..7 (7 wraps to 0 and is lifted to 4). All others cycle 0..3.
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
                    // On PA-3C probes, moving into the upper PRF range resets the baseline to 0.
                    if (DeviceSettings.getProbeName().startsWith("PA-3C") && prf > 3) {
                        DeviceSettings.setBaseline(0);
                    }
                    return;
                }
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
                View rightView = getLayoutInflater().inflate(R.layout.tgc_pop, null, false);
                sortPopup = new PopupWindow(rightView, (int) (MyApplication.getDensity() * 150.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                int[] location2 = new int[2];
                int[] location3 = new int[2];
                rootLayout.getLocationInWindow(location2);
                tgcLabel.getLocationInWindow(location3);
                // The popup takes its x from the TGC label and its y from the top of the root
                // layout.
                sortPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, location3[0], location2[1]);

                // Below API 24 the popup content also dismisses itself on any touch.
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
                        // Reset puts all eight TGC sliders at 127 on their 0..255 scale.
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
                // The stored TGC values are loaded after the listeners are attached, so the
                // listener also sees these programmatic changes.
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
                // PA-3C PA probes with a color PRF above 3 ignore the volume button.
                if (DeviceSettings.getProbeName().startsWith("PA-3C") && DeviceSettings.isPaProbe() && DeviceSettings.getColorPrf() > 3) {
                    return;
                }
                DeviceSettings.setVolume(DeviceSettings.getVolume() + 1);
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
                // The list is emptied and redrawn before reloading, so stale rows disappear at
                // once.
                dicomItems.clear();
                colorItemAdapter.notifyDataSetChanged();
                loadDicomFiles(addressInput.getText().toString(), descInput.getText().toString(),
                        nameInput.getText().toString(), noteInput.getText().toString());
                return;
            case R.id.dcm_upload: {
                if (pinging) {
                    return;
                }
                // An upload that is already running, or a ping in flight, blocks a new upload.
                if (uploading) {
                    return;
                }
                final String host = QueryParams.getDcm2Ip();
                String portText = QueryParams.getDcm2Port();
                final String callingAeTitle = QueryParams.getDcm1AeTitle();
                final String calledAeTitle = QueryParams.getDcm2AeTitle();
                // The condition reduces to a non-empty host. An empty port is still accepted,
                // fails to parse below and leaves the port at 0.
                if (!host.isEmpty() && !portText.isEmpty() || !host.isEmpty()) {
                    dialogView = View.inflate(this, R.layout.loading_view, null);
                    loadingPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    loadingPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                    int portNum = 0;
                    try {
                        portNum = Integer.parseInt(portText);
                    } catch (Exception ignored) {
                    }
                    // The counters are reset here, before the worker thread starts, so the
                    // UploadResult totals cover only this run. For example, 5 checked files with 3
                    // sent gives total 5, succeeded 3 and failed 2.
                    uploadCount = 0;
                    uploadSuccessCount = 0;
                    final int port = portNum;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            pinging = true;
                            PingResult pingResult = ViewUtils.ping(host);
                            Object result = pingResult;
                            // The host counts as reachable when ping exits with 0, or when it
                            // printed output that lacks "100% packet loss". An empty output with a
                            // nonzero exit code counts as unreachable.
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
                                for (int i = 0; i < dicomItems.size(); i++) {
                                    ItemInfo item = dicomItems.get(i);
                                    if (item.checked) {
                                        uploadCount++;
                                        String path = item.text;
                                        // Only the part after the last '/' is kept. The file is
                                        // then looked up by that name under the app's external
                                        // "dcm" directory, not at the stored path.
                                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                                        File dir = new File(getExternalFilesDir(null), "dcm");
                                        boolean sent;
                                        try {
                                            // A send counts as successful only when it completes
                                            // without an exception and getWarnings() returns 0.
                                            sent = new DicomSender(host, port, calledAeTitle, dir).send(callingAeTitle, fileName)
                                                    .getWarnings() == 0;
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
                                            // When dcm2Delete is on, the sent file name is
                                            // recorded in the "dicom" table. Nothing is recorded
                                            // for failures.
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
                                UploadResult uploadResult = new UploadResult();
                                result = uploadResult;
                                // The upload reply carries 10014 with an UploadResult. An
                                // unreachable host instead carries 10015 with the PingResult.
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
                // The icon is chosen from the frozen state before the toggle.
                if (frozen) {
                    fullscreenFreezeButton.setBackgroundResource(R.drawable.freeze_yellow);
                } else {
                    fullscreenFreezeButton.setBackgroundResource(R.drawable.freeze_blue);
                }
                DeviceSettings.toggleFreeze();
                return;
            case R.id.img_mid_line: {
                boolean shown = ScanController.isMidLineShown();
                ScanController.getCurrent().showMidLine(!shown);
                return;
            }
            case R.id.img_play: { // play or stop the cine
                // A press during playback stops it and restores the play icon. Nothing else
                // changes.
                if (isLoading) {
                    isLoading = false;
                    refreshTimer.cancel();
                    updateControlStates();
                    playButton.setBackgroundResource(R.drawable.play);
                    return;
                }
                // With an empty cine, nothing happens.
                if (imgList.size() < 1) {
                    return;
                }
                // Starting from the last frame, or from past it, rewinds to the first frame.
                if (currIndex >= imgList.size() - 1) {
                    currIndex = 0;
                }
                isLoading = true;
                playButton.setBackgroundResource(R.drawable.btn_stop);
                // The period is derived from the estimated frame rate. For example, 25 fps gives a
                // 40 ms period, with the first tick after 20 ms.
                int period = 1000 / estimateFrameRate();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Past the last frame, the timer stops itself, parks the index on the last
                        // frame, silences audio and reports 10002.
                        if (currIndex >= imgList.size()) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                            isLoading = false;
                            currIndex = imgList.size() - 1;
                            AudioPlayer.instance.setPlaying(false);
                            Message msg = new Message();
                            msg.what = 10002;
                            handler.sendMessage(msg);
                            return;
                        }
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // Each tick asks handler to show frame currIndex, with audio and pick
                        // update on, then moves to the next frame.
                        bundle.putInt("image_index", currIndex);
                        bundle.putBoolean("open_audio", true);
                        bundle.putBoolean("update_pick", true);
                        msg.what = 10001;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        currIndex++;
                    }
                };
                refreshTimer = new Timer();
                refreshTimer.schedule(task, 20L, period);
                return;
            }
            case R.id.main_biopsy_flip_clear:
                if (ScanController.getCurrent().isReady()) {
                    ((GeneralViewer) ScanController.getCurrent()).setBiopsy(0);
                }
                // When the biopsy guide is shown, clear also hides it.
                if (DeviceSettings.isBiopsyShown()) {
                    ((BiopsyViewer) ScanController.getCurrent()).setBiopsyGuide(false);
                }
                return;
            case R.id.main_biopsy_flip_lr: // flip_lr
                if (ScanController.getCurrent().isReady()) {
                    // The static lock flag is flipped, and its new value decides the biopsy side.
                    ScanController.isLocked ^= true;
                    ((GeneralViewer) ScanController.getCurrent()).setBiopsyRight(ScanController.isLocked);
                }
                return;
            case R.id.main_biopsy_flip_ud: // flip
                if (ScanController.getCurrent().isReady()) {
                    GeneralViewer ibv = (GeneralViewer) ScanController.getCurrent();
                    // The viewer's own revert flag is flipped in place, and the new value is
                    // applied.
                    ibv.setBiopsyRevert(ibv.biopsyRevertFlag ^= true);
                }
                return;
            case R.id.main_biopsy_in:
                if (ScanController.getCurrent().isReady()) {
                    ((GeneralViewer) ScanController.getCurrent()).setBiopsy(1);
                }
                return;
            case R.id.main_biopsy_out:
                if (ScanController.getCurrent().isReady()) {
                    ((GeneralViewer) ScanController.getCurrent()).setBiopsy(2);
                }
                // Moving out also hides a shown biopsy guide.
                if (DeviceSettings.isBiopsyShown()) {
                    ((BiopsyViewer) ScanController.getCurrent()).setBiopsyGuide(false);
                }
                return;
            case R.id.main_btn_b_line: // b-line
                USImageView.setEnableBLine(!USImageView.isBLineEnabled());
                // The label is set from the value read back after the toggle.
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
                // Each opening inflates a fresh view and rebinds every field below. The click
                // handlers read whichever view was opened last.
                anchorView2 = View.inflate(this, R.layout.dcm_view, null);
                int popupWidth3 = (int) (MyApplication.getDensity() * 350.0F);
                helpPopup = new PopupWindow(anchorView2, popupWidth3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                helpPopup.setTouchable(true);

                // A background drawable plus outside touchability routes outside touches to the
                // interceptor below.
                helpPopup.setBackgroundDrawable(new BitmapDrawable());
                helpPopup.setOutsideTouchable(true);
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
                        // Outside touches are consumed, so they do not dismiss the popup. Closing
                        // goes through dcm_close or the back key.
                        return true;
                    }
                });

                helpPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                final ListView dicomList = (ListView) anchorView2.findViewById(R.id.dcm_list);
                TextView close3 = (TextView) anchorView2.findViewById(R.id.dcm_close);
                close3.setOnClickListener(this);
                endDateLayout = (LinearLayout) anchorView2.findViewById(R.id.end_date_ly);
                dateTitleView = (TextView) anchorView2.findViewById(R.id.tx_dcm_date);
                dateText = (TextView) anchorView2.findViewById(R.id.tx_dcm_start_date);
                nameInput = (EditText) anchorView2.findViewById(R.id.et_dcm_name);
                descInput = (EditText) anchorView2.findViewById(R.id.et_dcm_id);
                addressInput = (EditText) anchorView2.findViewById(R.id.et_dcm_start_date);
                endDateInput = (EditText) anchorView2.findViewById(R.id.et_dcm_end_date);
                noteInput = (EditText) anchorView2.findViewById(R.id.et_dcm_physician);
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
                        // Earlier results are cleared before the query runs, so the list shows
                        // only the new reply.
                        pwItemList.clear();
                        final String name = nameInput.getText().toString();
                        final String accession = descInput.getText().toString();
                        final String start = addressInput.getText().toString();
                        final String end = endDateInput.getText().toString();
                        final String patientId = noteInput.getText().toString();
                        // An empty work list address stops here, before any popup or thread is
                        // created.
                        if (QueryParams.mwlIp.isEmpty()) {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.ip_null), Toast.LENGTH_LONG).show();
                            return;
                        }
                        dialogView = View.inflate(MainActivity.this, R.layout.loading_view, null);
                        loadingPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                        loadingPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                        int portNum = 0;
                        try {
                            // A port that fails to parse leaves 0.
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
                                // This is the same reachability rule as the upload path, written
                                // in negated form: a zero exit code, or non-empty output without
                                // "100% packet loss".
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
                                // Query errors come back through ErrorCallback as 10020, carrying
                                // the exception's localized message.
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
                        isFirstRun = true;
                        btnWorkList.setBackgroundResource(R.drawable.gray_shape);
                        btnDicomList.setBackground(null);
                        refresh.setVisibility(View.GONE);
                        uploadDicom.setVisibility(View.GONE);
                        requestDicom.setVisibility(View.VISIBLE);
                        requestDicom2.setVisibility(View.VISIBLE);
                        // Leaving the DICOM tab saves its fields as the study query, then loads
                        // the stored work list fields.
                        QueryParams.setStudyDate(addressInput.getText().toString());
                        QueryParams.setStudyId(descInput.getText().toString());
                        QueryParams.setStudyName(nameInput.getText().toString());
                        QueryParams.setStudyPhysician(noteInput.getText().toString());
                        dateTitleView.setText("Date Scheduled");
                        endDateLayout.setVisibility(View.VISIBLE);
                        dateText.setVisibility(View.VISIBLE);
                        addressInput.setText(QueryParams.worklistStartDate);
                        endDateInput.setText(QueryParams.worklistEndDate);
                        descInput.setText(QueryParams.worklistId);
                        nameInput.setText(QueryParams.worklistName);
                        noteInput.setText(QueryParams.worklistPhysician);
                        // Returning to the work list tab clears every selection.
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
                        isFirstRun = false;
                        btnWorkList.setBackground(null);
                        btnDicomList.setBackgroundResource(R.drawable.gray_shape);
                        refresh.setVisibility(View.VISIBLE);
                        uploadDicom.setVisibility(View.VISIBLE);
                        requestDicom.setVisibility(View.GONE);
                        requestDicom2.setVisibility(View.GONE);

                        // Leaving the work list tab saves its fields, including the end date, then
                        // loads the study fields. The study query has no end date.
                        QueryParams.setWorklistStartDate(addressInput.getText().toString());
                        QueryParams.setWorklistEndDate(endDateInput.getText().toString());
                        QueryParams.setWorklistId(descInput.getText().toString());
                        QueryParams.setWorklistName(nameInput.getText().toString());
                        QueryParams.setWorklistPhysician(noteInput.getText().toString());
                        dateTitleView.setText("Study Date");
                        // INVISIBLE rather than GONE keeps the end-date row's space, so the layout
                        // does not shift between tabs.
                        endDateLayout.setVisibility(View.INVISIBLE);
                        dateText.setVisibility(View.INVISIBLE);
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
                        ItemInfo data = (ItemInfo) item;
                        String filePath = data.text;
                        if (filePath != null) {
                            // Only the file name after the last '/' is shown. A null path leaves
                            // the row's text untouched.
                            int startIdx = filePath.lastIndexOf("/") + 1;
                            String name = filePath.substring(startIdx);
                            viewHolder.setText2(R.id.item_text, name);
                            viewHolder.setText2(R.id.item_text2, "");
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
                                // This assumes the item has a scheduled procedure step sequence
                                // with at least one element, and only the first step is shown.
                                Sequence seq = attributes.getSequence(Tag.ScheduledProcedureStepSequence);
                                // The row text is start date, patient ID, patient name and
                                // physician, joined by "_".
                                viewHolder.setText2(R.id.item_text, seq.get(0).getString(Tag.ScheduledProcedureStepStartDate) + "_" +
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
                        // isFirstRun is true while the work list tab is showing. It decides which
                        // list is hit and which QueryParams group the dismiss listener saves into.
                        if (isFirstRun) {
                            if (i > pwItemList.size()) {
                                return;
                            }
                            // a second tap within 500 ms opens the work list item
                            if (lastItemIndex == i && System.currentTimeMillis() - lastItemClickTime < 500L) {
                                showWorkListItem(pwItemList.get(i));
                                return;
                            }
                            lastItemIndex = i;
                            pwItemList.get(i).enabled = !pwItemList.get(i).enabled;
                            // Rows with attributes are single-select, so selecting one clears
                            // every other row.
                            if (pwItemList.get(i).attributes != null) {
                                for (int j = 0; j < pwItemList.size(); j++) {
                                    if (j != i) {
                                        pwItemList.get(j).enabled = false;
                                    }
                                }
                            }
                            // The click time is stored only on a toggle, so the double-tap window
                            // starts from the first tap.
                            lastItemClickTime = System.currentTimeMillis();
                            adapter = pwItemAdapter;
                        } else {
                            if (i > dicomItems.size()) {
                                return;
                            }
                            // DICOM file rows are multi-select, and each tap flips only its own
                            // checkmark.
                            dicomItems.get(i).checked = !dicomItems.get(i).checked;
                            adapter = colorItemAdapter;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

                helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        String start = addressInput.getText().toString();
                        String end = endDateInput.getText().toString();
                        String accession = descInput.getText().toString();
                        String name = nameInput.getText().toString();
                        String patientId = noteInput.getText().toString();
                        // The field values are saved into the group belonging to the tab that is
                        // open at dismiss time.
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
                int dr = DeviceSettings.getDynamicRange() + 10;
                // Dynamic range steps by 10 and wraps past 110 to 40. For example, 100 goes to
                // 110, and 110 goes to 40.
                DeviceSettings.setDynamicRange(dr > 110 ? 40 : dr);
                return;
            }
            case R.id.main_btn_enh: // enhance
                // Enhance and focus each cycle through 0..3.
                DeviceSettings.setEnhance((DeviceSettings.getEnhance() + 1) % 4);
                return;
            case R.id.main_btn_focus: // focus
                DeviceSettings.setFocus((DeviceSettings.getFocus() + 1) % 4);
                return;
            case R.id.main_btn_harmonic:
                DeviceSettings.setHarmonic(!DeviceSettings.isHarmonic());
                return;
            case R.id.main_btn_patient: { // patient
                Intent patientIntent = new Intent(this, PatientActivity.class);
                patientIntent.putExtra("Patient", newObject);
                // The patient screen receives newObject and reports back under request code 10013.
                startActivityForResult(patientIntent, 10013);
                return;
            }
            case R.id.main_btn_setting: { // setting
                View settingView = View.inflate(this, R.layout.activity_setting, null);
                confirmPopup = new PopupWindow(settingView, (int) (MyApplication.getDensity() * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                confirmPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                settingView.findViewById(R.id.setting_close).setOnClickListener(this);
                settingView.findViewById(R.id.setting_select).setOnClickListener(this);

                final LoopView loopView = (LoopView) settingView.findViewById(R.id.setting_wheelview);
                titleText = (TextView) settingView.findViewById(R.id.setting_video_max); // video max length
                settingView.findViewById(R.id.setting_add).setOnClickListener(this);
                settingView.findViewById(R.id.setting_minus).setOnClickListener(this);
                titleText.setText(TextHelper.newBuilder("").append(DeviceSettings.videoMaxLength).toString());
                settingView.findViewById(R.id.setting_wifi_tx).setOnClickListener(this);
                settingView.findViewById(R.id.setting_dcm_tx).setOnClickListener(this);
                settingView.findViewById(R.id.setting_reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View dialog = View.inflate(MainActivity.this, R.layout.reset_view, null);
                        final PopupWindow popupWindow = new PopupWindow(dialog, (int) (MyApplication.density * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                        TextView btnYes = (TextView) dialog.findViewById(R.id.reset_yes);
                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reset applies only after the second confirmation.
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
                Switch infoSwitch = (Switch) settingView.findViewById(R.id.setting_switch);
                infoSwitch.setChecked(showInformation);
                infoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Each settings switch updates memory and commits its preference key at
                        // once.
                        showInformation = b;
                        setInformationVisible(b);
                        SharedPreferences.Editor edit = instance.prefs.edit();
                        edit.putBoolean("SHOW_INFORMATION", b);
                        edit.commit();
                    }
                });

                Switch magnifySwitch = (Switch) settingView.findViewById(R.id.setting_measure_magnify);
                magnifySwitch.setChecked(MyApplication.isMeasureMagnify());
                magnifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        MyApplication.measureMagnify = b;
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

                // When the device is not connected, the channel wheel is left without items.
                if (connected) {
                    // starts as the current channel; on 5G probes it becomes the channel's 1-based list position
                    int position = DeviceSettings.getChannel();
                    final List<String> channelList = new ArrayList<String>();
                    boolean is5G = DeviceSettings.is5G();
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
                    // The 2.4G entries always follow any 5G entries, so the list order is: 36 (if
                    // present), the other 5G channels, then 2.4G 1..13.
                    for (int i = 1; i <= 13; i++) {
                        channelList.add(new String("2.4G CHANNEL " + i));
                    }

                    if (is5G) {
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
                            String str = channelList.get(index);
                            // The number is taken from after "CHANNEL " (8 characters), so "5G
                            // CHANNEL 149" gives 149.
                            String channelStr = str.substring(str.indexOf("CHANNEL ") + 8);
                            selectedChannel = Integer.parseInt(channelStr);
                        }
                    });
                    loopView.setItems(channelList);
                    loopView.setTextSize(18.0F);
                    loopView.refresh();
                    loopView.setChannelMode(is5G, position);
                    // The wheel index is zero-based, while position is one-based.
                    loopView.setInitPosition(position - 1);
                }
                return;
            }
            case R.id.main_btn_vessel_flow: // vessel flow
                if (connected) {
                    String preset = ProbeStore.getInstance(null).getProbeFamily(DeviceSettings.getProbeName());
                    boolean enableVesselFlow;
                    // On VesselFlow probes with 8 PRF steps, a PRF below 4 switches flow on. The
                    // flow PRF comes from "bd_PRF_flow", or 6 on a JSON error, and harmonic is
                    // turned on.
                    if (preset.equals("VesselFlow")) {
                        if (DeviceSettings.getPwPrfCount() == 8) {
                            if (DeviceSettings.getPwPrf() < 4) {
                                DeviceSettings.setVesselFlow(true);
                                // The flow view is enabled on a PwViewer, whether current or
                                // wrapped. Other viewers are left alone.
                                if (ScanController.getCurrent() instanceof PwViewer) {
                                    ((PwViewer) ScanController.getCurrent()).enableVesselFlow();
                                } else if (ScanController.getCurrent() instanceof WrapperMode) {
                                    WrapperMode wrapper = (WrapperMode) ScanController.getCurrent();
                                    if (wrapper.getWrapped() instanceof PwViewer) {
                                        ((PwViewer) wrapper.getWrapped()).enableVesselFlow();
                                    }
                                }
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
                            // Other VesselFlow setups just cycle through all PRF steps.
                            // Non-VesselFlow probes cycle 0..3.
                            DeviceSettings.setPwPrf((DeviceSettings.getPwPrf() + 1) % DeviceSettings.getPwPrfCount());
                            enableVesselFlow = false;
                        }
                    } else {
                        DeviceSettings.setPwPrf((DeviceSettings.getPwPrf() + 1) % 4);
                        enableVesselFlow = false;
                    }
                    resultUnitText.setText(getResources().getString(enableVesselFlow ? R.string.on : R.string.off));
                }
                return;
            case R.id.select_dicom1:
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
                // The settings popup is closed first, so only one popup is open.
                if (confirmPopup != null) {
                    confirmPopup.dismiss();
                    confirmPopup = null;
                }
                dcmSettingsView = View.inflate(this, R.layout.dcm_mwl_ip_view, null);
                dcmMwlPopup = new PopupWindow(dcmSettingsView, (int) (MyApplication.getDensity() * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // The value 32 is the soft-input ADJUST_PAN mode and 1 is INPUT_METHOD_NEEDED.
                // Together they let the address fields call up the keyboard while the window pans
                // to keep them visible.
                dcmMwlPopup.setSoftInputMode(32);
                dcmMwlPopup.setInputMethodMode(1);
                dcmMwlPopup.setTouchable(true);
                dcmMwlPopup.setBackgroundDrawable(new BitmapDrawable());
                dcmMwlPopup.setOutsideTouchable(true);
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
                        // Outside touches are consumed so the popup stays open. It closes through
                        // dcm_mwl_close.
                        return true;
                    }
                });
                dcmMwlPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                dcmMwlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Every server field is written to both the preferences and QueryParams on
                        // each dismiss, changed or not.
                        String dcm1AeTitle = dcm1AeTitleInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "DCM1_THE_AE_TITLE", dcm1AeTitle);
                        QueryParams.dcm1AeTitle = dcm1AeTitle;
                        String dcm1Hospital = dcm1HospitalInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "DCM1_HOSPITAL", dcm1Hospital);
                        QueryParams.dcm1Hospital = dcm1Hospital;
                        String dcm1Ip = dcm1ServiceInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "DCM1_IP", dcm1Ip);
                        QueryParams.dcm1Ip = dcm1Ip;
                        String dcm1Physician = dcm1PhysicianInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "DCM1_PHYSICIAN", dcm1Physician);
                        QueryParams.dcm1Physician = dcm1Physician;
                        String dcm2AeTitle = dcm2AeTitleInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "DCM2_AE_TITLE", dcm2AeTitle);
                        QueryParams.dcm2AeTitle = dcm2AeTitle;
                        String dcm2Ip = dcm2IpInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "DCM2_IP", dcm2Ip);
                        QueryParams.dcm2Ip = dcm2Ip;
                        String dcm2Port = dcm2PortInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "DCM2_PORT", dcm2Port);
                        QueryParams.dcm2Port = dcm2Port;
                        String mwlAeTitle = mwlAeTitleInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "MWL_AE_TITLE", mwlAeTitle);
                        QueryParams.mwlAeTitle = mwlAeTitle;
                        String mwlIp = mwlIpInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "MWL_IP", mwlIp);
                        QueryParams.mwlIp = mwlIp;
                        String mwlPort = mwlPortInput.getText().toString();
                        TextHelper.putString(SettingsStore.getInstance(null).prefs, "MWL_PORT", mwlPort);
                        QueryParams.mwlPort = mwlPort;
                        // The loading popup from a ping still in flight is closed here, and
                        // pinging is cleared so pings can start again.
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
                            // The pink background is reverted after two seconds and does not block
                            // saving the value.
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
                mwlIpInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    // The same IPv4 check as the DICOM address field, with the same two-second
                    // highlight.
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
}
