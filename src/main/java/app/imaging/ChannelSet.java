/*
 * Holds ConfigNode channels keyed by node key and walks the tree they form, where each node's
 * child registries hold further ChannelSets as profiles. resetVisited and attachListener reach
 * every profile, while collectChannels follows only each registry's default profile.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChannelSet {
    /**
     * Keyed by each node's key, so two distinct nodes with the same key cannot both be held; the
     * later put wins.
     */
    public Map<String, ConfigNode> channels;

    public ChannelSet() {
        this.channels = new HashMap<String, ConfigNode>();
    }

    /**
     * Returns false for null or for a node already stored as a value; a different node whose key
     * is already present replaces the old entry and still returns true.
     */
    public boolean add(ConfigNode channel) {
        //1. check if the channel is in the channels or not
        //2. If not, just put in the set.
        boolean contains = channels.containsValue(channel);
        if(contains) return false;
        if(channel != null) channels.put(channel.key, channel);
        else return false;
        return true;
    }
    //传入的channels需要是同一个对象

    public void collectChannels(Map<String, ConfigNode> channels) {
        resetVisited();
        for (ConfigNode channel : this.channels.values()) {
            channel.pending = true;
            channels.put(channel.key, channel);
            for (ServiceRegistry set : channel.children) {
                ChannelSet dp = set.getDefaultProfile();
                if(dp!=null) dp.collectChannels(channels);
            }
        }
        return;
    }

    /**
     * Unlike collectChannels, descends through every profile of every child registry, setting
     * owner on each node reached.
     */
    public void attachListener(ChannelHook listener) {
        for (ConfigNode s : channels.values()) {
            s.owner = (ChannelHook) listener;
            Iterator<ServiceRegistry> set = s.children.iterator();
            while (set.hasNext()) {
                List<ChannelSet> pcList = set.next().getProfiles();
                Iterator<ChannelSet> pcs = pcList.iterator();
                while (pcs.hasNext()) {
                    ChannelSet pc = pcs.next();
                    pc.attachListener(listener);
                }
            }
        }
    }

    public static ChannelSet of(ConfigNode ...nodes) {
        ChannelSet channelSet = new ChannelSet();
        for (ConfigNode node : nodes) {
            channelSet.add(node);
        }
        return channelSet;
    }

    public void resetVisited() {
        for (ConfigNode channel : this.channels.values()) {
            channel.pending = false;
            Iterator<ServiceRegistry> set = channel.children.iterator();
            while (set.hasNext()) {
                List<ChannelSet> pcList = set.next().getProfiles();
                Iterator<ChannelSet> pcs = pcList.iterator();
                while (pcs.hasNext()) {
                    ChannelSet pc = pcs.next();
                    pc.resetVisited();
                }
            }
        }
        return;
    }
}
