/*
 * Builds and initialises all nine display viewers up front, together with the wrapper mode, so
 * that later mode switches find them ready. Each viewer's initViews is called right after the
 * viewer is obtained. Only after all of them are set up is the null-enhance viewer attached to the
 * activity's root layout and made the activity's measureController, so the first screen shows that
 * viewer.
 */
package app.ui.kus;

import android.widget.LinearLayout;

import com.valdavan.wirelesskus.MainActivity;

import app.color.ColorDopplerViewer;
import app.color.ColorExViewer;
import app.color.ColorViewer;
import app.color.GeneralEnhanceViewer;
import app.color.GeneralViewer;
import app.color.DopplerViewer;
import app.color.NullEnhanceViewer;
import app.color.PwExViewer;
import app.color.PwViewer;
import app.color.ScanController;
import app.color.WrapperMode;

/**
 * 视图初始化线程
 * - 预加载各视图并完成初始化
 * - 初始视图：空增强视图
 */
public class ViewSetupTask implements Runnable {

    public final MainActivity activity;

    public ViewSetupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 空增强视图
        NullEnhanceViewer viewer0;
        // The class lock is held only while viewer0 is constructed, not during its initViews.
        synchronized (NullEnhanceViewer.class) {
            viewer0 = new NullEnhanceViewer(activity, null);
        }
        viewer0.initViews(activity);
        // The remaining viewers come from getInstance with both flags false, each followed at once
        // by initViews on the same activity.
        GeneralViewer viewer1 = GeneralViewer.getInstance(activity, false, false);
        viewer1.initViews(activity);
        GeneralEnhanceViewer viewer2 = GeneralEnhanceViewer.getInstance(activity, false, false);
        viewer2.initViews(activity);
        ColorViewer viewer3 = ColorViewer.getInstance(activity, false, false);
        viewer3.initViews(activity);
        DopplerViewer viewer4 = DopplerViewer.getInstance(activity, false, false);
        viewer4.initViews(activity);
        PwViewer viewer5 = PwViewer.getInstance(activity, false, false);
        viewer5.initViews(activity);
        ColorExViewer viewer6 = ColorExViewer.getInstance(activity, false, false);
        viewer6.initViews(activity);
        PwExViewer viewer7 = PwExViewer.getInstance(activity, false, false);
        viewer7.initViews(activity);
        ColorDopplerViewer viewer8 = ColorDopplerViewer.getInstance(activity, false, false);
        viewer8.initViews(activity);
        // Only the call matters here; its return value is not kept.
        WrapperMode.getInstance(activity, null);
        // 空增强视图
        LinearLayout rootLayout = activity.rootLayout;
        // The initialized viewer0 is the one shown first, and the activity's viewer until a frame
        // picks another.
        ScanController.attachView(rootLayout, viewer0);
        // The attached viewer and measureController point to the same object from the start.
        activity.measureController = viewer0;
    }
}
