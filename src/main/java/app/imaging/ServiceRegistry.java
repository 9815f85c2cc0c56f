/*
 * Keeps named config services and named channel-set profiles in two HashMaps; subclasses choose
 * which profile is the default.
 */
package app.imaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceRegistry {
    public Map<String, ConfigNode> services = new HashMap();
    public Map<String, ChannelSet> profiles = new HashMap();

    public List<ChannelSet> getProfiles() {
        // Builds a new list on each call, in the HashMap's unspecified key order.
        ArrayList list = new ArrayList();
        Iterator<String> it = this.profiles.keySet().iterator();
        while (it.hasNext()) {
            list.add(this.profiles.get(it.next()));
        }
        return list;
    }

    public void reset() {
    }

    public ChannelSet getProfile(String str) {
        return this.profiles.get(str);
    }

    public void addProfile(ChannelSet channelSet, String str) {
        // Each profile first collects its channels into a fresh map; a name that is already
        // present is replaced.
        channelSet.collectChannels(new HashMap());
        this.profiles.put(str, channelSet);
    }

    public ChannelSet getDefaultProfile() {
        return null;
    }
}
