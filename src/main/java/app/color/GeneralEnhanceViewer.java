/*
 * Supplies cached enhance viewers and builds their layout. getInstance picks a cache key from the
 * dual flag, the side and the frozen state, and creates a viewer only on the first request for
 * that key, so later calls with the same arguments get the same object. initViews inflates the
 * enhance layout and assigns the inherited view fields before binding buttons. applyFrameSettings
 * pushes each frame's depth and height data into the scale view. Biopsy and Doppler are reported
 * as absent.
 */
package app.color;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.USImageButton;
import com.valdavan.wirelesskus.view.USBiopsyView;
import com.valdavan.wirelesskus.view.USImageView;
import com.valdavan.wirelesskus.view.USScaleView;
import com.mimero.measurekit.USMarkView;

import app.payload.BData;
import app.payload.RequestContext;
import app.ui.kus.DeviceSettings;
import app.ui.kus.SessionState;

import java.util.HashMap;
import java.util.Map;

public class GeneralEnhanceViewer extends GeneralViewer {
    /**
     * Lazily created cache from key to viewer; getInstance can fill at most four entries, one per
     * key it builds, and never removes any.
     */
    public static Map<String, GeneralEnhanceViewer> instances3;

    public synchronized static GeneralEnhanceViewer getInstance(Activity act, boolean isDual, boolean isLeft) {
        if (instances3 == null) {
            instances3 = new HashMap<>();
        }
        // Dual mode wins over the frozen flag: a dual request ignores DeviceSettings.frozen, and
        // only single views split into full and normal keys.
        String key;
        if (isDual) {
            key = isLeft ? "GENERAL_VIEW_DOUBLE_DSCOR_1" : "GENERAL_VIEW_DOUBLE_DSCOR_2";
        } else if (DeviceSettings.frozen) {
            key = "GENERAL_VIEW_DSCOR_FULL";
        } else {
            key = "GENERAL_VIEW_DSCOR";
        }
        GeneralEnhanceViewer generalView = instances3.get(key);
        if (generalView == null) {
            // both dual-view instances share one viewer name but are cached under their own keys
            String begin = "GENERAL_VIEW_DOUBLE_DSCOR";
            String name = key;
            if (key.startsWith(begin)) {
                name = begin;
            }
            generalView = new GeneralEnhanceViewer(act, name, isDual);
            instances3.put(key, generalView);
        }
        return generalView;
    }

    public boolean biopsyEnhance;

    public GeneralEnhanceViewer(Activity act, String key, boolean isDual) {
        super(act, key, isDual);
    }

    @Override
    public void applyFrameSettings(RequestContext payload) {
        // Expects a BData under "b_data"; if it is absent the cast yields null and the depth read
        // throws.
        final BData b_data = (BData) payload.attributes.get("b_data");
        scaleView.setDepth(b_data.depth);
        scaleView.setScale(view.getScale());
        scaleView.setData(b_data.heights, -1);
        scaleView.setRevert(isBusy);
    }

    public void setBiopsyEnhance(boolean biopsyEnhance) {
        // Without a biopsy view the call does nothing, leaving the stored flag unchanged as well.
        if (biopsyView != null) {
            this.biopsyEnhance = biopsyEnhance;
            biopsyView.setBiopsyEnhance(biopsyEnhance);
        }
    }

    @Override
    public void initViews(Activity act) {
        activity = act;
        rootView = activity.getLayoutInflater().inflate(R.layout.enhance_viewer, null);
        imageView = (USImageView) rootView.findViewById(R.id.enhance_image);
        scaleView = (USScaleView) rootView.findViewById(R.id.enhance_scale);
        iconView = (ImageView) rootView.findViewById(R.id.enhance_grayBars);
        statusText = (TextView) rootView.findViewById(R.id.enhance_live_label);
        depthText = (TextView) rootView.findViewById(R.id.enhance_count_label);
        markView = (USMarkView) rootView.findViewById(R.id.enhance_mark_view);
        biopsyView = (USBiopsyView) rootView.findViewById(R.id.enhance_biopsy);
        positionLabel = (TextView) rootView.findViewById(R.id.enhance_biopsy_position_label);
        positionXLabel = (TextView) rootView.findViewById(R.id.enhance_biopsy_position_x_label);
        angleLabel = (TextView) rootView.findViewById(R.id.enhance_biopsy_angel_label);

        fiveButtonsLayout = (RelativeLayout) rootView.findViewById(R.id.enhance_fivebuttons_layout);
        upButton = (USImageButton) rootView.findViewById(R.id.enhance_btn_up);
        leftButton = (USImageButton) rootView.findViewById(R.id.enhance_btn_left);
        sureButton = (ImageButton) rootView.findViewById(R.id.enhance_btn_sure);
        rightButton = (USImageButton) rootView.findViewById(R.id.enhance_btn_right);
        downButton = (USImageButton) rootView.findViewById(R.id.enhance_btn_down);
        outLeftButton = (USImageButton) rootView.findViewById(R.id.enhance_btn_out_left);
        outRightButton = (USImageButton) rootView.findViewById(R.id.enhance_btn_out_right);
        actionButton = (ImageButton) rootView.findViewById(R.id.enhance_clean);
        inputField = (EditText) rootView.findViewById(R.id.enhance_annote_editext);
        // Converts 10 mm to pixels using the screen's horizontal density: at an xdpi of 254 this
        // gives 100 pixels.
        dpSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                10, activity.getResources().getDisplayMetrics());
        // Runs after every lookup, so all view fields are already assigned when the buttons and
        // keyboard listener are installed.
        bindButtons();

        installKeyboardListener();
    }

    @Override
    public boolean hasBiopsy() {
        // Reports false regardless of the biopsy view looked up in initViews.
        return false;
    }

    @Override
    public boolean hasDoppler() {
        return false;
    }

    @Override
    public void applyConfig(SessionState state) {
        // Adds nothing to the inherited configuration handling.
        super.applyConfig(state);
    }
}
