package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.device.profiles.RenderScriptLoader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FiltersTest {

    /**
     * The blur a profile session applies to its B frame once RenderScriptLoader has set it up:
     * strength 1 at radius 2 is one 3x3 mean, edge samples repeated outwards.
     */
    @Test
    public void blurAveragesEachSampleWithItsNeighbours() {
        FilterHub.instance = null;
        new RenderScriptLoader(RuntimeEnvironment.getApplication()).run();
        FilterHub hub = FilterHub.getInstance();
        hub.active = true;
        hub.setStrength(1);
        // 3 lines of 3 samples, line after line: 10 * (3 * line + sample)
        byte[] frame = {0, 10, 20, 30, 40, 50, 60, 70, 80};
        hub.setEnabled(false);
        assertNull(hub.apply(frame, 3, 3));
        hub.setEnabled(true);
        byte[] out = hub.apply(frame, 3, 3);
        // line 0 sample 0: (4*0 + 2*10 + 2*30 + 40) / 9 = 13.3; line 0 sample 1: (2*(0+10+20) + 30+40+50) / 9 = 20
        assertEquals(13, out[0]);
        assertEquals(20, out[1]);
        // the centre is the mean of all nine; line 2 sample 2: (40 + 2*50 + 2*70 + 4*80) / 9 = 66.7
        assertEquals(40, out[4]);
        assertEquals(67, out[8]);
    }

    /**
     * The client family's enhancement (ScanProcessor: setMode, setLevel, process) on one bright
     * sample. Mode 1 kernels have sigma 4 where the image is flat and 12 along / 1 across an edge
     * at the strongest gradient; each is 127 at its peak, weighted by 2^22 / its sum.
     */
    @Test
    public void enhanceSmoothsAlongEdgesOnly() {
        int lines = 16;
        int samples = 16;
        byte[] frame = new byte[lines * samples];
        frame[8 * samples + 8] = (byte) 255;
        EnhanceFilter filter = EnhanceFilter.getInstance();
        filter.setMode(1);
        filter.setLevel(1);
        byte[] out = filter.process(frame, lines, samples);
        // Flat at the peak: sum of 127 * exp(-pi * d^2 / 16) over 7x7 = 1928.6, so 255 * 127 / 1928.6 = 16.8
        assertEquals(16, out[8 * samples + 8]);
        // One line or one sample away the gradient is 255 (level 1: strongest kernel), turned along
        // the edge, so the peak lies across it: weight (int) (127 * exp(-pi)) = 5 of a sum of 887.6
        // -> 255 * 5 / 887.6 = 1.4 (an isotropic kernel would give 13, one along the gradient 35)
        assertEquals(1, out[9 * samples + 8]);
        assertEquals(1, out[8 * samples + 9]);
        // Two lines away it is flat again: weight (int) (127 * exp(-pi * 4 / 16)) = 57 -> 7.5
        assertEquals(7, out[10 * samples + 8]);
    }
}
