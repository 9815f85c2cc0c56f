/*
 * Runs a settings screen with a wheel of channel names, a control that steps
 * DeviceSettings.maxLevel through 100, 200, 500 and 1000, and a reset popup. onCreate builds the
 * channel list from the launching intent's "channel" and "is5g" extras and positions the wheel.
 * onClick handles every button, including the popup's yes and cancel buttons, which are wired up
 * when the popup opens. Confirming the reset clears ProbeStore and reloads the current codec's
 * profile into the camera session. The select button returns selectedChannel to the caller and
 * closes the screen.
 */
package com.valdavan.wirelesskus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.loop_view.LoopView;

import app.device.profiles.CameraSessionBase;
import app.device.profiles.Codec;
import app.device.profiles.CameraCallback;
import app.ui.kus.ChannelSelectListener;
import app.ui.kus.DeviceSettings;
import app.ui.kus.probe.ProbeStore;

import java.util.ArrayList;

/**
 * 设置界面
 */

public class SettingActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_close:
                finish();
                break;
            case R.id.setting_select:
                // Reuses the launching intent as the result, adding a "channel" extra, and
                // finishes with RESULT_OK.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("channel", selectedChannel);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.setting_add:
                // Steps up the ladder 100, 200, 500, 1000 and updates the label. At 1000, or at
                // any value not listed, nothing changes.
                switch (DeviceSettings.maxLevel) {
                    case 100:
                        videoMaxView.setText("200");
                        DeviceSettings.maxLevel = 200;
                        break;
                    case 200:
                        videoMaxView.setText("500");
                        DeviceSettings.maxLevel = 500;
                        break;
                    case 500:
                        videoMaxView.setText("1000");
                        DeviceSettings.maxLevel = 1000;
                        break;
                }
                break;
            case R.id.setting_minus:
                // Steps down the same ladder; at 100, or at any value not listed, nothing changes.
                switch (DeviceSettings.maxLevel) {
                    case 200:
                        videoMaxView.setText("100");
                        DeviceSettings.maxLevel = 100;
                        break;
                    case 500:
                        videoMaxView.setText("200");
                        DeviceSettings.maxLevel = 200;
                        break;
                    case 1000:
                        videoMaxView.setText("500");
                        DeviceSettings.maxLevel = 500;
                        break;
                }
                break;
            case R.id.setting_reset:
                resetContentView = View.inflate(this, R.layout.reset_view, null);
                // Width is 300 multiplied by MyApplication.dipScale, and the popup is focusable.
                resetPopup = new PopupWindow(resetContentView,
                        (int) (MyApplication.dipScale * 300), LayoutParams.WRAP_CONTENT, true);
                resetPopup.showAtLocation(resetButton, Gravity.CENTER, 0, 0);
                // A touch on the popup content dismisses it and clears the reference. It returns
                // false, so the event is not consumed here.
                resetContentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (resetPopup != null && resetPopup.isShowing()) {
                            resetPopup.dismiss();
                            resetPopup = null;
                        }
                        return false;
                    }
                });
                ((TextView) resetContentView.findViewById(R.id.reset_yes)).setOnClickListener(this);
                ((TextView) resetContentView.findViewById(R.id.reset_cancel))
                        .setOnClickListener(this);
                break;
            case R.id.reset_yes:
                // Clears the stored probe data first, then loads the profile found for the current
                // codec's name. With no codec, the session is not reloaded.
                ProbeStore.getInstance(null).clear();
                CameraSessionBase cameraSession = CameraCallback.getInstance(null).session;
                Codec codec = CameraCallback.getInstance(null).codec;
                if (codec != null) {
                    String sb = ProbeStore.getInstance(null).lookup(codec.getName());
                    cameraSession.loadFromJson(ProbeStore.getInstance(null).getProfile(codec.getName(), sb));
                }
                // The popup is closed whether or not a codec was present.
                if (resetPopup != null && resetPopup.isShowing()) {
                    resetPopup.dismiss();
                    resetPopup = null;
                }
                break;
            case R.id.reset_cancel:
                if (resetPopup != null && resetPopup.isShowing()) {
                    resetPopup.dismiss();
                    resetPopup = null;
                }
                break;
            default:
                break;
        }

    }

    public TextView closeView, selectView;
    public LoopView wheelView;
    public TextView videoMaxView, addView, minusView;
    //数据
    public ArrayList<String> channelNames;
    /**
     * Starts at 1 and is returned as-is by the select button.
     */
    public int selectedChannel = 1;
    public Button resetButton;
    public PopupWindow resetPopup;
    public View resetContentView;
    public int channel;
    public boolean is5G;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        closeView = (TextView) findViewById(R.id.setting_close);
        closeView.setOnClickListener(this);
        selectView = (TextView) findViewById(R.id.setting_select);
        selectView.setOnClickListener(this);
        wheelView = (LoopView) findViewById(R.id.setting_wheelview);
        videoMaxView = (TextView) findViewById(R.id.setting_video_max);
        videoMaxView.setText(new StringBuilder("").append(DeviceSettings.maxLevel).toString());
        addView = (TextView) findViewById(R.id.setting_add);
        addView.setOnClickListener(this);
        minusView = (TextView) findViewById(R.id.setting_minus);
        minusView.setOnClickListener(this);
        resetButton = (Button) findViewById(R.id.setting_reset);
        resetButton.setOnClickListener(this);
        //initialize channel  data
        channel = getIntent().getIntExtra("channel", 1);
        channelNames = new ArrayList<>();
        is5G = getIntent().getBooleanExtra("is5g", false);
        // The 8 5G names come first, so the 2.4G names then start at list position 9.
        if (is5G) {
            //如果支持5G频道就加上
            channelNames.add(new String("5G CHANNEL 40"));
            channelNames.add(new String("5G CHANNEL 44"));
            channelNames.add(new String("5G CHANNEL 48"));
            channelNames.add(new String("5G CHANNEL 149"));
            channelNames.add(new String("5G CHANNEL 153"));
            channelNames.add(new String("5G CHANNEL 157"));
            channelNames.add(new String("5G CHANNEL 161"));
            channelNames.add(new String("5G CHANNEL 165"));
        }
        // Adds the 13 2.4G names in order. Without 5G, channel is used directly as their 1-based
        // position.
        for (int i = 1; i <= 13; ++i) {
            channelNames.add(new String("2.4G CHANNEL " + i));
        }
        //select channel
        if (is5G) {
            // Converts a channel number into a 1-based list position by matching the " N" suffix.
            // Channel 149 matches the fourth entry and becomes 4; channel 4 matches "2.4G CHANNEL
            // 4" at index 11 and becomes 12. With no match, channel stays unchanged.
            for (int i = 0; i < channelNames.size(); i++) {
                if (channelNames.get(i).endsWith(new StringBuilder(" ").append(channel).toString())) {
                    channel = i + 1;
                    break;
                }
            }
        }
        wheelView.setListener(new ChannelSelectListener(this));
        wheelView.setItems(channelNames);
        wheelView.setTextSize(18f);
        wheelView.isLoop = false;
        wheelView.setChannelMode(is5G, channel);
        // Converts the 1-based position to the wheel's 0-based index.
        wheelView.setInitPosition(channel - 1);
    }

}
