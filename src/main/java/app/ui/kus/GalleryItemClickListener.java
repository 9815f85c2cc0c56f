/*
 * On a click in the exam menu, shows the bitmap at the same position in the activity's
 * examMenuAdapter in centerIcon, then closes the exam-menu popup.
 */
package app.ui.kus;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.valdavan.wirelesskus.MainActivity;

// 图片点击监听器
public class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;

    public GalleryItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes examMenuAdapter.bitmaps directly, so the clicked list must
        // show that adapter's data.
        Bitmap bitmap = activity.examMenuAdapter.bitmaps.get(position);
        // 选中时切换中心图像视图内容并关闭PopupWindow
        if (bitmap != null) {
            activity.centerIcon.setImageBitmap(bitmap);
        } else {
            activity.centerIcon.setImageBitmap(null);
        }

        if (activity.examMenuPopup != null && activity.examMenuPopup.isShowing()) {
            activity.examMenuPopup.dismiss();
            // The reference is dropped after dismissing, so later checks find no popup to close.
            activity.examMenuPopup = null;
        }
    }
}
