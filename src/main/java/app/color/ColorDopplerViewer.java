/*
 * Shows an ultrasound view that combines a pulsed-wave display with a color or power overlay,
 * keeping one cached viewer per layout key. `initViews` must run first to bind the views that
 * `applyConfig` and `setMode` use. On each session state, `applyConfig` splits the incoming config
 * into pulsed-wave, color and power contexts that share its header fields and `b_data`, then draws
 * the B image, the spectral views and the overlay. When a color frame is present it also places
 * the color box from the volume settings in `DeviceSettings`. `lastColorData`, `lastPowerData` and
 * `showingPower` persist between calls and are read by `TouchHandler` while the user drags the
 * sample volume.
 */
package app.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.USImageButton;
import com.valdavan.wirelesskus.view.USColorView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USPWExLineView;
import com.valdavan.wirelesskus.view.USPWExMotionView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.measurekit.USMarkView;

import app.ui.kus.DeviceSettings;
import app.ui.kus.ExtendedConfig;
import app.ui.kus.SessionState;
import app.imaging.SteerParam;
import app.measure.MeasureTool;
import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.payload.ViewportRenderer;
import app.device.profiles.CameraCallback;
import app.device.profiles.CameraSessionBase;
import app.device.profiles.CodecPipeline;
import app.device.profiles.ColorSettings;

import java.util.HashMap;
import java.util.Map;

public class ColorDopplerViewer extends PwExViewer {
    /**
     * Cache of viewers keyed by layout key, created lazily in `getInstance`; entries are added
     * here but never removed.
     */
    public static Map<String, ColorDopplerViewer> instances2;
    public USColorView colorView;
    public RequestContext lastColorData;
    public RequestContext lastPowerData;
    public boolean showingPower;

    /**
     * Picks a key from the dual, first and frozen flags and returns the cached viewer for it,
     * building one on first use. For example, `isDual` true with `isFirst` false uses key
     * `BM_VIEW_DOUBLE_DSCOR_2`. A frozen single view gets its own instance, separate from the live
     * one. `activity` only matters when a viewer is created.
     */
    public static synchronized ColorDopplerViewer getInstance(Activity activity, boolean isDual, boolean isFirst) {
        String str;
        if (instances2 == null) {
            instances2 = new HashMap<>();
        }
        if (isDual) {
            if (isFirst) {
                str = "BM_VIEW_DOUBLE_DSCOR_1";
            } else {
                str = "BM_VIEW_DOUBLE_DSCOR_2";
            }
        } else if (DeviceSettings.frozen) {
            str = "BM_VIEW_DSCOR_FULL";
        } else {
            str = "BM_VIEW_DSCOR";
        }
        ColorDopplerViewer colorDopplerViewer = instances2.get(str);
        if (colorDopplerViewer == null) {
            // Both dual-view instances share one viewer name but are cached under their own keys
            String name = str;
            if (str.startsWith("BM_VIEW_DOUBLE_DSCOR")) {
                name = "BM_VIEW_DOUBLE_DSCOR";
            }
            colorDopplerViewer = new ColorDopplerViewer(activity, name, true);
            instances2.put(str, colorDopplerViewer);
        }
        return colorDopplerViewer;
    }

