/*
 * Turns a drag on the owner's view into two DeviceSettings values. A press notifies the owner's
 * handler and records the current settings and the touch point. Each later move adds the projected
 * drag distance to those recorded values, so moves depend on fields set by the preceding press.
 */
package app.color;

import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.ui.kus.DeviceSettings;

public class EnhanceTouchListener implements View.OnTouchListener {
    public final PwViewer owner;
    public float touchDownX;
    public float touchDownY;
    /**
     * Settings read at press time; each move offsets from these rather than from the previous
     * move.
     */
    public int startX;
    public int startY;

    public EnhanceTouchListener(PwViewer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Message msg = new Message();
                final int[] location = new int[2];
                //获取在屏幕上的绝对坐标
                owner.rootView.getLocationOnScreen(location);
                // 8197 when the view sits on the right half of the container, else 8196
                msg.what = location[0] > ScanController.sharedContainer.getWidth() / 2 ? 8197 : 8196;
                owner.handler.sendMessage(msg);
                startX = DeviceSettings.getVolumeStep();
                startY = DeviceSettings.getVolumeLevel();
                DeviceSettings.getVolumeIndex();
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                PointF touchDownGlobal = new PointF(touchDownX, touchDownY);
                PointF pDown = owner.view.projectRotatedPoint(touchDownGlobal, 0);
                PointF touchMoveGlobal = new PointF(x, y);
                PointF pMove = owner.view.projectRotatedPoint(touchMoveGlobal, 0);
                // The cast truncates toward zero: with startX 10, a projected delta of 15.7 sets
                // 25, and a delta of -3.6 subtracts 3.
                int sX = (int) (pMove.x - pDown.x);
                int sY = (int) (pMove.y - pDown.y);
                DeviceSettings.setVolume(startX + sX);
                DeviceSettings.setVolumeIndex(startY + sY);
                break;
        }
        // Returning false leaves the event unconsumed for other handlers.
        return false;
    }
}
