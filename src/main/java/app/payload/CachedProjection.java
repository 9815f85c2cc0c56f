package app.payload;

import android.app.Activity;
import android.content.Context;

/**
 * The projection of one probe geometry, kept by ProjectionCache.
 */
public class CachedProjection extends ImageFilter {
    public static Context context;
    public static Activity activity;

    public CodecKey key;

    public CachedProjection(CodecKey key) {
        this.key = key;
        columns = key.lines;
        samples = key.samples;
        pitch = key.pitch;
        radius = (float) (key.radius / key.pitch);
        arcSpan = key.angle;
    }
}
