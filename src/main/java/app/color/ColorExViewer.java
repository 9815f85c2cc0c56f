/*
 * Keeps one color/power overlay viewer per screen slot and draws the overlay, its scale bar and
 * its outline on top of the shared image view. getInstance picks or lazily builds the instance for
 * a slot from the dual-view and frozen flags. applyConfig takes each session config once the image
 * view is laid out, reads either color or power frame data from its attributes, and passes images
 * and rotated box corners to colorView. setupTouch turns one-finger drags into moves of the box,
 * or into resizes when the touch starts near the marker, and writes them to DeviceSettings.
 * initViews inflates the layout and must run before the touch and config paths, which use the
 * views it binds.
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

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MyApplication;
import com.valdavan.wirelesskus.USImageButton;
import com.valdavan.wirelesskus.view.USColorView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.measurekit.USMarkView;

import app.payload.BData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ColorExViewer extends GeneralEnhanceViewer {


    /**
     * Velocity limit labels at each end of the color bar; shown only for color data and hidden for
     * power data.
     */
    public TextView mMarkNear;
    public TextView mMarkFar;
    public ImageView mColorBar;

    /**
     * Box corners in line/sample units, copied from the latest color or power frame on each
     * applied config.
     */
    public float qx1;
    public float qy1;
    public float qx2;
    public float qy2;

    public USColorView colorView;

    /**
     * Passed to both colorImage and colorBar, so the overlay and its scale bar are always drawn
     * with the same setting.
     */
    public boolean colorLocked = false;

    /**
     * Cache keyed by slot name; built lazily on first call and never cleared here.
     */
    public static Map<String, ColorExViewer> viewDict;

    /**
     * Synchronized so that concurrent callers create the map and each instance only once. Four
     * keys are possible: two dual-view keys split by firstSync, and two single-view keys split by
     * whether DeviceSettings.frozen is set at call time. Toggling frozen therefore yields a
     * different, separately cached instance rather than changing the existing one.
     */
    public static synchronized ColorExViewer getInstance(Activity activity, boolean enableDynamic, boolean firstSync) {
        if(viewDict == null) {
            viewDict = new HashMap<>();
        }
        String key;
        if(enableDynamic) {
            if(firstSync) {
                key = "GENERAL_VIEW_DOUBLE_DSCOR_1";
            } else {
                key = "GENERAL_VIEW_DOUBLE_DSCOR_2";
            }
        } else {
            if(DeviceSettings.frozen) {
                key = "GENERAL_VIEW_DSCOR_FULL";
            } else {
                key = "GENERAL_VIEW_DSCOR";
            }
        }
        ColorExViewer colorViewer = viewDict.get(key);
        if(colorViewer == null) {
            String type = key;
            // Both dual-view keys are built with the same identifier, so the first and second
            // synced viewers are two instances that share one type.
            if(key.startsWith("GENERAL_VIEW_DOUBLE_DSCOR")) {
                type = "GENERAL_VIEW_DOUBLE_DSCOR";
            }
            colorViewer = new ColorExViewer(activity, type, enableDynamic);
            viewDict.put(key, colorViewer);
        }
        return colorViewer;
    }

    @Override
    public void applyConfig(SessionState config) {
        super.applyConfig(config);
        // imageView is still null until initViews has run.
        if(imageView == null) return;
        // Returning here also skips storing config into scanConfig, so a config that arrives before
        // layout is not kept.
        if(imageView.getWidth() == 0) return; // not laid out yet

        scanConfig = config;
        RequestContext object = config.config;
        // Color data takes precedence; power data is only used when no color data is present.
        if(object.attributes.containsKey("color_data")) {
            BData b_data = (BData) object.attributes.get("b_data");
            FrameData2 color_data = (FrameData2) object.attributes.get("color_data");

            colorView.setImage(view.colorImage(object, colorLocked), view.getZoom(), view.getZoom());

            mMarkNear.setVisibility(View.VISIBLE);
            mMarkFar.setVisibility(View.VISIBLE);

            Matrix matrix = new Matrix();
            // Stretches the bar 15 times in width and 1.5 times in height, so a 4 by 256 bitmap
            // becomes 60 by 384.
            matrix.postScale(15, 1.5f);
            Bitmap temp = view.colorBar(colorLocked);
            Bitmap bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
            mColorBar.setImageBitmap(bitmap);

            FrameData2 data = (FrameData2) object.attributes.get("color_data");
            float prf = data.prf;
            // Converts the frame frequency, given in MHz, to Hz before it is used in the range
            // formula below.
            float length = data.frequency * 1000000.0f;
            DeviceSettings.getTransducerName().startsWith("PA-2C");
            // 1.0471976 rad = 60 degrees
            float range = 154000.0f * prf / (4.0f * length * (float) Math.cos(1.0471976f)) / 2.0f;
            DecimalFormat formatter = new DecimalFormat("##0.0");
            String strPos = new StringBuilder("").append(formatter.format(range)).toString();
            String strNeg = new StringBuilder("").append(formatter.format(-range)).toString();

            mMarkNear.setText(strPos);
            mMarkFar.setText(strNeg);

            qx1 = color_data.firstLine;
            qx2 = color_data.lastLine;
            qy1 = color_data.firstSample;
            qy2 = color_data.lastSample;

            // Corners of the box in data space: top-left, top-right, bottom-left, bottom-right,
            // built from the first and last line and sample.
            PointF _lt = new PointF(qx1, qy1);
            PointF _rt = new PointF(qx2, qy1);
            PointF _lb = new PointF(qx1, qy2);
            PointF _rb = new PointF(qx2, qy2);

            // The steer angle is truncated to an int and used as the rotation argument for each of
            // the four corners.
            int depthIndex = (int)(color_data.steerAngle);
            PointF lt = view.rotatePointBy(_lt, depthIndex);
            PointF rt = view.rotatePointBy(_rt, depthIndex);
            PointF lb = view.rotatePointBy(_lb, depthIndex);
            PointF rb = view.rotatePointBy(_rb, depthIndex);

            // In high range the mapped corners are used directly. Otherwise the view's origin is
            // updated before the corners are passed, so the setSectorPoints call below runs
            // with the current origin in place.
            if(DeviceSettings.isHighRange()) {
                colorView.setQuadPoints(lt, rt, lb, rb);
            } else {
                PointF origin = view.getPageOffset();
                colorView.pageOffset = origin;
                colorView.setSectorPoints(lt, rt, lb, rb, false);
            }
        } else {
            // Same corner mapping as the color branch, but with the power image and bar, and
            // without range labels; a config holding neither attribute leaves the overlay
            // unchanged.
            if(object.attributes.containsKey("power_data")) {
            BData b_data = (BData) object.attributes.get("b_data");
            PowerData data = (PowerData)object.attributes.get("power_data");

            float scale = view.getZoom();
            colorView.setImage(view.powerImage(object), scale, scale);

            mMarkNear.setVisibility(View.INVISIBLE);
            mMarkFar.setVisibility(View.INVISIBLE);

            Matrix matrix = new Matrix();
            matrix.postScale(15, 1.5f);
            Bitmap temp = view.powerBar();
            Bitmap bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
            mColorBar.setImageBitmap(bitmap);

            qx1 = data.firstLine;
            qx2 = data.lastLine;
            qy1 = data.firstSample;
            qy2 = data.lastSample;

            int depthIndex = (int)data.steerAngle;
            PointF _lt = new PointF(qx1, qy1);
            PointF _rt = new PointF(qx2, qy1);
            PointF _lb = new PointF(qx1, qy2);
            PointF _rb = new PointF(qx2, qy2);

            PointF lt = view.rotatePointBy(_lt, depthIndex);
            PointF rt = view.rotatePointBy(_rt, depthIndex);
            PointF lb = view.rotatePointBy(_lb, depthIndex);
            PointF rb = view.rotatePointBy(_rb, depthIndex);

            if(DeviceSettings.isHighRange()) {
                colorView.setQuadPoints(lt, rt, lb, rb);
            } else {
                PointF origin = view.getPageOffset();
                colorView.pageOffset = origin;
                colorView.setSectorPoints(lt, rt, lb, rb, false);
            }

            }
        }
    }

    /**
     * Construction goes through the superclass; callers are expected to use getInstance so that
     * each slot keeps a single instance.
     */
    public ColorExViewer(Activity activity, String identifier, boolean enableEventMonitor) {
        super(activity, identifier, enableEventMonitor);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupTouch() {
        // Touches are handled on the overlay view, which lies above the image, rather than on the
        // image view itself.
        colorView.setClickable(true);
        gestureDetector = new GestureDetector(activity, new GeneralViewer.GestureListener());
        colorView.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state lives in the listener: the touch and box baseline taken at down,
            // and whether the gesture started near the marker.
            boolean holdReady = false;
            int pointerCount = 0;
            float initialX;
            float initialY;
            int initialQuadLeft;
            int initialQuadTop;
            int initialQuadHeight;
            int initialQuadWidth;
            boolean nearMarker;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When not live, touches go only to the gesture detector and the box cannot be
                // moved or resized.
                if(!DeviceSettings.isLive()) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        Message msg = new Message();
                        int[] location = new int[2];
                        rootView.getLocationOnScreen(location);
                        // Sends 8197 when this viewer's root lies past the middle of the shared
                        // container and 8196 otherwise, so the handler can tell which side was
                        // touched.
                        msg.what = (location[0] > ScanController.sharedContainer.getWidth()/2 ? 8197 : 8196);
                        handler.sendMessage(msg);

                        // The box values at touch down form the baseline; every move computes its
                        // change from this baseline and not from the previous move.
                        initialQuadLeft = DeviceSettings.getQuadrangleLeft();
                        initialQuadTop = DeviceSettings.getQuadrangleTop();
                        initialQuadHeight = DeviceSettings.getQuadrangleHeight();
                        initialQuadWidth = DeviceSettings.getQuadrangleWidth();
                        initialX = event.getX();
                        initialY = event.getY();

                        int depthIndex = DeviceSettings.getFocusPosition();
                        PointF _center = new PointF(initialQuadLeft, initialQuadHeight+initialQuadWidth);
                        PointF center = view.rotatePointBy(_center, depthIndex);
                        double distanceCenterToTouch = Math.sqrt((center.y - initialY) * (center.y - initialY) + (center.x - initialX) * (center.x - initialX));
                        // The marker is the rotated point at (left, height + width); a touch
                        // within ten times mmScale of it switches this gesture to resizing.
                        if(distanceCenterToTouch < MyApplication.mmScale * 10) {
                            nearMarker = true;
                        } else {
                            nearMarker = false;
                        }

                        _center = new PointF((initialQuadLeft+initialQuadTop)/2, initialQuadHeight+initialQuadWidth);
                        center = view.rotatePointBy(_center, depthIndex);
                        float dt = (float) (Math.sqrt(Math.pow(center.x - initialX, 2) + Math.pow(center.y+MyApplication.mmScale*3 - initialY, 2)));

                        pointerCount = 1;
                        holdReady = true;

                        // In locked mode the x coordinate is mirrored across the overlay width,
                        // matching the mirroring of each move position, so that drags keep one
                        // consistent frame. The resize path is not mirrored.
                        if(ScanController.isLocked && !nearMarker) {
                            initialX = colorView.getWidth() - initialX;
                        }

                    } break;
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        pointerCount++;
                        float x1 = 0, y1 = 0;
                        float x2 = 0, y2 = 0;
                        Date startTime = new Date();
                        // A second finger resets the baseline to the first pointer and turns
                        // holdReady off, so two-finger moves fall through both drag branches.
                        initialX = event.getX(0);
                        initialY = event.getY(0);
                        initialQuadLeft = DeviceSettings.getQuadrangleLeft();
                        initialQuadTop = DeviceSettings.getQuadrangleTop();
                        initialQuadHeight = DeviceSettings.getQuadrangleHeight();
                        initialQuadWidth = DeviceSettings.getQuadrangleWidth();

                        x1 = event.getX(0);
                        y1 = event.getY(0);
                        x2 = event.getX(1);
                        y2 = event.getY(1);
                        if(pointerCount > 1) holdReady = false;
                    } break;
                    case MotionEvent.ACTION_MOVE: {
                        // Resizing: the unprojected horizontal change is split in half and applied
                        // in opposite directions to left and top. For example diffX 10 gives left
                        // + 5 and top − 5.
                        if (nearMarker) {
                            float newPosX = event.getX();
                            float newPosY = event.getY();
                            PointF tvDiff = new PointF(initialX, initialY);
                            PointF rvDiff = new PointF(newPosX, newPosY);
                            tvDiff = view.unprojectPoint(tvDiff);
                            rvDiff = view.unprojectPoint(rvDiff);
                            int diffX = (int) (rvDiff.x - tvDiff.x);
                            int diffY = (int) (rvDiff.y - tvDiff.y);

                            DeviceSettings.setQuadrangleRange(initialQuadLeft + (int) (diffX / 2.0), initialQuadTop - (int) (diffX / 2.0), true);

                            // The depth limit defaults to 64 unless a positive color/power depth
                            // is set.
                            int maxDepth = 64;
                            if (DeviceSettings.getColorPowerDepth() > 0) {
                                maxDepth = DeviceSettings.getColorPowerDepth();
                            }
                            int offset = initialQuadWidth;
                            // The span changes only when the new width, baseline width plus diffY,
                            // is strictly between 20 and maxDepth. For example width 30 and diffY
                            // 10 give 40, so start moves by −5 and end by +5.
                            if (offset + diffY < maxDepth && offset + diffY > 20)
                                DeviceSettings.setQuadrangleSpan(initialQuadHeight - (int) (diffY / 2.0), initialQuadHeight + initialQuadWidth + (int) (diffY / 2.0), true);
                            return false;
                        }

                        // Moving: both range and span shift by the full unprojected difference,
                        // which keeps the box size fixed. The last argument is false here, while
                        // resizing passes true.
                        if(holdReady) {
                            float newPosX = event.getX();
                            float newPosY = event.getY();

                            if(ScanController.isLocked) {
                                newPosX = colorView.getWidth() - newPosX;
                            }
                            PointF tvCurrentPosition = new PointF(initialX, initialY);
                            PointF rvCurrentPosition = new PointF(newPosX, newPosY);

                            // Both points are unprojected so the differences are in box units
                            // rather than screen pixels.
                            tvCurrentPosition = view.unprojectPoint(tvCurrentPosition);
                            rvCurrentPosition = view.unprojectPoint(rvCurrentPosition);
                            int diffX = (int) (rvCurrentPosition.x - tvCurrentPosition.x);
                            int diffY = (int) (rvCurrentPosition.y - tvCurrentPosition.y);
                            DeviceSettings.setQuadrangleRange(initialQuadLeft + diffX, initialQuadTop + diffX, false);
                            DeviceSettings.setQuadrangleSpan(initialQuadHeight + diffY, initialQuadHeight + initialQuadWidth + diffY, false);
                            return false;
                        }
                    } break;
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Once back to one finger, the baseline is retaken, mirrored as on touch down. Dragging is re-enabled
                        // only after 100 ms on a separate thread, and until then moves fall
                        // through both drag branches.
                        if (--pointerCount == 1 ) {
                            initialX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                            initialY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                            if (ScanController.isLocked && !nearMarker) {
                                initialX = colorView.getWidth() - initialX;
                            }
                            initialQuadLeft = DeviceSettings.getQuadrangleLeft();
                            initialQuadTop = DeviceSettings.getQuadrangleTop();
                            initialQuadHeight = DeviceSettings.getQuadrangleHeight();
                            initialQuadWidth = DeviceSettings.getQuadrangleWidth();
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    holdReady = true;
                                }
                            };
                            thread.start();
                        }
                    } break;
                    case MotionEvent.ACTION_UP: {
                        // Ends dragging; nearMarker keeps its value until the next touch down
                        // replaces it.
                        holdReady = false;
                    }break;
                }
                // The event is never consumed here, so other handlers on the view still receive
                // it.
                return false;
            }
        });
    }

    @Override
    public void applyFrameSettings(RequestContext object) {
        // b_data is read without a null check, so each frame must include it.
        BData b_data = (BData) object.attributes.get("b_data");

        scaleView.setDepth(b_data.depth);
        scaleView.setScale(view.getScale());

        FrameData2 color_data = (FrameData2) object.attributes.get("color_data");
        PowerData cvar_data = (PowerData) object.attributes.get("power_data");

        // Opaque green in ARGB form, used for the markers from both data sets.
        int color = 0xff009966;

        if(color_data != null) {
            scaleView.setData(color_data.focusDepths, color);
        }

        // When both data sets are present, the power coefficients are set last and replace the
        // color focus depths.
        if(cvar_data != null) {
            scaleView.setData(cvar_data.coefficients, color);
        }
    }

    public boolean isColorLocked() {
        return colorLocked;
    }

    public void setColorLocked(boolean colorLocked) {
        this.colorLocked = colorLocked;
    }

    @Override
    public void initViews(Activity activity) {
        // Views are bound from this viewer's own layout; the config, touch and frame paths all
        // rely on these fields being set first.
        this.activity = activity;

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        rootView = layoutInflater.inflate(R.layout.color_ex_viewer, null);

        this.imageView = (USImageView) this.rootView.findViewById(R.id.color_ex_image);
        this.scaleView = (USScaleView) this.rootView.findViewById(R.id.color_ex_scale);
        this.iconView = (ImageView) this.rootView.findViewById(R.id.color_ex_grayBars);
        this.colorView = (USColorView) this.rootView.findViewById(R.id.color_ex_color_ex_image);
        this.markView = (USMarkView) this.rootView.findViewById(R.id.color_ex_mark_view);
        this.statusText = (TextView) this.rootView.findViewById(R.id.color_ex_live_label);
        this.statusText = (TextView) this.rootView.findViewById(R.id.color_ex_live_label);
        this.depthText = (TextView) this.rootView.findViewById(R.id.color_ex_count_label);
        this.mColorBar = (ImageView) this.rootView.findViewById(R.id.color_ex_colorbar);
        this.mMarkNear = (TextView) this.rootView.findViewById(R.id.colorbar_top_label);
        this.mMarkFar = (TextView) this.rootView.findViewById(R.id.colorbar_bottom_label);
        this.fiveButtonsLayout = (RelativeLayout) this.rootView.findViewById(R.id.color_ex_fivebuttons_layout);
        this.upButton = (USImageButton) this.rootView.findViewById(R.id.color_ex_btn_up);
        this.leftButton = (USImageButton) this.rootView.findViewById(R.id.color_ex_btn_left);
        this.sureButton = (ImageButton) this.rootView.findViewById(R.id.color_ex_btn_sure);
        this.rightButton = (USImageButton) this.rootView.findViewById(R.id.color_ex_btn_right);
        this.downButton = (USImageButton) this.rootView.findViewById(R.id.color_ex_btn_down);
        this.outLeftButton = (USImageButton) this.rootView.findViewById(R.id.color_ex_btn_out_left);
        this.outRightButton = (USImageButton) this.rootView.findViewById(R.id.color_ex_btn_out_right);
        this.actionButton = (ImageButton) this.rootView.findViewById(R.id.color_ex_clean);
        this.inputField = (EditText) this.rootView.findViewById(R.id.color_ex_annote_editext);

        // Sets the shared size to 10 mm converted to pixels for this display.
        GeneralViewer.dpSize = (float) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity.getResources().getDisplayMetrics()));
        // setupTouch comes after colorView is bound, because it installs its listener on that
        // view.
        bindButtons();
        setupTouch();
        installKeyboardListener();
    }

    @Override
    public boolean hasMarker() {
        // Always reports a marker, which the resize-near-marker touch path relies on.
        return true;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        // Mode 0 hides the size readout and redraws at once; mode 1 only enables it, and any other
        // mode leaves colorView unchanged.
        if(mode == 0) {
            colorView.setShowSize(false);
            colorView.invalidate();
        } else if(mode == 1) {
            colorView.setShowSize(true);
        }
    }

}
