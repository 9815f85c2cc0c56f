package app.payload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the projections of the last few probe geometries, so that switching between views or
 * depths does not rebuild their tables.
 */
public class ProjectionCache {
    public static ProjectionCache instance;
    public ImageFilter currentProjection;

    public final Map<String, CachedProjection> projections = new LinkedHashMap<String, CachedProjection>(8, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedProjection> eldest) {
            return size() > 6;
        }
    };

    public static synchronized ProjectionCache getInstance() {
        if (instance == null)
            instance = new ProjectionCache();
        return instance;
    }

    /**
     * Makes the projection for key and input current, building it on first use, and returns a
     * calculator over it that holds no frame data yet.
     */
    public synchronized ColorCalculator resolveProjection(CodecKey key, CodecInput input) {
        String name = key.lines + "/" + key.samples + "/" + key.radius + "/" + key.angle + "/" + key.pitch + "/" + input.size;
        CachedProjection projection = projections.get(name);
        if (projection == null) {
            projection = new CachedProjection(key);
            projection.prepare(input);
            projections.put(name, projection);
        }
        currentProjection = projection;
        return new ArcProjection(name, null, null, null, projection.fullPixels, projection.scaledPixels,
                projection.height, projection.columns, projection.thumbPixels, projection.width,
                projection.radius, projection.arcSpan);
    }
}
