/*
 * A scan-screen controller that inflates a trace view, a motion view and a mark overlay, sizes
 * them from the session configuration, and lets the user place measurements and text annotations
 * by touch and with arrow buttons. getInstance caches one controller per layout key. applyConfig
 * does nothing until initViews has run and the image view has a width. onFrame adds a tool to the
 * overlay and installs the touch listener that then drives creation, selection and dragging. State
 * passes through markView fields: firstHandle and secondHandle hold an annotation being placed or
 * edited, and firstOverlay and secondOverlay hold a measure being created or selected.
 */
package app.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Message;
import android.util.Log;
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
import com.valdavan.wirelesskus.view.USPWLineView;
import com.valdavan.wirelesskus.view.USPWExMotionView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.measurekit.USMarkView;

import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;
import app.dicom.query.BitmapUtils;
import app.measure.Annotation;
import app.measure.GroupItem;
import app.measure.MeasureItem;
import app.measure.MeasureItem.HitRect;
import app.measure.MeasureSet;
import app.measure.MeasureTool;
import app.measure.PolyMark;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;
import d.c.a.net.PacketCache;

import java.util.HashMap;
import java.util.Map;

public class PwViewer extends ScanController implements View.OnClickListener
{

    /**
     * Registry of controllers by layout key. It is created on the first getInstance call and
     * filled only there.
     */
    public static Map<String, PwViewer> instances = null;

    public PwViewer(Activity a, String viewType, boolean split)
    {
        super(a, viewType, split);
    }

    /**
     * Split mode picks one of two keys by the primary flag; otherwise DeviceSettings.frozen picks
     * the full or normal key. For example, split with primary false gives
     * "BM_VIEW_DOUBLE_DSCOR_2". A later call with the same key returns the cached object, and the
     * Activity passed in that call is not used.
     */
    public static synchronized PwViewer getInstance(Activity activity, boolean split,
            boolean primary)
    {
        if (instances == null)
        {
            instances = new HashMap<String, PwViewer>();
        }
        String key;
        if (split)
        {
            key = primary ? "BM_VIEW_DOUBLE_DSCOR_1" : "BM_VIEW_DOUBLE_DSCOR_2";
        }
        else
        {
            key = DeviceSettings.frozen ? "BM_VIEW_DSCOR_FULL" : "BM_VIEW_DSCOR";
        }
        PwViewer vc = instances.get(key);
        if (vc == null)
        {
            // Both split keys share this prefix, so both split controllers get the same view type,
            // while non-split keys serve as their own type.
            String type = key.startsWith("BM_VIEW_DOUBLE_DSCOR") ? "BM_VIEW_DOUBLE_DSCOR" : key;
            vc = new PwViewer(activity, type, split);
            instances.put(key, vc);
        }
        return vc;
    }

