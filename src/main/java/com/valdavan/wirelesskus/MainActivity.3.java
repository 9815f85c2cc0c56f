package com.valdavan.wirelesskus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.view.USImageView;
import app.color.ScanController;
import app.color.PwViewer;
import app.ui.kus.color.BmViewer;
import app.color.PwExViewer;
import app.color.WrapperMode;
import app.ui.kus.ExamRecord;
import app.ui.kus.SessionState;
import app.ui.kus.DeviceSettings;
import app.device.profiles.SettingsStore;
import app.ui.helpers.ViewUtils;
import app.files.io.common.scan.DbConverter;
import app.ui.kus.dicom.db.DicomDbHelper;
import app.dicom.query2.QueryListener;
import app.dicom.response.BindingAdapter;
import app.dicom.response.ItemInfo;
import app.ui.kus.probe.ProbeStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public boolean connected;
    public boolean frozen;
    public View anchorView;
    public LinearLayout bottomPanel;
    public TextView checkItemText, imagingExamTypeText;
    public List<String> examNames = new ArrayList<>();
    public ArrayList<SessionState> frameHistory = new ArrayList<>();
    public List<Bitmap> bitmapList;
    public BindingAdapter<ItemInfo> colorItemAdapter;

    public EditText dcm2IpEditText;
    public EditText dcm2PortEditText;
    public EditText dcm2AeTitleInput;
    public List<ItemInfo> dicomItems = new ArrayList<>();
    public PopupWindow dcmMwlPopup;
    public View dcmMwlView;

    public TextView colorStatusText;
    public TextView bLineLabel;
    public LinearLayout biopsyLayout;
    public View colorButtonLayout;
    public ImageView menuIcon;
    public ImageView settingsIcon;
    public TextView angleRow;
    public TextView angleButtonLabel;
    public TextView baseLineLabel;
    public ImageView arrowIcon;
    public ImageView checkIcon;
    public ImageView closeIcon;
    public ImageView flipIcon;
    public ImageView doubleViewButton;
    public LinearLayout playLayout;
    public ImageView playButton;
    public TextView statusText;
    public LinearLayout dicomListLayout;
    public TextView hintText;
    public LinearLayout searchLayout;
    public TextView modeText;
    public TextView frameRateLabel;
    public LinearLayout optionLayout;
    public TextView ageText;
    public TextView titleText;
    public TextView gainValueLabel;
    public TextView depthValueLabel;
    public TextView examTimeText;
    public LinearLayout biopsyRowLayout;
    public LinearLayout bottomBar;
    public LinearLayout focusButton;
    public LinearLayout rootLayout;
    public LinearLayout controlLayout;
    public TurntableView turntable;
    public LinearLayout biopsyButton;
    public LinearLayout annotateButton;
    public LinearLayout controlLayout2;
    public LinearLayout footerLayout;
    public LinearLayout bLineButton;

    public TimeoutThread timeoutThread = null;

    public static ExamRecord currentPatient;

    public class EmptyHolder {

    }

    // Sends message 10007 after 900 seconds unless stopped earlier.
    public class TimeoutThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            int i = 0;
            boolean stillRunning;
            while (true) {
                stillRunning = this.running;
                // The flag is read once per pass, and that same reading decides both the loop exit
                // and the send below. Clearing running therefore suppresses message 10007 within
                // about one second, even when the thread is mid-sleep.
                if (!stillRunning || i >= 900) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
            if (stillRunning) {
                Message message = new Message();
                message.what = 10007;
                MainActivity.this.handler.sendMessage(message);
            }
        }
    }

    public class ErrorCallback implements QueryListener {

        @Override
        public void onError(Exception exc) {
            Message obtainMessage = MainActivity.this.handler.obtainMessage();
            obtainMessage.what = 10020;
            // getLocalizedMessage() can return null, so the 10020 handler may receive a null obj.
            obtainMessage.obj = exc.getLocalizedMessage();
            MainActivity.this.handler.sendMessage(obtainMessage);
        }
    }

    public PopupWindow measurePopup;

    public final void showMeasurePopup(ScanController controller) {
        int width = (int) (MyApplication.isLargeScreen ? getResources().getDimension(R.dimen.dp_80) : getResources().getDimension(R.dimen.dp_120));
        int height = (int) getResources().getDimension(R.dimen.dp_30);
        // A WrapperMode is unwrapped recursively, so the layout choice always comes from the
        // innermost controller. The size values computed above are recomputed by the inner call.
        if (controller instanceof WrapperMode) {
            showMeasurePopup(((WrapperMode) controller).innerController);
            return;
        }
        String str = ProbeStore.getInstance(null).getProbeForModel(DeviceSettings.getModelName());
        // This tests the global ScanController.instance, not the argument. The argument is never a
        // WrapperMode here, since those return above. Heights scale the dp_30 row height: if it is
        // 45 px, the double layout is 90 px, PW 180 px, and the B/M and general layouts 225 px.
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
        } else if (controller instanceof BmViewer) {
            View inflate3 = getLayoutInflater().inflate(R.layout.measure_bm_popupwindow, null, true);
            this.anchorView = inflate3;
            this.measurePopup = new PopupWindow(inflate3, width, height * 5, true);
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_bm_height));
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_bm_heart));
            ViewUtils.bindClickListener(this, (TextView) this.anchorView.findViewById(R.id.measure_bm_time));
            this.anchorView.findViewById(R.id.measure_bm_lvid).setOnClickListener(this);
            this.anchorView.findViewById(R.id.measure_bm_clear).setOnClickListener(this);
        } else {
            // The obstetric layout is used only when examNames is non-null and the probe name is
            // exactly "obstetric". A null probe name falls back to the general measure layout.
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
        if (MyApplication.isLargeScreen) {
            int[] iArr = new int[2];
            this.colorButtonLayout.getLocationInWindow(iArr);
            // Left-aligned with colorButtonLayout and vertically centred in a dp_140 band starting
            // at its top. With top 200, dp_140 = 210 and popup height 150, y = 200 + (210 - 150) /
            // 2 = 230. Gravity 0 means the offsets are absolute window coordinates.
            this.measurePopup.showAtLocation(this.rootLayout, 0, iArr[0], (int) (iArr[1] + ((getResources().getDimension(R.dimen.dp_140) - this.measurePopup.getHeight()) / 2.0f)));
        } else {
            int[] iArr2 = new int[2];
            this.playLayout.getLocationInWindow(iArr2);
            // Centred horizontally over playLayout with its bottom edge on playLayout's top. With
            // left 100, width 300 and popup width 180, x = 100 + (300 - 180) / 2 = 160, and y =
            // top - popup height.
            this.measurePopup.showAtLocation(this.rootLayout, 0, (int) (iArr2[0] + ((this.playLayout.getWidth() - this.measurePopup.getWidth()) / 2.0f)), iArr2[1] - this.measurePopup.getHeight());
        }
        // The listener sits on the popup's root view, so it fires only for touches no child view
        // consumes. Returning false leaves the event unconsumed. Nulling the field marks that no
        // measure popup is open.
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
        if (flag) {
            // A replaced thread is only flagged, not joined, and may sleep up to one more second.
            // It still never sends, because it sees running false before its count can trigger.
            // Each call restarts the full 900-second count.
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
        DeviceSettings.Mode mode = DeviceSettings.Mode.PW;
        // The turntable accepts clicks while a device is connected or at least one frame is
        // recorded.
        if (this.connected || this.frameHistory.size() > 0) {
            this.turntable.setOnClick(true);
        } else {
            this.turntable.setOnClick(false);
        }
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
            // The check icon is shown only while DeviceSettings.frozen is false. That global flag
            // is separate from this activity's frozen field.
            if (!DeviceSettings.frozen) {
                this.checkIcon.setVisibility(View.VISIBLE);
            }
            // The local mode holds PW, so this branch covers the Color, PDI and PW modes.
            if (DeviceSettings.getMode() == DeviceSettings.Mode.Color || DeviceSettings.getMode() == DeviceSettings.Mode.PDI || DeviceSettings.getMode() == mode) {
                this.colorButtonLayout.setVisibility(View.VISIBLE);
                // Large screens keep the biopsy button visible but dimmed. Small screens make it
                // INVISIBLE, which keeps its layout space.
                if (MyApplication.isLargeScreen) {
                    this.biopsyButton.setEnabled(false);
                    this.biopsyButton.setAlpha(0.5f);
                } else {
                    this.biopsyButton.setVisibility(View.INVISIBLE);
                }
                this.focusButton.setEnabled(false);
                this.focusButton.setAlpha(0.5f);
                // The harmonic setting only drives controlLayout for convex or Doppler probes.
                // Other probes keep the state set earlier in this method.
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
                if (ScanController.instance.hasScale()) {
                    String probeForModel = ProbeStore.getInstance(null).getProbeForModel(DeviceSettings.getModelName());
                    // The footer is shown only when the controller has a scale, the PW PRF count
                    // is above 4, and the probe is "VesselFlow". setVisibility(8) is View.GONE.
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
                    // The B-line button appears only for the "lung" probe. Its label still tracks
                    // USImageView.isOn either way.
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
            // Flip and close are hidden while a WrapperMode is active or the device is globally
            // frozen.
            if ((ScanController.instance instanceof WrapperMode) || DeviceSettings.frozen) {
                this.flipIcon.setVisibility(8);
                this.closeIcon.setVisibility(8);
            } else {
                this.flipIcon.setVisibility(View.VISIBLE);
                this.closeIcon.setVisibility(View.VISIBLE);
            }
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
            // This method only ever hides biopsyLayout, doing so when the controller has neither
            // Doppler nor biopsy.
            if (!(ScanController.instance.hasDoppler() || ScanController.instance.hasBiopsy())) {
                this.biopsyLayout.setVisibility(8);
            }
        } else {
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
            // Annotate and play stay usable only when at least one frame is recorded.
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
        List<String> listFiles = DbConverter.listFiles(new File(getExternalFilesDir(null), "dcm"), ".dcm");
        DicomDbHelper dicomDbHelper = DicomDbHelper.getInstance(null);
        ArrayList<String> arrayList = new ArrayList<>();
        // Names from the "name" column of every dicom row. Files carrying one of them are left out
        // of the list.
        Cursor rawQuery = dicomDbHelper.database.rawQuery("select * from dicom", null);
        if (rawQuery != null) {
            while (rawQuery.moveToNext()) {
                arrayList.add(rawQuery.getString(rawQuery.getColumnIndex("name")));
            }
        }
        // The list is rebuilt from scratch on every call, and the adapter is notified only after
        // the rebuild completes.
        this.dicomItems.clear();
        for (String next : listFiles) {
            // Files are matched against the database by bare file name, but the item keeps the
            // full path.
            String substring = next.substring(next.lastIndexOf("/") + 1);
            if (arrayList.contains(substring)) {
                continue;
            }
            String[] split = substring.split("_");
            // Filters apply only to names with exactly four "_" parts. Any other name is listed
            // whatever the filters say. An empty filter matches every value. In "A_B_C_D.dcm" the
            // fourth part is "D.dcm", so the last filter is matched against text that includes the
            // extension.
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
        this.colorItemAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only a successful result for request 10013 carrying data
        // updates the patient.
        if (requestCode == 10013 && resultCode == -1 && data != null) {
            ExamRecord patient = (ExamRecord) data.getSerializableExtra("Patient");
            // Held in a static field, so every MainActivity instance and later screen sees the
            // same patient until the next result replaces it.
            MainActivity.currentPatient = patient;
            SettingsStore settingsStore = SettingsStore.getInstance(null);
            String str = patient.code;
            ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_ID", str);
            String str2 = patient.name;
            ViewUtils.putStringPref(settingsStore.prefs, "PATIENT_NAME", str2);
            int i = patient.count;
            // The int preference is written through the editor directly. commit() writes it
            // synchronously before continuing.
            SharedPreferences.Editor edit = settingsStore.prefs.edit();
            edit.putInt("PATIENT_SEX", i);
            edit.commit();
            // Birth is stored as the epoch-millisecond value of startTime, written as a decimal
            // string.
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
            // Label fields are filled by content, not by their names. modeText gets the name,
            // frameRateLabel the ID, depthValueLabel the hospital (type), and gainValueLabel the
            // sex.
            this.modeText.setText(getResources().getString(R.string.name) + currentPatient.name);
            this.frameRateLabel.setText(getResources().getString(R.string.id) + currentPatient.code);
            this.depthValueLabel.setText(getResources().getString(R.string.patient_hospital) + currentPatient.type);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Exam time is taken from endTime, while age and birth come from startTime.
            this.examTimeText.setText(getResources().getString(R.string.exam_time) + simpleDateFormat.format(currentPatient.endTime));
            String sex;
            // count doubles as the sex code: 1 shows Male, any other value shows Female. The same
            // value is stored as PATIENT_SEX.
            if (currentPatient.count == 1) {
                sex = getResources().getString(R.string.Male);
            } else {
                sex = getResources().getString(R.string.Female);
            }
            this.gainValueLabel.setText(getResources().getString(R.string.sex) + sex);
            Date startTime = currentPatient.startTime;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);
            int i2 = calendar.get(1);
            calendar.setTime(new Date());
            int i3 = calendar.get(1);
            // Age is the difference of calendar years only, with month and day ignored. Someone
            // born late in one year and checked early the next already counts as one year old.
            this.ageText.setText(getResources().getString(R.string.age) + (i3 - i2));
        }
    }

}
