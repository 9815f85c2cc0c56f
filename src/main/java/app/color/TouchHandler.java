/*
 * Handles touches on the pulsed-wave line view of a `ColorDopplerViewer`, dragging the sample
 * volume and the color box with the finger. On touch down it notifies the owner's handler, records
 * the starting volume step, level and touch point, and may switch the device to Color or PDI mode.
 * Each move converts the drag since touch down into line and sample offsets, stores the new
 * volume, then reclamps and redraws the color box from the owner's last color frame. On touch up
 * it may switch to PW mode. Every path returns false.
 */
package app.color;

import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.ui.kus.DeviceSettings;
import app.payload.BData;
import app.payload.FrameData2;

public class TouchHandler implements View.OnTouchListener {
    /**
     * Volume step and level captured on touch down; every move is measured from these, not from
     * the previous move.
     */
    public int startStep;
    public int startLevel;
    /**
     * Touch-down point, with x mirrored when the image is locked.
     */
    public float opt;
    public float optX;
    public final ColorDopplerViewer owner;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only action codes 0, 1 and 2 (down, up and move) are handled; any other action returns
        // at once.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    return false;
                }
                float touchX = motionEvent.getX();
                float rootY = motionEvent.getY();
                // Mirrors x against the color view width to match the flipped image; width 600 and
                // x 100 give 500.
                if (ScanController.isLocked) {
                    touchX = (float) owner.colorView.getWidth() - touchX;
                }
                float adjustedX = touchX;
                // Both points are taken back to the probe, so the delta is in lines and samples,
                // not screen pixels.
                PointF rotatePointBy = owner.view.projectRotatedPoint(new PointF(optX, opt), 0);
                PointF rotatePointBy2 = owner.view.projectRotatedPoint(new PointF(adjustedX, rootY), 0);
                // Offsets are truncated toward zero and added to the touch-down values. A step of
                // 100 with an offset of 12.7 becomes 112.
                int deltaX = (int) (rotatePointBy2.x - rotatePointBy.x);
                int deltaY = (int) (rotatePointBy2.y - rotatePointBy.y);
                DeviceSettings.setVolume(startStep + deltaX);
                DeviceSettings.setVolumeIndex(startLevel + deltaY);
                // With no color frame stored, only the volume is updated and no box is drawn.
                if (owner.lastColorData == null) {
                    return false;
                }
                // Same box placement and clamping as the color branch of `applyConfig`; both must
                // stay in step, or the box would jump when the next frame arrives.
                FrameData2 frameData2 = (FrameData2) owner.lastColorData.attributes.get("color_data");
                BData bData = (BData) owner.lastColorData.attributes.get("b_data");
                int boxLeft = frameData2.firstLine;
                int boxRight = frameData2.lastLine;
                int boxTop = frameData2.firstSample;
                int boxBottom = frameData2.lastSample;
                int volumeStep = DeviceSettings.getVolumeStep();
                int volumeLevel = DeviceSettings.getVolumeLevel();
                int halfWidth = (boxRight - boxLeft) / 2;
                int halfHeight = (boxBottom - boxTop) / 2;
                int left = volumeStep - halfWidth;
                int right = volumeStep + halfWidth;
                int top = volumeLevel - halfHeight;
                int bottom = volumeLevel + halfHeight;
                // Keep the color box inside the image and below the color range limit
                if (left <= 0) {
                    right = halfWidth * 2 + 1;
                    left = 1;
                }
                if (right >= bData.width) {
                    right = bData.width - 1;
                    left = right - halfWidth * 2;
                }
                if (top <= DeviceSettings.getColorRangeMax()) {
                    top = DeviceSettings.getColorRangeMax() + 1;
                    bottom = halfHeight * 2 + top;
                }
                if (bottom >= bData.height) {
                    bottom = bData.height - 1;
                    top = bottom - halfHeight * 2;
                }
                DeviceSettings.setQuadrangleRange(left, right, false);
                DeviceSettings.setQuadrangleSpan(top, bottom, false);
                int zoom = (int) frameData2.steerAngle;
                PointF a = owner.view.rotatePointBy(new PointF(left, top), zoom);
                PointF a2 = owner.view.rotatePointBy(new PointF(right, top), zoom);
                PointF a3 = owner.view.rotatePointBy(new PointF(left, bottom), zoom);
                PointF a4 = owner.view.rotatePointBy(new PointF(right, bottom), zoom);
                if (DeviceSettings.isHighRange()) {
                    owner.colorView.setQuadPoints(a, a2, a3, a4);
                    return false;
                }
                owner.colorView.pageOffset = owner.view.getPageOffset();
                owner.colorView.setSectorPoints(a, a2, a3, a4, false);
                return false;
            } else if (!DeviceSettings.probeChanged || DeviceSettings.mirrored) {
                return false;
            } else {
                DeviceSettings.setMode(DeviceSettings.Mode.PW);
                return false;
            }
        } else {
            Message message = new Message();
            int[] location = new int[2];
            owner.rootView.getLocationOnScreen(location);
            // Chooses 8197 when the viewer's left edge lies past the middle of the shared
            // container, else 8196. For example, container width 1000 and view x 600 give 8197.
            message.what = location[0] > ScanController.sharedContainer.getWidth() / 2 ? 8197 : 8196;
            owner.handler.sendMessage(message);
            this.startStep = DeviceSettings.getVolumeStep();
            this.startLevel = DeviceSettings.getVolumeLevel();
            DeviceSettings.getVolumeIndex();
            this.optX = motionEvent.getX();
            this.opt = motionEvent.getY();
            if (ScanController.isLocked) {
                this.optX = (float) owner.colorView.getWidth() - this.optX;
            }
            // The mode switch on touch down follows the same condition as on touch up. It picks
            // PDI or Color according to what the owner last displayed.
            if (!DeviceSettings.probeChanged || DeviceSettings.mirrored) {
                return false;
            }
            if (owner.showingPower) {
                DeviceSettings.setMode(DeviceSettings.Mode.PDI);
                return false;
            }
            DeviceSettings.setMode(DeviceSettings.Mode.Color);
            return false;
        }
    }

    public TouchHandler(ColorDopplerViewer owner) {
        this.owner = owner;
    }
}
