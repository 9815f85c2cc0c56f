/*
 * Turns the picked entry of the activity's channelNames into a channel number and stores it in the
 * activity's selectedChannel.
 */
package app.ui.kus;

import com.valdavan.wirelesskus.SettingActivity;

import d.c.a.loop.OnItemSelectedListener;

/**
 * 通道选择监听器
 */
public class ChannelSelectListener implements OnItemSelectedListener {

    public final SettingActivity activity;

    public ChannelSelectListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position) {
        String current = activity.channelNames.get(position);
        // The 8 skips the length of "CHANNEL ", so "CHANNEL 11" leaves "11"; the rest must be
        // digits, or parseInt throws NumberFormatException.
        String channel = current.substring(current.indexOf("CHANNEL ") + 8);
        activity.selectedChannel = Integer.parseInt(channel);
    }
}
