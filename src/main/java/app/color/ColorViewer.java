/*
 * Shows a Doppler overlay on top of the base ultrasound image. It draws either a colour (velocity)
 * or power image, plus a colour bar that has ± velocity labels in colour mode. getInstance keeps
 * one viewer per layout key, and initViews inflates the layout and wires the views, buttons, touch
 * and keyboard. applyConfig takes each SessionState, rebuilds the FrameBuilder result only when a
 * new RequestContext object arrives, then places the overlay from the box's first/last line and
 * sample, rotated by the steer angle. While the probe is live, the touch listener drags, resizes
 * or steers the colour box by writing the quadrangle values in the static DeviceSettings, which
 * later configs read back.
 */
package app.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavan.wirelesskus.MyApplication;
import com.valdavan.wirelesskus.USImageButton;
import com.valdavan.wirelesskus.view.USColorView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.measurekit.USMarkView;

import app.payload.BData;
import app.payload.BitmapCodec;
import app.payload.ColorCalculator;
import app.payload.ColorMap;
import app.payload.FrameBuilder;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;
import app.ui.helpers.ViewUtils;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @classname：ColorViewer
 * @function： 多普勒功能实现类
 */

public class ColorViewer extends GeneralEnhanceViewer {

    /**
     * Viewers cached by layout key. The map is created lazily in getInstance and is static, so the
     * same instance comes back on every later call with that key.
     */
    public static Map<String, ColorViewer> instances4;

    /**
     * Synchronized so the lazy creation of the map and of each entry cannot race. Single view
     * picks its key from DeviceSettings.frozen at call time, so the frozen and live screens get
     * separate instances.
     */
    public static synchronized ColorViewer getInstance(Activity activity, boolean doubleView, boolean first) {
        if (instances4 == null) {
            instances4 = new HashMap<String, ColorViewer>();
        }
        String key;

        // Example: doubleView true and first false give the key "GENERAL_VIEW_DOUBLE_DSCOR_2".
        // Both double-view keys still build their viewer with the tag "GENERAL_VIEW_DOUBLE_DSCOR".
        if (doubleView)
            if (first)
                key = "GENERAL_VIEW_DOUBLE_DSCOR_1";
            else
                key = "GENERAL_VIEW_DOUBLE_DSCOR_2";
        else {
            if (DeviceSettings.frozen)
                key = "GENERAL_VIEW_DSCOR_FULL";
            else
                key = "GENERAL_VIEW_DSCOR";
        }

        // On a miss the new viewer is stored under the full key, so the two double-view panes stay
        // distinct objects.
        ColorViewer viewer = instances4.get(key);
        if (viewer == null) {
            String mKey = key;
            // Only the tag passed to the constructor drops the _1/_2 suffix; the map key keeps it.
            if (mKey.startsWith("GENERAL_VIEW_DOUBLE_DSCOR")) {
                mKey = "GENERAL_VIEW_DOUBLE_DSCOR";
            }
            viewer = new ColorViewer(activity, mKey, doubleView);
            instances4.put(key, viewer);
        }
        return viewer;
    }

    // 多普勒图显示坐标值-----------start---------------------

    public ImageView colorBar;
    /**
     * Labels at the ends of the colour bar. They show +mid and -mid in colour mode and are hidden
     * in power mode.
     */
    public TextView topLabel, bottomLabel;
    /**
     * Last box edges in data coordinates (first/last line across, first/last sample down). They
     * are overwritten by each colour or power applyConfig.
     */
    public float left, right, top, bottom;

    // 多普勒图显示坐标值-----------end---------------------