    @Override
    public void initViews(Activity activity) {
        super.initViews(activity);
        this.activity = activity;
        this.rootView = activity.getLayoutInflater().inflate(R.layout.cd_viewer, null);
        this.controlLayout = (LinearLayout) this.rootView.findViewById(R.id.cd_us_screen);
        this.scaleView = (USScaleView) this.rootView.findViewById(R.id.cd_scale);
        this.imageView = (USImageView) this.rootView.findViewById(R.id.cd_image);
        this.iconView = (ImageView) this.rootView.findViewById(R.id.cd_grayBars);
        this.motionView = (USPWExMotionView) this.rootView.findViewById(R.id.cd_motion_image);
        this.lineView = (USPWExLineView) this.rootView.findViewById(R.id.cd_lineimage);
        this.colorView = (USColorView) this.rootView.findViewById(R.id.cd_color_image);
        this.statusText = (TextView) this.rootView.findViewById(R.id.cd_livelabel);
        this.depthText = (TextView) this.rootView.findViewById(R.id.cd_countlabel);
        this.markView = (USMarkView) this.rootView.findViewById(R.id.cd_measure);
        this.fiveButtonsLayout = (RelativeLayout) this.rootView.findViewById(R.id.cd_fivebuttons_layout);
        this.btnUp = (USImageButton) this.rootView.findViewById(R.id.cd_btn_up);
        this.btnLeft = (USImageButton) this.rootView.findViewById(R.id.cd_btn_left);
        this.btnSure = (ImageButton) this.rootView.findViewById(R.id.cd_btn_sure);
        this.btnRight = (USImageButton) this.rootView.findViewById(R.id.cd_btn_right);
        this.btnDown = (USImageButton) this.rootView.findViewById(R.id.cd_btn_down);
        this.btnOutLeft = (USImageButton) this.rootView.findViewById(R.id.cd_btn_out_left);
        this.btnOutRight = (USImageButton) this.rootView.findViewById(R.id.cd_btn_out_right);
        this.actionButton = (ImageButton) this.rootView.findViewById(R.id.cd_clean);
        this.inputField = (EditText) this.rootView.findViewById(R.id.cd_annote_editext);
        this.lineView.setClickable(true);
        this.lineView.setOnTouchListener(new TouchHandler(this));
        bindButtons();
    }

    @Override
    public void setMode(int i) {
        super.setMode(i);
        if (!DeviceSettings.mirrored || i == 1) {
            this.colorView.setVisibility(0);
        } else if (i == 0) {
            this.colorView.setVisibility(8);
        }
    }

