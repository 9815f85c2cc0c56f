/*
 * Reacts to the Wi-Fi detector's mode report. Mode 2 starts simulated (client) operation: it
 * creates the RenderScript blur objects once, registers the activity's scan listener, and replaces
 * any running probe-poll timer with a new one-second PollTask over the extra probe models. Any
 * other mode starts host operation: it installs the ProbeStore session factory, enables the camera
 * callback with the regular probe models, loads RenderScript on a new thread and registers the
 * activity's sensorTask handler. Both paths mark the filter hub active and set
 * DeviceSettings.simulated, which other listeners read to choose between local settings and the
 * camera session.
 */
package app.ui.kus;

import android.os.Handler;

import androidx.renderscript.RenderScript;

import com.valdavan.wirelesskus.MainActivity;

import app.device.profiles.BlurScript;
import app.device.profiles.CameraCallback;
import app.device.profiles.Codec;
import app.device.profiles.RenderScriptLoader;
import app.filter.FilterHub;
import app.filter.RenderScriptBlur;
import app.imaging.PollTask;
import app.imaging.WifiController;
import app.payload.CachedProjection;
import d.c.a.net.WifiDetector;
import app.ui.kus.probe.ProbeStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class ModeSwitchListener implements WifiDetector.DetectionListener {

    public final MainActivity activity;

    public ModeSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeChanged(int mode) {
        if (mode == 2) {
            // 客户端模式
            DeviceSettings.simulated = true;
            FilterHub hub = FilterHub.getInstance();
            // 首次使用时创建RenderScript及相关脚本
            if (hub.renderScript == null) {
                RenderScript script = RenderScript.create(activity);
                BlurScript blurScript = new BlurScript(script);
                hub.renderScript = script;
                hub.blurScript = blurScript;
                RenderScriptBlur blur = hub.blur;
                blur.renderScript = script;
                if (blur.script == null) {
                    blur.script = new BlurScript(script);
                }
            }
            FilterHub.getInstance().active = true;

            // 探头搜索
            WifiController instance = WifiController.getInstance(activity);
            MainActivity.ScanListener callbackListener = activity.scanListener;
            // The listener is added only when it is absent, so repeated switches to mode 2 do not
            // register it twice.
            if (!instance.listeners.contains(callbackListener)) {
                instance.listeners.add(callbackListener);
            }
            // 启动搜索任务-轮询(1s间隔)
            WifiController instance2 = WifiController.getInstance(null);
            String[] extraModels = DeviceSettings.extraProbeModels;
            // Cancelling the old timer first keeps a single polling timer running after repeated
            // switches.
            if (instance2.timer != null) {
                instance2.timer.cancel();
                instance2.timer = null;
            }

            List<String> probeModels = Arrays.asList(extraModels);
            // The names are set before the task is scheduled, so the first poll already sees this
            // model list.
            instance2.names = probeModels;
            PollTask scanTask = new PollTask(instance2);
            instance2.timer = new Timer();
            // A delay of 0 and a period of 1000 ms run the first poll at once, then one poll each
            // second.
            instance2.timer.schedule(scanTask, 0, 1000);
            // A screen made again while its probe is linked is told of the link and the scan, as at the start.
            if (instance2.running) {
                callbackListener.onConnectionChanged(true, instance2.status);
                callbackListener.onScanChanged(instance2.status.isLive());
            }

            CachedProjection.activity = activity;
        } else {
            // 主机模式
            DeviceSettings.simulated = false;
            // The session factory is installed before CameraCallback is first obtained with the
            // activity.
            Codec.sessionFactory = new ProbeStore.Impl();
            CameraCallback.getInstance(activity);
            FilterHub.getInstance().active = true;
            FilterHub.getInstance().enabled = true;
            // RenderScript loading runs on its own thread, so this callback does not wait for it.
            new Thread(new RenderScriptLoader(activity)).start();
            CameraCallback.getInstance(null).models = DeviceSettings.probeModels;
            CameraCallback.getInstance(null).setEnabled(true);
            // Clearing the list and then adding sensorTask leaves this handler as the only
            // registered one.
            ArrayList<Handler> handlers = CameraCallback.getInstance(null).handlers;
            if (handlers != null) {
                handlers.clear();
            }
            // 侦听注册
            CameraCallback instance2 = CameraCallback.getInstance(null);
            Handler callback = activity.sensorTask;
            if (callback != null) {
                boolean exist = false;
                // Handlers are matched by identity (==), not by equals.
                for (int i = 0; i < instance2.handlers.size(); i++) {
                    if (instance2.handlers.get(i) == callback) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    instance2.handlers.add(callback);
                }
            }

            CameraCallback.getInstance(null);
            FilterHub.getInstance().active = true;
        }
    }
}
