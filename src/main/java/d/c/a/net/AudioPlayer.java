package d.c.a.net;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import app.payload.ConfigData;
import app.payload.RequestContext;

public class AudioPlayer
{
    public boolean enabled;
    public AudioTrack track;
    public short[] buffer;
    public int bufferPos;

    public int bufferSize;
    public int sampleRate;
    public boolean flushed;

    public int channels;

    public static AudioPlayer instance = new AudioPlayer();

    public void onPacket(RequestContext req)
    {
        ConfigData config = null;
        if(req.attributes.containsKey("pw_data"))
        {
            config = (ConfigData) req.attributes.get("pw_data");
        }

        if(config == null)
            return;

        if(!this.enabled)
            return;

        if(config.mode != sampleRate || track == null)
        {
            reset();

            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    suppressed = true;

                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    suppressed = false;
                }
            };

            thread.start();

            synchronized (this)
            {
                if(config.mode > 0 && track == null) {
                    sampleRate = config.mode;
                    channels = 1;

                    if(sampleRate < 4000)
                    {
                        int alen = 0;
                        while ((alen = sampleRate * channels) < 4000)
                        {
                            channels *= 2;
                        }
                        bufferSize = alen;
                    }
                    else if(sampleRate > 192000)
                        bufferSize = 192000;
                    else
                        bufferSize = sampleRate;

                    track = new AudioTrack(AudioManager.STREAM_MUSIC, bufferSize,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferSize,
                            AudioTrack.MODE_STREAM
                    );
                    track.play();
                }
            }
        }

        new DecodeTask().execute(config.payloadA);
    }

    public void setEnabled(boolean enabled)
    {
        if(!enabled)
        {
            reset();
        }

        this.enabled = enabled;
    }

    public boolean suppressed = false;

    public int lastLeft = 0;
    public int lastRight = 0;

    public class DecodeTask extends AsyncTask<byte[], Object, Integer>
    {
        @Override
        protected Integer doInBackground(byte[]... voids)
        {
            byte[] data = voids[0];
            int i = 0;

            synchronized(AudioPlayer.this)
            {
                short in16bit[] = new short[data.length / 2];
                for (i = 0; i < in16bit.length; i++)
                {
                    int left = ((data[i * 2] & 0xff) + ((data[i * 2 + 1] & 0xff) << 8));
                    short tmpS = (short) (left & 0xffff);
                    int tmp = tmpS * 2;

                    if (tmp > 32767)
                        tmp = 32767;
                    else if (tmp < -32767)
                        tmp = -32767;

                    in16bit[i] = (short)tmp;
                }

                if(channels > 1)
                {
                    int alen = (in16bit.length/2) * channels * 2;
                    short[] buffer = new short[alen];

                    if(channels == 2)
                    {
                        for (i = 0; i < in16bit.length/2; i++)
                        {
                            short left = in16bit[i * 2];
                            short right = in16bit[i * 2 + 1];
                            int k  = i * 2 * channels;
                            buffer[k + 0] = (short)((lastLeft + left) >> 1);
                            buffer[k + 1] = (short)((lastRight + right) >> 1);
                            buffer[k + 2] = (short)left;
                            buffer[k + 3] = (short) right;

                            lastLeft = left;
                            lastRight = right;
                        }
                    }
                    else if(channels == 4) {
                        for (i = 0; i < in16bit.length / 2; i++)
                        {
                            short left = in16bit[i * 2 + 0];
                            short right = in16bit[i * 2 + 1];

                            int mid1Left = (lastLeft + left) >> 1;
                            int mid2Left = (lastLeft + mid1Left) >> 1;
                            int mid3Left = (mid1Left + left) >> 1;


                            int mid1Right = (lastRight + right) >> 1;
                            int mid2Right = (lastRight + mid1Right) >> 1;
                            int mid3Right = (mid1Right + right) >> 1;

                            int k = i * 2 * channels;
                            buffer[k + 0] = (short)mid2Left;
                            buffer[k + 1] = (short) mid2Right;
                            buffer[k + 2] = (short) mid1Left;
                            buffer[k + 3] = (short) mid1Right;

                            buffer[k + 4] = (short) mid3Left;
                            buffer[k + 5] = (short) mid3Right;
                            buffer[k + 6] = (short) left;
                            buffer[k + 7] = (short) right;

                            lastLeft = left;
                            lastRight = right;
                        }
                    }
                    writeSamples(buffer);
                }
                else
                    writeSamples(in16bit);
            }

            return 0;
        }
    }

    public void writeSamples(short[] data)
    {
        if(suppressed)
            return;

        if(track != null)
        {
            if(!flushed)
            {
                // collect samples before the first write to the track
                System.arraycopy(data, 0, buffer, bufferPos, data.length);
                bufferPos += data.length;

                if(bufferPos > 4000) {
                    flushed = true;

                    track.write(buffer, 0, bufferPos);
                }
            }
            else
            {
                track.write(data, 0, data.length);
            }
        }
    }

    public synchronized void reset()
    {
        if(enabled) {
            flushed = false;
            bufferPos = 0;
            if (track != null) {
                track.stop();
                track.release();
                track = null;
            }
        }
    }

    public AudioPlayer()
    {
        buffer = new short[16384];
        bufferPos = 0;
        flushed = false;
        channels = 1;
    }
}
