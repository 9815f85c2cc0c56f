package app.payload;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

/**
 * The scan converter and point mapper of one kind of view (one per view key). It fits the
 * projection of the current frame (ImageFilter) into the view: the image is drawn into a bitmap
 * that starts at the view's top left corner and is shown scaled by getZoom(); inside it the
 * projection sits offsetX, offsetY pixels in (centred across, at the top). Probe points are
 * (line, sample) pairs; view points are unmirrored view pixels.
 */
public class ViewportRenderer {
    public static final Map<String, ViewportRenderer> renderers = new HashMap<>();
    /** The renderer that was last given a view size; the image view draws through it. */
    public static ViewportRenderer current;

    public String key;
    public int viewWidth;
    public int viewHeight;
    /** The frame whose colour or power FrameBuilder last encoded for this view (ColorViewer). */
    public RequestContext frame;
    public ImageFilter projection;
    /** mm per view pixel */
    public float scale = 1;
    /** view pixels per bitmap (projection) pixel */
    public float zoom = 1;
    public int offsetX;
    public int offsetY;
    public int bitmapWidth;
    public int bitmapHeight;
    public int[] grayMap;

    public static synchronized ViewportRenderer forKey(String viewType) {
        ViewportRenderer renderer = renderers.get(viewType);
        if (renderer == null) {
            renderer = new ViewportRenderer();
            renderer.key = viewType;
            renderers.put(viewType, renderer);
        }
        return renderer;
    }

    /**
     * Gives the view size. Returns whether there is a size to render into.
     */
    public boolean setSize(int width, int height) {
        current = this;
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (width != viewWidth || height != viewHeight) {
            viewWidth = width;
            viewHeight = height;
            fit();
        }
        return true;
    }

    /**
     * Takes the geometry of the frame's B data.
     */
    public void setFrame(RequestContext ctx) {
        BData b = (BData) ctx.attributes.get("b_data");
        if (b == null) {
            return;
        }
        grayMap = b.grayMap;
        CodecKey key = ProjectionFactory.buildParams(ctx);
        ProjectionCache cache = ProjectionCache.getInstance();
        cache.resolveProjection(key, new CodecInput(b.size));
        if (cache.currentProjection != projection) {
            projection = cache.currentProjection;
            fit();
        }
    }

    public void fit() {
        if (projection == null) {
            return;
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            zoom = 1;
        } else {
            zoom = Math.min((float) viewWidth / projection.width, (float) viewHeight / projection.height);
        }
        bitmapWidth = Math.max(projection.width, (int) Math.ceil(viewWidth / zoom));
        bitmapHeight = Math.max(projection.height, (int) Math.ceil(viewHeight / zoom));
        offsetX = (bitmapWidth - projection.width) / 2;
        offsetY = 0;
        scale = (float) (projection.pitch / zoom);
    }

    /** mm per view pixel */
    public float getScale() {
        return scale;
    }

    /** view pixels per bitmap pixel */
    public float getZoom() {
        return zoom;
    }

    /** The view point of probe point (line, sample). */
    public PointF mapPoint(PointF p) {
        return rotatePointBy(p, 0);
    }

    /** The view point of probe point (line, sample) on a line steered by angle degrees. */
    public PointF rotatePointBy(PointF p, float angle) {
        if (projection == null) {
            return new PointF(p.x, p.y);
        }
        double[] q = projection.toProjection(p.x, p.y, angle);
        return new PointF((float) ((q[0] + offsetX) * zoom), (float) ((q[1] + offsetY) * zoom));
    }

    /** The probe point (line, sample) under view point p. */
    public PointF unprojectPoint(PointF p) {
        return projectRotatedPoint(p, 0);
    }

    /** The probe point (line, sample) under view point p, on lines steered by angle degrees. */
    public PointF projectRotatedPoint(PointF p, float angle) {
        if (projection == null) {
            return new PointF(p.x, p.y);
        }
        double x = p.x / zoom - offsetX;
        double y = p.y / zoom - offsetY;
        double[] ls = projection.fromProjection(x, y, angle);
        if (ls == null) {
            ls = projection.fromProjection(x, y, 0);
        }
        return new PointF((float) ls[0], (float) ls[1]);
    }

    /** The view point of the centre of curvature of the probe face (the apex of a sector). */
    public PointF getPageOffset() {
        if (projection == null) {
            return new PointF(viewWidth / 2f, 0);
        }
        return new PointF((float) ((projection.centerX + offsetX) * zoom), (float) ((projection.centerY + offsetY) * zoom));
    }

