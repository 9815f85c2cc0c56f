/*
 * Handles touches on an image view so the user can move a marker across the image and pick a line.
 * Touch coordinates are first flipped to undo the view's mirroring and vertical flip. A press
 * posts a message to the view's handler. A drag maps the finger into image space, clamps it, and
 * pushes any new line index either to a simulated line config or to the current camera session. It
 * then stores the marker and redraws the view.
 */
package app.color;

import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.valdavan.wirelesskus.view.USBMImageView;

import app.device.profiles.CameraCallback;
import app.device.profiles.CameraSessionBase;
import app.imaging.BmLineConfig;
import app.payload.ViewportRenderer;
import app.ui.kus.DeviceSettings;

public class ImageTouchListener implements View.OnTouchListener {

    /**
     * View whose flip flags, marker point, line index and handler this listener reads and writes.
     */
    public final USBMImageView view;


    @Override
    public boolean onTouch(View v, MotionEvent me) {
        float x = me.getX();
        float y = me.getY();
        // Flipping comes before the switch so both branches work in the unflipped frame, e.g.
        // height 800 and touch y 100 gives y 700.
        if (view.flippedVertical ){
            y = (float)view.getHeight()  - y;
        }
        if(view.mirrored){
            x = (float) view.getWidth() - x;
        }
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Message m = new Message();
                int[] location = new int[2];
                // location[0] is the view's left edge on screen, compared with half the shared
                // container's width.
                view.getLocationOnScreen(location);
                // message code depends on which half of the screen the view lies in
                if (location[0] > ScanController.sharedContainer.getWidth() / 2) {
                    m.what = 8197;
                } else {
                    m.what = 8196;
                }
                view.handler.sendMessage(m);
                if ((x >= (view.markerPoint.x - 30.0f)) &&
                        (x <= (view.markerPoint.x + 30.0f)) &&
                        (y >= (view.markerPoint.y - 30.0f)) &&
                        (y <= (view.markerPoint.y + 30.0f))) {
                } else {
                }
                break;
            case MotionEvent.ACTION_MOVE:
                PointF touchedPoint = new PointF(x, y);


                ViewportRenderer viewP = ScanController.instance.getView();
                // The renderer converts the view point into the space whose x is bounded by
                // getBaseLevel and y by getBaseMax.
                PointF unprojected = viewP.unprojectPoint(touchedPoint);

                // round to a line index and keep the marker inside the image
                float f = unprojected.x;
                // Adding 0.5 then casting rounds to the nearest line for non-negative x, e.g. 3.6
                // becomes 4; with a base level of 128, x ends up in 0..127.
                unprojected.x = (float) ((int) (f + 0.5f));
                if (unprojected.x < 0.0f) {
                    unprojected.x = 0.0f;
                } else {
                    if (unprojected.x > (float) (DeviceSettings.getBaseLevel() - 1)) {
                        unprojected.x = (float) (DeviceSettings.getBaseLevel() - 1);
                    }
                }
                // y is kept 10 units from either edge, e.g. a base max of 500 gives y in 10..490.
                float f2 = unprojected.y;
                if (f2 < 10.0f) {
                    unprojected.y = 10.0f;
                } else {
                    if (f2 > (float) (DeviceSettings.getBaseMax() - 10)) {
                        unprojected.y = (float) (DeviceSettings.getBaseMax() - 10);
                    }
                }
                // The clamped point is mapped back to view space, so the marker is drawn at the
                // clamped spot rather than under the raw finger.
                PointF clippedPoint = viewP.mapPoint(unprojected);

                final int carriagePos = (int) unprojected.x;
                // Updating only on a change keeps repeated move events within the same line from
                // resending the index.
                if (carriagePos != view.lineIndex) {
                    view.lineIndex = carriagePos;
                    if (DeviceSettings.simulated) {
                        BmLineConfig bmLineConfig = (BmLineConfig) DeviceSettings.registry.lookup("bm_line");
                        bmLineConfig.lineIndex = carriagePos;
                    } else {
                        // Without a live camera session the line index is still recorded on the
                        // view, but nothing is sent.
                        CameraSessionBase camera = CameraCallback.getInstance(null).current;
                        if (camera != null) {
                            camera.setFrameSize(carriagePos);
                        }
                    }
                }
                view.markerPoint = clippedPoint;
                view.invalidate();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    public ImageTouchListener(USBMImageView imageView) {
        this.view = imageView;

    }
}
