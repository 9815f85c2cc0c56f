package com.valdavan.wirelesskus;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import com.valdavan.wirelesskus.view.USInformationView;

import scanner.app.core.CineFrame;
import app.ui.kus.DeviceSettings;
import scanner.app.core.Patient;
import app.ui.kus.VideoRecorder;
import scanner.app.core.display.DisplayState;
import scanner.app.core.dicom.DicomFile;
import com.valdavan.wirelesskus.ErrorCallback;
import scanner.app.core.dicom.storage.DatabaseManager;
import scanner.app.core.model.WorklistItem;
import scanner.app.core.preset.PresetStore;
import scanner.app.core.util.AppConfig;
import scanner.app.core.util.ImageUtils;
import scanner.common.util.android.helper.AppHelper;
import scanner.engine.component.ColorBox;
import scanner.engine.component.PowerAngio;
import scanner.engine.probe.ArrayProbeController;
import scanner.engine.probe.DualProbeController;
import scanner.engine.probe.KxProbeController;
import scanner.engine.probe.ProbeController;
import scanner.engine.probe.ProbeInfo;
import scanner.engine.probe.ProbeListener;
import scanner.engine.probe.ProbeManager;
import scanner.engine.probe.StandardProbeController;
import scanner.engine.probe.SwitchableProbeController;
import scanner.engine.probe.UxProbeController;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The capture layout and the current patient are static, so the static save and record helpers can
 * reach them through the class, not the activity argument.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static LinearLayout captureLayout;
    public static Patient currentPatient;
    public boolean isRecording;
    public TextView depthText;
    public long lastClickTime;
    public TextView gainText;
    public TextView titleText;
    public TextView statusText;
    public TextView frequencyText;
    public ImageView batteryImage;
    public TextView probeNameText;
    public ImageView wifiImage;
    public TextView temperatureText;
    public ImageView freezeImage;
    public PopupWindow settingsPopup;
    public LinearLayout toolbarLayout;
    public int selectedIndex;
    public PopupWindow presetPopup;
    public ImageView recordImage;
    public List<Bitmap> recordedBitmaps;
    public RulerView rulerView;
    public Timer timer;
    public LinearLayout menuLayout;
    public ImageView snapshotImage;
    public View popupView;
    public TextView progressText;
    public PopupWindow measurePopup;
    public ProgressBar progressBar;
    public LinearLayout leftPanel;
    public TextView dateText;
    public LinearLayout rightPanel;
    public TextView timeText;
    public TextView modeText;
    public TextView messageText;
    public TextView fpsText;
    public TextView hintText;
    public EditText patientIdEdit;
    public LinearLayout gainLayout;
    public LinearLayout depthLayout;
    public LinearLayout imageContainer;
    public LinearLayout focusLayout;
    public EditText patientNameEdit;
    public LinearLayout zoomLayout;
    public USInformationView informationView;
    public LinearLayout controlLayout;
    public LinearLayout harmonicLayout;
    public ConstraintLayout rootLayout;
    public TextView zoomText;
    public View dialogView;
    public boolean isConnected;
    public TextView focusText;
    public PopupWindow exitPopup;
    public boolean isFrozen;
    public TextView harmonicText;
    public ArrayList<CineFrame> frames = new ArrayList<>();
    public List<WorklistItem> worklistItems = new ArrayList<>();

    public class ProbeEventListener extends ProbeListener {
        public ProbeEventListener() {}
    }

    /** Calls showLoading(false) once the thread has run for more than three half-second ticks. */
    public class ConnectTimeoutThread extends Thread {
        public int count;
        public boolean running = true;

        public ConnectTimeoutThread() {}

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The count rises once per 500 ms sleep, so loading is hidden on the fourth tick,
                // about two seconds after start. An interrupt only prints the trace and does not
                // end the loop early.
                if (++count > 3) {
                    MainActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity activity = MainActivity.this;
                            activity.showLoading(false);
                        }
                    });
                    running = false;
                }
            }
        }
    }

    /** Sends message 10007 after 900 seconds unless stopped before. */
    public class IdleTimeoutThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            int seconds = 0;
            boolean stillRunning;
            while (true) {
                // The flag is read again after every sleep, including the last one. Clearing
                // running during the final second still suppresses message 10007.
                stillRunning = running;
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
            // stillRunning holds the last value read. The message is sent only when all 900 ticks
            // passed with running still true.
            if (stillRunning) {
                Message message = new Message();
                message.what = 10007;
                MainActivity.this.handler.sendMessage(message);
            }
        }
    }

    public class DicomErrorListener implements ErrorCallback {
        public DicomErrorListener() {}

        /**
         * The localized message travels as obj with what 10020 and may be null.
         */
        public void onError(Exception e) {
            Message message = MainActivity.this.handler.obtainMessage();
            message.what = 10020;
            message.obj = e.getLocalizedMessage();
            MainActivity.this.handler.sendMessage(message);
        }
    }

    public class RecordListener {}

    /**
     * Applies a stored preset for the current probe and exam type. A missing preset changes
     * nothing.
     */
    public static void applyPreset(MainActivity activity, String examType) {
        JSONObject preset = PresetStore.getInstance(null).load(DeviceSettings.getProbeId(), examType);
        if (preset != null) {
            // In this branch every value is read as a string and parsed with Integer.parseInt. A
            // non-numeric string throws NumberFormatException, which the JSONException catch does
            // not take. Settings applied before a failing key stay applied.
            if (DeviceSettings.directPreset) {
                try {
                    if (!preset.isNull("gain")) {
                        DeviceSettings.setGain(Integer.parseInt(preset.getString("gain")));
                    }
                    if (!preset.isNull("zoom")) {
                        DeviceSettings.setZoom(Integer.parseInt(preset.getString("zoom")));
                    }
                    if (!preset.isNull("harmonic")) {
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
                        PowerAngio powerAngio = (PowerAngio) DeviceSettings.components.find("build_in_pa");
                        if (powerAngio != null) {
                            // This key alone is read with getInt, so a numeric string or a number
                            // both work here.
                            if (preset.getInt("enablePA") == 1) {
                                powerAngio.setEnabled(true);
                            } else {
                                powerAngio.setEnabled(false);
                            }
                        }
                    }
                    if (!preset.isNull("bc_darkPassFilter")) {
                        PowerAngio powerAngio = (PowerAngio) DeviceSettings.components.find("build_in_pa");
                        if (powerAngio != null) {
                            if (Integer.parseInt(preset.getString("bc_darkPassFilter")) == 1) {
                                powerAngio.setDarkPassFilter(true, -1);
                            } else {
                                powerAngio.setDarkPassFilter(false, -1);
                            }
                        }
                    }
                    if (!preset.isNull("bc_simplify")) {
                        PowerAngio powerAngio = (PowerAngio) DeviceSettings.components.find("build_in_pa");
                        if (powerAngio != null) {
                            if (Integer.parseInt(preset.getString("bc_simplify")) == 1) {
                                powerAngio.setSimplify(true);
                            } else {
                                powerAngio.setSimplify(false);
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
                    // Both keys must be present. The end is start plus volume; for example, start
                    // 20 and volume 40 give 20 to 60.
                    if (!preset.isNull("COLOR_BC_VOLUME") && !preset.isNull("COLOR_BC_START_POINT")) {
                        int volume = Integer.parseInt(preset.getString("COLOR_BC_VOLUME"));
                        int startPoint = Integer.parseInt(preset.getString("COLOR_BC_START_POINT"));
                        DeviceSettings.setColorDepthRange(startPoint, volume + startPoint, false);
                    }
                    if (!preset.isNull("bc_gain")) {
                        DeviceSettings.setColorGain(Integer.parseInt(preset.getString("bc_gain")));
                    }
                    if (!preset.isNull("COLOR_BC_LINE_START") && !preset.isNull("COLOR_BC_LINE_END")) {
                        ColorBox colorBox = (ColorBox) DeviceSettings.components.find("color_power_quadrangle");
                        if (colorBox != null) {
                            int lineStart = Integer.parseInt(preset.getString("COLOR_BC_LINE_START"));
                            int lineEnd = Integer.parseInt(preset.getString("COLOR_BC_LINE_END"));
                            int maxSpan = colorBox.maxLines - 2;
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
                ProbeInfo probeInfo = ProbeManager.getInstance(null).probeInfo;
                ProbeController controller = ProbeManager.getInstance(null).controller;
                // The controller takes the whole preset first. The cardiac handling below only
                // adjusts it afterwards.
                controller.applyPreset(preset);
                String model = ProbeManager.getInstance(null).probeInfo.model;
                if (controller instanceof StandardProbeController) {
                    StandardProbeController standard = (StandardProbeController) controller;
                }
                // Models starting with KX-1CT or UX-1C skip this block. For the others, a probe
                // without cardiac support returns here and leaves DisplayState.cardiacMode
                // unchanged.
                if (!model.startsWith("KX-1CT") && !model.startsWith("UX-1C")) {
                    // examType must not be null in this branch, since equals is called on it.
                    boolean equals = examType.equals("cardiac");
                    boolean cardiacSupported = probeInfo.isCardiacSupported();
                    boolean arrayCardiac;
                    boolean dualCardiac;
                    boolean switchableCardiac;
                    if (equals) {
                        if (!cardiacSupported) {
                            return;
                        }
                        DisplayState.cardiacMode = true;
                        // Types are tested in the order Array, Dual, Switchable, and the first
                        // match receives the cardiac flag.
                        if (controller instanceof ArrayProbeController) {
                            arrayCardiac = true;
                            ((ArrayProbeController) controller).setCardiac(arrayCardiac);
                            return;
                        }
                        if (controller instanceof DualProbeController) {
                            dualCardiac = true;
                            ((DualProbeController) controller).setCardiac(dualCardiac);
                            return;
                        }
                        if (!(controller instanceof SwitchableProbeController)) {
                            return;
                        }
                        switchableCardiac = true;
                    } else {
                        if (!cardiacSupported) {
                            return;
                        }
                        DisplayState.cardiacMode = false;
                        if (controller instanceof ArrayProbeController) {
                            arrayCardiac = false;
                            ((ArrayProbeController) controller).setCardiac(arrayCardiac);
                            return;
                        }
                        if (controller instanceof DualProbeController) {
                            dualCardiac = false;
                            ((DualProbeController) controller).setCardiac(dualCardiac);
                            return;
                        }
                        if (!(controller instanceof SwitchableProbeController)) {
                            return;
                        }
                        switchableCardiac = false;
                    }
                    ((SwitchableProbeController) controller).setCardiac(switchableCardiac);
                } else if (controller instanceof KxProbeController) {
                    SwitchableProbeController switchable = (SwitchableProbeController) controller;
                    if (!preset.isNull("probeType")) {
                        String string;
                        try {
                            string = preset.getString("probeType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            string = null;
                        }
                        // Only "Line" selects shape 1. Any other probeType string leaves the shape
                        // as the preset set it. Only a missing or null key resets the shape to 0.
                        if (string != null && string.equals("Line")) {
                            switchable.setProbeShape(1);
                        }
                    } else {
                        switchable.setProbeShape(0);
                    }
                    if (examType.equals("cardiac")) {
                        switchable.setCardiac(true);
                    } else {
                        switchable.setCardiac(false);
                    }
                } else {
                    // This branch casts the controller to UxProbeController and later to
                    // DualProbeController. It needs a controller that is both.
                    UxProbeController uxController = (UxProbeController) controller;
                    if (!preset.isNull("probeType")) {
                        String string;
                        try {
                            string = preset.getString("probeType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            string = null;
                        }
                        if (string != null && string.equals("Line")) {
                            uxController.probeCategory = 5;
                            uxController.probeShape = 1;
                        }
                    } else {
                        uxController.probeCategory = 5;
                        uxController.probeShape = 0;
                    }
                    boolean equals = examType.equals("cardiac");
                    DualProbeController dualController = (DualProbeController) controller;
                    if (equals) {
                        dualController.setCardiac(true);
                    } else {
                        dualController.setCardiac(false);
                    }
                }
            }
        }
    }

    /** Saves the current screen as JPEG and DICOM and stores a record with a thumbnail. */
    public static void saveImage(MainActivity activity) {
        // The storage permission is checked only below API 29. When a request is made, nothing is
        // saved, and the user must trigger the save again.
        if (Build.VERSION.SDK_INT < 29
                && !AppHelper.hasPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            StringBuilder builder;
            String suffix;
            // With a patient, the name is time_id_name_physician.jpg. Without one, it is just the
            // timestamp followed by .jpg.
            if (MainActivity.currentPatient != null) {
                builder = new StringBuilder();
                builder.append(format.format(new Date()));
                builder.append("_");
                builder.append(MainActivity.currentPatient.id);
                builder.append("_");
                builder.append(MainActivity.currentPatient.name);
                builder.append("_");
                suffix = MainActivity.currentPatient.referringPhysician;
            } else {
                builder = new StringBuilder();
                suffix = format.format(new Date());
            }
            String fileName = builder.append(suffix).append(".jpg").toString();
            Bitmap bitmap = ImageUtils.captureView(captureLayout);
            String imagePath = ImageUtils.saveImage(activity, bitmap, fileName);
            File dcmDir = new File(activity.getExternalFilesDir(null), "dcm");
            if (!dcmDir.exists()) {
                dcmDir.mkdirs();
            }
            // The base name is cut at the first dot. A dot in the patient id, name or physician
            // therefore shortens the .dcm name and can make two saves share one file.
            String dcmName = fileName.substring(0, fileName.indexOf(".")) + ".dcm";
            File dcmFile = new File(dcmDir, dcmName);
            float mmPerPixel = DisplayState.instance.getScaleInfo().getMmPerPixel();
            String path = dcmFile.getPath();
            // From here on, fields of currentPatient are read directly. A patient must be set for
            // the DICOM and database steps, even though the file name above also works without
            // one.
            Patient patient = MainActivity.currentPatient;
            ArrayList<Bitmap> list = new ArrayList<>();
            list.add(bitmap);
            File file = new File(path);
            DicomFile dicom = new DicomFile();
            Attributes attrs = dicom.attributes;
            VR vrPn = VR.PN;
            // Tags are given as plain int values, the form dcm4che Attributes takes.
            attrs.setString(1048592, vrPn, patient.name);
            dicom.attributes.setString(1048608, VR.LO, patient.id);
            dicom.attributes.setDate(1048624, VR.DA, new Date[]{patient.birthDate});
            // Only sex code 1 maps to "M". Every other value, including unknown, is written as
            // "F".
            String sexCode = patient.sex == 1 ? "M" : "F";
            Attributes sexAttrs = dicom.attributes;
            VR vrCs = VR.CS;
            sexAttrs.setString(1048640, vrCs, sexCode);
            dicom.attributes.setString(524432, vrPn, patient.referringPhysician);
            dicom.attributes.setString(524368, VR.SH, patient.accessionNumber);
            dicom.attributes.setString(524384, vrCs, patient.modality);
            dicom.attributes.setString(1572885, vrCs, patient.bodyPart);
            // Three fresh UIDs are made on every call, so no two saved images share these
            // identifiers.
            dicom.putString(2097165, UIDUtils.createUID());
            dicom.putString(2097166, UIDUtils.createUID());
            dicom.putString(524312, UIDUtils.createUID());
            dicom.putString(524416, AppConfig.institutionName);
            dicom.putString(524400, "Example Medical");
            dicom.putString(528528, DeviceSettings.getModelName());
            dicom.putString(1576960, DeviceSettings.getSerialNumber());
            dicom.putString(1576992, "MY USG " + AppHelper.getVersionName(activity));
            // Ultrasound region with its pixel calibration
            Attributes region = new Attributes();
            VR vrUs = VR.US;
            region.setInt(1597458, vrUs, new int[]{1});
            region.setInt(1597460, vrUs, new int[]{1});
            VR vrUl = VR.UL;
            region.setInt(1597462, vrUl, new int[]{2});
            region.setInt(1597464, vrUl, new int[]{0});
            region.setInt(1597466, vrUl, new int[]{0});
            region.setInt(1597468, vrUl, new int[]{bitmap.getWidth()});
            region.setInt(1597470, vrUl, new int[]{bitmap.getHeight()});
            VR vrSl = VR.SL;
            region.setInt(1597472, vrSl, new int[]{1});
            region.setInt(1597474, vrSl, new int[]{1});
            region.setInt(1597476, vrUs, new int[]{3});
            region.setInt(1597478, vrUs, new int[]{3});
            VR vrFd = VR.FD;
            region.setFloat(1597480, vrFd, new float[]{0.0F});
            region.setFloat(1597482, vrFd, new float[]{0.0F});
            float[] deltaX = new float[1];
            // mmPerPixel divided by 10 gives centimetres per pixel for both axes. For example,
            // 0.25 mm per pixel is stored as 0.025.
            float delta = deltaX[0] = mmPerPixel / 10.0F;
            region.setFloat(1597484, vrFd, deltaX);
            region.setFloat(1597486, vrFd, new float[]{delta});
            // The probe frequency is multiplied by 1000 and truncated. For example, 3.5 becomes
            // 3500.
            region.setInt(1597488, vrUl, new int[]{(int) (DeviceSettings.getFrequency(DeviceSettings.getProbeId(), DeviceSettings.getFrequencyIndex()) * 1000.0F)});
            VR sequenceVr = ElementDictionary.vrOf(1597457, null);
            // An empty sequence is created first so that getSequence returns a list to which the
            // region can be added.
            dicom.attributes.setNull(1597457, sequenceVr);
            dicom.attributes.getSequence(1597457).add(region);
            // An IOException is only printed. The scan broadcast, the toast and the database row
            // below still happen when the DICOM file was not written.
            try {
                dicom.save(list, file, DicomFile.defaultParams);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The scan request points at the .dcm path, not at the JPEG written by
            // ImageUtils.saveImage.
            activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse(new StringBuilder("file://").append(file.getAbsolutePath()).toString())));
            Toast toast = Toast.makeText(activity, activity.getString(com.valdavan.uimage.R.string.success_complete), 0);
            // Gravity 17 centres the toast, and duration 0 is the short length.
            toast.setGravity(17, 0, 0);
            toast.show();
            Patient savedPatient = MainActivity.currentPatient;
            String patientId = savedPatient.id;
            String patientName = savedPatient.name;
            int sex = savedPatient.sex;
            Date birthDate = savedPatient.birthDate;
            Calendar instance = Calendar.getInstance();
            instance.setTime(birthDate);
            int birthYear = instance.get(1);
            instance.setTime(new Date());
            // Age is the difference in calendar years only. Someone whose birthday is still ahead
            // this year is counted one year older.
            int age = instance.get(1) - birthYear;
            // The stored time is epoch milliseconds as a decimal string.
            String time = new StringBuilder("").append(System.currentTimeMillis()).toString();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // The thumbnail is one fifth of the capture on each side. For example, 1000x800
            // becomes 200x160 before Base64 encoding.
            matrix.postScale(0.2F, 0.2F);
            String thumbnail = ImageUtils.toBase64(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false));
            SQLiteDatabase writableDatabase = DatabaseManager.getInstance(null).helper.getWritableDatabase();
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
            // The helper's database is closed after this single insert.
            writableDatabase.close();
        }
    }

    /** Shows a snapshot of the screen and starts recording the image area. */
    public static void startRecording(MainActivity activity) {
        // Below API 29, recording waits for the storage permission. Request code 102 separates
        // this request from the save request (101).
        if (Build.VERSION.SDK_INT < 29 && !AppHelper.hasPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"}, 102);
        } else {
            Bitmap bitmap = ImageUtils.captureView(captureLayout);
            activity.snapshotImage.setImageBitmap(bitmap);
            activity.snapshotImage.setVisibility(0);
            // The flag is set before updateRecordingUi so the UI reflects the recording state.
            activity.isRecording = true;
            activity.updateRecordingUi();
            RecordListener listener = activity.new RecordListener();
            VideoRecorder recorder;
            // Creating the shared recorder under the class lock ensures that concurrent callers
            // get one instance.
            synchronized (VideoRecorder.class) {
                if (VideoRecorder.instance == null) {
                    VideoRecorder.instance = new VideoRecorder();
                }
                recorder = VideoRecorder.instance;
            }
            recorder.listener = listener;
            // Round the size to a multiple of 16
            int width = (activity.imageContainer.getWidth() + 8) / 16 * 16;
            int height = (activity.imageContainer.getHeight() + 8) / 16 * 16;
            // The frame count is taken once, when recording starts. Frames added later are not
            // part of this task's count.
            int size = activity.frames.size();
            int duration = activity.getRecordDuration();
            VideoRecorder.RecordTask task = recorder.new RecordTask();
            task.activity = activity;
            task.frameCount = size;
            task.width = width;
            task.height = height;
            task.callback = task.new EncodeCallback();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            task.duration = duration;
        }
    }
}