    /**
     * The B image of ctx, gray-mapped, on black.
     */
    public Bitmap renderImage(RequestContext ctx) {
        setFrame(ctx);
        BData b = (BData) ctx.attributes.get("b_data");
        int[] argb = blank(0xff000000);
        if (b != null && projection != null) {
            byte[] lines = b.enhancedFrame != null ? b.enhancedFrame : b.data;
            byte[] gray = projection.resizeBytes(lines, projection.columns, projection.samples);
            int[] map = grayTable();
            for (int p : projection.thumbPixels) {
                int g = map[gray[p] & 255];
                argb[index(p)] = 0xff000000 | (g << 16) | (g << 8) | g;
            }
        }
        return Bitmap.createBitmap(argb, bitmapWidth(), bitmapHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * The colour box of ctx's "color_data" over a transparent bitmap the size of the B image's;
     * inverted swaps the colours of the two flow directions.
     */
    public Bitmap colorImage(RequestContext ctx, boolean inverted) {
        setFrame(ctx);
        FrameData2 c = (FrameData2) ctx.attributes.get("color_data");
        int[] argb = blank(0);
        if (c != null && projection != null) {
            byte[] v = projection.applyStrengthFilter(c.fullPixels, c.steerAngle, c.firstLine, c.lastLine, c.firstSample, c.lastSample);
            int[] table = ColorMap.getInstance().colorTable[inverted ? 1 : 0];
            for (int p = 0; p < v.length; p++) {
                if (v[p] != 0) {
                    argb[index(p)] = table[v[p] + 128];
                }
            }
        }
        return Bitmap.createBitmap(argb, bitmapWidth(), bitmapHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * The power box of ctx's "power_data" over a transparent bitmap the size of the B image's.
     */
    public Bitmap powerImage(RequestContext ctx) {
        setFrame(ctx);
        PowerData d = (PowerData) ctx.attributes.get("power_data");
        int[] argb = blank(0);
        if (d != null && projection != null) {
            byte[] v = projection.applyAngleFilter(d.bufferA, d.steerAngle, d.firstLine, d.lastLine, d.firstSample, d.lastSample);
            int[] table = ColorMap.getInstance().paletteTable[0];
            for (int p = 0; p < v.length; p++) {
                if (v[p] != 0) {
                    argb[index(p)] = table[v[p] & 255];
                }
            }
        }
        return Bitmap.createBitmap(argb, bitmapWidth(), bitmapHeight(), Bitmap.Config.ARGB_8888);
    }

    /** 4 x 256 bar of the velocity colours, fastest flow towards the probe at the top. */
    public Bitmap colorBar(boolean inverted) {
        int[] table = ColorMap.getInstance().colorTable[inverted ? 1 : 0];
        int[] argb = new int[4 * 256];
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 4; x++) {
                argb[y * 4 + x] = table[255 - y];
            }
        }
        return Bitmap.createBitmap(argb, 4, 256, Bitmap.Config.ARGB_8888);
    }

    /** 4 x 256 bar of the power colours, strongest at the top. */
    public Bitmap powerBar() {
        int[] table = ColorMap.getInstance().paletteTable[0];
        int[] argb = new int[4 * 256];
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 4; x++) {
                argb[y * 4 + x] = table[255 - y];
            }
        }
        return Bitmap.createBitmap(argb, 4, 256, Bitmap.Config.ARGB_8888);
    }

    /** 20 x 256 bar of the current gray map, white at the top. */
    public Bitmap getPlaceholderBitmap() {
        int[] map = grayTable();
        int[] argb = new int[20 * 256];
        for (int y = 0; y < 256; y++) {
            int g = map[255 - y];
            for (int x = 0; x < 20; x++) {
                argb[y * 20 + x] = 0xff000000 | (g << 16) | (g << 8) | g;
            }
        }
        return Bitmap.createBitmap(argb, 20, 256, Bitmap.Config.ARGB_8888);
    }

    /** Gray level shown for each value: grayMap holds levels x 256; none is the identity. */
    public int[] grayTable() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int g = grayMap != null && grayMap.length >= 256 ? grayMap[i] >> 8 : i;
            table[i] = Math.max(0, Math.min(255, g));
        }
        return table;
    }

    public int bitmapWidth() {
        return Math.max(1, projection == null ? viewWidth : bitmapWidth);
    }

    public int bitmapHeight() {
        return Math.max(1, projection == null ? viewHeight : bitmapHeight);
    }

    public int[] blank(int color) {
        int[] argb = new int[bitmapWidth() * bitmapHeight()];
        if (color != 0) {
            java.util.Arrays.fill(argb, color);
        }
        return argb;
    }

    /** Bitmap index of projection pixel p. */
    public int index(int p) {
        int x = p % projection.width + offsetX;
        int y = p / projection.width + offsetY;
        return y * bitmapWidth() + x;
    }
}
