/*
 * Dispatches scan-screen messages by msg.what on the handler's Looper. 8002 applies a connection
 * change, 8003 switches the frozen state of the scan, 8006 appends an incoming frame to the
 * activity's frame history and redraws it, and 8007 reloads the exam presets for the current
 * codec. Other codes change no state. Every branch that touches the UI casts the handler itself to
 * MainActivity.CustomSession and works through its activity field, so the handler must be created
 * as that subclass. The codec and session are re-read from the CameraCallback singleton each time
 * rather than taken from the message.
 */
package app.device.profiles;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valdavan.wirelesskus.MainActivity;

import app.ui.kus.DeviceSettings;
import app.color.DopplerViewer;
import app.color.ColorDopplerViewer;
import app.color.PwExViewer;
import app.color.PwViewer;
import app.color.ScanController;
import app.color.WrapperMode;
import d.c.a.net.PacketCache;
import d.c.a.net.WifiDetector;
import app.ui.kus.probe.ProbeStore;
import app.measure.ScanRequest;
import app.ui.kus.SessionState;
import app.payload.ConfigData;
import app.payload.RequestContext;
import app.payload.FrameHistory;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class ScanMessageHandler extends Handler {

   @Override
   public void handleMessage(Message msg)
   {
      super.handleMessage(msg);
      switch (msg.what) {
         case 8001: {
            var codec = (Codec) msg.obj;
            break;
         }
         case 8002: {
            // arg1 above zero means connected; zero or any negative value is handled as a
            // disconnect.
            boolean live = msg.arg1 > 0;
            // The cast requires this handler to be a MainActivity.CustomSession; any other Handler
            // subclass throws ClassCastException here.
            var activity = (MainActivity.CustomSession) this;
            // On disconnect the detector is set running and the camera callback is deactivated
            // before its session is stopped and its handle closed, each only when it is not null.
            if (!live) {
               WifiDetector.getInstance(null).setRunning(true);
               var cb = CameraCallback.getInstance(null);
               cb.setActive(false);
               if (cb.session != null)
                  cb.session.stop();
               if (cb.handle != null)
                  cb.handle.close();
            }
            // Runs for both outcomes, so the callback is left inactive after every connection
            // message, including a successful one.
            CameraCallback.getInstance(null).setActive(false);
            activity.activity.connected = live;
            if (live) {
               var codec = CameraCallback.getInstance(null).codec;
               // With no codec yet, only the title is blanked; the presets are untouched and
               // connected stays true.
               if (null == codec) {
                  activity.activity.titleText
                        .setText("");
               } else {
                  // Block parameters depend on the codec name: a name starting with "SL-2C" gets
                  // 16 and 8, and every other name gets 8 and 4.
                  if (codec.getName().startsWith("SL-2C"))
                     PacketCache.instance.setBlockParams(16, 8);
                  else
                     PacketCache.instance.setBlockParams(8, 4);
                  var session = CameraCallback.getInstance(null).session;
                  var presets = ProbeStore.getInstance(null)
                        .getModels(codec.getName());
                  var code = ProbeStore.getInstance(null)
                        .getDisplayName(codec.getName());
                  // Both lookups must succeed for the exam selector to be shown; otherwise it is
                  // hidden and disabled, and the previous exam names stay in the list.
                  if (null == presets || null == code) {
                     activity.activity.examLabel
                           .setEnabled(false);
                     activity.activity.examLabel
                           .setVisibility(View.INVISIBLE);
                  } else {
                     activity.activity.examNames
                           .clear();
                     activity.activity.examNames
                           .addAll(presets);
                     activity.activity.controller
                           .notifyDataSetChanged();
                     activity.activity.examLabel
                           .setVisibility(View.VISIBLE);
                     activity.activity.examLabel
                           .setEnabled(true);
                     // The display name is used as a string resource name; getIdentifier returns 0
                     // when no such resource exists, and getString then throws
                     // Resources.NotFoundException.
                     String label = activity.activity.getString(
                           activity.activity.getResources().getIdentifier(
                                 code,
                                 "string",
                                 activity.activity.getPackageName()));
                     activity.activity.examLabel
                           .setText(label);
                     // applyPreset receives the display name, not the resolved label.
                     MainActivity.applyPreset(
                           activity.activity,
                           code);
                  }
                  activity.activity.titleText
                        .setText(codec.spec);
                  // The supported model is the codec name cut before the first "_PA", so
                  // "XY-1_PA2" becomes "XY-1"; names without it pass unchanged.
                  String name = codec.getName();
                  if (name.contains("_PA"))
                     name = name.substring(0, name.indexOf("_PA"));
                  DeviceSettings.setSupportedModel(name);
               }
               // ModeVariant codecs get a disabled title; for other codecs the title's enabled
               // state is left as it was.
               if (codec instanceof ModeVariant)
                  activity.activity.titleText.setEnabled(false);
            } else {
               // A disconnect clears the title, the frozen flag and the exam list, so a later
               // connection starts unfrozen and with no presets.
               activity.activity.titleText.setText("");
               activity.activity.titleText.setEnabled(true);//--连接丢失
               activity.activity.connected = false;
               activity.activity.frozen = false;
               activity.activity.examNames.clear();
               activity.activity.controller.notifyDataSetChanged();
               activity.activity.examLabel.setEnabled(false);
               activity.activity.examLabel.setVisibility(View.INVISIBLE);
               DeviceSettings.setSupportedModel("");
            }
            // Runs once the connected flag and the exam state are final.
            activity.activity.updateControlStates();
            break;
         }
         case 8003: {
            // As in 8002, arg1 above zero means true; the turntable receives this same value
            // through setLive.
            boolean frozen = msg.arg1 > 0;
            var activity = (MainActivity.CustomSession) this;
            activity.activity.turntable.setLive(frozen);
            // While a stored image is shown, only DeviceSettings.toggleLive runs, and only when
            // frozen is true. The break leaves activity.frozen, the capture timing and
            // updateControlStates untouched.
            if (activity.activity.imageShown) {
               if (frozen) {
                  DeviceSettings.toggleLive();
               }
               break;
            } else {
               // Freezing keeps the screen on, stops the timer and collapses the ruler to an empty
               // range; unfreezing restarts the timer and re-enables the ruler.
               if (frozen) {
                  activity.activity.setKeepScreenOn(true);
                  activity.activity.setTimerRunning(false);
                  activity.activity.rulerView
                        .setValueRange(0, 0, 0, 1, false);
               } else {
                  activity.activity.setTimerRunning(true);
                  activity.activity.rulerView.refreshOffset();
                  activity.activity.rulerView.setEnabled(true);
               }
               // All viewer work is skipped when no ScanController exists.
               if (null != ScanController.instance) {
                  if (frozen) {
                     // Freezing switches the controller to mode 1 and drops the stored frames.
                     // Depending on the viewer class it also drops the Doppler samples or the PW
                     // packet cache, so the history collected from here on starts empty.
                     ScanController.instance.setMode(1);
                     activity.activity.frameHistory.clear();
                     if (ScanController.instance instanceof DopplerViewer)
                        FrameHistory.instance.samples.clear();
                     if (ScanController.instance instanceof PwExViewer ||
                           ScanController.instance instanceof PwViewer)
                        PacketCache.instance.resetCache();
                     var codec = CameraCallback.getInstance(null).codec;
                     if (null != codec && codec.isProfile()) {
                        // A session that exists but is not a CodecPipeline makes this cast throw;
                        // a null session passes the cast and is caught by the next check.
                        var session = (CodecPipeline)
                              CameraCallback.getInstance(null).session;
                        // The PRF is applied only for session type 7, a profile with
                        // ranges.spacing 8 and the preset "VesselFlow". The PW extended viewer
                        // must also be active, either directly or as the active viewer of a
                        // WrapperMode.
                        if (session != null && session.getType() == 7
                              && ((ProfileBase) CameraCallback.getInstance(null).codec).ranges.spacing == 8) {
                           String preset = ProbeStore.getInstance(null)
                                 .getDisplayName(codec.getName());
                           // the PRF is taken from the preset settings, 3 if they can't be read
                           if ("VesselFlow".equals(preset)) {
                              int prf = 3;
                              if (ScanController.instance instanceof PwExViewer) {
                                 DeviceSettings.mirrored = false;
                                 var settings = ProbeStore.getInstance(
                                       null).loadSettings(codec.getName(), preset);
                                 try {
                                    prf = Integer.parseInt(settings.getString("bd_PRF"));
                                    session.setPeriod(prf);
                                 } catch (JSONException e) {
                                    e.printStackTrace();
                                    session.setPeriod(prf);
                                 }
                              } else if (ScanController.instance instanceof WrapperMode
                                    && ((WrapperMode) ScanController.instance).activeViewer instanceof PwExViewer) {
                                 DeviceSettings.mirrored = false;
                                 var settings = ProbeStore.getInstance(
                                       null).loadSettings(codec.getName(), preset);
                                 try {
                                    prf = Integer.parseInt(settings.getString("bd_PRF"));
                                    session.setPeriod(prf);
                                 } catch (JSONException e) {
                                    e.printStackTrace();
                                    session.setPeriod(prf);
                                 }
                              }
                           }
                        }
                     }
                  } else {
                     var codec = CameraCallback.getInstance(null).codec;
                     if (null != codec)
                        ProbeStore.getInstance(null).getDisplayName(codec.getName());
                     var session = CameraCallback.getInstance(null).session;
                     if (null != codec && codec.isProfile()) {
                        var profile = (ProfileBase) codec;
                        // Unlike the freeze path, a spec starting with "UL-1E " also qualifies
                        // here, even when spacing is not 8.
                        if (session != null && session.getType() == 7
                              && (profile.ranges.spacing == 8 ||
                              codec.spec.startsWith("UL-1E "))) {
                           // A new ScanRequest reaches onFrame only if the controller reports a
                           // marker. It goes to color Doppler and PW viewers directly, or to a
                           // WrapperMode's active viewer.
                           var event = new ScanRequest();
                           if (ScanController.instance.hasMarker()) {
                              if (ScanController.instance instanceof ColorDopplerViewer
                                    || ScanController.instance instanceof PwExViewer
                                    || ScanController.instance instanceof PwViewer) {
                                 ScanController.instance.onFrame(event);
                              } else if (ScanController.instance instanceof WrapperMode) {
                                 ((WrapperMode) ScanController.instance)
                                       .activeViewer.onFrame(event);
                              }
                           }
                        }
                     }
                     // Mode 0 is set after any marker delivery, for every controller.
                     ScanController.instance
                           .setMode(0);
                  }
               }
            }
            // when leaving the live state, store the captured frames at most every 5 seconds
            if (activity.activity.frozen && !frozen) {
               var currentTime = System.currentTimeMillis();
               // Both tests are strict. With captureStartTime 1000 and a current time of 7000,
               // 6000 ms have passed: 11 frames trigger the save, while exactly 10 do not.
               if (currentTime - activity.activity.captureStartTime > 5 * 1000 &&
                     activity.activity.frameHistory.size() > 10) {
                  if (DeviceSettings.freezeSaveImage) {
                     MainActivity.saveImage(activity.activity);
                  }
                  if (!activity.activity.imageShown) {
                     boolean should = DeviceSettings.freezeSaveVideo;
                     if (should) {
                        MainActivity.startRecording(activity.activity);
                     }
                  }
                  // The timer restarts only when a save ran, so another unfreeze less than 5
                  // seconds later skips saving.
                  activity.activity.captureStartTime = System.currentTimeMillis();
               }
            }
            // Stored last, so the transition check above compares the previous value with the new
            // one.
            activity.activity.frozen = frozen;
            activity.activity.updateControlStates();
            break;
         }
         case 8006: {
            var payload = (RequestContext) msg.obj;
            var activity = (MainActivity.CustomSession) this;
            // Frames that arrive while a stored image is shown are dropped without touching the
            // history.
            if (activity.activity.imageShown)
               return;
            var event = new SessionState(payload);
            // For a "KW-1C" probe in harmonic mode at zoom 3, the zoom drops to 2 and this frame
            // is discarded before it reaches the history.
            if (DeviceSettings.getProbeName().startsWith("KW-1C") &&
                  DeviceSettings.isHarmonic()) {
               if (DeviceSettings.getZoom() == 3) {
                  DeviceSettings.setZoom(2);
                  return;
               }
            }
            // The history is bounded: when it is full, the oldest frame is removed first. With
            // maxLevel 100, a 101st frame leaves 100 entries and currentFrameIndex becomes 99.
            if (activity.activity.frameHistory.size() >= DeviceSettings.maxLevel)
               activity.activity.frameHistory.remove(0);
            activity.activity.frameHistory.add(event);
            MainActivity.currentImage = event;
            activity.activity.currentFrameIndex = activity.activity.frameHistory.size() - 1;
            // A frame with PW data first sets the cache limit from the config mode, then fills the
            // event's data from payloadB.
            if (payload.attributes.containsKey("pw_data")) {
               var config = (ConfigData) payload.attributes.get("pw_data");
               PacketCache.instance.setLimit(config.mode);
               event.data = PacketCache.instance.fill(
                     config.payloadB);
            }
            // Runs after the PW data is filled, so the drawn event already carries it.
            MainActivity.applyItem(
                  activity.activity,
                  event,
                  1,
                  activity.activity.frameHistory.size(),
                  activity.activity.frameHistory.size(),
                  true);
            activity.activity.infoView.data = payload;
            activity.activity.infoView.invalidate();
            // Moves the ruler to the newest frame index, whereas freezing in 8003 sets 0, 0, 0, 1,
            // false.
            activity.activity.rulerView.setValueRange(
                  activity.activity.currentFrameIndex,
                  0,
                  activity.activity.currentFrameIndex,
                  1,
                  true);
            MainActivity.refreshDataLabels(
                  activity.activity,
                  payload);
            break;
         }
         case 8005:
         case 8008: {
            String value = (String) msg.obj;
            break;
         }
         case 8007: {
            var activity = (MainActivity.CustomSession) this;
            // Any running controller is stopped before the presets are reloaded.
            if (null != ScanController.instance)
               ScanController.instance.stop();
            var codec = CameraCallback.getInstance(null).codec;
            // Without a codec, the supported model is cleared and nothing else changes; this
            // message never calls updateControlStates.
            if (null == codec) {
               DeviceSettings.setSupportedModel("");
               break;
            }
            var presets = ProbeStore.getInstance(null)
                  .getModels(codec.getName());
            // Both the model list and the display name are checked here.
            String code = ProbeStore.getInstance(null).getDisplayName(codec.getName());
            // Same exam-list handling as in 8002, but without touching the title or the connected
            // flag.
            if (null == presets || null == code) {
               activity.activity.examLabel.setEnabled(false);
               activity.activity.examLabel.setVisibility(View.INVISIBLE);
            } else {
               activity.activity.examNames.clear();
               activity.activity.examNames.addAll(presets);
               activity.activity.controller.notifyDataSetChanged();
               activity.activity.examLabel.setVisibility(View.VISIBLE);
               activity.activity.examLabel.setEnabled(true);
               String label = activity.activity.getString(
                     activity.activity.getResources().getIdentifier(
                           code,
                           "string",
                           activity.activity.getPackageName()));
               activity.activity.examLabel.setText(label);
               MainActivity.applyPreset(
                     activity.activity,
                     code);
            }
            String name = codec.getName();
            if (name.contains("_PA"))
               name = name.substring(0, name.indexOf("_PA"));
            DeviceSettings.setSupportedModel(name);
            break;
         }
         default:
            break;
      }
   }
}
