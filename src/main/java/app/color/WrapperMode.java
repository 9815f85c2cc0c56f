package app.color;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.measure.MeasureItem;
import app.measure.MeasureSet;
import app.measure.MeasureTool;
import app.measure.VolumeItem;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.payload.ViewportRenderer;
import app.ui.kus.ExtendedConfig;
import app.ui.kus.SessionState;

/**
 * The dual view: two halves side by side, each holding the dual instance of the viewer for the
 * kind of frame it shows last. Frames go to the active half (state 0 left, 1 right; a touch in a
 * half makes it active through messages 8196/8197); the other half keeps its last picture.
 */
public class WrapperMode extends ScanController {
    public static WrapperMode wrapper;

    /** 0: the left half is active, 1: the right one. */
    public int state = 0;
    public ScanController activeViewer;
    public final ScanController[] halves = new ScanController[2];
    /** Made by initViews, which runs inside the base constructor, so no initialiser here. */
    public FrameLayout[] panes;
    public final ViewerHost host = new ViewerHost();

    /**
     * The one dual view, made on the first call with an activity; null before that.
     */
    public static synchronized WrapperMode getInstance(Activity activity, Handler handler) {
        if (wrapper == null) {
            if (activity == null) {
                return null;
            }
            wrapper = new WrapperMode(activity);
        }
        if (handler != null) {
            wrapper.setHandler(handler);
        }
        return wrapper;
    }

    public WrapperMode(Activity activity) {
        super(activity, "GENERAL_VIEW_DOUBLE_DSCOR", true);
    }

    @Override
    public void initViews(Activity activity) {
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xFF000000);
        panes = new FrameLayout[2];
        for (int i = 0; i < 2; i++) {
            panes[i] = new FrameLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            if (i == 1) {
                // a thin gap between the halves
                params.leftMargin = 2;
            }
            layout.addView(panes[i], params);
        }
        rootView = layout;
    }

    public void setState(int state) {
        this.state = state;
        activeViewer = halves[state];
    }

    /**
     * The dual instance of the viewer for this frame, for the left half (first) or the right one:
     * B/M, triplex, PW, colour or power, enhanced or plain B, as MainActivity.applyItem picks them.
     */
    public ScanController pick(RequestContext config, boolean first) {
        if (config instanceof SnapshotFrame) {
            return DopplerViewer.getInstance(activity, true, first);
        }
        if (config instanceof ExtendedConfig) {
            return ColorDopplerViewer.getInstance(activity, true, first);
        }
        BData bData = (BData) config.attributes.get("b_data");
        FrameData2 colorData = (FrameData2) config.attributes.get("color_data");
        PowerData powerData = (PowerData) config.attributes.get("power_data");
        ConfigData pwData = (ConfigData) config.attributes.get("pw_data");
        if (pwData != null) {
            return pwData.enabled ? PwViewer.getInstance(activity, true, first) : PwExViewer.getInstance(activity, true, first);
        }
        if (colorData != null) {
            return colorData.enabled ? ColorExViewer.getInstance(activity, true, first) : ColorViewer.getInstance(activity, true, first);
        }
        if (powerData != null) {
            return powerData.enabled ? ColorExViewer.getInstance(activity, true, first) : ColorViewer.getInstance(activity, true, first);
        }
        return bData != null && bData.enabled ? GeneralEnhanceViewer.getInstance(activity, true, first) : GeneralViewer.getInstance(activity, true, first);
    }

    /**
     * The frame goes to the active half, which takes the viewer for its kind. An empty half gets
     * the viewer for the same kind, so that a touch on it can make it the active one.
     */
    @Override
    public void applyConfig(SessionState scanConfig) {
        this.scanConfig = scanConfig;
        for (int half = 0; half < 2; half++) {
            if (half == state || halves[half] == null) {
                place(half, pick(scanConfig.config, half == 0));
            }
        }
        ScanController viewer = halves[state];
        activeViewer = viewer;
        viewer.setHandler(handler);
        viewer.applyConfig(scanConfig);
    }

    /** Puts the viewer into the half's pane, taken from where its view was before. */
    public void place(int half, ScanController viewer) {
        if (halves[half] != viewer) {
            View root = viewer.rootView;
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            panes[half].removeAllViews();
            panes[half].addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            halves[half] = viewer;
            viewer.isReady = true;
        }
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        for (ScanController half : halves) {
            if (half != null) {
                half.setHandler(handler);
            }
        }
    }

    @Override
    public ViewportRenderer getView() {
        return activeViewer != null ? activeViewer.getView() : view;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
        if (activeViewer != null) {
            activeViewer.setMode(mode);
        }
    }

    @Override
    public void setFrameCount(int index, int total) {
        if (activeViewer != null) {
            activeViewer.setFrameCount(index, total);
        }
    }

    @Override
    public void onSettingsChanged(MeasureSet metrics) {
        if (activeViewer != null) {
            activeViewer.onSettingsChanged(metrics);
        }
    }

    /**
     * Hands the measurement to the active half. Lengths measured in halves that support it also
     * fill the volume held by the left half.
     */
    @Override
    public void onFrame(MeasureTool tool) {
        if (activeViewer == null) {
            return;
        }
        activeViewer.onFrame(tool);
        ScanController owner = halves[0];
        if (tool instanceof MeasureItem && !(tool instanceof VolumeItem) && owner != null
                && owner.supportsDoubleMeasure() && activeViewer.supportsDoubleMeasure()) {
            host.viewer = owner;
            ViewerHost.MarkEditor editor = new ViewerHost.MarkEditor(host);
            for (ScanController half : halves) {
                if (half != null) {
                    half.settings = editor;
                }
            }
            if (owner.markView.layers.findFirstMultiHandle() == null) {
                owner.onFrame(new VolumeItem());
            }
        }
    }

    @Override
    public void onShow() {
        for (ScanController half : halves) {
            if (half != null) {
                half.onShow();
            }
        }
    }

    @Override
    public void onControlsToggled(boolean shown) {
        if (activeViewer != null) {
            activeViewer.onControlsToggled(shown);
        }
    }

    @Override
    public int getDefaultMode() {
        return activeViewer != null ? activeViewer.getDefaultMode() : 0;
    }

    @Override
    public boolean hasMarker() {
        return activeViewer != null && activeViewer.hasMarker();
    }

    @Override
    public boolean hasDoppler() {
        return activeViewer != null && activeViewer.hasDoppler();
    }

    @Override
    public boolean hasColorMap() {
        return activeViewer != null && activeViewer.hasColorMap();
    }

    @Override
    public boolean hasScale() {
        return activeViewer != null && activeViewer.hasScale();
    }

    @Override
    public boolean hasBiopsy() {
        return activeViewer != null && activeViewer.hasBiopsy();
    }

    @Override
    public boolean supportsDoubleMeasure() {
        return activeViewer != null && activeViewer.supportsDoubleMeasure();
    }
}
