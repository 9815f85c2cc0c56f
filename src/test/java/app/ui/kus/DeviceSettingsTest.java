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
import app.imaging.ColorQuadrangleParam;
import app.imaging.GainChannel;
import app.imaging.HarmonicParameter;
import app.imaging.NamePair;
import app.imaging.Session;
import app.imaging.Sh1cProbe;
import app.imaging.StringSetting;
import app.imaging.VolumeParameter;
import app.imaging.WifiController;
import app.payload.RequestContext;

public class DeviceSettingsTest {
    @After
    public void tearDown() {
        DeviceSettings.simulated = false;
        DeviceSettings.registry = null;
    }

    /** Client family: each control goes to the node of its key, which announces the key (what MainActivity saves). */
    @Test
    public void controlsReachTheProbeSessionAndAreAnnounced() {
        CameraSession session = new Sh1cProbe("SH-1C AB12").createSession(Session.EMPTY);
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
        DeviceSettings.simulated = true;
        DeviceSettings.registry = session;

        DeviceSettings.setMode(DeviceSettings.Mode.PW);
        DeviceSettings.setHarmonic(true);
        DeviceSettings.setGainAt(200, 3);
        DeviceSettings.setQuadrangleSpan(100, 160, false);
        DeviceSettings.setVolume(40);
        DeviceSettings.setVolumeIndex(220);

        assertEquals("mode_bd", ((StringSetting) session.lookup("mode")).getValue());
        assertEquals(DeviceSettings.Mode.PW, DeviceSettings.getMode());
        assertTrue(((HarmonicParameter) session.lookup("harmonic")).isEnabled());
        assertEquals(200, ((GainChannel) session.lookup("vgain")).getGains()[3]);
        ColorQuadrangleParam box = (ColorQuadrangleParam) session.lookup("color_power_quadrangle");
        assertEquals(100, box.getStart());
        assertEquals(60, DeviceSettings.getQuadrangleWidth());
        VolumeParameter gate = (VolumeParameter) session.lookup("pw_volume");
        assertEquals(40, gate.getSteer());
        assertEquals(220, gate.getOffset());
        assertEquals(Arrays.asList("mode", "harmonic", "vgain", "color_power_quadrangle", "pw_volume", "pw_volume"),
                announced);

        assertEquals("SH-1C", DeviceSettings.getModelName());
        assertEquals("SH-1C AB12", DeviceSettings.getProbeName());
        assertTrue(DeviceSettings.canSwitchMode() && DeviceSettings.isDopplerProbe() && DeviceSettings.hasTgc());
        assertFalse(DeviceSettings.isConvexProbe());
    }
}
