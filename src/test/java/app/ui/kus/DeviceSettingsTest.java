package app.ui.kus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.imaging.CameraSession;
import app.imaging.ChannelSet;
import app.imaging.ColorQuadrangleParam;
import app.imaging.GainChannel;
import app.imaging.GainControl;
import app.imaging.HarmonicParameter;
import app.imaging.NamePair;
import app.imaging.Probe;
import app.imaging.RendererRegistry;
import app.imaging.Session;
import app.imaging.StateController;
import app.imaging.StringSetting;
import app.imaging.WifiController;
import app.payload.RequestContext;

public class DeviceSettingsTest {
    @After
    public void tearDown() {
        DeviceSettings.simulated = false;
        DeviceSettings.registry = null;
    }

    /** The client family: each setting goes to its node, which announces its key to the listeners. */
    @Test
    public void settingsReachTheClientProbeSessionAndAreAnnounced() {
        GainControl gain = new GainControl(30, 105, true, false, 80);
        HarmonicParameter harmonic = new HarmonicParameter(3.5f, 7.0f, true, false, false);
        StringSetting mode = new StringSetting(new String[]{"mode_b", "mode_bm", "mode_bc", "mode_bp", "mode_bd"},
                true, false, "mode_b");
        GainChannel tgc = new GainChannel(0, 255, 0, 7, true, false, new int[]{128, 128, 128, 128, 128, 128, 128, 128});
        ColorQuadrangleParam box = new ColorQuadrangleParam(new float[]{0, -7, 7}, 0, 2, 4, 502, 0, 127, 20, 200, 8, 64,
                true, false, 0, 48, 80, 232, 280);
        StateController session = new StateController(Session.EMPTY);
        session.setStore(RendererRegistry.fromGraph(ChannelSet.of(gain, harmonic, mode, tgc, box)));
        List<String> announced = new ArrayList<>();
        WifiController controller = new WifiController(null);
        controller.listeners.add(new WifiController.Listener() {
            public void onNamesChanged(List<String> list) { announced.addAll(list); }
            public void onStatus(Map<String, Object> map) { }
            public void onFrameReceived(RequestContext requestContext) { }
            public void onScanChanged(boolean running) { }
            public void onPairChanged(NamePair namePair) { }
            public void onConnectionChanged(boolean running, CameraSession cameraSession) { }
        });
        session.controller = controller;
        Probe probe = new Probe();
        probe.productName = "SH-1C";
        probe.deviceModel = "SH-1C xB12";
        session.channel = probe;
        DeviceSettings.simulated = true;
        DeviceSettings.registry = session;

        DeviceSettings.setGain(91);
        DeviceSettings.setHarmonic(true);
        DeviceSettings.setMode(DeviceSettings.Mode.Color);
        DeviceSettings.setGainAt(200, 3);
        DeviceSettings.setColorSteer(2);
        DeviceSettings.setQuadrangleSpan(100, 160, false);

        assertEquals(91, gain.getGain());
        assertTrue(harmonic.isEnabled());
        assertEquals("mode_bc", mode.getValue());
        assertEquals(DeviceSettings.Mode.Color, DeviceSettings.getMode());
        assertEquals(200, tgc.getGains()[3]);
        assertEquals(7, DeviceSettings.getFocusPosition());
        assertEquals(48, DeviceSettings.getQuadrangleLeft());
        assertEquals(100, DeviceSettings.getQuadrangleHeight());
        assertEquals(60, DeviceSettings.getQuadrangleWidth());
        assertEquals(Arrays.asList("gain", "harmonic", "mode", "vgain", "color_power_quadrangle", "color_power_quadrangle"),
                announced);
        assertEquals("SH-1C", DeviceSettings.getModelName());
        assertEquals("SH-1C xB12", DeviceSettings.getProbeName());
        assertTrue(DeviceSettings.isHarmonicEnabled() && DeviceSettings.hasTgc() && DeviceSettings.isHighRange());
        assertFalse(DeviceSettings.isDopplerProbe());
    }
}
