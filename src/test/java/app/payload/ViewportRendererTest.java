package app.payload;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewportRendererTest {

    static RequestContext frame(int lines, int samples, float radius, float angle, int depth) {
        BData b = new BData();
        b.width = lines;
        b.height = samples;
        b.size = samples;
        b.radius = radius;
        b.angle = angle;
        b.depth = depth;
        b.data = new byte[lines * samples];
        RequestContext ctx = new RequestContext();
        ctx.attributes.put("b_data", b);
        return ctx;
    }

    /**
     * Sector (radius 0), 3 lines over 90 degrees, 100 samples over 100 mm: 1 mm per sample. The
     * image is 142 x 100 projection pixels (half width 99 sin 45 = 70.0036, apex at the top), fitted
     * into 400 x 200 at zoom 2 (0.5 mm per pixel), centred 29 pixels in.
     */
    @Test
    public void sectorPointsMapByHand() {
        ViewportRenderer r = new ViewportRenderer();
        r.setSize(400, 200);
        r.setFrame(frame(3, 100, 0, (float) (Math.PI / 2), 100));

        assertEquals(2.0f, r.getZoom(), 1e-6);
        assertEquals(0.5f, r.getScale(), 1e-6);
        assertEquals(29, r.offsetX);
        // middle line, 50 mm deep: straight below the apex
        PointF mid = r.mapPoint(new PointF(1, 50));
        assertEquals((70.00357 + 29) * 2, mid.x, 0.01);
        assertEquals(100, mid.y, 0.01);
        // last line, 45 degrees right, 50 mm out: (50 sin 45, 50 cos 45) from the apex
        PointF edge = r.mapPoint(new PointF(2, 50));
        assertEquals((70.00357 + 35.35534 + 29) * 2, edge.x, 0.01);
        assertEquals(35.35534 * 2, edge.y, 0.01);
        PointF back = r.unprojectPoint(edge);
        assertEquals(2, back.x, 1e-3);
        assertEquals(50, back.y, 1e-3);
    }

    /**
     * Linear (radius 100000 mm), 101 lines 0.4 mm apart (40 mm), 200 samples over 50 mm: 0.25 mm per
     * sample. Line 75 is 10 mm right of the middle (40 px), sample 100 is 25 mm deep (100 px); the
     * 162 x 201 image fits 400 x 402 at zoom 2, 19 pixels in. Steered by 10 degrees the line is
     * sheared: 100 px deep becomes 100 cos 10 deep and 100 sin 10 to the left.
     */
    @Test
    public void linearPointsMapByHandAndSteer() {
        ViewportRenderer r = new ViewportRenderer();
        r.setSize(400, 402);
        r.setFrame(frame(101, 200, 100000, 40f / 100000, 50));

        assertEquals(0.125f, r.getScale(), 1e-6);
        double centre = r.projection.centerX;
        assertEquals(80.04, centre, 0.01);
        PointF p = r.mapPoint(new PointF(75, 100));
        assertEquals((centre + 40 + 19) * 2, p.x, 0.05);
        assertEquals(200, p.y, 0.05);
        PointF s = r.rotatePointBy(new PointF(75, 100), 10);
        assertEquals((centre + 40 - 100 * Math.sin(Math.toRadians(10)) + 19) * 2, s.x, 0.05);
        assertEquals(100 * Math.cos(Math.toRadians(10)) * 2, s.y, 0.05);
        PointF back = r.projectRotatedPoint(s, 10);
        assertEquals(75, back.x, 1e-3);
        assertEquals(100, back.y, 1e-3);
    }

    /**
     * Concave (radius -200 mm: SA-1C's kind), 3 lines over 30 degrees, 1 mm per sample. The lines
     * meet 200 mm below the face centre; the image is 105 x 107 (half width 200 sin 15 = 51.764),
     * at zoom 2 in 210 x 214. Line 2, 50 mm out, lies 150 mm from the centre, 15 degrees right of
     * the middle line: (51.764 + 150 sin 15, 200 - 150 cos 15).
     */
    @Test
    public void concavePointsMapByHand() {
        ViewportRenderer r = new ViewportRenderer();
        r.setSize(210, 214);
        r.setFrame(frame(3, 100, -200, (float) (Math.PI / 6), 100));

        assertEquals(2.0f, r.getZoom(), 1e-6);
        PointF mid = r.mapPoint(new PointF(1, 50));
        assertEquals(51.764 * 2, mid.x, 0.01);
        assertEquals(100, mid.y, 0.01);
        PointF edge = r.mapPoint(new PointF(2, 50));
        assertEquals((51.764 + 38.823) * 2, edge.x, 0.01);
        assertEquals((200 - 144.889) * 2, edge.y, 0.01);
        PointF back = r.unprojectPoint(edge);
        assertEquals(2, back.x, 1e-3);
        assertEquals(50, back.y, 1e-3);
    }
}
