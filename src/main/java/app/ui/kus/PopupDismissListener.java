/*
 * Any touch on the view it is attached to closes the activity's exam-menu popup if it is showing.
 * It returns false, so the touch then goes on to the view.
 */
package app.ui.kus;

import android.view.MotionEvent;
import android.view.View;

import com.valdavan.wirelesskus.MainActivity;

// 用于检测和关闭PopupWindow
public class PopupDismissListener implements View.OnTouchListener {

    public final MainActivity activity;

    public PopupDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 检测examMenuPopup是否正在显示，如果是则关闭它
        if (activity.examMenuPopup != null && activity.examMenuPopup.isShowing()) {
            activity.examMenuPopup.dismiss();
            // Clearing the field keeps the activity from holding on to a closed popup.
            activity.examMenuPopup = null;
        }
        return false;
    }
}
