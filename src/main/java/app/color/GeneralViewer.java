/*
 * Runs one scan-image panel and the marks drawn over it. getInstance caches one viewer per layout
 * key. initViews inflates the layout and wires the buttons and image touches, and applyConfig
 * sizes the renderer, then redraws the image, gray bar, depth scale and biopsy guide from the
 * session state. onFrame puts a measure or annotation into the mark view's four slots
 * (firstOverlay, secondOverlay, firstHandle, secondHandle) and installs the touch listener that
 * fills, selects and drags them. onClick sends the arrow buttons to the biopsy guide when
 * biopsyActive is set, and otherwise to the selected handle.
 */
package app.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MyApplication;
import com.valdavan.wirelesskus.USImageButton;
import com.valdavan.wirelesskus.view.USBiopsyView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.measurekit.USMarkView;

import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;
import app.dicom.query.BitmapUtils;
import app.payload.BData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;
import app.measure.Annotation;
import app.measure.AreaPolygon;
import app.measure.GroupItem;
import app.measure.MeasureItem;
import app.measure.MeasureSet;
import app.measure.MeasureTool;
import app.measure.PolyMark;
import app.measure.VolumeItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GeneralViewer extends ScanController implements View.OnClickListener {

    /**
     * Static, so cached viewers outlive any one activity; keys are the strings chosen in
     * getInstance.
     */
    public static Map<String, GeneralViewer> instances;

    /**
     * Two dual panels get different keys but the same constructor type string. For example, dual
     * with isLeft false looks up "GENERAL_VIEW_DOUBLE_DSCOR_2" and, if missing, builds it with
     * "GENERAL_VIEW_DOUBLE_DSCOR". Once a key is cached, later calls return it and ignore the
     * activity passed in. The method is synchronized so two threads cannot both create the map or
     * the same viewer.
     */
    public static synchronized GeneralViewer getInstance(Activity act, boolean dual, boolean isLeft) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        String viewType;
        if (dual) {
            viewType = isLeft
                    ? "GENERAL_VIEW_DOUBLE_DSCOR_1"
                    : "GENERAL_VIEW_DOUBLE_DSCOR_2";
        } else {
            // For a single view the key depends on DeviceSettings.frozen at the moment of the
            // call, so frozen and non-frozen states get separate viewers.
            viewType = DeviceSettings.frozen ? "GENERAL_VIEW_DSCOR_FULL" : "GENERAL_VIEW_DSCOR";
        }
        GeneralViewer viewer = instances.get(viewType);
        if (viewer == null) {
            // Both dual keys share the common prefix as their type, while the map still keeps the
            // left and right panels as separate objects.
            String baseType = viewType.startsWith("GENERAL_VIEW_DOUBLE_DSCOR")
                    ? "GENERAL_VIEW_DOUBLE_DSCOR"
                    : viewType;
            viewer = new GeneralViewer(act, baseType, dual);
            instances.put(viewType, viewer);
        }
        return viewer;
    }

    public TextView positionLabel;
    public TextView positionXLabel;
    public TextView angleLabel;
    public RelativeLayout fiveButtonsLayout;
    public USImageButton upButton;
    public USImageButton leftButton;
    public ImageButton sureButton;
    public USImageButton rightButton;
    public USImageButton downButton;
    public USImageButton outLeftButton;
    public USImageButton outRightButton;
    /**
     * While true, the arrow buttons move the biopsy guide and the mark-view touch listener returns
     * at once without touching any marks.
     */
    public boolean biopsyActive = false;
    /**
     * Set while a closed freehand measure is drawn or selected. It enables the near-vertex check
     * on an empty tap and is cleared by clean, setMode(1) and onShow.
     */
    public boolean polyActive = false;
    /** The biopsy guide is shown upside down (flipped from the main screen). */
    public boolean biopsyRevertFlag = false;

    /**
     * Created in setupTouch; the touch listener below does its own swipe and pinch detection from
     * the raw events.
     */
    public GestureDetector gestureDetector;
    /**
     * Start point recorded on ACTION_DOWN and compared on ACTION_UP to pick the swipe direction.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Zero means no pinch baseline yet; the first two-finger move stores the baseline instead of
     * testing it.
     */
    public float pinchStartDistance;
    /**
     * Incremented for each extra pointer and cleared on ACTION_UP.
     */
    public int pointerDownCount;
    /**
     * Static, so the last viewer to run initViews sets it for all. Touch points are moved up and
     * left by 0.7 of it; on a display where 10 mm is 60 px, that offset is 42 px.
     */
    public static float dpSize;

    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 20004) {
                return;
            }
            int elapsed = (int) msg.obj;
        }
    };
    /**
     * Holds the latest countdown so onControlsToggled can stop it before starting another.
     */
    public CountdownThread countdown = null;

    /**
     * Ticks up to ten times at 100 ms, about one second in all, and posts each tick to
     * timerHandler. Counting up gives 1 to 10; counting down gives 10 - i, so 9, 8, ... 0.
     */
    public class CountdownThread extends Thread {
        public boolean countUp = false;
        /**
         * Volatile so a false written from the UI thread stops the loop on its next check.
         */
        public volatile boolean running = true;

        @Override
        public void run() {
            int i = 0;
            while (running && i < 10) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
                // Checked again after the sleep so a thread stopped mid-sleep posts no further
                // tick.
                if (running) {
                    Message msg = new Message();
                    msg.what = 20004;
                    msg.obj = countUp ? i : 10 - i;
                    timerHandler.sendMessage(msg);
                }
            }
        }
    }

    public GeneralViewer(Activity activity, String viewType, boolean dual) {
        super(activity, viewType, dual);
    }

    @Override
    public void initViews(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.general_viewer, null);
        scaleView = rootView.findViewById(R.id.general_scale);
        imageView = rootView.findViewById(R.id.general_image);
        iconView = rootView.findViewById(R.id.general_grayBars);
        statusText = rootView.findViewById(R.id.general_live_label);
        depthText = rootView.findViewById(R.id.general_count_label);
        markView = rootView.findViewById(R.id.mark_view);
        biopsyView = rootView.findViewById(R.id.general_biopsy);
        positionLabel = rootView.findViewById(R.id.general_biopsy_position_label);
        positionXLabel = rootView.findViewById(R.id.general_biopsy_position_x_label);
        angleLabel = rootView.findViewById(R.id.general_biopsy_angel_label);
        fiveButtonsLayout = rootView.findViewById(R.id.general_fivebuttons_layout);
        upButton = rootView.findViewById(R.id.general_btn_up);
        leftButton = rootView.findViewById(R.id.general_btn_left);
        sureButton = rootView.findViewById(R.id.general_btn_sure);
        rightButton = rootView.findViewById(R.id.general_btn_right);
        downButton = rootView.findViewById(R.id.general_btn_down);
        outLeftButton = rootView.findViewById(R.id.general_btn_out_left);
        outRightButton = rootView.findViewById(R.id.general_btn_out_right);
        actionButton = rootView.findViewById(R.id.general_clean);
        inputField = rootView.findViewById(R.id.general_annote_editext);
        // 10 mm in pixels
        float dp = 10;
        // Converts 10 mm to pixels using the display metrics, so touch offsets are the same
        // physical size on every screen.
        dpSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, dp, activity.getResources().getDisplayMetrics());
        bindButtons();
        setupTouch();
        installKeyboardListener();
    }

    /**
     * Every button shares this class as its listener; onClick tells them apart by view id.
     */
    public void bindButtons() {
        upButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        outLeftButton.setOnClickListener(this);
        outRightButton.setOnClickListener(this);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * dx is start minus end. A horizontal fling that moved left by more than 10 px posts 8193,
         * and any other horizontal fling, including a tiny one, posts 8194.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dx = e1.getX() - e2.getX();
            float dy = e1.getY() - e2.getY();
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 10) {
                    Message m = new Message();
                    m.what = 8193;
                    handler.sendMessage(m);
                } else {
                    Message m = new Message();
                    m.what = 8194;
                    handler.sendMessage(m);
                }
            } else {
                DeviceSettings.isLive();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * The listener returns true for every action, so the image view consumes the whole gesture
     * itself.
     */
    public void setupTouch() {
        gestureDetector = new GestureDetector(activity, new GestureListener());
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Posts 8197 when this viewer's root starts right of the shared container's
                    // midpoint, else 8196, so the two dual panels report different codes. With a
                    // 1200 px container, a root at x 610 posts 8197, and one at 0 or exactly 600
                    // posts 8196.
                    case MotionEvent.ACTION_DOWN: {
                        Message m = new Message();
                        int[] imageLocation = new int[2];
                        rootView.getLocationOnScreen(imageLocation);
                        int frameStartX = imageLocation[0];
                        int midPoint = sharedContainer.getWidth() / 2;
                        m.what = frameStartX > midPoint ? 8197 : 8196;
                        handler.sendMessage(m);
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        // A new gesture starts without a pinch baseline.
                        pinchStartDistance = 0;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Here the delta is end minus start. A mostly horizontal move right, such
                        // as +30, -5, posts 8193, and a move left posts 8194. A tap with no
                        // movement fails the strict comparison and posts nothing.
                        float endX = event.getX() - touchDownX;
                        float endY = event.getY() - touchDownY;
                        if (Math.abs(endX) > Math.abs(endY)) {
                            if (endX > 0) {
                                Message m = new Message();
                                m.what = 8193;
                                handler.sendMessage(m);
                            } else {
                                Message m = new Message();
                                m.what = 8194;
                                handler.sendMessage(m);
                            }
                        } else {
                            touchDownX = 0;
                        }
                        touchDownY = 0;
                        pointerDownCount = 0;
                        pinchStartDistance = 0;
                    }
                    break;
                    // Counts extra fingers; ACTION_UP resets it.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pointerDownCount++;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // Pinch only acts when the image is not live and exactly two pointers are
                        // down. Only spreading counts: with a baseline of 200 px, a distance of
                        // 260 gives 60 > 50 and posts 8195. The baseline is not reset, so every
                        // later move past that threshold posts again.
                        if (!DeviceSettings.isLive() && event.getPointerCount() == 2) {
                            float deltaX = event.getX(1) - event.getX(0);
                            float deltaY = event.getY(1) - event.getY(0);
                            float distance = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX);
                            if (pinchStartDistance == 0) {
                                pinchStartDistance = distance;
                                return true;
                            }
                            float expandDist = distance - pinchStartDistance;
                            if (expandDist > 50) {
                                Message m = handler.obtainMessage();
                                m.what = 8195;
                                handler.sendMessage(m);
                            }
                        }
                    }
                    break;
                }
                return true;
            }
        });
        imageView.setClickable(true);
        imageView.setLongClickable(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onFrame(MeasureTool measure) {
        if (biopsyActive) {
            biopsyActive = false;
            angleLabel.setVisibility(View.INVISIBLE);
            positionLabel.setVisibility(View.INVISIBLE);
            positionXLabel.setVisibility(View.INVISIBLE);
            setButtonsVisible(false);
        }
        // Nothing can be added before the mark view exists.
        if (markView == null) {
            return;
        } else if (markView.firstHandle != null) {
            Log.d("TTT", "Finish Annotate Creating first.");
            return;
        } else if (markView.secondHandle != null) {
            commitAnnotation();
        }
        if (markView.firstOverlay != null) {
            Log.d("TTT", "Finish Measure Creating first.");
            if (measure instanceof VolumeItem) {
                markView.layers.add(measure);
            }
            return;
        }
        // With four type 1 layers already present, a fifth is refused with a toast.
        if (measure.getType() == 1 && markView.layers.countOfType(1) >= 4) {
            Log.d("TTT", "Too much Measuring.");
            Toast.makeText(activity, activity.getString(R.string.measure_max), Toast.LENGTH_LONG).show();
            return;
        }
        // A new closed measure replaces the last closed one, and the closed flags are cleared so
        // the new one can take over.
        if (measure.getType() == 1 && markView.layers.hasClosed) {
            MeasureItem mi = (MeasureItem) measure;
            if (mi.isClosed() && markView.layers.findLastClosed() != null) {
                markView.layers.remove(markView.layers.findLastClosed());
                markView.layers.hasClosed = false;
                polyActive = false;
            }
        }
        // reset runs before the add, so it cannot affect the new tool.
        markView.layers.reset();
        markView.layers.add(measure);
        if (measure.getType() == 1) {
            MeasureItem measureItem = (MeasureItem) measure;
            // Points the renderer at the current frame so getScale matches it. This needs
            // scanConfig, which applyConfig sets only once the image view has a width.
            view.setFrame(scanConfig.config);
            measureItem.setScale(view.getScale());
            // Closed and labelled measures become firstOverlay and receive freehand points from
            // touches. Other measures only get their markIcon bitmap in full and half (true) size
            // and wait for tapped points.
            if (measureItem.isClosed()) {
                markView.firstOverlay = measureItem;
                Bitmap icon100 = USMarkView.getBitmap(4, false);
                Bitmap icon50 = USMarkView.getBitmap(4, false);
                markView.firstOverlay.setIcons(icon100, icon50);
            } else {
                if (measureItem.isShowingLabel()) {
                    markView.firstOverlay = measureItem;
                } else {
                    Bitmap bm100 = USMarkView.getBitmap(measureItem.markIcon, false);
                    Bitmap bm50 = USMarkView.getBitmap(measureItem.markIcon, true);
                    measureItem.setIcons(bm100, bm50);
                }
            }
            // A new tool clears the selection.
            markView.secondOverlay = null;
        } else if (measure.getType() == 2) {
            // The annotation waits in firstHandle until the next tap gives it a text box.
            markView.firstHandle = (Annotation) measure;
            markView.firstHandle.selected = true;
            markView.secondHandle = null;
        }
        markView.invalidate();
        // Multi-handle measures leave firstOverlay empty and return before a new listener is set,
        // so the mark view keeps its previous listener.
        if (measure.getType() == 1 && ((MeasureItem) measure).isMultiHandle()) {
            markView.firstOverlay = null;
            return;
        }
        markView.setClickable(true);
        // Replaced on every onFrame call. It returns false, so the view's own handling then runs,
        // and whether the view is clickable at the end of ACTION_DOWN decides if it receives the
        // rest of that gesture.
        markView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the marks closes the soft keyboard of the annotation field.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                if (biopsyActive) {
                    return false;
                }

                float downX = event.getX();
                float downY = event.getY();

                PointF downPoint = new PointF(downX, downY);
                // Point-based measures use this shifted point so the new point shows above and
                // left of the finger rather than under it.
                double endX = downX - dpSize * 0.7d;
                double endY = downY - dpSize * 0.7d;
                PointF endPoint = new PointF((float) endX, (float) endY);

                switch (event.getAction()) {
                    // On lift, freehand measures take the final point. A closed measure is then
                    // marked finished and released. A labelled AreaPolygon closes its first
                    // outline on the first lift by appending firstStart, and its second outline on
                    // the next lift by appending secondStart. It is released once isComplete
                    // reports true.
                    case MotionEvent.ACTION_UP:
                        if (markView.firstOverlay != null) {
                            if (markView.firstOverlay.isClosed() || markView.firstOverlay.isShowingLabel()) {
                                float fx = event.getX();
                                float fy = event.getY();
                                PointF fp = new PointF(fx, fy);
                                markView.firstOverlay.addPoint(fp);
                                if (markView.firstOverlay.isClosed()) {
                                    ((PolyMark) markView.firstOverlay).finished = true;
                                    markView.firstOverlay = null;
                                } else if (markView.firstOverlay.isShowingLabel()) {
                                    AreaPolygon mi = (AreaPolygon) markView.firstOverlay;
                                    if (!mi.useSecond) {
                                        mi.useSecond = true;
                                        mi.firstPoints.add(mi.firstStart);
                                    } else {
                                        mi.secondClosed = true;
                                        mi.secondPoints.add(mi.secondStart);
                                    }
                                    if (mi.isComplete()) {
                                        markView.firstOverlay = null;
                                    }
                                }
                            }
                        }
                        // Drops the enlarged crop shown while a handle was dragged.
                        if (markView.secondOverlay != null) {
                            markView.secondOverlay.icon = null;
                            markView.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Freehand drawing appends every move point and marks a closed polygon as
                        // active.
                        if (markView.firstOverlay != null
                                && (markView.firstOverlay.isClosed() || markView.firstOverlay.isShowingLabel())) {
                            float fx = event.getX();
                            float fy = event.getY();
                            PointF fp = new PointF(fx, fy);
                            markView.firstOverlay.addPoint(fp);
                            markView.invalidate();
                            polyActive = true;
                        } else if (markView.secondOverlay != null && markView.secondOverlay.getHandle() != null) {
                            if (MyApplication.isReady) {
                                MeasureItem.Handle handle = markView.secondOverlay.getHandle();
                                handle.x = (float) (event.getX() - dpSize * 0.7);
                                handle.y = (float) (event.getY() - dpSize * 0.7);
                                Bitmap roi = BitmapUtils.captureView(imageView);
                                Bitmap b = BitmapUtils.cropAround(roi, event.getX() - dpSize * 0.7f - dpSize * 0.25f, event.getY() - dpSize * 0.7f - dpSize * 0.25f);
                                Bitmap bitmap = BitmapUtils.enlarge(b);
                                markView.secondOverlay.icon = bitmap;
                            } else {
                                MeasureItem.Handle handle = markView.secondOverlay.getHandle();
                                handle.x = (float) (event.getX() - dpSize * 0.7);
                                handle.y = (float) (event.getY() - dpSize * 0.7);
                            }
                            // When settings is set, it is cast to MarkEditor, and the first
                            // multi-handle layer of its owner's viewer gets the dragged item
                            // passed to setLength.
                            if (settings != null) {
                                MeasureItem data = markView.secondOverlay;
                                ViewerHost.MarkEditListener listener = settings;
                                ViewerHost.MarkEditor editor = (ViewerHost.MarkEditor) listener;
                                if (editor.owner.viewer.markView.layers.findFirstMultiHandle() != null) {
                                    VolumeItem x = (VolumeItem) editor.owner.viewer.markView.layers.findFirstMultiHandle();
                                    x.setLength(data);
                                    editor.owner.viewer.markView.invalidate();
                                }
                            }
                            markView.invalidate();
                        }
                        break;
                    // A tap does one of three things: it places a waiting annotation's box, adds a
                    // point to an unfinished measure, or, with neither, selects whatever was hit.
                    case MotionEvent.ACTION_DOWN:
                        if (markView.firstHandle != null && !markView.firstHandle.hasBounds()) {
                            // Clamps the box so the edit field stays on screen, with 80 px kept
                            // free on the right for the action button. With a 1000 px tall root
                            // and a 100 px field, a tap at y 950 puts the box at y 900. The height
                            // is fixed at 50.
                            float inputY = downY > rootView.getHeight() - inputField.getHeight() ? rootView.getHeight() - inputField.getHeight() : downY;
                            float inputX = downX > rootView.getWidth() - inputField.getWidth() - 80 ? rootView.getWidth() - inputField.getWidth() - 80 : downX;
                            float w = inputField.getWidth();
                            float h = 50;
                            MeasureItem.HitRect hit = new MeasureItem.HitRect(inputX, inputY, w, h);
                            markView.firstHandle.bounds = hit;
                            markView.invalidate();
                            // Once it has bounds, the annotation moves from the waiting slot to
                            // the editing slot.
                            if (markView.firstHandle.hasBounds()) {
                                markView.secondHandle = markView.firstHandle;
                                markView.firstHandle = null;
                            }
                        } else if (markView.firstOverlay != null && !markView.firstOverlay.isComplete()) {
                            if (markView.firstOverlay.isClosed() || markView.firstOverlay.isShowingLabel()) {
                                markView.firstOverlay.addPoint(downPoint);
                            } else {
                                markView.firstOverlay.addPoint(endPoint);
                                markView.invalidate();
                                if (markView.firstOverlay.isComplete()) {
                                    markView.firstOverlay = null;
                                }
                                MeasureTool layer = markView.layers.hitTest(endPoint);
                                if (layer != null && layer.getType() == 1) {
                                    markView.secondOverlay = (MeasureItem) layer;
                                }
                            }
                        } else {
                            // An idle tap clears the selection, then hit-tests the raw point.
                            markView.layers.reset();
                            markView.secondOverlay = null;
                            MeasureTool layer = markView.layers.hitTest(downPoint);
                            if (layer == null) {
                                boolean nearPoly = false;
                                // On a miss while a closed polygon is active, the vertex nearest
                                // the tap is found, counting only vertices under 50 px away. A
                                // nearest vertex at 15 px counts as near because it is under 20;
                                // one at 30 px does not; one at 60 px leaves minDist at 10000.
                                // When near, hitTest runs at a point 5 px inside the polygon's
                                // hit-area corner.
                                if (polyActive) {
                                    PolyMark poly = (PolyMark) markView.layers.findLastClosed();
                                    if (poly != null) {
                                        ArrayList<PointF> points = poly.points;
                                        float minDist = 10000;
                                        float touchRadio = 20;
                                        float dist;
                                        for (int i = 0; i < points.size(); i++) {
                                            PointF p = points.get(i);
                                            float x = p.x - downPoint.x;
                                            float y = p.y - downPoint.y;
                                            dist = (float) Math.sqrt(y * y + x * x);
                                            if (dist < 50 && dist < minDist) {
                                                minDist = dist;
                                            }
                                        }
                                        nearPoly = minDist < touchRadio;
                                        if (nearPoly) {
                                            MeasureItem.HitRect bounds = poly.hitArea;
                                            float inputX = bounds.left + 5;
                                            float inputY = bounds.top + 5;
                                            PointF blankPoint = new PointF(inputX, inputY);
                                            markView.layers.hitTest(blankPoint);
                                        }
                                    }
                                }
                                // A miss also saves and closes any annotation being edited.
                                markView.secondOverlay = null;
                                commitAnnotation();
                            } else {
                                // A hit measure becomes the selection. A hit annotation first
                                // saves the one being edited, then opens for editing itself.
                                if (layer.getType() == 1) {
                                    markView.secondOverlay = (MeasureItem) layer;
                                } else if (layer.getType() == 2) {
                                    commitAnnotation();
                                    markView.secondHandle = (Annotation) layer;
                                }
                            }
                        }
                        // A selected measure gets the action button 80 px left of its hit area's
                        // right edge and 10 px below its top; a hit area at left 100, width 300
                        // puts it at x 320. An edited annotation gets the button at its box's
                        // top-right. With neither, the button is hidden.
                        if (markView.secondOverlay != null) {
                            if (markView.secondOverlay.isSelected()) {
                                float tx = markView.secondOverlay.getHitArea().left + markView.secondOverlay.getHitArea().width - 80;
                                actionButton.setX(tx);
                                actionButton.setY(markView.secondOverlay.getHitArea().top + 10);
                                actionButton.setVisibility(View.VISIBLE);
                                if (markView.secondOverlay.isClosed()) {
                                    polyActive = true;
                                }
                            }
                        } else {
                            if (markView.secondHandle != null) {
                                actionButton.setX(markView.secondHandle.bounds.left + markView.secondHandle.bounds.width);
                                actionButton.setY(markView.secondHandle.bounds.top);
                                actionButton.setVisibility(View.VISIBLE);
                            } else {
                                actionButton.setVisibility(View.INVISIBLE);
                            }
                        }
                        markView.invalidate();
                        // A selection keeps the view clickable and shows the arrows if it has a
                        // handle. Without one, the arrows hide and the view stops being clickable,
                        // except while an unfinished measure is still drawing. A finished closed
                        // polygon also makes it non-clickable.
                        if (markView.secondOverlay != null) {
                            markView.setClickable(true);
                            if (markView.secondOverlay.getHandle() != null) {
                                setButtonsVisible(true);
                            }
                        } else {
                            setButtonsVisible(false);
                            if (markView.firstOverlay != null) {
                                if (markView.firstOverlay.isClosed()) {
                                    if (((PolyMark) markView.firstOverlay).finished) {
                                        markView.setClickable(false);
                                    }
                                }
                            } else {
                                markView.setClickable(false);
                            }
                        }
                        // The edit field is laid over the annotation's box and shows its saved
                        // text, or the hint when there is none.
                        if (markView.secondHandle != null) {
                            MeasureItem.HitRect r = markView.secondHandle.bounds;
                            inputField.setX(r.left);
                            inputField.setY(r.top);
                            inputField.setWidth((int) r.width);
                            String text = markView.secondHandle.text;
                            if (text != null) {
                                if (text.length() > 0) {
                                    inputField.setText(text);
                                } else {
                                    inputField.setHint("Annotate");
                                }
                            } else {
                                inputField.setHint("Annotate");
                            }
                            inputField.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void applyConfig(SessionState state) {
        view = ViewportRenderer.forKey(viewType);
        if (imageView == null) return;
        if (imageView.getWidth() == 0) return;
        scanConfig = state;
        RequestContext config = scanConfig.config;
        if (config == null || config.attributes == null) return;
        if (view.setSize(imageView.getWidth(), imageView.getHeight())) {
            BData bData = (BData) config.attributes.get("b_data");
            applyFrameSettings(config);
            imageView.render(config, 0, ScanController.isLocked, isBusy);
            // Stretch the gray bar bitmap to the size of its view
            Bitmap mBitmap = view.getPlaceholderBitmap();
            // Stretches the gray bar bitmap to its view; a 20x256 bitmap in a 40x512 view scales
            // by 2 and 2. It is skipped while the view has no size.
            float bWidth = mBitmap.getWidth();
            float bHeight = mBitmap.getHeight();
            float width = iconView.getWidth();
            float height = iconView.getHeight();
            if (height > 0 && width > 0) {
                Matrix matrix = new Matrix();
                float scaleWidth = width / bWidth;
                float scaleHeight = height / bHeight;
                matrix.setScale(scaleWidth, scaleHeight);
                Bitmap mResizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                iconView.setImageBitmap(mResizeBitmap);
            }
            // Maps the first and last pixel of the top row to screen, then takes the distance from
            // the left edge to the middle in scaled units. That distance becomes the guide's
            // maximum position.
            if (biopsyView != null) {
                biopsyView.frame = config;
                BData data = (BData) config.attributes.get("b_data");
                ViewportRenderer view = this.view;
                view.setFrame(biopsyView.frame);
                PointF p1 = new PointF(data.width - 1, 0);
                PointF p2 = new PointF(0, 0);
                PointF start = view.mapPoint(p2);
                PointF end = view.mapPoint(p1);
                PointF center = new PointF((start.x + end.x) / 2, 0);
                float pointX = start.x;
                float distance = (center.x - pointX) * view.getScale();
                // Rounds down to a 0.5 step after taking off 0.5. For 19.8, (19.3 / 0.5) truncates
                // to 38, giving 19.0; 20.0 gives 19.5.
                distance = (int) ((distance - 0.5f) / 0.5f) * 0.5f;
                USBiopsyView.lineBiopsy.maxPosition = distance;
                // Keeps the current guide position within the new maximum.
                if (USBiopsyView.lineBiopsy.position > distance) {
                    USBiopsyView.lineBiopsy.position = distance;
                }
                // For biopsy type 3, the guide is rebuilt from the mapped top-left pixel and the
                // mapped bottom-right point, using the current scale.
                if (USBiopsyView.biopsyType == 3) {
                    PointF bp1 = new PointF(data.width - 1, data.height);
                    PointF bs1 = new PointF(0, 0);
                    PointF bs2 = view.mapPoint(bs1);
                    PointF bp2 = view.mapPoint(bp1);
                    biopsyView.guide = new USBiopsyView.Guide(bs2, bp2, view.getScale());
                }
                biopsyView.invalidate();
            }
        }
    }

    /**
     * Needs the renderer already pointed at this frame, because the scale view copies its current
     * scale. The revert flag follows isBusy.
     */
    public void applyFrameSettings(RequestContext config) {
        BData data = (BData) config.attributes.get("b_data");
        scaleView.setDepth(data.depth);
        scaleView.setScale(view.getScale());
        scaleView.setRevert(isBusy);
    }

    @Override
    public boolean hasColorMap() {
        return true;
    }

    @Override
    public void onControlsToggled(boolean panelOpen) {
        if (panelOpen) {
            if (countdown != null) {
                countdown.running = false;
            }
            countdown = new CountdownThread();
            countdown.countUp = true;
            countdown.start();
        } else {
            if (countdown != null) {
                countdown.running = false;
            }
            countdown = new CountdownThread();
            countdown.countUp = false;
            countdown.start();
        }
    }

    @Override
    public boolean hasDoppler() {
        return true;
    }

    @Override
    public boolean hasMarker() {
        return true;
    }

    @Override
    public void onSettingsChanged(MeasureSet selectedColor) {
        int width = markView.getWidth();
        int height = markView.getHeight();
        float dpScale = MyApplication.dipScale;
        GroupItem.defaultBounds = new MeasureItem.HitRect(width - 180 * dpScale, 50, 180 * dpScale, dpScale * 65);
        markView.setLayers(selectedColor);
        if (!biopsyActive) {
            setButtonsVisible(false);
        }
        actionButton.setVisibility(View.INVISIBLE);
        inputField.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (biopsyActive) {
            // The arrow buttons move the biopsy guide
            switch (v.getId()) {
                case R.id.general_btn_up:
                case R.id.enhance_btn_up:
                    biopsyView.move(0);
                    break;
                case R.id.general_btn_left:
                case R.id.enhance_btn_left:
                    if (USBiopsyView.biopsyType == 2) {
                        biopsyView.move(5);
                    } else {
                        biopsyView.move(2);
                    }
                    break;
                case R.id.general_btn_down:
                case R.id.enhance_btn_down:
                    biopsyView.move(1);
                    break;
                case R.id.general_btn_right:
                case R.id.enhance_btn_right:
                    if (USBiopsyView.biopsyType == 2) {
                        biopsyView.move(4);
                    } else {
                        biopsyView.move(3);
                    }
                    break;
                case R.id.general_btn_out_left:
                case R.id.enhance_btn_out_left:
                    biopsyView.move(3);
                    break;
                case R.id.general_btn_out_right:
                case R.id.enhance_btn_out_right:
                    biopsyView.move(2);
                    break;
                // Sure leaves biopsy mode and hides its labels and buttons without refreshing
                // them.
                case R.id.general_btn_sure:
                case R.id.enhance_btn_sure:
                    biopsyActive = false;
                    angleLabel.setVisibility(View.INVISIBLE);
                    positionLabel.setVisibility(View.INVISIBLE);
                    positionXLabel.setVisibility(View.INVISIBLE);
                    setButtonsVisible(false);
                    return;
                default:
                    return;
            }
            updateBiopsyLabels();
        } else {
            // Without biopsy mode, the arrows nudge the selected measure's handle by 2 px and do
            // nothing when there is no selection or no handle.
            switch (v.getId()) {
                case R.id.enhance_btn_up:
                case R.id.general_btn_up:
                case R.id.color_ex_btn_up:
                case R.id.color_btn_up: {
                    MeasureItem measureItem = markView.secondOverlay;
                    if (measureItem == null) return;
                    MeasureItem.Handle handle = measureItem.getHandle();
                    if (handle == null) return;
                    handle.y = handle.y - 2;
                }
                break;
                case R.id.enhance_btn_left:
                case R.id.general_btn_left:
                case R.id.color_ex_btn_left:
                case R.id.color_btn_left: {
                    MeasureItem measureItem = markView.secondOverlay;
                    if (measureItem == null) return;
                    MeasureItem.Handle handle = measureItem.getHandle();
                    if (handle == null) return;
                    float x = (handle.x - 2);
                    handle.x = x;
                    break;
                }
                case R.id.enhance_btn_sure:
                case R.id.general_btn_sure:
                case R.id.color_ex_btn_sure:
                // Resets the selected layer and drops the selection, hiding the arrows.
                case R.id.color_btn_sure: {
                    MeasureTool layer = markView.secondOverlay;
                    if (layer == null) return;
                    layer.reset();
                    markView.secondOverlay = null;
                    setButtonsVisible(false);
                    break;
                }
                case R.id.enhance_btn_right:
                case R.id.general_btn_right:
                case R.id.color_ex_btn_right:
                case R.id.color_btn_right: {
                    MeasureItem measureItem = markView.secondOverlay;
                    if (measureItem == null) return;
                    MeasureItem.Handle handle = measureItem.getHandle();
                    if (handle == null) return;
                    float x = (handle.x + 2);
                    handle.x = x;
                    break;
                }
                case R.id.enhance_btn_down:
                case R.id.general_btn_down:
                case R.id.color_btn_down:
                case R.id.color_ex_btn_down: {
                    MeasureItem measureItem = markView.secondOverlay;
                    if (measureItem == null) return;
                    MeasureItem.Handle handle = measureItem.getHandle();
                    if (handle == null) return;
                    handle.y = handle.y + 2;
                    break;
                }
                case R.id.enhance_clean:
                case R.id.general_clean:
                case R.id.color_ex_clean:
                case R.id.color_clean:
                    // Clean removes the selected measure, hides its controls and clears the closed
                    // flags if a polygon was active. When settings is set, its MarkEditor is told.
                    // A redraw was already requested, so it returns before the shared invalidate.
                    if (markView.secondOverlay != null) {
                        markView.layers.remove(markView.secondOverlay);
                        markView.secondOverlay = null;
                        actionButton.setVisibility(View.INVISIBLE);
                        markView.invalidate();
                        fiveButtonsLayout.setVisibility(View.INVISIBLE);
                        if (polyActive) {
                            markView.layers.hasClosed = false;
                            polyActive = false;
                        }
                        if (settings != null) {
                            ((ViewerHost.MarkEditor) settings).onMarkRemoved();
                        }
                        return;
                    } else if (markView.secondHandle != null) {
                        markView.layers.remove(markView.secondHandle);
                        inputField.setHint("ANNOTATE");
                        inputField.setVisibility(View.INVISIBLE);
                        actionButton.setVisibility(View.INVISIBLE);
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            markView.invalidate();
        }
    }

    @Override
    public void setMode(final int mOntou) {
        super.setMode(mOntou);
        if (mOntou == 1) {
            if (markView != null) {
                polyActive = false;
            }
        } else {
            if (biopsyView != null) {
                biopsyActive = false;
                angleLabel.setVisibility(View.INVISIBLE);
                positionLabel.setVisibility(View.INVISIBLE);
                positionXLabel.setVisibility(View.INVISIBLE);
                setButtonsVisible(false);
            }
        }
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Types 1 and 2 turn on biopsy mode; only type 2 shows the outer buttons. Other types are
     * passed to the view without changing biopsyActive.
     */
    public void setBiopsy(int biopsyType) {
        if (biopsyView != null) {
            biopsyView.setBiopsy(biopsyType);
            if (biopsyType == 1) {
                outLeftButton.setVisibility(View.INVISIBLE);
                outRightButton.setVisibility(View.INVISIBLE);
                biopsyActive = true;
            } else if (biopsyType == 2) {
                outLeftButton.setVisibility(View.VISIBLE);
                outRightButton.setVisibility(View.VISIBLE);
                biopsyActive = true;
            }
            updateBiopsyLabels();
        }
    }

    public void setBiopsyRight(boolean leftRight) {
        if (biopsyView == null) {
            return;
        }
        biopsyView.setBiopsyR(leftRight);
    }

    /**
     * Shows or hides the biopsy guide.
     */
    public void setBiopsyGuide(boolean shown) {
        if (biopsyView == null) {
            return;
        }
        biopsyView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean supportsDoubleMeasure() {
        return true;
    }

    public void setBiopsyRevert(boolean invertLeftRight) {
        if (biopsyView == null) {
            return;
        }
        biopsyView.setRevert(invertLeftRight);
    }

    /**
     * Labels follow USBiopsyView.biopsyType. The ##0.0 pattern keeps one decimal, so 7 shows as
     * 7.0 and 12.34 as 12.3. Type 1 shows position and angle, and type 2 shows Y, X and radius.
     * Other types hide the labels and the arrows and return before the arrows are shown.
     */
    public void updateBiopsyLabels() {
        DecimalFormat df = new DecimalFormat("##0.0");
        if (USBiopsyView.biopsyType == 1) {
            positionLabel.setText(MyApplication.appContext.getResources().getString(R.string.position) + "：" + df.format(USBiopsyView.lineBiopsy.position) + "mm");
            angleLabel.setText(MyApplication.appContext.getResources().getString(R.string.angle) + USBiopsyView.lineBiopsy.angle + "°");
            positionLabel.setVisibility(View.VISIBLE);
            positionXLabel.setVisibility(View.INVISIBLE);
            angleLabel.setVisibility(View.VISIBLE);
            angleLabel.invalidate();
        } else if (USBiopsyView.biopsyType == 2) {
            positionLabel.setText(MyApplication.appContext.getResources().getString(R.string.position) + "Y：" + df.format(USBiopsyView.circleBiopsy.positionY) + "mm");
            positionXLabel.setText(MyApplication.appContext.getResources().getString(R.string.position) + "X：" + df.format(USBiopsyView.circleBiopsy.positionX) + "mm");
            angleLabel.setText(MyApplication.appContext.getResources().getString(R.string.radius) + df.format(USBiopsyView.circleBiopsy.radius) + "mm");
            positionLabel.setVisibility(View.VISIBLE);
            positionXLabel.setVisibility(View.VISIBLE);
            angleLabel.setVisibility(View.VISIBLE);
        } else {
            positionLabel.setVisibility(View.INVISIBLE);
            positionXLabel.setVisibility(View.INVISIBLE);
            angleLabel.setVisibility(View.INVISIBLE);
            setButtonsVisible(false);
            return;
        }
        setButtonsVisible(true);
    }

    /**
     * Showing makes only the five-button layout visible and leaves the outer buttons as setBiopsy
     * set them; hiding hides all of them.
     */
    public void setButtonsVisible(boolean visible) {
        if (visible) {
            fiveButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
            outLeftButton.setVisibility(View.INVISIBLE);
            outRightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onShow() {
        if (markView.layers != null) {
            markView.layers.clear();
            commitAnnotation();
            markView.invalidate();
            markView.layers.hasClosed = false;
            polyActive = false;
            setButtonsVisible(false);
        }
    }

    /**
     * Copies the field's text, size and text size into the annotation being edited, then detaches
     * it and empties and hides the field. It must run before the field is reused for another
     * annotation. With nothing being edited, it does nothing.
     */
    public void commitAnnotation() {
        if (markView.secondHandle != null) {
            String s = inputField.getText().toString();
            markView.secondHandle.text = s;
            int w = inputField.getWidth();
            int h = inputField.getHeight();
            markView.secondHandle.bounds.width = w;
            markView.secondHandle.bounds.height = h;
            float fs = inputField.getTextSize();
            markView.secondHandle.textSize = fs;
            markView.secondHandle = null;
            inputField.setText("");
            inputField.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
        }
    }
}