    public ColorDopplerViewer(Activity activity, String str, boolean z) {
        super(activity, str, z);
        // Starts in color, not power; only a power frame in `applyConfig` sets this true.
        this.showingPower = false;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void bindLineTouch() {
        this.lineView.setClickable(true);
        this.lineView.setOnTouchListener(new TouchHandler(this));
    }

    @Override
    public void onFrame(MeasureTool measureTool) {
        super.onFrame(measureTool);
    }

    @Override
    public void applyConfig(SessionState sessionState) {
        if (this.imageView == null) {
            return;
        }
        ExtendedConfig extendedConfig = null;
        if (this.imageView.getWidth() == 0) {
            return;
        }
        this.scanConfig = sessionState;
        RequestContext requestContext = sessionState.config;
        // An ExtendedConfig is split into separate contexts that share its header fields and
        // b_data. Here it is the pulsed-wave one, left null when the config has no pwData. Any
        // other config without pw_data is ignored entirely.
        if (requestContext instanceof ExtendedConfig) {
            extendedConfig = (ExtendedConfig) requestContext;
            if (extendedConfig.pwData == null) {
                requestContext = null;
            } else {
                requestContext = new RequestContext();
                requestContext.timestamp = extendedConfig.timestamp;
                requestContext.modelName = extendedConfig.modelName;
                requestContext.serialNumber = extendedConfig.serialNumber;
                requestContext.firmware = extendedConfig.firmware;
                requestContext.region = extendedConfig.region;
                BData bData = (BData) extendedConfig.attributes.get("b_data");
                requestContext.attributes.put("b_data", bData);
                requestContext.attributes.put("pw_data", extendedConfig.pwData);
            }
        } else if (!requestContext.attributes.containsKey("pw_data")) {
            return;
        }
        // The renderer is looked up again on every call, and it must accept the image view size
        // before a pulsed-wave frame is drawn.
        this.view = ViewportRenderer.forKey(this.viewType);
        if (requestContext == null || !this.view.setSize(this.imageView.getWidth(), this.imageView.getHeight())) {
            // No pulsed-wave frame to show: give the line view a record built from the current settings
            RequestContext requestContext2 = new RequestContext();
            // Sample rate comes from the volume step, channels from the volume level, and bit
            // depth is the index plus the level. For example, level 40 and index 10 give 50.
            ConfigData configData2 = new ConfigData();
            configData2.sampleRate = DeviceSettings.getVolumeStep();
            configData2.channels = DeviceSettings.getVolumeLevel();
            configData2.bitDepth = DeviceSettings.getVolumeIndex() + configData2.channels;
            configData2.length = DeviceSettings.getPwAngle();
            int steer;
            // Simulated devices read the active `pw_steer` value. Live ones ask the camera
            // session, cast by profile type, and -1 is used when no camera callback exists.
            if (DeviceSettings.simulated) {
                SteerParam steerParam = (SteerParam) DeviceSettings.registry.lookup("pw_steer");
                steer = steerParam.getValueAt(steerParam.getActiveValue());
            } else {
                CameraCallback callback = CameraCallback.getInstance(null);
                if (callback != null) {
                    CameraSessionBase session = callback.session;
                    steer = callback.profile.isProfile() ? ((CodecPipeline) session).getBdSteerValue() : ((ColorSettings) session).getBdSteerValue();
                } else {
                    steer = -1;
                }
            }
            configData2.gain = steer;
            requestContext2.attributes.put("pw_data", configData2);
            SessionState sessionState2 = new SessionState();
            sessionState2.config = requestContext2;
            this.lineView.session = sessionState2;
            this.lineView.invalidate();
        } else {
            BData bData = (BData) requestContext.attributes.get("b_data");
            ConfigData configData = (ConfigData) requestContext.attributes.get("pw_data");
            // The scale is applied before the image is rendered with the same context.
            applyScale(requestContext);
            this.imageView.render(requestContext, 2, ScanController.isLocked, false);
            Bitmap placeholderBitmap = this.view.getPlaceholderBitmap();
            float width2 = placeholderBitmap.getWidth();
            float height2 = placeholderBitmap.getHeight();
            float width3 = this.iconView.getWidth();
            float height3 = this.iconView.getHeight();
            if (height3 > 0.0F && width3 > 0.0F) {
                Matrix matrix = new Matrix();
                // Stretches the placeholder bitmap to the icon view size; a 20×256 bitmap in a
                // 40×512 view gets scale 2 and 2. It is skipped while the icon view has no size.
                matrix.setScale(width3 / width2, height3 / height2);
                this.iconView.setImageBitmap(Bitmap.createBitmap(placeholderBitmap, 0, 0, placeholderBitmap.getWidth(), placeholderBitmap.getHeight(), matrix, true));
            }
            this.scaleView.setData(configData.coefficients, -16737946);
            // The line and motion views get the whole stored session state, not the split context.
            this.lineView.setRecord(this.scanConfig, true);
            this.motionView.setRecord(this.scanConfig, true);
        }
        RequestContext requestContext2;
        RequestContext powerContext;
        // Color and power contexts are built only from an ExtendedConfig; any other config yields
        // neither.
        if (extendedConfig != null) {
            if (extendedConfig.colorData == null) {
                requestContext2 = null;
            } else {
                requestContext2 = new RequestContext();
                requestContext2.timestamp = extendedConfig.timestamp;
                requestContext2.modelName = extendedConfig.modelName;
                requestContext2.serialNumber = extendedConfig.serialNumber;
                requestContext2.firmware = extendedConfig.firmware;
                requestContext2.region = extendedConfig.region;
                BData bData = (BData) extendedConfig.attributes.get("b_data");
                requestContext2.attributes.put("b_data", bData);
                requestContext2.attributes.put("color_data", extendedConfig.colorData);
            }
            if (extendedConfig.powerData == null) {
                powerContext = null;
            } else {
                powerContext = new RequestContext();
                powerContext.timestamp = extendedConfig.timestamp;
                powerContext.modelName = extendedConfig.modelName;
                powerContext.serialNumber = extendedConfig.serialNumber;
                powerContext.firmware = extendedConfig.firmware;
                powerContext.region = extendedConfig.region;
                BData bData = (BData) extendedConfig.attributes.get("b_data");
                powerContext.attributes.put("b_data", bData);
                powerContext.attributes.put("power_data", extendedConfig.powerData);
            }
        } else {
            requestContext2 = null;
            powerContext = null;
        }
        // Color wins when both color and power data are present.
        if (requestContext2 != null) {
            this.showingPower = false;
            this.colorView.setShowSize(false);
            this.colorView.setVisibility(0);
            // Without a pulsed-wave context the B image was not rendered earlier in this call, so
            // the raw config is rendered here.
            if (requestContext == null) {
                this.imageView.render(sessionState.config, 2, ScanController.isLocked, false);
            }
            this.colorView.setImage(this.view.colorImage(requestContext2, false), this.view.getZoom(), this.view.getZoom());
            // Uses object identity, so any new `color_data` object counts as a new frame. The
            // first color frame after none takes the other branch.
            if (this.lastColorData != null && this.lastColorData.attributes.get("color_data") != requestContext2.attributes.get("color_data")) {
                // A new color frame arrived: move the sample volume to the centre of its box
                BData bData2 = (BData) requestContext2.attributes.get("b_data");
                FrameData2 frameData2 = (FrameData2) requestContext2.attributes.get("color_data");
                // Midpoint of the box edges, for example columnCount 40 and rowCount 120 give 80.
                // It is then clamped to the last B-mode line.
                int centerX = (frameData2.firstLine + frameData2.lastLine) / 2;
                if (centerX > bData2.width - 1) {
                    centerX = bData2.width - 1;
                }
                // The lower bound of 5 is applied last, so it wins on short images; samples 2 and
                // 6 give 4, raised to 5.
                int centerY = (frameData2.firstSample + frameData2.lastSample) / 2;
                if (centerY > bData2.height - 1) {
                    centerY = bData2.height - 1;
                }
                if (centerY < 5) {
                    centerY = 5;
                }
                DeviceSettings.setVolume(centerX);
                DeviceSettings.setVolumeIndex(centerY);
            } else {
                BData bData3 = (BData) requestContext2.attributes.get("b_data");
                FrameData2 frameData22 = (FrameData2) requestContext2.attributes.get("color_data");
                int boxLeft = frameData22.firstLine;
                int boxRight = frameData22.lastLine;
                int boxTop = frameData22.firstSample;
                int boxBottom = frameData22.lastSample;
                int volumeStep = DeviceSettings.getVolumeStep();
                int volumeLevel = DeviceSettings.getVolumeLevel();
                int halfWidth = (boxRight - boxLeft) / 2;
                int halfHeight = (boxBottom - boxTop) / 2;
                int left = volumeStep - halfWidth;
                int right = volumeStep + halfWidth;
                int top = volumeLevel - halfHeight;
                int bottom = volumeLevel + halfHeight;
                // Keep the color box inside the image and below the color range limit
                if (left <= 0) {
                    right = halfWidth * 2 + 1;
                    left = 1;
                }
                if (right >= bData3.width) {
                    right = bData3.width - 1;
                    left = right - halfWidth * 2;
                }
                if (top <= DeviceSettings.getColorRangeMax()) {
                    top = DeviceSettings.getColorRangeMax() + 1;
                    bottom = halfHeight * 2 + top;
                }
                // This check runs last, so when the box is taller than the room between the range
                // limit and the image bottom, the bottom edge takes priority.
                if (bottom >= bData3.height) {
                    bottom = bData3.height - 1;
                    top = bottom - halfHeight * 2;
                }
                DeviceSettings.setQuadrangleRange(left, right, false);
                DeviceSettings.setQuadrangleSpan(top, bottom, false);
                // The steer angle is truncated to an int and used to rotate each corner into
                // screen position.
                int zoom = (int) frameData22.steerAngle;
                PointF a = this.view.rotatePointBy(new PointF(left, top), zoom);
                PointF a2 = this.view.rotatePointBy(new PointF(right, top), zoom);
                PointF a3 = this.view.rotatePointBy(new PointF(left, bottom), zoom);
                PointF a4 = this.view.rotatePointBy(new PointF(right, bottom), zoom);
                // High range draws a plain quadrilateral. Otherwise the page offset must be set
                // before the sector outline is built from the same corners.
                if (DeviceSettings.isHighRange()) {
                    this.colorView.setQuadPoints(a, a2, a3, a4);
                } else {
                    this.colorView.pageOffset = this.view.getPageOffset();
                    this.colorView.setSectorPoints(a, a2, a3, a4, false);
                }
            }
            // Kept for the next call's new-frame test and for `TouchHandler`'s drag handling.
            this.lastColorData = requestContext2;
        } else if (powerContext != null) {
            // `TouchHandler` reads this on touch down to choose PDI mode instead of Color.
            this.showingPower = true;
            this.colorView.setShowSize(false);
            this.colorView.setVisibility(0);
            if (requestContext == null) {
                this.imageView.render(sessionState.config, 2, ScanController.isLocked, false);
            }
            this.colorView.setImage(this.view.powerImage(powerContext), this.view.getZoom(), this.view.getZoom());
            // Unlike color, the power box is drawn exactly as delivered, without recentring or
            // clamping.
            PowerData powerData = (PowerData) powerContext.attributes.get("power_data");
            int left = powerData.firstLine;
            int right = powerData.lastLine;
            int top = powerData.firstSample;
            int bottom = powerData.lastSample;
            int zoom = (int) powerData.steerAngle;
            PointF a5 = this.view.rotatePointBy(new PointF(left, top), zoom);
            PointF a6 = this.view.rotatePointBy(new PointF(right, top), zoom);
            PointF a7 = this.view.rotatePointBy(new PointF(left, bottom), zoom);
            PointF a8 = this.view.rotatePointBy(new PointF(right, bottom), zoom);
            if (DeviceSettings.isHighRange()) {
                this.colorView.setQuadPoints(a5, a6, a7, a8);
            } else {
                this.colorView.pageOffset = this.view.getPageOffset();
                this.colorView.setSectorPoints(a5, a6, a7, a8, false);
            }
            this.lastPowerData = powerContext;
        } else if (this.lastColorData != null) {
            // Clear the last color frame by drawing it with empty pixel data
            FrameData2 frameData23 = (FrameData2) this.lastColorData.attributes.get("color_data");
            frameData23.fullPixels = new byte[frameData23.fullPixels.length];
            frameData23.thumbPixels = new byte[frameData23.thumbPixels.length];
            this.colorView.setImage(this.view.colorImage(this.lastColorData, false), this.view.getZoom(), this.view.getZoom());
            this.lastColorData = null;
        } else if (this.lastPowerData != null) {
            // Runs only when no color frame is stored, so at most one of the two stored frames is
            // blanked per call.
            PowerData powerData2 = (PowerData) this.lastPowerData.attributes.get("power_data");
            powerData2.bufferA = new byte[powerData2.bufferA.length];
            powerData2.bufferB = new byte[powerData2.bufferB.length];
            this.colorView.setImage(this.view.powerImage(this.lastPowerData), this.view.getZoom(), this.view.getZoom());
            this.lastPowerData = null;
        }
        // Applied after every branch, so mirroring hides the overlay even after it was just made
        // visible.
        if (DeviceSettings.mirrored) {
            this.colorView.setVisibility(8);
        }
    }
}
