package app.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimero.measurekit.USMarkView;
import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.view.USBMImageView;
import com.valdavan.wirelesskus.view.USMotionView;
import com.valdavan.wirelesskus.view.USScaleView;

import app.measure.MeasureItem;
import app.measure.MeasureSet;
import app.measure.MeasureTool;
import app.payload.BData;
import app.payload.FrameHistory;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;
import app.payload.ViewportRenderer;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;

import java.util.HashMap;
import java.util.Map;

/**
 * The B/M viewer: the B image of a B/M frame with its M line (dragged through ImageTouchListener)
 * above the M sweep, the M line's columns of the last FrameHistory.SLOTS frames, newest on the
 * right. Offers the B/M measurements.
 */
public class DopplerViewer extends ScanController {
    public static Map<String, DopplerViewer> instances;

    public USMotionView motionView;

    /**
     * One viewer per layout slot, as for the other viewers: the two dual halves, and the frozen and
     * live single views.
     */
    public static synchronized DopplerViewer getInstance(Activity activity, boolean dual, boolean first) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        String key;
        if (dual) {
            key = first ? "BM_VIEW_DOUBLE_DSCOR_1" : "BM_VIEW_DOUBLE_DSCOR_2";
        } else {
            key = DeviceSettings.frozen ? "BM_VIEW_DSCOR_FULL" : "BM_VIEW_DSCOR";
        }
        DopplerViewer viewer = instances.get(key);
        if (viewer == null) {
            String type = key.startsWith("BM_VIEW_DOUBLE_DSCOR") ? "BM_VIEW_DOUBLE_DSCOR" : key;
            viewer = new DopplerViewer(activity, type, dual);
            instances.put(key, viewer);
        }
        return viewer;
    }

    public DopplerViewer(Activity activity, String viewType, boolean dual) {
        super(activity, viewType, dual);
    }

    @Override
    public void initViews(Activity activity) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.bm_viewer, null);
        controlLayout = (LinearLayout) rootView.findViewById(R.id.bm_us_screen);
        imageView = (USBMImageView) rootView.findViewById(R.id.bm_image);
        scaleView = (USScaleView) rootView.findViewById(R.id.bm_scale);
        iconView = (ImageView) rootView.findViewById(R.id.bm_grayBars);
        motionView = (USMotionView) rootView.findViewById(R.id.bm_motion_image);
        statusText = (TextView) rootView.findViewById(R.id.bm_livelabel);
        depthText = (TextView) rootView.findViewById(R.id.bm_countlabel);
        markView = (USMarkView) rootView.findViewById(R.id.bm_measure);
        actionButton = (ImageButton) rootView.findViewById(R.id.bm_clean);
        inputField = (EditText) rootView.findViewById(R.id.bm_annote_editext);
        imageView.setClickable(true);
        imageView.setOnTouchListener(new ImageTouchListener((USBMImageView) imageView));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markView.secondOverlay != null) {
                    markView.layers.remove(markView.secondOverlay);
                    markView.secondOverlay = null;
                    actionButton.setVisibility(View.INVISIBLE);
                    markView.invalidate();
                }
            }
        });
        installKeyboardListener();
    }

    @Override
    public void applyConfig(SessionState state) {
        if (imageView == null || imageView.getWidth() == 0) {
            return;
        }
        view = ViewportRenderer.forKey(viewType);
        scanConfig = state;
        RequestContext config = state.config;
        if (!view.setSize(imageView.getWidth(), imageView.getHeight())) {
            return;
        }
        BData bData = (BData) config.attributes.get("b_data");
        scaleView.setDepth(bData.depth);
        scaleView.setScale(view.getScale());
        scaleView.setRevert(isBusy);
        imageView.render(config, 1, ScanController.isLocked, isBusy);
        Bitmap bar = view.getPlaceholderBitmap();
        if (iconView.getWidth() > 0 && iconView.getHeight() > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) iconView.getWidth() / bar.getWidth(), (float) iconView.getHeight() / bar.getHeight());
            iconView.setImageBitmap(Bitmap.createBitmap(bar, 0, 0, bar.getWidth(), bar.getHeight(), matrix, true));
        }
        if (config instanceof SnapshotFrame) {
            SnapshotFrame frame = (SnapshotFrame) config;
            motionView.dataSource = frame;
            motionView.bitmap = sweep(frame);
            motionView.mirrored = isBusy;
            motionView.invalidate();
        }
    }

    /**
     * The M sweep: one pixel column per history slot, the samples that cover the depth down the
     * column, gray-mapped as the B image; empty slots stay black.
     */
    public Bitmap sweep(SnapshotFrame frame) {
        int shown = view.projection != null ? view.projection.shown : 1;
        int[] gray = view.grayTable();
        int width = FrameHistory.SLOTS;
        int[] argb = new int[width * shown];
        java.util.Arrays.fill(argb, 0xff000000);
        for (int x = 0; x < width; x++) {
            SnapshotFrame.TimedSample sample = frame.history.getSample(x);
            if (sample == null) {
                continue;
            }
            int n = Math.min(shown, sample.data.length);
            for (int y = 0; y < n; y++) {
                int g = gray[sample.data[y] & 255];
                argb[y * width + x] = 0xff000000 | (g << 16) | (g << 8) | g;
            }
        }
        return Bitmap.createBitmap(argb, width, shown, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void setHandler(android.os.Handler handler) {
        this.handler = handler;
        ((USBMImageView) imageView).handler = handler;
    }

    @Override
    public boolean hasMarker() {
        return true;
    }

    @Override
    public void onSettingsChanged(MeasureSet layers) {
        markView.setLayers(layers);
        actionButton.setVisibility(View.INVISIBLE);
        inputField.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShow() {
        if (markView.layers != null) {
            markView.layers.clear();
            markView.secondOverlay = null;
            markView.firstOverlay = null;
            markView.invalidate();
        }
    }

    /**
     * A B/M measurement is placed by tapping its points on the image or the sweep; afterwards a tap
     * selects the item under it and dragging moves its grabbed point.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onFrame(MeasureTool tool) {
        if (markView == null || markView.firstOverlay != null) {
            return;
        }
        // At most 4 type 1 measurements, one for each mark. The fifth is refused with a toast.
        if (tool.getType() == 1 && markView.layers.countOfType(1) >= 4) {
            Toast.makeText(activity, activity.getString(R.string.measure_max), Toast.LENGTH_LONG).show();
            return;
        }
        if (tool.getType() == 1 && (view == null || view.projection == null || motionView.bitmap == null)) {
            return;
        }
        markView.layers.reset();
        markView.layers.add(tool);
        if (tool.getType() == 1) {
            MeasureItem item = (MeasureItem) tool;
            // The items measure on the sweep, whose samples are stretched to the motion view's
            // height.
            item.setScale((float) (view.projection.pitch * motionView.bitmap.getHeight() / motionView.getHeight()));
            item.setIcons(USMarkView.getBitmap(item.markIcon, false), USMarkView.getBitmap(item.markIcon, true));
            markView.firstOverlay = item;
            markView.secondOverlay = null;
        }
        markView.invalidate();
        markView.setClickable(true);
        markView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PointF point = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (markView.firstOverlay != null && !markView.firstOverlay.isComplete()) {
                            markView.firstOverlay.addPoint(point);
                            if (markView.firstOverlay.isComplete()) {
                                markView.firstOverlay = null;
                            }
                        } else {
                            markView.layers.reset();
                            MeasureTool hit = markView.layers.hitTest(point);
                            markView.secondOverlay = hit != null && hit.getType() == 1 ? (MeasureItem) hit : null;
                        }
                        if (markView.secondOverlay != null && markView.secondOverlay.isSelected()) {
                            actionButton.setX(markView.secondOverlay.getHitArea().left + markView.secondOverlay.getHitArea().width - 80);
                            actionButton.setY(markView.secondOverlay.getHitArea().top + 10);
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            actionButton.setVisibility(View.INVISIBLE);
                        }
                        markView.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (markView.secondOverlay != null && markView.secondOverlay.getHandle() != null) {
                            MeasureItem.Handle handle = markView.secondOverlay.getHandle();
                            handle.x = point.x;
                            handle.y = point.y;
                            markView.invalidate();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
