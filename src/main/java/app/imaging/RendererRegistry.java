package app.imaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry that maps graph node keys to their config nodes.
 */
public class RendererRegistry {

    /**
     * Creates a renderer registry from the active graph nodes.
     */
    public static RendererRegistry fromGraph(ChannelSet graph) {
        RendererRegistry result = new RendererRegistry();

        result.graph = graph;
        HashMap<String, ConfigNode> map =
                new HashMap<String, ConfigNode>();
        // The map is attached before collectChannels fills it; both refer to the same HashMap.
        result.renderers = map;
        result.graph.collectChannels(map);

        return result;
    }

    /**
     * Returns the node currently bound to the requested key.
     */
    public ConfigNode getRenderer(String nodeKey) {
        synchronized (this) {
            // Keys that were not collected from the graph return null.
            return renderers.get(nodeKey);
        }
    }

    /**
     * Node names known to this registry.
     */
    public List<String> names;


    /**
     * Creates a registry with the default named nodes.
     */
    public RendererRegistry() {
        names = new ArrayList<String>();
        // "compound" is also the key WxpModem looks up in the trans_b graph.
        names.add("compound");
    }

    /**
     * Graph nodes collected from the source graph, by key.
     */
    public Map<String, ConfigNode> renderers;

    /**
     * Source graph used to build the registry.
     */
    public ChannelSet graph;
}