    @Override
    public void applyFrameSettings(RequestContext frame) {
        // Pushes the depth and current scale to the scale ruler, then its markers. If both colour
        // and power data are present, both setData calls run and the power coefficients go last.
        ViewportRenderer render = view;

        // Expects "b_data" to be present; a missing entry leaves basic null and basic.depth then
        // throws.
        BData basic = (BData) frame.attributes.get("b_data");
        scaleView.setDepth(basic.depth);
        scaleView.setScale(render.getScale());

        FrameData2 colorData = (FrameData2) frame.attributes.get("color_data");
        PowerData powData = (PowerData) frame.attributes.get("power_data");

        if (colorData != null) {
            // 0xff009966 is an opaque ARGB colour; the colour and power markers use the same one.
            scaleView.setData(colorData.focusDepths, 0xff009966);
        }
        if (powData != null) {
            scaleView.setData(powData.coefficients, 0xff009966);
        }
    }

   
    @Override
    public void applyConfig(SessionState config) {
        // super runs first, so the base image updates even when the early returns below skip the
        // Doppler overlay.
        super.applyConfig(config);

        ImageView imageView = this.imageView;
        if (imageView == null)
            return;

        // The method returns before measurement, before scanConfig is stored, so a config passed
        // while the view has zero width is not kept.
        if (imageView.getWidth() == 0)
            return;
        this.scanConfig = config;

        // Colour data is checked before power data, so a config carrying both is drawn as colour
        // Doppler.
        RequestContext desk = config.config;

        if (desk.attributes.containsKey("color_data")) { // 彩色多普勒 模式

            //彩色多普勒factory采集数据
            {
                BData basic = (BData) desk.attributes.get("b_data");
                FrameData2 color = (FrameData2) desk.attributes.get("color_data");

                USColorView colorView = this.colorView;
                ViewportRenderer render = this.view;
                RequestContext frame = desk;

                // Reference comparison: fetch then encode run only for a new frame object, in that
                // order. Repeat calls with the same frame reuse the cached result and only refresh
                // the offsets below.
                if (render.frame != frame) {
                    render.frame = frame;
                    FrameBuilder.getInstance().fetch(frame);
                    FrameBuilder.getInstance().encode(frame);
                }
                ColorCalculator data = FrameBuilder.getInstance().result;

                // Offsets are applied on every call, so panning moves the overlay without
                // re-encoding the frame.
                data.setOffsetX(render.offsetX);
                data.setOffsetY(render.offsetY);

                // The shared codec singleton gets the current colour and palette tables just
                // before encodeColor uses them.
                int[][] colorTable = ColorMap.getInstance().colorTable;
                int[][] paletteTable = ColorMap.getInstance().paletteTable;
                BitmapCodec codec = BitmapCodec.getInstance();
                codec.colorTable = colorTable;
                codec.paletteTable = paletteTable;

                // The same zoom is passed for both axes, so the overlay scales uniformly with the
                // base image.
                colorView.setImage(
                        BitmapCodec.getInstance().encodeColor(data.getColorIndex()),
                        render.getZoom(),
                        render.getZoom()
                );

                // 多普勒图显示坐标值-----------start---------------------

                topLabel.setVisibility(View.VISIBLE);
                bottomLabel.setVisibility(View.VISIBLE);
                // Stretches the colour bar 15× in width and 1.5× in height; createBitmap's final
                // true turns on bilinear filtering while scaling.
                Matrix matrix = new Matrix();
                matrix.postScale(15, 1.5f);
                Bitmap background = render.colorBar(false);
                Bitmap resizedBitmap = Bitmap.createBitmap(background, 0, 0,
                        background.getWidth(), background.getHeight(),
                        matrix, true);
                colorBar.setImageBitmap(resizedBitmap);

                FrameData2 defaultData = (FrameData2) desk.attributes.get("color_data");
                // mid = prf·154000 / (frequency·1e6·4·cos(π/3)) / 2. Example: prf 4000, frequency
                // 5 gives 616000000 / 10000000 = 61.6, halved to 30.8, so the labels read "30.8"
                // and "-30.8". This is float division, so a zero frequency yields Infinity instead
                // of throwing.
                float mid = defaultData.prf * 154000.0f / (defaultData.frequency * 1e6f * 4 * (float) Math.cos(1.0471976f)) / 2;
                // "##0.0" always prints one decimal and at least one integer digit.
                DecimalFormat df = new DecimalFormat("##0.0");
                topLabel.setText(ViewUtils.newBuilder("").append(df.format(mid)) .toString());
                bottomLabel.setText(ViewUtils.newBuilder("").append(df.format(-mid)) .toString());
                left=defaultData.firstLine;
                right=defaultData.lastLine;
                top=defaultData.firstSample;
                bottom=defaultData.lastSample;
                // The four corners of the box are built from the data edges and rotated by the
                // steer angle; the (int) cast truncates a fractional angle toward zero.
                PointF topLeft = new PointF(left, top);
                PointF topRight = new PointF(right, top);
                PointF bottomLeft   = new PointF(left, bottom);
                PointF bottomRight  = new PointF(right, bottom);
                float angle = defaultData.steerAngle;
                topLeft=view.rotatePointBy(topLeft, (int)angle);
                topRight=view.rotatePointBy(topRight, (int)angle);
                bottomLeft=view.rotatePointBy(bottomLeft, (int)angle);
                bottomRight=view.rotatePointBy(bottomRight, (int)angle);
                // High range draws the corners as a free quadrilateral; otherwise they form a
                // sector. The sector needs the page offset set on the view before setSectorPoints
                // is called.
                if (DeviceSettings.isHighRange()) {
                    colorView.setQuadPoints(topLeft, topRight, bottomLeft, bottomRight);
                } else {
                    PointF offset = view.getPageOffset();
                    colorView.pageOffset = offset;

                    colorView.setSectorPoints(topLeft, topRight, bottomLeft, bottomRight, false);
                }
                // 多普勒图显示坐标值-----------end---------------------
            }
        }else if (desk.attributes.containsKey("power_data")) { // 能量多普勒 模式
            //能量多普勒factory采集数据
            {
                BData basic = (BData) desk.attributes.get("b_data");
                PowerData powerData = (PowerData) desk.attributes.get("power_data");
                // Zoom is read before the frame check; it is the same value the colour branch
                // passes to setImage.
                float scale = view.getZoom();

                USColorView colorView = this.colorView;
                ViewportRenderer render = this.view;
                RequestContext frame = desk;

                if (render.frame != frame)
                {
                    render.frame = frame;
                    FrameBuilder.getInstance().fetch(frame);
                    FrameBuilder.getInstance().encode(frame);
                }
                // The power index is taken from the same FrameBuilder result as the colour branch,
                // with the same offset refresh.
                ColorCalculator data = FrameBuilder.instance.result;

                data.setOffsetX(render.offsetX);
                data.setOffsetY(render.offsetY);

                colorView.setImage(
                        BitmapCodec.getInstance().encodePower(data.getPowerIndex()),
                        scale,
                        scale
                );

                // 多普勒图显示坐标值-----------start---------------------

                topLabel.setVisibility(View.INVISIBLE);
                // Power mode shows no symmetric velocity labels. Its colour bar comes from
                // powerBar instead of colorBar.
                bottomLabel.setVisibility(View.INVISIBLE);
                Matrix matrix = new Matrix();
                matrix.postScale(15, 1.5f);
                // powerBar goes through the same 15× by 1.5× stretch as the colour bar and
                // replaces it in the same ImageView.
                Bitmap background = render.powerBar();
                Bitmap resizedBitmap = Bitmap.createBitmap(background, 0, 0,
                        background.getWidth(), background.getHeight(),
                        matrix, true);
                colorBar.setImageBitmap(resizedBitmap);

                // Box edges come from the power data's lines and samples, and the corners are
                // rotated just as in colour mode.
                left=powerData.firstLine;
                right=powerData.lastLine;
                top=powerData.firstSample;
                bottom=powerData.lastSample;
                float angle = powerData.steerAngle;
                PointF topLeft = new PointF(left, top);
                PointF topRight = new PointF(right, top);
                PointF bottomLeft = new PointF(left, bottom);
                PointF bottomRight = new PointF(right, bottom);
                topLeft=view.rotatePointBy(topLeft, (int) angle);
                topRight=view.rotatePointBy(topRight, (int) angle);
                bottomLeft=view.rotatePointBy(bottomLeft, (int) angle);
                bottomRight=view.rotatePointBy(bottomRight, (int) angle);

                // The same quad-or-sector choice as colour mode, keyed on
                // DeviceSettings.isHighRange at call time.
                if (DeviceSettings.isHighRange()) {
                    colorView.setQuadPoints(topLeft, topRight, bottomLeft, bottomRight);
                } else {
                    PointF offset = view.getPageOffset();
                    colorView.pageOffset = offset;

                    colorView.setSectorPoints(topLeft, topRight, bottomLeft, bottomRight, false);
                }
            }

        }
    }

