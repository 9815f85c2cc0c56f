package app.device.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The profile family as CameraCallback makes it from a probe name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileFamilyTest {
    private CameraCallback callback;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStore.instance = null;
        SettingsStore.getInstance(app);
        CameraCallback.instance = null;
        callback = CameraCallback.getInstance(app);
        callback.models = new String[] {"SX-1CT", "UX-5C"};
    }

    /** Composite: the active head's values, and a composite session built from its session. */
    @Test
    public void compositeTakesItsHead() {
        Codec codec = callback.createProfile("SX-1CT XD1234");
        assertTrue(codec instanceof Sx1ctProfile);
        CompositeProfile profile = (CompositeProfile) codec;
        assertTrue(profile.active instanceof WapProfile5);
        assertSame(profile.active.settings, profile.settings);
        assertEquals(128, profile.settings.width);
        assertEquals(60.0f, profile.settings.exposure, 0f);
        assertEquals(Tables.curves[1024 + 200] << 8, profile.settings.table[200]);
        assertEquals(8.0f, profile.ranges.spacing, 0f);
        CameraSessionBase session = profile.createSession();
        assertTrue(session instanceof StreamDevice);
        assertSame(profile, session.owner);
        assertEquals(64, session.frameSize);
    }

    /** Delegating preset: level 0 unlocked selects the PA-off variant and its values. */
    @Test
    public void delegatingFollowsItsVariant() {
        UxDevice profile = (UxDevice) callback.createProfile("UX-5C XD1234");
        assertTrue(profile.delegate instanceof UxDevice.UxPaoOffVariant);
        assertEquals(45.0f, profile.settings.exposure, 0f);
        assertEquals(128, profile.settings.width);
        assertEquals(Tables.curves[1024 + 100] * 256, profile.settings.table[100]);
        CameraSessionBase session = profile.createSession();
        assertTrue(session instanceof DeviceInfo);
        assertSame(profile, session.owner);
        profile.setLevel(1, false);
        assertTrue(profile.delegate instanceof UxDevice.UxBVariant);
        assertSame(profile.delegate.settings, profile.settings);
    }

    /** KX-1C switched to its standard set stays in it: its session mode and the aperture of its scan buffer. */
    @Test
    public void standardSetStaysAfterItIsApplied() {
        callback.models = new String[] {"KX-1C"};
        Kx1cProfile profile = (Kx1cProfile) callback.createProfile("KX-1C XD1234");
        profile.applyMode(true);
        assertTrue(profile.isStandardMode());
        assertEquals(0, profile.getSessionMode());
        float aperture = profile.settings.apertureAngle;
        profile.createScanBuffer();
        assertEquals(aperture, profile.settings.apertureAngle, 0f);
    }

    /** Each depth step's sample distance spans that step's depth over the 512 samples of a line. */
    @Test
    public void sampleDistanceFollowsEachDepthStep() {
        Sx1taModel model = new Sx1taModel("SX-1TA XD1234");
        for (int i = 0; i < 4; i++) {
            assertEquals(model.settings.thresholds[i], model.getDistance(i) * 512, 5f);
        }
    }
}
