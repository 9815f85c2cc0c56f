package d.c.a.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioTrack;

import app.payload.ConfigData;
import app.payload.RequestContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerTest {
    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** PW frames (audio in payloadA, played at the PRF) reach the audio track once its one-second start-up pause is over. */
    @Test
    public void pwAudioIsPlayed() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AudioPlayer player = new AudioPlayer();
        player.setEnabled(true);
        ConfigData pw = new ConfigData();
        pw.mode = 4000;
        pw.payloadA = new byte[2000];
        for (int i = 0; i < pw.payloadA.length; i += 2) {
            pw.payloadA[i] = (byte) (i * 7);
        }
        RequestContext frame = new RequestContext();
        frame.attributes.put("pw_data", pw);

        player.onPacket(frame);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.track.getPlayState());
        assertEquals(4000, player.track.getSampleRate());
        Thread.sleep(1200);
        for (int i = 0; i < 5; i++) {
            player.onPacket(frame);
        }
        assertTrue(player.flushed);
    }
}