    //小手调起
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupTouch() {
        // Installs the colour-box touch handling. A touch-down picks one of three gestures: resize
        // near the box's lower-left handle, steer near the high-range handle, or else drag. Each
        // MOVE is computed from the values saved at touch-down rather than step by step.
        colorView.setClickable(true);
        //调起手势管理器返回手势事件
        gestureDetector = new GestureDetector(activity, new GeneralViewer.GestureListener());

        // Per-gesture state. touchX/Y is the anchor point on screen, and the saved fields are the
        // DeviceSettings quadrangle values taken at that anchor. The left/top getters feed
        // setQuadrangleRange, while height and height+width feed setQuadrangleSpan.
        colorView.setOnTouchListener(new View.OnTouchListener() {
            public float touchX, touchY;
            public int savedLeft, savedTop, savedHeight, savedWidth;
            public int pointerCount = 0;
            public boolean moving = false;
            public boolean resizing;
            public boolean steering;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While frozen, touches go only to the gesture detector; the colour box is edited
                // on the live probe.
                if (!DeviceSettings.isLive()) {
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs. In live mode the gesture detector is never fed.
                    gestureDetector.onTouchEvent(event);
                    return false;
                }

                int action = event.getAction();

                // ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger triggers them.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        // Sends 8196, or 8197 when this viewer's root starts past the middle of
                        // sharedContainer. This tells the handler which half of the screen was
                        // touched.
                        Message msg = new Message();
                        int[] position = new int[2];
                        rootView.getLocationOnScreen(position);
                        msg.what = 8196;
                        if (position[0] > sharedContainer.getWidth() / 2)
                            msg.what = 8197;
                        handler.sendMessage(msg);

                        // Snapshot of the box at touch-down. Every MOVE offsets from these values,
                        // so rounding never builds up.
                        savedLeft = DeviceSettings.getQuadrangleLeft();
                        savedTop = DeviceSettings.getQuadrangleTop();
                        savedHeight = DeviceSettings.getQuadrangleHeight();
                        savedWidth = DeviceSettings.getQuadrangleWidth();
                        touchX = event.getX();
                        touchY = event.getY();

                        pointerCount = 1;
                        moving = true;

                        // The focus position is used as the rotation angle, so the handle tests
                        // below work in the same rotated space as the drawn box.
                        int angle = DeviceSettings.getFocusPosition();

                        // The resize handle is at (savedLeft, savedHeight + savedWidth). A touch
                        // within 5·mmScale of it after rotation starts a resize; for example,
                        // mmScale 10 gives a 50-pixel radius.
                        PointF start = new PointF(savedLeft, savedHeight + savedWidth);
                        PointF rotated = view.rotatePointBy(start, angle);

                        {
                            float dx = rotated.x - touchX;
                            float dy = rotated.y - touchY;
                            double dist = Math.sqrt(dy * dy + dx * dx);
                            if (dist < (5 * MyApplication.mmScale))
                                resizing = true;
                            else
                                resizing = false;
                        }

                        // Steering is possible only in high range. Outside it the flag is cleared
                        // so a stale value from an earlier gesture cannot carry over.
                        if (DeviceSettings.isHighRange()) {

                            {
                                // Handle centre x is (savedLeft + savedTop) / 2 in integer
                                // division; y is the same as the resize handle. The test then
                                // shifts the touch 3·mmScale above it and allows a 5·mmScale
                                // radius.
                                PointF sCenter = new PointF((savedLeft + savedTop) / 2, savedHeight + savedWidth);
                                PointF rotatedsCenter = view.rotatePointBy(sCenter, angle);

                                steering = Math.sqrt(
                                        Math.pow(rotatedsCenter.x - touchX, 2.0) +
                                                Math.pow(3 * MyApplication.mmScale + rotatedsCenter.y - touchY, 2.0)
                                ) < (5 * MyApplication.mmScale);
                            }
                        } else {
                            steering = false;
                        }

                        break;

                    // A second finger re-anchors on pointer 0, takes a fresh snapshot, and stops
                    // dragging, so a pinch does not move the box.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        ++pointerCount;

                        touchX = event.getX(0);
                        touchY = event.getY(0);

                        savedLeft = DeviceSettings.getQuadrangleLeft();
                        savedTop = DeviceSettings.getQuadrangleTop();
                        savedHeight = DeviceSettings.getQuadrangleHeight();
                        savedWidth = DeviceSettings.getQuadrangleWidth();

                        {
                            float x1 = event.getX(0);
                            float y1 = event.getY(0);
                            float x2 = event.getX(1);
                            float y2 = event.getY(1);
                            Date date3 = new Date();

                            // 两点的距离
                            float distance = (float) Math.sqrt(Math.pow(x1 - x2, 2)
                                    + Math.pow(y1 - y2, 2));
                        }
                        if (pointerCount > 1)
                            moving = false;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // When one finger is left, the anchor moves to the other index: lifting
                        // index 0 keeps index 1, otherwise index 0. The snapshot is taken again so
                        // the next drag starts from the current box.
                        if (--pointerCount == 1) {
                            touchX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                            touchY = event.getY(event.getActionIndex() == 0 ? 1 : 0);

                            savedLeft = DeviceSettings.getQuadrangleLeft();
                            savedTop = DeviceSettings.getQuadrangleTop();
                            savedHeight = DeviceSettings.getQuadrangleHeight();
                            savedWidth = DeviceSettings.getQuadrangleWidth();
                            // Dragging resumes only after about 100 ms, set from a background
                            // thread. Until then MOVE events drag nothing unless resizing or
                            // steering is still set.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    moving = true;
                                }
                            }.start();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Priority is resizing, then steering, then dragging, because a touch-down
                        // can set both flags.
                        if (resizing) {
                            float moveToX = event.getX();
                            float moveToY = event.getY();

                            PointF dragFrom = new PointF(touchX, touchY);
                            // Both points are unprojected into box coordinates, so dx and dy are
                            // in the same units as the DeviceSettings values, truncated toward
                            // zero by the int cast.
                            dragFrom = view.unprojectPoint(dragFrom);

                            PointF dragTo = new PointF(moveToX, moveToY);
                            dragTo = view.unprojectPoint(dragTo);

                            int dx = (int)(dragTo.x - dragFrom.x);
                            int dy = (int)(dragTo.y - dragFrom.y);

                            // Resizing is symmetric: left moves by dx/2 and top by -dx/2. Example:
                            // dx 10 gives savedLeft+5 and savedTop-5.
                            DeviceSettings.setQuadrangleRange(savedLeft + dx / 2, savedTop - dx / 2, true);

                            // The span changes only while savedWidth + dy stays above 20. Example:
                            // height 100, width 40, dy 10 gives span (95, 145); dy -30 leaves the
                            // span unchanged.
                            if (savedWidth + dy > 20) {
                                DeviceSettings.setQuadrangleSpan(
                                        savedHeight - dy / 2,
                                        savedHeight + savedWidth + dy / 2,
                                        true
                                );
                            }

                        } else if (steering) {
                            float moveToX = event.getX();
                            float moveToY = event.getY();

                            double a = moveToX - touchX;
                            double b = moveToY - touchY;
                            double c = Math.sqrt(a * a + b * b);

                            int netAngle = 0;

                            // Only downward drags (positive screen y) steer. acos of a/c then lies
                            // strictly between 0 and π. Up to π/3 gives -7, from π/3 to 2π/3 gives
                            // 0, and beyond that gives 7, with the first matching test winning at
                            // the boundaries. Example: a=10, b=10 gives x=π/4, so -7.
                            if (b > 0) {
                                double cos = a / c;
                                double x = Math.acos(cos);

                                if (0 <= x && x <= Math.PI / 3.0)
                                    netAngle = -7;
                                else if (Math.PI / 3.0 <= x && x <= 2 * Math.PI / 3.0)
                                    netAngle = 0;
                                else if (2 * Math.PI / 3.0 <= x && x < Math.PI)
                                    netAngle = 7;

                                int focusAngle = DeviceSettings.getFocusPosition();

                                // These locals hide the left/right/top/bottom fields and hold the
                                // current DeviceSettings values, not the snapshot.
                                int left = DeviceSettings.getQuadrangleLeft();
                                int right = DeviceSettings.getQuadrangleTop();
                                int top = DeviceSettings.getQuadrangleHeight();
                                int bottom = DeviceSettings.getQuadrangleWidth();

                                // Box centre: midpoint of the range across, and height + width/2
                                // down. It is rotated by the current focus angle, then
                                // re-projected for the new steer angle.
                                PointF offset = new PointF((left + right) / 2.0f, top + bottom / 2.0f);
                                PointF zero = view.rotatePointBy(offset, focusAngle);
                                PointF tweaked = view.projectRotatedPoint(zero, netAngle);

                                // The box is rebuilt around the new centre with its old width and
                                // height. Adding .5 before the int cast rounds half up for
                                // non-negative values.
                                int gain = (int) (tweaked.x - (right - left) / 2.0 + .5);
                                int rate = (int) (tweaked.x + (right - left) / 2.0 + .5);
                                int depth = (int) (tweaked.y - bottom / 2.0 + .5);

                                // -7 maps to mode 1, 7 to mode 2, and 0 to mode 0. The steer mode
                                // is set before the range and span are written.
                                int angleMode = netAngle == -7 ? 1 : (netAngle == 7 ? 2 : 0);
                                DeviceSettings.steerColorBox(angleMode);

                                DeviceSettings.setQuadrangleRange(gain, rate, false);
                                DeviceSettings.setQuadrangleSpan(depth, depth + bottom, false);
                            }

                        } else if (moving) {

                            float moveToX = event.getX();
                            float moveToY = event.getY();

                            PointF dragFrom = new PointF(touchX, touchY);
                            dragFrom = view.unprojectPoint(dragFrom);

                            PointF dragTo = new PointF(moveToX, moveToY);
                            dragTo = view.unprojectPoint(dragTo);

                            int dx = (int)(dragTo.x - dragFrom.x);
                            int dy = (int)(dragTo.y - dragFrom.y);

                            // A plain drag shifts both range ends by dx and both span ends by dy,
                            // so the box keeps its size. Example: dx 12 moves (50, 90) to (62,
                            // 102).
                            DeviceSettings.setQuadrangleRange(savedLeft + dx, savedTop + dx, false);
                            DeviceSettings.setQuadrangleSpan(savedHeight + dy, savedHeight + savedWidth + dy, false);
                        }
                        break;
                }

                return false;
            }
        });
    }

    //初始化多普勒界面View
    @Override
    public void initViews(Activity activity) {
        // Must run before applyConfig, setupTouch or setMode, since they use the views found here.
        this.activity = activity;

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent; the caller is expected to attach rootView to a container.
        View view = inflater.inflate(com.valdavan.uimage.R.layout.color_viewer, null);
        rootView = view;

        imageView = (USImageView) view.findViewById(com.valdavan.uimage.R.id.color_image);
        scaleView = (USScaleView) view.findViewById(com.valdavan.uimage.R.id.color_scale);
        iconView = (ImageView) view.findViewById(com.valdavan.uimage.R.id.color_grayBars);

        colorView = (USColorView) view.findViewById(com.valdavan.uimage.R.id.color_color_image);
        markView = (USMarkView) view.findViewById(com.valdavan.uimage.R.id.color_mark_view);
        statusText = (TextView) view.findViewById(com.valdavan.uimage.R.id.color_live_label);
        depthText = (TextView) view.findViewById(com.valdavan.uimage.R.id.color_count_label);

        // 多普勒图显示坐标值-----------start---------------------
        colorBar = (ImageView) view.findViewById(com.valdavan.uimage.R.id.color_colorbar);
        topLabel = (TextView) view.findViewById(com.valdavan.uimage.R.id.colorbar_top_label);
        bottomLabel = (TextView) view.findViewById(com.valdavan.uimage.R.id.colorbar_bottom_label);
        // 多普勒图显示坐标值-----------end---------------------


        fiveButtonsLayout = (RelativeLayout) view.findViewById(com.valdavan.uimage.R.id.color_fivebuttons_layout);
        upButton = (USImageButton) view.findViewById(com.valdavan.uimage.R.id.color_btn_up);
        leftButton = (USImageButton) view.findViewById(com.valdavan.uimage.R.id.color_btn_left);
        sureButton = (ImageButton) view.findViewById(com.valdavan.uimage.R.id.color_btn_sure);
        rightButton = (USImageButton) view.findViewById(com.valdavan.uimage.R.id.color_btn_right);
        downButton = (USImageButton) view.findViewById(com.valdavan.uimage.R.id.color_btn_down);
        outLeftButton = (USImageButton) view.findViewById(com.valdavan.uimage.R.id.color_btn_out_left);
        outRightButton = (USImageButton) view.findViewById(com.valdavan.uimage.R.id.color_btn_out_right);

        actionButton = (ImageButton) view.findViewById(com.valdavan.uimage.R.id.color_clean);
        inputField = (EditText) view.findViewById(com.valdavan.uimage.R.id.color_annote_editext);

        // dpSize is 10 mm in pixels for this display. It is a static on GeneralViewer, so each
        // initViews call overwrites it for every viewer.
        GeneralViewer.dpSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                10, activity.getResources().getDisplayMetrics());

        // Runs last because setupTouch and the listeners need colorView and the other views found
        // above.
        bindButtons();
        setupTouch();
        installKeyboardListener();
    }

    /**
     * Overlay view for the Doppler image and box. It stays null until initViews runs.
     */
    public USColorView colorView;

    /**
     * tag is the layout key chosen by getInstance, with the _1/_2 suffix already removed for
     * double view.
     */
    public ColorViewer(Activity activity, String tag, boolean doubleView) {
        super(activity,tag, doubleView);
    }

    @Override
    public boolean hasMarker() {
        // Always true, so this viewer reports that it supports markers.
        return true;
    }

    @Override
    public void setMode(int m) {
        // Mode 0 hides the box size and redraws at once. Mode 1 shows it, with no redraw forced
        // here. Other values only reach super.
        super.setMode(m);
        if (m == 0) {
            colorView.setShowSize(false);
            colorView.invalidate();
        } else if (m == 1) {
            colorView.setShowSize(true);
        }
    }
}
