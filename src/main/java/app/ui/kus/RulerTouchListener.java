/*
 * Turns a vertical swipe into one zoom step when the finger lifts. Down stores the touch y in
 * activity.startX, and up compares the new y with it against a threshold of 50 dipScale units.
 */
package app.ui.kus;

import android.view.MotionEvent;
import android.view.View;

import com.valdavan.wirelesskus.MainActivity;
import com.valdavan.wirelesskus.MyApplication;

public class RulerTouchListener implements View.OnTouchListener {

    public final MainActivity activity;

    public RulerTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 记录触摸起始Y坐标
            activity.startX = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            // With dipScale 2 the threshold is 100 px. Lifting 150 px below the start gives 150
            // and zoom − 1; lifting 80 px away changes nothing.
            float deltaY = event.getY() - activity.startX;
            // 向下滑动超过阈值减小缩放，向上滑动超过阈值增大缩放
            if (deltaY > 50 * MyApplication.dipScale) {
                int zoom = DeviceSettings.getZoom();
                DeviceSettings.setZoom(zoom - 1);
            }
            else if (deltaY < -50 * MyApplication.dipScale) {
                int zoom = DeviceSettings.getZoom();
                DeviceSettings.setZoom(zoom + 1);
            }
            // 重置触摸起始位置
            activity.startX = 0;
            // The overlay is shown on every release, including when the zoom stayed the same.
            MainActivity.showInformationBriefly(activity, activity.showInformation);
        }
        return false; // 返回false，不消费触摸事件
    }
}
