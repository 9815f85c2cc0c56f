/*
 * Runs a pulsed-wave Doppler screen that pairs a B-mode image with a scrolling spectrum and lets
 * the user place, drag and delete measurements and text annotations over both. initViews inflates
 * the layout and wires the listeners. applyConfig stores the session record and renders the image,
 * thumbnail and scale. onFrame adds a measurement to markView and installs the touch handling that
 * drives it. Freezing with an active item starts a worker thread that traces the spectrum through
 * VesselFlow and then calls computeVesselPoints, which locates the vessel on the B image and posts
 * results back through uiHandler. Most methods share markView's firstOverlay, secondOverlay,
 * firstHandle and secondHandle slots, and they read scanConfig and view, which applyConfig sets.
 */
package app.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MyApplication;
import com.valdavan.wirelesskus.USImageButton;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USPWExLineView;
import com.valdavan.wirelesskus.view.USPWExMotionView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.jni.VesselFlow;
import com.mimero.measurekit.USMarkView;

import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;
import app.dicom.query.BitmapUtils;
import app.measure.DimensionLine;
import app.measure.GroupItem;
import app.measure.MeasureItem;
import app.measure.MeasureSet;
import app.measure.MeasureTool;
import app.measure.PolyMark;
import app.measure.ScanRequest;
import app.measure.Annotation;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;
import d.c.a.net.PacketCache;
import app.ui.kus.probe.ProbeStore;

import java.util.HashMap;
import java.util.Map;

public class PwExViewer extends ScanController implements View.OnClickListener {

    /**
     * Slot-keyed cache filled lazily by getInstance; the map itself is created on the first call.
     */
    public static Map<String, PwExViewer> instances;

    /**
     * Returns one cached viewer per layout slot. Both dual-screen slots are built with the same
     * "BM_VIEW_DOUBLE_DSCOR" type but cached under separate keys, so each half keeps its own
     * state. In single mode the key depends on DeviceSettings.frozen at call time, so frozen and live
     * screens get separate instances.
     */
    public static synchronized PwExViewer getInstance(Activity activity, boolean isDual, boolean isFirst) {
        // The null check and the get-or-create below run inside a static synchronized method, so
        // two callers cannot build two viewers for one key.
        if (instances == null) {
            instances = new HashMap<String, PwExViewer>();
        }
        
        String key;
        if (isDual) {
            if (isFirst) {
                key = "BM_VIEW_DOUBLE_DSCOR_1";
            } else {
                key = "BM_VIEW_DOUBLE_DSCOR_2";
            }
        } else {
            if (DeviceSettings.frozen) {
                key = "BM_VIEW_DSCOR_FULL";
            } else {
                key = "BM_VIEW_DSCOR";
            }
        }
        
        // A cached viewer is returned as it is; the activity passed on later calls is not applied
        // to it.
        PwExViewer instance = instances.get(key);
        if (instance == null) {
            String typeKey = key;
            if (typeKey.startsWith("BM_VIEW_DOUBLE_DSCOR")) {
                typeKey = "BM_VIEW_DOUBLE_DSCOR";
            }
            instance = new PwExViewer(activity, typeKey, isDual);
            instances.put(key, instance);
        }
        return instance;
    }

    /**
     * Ten millimetres in pixels, computed in initViews from the display metrics. The touch code
     * offsets points by 0.7 of it (7 mm) up and to the left of the finger, so placed and dragged
     * points land beside the fingertip rather than under it.
     */
    public float unitSize;

    /**
     * Spectrum view; its baseline index selects the default mode, the axis shift in the freeze
     * trace and the width and height used for measurement scales.
     */
    public USPWExMotionView motionView;
    /**
     * Strip whose drags adjust the volume step and level, wired in bindLineTouch and enabled only
     * in live mode.
     */
    public USPWExLineView lineView;
    /**
     * Nudge pad shown by setButtonsVisible(true) when the selected measurement has a handle.
     */
    public RelativeLayout fiveButtonsLayout;

    /**
     * Nudge buttons; onClick moves the selected handle 2 pixels per press.
     */
    public USImageButton btnUp, btnLeft, btnRight, btnDown;
    public ImageButton btnSure;
    public USImageButton btnOutLeft, btnOutRight;

    /**
     * The handler binds to the looper of the thread that builds this viewer. Background work posts
     * 61001 here so markView.invalidate() runs on that thread rather than on the worker, and 62001
     * with the detected vessel angle, which becomes the PW angle correction.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

             if (msg.what == 61001) {
                markView.invalidate();
            } else if (msg.what == 62001) {
                // msg.obj must be a boxed Integer in degrees; computeVesselPoints converts the
                // VesselFlow radians before posting.
                DeviceSettings.setDopplerAngle((Integer) msg.obj);
            }
        }
    };

    //倒计时线程
    public CountdownThread countdownThread = null;

    /**
     * Ticks ten times at 100 ms intervals, about one second in all, posting code 20004 with a
     * counter. When counting up it sends 1, 2 … 10; otherwise it sends 9, 8 … 0. Clearing isRun
     * stops it, which onControlsToggled does before it starts a replacement.
     */
    public class CountdownThread extends Thread {

        public boolean isUp = false;
        /**
         * Volatile so a false written by the UI thread is seen by the running loop without extra
         * locking.
         */
        public volatile boolean isRun = true;

