/*
 * Turns a horizontal drag into gain steps. Down stores the touch x in activity.startY and the
 * current gain in activity.viewWidth. Each move event that lies more than one mmScale unit from
 * the stored x makes one step, either through DeviceSettings in simulated mode or through the
 * camera session otherwise. It then clamps viewWidth, stores the new x and briefly shows the
 * information overlay. The shared activity fields carry the state from one event to the next, so a
 * move relies on an earlier down.
 */
package app.ui.kus;

import android.view.MotionEvent;
import android.view.View;

import com.valdavan.wirelesskus.MainActivity;
import com.valdavan.wirelesskus.MyApplication;

import app.device.profiles.CameraCallback;

// 水平拖动监听
public class HorizontalDragListener implements View.OnTouchListener {

    public final MainActivity activity;

    public HorizontalDragListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 记录触摸起始X坐标及当前增益值
            activity.startY = event.getX();
            activity.viewWidth = DeviceSettings.getGain();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // 触摸移动，超过阈值时判断滑动方向
            if (Math.abs(event.getX() - activity.startY) > 1 * MyApplication.mmScale) {
                if (event.getX() > activity.startY) {
                    // 向右滑动，增大增益
                    activity.viewWidth++;
                    if (DeviceSettings.simulated) {
                        DeviceSettings.setGain(DeviceSettings.getGain() + 1);
                    } else {
                        // When there is no instance or session, the device gets no step, but
                        // viewWidth has already changed.
                        CameraCallback instance = CameraCallback.getInstance(null);
                        if (instance != null) {
                            if (instance.session != null) {
                                instance.session.increase();
                            }
                        }
                    }
                } else {
                    // 向左滑动，减小增益
                    activity.viewWidth--;
                    if (DeviceSettings.simulated) {
                        DeviceSettings.setGain(DeviceSettings.getGain() - 1);
                    } else {
                        CameraCallback instance = CameraCallback.getInstance(null);
                        if (instance != null) {
                            if (instance.session != null) {
                                instance.session.decrease();
                            }
                        }
                    }
                }

                // 限制在30-105之间
                if (activity.viewWidth > 105) {
                    activity.viewWidth = 105;
                } else if (activity.viewWidth < 30) {
                    activity.viewWidth = 30;
                }

                // 更新起始触摸坐标
                activity.startY = event.getX();
                MainActivity.showInformationBriefly(activity, activity.showInformation);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // 触摸结束，延迟500ms执行空操作
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 空操作
                }
            }, 500);
        }
        return false; // 返回false，不消费触摸事件
    }

}