    @Override
    public void onShow()
    {
        // Clears marks left from an earlier showing and resets hasClosed, so the next closed
        // measure is not handled as a replacement; nothing happens when layers is null.
        if (markView.layers != null)
        {
            markView.layers.clear();
            markView.invalidate();
            markView.layers.hasClosed = false;
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getDefaultMode()
    {
        return motionView.getBaseLineIndex();
    }

    @Override
    public boolean hasMarker()
    {
        return true;
    }

    @Override
    public void initViews(Activity a)
    {
        this.activity = a;
        
        rootView = activity.getLayoutInflater().inflate(R.layout.pw_viewer, null);
        controlLayout = (LinearLayout) rootView.findViewById(R.id.pw_us_screen);
        scaleView = (USScaleView) rootView.findViewById(R.id.pw_scale);
        imageView = (USImageView) rootView.findViewById(R.id.pw_image);
        iconView = (ImageView) rootView.findViewById(R.id.pw_grayBars);
        motionView = (USPWExMotionView) rootView.findViewById(R.id.pw_motion_image);
        lineView = (USPWLineView) rootView.findViewById(R.id.pw_lineimage);
        statusText = (TextView) rootView.findViewById(R.id.pw_livelabel);
        depthText = (TextView) rootView.findViewById(R.id.pw_countlabel);
        markView = (USMarkView) rootView.findViewById(R.id.pw_measure);
        fiveButtonsLayout = (RelativeLayout) rootView
                .findViewById(R.id.pw_fivebuttons_layout);
        upButton = (USImageButton)rootView.findViewById(R.id.pw_btn_up);
        leftButton = (USImageButton)rootView.findViewById(R.id.pw_btn_left);
        sureButton = (ImageButton)rootView.findViewById(R.id.pw_btn_sure);
        rightButton = (USImageButton)rootView.findViewById(R.id.pw_btn_right);
        downButton = (USImageButton)rootView.findViewById(R.id.pw_btn_down);
        outLeftButton = (USImageButton)rootView.findViewById(R.id.pw_btn_out_left);
        outRightButton = (USImageButton)rootView.findViewById(R.id.pw_btn_out_right);
        actionButton = (ImageButton)rootView.findViewById(R.id.pw_clean);
        inputField = (EditText)rootView.findViewById(R.id.pw_annote_editext);
        // touchMargin is 10 mm in pixels (value × xdpi / 25.4), so xdpi 254 gives 100 px. The
        // touch code offsets points by 0.7 of it (70 px here), so the drawn point sits up and left
        // of the finger.
        touchMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity
                .getResources().getDisplayMetrics());
        lineView.setClickable(true);
        // lineView starts clickable so it receives touches; setMode later switches this on or off.
        lineView.setOnTouchListener(new EnhanceTouchListener(PwViewer.this));
        upButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        outLeftButton.setOnClickListener(this);
        outRightButton.setOnClickListener(this);
        installKeyboardListener();
    }
    
    /**
     * The view fields below are null until initViews assigns them.
     */
    public USPWLineView lineView;
    public USPWExMotionView motionView;
    public RelativeLayout fiveButtonsLayout;
    public USImageButton upButton, leftButton, rightButton, downButton, outLeftButton,
            outRightButton;
    public ImageButton sureButton;

    @Override
    public void applyConfig(SessionState state)
    {
        // Returns with nothing updated if called before initViews or before layout gives the image
        // view a width, so the caller must call again once the view is measured.
        if (imageView == null)
        {
            return;
        }
        if (imageView.getWidth() == 0)
        {
            return;
        }
        // The renderer is looked up by viewType on every call, and everything below depends on its
        // setSize result.
        view = ViewportRenderer.forKey(this.viewType);

        scanConfig = state;
        RequestContext config_data = state.config;
        
        if (view.setSize(imageView.getWidth(), imageView.getHeight()))
        {
            BData bcfg = (BData) config_data.attributes.get("b_data");
            ConfigData pwcfg = (ConfigData) config_data.attributes.get("pw_data");
            BData cc = (BData) config_data.attributes.get("b_data");
            scaleView.setDepth(cc.depth);
            scaleView.setScale(view.getScale());
            scaleView.setRevert(isBusy);
            imageView.render(config_data, 2, ScanController.isLocked, false);

            /* draw grey bars */
            Bitmap bmp = view.getPlaceholderBitmap();
            // The placeholder bitmap is stretched to the icon view's size. For example, a 20×256
            // bitmap in a 40×512 view scales by 2 and 2. This is skipped while the icon view has
            // no size.
            float bw = bmp.getWidth();
            float bh = bmp.getHeight();
            float ew = iconView.getWidth();
            float eh = iconView.getHeight();
            if (eh > 0 && ew > 0)
            {
                Matrix matrix = new Matrix();
                matrix.setScale(ew / bw, eh / bh);
                bmp = Bitmap.createBitmap(
                        bmp,
                        0,
                        0,
                        bmp.getWidth(),
                        bmp.getHeight(),
                        matrix, true);
                iconView.setImageBitmap(bmp);
            }
            scaleView.setData(pwcfg.coefficients, 0xFF009966);

            lineView.session = state;
            lineView.invalidate();
            motionView.record = state;
            ConfigData pwData = (ConfigData) state.config.attributes.get("pw_data");
            // The motion scale is mode × 154000 / (threshold × 1e6 × 4 × cos(length°)), because
            // length / 180 × π converts degrees to radians. Mode 2, threshold 5 and length 0 give
            // 308000 / 2e7 = 0.0154. A length near 90 drives the denominator toward zero.
            float mode = pwData.mode;
            float threshold = pwData.threshold * 1e6f;
            float angle = pwData.length / 180.0f;
            float ratio = threshold * 4.0f * (float) Math.cos((float) (angle * Math.PI));
            float pixelScale = mode * 154000 / ratio;
            motionView.scale = pixelScale;
            motionView.invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onFrame(final MeasureTool tool)
    {
        if (markView == null)
        {
            return;
        }
        // A new tool is refused, with only a log line, while an annotation or a measure is still
        // waiting for its placement touches.
        boolean creatingV = markView.firstHandle != null;
        if (creatingV)
        {
            Log.d("TTT", "Finish Annotate Creating first.");
            return;
        }
        boolean creatingL = markView.firstOverlay != null;
        if (creatingL)
        {
            Log.d("TTT", "Finish Measure Creating first.");
            return;
        }
        // An annotation open in the edit field is saved first, because the field is reused for the
        // next one.
        boolean showingV = markView.secondHandle != null;
        if (showingV)
        {
          commitAnnotation();
        }
        // When the layers already hold four or more type-1 tools, the new measure is refused with
        // a toast.
        if (tool.getType() == 1 && markView.layers.countOfType(1) >= 4)
        {
            Log.d("TTT", "Too much Measuring.");
            Toast.makeText(activity, activity.getString(R.string.measure_max),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // A new closed measure replaces the last closed one, rather than adding to it, when
        // hasClosed is set.
        if ((tool.getType() == 1) && (markView.layers.hasClosed))
        {
            if ((((MeasureItem) tool).isClosed()) && (markView.layers.findLastClosed() != null))
            {
                markView.layers.remove(markView.layers.findLastClosed());
                markView.layers.hasClosed = false;
            }
        }
        // Adding a movable measure while one is there replaces the last such item instead of
        // keeping both (looked up before the new one is added, which is movable too).
        if ((tool.getType() == 1) && markView.layers.hasMovable && ((MeasureItem) tool).isMovable())
        {
            if (markView.layers.findLastMovable() != null)
            {
                markView.layers.remove(markView.layers.findLastMovable());
                markView.layers.hasMovable = false;
            }
        }
        markView.layers.reset();
        markView.layers.add(tool);
        if (tool.getType() == 1)
        {
        	MeasureItem mi = (MeasureItem) tool;
            // Measures draw at the renderer's display scale, so they line up with the image.
            float displayScalingFactor = view.getScale();
            mi.setScale(displayScalingFactor);
            ConfigData pwConfig = (ConfigData) scanConfig.config.attributes.get("pw_data");
            // This local pixelScale holds pwConfig.mode, not motionView.scale;
            // normalizationFactor is the value motionView.scale gets in applyConfig.
            float pixelScale = pwConfig.mode;
            float threshold = pwConfig.threshold * 1e6f;
            float beta = pwConfig.length / 180.0f;
            float ang = threshold * 4.0f * (float) Math.cos((float) (beta * Math.PI));
            float normalizationFactor = pixelScale * 154000 / ang;
            // height / 2 is integer division, so a 601 px motion view counts as 300 px when scaleY
            // is derived.
            mi.scaleY = normalizationFactor / (motionView.getHeight() / 2);
            // Worked example: width 1160, capacity 1000 and mode 2 give 1000 / (1000 / 0.25) =
            // 1000 / 4000 = 0.25 (mode / 8 columns per second, as the motion view's time ticks).
            mi.scaleX = (motionView.getWidth() - 160)
                    / (PacketCache.instance.capacity / (pixelScale * 0.125f));
            // The motion view's baseline index caps how many points the measure takes.
            mi.maxPoints = motionView.getBaseLineIndex();
            // A closed measure becomes the one being built by the next touches and uses icon 4 in
            // both states. An open measure uses its own markIcon with a selected variant.
            if (mi.isClosed())
            {
                markView.firstOverlay = mi;
                Bitmap normalIcon = USMarkView.getBitmap(4, false);
                Bitmap selectedIcon = USMarkView.getBitmap(4, false);
                markView.firstOverlay.setIcons(normalIcon, selectedIcon);
            }
            else
            {
                Bitmap normalIcon = USMarkView.getBitmap(mi.markIcon, false);
                Bitmap selectedIcon = USMarkView.getBitmap(mi.markIcon, true);
                mi.setIcons(normalIcon, selectedIcon);
            }
            // No earlier measure stays selected once a new tool is added.
            markView.secondOverlay = null;
        }
        else if (tool.getType() == 2)
        {
            // The annotation waits in firstHandle, selected but without bounds, until the next
            // touch-down places it.
            markView.firstHandle = (Annotation) tool;
            markView.firstHandle.selected = true;
            markView.secondHandle = null;
        }
        markView.invalidate();
        markView.setClickable(true);
        // A new listener replaces the old one on each onFrame call. All state it uses is read from
        // markView at touch time.
        markView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final USMarkView markView = PwViewer.this.markView;
                // Every touch hides the soft keyboard of the annotation field.
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                float focusX = event.getX();
                float focusY = event.getY();
                PointF pt = new PointF(focusX, focusY);

                /* touch point shifted up and left by the touch margin */
                PointF trailPoint = new PointF(
                        (float) (event.getX() - 0.7 * touchMargin),
                        (float) (event.getY() - 0.7 * touchMargin));
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        Message msg = new Message();
                        int[] location = new int[2];
                        rootView.getLocationOnScreen(location);
                        // Tells the handler which half of sharedContainer this viewer's screen x
                        // lies in, using one of two message codes.
                        msg.what = location[0] > sharedContainer.getWidth() / 2 ? 8197 : 8196;
                        handler.sendMessage(msg);
                        float touchY = event.getY();
                        // The first touch places a new annotation, clamped so the edit field fits.
                        // For example, a 1080×720 root with a 300×60 field turns a touch at (900,
                        // 700) into (700, 660). Once bounds exist, the annotation moves from
                        // firstHandle to secondHandle for editing.
                        if (markView.firstHandle != null && !markView.firstHandle.hasBounds())
                        {
                            touchY = (float) (touchY > rootView.getHeight()
                                    - inputField.getHeight() ? rootView.getHeight()
                                            - inputField.getHeight()
                                            : touchY);
                            focusX = focusX > rootView.getWidth() - inputField.getWidth() - 80 ? rootView
                                    .getWidth() - inputField.getWidth() - 80
                                    : focusX;
                            HitRect bounds = new HitRect(focusX, touchY,
                                    inputField.getWidth(), 50);
                            markView.firstHandle.bounds = bounds;
                            markView.invalidate();
                            if (markView.firstHandle.hasBounds())
                            {
                                markView.secondHandle = markView.firstHandle;
                                markView.firstHandle = null;
                            }
                        }
                        else
                        {
                            // While a measure is being built, a closed one takes the raw finger
                            // point. An open one takes the offset point only inside the band. When
                            // that point completes it, creation ends and a hit test selects it.
                            if (markView.firstOverlay != null
                                    && !markView.firstOverlay.isComplete())
                            {
                                if (markView.firstOverlay.isClosed())
                                {
                                    markView.firstOverlay.addPoint(pt);
                                }
                                else
                                {
                                    // only touches inside the trace area, which starts at
                                    // 0.6 of the view height, add points
                                    if (event.getY() > rootView.getHeight() * 0.6f + touchMargin * 0.7f
                                            && event.getY() < rootView.getHeight() + touchMargin * 0.7f)
                                    {
                                        markView.firstOverlay.addPoint(trailPoint);
                                        markView.invalidate();
                                        if (markView.firstOverlay.isComplete())
                                        {
                                            markView.firstOverlay = null;
                                        }
                                        MeasureTool tool = markView.layers.hitTest(trailPoint);
                                        if (tool != null && tool.getType() == 1)
                                        {
                                            markView.secondOverlay = (MeasureItem) tool;
                                        }
                                    }
                                }

                            }
                            else
                            {
                                // With no measure being built, a touch selects what it hits. A
                                // miss deselects and saves any open annotation. A hit annotation
                                // first saves the current one, so its text is kept, then becomes
                                // the edited one.
                                markView.layers.reset();
                                markView.secondOverlay = null;
                                MeasureTool tool = markView.layers.hitTest(pt);
                                if (tool == null)
                                {
                                    markView.secondOverlay = null;
                                    commitAnnotation();
                                }
                                else if (tool.getType() == 1)
                                {
                                    markView.secondOverlay = (MeasureItem) tool;
                                }
                                else if (tool.getType() == 2)
                                {
                                    commitAnnotation();
                                    markView.secondHandle = (Annotation) tool;
                                }
                            }
                        }

                        // The action button sits 80 px inside the right edge and 10 px below the
                        // top of a selected measure, or at an annotation's top-right. It is hidden
                        // when neither is selected.
                        MeasureItem item = markView.secondOverlay;
                        if (item != null)
                        {
                            if (item.isSelected())
                            {
                                actionButton.setX(markView.secondOverlay.getHitArea().left
                                        + markView.secondOverlay.getHitArea().width - 80);
                                actionButton.setY(markView.secondOverlay.getHitArea().top + 10);
                                actionButton.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            Annotation selection = markView.secondHandle;
                            if (selection == null)
                            {
                                actionButton.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                actionButton
                                .setX(selection.bounds.left + selection.bounds.width);
                                actionButton.setY(markView.secondHandle.bounds.top);
                                actionButton.setVisibility(View.VISIBLE);
                            }
                        }

                        markView.invalidate();
                        // This listener returns false, so the view's own onTouchEvent decides
                        // whether the MOVE and UP of this gesture still arrive here; that is why
                        // clickability is set on touch-down. With nothing selected, the overlay
                        // stops being clickable unless a measure is still being built, or a closed
                        // one is built but not finished.
                        if (markView.secondOverlay == null)
                        {
                            setButtonsVisible(false);
                            if (markView.firstOverlay != null)
                            {
                                if (markView.firstOverlay.isClosed())
                                {
                                    if (((PolyMark) markView.firstOverlay).finished)
                                    {
                                        markView.setClickable(false);
                                    }
                                }
                            }
                            else
                            {
                                markView.setClickable(false);
                            }
                        }
                        else
                        {

                            markView.setClickable(true);
                            if (markView.secondOverlay.getHandle() != null)
                            {

                                setButtonsVisible(true);
                            }
                        }
                        // The edit field is laid over the annotation's bounds and shows its text,
                        // or the hint when the text is null or empty.
                        if (markView.secondHandle != null)
                        {
                            Annotation selection = markView.secondHandle;
                            HitRect bounds = selection.bounds;
                            inputField.setX((float) bounds.left);
                            inputField.setY((float) bounds.top);
                            inputField.setWidth((int) bounds.width);
                            String text = selection.text;
                            if (text != null)
                            {
                                if (text.length() > 0)
                                {
                                    inputField.setText(text);
                                }
                                else
                                {
                                    inputField.setHint("Annotate");
                                }
                            }
                            else
                            {
                                inputField.setHint("Annotate");
                            }
                            inputField.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging moves the selected measure's handle to the offset finger point
                        // only inside the band. For example, a root height of 1000 and a margin of
                        // 100 give 670 < y < 1060. Outside the band the handle stays where it was.
                        MeasureItem selectedItem = markView.secondOverlay;
                        if (selectedItem != null && selectedItem.getHandle() != null)
                        {
                            touchY = event.getY();
                            if (touchY > rootView.getHeight() * 0.6f + touchMargin * 0.7f
                                    && touchY < rootView.getHeight() + touchMargin * 0.7f - 10
                                    && event.getX() > 0 + touchMargin * 0.7f && event.getX() < rootView.getWidth())
                            {
                                markView.secondOverlay.getHandle().x = (float) (event.getX()
                                        - touchMargin * 0.7);
                                markView.secondOverlay.getHandle().y = (float) (event.getY()
                                        - touchMargin * 0.7);
                                markView.invalidate();
                            }
                            // Builds a magnifier on each move: it captures controlLayout, crops
                            // around the point shifted a further 0.25 margin, enlarges the crop
                            // and shows it as the item's icon until the finger lifts.
                            if (MyApplication.isReady)
                            {
                                Bitmap bitmap = BitmapUtils.captureView(controlLayout);
                                bitmap = BitmapUtils.cropAround(bitmap,
                                        event.getX() - touchMargin * 0.7f - touchMargin * 0.25f, event.getY()
                                                - touchMargin * 0.7f - touchMargin * 0.25f);
                                bitmap = BitmapUtils.enlarge(bitmap);
                                markView.secondOverlay.icon = bitmap;
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        touchY = event.getY();
                        if (touchY < rootView.getHeight() * 0.6f + touchMargin * 0.7f
                                || touchY > rootView.getHeight() + touchMargin * 0.7f)
                        {
                        	// 如果位于非编辑区域在抬起来，根本不做处理

                        }
                        else
                        {
                            // 抬起来也要注意的地方，就是最后一个点要归位。
                            if (markView.firstOverlay != null && markView.firstOverlay.isClosed())
                            {
                                // The last point of a closed measure is the raw lift position, and
                                // marking it finished lets the next touch-down release
                                // clickability.
                                PointF action_point = new PointF(event.getX(), event.getY());
                                markView.firstOverlay.addPoint(action_point);
                                ((PolyMark) markView.firstOverlay).finished = true;
                                markView.firstOverlay = null;
                            }

                            if (markView.secondOverlay != null)
                            {
                                markView.secondOverlay.icon = null;
                                markView.invalidate();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Group items get a default box at the top-right, 180 dip wide and 10 dip down, 70 or 45 dip
     * tall depending on isVisible. For example, dipScale 2 and a width of 1080 give left 720, top
     * 20 and a size of 360×140 or 360×90.
     */
    @Override
    public void onSettingsChanged(MeasureSet layers)
    {
        float viewWidth = markView.getWidth();
        markView.getHeight();
        float buttonWidth = MyApplication.dipScale * 180;
        float buttonHeight = MyApplication.dipScale * (isVisible ? 70 : 45);
        GroupItem.defaultBounds = new HitRect(viewWidth - buttonWidth, MyApplication.dipScale * 10,
                buttonWidth, buttonHeight);
        // Swapping the layer set drops any selection controls, so the arrows and action button are
        // hidden.
        markView.setLayers(layers);
        setButtonsVisible(false);
        actionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies the field's text, size and text size into the edited annotation. It changes its
     * existing bounds in place, so left and top stay where they were placed and the height of 50
     * becomes the field height. It then ends editing and hides the field and action button, and
     * does nothing when no annotation is being edited.
     */
    public void commitAnnotation()
    {
        if (markView.secondHandle != null)
        {
            String text = inputField.getText().toString();
            markView.secondHandle.text = text;
            int width = inputField.getWidth();
            int height = inputField.getHeight();
            Annotation annotation = markView.secondHandle;
            HitRect bounds = annotation.bounds;
            bounds.width = width;
            bounds.height = height;
            annotation.bounds = bounds;
            float textSize = inputField.getTextSize();
            markView.secondHandle.textSize = textSize;
            markView.secondHandle = null;
            inputField.setText("");
            inputField.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ticks at most ten times, 100 ms apart, and stops early once running is false. running is
     * volatile so a flag set from the UI thread is seen. An exception from sleep is printed and
     * the loop goes on.
     */
    public class CountdownThread extends Thread {
        public boolean countUp = false;
        public volatile boolean running = true;

        @Override
        public void run()
        {
            int counter = 0;
            while (running && counter < 10)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                counter++;
                if (running)
                {
                    Message msg = new Message();
                    msg.what = 20004;
                    // The tick value counts up as 1 to 10, or down as 9 to 0; for example, the
                    // third tick gives 3 or 7.
                    msg.obj = countUp ? counter : 10 - counter;
                }
            }
        }
    }

    /**
     * Holds the latest thread so the next toggle can stop it.
     */
    public CountdownThread countdown = null;

	/**
	 * Set in initViews. 0.7 of it is both the finger offset and the margin of the touch band.
	 */
	public float touchMargin;


	/**
	 * Each toggle flags the previous thread to stop, and it exits after its current sleep. A fresh
	 * thread then starts, counting up when frozen and down otherwise.
	 */
	@Override
    public void onControlsToggled(boolean frozen)
    {
        if (frozen)
        {
            if (countdown != null) {
                countdown.running = false;
            }
            countdown = new CountdownThread();
            countdown.countUp = true;
            countdown.start();
        }
        else
        {
            if (countdown != null) {
                countdown.running = false;
            }
            countdown = new CountdownThread();
            countdown.start();
        }
    }

    @Override
    public void onClick(View v)
    {
        MeasureItem.Handle handle;
        // The pw_ and pw_ex_ ids share handlers. Cases that break redraw the overlay below; cases
        // that return skip the redraw.
        switch (v.getId())
        {
            case R.id.pw_btn_up:
            case R.id.pw_ex_btn_up:
                if (markView.secondOverlay != null)
                {
                    handle = markView.secondOverlay.getHandle();
                    if (handle != null)
                    {
                        // Each press moves the handle by 2 px. Up has no bound, down stops at 60
                        // px above the bottom, left stops at x 10, and right stops 200 px from the
                        // right edge. For example, y at height − 61 moves once to height − 59,
                        // then stops.
                        handle.y -= 2;
                        break;
                    }
                }
                return;
            case R.id.pw_btn_down:
            case R.id.pw_ex_btn_down:
                if (markView.secondOverlay != null
                        && markView.secondOverlay.getHandle().y < markView.getHeight() - 60)
                {
                    handle = markView.secondOverlay.getHandle();
                    if (handle != null)
                    {
                        handle.y += 2;
                        break;
                    }
                }
                return;
            case R.id.pw_btn_left:
            case R.id.pw_ex_btn_left:
                if (markView.secondOverlay != null
                        && markView.secondOverlay.getHandle().x > 10)
                {
                    handle = markView.secondOverlay.getHandle();
                    if (handle != null)
                    {
                        handle.x -= 2;
                        break;
                    }
                }
                return;
            case R.id.pw_btn_right:
            case R.id.pw_ex_btn_right:
                if (markView.secondOverlay != null
                        && markView.secondOverlay.getHandle().x < markView.getWidth() - 200)
                {
                    handle = markView.secondOverlay.getHandle();
                    if (handle != null)
                    {
                        handle.x += 2;
                        break;
                    }
                }
                return;
            case R.id.pw_btn_sure:
            case R.id.pw_ex_btn_sure:
                if (markView.secondOverlay != null)
                {
	                // Confirming resets the measure and drops the selection, which hides the
	                // arrows.
	                markView.secondOverlay.reset();
	                markView.secondOverlay = null;
                    setButtonsVisible(false);
                    break;
                }
                return;
            case R.id.pw_clean:
            case R.id.pw_ex_clean:
                if (markView.secondOverlay != null)
                {
                    // Removing a selected measure redraws here and returns, so an open annotation
                    // stays untouched.
                    markView.layers.remove(markView.secondOverlay);
                    markView.secondOverlay = null;
                    actionButton.setVisibility(View.INVISIBLE);
                    markView.invalidate();
                    fiveButtonsLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                if (markView.secondHandle != null)
                {
                    // The annotation leaves the layers before commitAnnotation clears the field
                    // and editing state.
                    markView.layers.remove(markView.secondHandle);
                    actionButton.setVisibility(View.INVISIBLE);
                    commitAnnotation();
                    break;
                }
                return;
            default:
                return;
        }
        markView.invalidate();

    }

    /**
     * The arrow panel and the depth text are never shown at once. Hiding also hides the outer
     * buttons, and showing does not bring them back.
     */
    public void setButtonsVisible(boolean visible)
    {
        if (visible)
        {
            fiveButtonsLayout.setVisibility(View.VISIBLE);
            depthText.setVisibility(View.INVISIBLE);
        }
        else
        {
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
            depthText.setVisibility(View.VISIBLE);
            outLeftButton.setVisibility(View.INVISIBLE);
            outRightButton.setVisibility(View.INVISIBLE);
        }
    }

	@Override
	public void setMode(int mode)
	{
			super.setMode(mode);
			// Mode 1 sends touches to lineView. In any other mode lineView stops being clickable
			// and markView is left as it was.
			if(mode==1)
			{
			// 如果是pw模式下需要将Mark设置为false，lineViewSettingisClickable
			markView.setClickable(false);
			lineView.setClickable(true);
			}
					else
					{
					// 如果不是模式下lineView设置为false
					lineView.setClickable(false);
					}
	}
	
}