        @Override
        public void run() {
            int i = 0;
            while (isRun && i < 10) {
                try {
                    // The loop cannot stop inside the sleep; a stop request takes effect after the
                    // current 100 ms step.
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
                // Checked again after the sleep so a thread stopped during it posts no further
                // tick.
                if (isRun) {
                    Message msg = new Message();
                    msg.what = 20004;
                    msg.obj = isUp ? i : (10 - i);
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }

    
    public PwExViewer(Activity activity, String type, boolean isDual) {
        super(activity, type, isDual);
    }

    /**
     * Re-runs vessel detection on the current B image; applyConfig must already have set
     * scanConfig and view.
     */
    public void refresh() {
        computeVesselPoints();
    }

    /**
     * Clears every mark and the closed-trace flag each time the screen is shown, and hides the
     * nudge pad; it does nothing when markView has no layer set yet.
     */
    @Override
    public void onShow() {
        if (markView.layers != null) {
            markView.layers.clear();
            markView.invalidate();
            markView.layers.hasClosed = false;
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing until the image view exists and has been laid out, and the record carries PW
     * data. Otherwise it renders the B image, scales the placeholder bitmap onto the icon view,
     * and passes the record to the scale, line and spectrum views.
     */
    @Override
    public void applyConfig(SessionState record) {
        if (imageView == null) {
            return;
        }
        // A width of 0 means the view has not been measured, and the renderer cannot be sized from
        // it.
        if (imageView.getWidth() == 0) {
            return;
        }

        // The renderer is looked up again on every call, so later code always uses the one that
        // matches the current viewType.
        view = ViewportRenderer.forKey(viewType);
        // Stored before the PW check, so a record without PW data still replaces scanConfig even
        // though nothing is drawn.
        this.scanConfig = record;
        RequestContext config = record.config;
        if (!config.attributes.containsKey("pw_data")) {
            return;
        }
        if (!view.setSize(imageView.getWidth(), imageView.getHeight())) {
            return;
        }
        BData bData = (BData) config.attributes.get("b_data");
        ConfigData pwData = (ConfigData) config.attributes.get("pw_data");
        applyScale(config);
        imageView.render(config, 2, isLocked, false);
        // The thumbnail is stretched in both axes to fill the icon view. For example, a 256×64
        // bitmap shown in a 32×128 view gets scaleW 0.125 and scaleH 2, distorting its aspect
        // ratio.
        Bitmap bitmap = view.getPlaceholderBitmap();
        float scaleW, scaleH;
        float bw, bh;
        float bw_small, bh_small;
        bw = (float) bitmap.getWidth();
        bh = (float) bitmap.getHeight();
        bw_small = (float) iconView.getWidth();
        bh_small = (float) iconView.getHeight();
        // Skipped while the icon view has no size, which also keeps the divisions from yielding a
        // zero scale.
        if (bh_small > 0 && bw_small > 0) {
            scaleW = bw_small / bw;
            scaleH = bh_small / bh;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleW, scaleH);
            Bitmap bitmapShow = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            iconView.setImageBitmap(bitmapShow);
        }
        // The scale view draws the PW coefficients in a fixed colour given as an ARGB int.
        scaleView.setData(pwData.coefficients, -16737946);

        lineView.session = record;
        lineView.invalidate();

        // The spectrum view receives the record last, after the image and scale have been updated.
        motionView.setRecord(record, true);
    }

    @Override
    public int getDefaultMode() {
        // The spectrum baseline index serves as this screen's default mode.
        return motionView.getBaseLineIndex();
    }

    @Override
    public boolean hasMarker() {
        return true;
    }

    /**
     * Adds a new mark. Type 1 is a measurement and type 2 a text annotation. The method then
     * installs the touch listener that places, selects and drags marks; each call replaces the
     * listener set by the previous one.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onFrame(MeasureTool overlay) {
        // A pending annotation (firstHandle) or a measurement still being drawn (firstOverlay)
        // blocks a new mark, so the user must finish the current one first.
        if (markView == null) return;
        if (markView.firstHandle != null) return;
        Annotation annotation = markView.secondHandle;
        if (markView.firstOverlay != null) {
            return;
        }
        // An annotation being edited is saved before the new mark takes over the input field.
        if (annotation != null) {
            commitAnnotation();
        }

        if (overlay.getType() == 1) {
            // At most four measurements can exist at once; the fifth request only shows a toast.
            if (markView.layers.countOfType(1) >= 4) {
                Toast.makeText(activity, activity.getString(R.string.measure_max), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Each of the closed, removable and highlighted kinds keeps at most one item: adding a new
        // one of a kind removes the last existing one and clears that kind's flag.
        if (overlay.getType() == 1) {
            MeasureItem geo = (MeasureItem) overlay;
            if (markView.layers.hasClosed && geo.isClosed()) {
                if (markView.layers.findLastClosed() != null) {
                    markView.layers.remove(markView.layers.findLastClosed());
                    markView.layers.hasClosed = false;
                }
            }
            if (markView.layers.hasRemovable && geo.isRemovable()) {
                if (markView.layers.findLastRemovable() != null) {
                    markView.layers.remove(markView.layers.findLastRemovable());
                    markView.layers.hasRemovable = false;
                }
            }
            if (markView.layers.hasActive && geo.isHighlighted()) {
                if (markView.layers.findActive() != null) {
                    markView.layers.remove(markView.layers.findActive());
                    markView.layers.hasActive = false;
                }
            }
            // Highlighted measurements get an ElementCallback attached.
            if (geo.isHighlighted()) {
                ((ScanRequest) geo).callback = new ElementCallback();
            }
        }
        // reset() runs before add(), so the new mark starts from a clean layer state.
        markView.layers.reset();
        markView.layers.add(overlay);
        if (overlay.getType() == 1) {
            MeasureItem geo = (MeasureItem) overlay;
            // The renderer scale lets the measurement convert between screen pixels and image
            // units.
            float scale = view.getScale();
            geo.setScale(scale);

            ConfigData pwData = (ConfigData) scanConfig.config.attributes.get("pw_data");
            // The probe-adjusted value is truncated to an int before it is used as a float.
            float current_pdi = (int) DeviceSettings.adjustForProbe(pwData.mode);
            float current_angle = pwData.length;
            float current_prf = pwData.threshold;
            float current_Velocity;

            // Velocity per vertical pixel: pdi × 154000 / (prf × 10⁶ × 4 × cos angle), divided by
            // half the spectrum height because the baseline sits mid-view. For example, pdi 5, prf
            // 3, angle 0 and height 400 give 770000 / 12000000 / 200 ≈ 0.00032. An angle near 90°
            // drives the cosine towards zero and the scale towards very large values.
            current_Velocity = current_pdi * 154000.0f / (current_prf * 1E06f * 4.0f * (float) Math.cos((float) (current_angle / 180 * Math.PI))) / (motionView.getHeight() / 2);

            float scaleX, scaleY;
            scaleY = current_Velocity;
            // Horizontal pixels per sample: (width − 160) / (capacity / (mode / 8)). With width
            // 1160, capacity 512 and mode 16, this is 1000 / 256 ≈ 3.91.
            scaleX = (motionView.getWidth() - 160) / (PacketCache.instance.capacity / (pwData.mode / 8.0f));

            geo.scaleY = scaleY;
            geo.scaleX = scaleX;
            geo.maxPoints = motionView.getBaseLineIndex();

            // Only a closed trace stays in firstOverlay to collect touch points. Movable items
            // just get the scale, and the rest get their normal and pressed icons.
            if (geo.isMovable()) {
                geo.setScale(scale);
            } else if (geo.isClosed()) {
                markView.firstOverlay = geo;
                Bitmap bitmap = USMarkView.getBitmap(4, false);
                Bitmap normal = USMarkView.getBitmap(4, false);
                markView.firstOverlay.setIcons(bitmap, normal);
            } else {

                Bitmap firstP = USMarkView.getBitmap(geo.markIcon, false);
                Bitmap firstPP = USMarkView.getBitmap(geo.markIcon, true);
                geo.setIcons(firstP, firstPP);
            }
            // Removable, locked and highlighted measurements are not drawn point by point here, so
            // firstOverlay is cleared for them and the touch handler goes straight to selection.
            markView.secondOverlay = null;
            if (geo.isRemovable()) {
                DimensionLine dimensionLine = (DimensionLine) geo;
                markView.firstOverlay = null;
            } else if (geo.isLocked() || geo.isHighlighted()) {
                markView.firstOverlay = null;
            }
        } else if (overlay.getType() == 2) {
            // The annotation waits in firstHandle until the next tap gives it a position.
            annotation = (Annotation) overlay;
            annotation.selected = true;
            markView.firstHandle = annotation;
            markView.secondHandle = null;
        }

        markView.invalidate();
        // A clickable view consumes ACTION_DOWN in its own onTouchEvent, so the MOVE and UP events
        // of the same gesture keep arriving at this listener.
        markView.setClickable(true);

        markView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the marks hides the soft keyboard opened for annotation text.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                float x, y;
                x = event.getX();
                y = event.getY();
                PointF point = new PointF(x, y);
                PointF pointTra;
                // Touch point moved 0.7 unitSize up and left; measurement points and drags use
                // this offset point, while hit tests for selection use the raw point.
                pointTra = new PointF((float) ((double) x - unitSize * 0.7), (float) ((double) y - unitSize * 0.7));

                int action = event.getAction();
                switch (action) {
                    // DOWN does one of three things. It places a pending annotation, adds a point
                    // to the measurement being drawn, or selects whatever is under the finger.
                    case MotionEvent.ACTION_DOWN:

                        float Y = event.getY();
                        Annotation text = markView.firstHandle;
                        if (text != null && !text.hasBounds()) {
                            float annoteX, annoteY;
                            annoteX = x;
                            annoteY = y;
                            // The box is clamped so the input field fits on screen: its top stays
                            // at least one field height above the bottom, and its left edge stays
                            // 80 px plus the field width inside the right edge. For example, a
                            // root width of 1000 and a field width of 300 cap x at 620.
                            if (annoteY > (rootView.getHeight() - inputField.getHeight())) {
                                annoteY = rootView.getHeight() - inputField.getHeight();
                            }
                            if (x > (rootView.getWidth() - inputField.getWidth() - 80)) {
                                annoteX = rootView.getWidth() - inputField.getWidth() - 80;
                            }
                            MeasureItem.HitRect bounds = new MeasureItem.HitRect(annoteX, annoteY, inputField.getWidth(), 50);
                            markView.firstHandle.bounds = bounds;
                            markView.invalidate();
                            // Once placed, the annotation moves from pending (firstHandle) to
                            // editing (secondHandle), and the input field is shown over it further
                            // down.
                            if (markView.firstHandle.hasBounds()) {
                                markView.secondHandle = markView.firstHandle;
                                markView.firstHandle = null;
                            }
                        } else if (markView.firstOverlay != null && !markView.firstOverlay.isComplete()) {
                            // Closed traces take raw touch points anywhere.
                            if (markView.firstOverlay.isClosed()) {
                                markView.firstOverlay.addPoint(point);
                            } else if (markView.firstOverlay.isMovable() || markView.firstOverlay.isRemovable()) {
                                // Movable and removable measurements accept points only in the
                                // upper 70% band, shifted down by 0.7 unitSize, which is the B
                                // image area.
                                if (event.getY() > unitSize * 0.7f + 0 && event.getY() < unitSize * 0.7f + rootView.getHeight() * 0.7f) {
                                    markView.firstOverlay.addPoint(pointTra);
                                    markView.invalidate();
                                    if (markView.firstOverlay.isComplete()) {
                                        // A completed measurement leaves drawing mode; the hit
                                        // test then selects whatever lies under the new point.
                                        markView.firstOverlay = null;
                                    }
                                    MeasureTool overlay = markView.layers.hitTest(pointTra);
                                    if (overlay != null && overlay.getType() == 1) {
                                        markView.secondOverlay = (MeasureItem) overlay;
                                    }
                                }
                            } else {
                                // Other measurements accept points only in the lower band from 70%
                                // to 100% of the height, which is the spectrum area.
                                if (event.getY() > unitSize * 0.7f + rootView.getHeight() * 0.7f && event.getY() < unitSize * 0.7f + rootView.getHeight()) {
                                    markView.firstOverlay.addPoint(pointTra);
                                    markView.invalidate();

                                    if (markView.firstOverlay.isComplete()) {
                                        markView.firstOverlay = null;
                                    }
                                    MeasureTool overlay = markView.layers.hitTest(pointTra);
                                    if (overlay != null && overlay.getType() == 1) {
                                        markView.secondOverlay = (MeasureItem) overlay;
                                    }
                                }
                            }
                        } else {
                            // Nothing is being drawn, so the tap selects: empty space saves any
                            // open annotation, a measurement becomes secondOverlay, and an
                            // annotation is opened for editing after saving the previous one.
                            markView.layers.reset();
                            markView.secondOverlay = null;
                            MeasureTool overlay = markView.layers.hitTest(point);
                            if (overlay == null) {
                                markView.secondOverlay = null;
                                commitAnnotation();
                            } else if (overlay.getType() == 1) {
                                markView.secondOverlay = (MeasureItem) overlay;
                            } else if (overlay.getType() == 2) {
                                commitAnnotation();
                                markView.secondHandle = (Annotation) overlay;
                            }
                        }
                        // actionButton visibility
                        if (markView.secondOverlay != null) {
                            if (markView.secondOverlay.isSelected()) {
                                actionButton.setX(markView.secondOverlay.getHitArea().left
                                        + markView.secondOverlay.getHitArea().width - 80);
                                actionButton.setY(markView.secondOverlay.getHitArea().top + 10);
                                actionButton.setVisibility(View.VISIBLE);
                            }
                        } else if (markView.secondHandle == null) {
                            actionButton.setVisibility(View.INVISIBLE);
                        } else {
                            actionButton.setX(markView.secondHandle.bounds.left + markView.secondHandle.bounds.width);
                            actionButton.setY(markView.secondHandle.bounds.top);
                            actionButton.setVisibility(View.VISIBLE);
                        }

                        markView.invalidate();
                        // markView clickable
                        if (markView.secondOverlay == null) {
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
                        } else {
                            markView.setClickable(true);
                            // The nudge pad is offered only for measurements that expose a movable
                            // handle.
                            if (markView.secondOverlay.getHandle() != null) {
                                setButtonsVisible(true);
                            }
                        }
                        // The input field is laid over the annotation box and preloaded with its
                        // text; empty or null text shows the hint instead.
                        if (markView.secondHandle != null) {
                            MeasureItem.HitRect bounds = markView.secondHandle.bounds;
                            inputField.setX(bounds.left);
                            inputField.setY(bounds.top);
                            inputField.setWidth((int) bounds.width);
                            String text1 = markView.secondHandle.text;
                            if ((text1 == null)) {
                                inputField.setHint("Annotate");
                            } else {
                                if (text1.length() > 0) {
                                    inputField.setText(text1);
                                } else {
                                    inputField.setHint("Annotate");
                                }
                            }
                            inputField.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        float annoteY = event.getY();
                        // only releases inside the spectrum band finish a closed trace
                        if (!(annoteY < unitSize * 0.7f + rootView.getHeight() * 0.6f)
                                && !(event.getY() > unitSize * 0.7f + rootView.getHeight())) {
                            // Releasing adds the final point to the closed trace, marks it
                            // finished and ends drawing mode.
                            if (markView.firstOverlay != null && markView.firstOverlay.isClosed()) {
                                markView.firstOverlay.addPoint(new PointF(event.getX(), event.getY()));
                                ((PolyMark) markView.firstOverlay).finished = true;
                                markView.firstOverlay = null;
                            }
                            if (markView.secondOverlay != null) {
                                // Dropping the loupe bitmap stops the magnified capture from being
                                // drawn after the drag ends.
                                markView.secondOverlay.icon = null;
                                markView.invalidate();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Dragging moves the selected measurement's handle to the offset finger
                        // position. The allowed band depends on the kind: the whole height less 10
                        // px for highlighted items, the upper 70% for movable and removable ones,
                        // and the lower spectrum band for the rest. The x position must also
                        // exceed 0.7 unitSize plus 20 px.
                        MeasureItem secondO = markView.secondOverlay;
                        if (secondO != null && secondO.getHandle() != null) {
                            if (markView.secondOverlay.isHighlighted()) {
                                if (event.getY() > unitSize * 0.7f + 0 && event.getY() < unitSize * 0.7f + rootView.getHeight() - 10 && event.getX() > unitSize * 0.7f + 0 + 20 && event.getX() < rootView.getWidth()) {
                                    markView.secondOverlay.getHandle().x = (float) ((double) event.getX() - unitSize * 0.7);
                                    markView.secondOverlay.getHandle().y = (float) ((double) event.getY() - unitSize * 0.7);
                                    markView.invalidate();
                                }

                            } else if (markView.secondOverlay.isMovable() || markView.secondOverlay.isRemovable()) {
                                if (event.getY() > unitSize * 0.7f + 0 && event.getY() < unitSize * 0.7f + rootView.getHeight() * 0.7f - 10 && event.getX() > unitSize * 0.7f + 0 + 20 && event.getX() < rootView.getWidth()) {
                                    markView.secondOverlay.getHandle().x = (float) ((double) event.getX() - unitSize * 0.7);
                                    markView.secondOverlay.getHandle().y = (float) ((double) event.getY() - unitSize * 0.7);
                                    markView.invalidate();
                                }

                            } else {
                                if (event.getY() > unitSize * 0.7f + rootView.getHeight() * 0.7f && event.getY() < unitSize * 0.7f + rootView.getHeight() - 10 && event.getX() > unitSize * 0.7f + 0 + 20 && event.getX() < rootView.getWidth()) {
                                    markView.secondOverlay.getHandle().x = (float) ((double) event.getX() - unitSize * 0.7);
                                    markView.secondOverlay.getHandle().y = (float) ((double) event.getY() - unitSize * 0.7);
                                    markView.invalidate();
                                }
                            }


                            // magnified capture around the touch point
                            if (MyApplication.isReady) {
                                // The capture is cropped around the offset point, shifted a
                                // further quarter unitSize so the crop is centred on it, then
                                // enlarged and stored on the measurement as its icon.
                                Bitmap bitMap = BitmapUtils.captureView(controlLayout);
                                Bitmap loupeBitmap = BitmapUtils.cropAround(bitMap,
                                        event.getX() - unitSize * 0.7f - unitSize * 0.25f,
                                        event.getY() - 0.7f * unitSize - unitSize * 0.25f);
                                loupeBitmap = BitmapUtils.enlarge(loupeBitmap);
                                markView.secondOverlay.icon = loupeBitmap;
                            }
                        }
                        break;
                }

                // Returning false leaves the event to markView's own onTouchEvent, whose clickable
                // state was set above.
                return false;
            }
        });
    }

    /**
     * Dragging on the line strip adjusts the volume step and level relative to their values at
     * touch-down, in renderer coordinates, mirroring x when the image is locked.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindLineTouch() {
        lineView.setClickable(true);
        lineView.setOnTouchListener(new View.OnTouchListener() {
            // downX and downY hold the touch-down point; x and y hold the volume values read at
            // that moment.
            private float downX, downY;
            int x, y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Message msg = new Message();
                        int[] location = new int[2];
                        rootView.getLocationOnScreen(location);
                        // The code sent to the shared handler depends on whether this screen's
                        // left edge lies in the right half of the shared container, which tells
                        // the two dual slots apart.
                        msg.what = (location[0] > (sharedContainer.getWidth() / 2))
                                ? 8197
                                : 8196;
                        handler.sendMessage(msg);
                        x = DeviceSettings.getVolumeStep();
                        y = DeviceSettings.getVolumeLevel();
                        DeviceSettings.getVolumeIndex();

                        downX = event.getX();
                        downY = event.getY();
                        if (isLocked) {
                            // When locked, x is measured from the right edge so drags match the
                            // mirrored image.
                            downX = lineView.getWidth() - downX;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        float x2 = event.getX();
                        float y2 = event.getY();

                        if (isLocked) {
                            x2 = lineView.getWidth() - x2;
                        }
                        PointF pointDown = new PointF(downX, downY);
                        // Both points go through the same projection, so the offset is taken in
                        // renderer space rather than raw pixels.
                        PointF TraantemPoint = view.projectRotatedPoint(pointDown, 0);
                        PointF xPoint = new PointF(x2, y2);
                        PointF xPointM = view.projectRotatedPoint(xPoint, 0);
                        float xPointX = xPointM.x;
                        float xPointY = xPointM.y;
                        int offX = (int) (xPointX - TraantemPoint.x);
                        int offY = (int) (xPointY - TraantemPoint.y);
                        // Offsets are added to the touch-down values rather than accumulated per
                        // move event. For example, a start step of 10 and a total offset of 15
                        // give 25 no matter how many move events arrive.
                        DeviceSettings.setVolume(x + offX);
                        DeviceSettings.setVolumeIndex(y + offY);
                    }
                    break;
                }
                return false;
            }
        });
    }

    @Override
    public void initViews(Activity activity) {

        // Must run before applyConfig, onFrame and the touch handlers, which all dereference the
        // views found here.
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.pw_ex_viewer, null);
        controlLayout = (LinearLayout) rootView.findViewById(R.id.pwex_us_screen);

        scaleView = (USScaleView) rootView.findViewById(R.id.pw_ex_scale);
        imageView = (USImageView) rootView.findViewById(R.id.pw_ex_image);
        iconView = (ImageView) rootView.findViewById(R.id.pw_ex_grayBars);
        motionView = (USPWExMotionView) rootView.findViewById(R.id.pw_ex_motion_image);
        lineView = (USPWExLineView) rootView.findViewById(R.id.pw_ex_lineimage);

        statusText = (TextView) rootView.findViewById(R.id.pw_ex_livelabel);
        depthText = (TextView) rootView.findViewById(R.id.pw_ex_countlabel);

        markView = (USMarkView) rootView.findViewById(R.id.pw_ex_measure);
        fiveButtonsLayout = (RelativeLayout) rootView.findViewById(R.id.pw_ex_fivebuttons_layout);
        btnUp = (USImageButton) rootView.findViewById(R.id.pw_ex_btn_up);
        btnLeft = (USImageButton) rootView.findViewById(R.id.pw_ex_btn_left);
        btnSure = (ImageButton) rootView.findViewById(R.id.pw_ex_btn_sure);
        btnRight = (USImageButton) rootView.findViewById(R.id.pw_ex_btn_right);
        btnDown = (USImageButton) rootView.findViewById(R.id.pw_ex_btn_down);
        btnOutLeft = (USImageButton) rootView.findViewById(R.id.pw_ex_btn_out_left);
        btnOutRight = (USImageButton) rootView.findViewById(R.id.pw_ex_btn_out_right);
        actionButton = (ImageButton) rootView.findViewById(R.id.pw_ex_clean);
        actionButton.setOnClickListener(this);
        inputField = (EditText) rootView.findViewById(R.id.pw_annote_editext);
        // Fixed at 10 mm, so the finger offset and the loupe crop keep the same physical size on
        // every display density.
        unitSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10,
                activity.getResources().getDisplayMetrics());
        installKeyboardListener();
        bindLineTouch();
        bindButtons();
    }


    /**
     * Every button routes to onClick, which tells the buttons apart by view id.
     */
    public void bindButtons() {
        btnUp.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        btnOutLeft.setOnClickListener(this);
        btnOutRight.setOnClickListener(this);
    }

    @Override
    public void onSettingsChanged(MeasureSet layers) {

        // The default group box sits in the top-right corner, 180 dp wide, 10 dp from the top, and
        // 70 dp tall when isVisible is set, otherwise 45 dp. With markView 1080 px wide and
        // dipScale 3, this gives left 540, top 30, width 540 and height 210 or 135.
        int barwidth = markView.getWidth();
        int barheight = markView.getHeight();
        float dpi = MyApplication.dipScale;
        float realWidth = 180 * dpi;
        float realHeight = isVisible ? 70 : 45;
        GroupItem.defaultBounds = new MeasureItem.HitRect((barwidth - realWidth),
                (dpi * 10), realWidth, realHeight * dpi);
        // New layers replace the current ones, and any selection controls are hidden because they
        // belonged to the old set.
        markView.setLayers(layers);

        setButtonsVisible(false);
        actionButton.setVisibility(View.INVISIBLE);
    }

    public float lastOffset = 0;

    /**
     * Stops any running countdown by its flag without waiting for it, then starts a fresh one that
     * counts up on start and down otherwise.
     */
    @Override
    public void onControlsToggled(boolean start) {
        if (start) {
            if (countdownThread != null) {
                countdownThread.isRun = false;
            }
            countdownThread = new CountdownThread();
            countdownThread.isUp = true;
        } else {
            if (countdownThread != null) {
                countdownThread.isRun = false;
            }
            countdownThread = new CountdownThread();
            countdownThread.isUp = false;
        }
        countdownThread.start();

    }

    @Override
    public void setMode(int mode) {
        // start\stop change
        this.mode = mode;
        Resources resource = rootView.getResources();
        String countString;
        if (mode == 1) {
            countString = resource.getString(R.string.live);
            statusText.setText(countString);
            lineView.setClickable(true);
            curve = null;
            motionView.setTaMeanData(null);
        } else {
            countString = resource.getString(R.string.freeze);
            statusText.setText(countString);
            lineView.setClickable(false);
            // Without an active item there is nothing to attach a trace to, so the curve is
            // cleared and no worker starts.
            if (!markView.layers.hasActive) {
                curve = null;
                motionView.setTaMeanData(null);
                return;
            }
            if ("VesselFlow".equals(ProbeStore.getInstance(null).getResourceName(DeviceSettings.getModelName()))
                    && DeviceSettings.mirrored) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The curve is cleared at the start, so readers see null until a new trace
                        // finishes.
                        curve = null;

                        ConfigData pwData = (ConfigData) scanConfig.config.attributes.get("pw_data");
                        int mode = pwData.mode;
                        PacketCache.instance.setLimit(mode);
                        int length = scanConfig.data.length;

                        int barLength = 128;
                        int[] grid = new int[length];
                        for (int i = 0; i < scanConfig.data.length; i++) {
                            // Masking with 0xff turns signed bytes into intensities from 0 to 255.
                            grid[i] = scanConfig.data[i] & 0xff;
                        }
                        //使数据翻转
                        int[] ResverseGrid = new int[length];
                        // Data is handled in 128-sample columns; a trailing partial column is not
                        // copied and stays zero.
                        int barNumber = length / barLength;
                        for (int i = 0; i < barNumber; i++) {
                            for (int j = 0; j <= 63; j++) {
                                // Each half of a column is reversed on its own. Output 0 takes
                                // input 63, output 63 takes input 0, output 64 takes input 127 and
                                // output 127 takes input 64.
                                ResverseGrid[i * barLength + j] = grid[i * barLength + 63 - j];
                            }
                            for (int j = 64; j <= barLength - 1; j++) {
                                ResverseGrid[i * barLength + j] = grid[i * barLength + barLength - 1 - (j - 64)];
                            }
                        }

                        if (motionView.getBaseLineIndex() != 2) {
                            int axisPos = 0;
                            // The baseline index sets how far each column is rotated: index 0 or 4
                            // gives 64 samples, 1 gives 96 and 3 gives 32. Any other index gives
                            // 0, which skips the shift.
                            switch (motionView.getBaseLineIndex()) {
                                case 0:
                                    axisPos = (int) (barLength * 1.0f * 2 / 4);
                                    break;
                                case 1:
                                    axisPos = (int) (barLength * 1.0f * 3 / 4);
                                    break;
                                case 2:
                                    axisPos = (int) (barLength * 1.0f * 2 / 4);
                                    break;
                                case 3:
                                    axisPos = (int) (barLength * 1.0f * 1 / 4);
                                    break;
                                case 4:
                                    axisPos = (int) (barLength * 1.0f * 2 / 4);
                                    break;
                            }
                            if (axisPos != 0) {
                                int[] offsetGrid = new int[length];
                                for (int i = 0; i < barNumber; i++) {
                                    for (int j = 0; j < axisPos; j++) {
                                        // The last axisPos samples of each column move to its
                                        // front and the rest follow. With axisPos 96, output 0 to
                                        // 95 takes input 32 to 127 and output 96 to 127 takes
                                        // input 0 to 31.
                                        offsetGrid[i * barLength + j] = ResverseGrid[i * barLength + barLength - axisPos + j];
                                    }
                                    for (int j = 0; j < barLength - axisPos; j++) {
                                        offsetGrid[i * barLength + j + axisPos] = ResverseGrid[i * barLength + j];
                                    }
                                }
                                System.arraycopy(offsetGrid, 0, ResverseGrid, 0, length);
                            }
                        }
                        // The baseline position in samples is 32 per index step, so index 3 gives
                        // 96. Index 4 would give 128, one past the last sample, so it is clamped
                        // to 127.
                        int realPos = motionView.getBaseLineIndex() * 32;
                        if (realPos == barLength) {
                            realPos = barLength - 1;
                        }

                        boolean result = false;
                        int[] temp = VesselFlow.GenCurve(ResverseGrid, length, realPos);

                        if (temp != null) {
                            // The native result is copied into a new array before it is shared
                            // through curve and the active item.
                            int[] history = new int[temp.length];
                            result = true;
                            System.arraycopy(temp, 0, history, 0, temp.length);
                            curve = history;
                            ScanRequest item = (ScanRequest) markView.layers.findActive();
                            if (item != null) {
                                if (curve != null) {
                                    item.curve = curve;
                                }
                            }
                        } else {
                            curve = null;
                            result = false;
                        }

                        if (result) {
                            ScanRequest item = (ScanRequest) markView.layers.findActive();
                            // findSD supplies the two sample indexes used for the handles;
                            // findPeak's array is stored on the item as its peaks.
                            int[] path = VesselFlow.findPeak();
                            int[] PeakIndex = VesselFlow.findSD();

                            float v_y_scale, h_x_scale;
                            float height, widths;
                            if (item != null) {
                                if (PeakIndex != null) {
                                    if (curve != null) {
                                        widths = motionView.getWidth() - 160.0f;
                                        height = motionView.getHeight();
                                        // Sample index to pixels uses (width − 160) / capacity,
                                        // and curve value to pixels uses height / 128. For
                                        // example, width 1160 and capacity 500 give 2 px per
                                        // sample, so index 100 maps to x 200; a curve value of 64
                                        // on a 256 px view maps to y 128.
                                        h_x_scale = widths / PacketCache.instance.capacity;
                                        v_y_scale = height / 128.0f;

                                        float x_y_channels_1, x_y_channels_2;
                                        x_y_channels_1 = PeakIndex[0] * h_x_scale;
                                        x_y_channels_2 = curve[PeakIndex[0]] * v_y_scale;
                                        PointF pointF1 = new PointF(x_y_channels_1, x_y_channels_2);

                                        x_y_channels_1 = PeakIndex[1] * h_x_scale;
                                        x_y_channels_2 = curve[PeakIndex[1]] * v_y_scale;
                                        PointF pointF2 = new PointF(x_y_channels_1, x_y_channels_2);

                                        // Handle y is shifted by 70% of the mark view's height so
                                        // the handles land in the spectrum band below the image.
                                        MeasureItem.Handle handle1 = new MeasureItem.Handle(pointF1.x, markView.getHeight() * 0.7f + pointF1.y, item.markIcon);
                                        MeasureItem.Handle handle2 = new MeasureItem.Handle(pointF2.x, markView.getHeight() * 0.7f + pointF2.y, item.markIcon);
                                        item.firstHandle = handle1;
                                        item.secondHandle = handle2;
                                        item.peaks = path;
                                    }
                                }
                            }
                            // Runs on this worker thread too, which is why computeVesselPoints
                            // hands its redraw to uiHandler.
                            computeVesselPoints();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Crops the B image around the PW cursor, lets VesselFlow find the vessel
     * and places the start/end handles of the active item.
     */
    public final void computeVesselPoints() {
        // The two pwData fields are averaged into a depth row, e.g. 100 and 140 give 120, and
        // sampleRate serves as the column.
        float scale = view.getScale();
        BData bData = (BData) scanConfig.config.attributes.get("b_data");
        ConfigData pwData = (ConfigData) scanConfig.config.attributes.get("pw_data");

        int bwidth, depth;
        bwidth = bData.width; // b image width
        Bitmap bBitmap = imageView.imageBitmap;
        int[] pixs = new int[bBitmap.getWidth() * bBitmap.getHeight()];
        bBitmap.getPixels(pixs, 0, bBitmap.getWidth(), 0, 0, bBitmap.getWidth(), bBitmap.getHeight());
        depth = (int) ((pwData.bitDepth + pwData.channels) / 2d);
        int mode = pwData.sampleRate; // mode row

        float angle = pwData.gain;

        PointF cursor = new PointF((float) mode, 0);
        // The top of the column and the depth point are mapped to screen space; their difference
        // is the cursor vector that is rotated next.
        PointF TraancentPoint = view.mapPoint(cursor);
        cursor = new PointF((float) mode, depth);
        PointF TraantemPoint = view.mapPoint(cursor);

        float gainYToset = angle;
        PointF pointT = new PointF();
        float pointTx = TraantemPoint.x - TraancentPoint.x;
        float pointTY = TraantemPoint.y - TraancentPoint.y;
        // rotate the cursor offset by the steering angle around the top point
        double sourceINorCos = (float) (gainYToset / 180 * Math.PI);
        double cosf = Math.cos(sourceINorCos);
        double cosd = pointTx;
        double cosAll = cosf * cosd;
        double sinf = Math.sin(sourceINorCos);
        double sind = pointTY;
        double sinAll = sinf * sind;
        double sinf2 = Math.sin(sourceINorCos);
        double sind2 = pointTx;
        double sinAll2 = sinf2 * sind2;
        double cosf2 = Math.cos(sourceINorCos);
        double cosd2 = pointTY;
        double sinAll3 = cosf2 * cosd2;
        // Standard 2D rotation: x' = x·cos − y·sin and y' = x·sin + y·cos, added back to the top
        // point. At angle 0, pointT equals the mapped depth point.
        pointT.x = (float) (cosAll - sinAll) + TraancentPoint.x;
        pointT.y = (float) (sinAll2 + sinAll3) + TraancentPoint.y;
        // Half-size of the search box, shrinking as scale grows: scale 0.5 gives 20 px and scale 2
        // gives 5 px.
        float offset = (int) (10 / scale);
        PointF MARankerCenter = new PointF(pointT.x, (float) pointT.y - offset);
        int CarvedXY = (int) MARankerCenter.y;               //Y
        PointF pointTOP = new PointF((float) mode, 0);
        pointTOP = view.mapPoint(pointTOP);
        // The box is clamped to the mapped image edges: row 0 at the top, row 500 at the bottom,
        // and columns 0 and bwidth − 1 at the sides.
        if (CarvedXY < pointTOP.y) {
            CarvedXY = (int) pointTOP.y;
        }
        PointF xMARankerCenter = new PointF(pointT.x, (float) pointT.y + offset);
        int xCarvedXY = (int) xMARankerCenter.y;             //Y
        PointF xPointBOTOM = new PointF((float) mode, 500);
        xPointBOTOM = view.mapPoint(xPointBOTOM);
        if (xCarvedXY > xPointBOTOM.y) {
            xCarvedXY = (int) xPointBOTOM.y;
        }
        MARankerCenter = new PointF((float) pointT.x - offset, pointT.y);
        int CarvedX = (int) MARankerCenter.x;                //X
        PointF xCarvedCenter = new PointF((float) pointT.x + offset, pointT.y);
        int xCarvedCarvedXY = (int) xCarvedCenter.x;         //X
        PointF xPointmin = new PointF(0, (float) depth);
        xPointmin = view.mapPoint(xPointmin);

        if (CarvedX < xPointmin.x) {                         //X
            CarvedX = (int) xPointmin.x;
        }
        PointF xPointmax = new PointF((float) (bwidth - 1), (float) depth);
        xPointmax = view.mapPoint(xPointmax);
        if (xCarvedCarvedXY > xPointmax.x) {
            xCarvedCarvedXY = (int) xPointmax.x;
        }

        // Dividing by zoom converts screen coordinates to bitmap pixels. For example, pointT (300,
        // 400), offset 20 and zoom 2 give a crop from x 140 to 160 and y 190 to 210, with the seed
        // at (10, 10).
        CarvedX = (int) (CarvedX / view.getZoom());
        xCarvedCarvedXY = (int) (xCarvedCarvedXY / view.getZoom());
        CarvedXY = (int) (CarvedXY / view.getZoom());
        xCarvedXY = (int) (xCarvedXY / view.getZoom());
        pointT.x = pointT.x / view.getZoom();
        pointT.y = pointT.y / view.getZoom();
        int imageCroppedWidth = xCarvedCarvedXY - CarvedX;
        int imageCroppedHigth = xCarvedXY - CarvedXY;

        int seedX = (int) (pointT.x - CarvedX);
        int seedY = (int) (pointT.y - CarvedXY);

        // seedX is forced inside the crop, at 1 or width − 2; seedY is not clamped.
        if (seedX >= imageCroppedWidth) {
            seedX = imageCroppedWidth - 2;
        }

        if (seedX < 0) {
            seedX = 1;
        }
        int imagewidthGet = imageView.imageBitmap.getWidth();
        int imageCrop = imageCroppedWidth * imageCroppedHigth;
        byte[] cropData = new byte[imageCrop];
        int subindex = 0;
        for (int i = CarvedXY; i < xCarvedXY; i++) {
            for (int j = CarvedX; j < xCarvedCarvedXY; j++) {
                int temp = pixs[i * imagewidthGet + j];
                // The byte cast keeps the lowest 8 bits of each ARGB pixel, which is the blue
                // channel.
                cropData[subindex] = (byte) temp;
                subindex++;
            }
        }
        boolean bval = VesselFlow.setROI(cropData, imageCroppedWidth, imageCroppedHigth, seedX, seedY);

        PointF xPoint1;
        PointF xPoint2;
        if (bval) {
            int x_1 = VesselFlow.getStartCenterX();
            int y_1 = VesselFlow.getStartCenterY();
            int x_2 = VesselFlow.getEndCenterX();
            int y_2 = VesselFlow.getEndCenterY();

            // Detected centres are relative to the crop, so the crop origin is added back before
            // scaling by zoom to return to screen coordinates.
            int stepX1 = x_1 + CarvedX;
            int stepY1 = y_1 + CarvedXY;
            int xTranstep1 = (int) (view.getZoom() * stepX1);
            int yzoomH1 = (int) (view.getZoom() * stepY1);

            int x2Trans = x_2 + CarvedX;
            int y2Trans = y_2 + CarvedXY;
            int xTranSteped2 = (int) (view.getZoom() * x2Trans);
            int ybzoomH2 = (int) (view.getZoom() * y2Trans);

            xPoint1 = new PointF(xTranstep1, yzoomH1);
            xPoint2 = new PointF(xTranSteped2, ybzoomH2);

            double angel = VesselFlow.getAngle();
            Message msg = new Message();
            msg.what = 62001;
            // Radians become whole degrees, truncated, e.g. 0.5236 gives 30, and are posted so the
            // Doppler angle is set on the handler's thread.
            msg.obj = (int) (angel / Math.PI * 180);
            uiHandler.sendMessage(msg);
        } else {
            // When no vessel is found, fallback points straddle the cursor depth by ±2.5 / scale
            // rows, the second two columns to the left, both rotated by the truncated steering
            // angle.
            float adj = 2.5f / scale;
            int depthRow = (int) ((pwData.bitDepth + pwData.channels) / 2.0f);
            PointF xPoint1_temp = new PointF((float) mode, depthRow - adj);
            PointF xPoint2_temp = new PointF((float) (mode - 2), depthRow + adj);
            xPoint1 = view.rotatePointBy(xPoint1_temp, (int) gainYToset);
            xPoint2 = view.rotatePointBy(xPoint2_temp, (int) gainYToset);
        }
        // Freed only once the results above have been read.
        VesselFlow.dealloc();
        ScanRequest item = (ScanRequest) markView.layers.findActive();
        if (item != null) {
            MeasureItem.Handle node1 = new MeasureItem.Handle(xPoint1.x, xPoint1.y, item.markIcon);
            MeasureItem.Handle node2 = new MeasureItem.Handle(xPoint2.x, xPoint2.y, item.markIcon);
            // The vessel end points go into the active item's start and end handles; the redraw is
            // posted instead of called because this method also runs on the freeze worker.
            item.startHandle = node1;
            item.endHandle = node2;
            Message msg = new Message();
            msg.what = 61001;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Last spectrum trace from the freeze worker, written on that thread and cleared in live mode
     * or when no active item exists.
     */
    public int[] curve = null;


    @Override
    public boolean hasScale() {
        return true;
    }

    /**
     * The nudge pad and the depth label swap places; hiding also hides the outer left and right
     * buttons, while showing leaves them as they are.
     */
    public void setButtonsVisible(boolean bool) {
        if (bool) {
            fiveButtonsLayout.setVisibility(View.VISIBLE);
            depthText.setVisibility(View.INVISIBLE);
        } else {
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
            depthText.setVisibility(View.VISIBLE);
            btnOutLeft.setVisibility(View.INVISIBLE);
            btnOutRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves the edited text, the field's current size and its text size into the open annotation,
     * then closes the editor and hides the delete button. It does nothing when no annotation is
     * open, so callers can invoke it before any new selection.
     */
    public void commitAnnotation() {
        if (markView.secondHandle != null) {
            markView.secondHandle.text = inputField.getText().toString();
            int inputW = inputField.getWidth();
            int inputH = inputField.getHeight();
            MeasureItem.HitRect bounds = markView.secondHandle.bounds;
            bounds.width = inputW;
            bounds.height = inputH;
            markView.secondHandle.bounds = bounds;
            float textSize = inputField.getTextSize();
            markView.secondHandle.textSize = textSize;
            markView.secondHandle = null;
            inputField.setText("");
            inputField.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The cd_ ids are matched alongside the pw_ ids, so both id sets reach the same actions.
        switch (v.getId()) {
            case R.id.cd_btn_sure:
            case R.id.pw_ex_btn_sure: {
                // Confirm resets the selected measurement and deselects it.
                if (markView.secondOverlay != null) {
                    markView.secondOverlay.reset();
                    markView.secondOverlay = null;
                    setButtonsVisible(false);
                } else {
                    return;
                }
                break;
            }
            case R.id.cd_btn_left:
            case R.id.pw_ex_btn_left: {
                // Left moves the handle 2 px only while x is above 10; right only while x is below
                // the view width minus 200.
                if (markView.secondOverlay != null && markView.secondOverlay.getHandle().x > 10) {
                    MeasureItem.Handle handle = markView.secondOverlay.getHandle();
                    if (handle != null) {
                        handle.x -= 2.0f;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.cd_btn_right:
            case R.id.pw_ex_btn_right: {
                if (markView.secondOverlay != null && markView.secondOverlay.getHandle().x < markView.getWidth() - 200) {
                    MeasureItem.Handle handle = markView.secondOverlay.getHandle();
                    if (handle != null) {
                        handle.x += 2.0f;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.cd_btn_up:
            case R.id.pw_ex_btn_up: {
                // Up has no upper limit; down stops once y reaches the view height minus 60.
                if (markView.secondOverlay != null) {
                    MeasureItem.Handle handle = markView.secondOverlay.getHandle();
                    if (handle != null) {
                        handle.y -= 2.0f;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.cd_btn_down:
            case R.id.pw_ex_btn_down: {
                if (markView.secondOverlay != null && markView.secondOverlay.getHandle().y < markView.getHeight() - 60) {
                    MeasureItem.Handle handle = markView.secondOverlay.getHandle();
                    if (handle != null) {
                        handle.y += 2.0f;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            }
            case R.id.cd_clean:
            case R.id.pw_ex_clean: {
                // Delete removes the selected measurement, or else the open annotation. The
                // annotation is removed from the layers first, then committed so the editor
                // closes.
                if (markView.secondOverlay != null) {
                    markView.layers.remove(markView.secondOverlay);
                    markView.secondOverlay = null;
                    actionButton.setVisibility(View.INVISIBLE);
                    markView.invalidate();
                    fiveButtonsLayout.setVisibility(View.INVISIBLE);
                    return;
                } else if (markView.secondHandle != null) {
                    markView.layers.remove(markView.secondHandle);
                    commitAnnotation();
                    actionButton.setVisibility(View.INVISIBLE);
                } else {
                    return;
                }
                break;
            }
            default:
                return;
        }
        // Reached only by actions that changed something; every no-op case returns above without a
        // redraw.
        markView.invalidate();
    }

    /**
     * Feeds the scale view the B depth, the renderer scale and the busy flag as its revert
     * setting; view must already be set.
     */
    public void applyScale(RequestContext config) {
        BData bData = (BData) config.attributes.get("b_data");
        scaleView.setDepth(bData.depth);
        scaleView.setScale(view.getScale());
        scaleView.setRevert(isBusy);
    }

    /**
     * Attached to highlighted measurements in onFrame; declares no members of its own.
     */
    public class ElementCallback implements ScanRequest.Callback {
    }
}
