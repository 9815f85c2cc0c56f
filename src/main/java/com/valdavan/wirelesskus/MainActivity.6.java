package com.valdavan.wirelesskus;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.valdavan.wirelesskus.view.USInformationView;
import app.device.BaseDeviceListener;
import app.imaging.ActiveGainChannel;
import app.imaging.CameraSession;
import app.imaging.Channel;
import app.imaging.EnabledWifiChannel;
import app.imaging.NamePair;
import app.imaging.Probe;
import app.imaging.WifiController;
import app.measure.ScanRequest;
import app.payload.ConfigData;
import app.payload.FrameHistory;
import app.payload.RequestContext;
import app.ui.kus.DeviceSettings;
import app.ui.kus.ExamAdapter;
import app.ui.kus.ExamRecord;
import app.ui.kus.ImageAdapter;
import app.ui.kus.SessionState;
import app.color.ColorDopplerViewer;
import app.ui.kus.color.HistoryViewer;
import app.color.PwExViewer;
import app.color.PwViewer;
import app.color.ScanController;
import app.color.WrapperMode;
import app.dicom.response.ItemInfo;
import d.c.a.net.PacketCache;
import d.c.a.net.WifiDetector;
import app.dicom.query2.QueryListener;
import app.ui.kus.probe.ProbeStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static LinearLayout captureLayout;
    public static SessionState currentImage;
    public static ExamRecord currentPatient;
    public boolean imageShown;
    /**
     * Start of the current auto-capture window, in ms from System.currentTimeMillis().
     */
    public long captureStartTime;
    public TextView measureResultText;
    public TextView mainTitleTextView;
    public TextView examLabel;
    public View thumbOverlay;
    public TextView resultText;
    public TextView idText;
    public TextView timeText;
    public ImageView playButton;
    public ImageView resultButton;
    public ImageView zoomButton;
    public View screenshotSelectButton;
    public ExamAdapter patientController;
    public PopupWindow popupWindow;
    public int resultIndex;
    public PopupWindow confirmPopup;
    public ImageView confirmButton;
    public PopupWindow examListPopup;
    public List<Bitmap> bitmapList1;
    public RulerView rulerView;
    public ImageAdapter imageAdapter;
    public LinearLayout rtLayout;
    public ImageView resultImageView;
    public View screenshotTakeButton;
    public TextView presetLabelText;
    public ProgressBar progressBar;
    public LinearLayout bottomLayout;
    public TextView settingsOptionLabel;
    public LinearLayout settingsLayout;
    public TextView recHintText;
    public TextView curHintText;
    public TextView currentFuncText;
    public TextView measureMsg;
    public LinearLayout assistLayout;
    public ScanListener scanCallback;
    public LinearLayout rightPanel;
    public EditText channelInput;
    public TurntableView turnTableView;
    public EditText heightInput;
    public USInformationView infoView;
    public EditText durationInput;
    public LinearLayout bottomPanel;
    public LinearLayout topPanel;
    public ConstraintLayout mainLayout;
    public TextView colorStatusText;
    public boolean connected;
    /**
     * Set from the last onScanChanged report, so it is true while scanning.
     */
    public boolean frozen;
    public List<String> examNames = new ArrayList<>();
    /**
     * Frames of the current scan, oldest first and at most DeviceSettings.maxLevel long. The list
     * is cleared when scanning starts.
     */
    public ArrayList<SessionState> frameHistory = new ArrayList<>();
    /**
     * Index of the newest frame in frameHistory.
     */
    public int currentFrameIndex = 0;
    public List<ItemInfo> dcm2Items = new ArrayList<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Android back key. It sends the task to the background instead of
        // finishing this activity.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        moveTaskToBack(false);
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Seekbars 1 to 8 map to gain indexes 0 to 7, and any other seekbar is ignored. fromUser
        // is not checked, so progress set from code is applied as well.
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

    /**
     * Receives device callbacks and posts every UI change with runOnUiThread.
     */
    public class ScanListener implements WifiController.Listener {
        public ScanListener() {
        }

        @Override
        public void onNamesChanged(List<String> names) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first "transducer" entry is handled, because the loop breaks after
                    // it.
                    for (String name : names) {
                        if (name.equals("transducer")) {
                            String model = DeviceSettings.getModelName();
                            List<String> exams = ProbeStore.getInstance(null).getNames(model);
                            // With no exam list the label is hidden, but the supported model below
                            // is still updated.
                            if (exams == null) {
                                examLabel.setEnabled(false);
                                examLabel.setVisibility(View.INVISIBLE);
                            } else {
                                examNames.clear();

                                examNames.addAll(exams);
                                String  resourceName = ProbeStore.getInstance(null).getResourceName(model);
                                patientController.notifyDataSetChanged();
                                examLabel.setVisibility(View.VISIBLE);

                                examLabel.setEnabled(true);
                                Resources resources = getResources();
                                // resourceName must name a string resource in this package.
                                // Otherwise getIdentifier returns 0 and getString then throws.
                                int anInt = resources.getIdentifier(resourceName, "string",
                                        getPackageName());
                                String string = getResources().getString(anInt);
                                examLabel.setText(string);
                                MainActivity.applyPreset(MainActivity.this, resourceName);

                            }


                            // Cuts the model name at the first "_PA", so for example "X_PA2"
                            // becomes "X".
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
                // This runs on the listener's own thread right away, so it may finish before the
                // UI-thread block queued above. Every key is written under the model name read
                // once here.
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
                        // Harmonic is stored as "1" or "0", not as a boolean string.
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
                    // Each vgain change stores all eight bands, ENH_VGAIN_0 to ENH_VGAIN_7. These
                    // match the gain indexes 0 to 7 set by the eight seekbars.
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
                        ProbeStore.getInstance(null).put(model, "bc_prf", cbPrf);
                    }
                    if (name.equals("color_power_wf")) {
                        String cbWallFilter = "" + DeviceSettings.getWallFilter();
                        ProbeStore.getInstance(null).put(model, "bc_wf", cbWallFilter);
                    }
                    if (name.equals("color_power_gain")) {
                        String cbGain = "" + DeviceSettings.getColorGain();
                        ProbeStore.getInstance(null).put(model, "COLOR_BC_GAIN", cbGain);
                    }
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


            // While a stored image is shown, live frames are dropped before anything is posted to
            // the UI thread.
            if (imageShown) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionState session = new SessionState(frame);
                    // Keeps the history at no more than maxLevel entries by dropping the oldest
                    // one before the new frame is added.
                    if (frameHistory.size() >= DeviceSettings.maxLevel) {
                        frameHistory.remove(0);
                    }


                    // On KW-1C probes, harmonic imaging at zoom 3 is set back to zoom 2, and this
                    // frame is neither kept nor shown.
                    if (DeviceSettings.getProbeName().startsWith("KW-1C")) {
                        if (DeviceSettings.isHarmonic() && DeviceSettings.getZoom() == 3) {
                            DeviceSettings.setZoom(2);
                            return;
                        }
                    }
                    frameHistory.add(session);
                    currentImage = session;
                    currentFrameIndex = frameHistory.size() - 1;
                    // The cache limit is set from this frame's mode before its payload is filled
                    // in.
                    if (frame.attributes.containsKey("pw_data")) {
                        ConfigData data = (ConfigData) frame.attributes.get("pw_data");
                        PacketCache.instance.setLimit(data.mode);
                        session.data=PacketCache.instance.fill(data.payloadB);
                    }


                    MainActivity.applyItem(MainActivity.this, session, 1, frameHistory.size(), frameHistory.size(), true);

                    USInformationView usInformationView=infoView;
                    usInformationView.data=frame;
                    usInformationView.invalidate();
                    rulerView.setValueRange(currentFrameIndex,0,currentFrameIndex,1,true);
                    MainActivity.refreshDataLabels(MainActivity.this, frame);
                }
            });

        }

        @Override
        public void onConnectionChanged(final boolean connect, CameraSession session) {
            // Written on the calling thread, before the UI update is queued.
            connected = connect;
            if (!connect) {
                // After a disconnect the Wi-Fi detector is started again.
                WifiDetector.getInstance(null).setRunning(true);
            } else {
                DeviceSettings.registry = session;
                PacketCache.instance.setBlockParams(8,4);

            }
            // Any pending controller timer is cancelled on both connect and disconnect. It is then
            // nulled, because a cancelled java.util.Timer cannot take new tasks.
            WifiController controller = WifiController.getInstance(null);
            Timer timer = controller.timer;
            if (timer != null) {
                timer.cancel();
                controller.timer = null;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (connect) {
                        Channel channel = session.channel;
                        // With no channel only the title is cleared, and the exam list keeps its
                        // last contents.
                        if (channel == null) {
                            mainTitleTextView.setText("");

                        } else {

                            List<String> nameList = ProbeStore.getInstance(null).getNames(DeviceSettings.getModelName());
                            String resourceName = ProbeStore.getInstance(null).getResourceName(DeviceSettings.getModelName());
                            // Both the exam names and the resource name are needed. If either is
                            // null, the label is hidden.
                            if (nameList == null || resourceName == null) {
                                examLabel.setEnabled(false);
                                examLabel.setVisibility(View.INVISIBLE);
                            } else {
                                examNames.clear();

                                examNames.addAll(nameList);
                                patientController.notifyDataSetChanged();
                                examLabel.setVisibility(View.VISIBLE);

                                examLabel.setEnabled(true);
                                Resources resources = getResources();
                                int anInt = resources.getIdentifier(resourceName, "string",
                                        getPackageName());
                                String string = getResources().getString(anInt);
                                examLabel.setText(string);
                                MainActivity.applyPreset(MainActivity.this, resourceName);

                            }

                            // A non-null channel must be a Probe, or this cast throws.
                            Probe probe = (Probe) channel;
                            mainTitleTextView.setText(probe.deviceModel);
                            String modelName = channel.getName();
                            if (modelName.contains("_PA")) {
                                DeviceSettings.setSupportedModel(modelName.substring(0, modelName.indexOf("_PA")));
                            } else {
                                DeviceSettings.setSupportedModel(modelName);
                            }
                        }
                        // The "live" channel must be an EnabledWifiChannel. The title is disabled
                        // only when it is also an ActiveGainChannel.
                        EnabledWifiChannel wifiChannel = (EnabledWifiChannel) session.getChannel("live");

                        if (wifiChannel instanceof ActiveGainChannel) {
                            mainTitleTextView.setEnabled(false);
                        }
                    } else {
                        // Disconnect resets the scan flags, the exam list and the supported model,
                        // so nothing from the last probe carries over.
                        mainTitleTextView.setText("");
                        mainTitleTextView.setEnabled(true);
                        connected = false;
                        frozen = false;
                        examNames.clear();
                        patientController.notifyDataSetChanged();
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
            // While a stored image is shown, a start of scanning is toggled straight back off and
            // a stop is ignored. The UI is left unchanged in both cases.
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
                    turnTableView.setLive(scanning);
                    // The screen is kept on while scanning. The timer runs only while not
                    // scanning, and the ruler resets to 0 when scanning starts.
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
                        // Scanning sets controller mode 1 and stopping sets mode 0. Starting also
                        // clears this activity's frame history.
                        if (scanning) {
                            controller.setMode(1);
                            frameHistory.clear();

                            // A history viewer also has the shared frame history cleared, and PW
                            // viewers reset the packet cache, so a new scan starts empty.
                            if(ScanController.instance instanceof HistoryViewer){
                                 FrameHistory.instance.history.clear();

                            }
                            ScanController current = ScanController.instance;
                            if(current instanceof PwViewer | current instanceof PwExViewer){
                                PacketCache.instance.resetCache();

                            }

                            // For the VesselFlow preset in PW with a PRF count of 8, the PW PRF is
                            // restored from the profile's bd_PRF value. If that key is missing, it
                            // falls back to 3.
                            if (DeviceSettings.isProbeReady() && DeviceSettings.getMode() == DeviceSettings.Mode.PW&&DeviceSettings.getPwPrfCount()==8) {
                                 String  resourceName = ProbeStore.getInstance(null).getResourceName(DeviceSettings.getModelName());
                                 if(resourceName.equals("VesselFlow")) {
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
                                         current=wrapperMode.wrapped;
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
                            // On stop in PW, with a PRF count of 8 or a UL-1E model, a viewer that
                            // has a marker gets a fresh ScanRequest. A WrapperMode is unwrapped
                            // one level first.
                            if (DeviceSettings.isProbeReady() && DeviceSettings.getMode() == DeviceSettings.Mode.PW&&(DeviceSettings.getPwPrfCount()==8||DeviceSettings.getModelName().startsWith("UL-1E"))) {
                                ScanRequest request = new ScanRequest();
                                boolean customRadius = ScanController.instance.hasMarker();
                                if (customRadius) {
                                    ScanController current = ScanController.instance;
                                    if (current instanceof ColorDopplerViewer||current instanceof PwExViewer||current instanceof PwViewer) {
                                        current.onFrame(request);
                                    } else if (current instanceof WrapperMode) {
                                        WrapperMode tmp = (WrapperMode) current;
                                        current = tmp.wrapped;
                                        current.onFrame(request);
                                    }
                                }
                            }
                            ScanController.instance.setMode(0);
                        }
                    }

                    // Runs only on a change from scanning to stopped. A capture needs more than
                    // 5000 ms since captureStartTime and more than 10 frames. For example,
                    // stopping 6000 ms later with 12 frames saves, but 4000 ms or exactly 10
                    // frames does not.
                    if(frozen && !scanning) {
                        long currentTime=System.currentTimeMillis();
                        if(currentTime-captureStartTime>5000 && frameHistory.size()>10){
                            if(DeviceSettings.ready) {
                                MainActivity.saveImageAndDicom(MainActivity.this);
                            }
                            if(!imageShown && DeviceSettings.scanning){
                                MainActivity.startAsyncCapture(MainActivity.this);
                            }
                            // The window restarts whether or not a save or capture actually ran.
                            captureStartTime=System.currentTimeMillis();
                        }

                    }
                    // Assigned only after the capture check above, so there frozen still holds the
                    // previous state. After this line frozen is true while scanning.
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

    public class DeviceListener extends BaseDeviceListener {
        public DeviceListener() {
        }
    }

    public class TurntableListener implements TurntableView.TurntableClickListener {
        public TurntableListener() {
        }

        public void onColorTap() {
            // While scanning, this toggles between Color and PDI. Otherwise the tap saves the
            // image and DICOM.
            if (frozen) {
                if (DeviceSettings.getMode() == DeviceSettings.Mode.Color) {
                    DeviceSettings.setMode(DeviceSettings.Mode.PDI);
                } else {
                    DeviceSettings.setMode(DeviceSettings.Mode.Color);
                }
                DeviceSettings.probeChanged = false;
            } else {

                MainActivity.saveImageAndDicom(MainActivity.this);
            }
        }

        public void onBTap() {
            // While scanning, this toggles between B and BM. Otherwise it opens the measure popup.
            if (frozen) {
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

        public void onPwTap() {
            // probeChanged is set only when leaving Color mode on a supported probe. While not
            // scanning, the tap starts an async capture instead.
            if (frozen) {
                if (DeviceSettings.probeSupported && DeviceSettings.getMode() == DeviceSettings.Mode.Color) {

                    DeviceSettings.probeChanged = true;
                }
                DeviceSettings.setMode(DeviceSettings.Mode.PW);
                return;
            }
            MainActivity.startAsyncCapture(MainActivity.this);
        }

    }

    public class HideInfoTimer extends Thread {
        public int count;
        public boolean running = true;

        public HideInfoTimer() {
        }

        @Override
        public void run() {
            // Ticks every 500 ms and hides the information view on the fourth tick, after about 2
            // s. Clearing running first stops it without hiding, and resetting count delays the
            // hide. An interrupt only cuts one sleep short.
            while (this.running) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                this.count++;
                if (this.count > 3) {
                    // Posting moves the view change onto the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setInformationVisible(false);
                        }
                    });
                    this.running = false;
                }
            }
        }
    }

    public class TimeoutThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            int index = 0;
            // 900 sleeps of one second give a timeout of about 15 minutes. Clearing running ends
            // the loop within a second, and then no message is sent.
            while (this.running && index < 900) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                index++;
            }
            if (this.running) {
                Message msg = new Message();
                msg.what = 10007;
                handler.sendMessage(msg);
            }
        }
    }

    public class TimeoutHandler implements QueryListener {
        public TimeoutHandler() {
        }

        public void onError(Exception e2) {
            // Passes the error text to the handler's thread as msg.obj under what 10020.
            Message msg = MainActivity.this.handler.obtainMessage();
            msg.what = 10020;
            msg.obj = e2.getLocalizedMessage();
            MainActivity.this.handler.sendMessage(msg);
        }
    }

    public class EmptyHolder{
    }
}
