/*
 * Holds one setting in a tree of settings and tracks the registries that depend on it. attach
 * links a registry at most once: it adds the registry to children and files this node in that
 * registry's services map under key. notifyChildren then calls reset on each attached registry.
 * resolve yields this node only while enabled and writable are both true, and null otherwise.
 */
package app.imaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigNode extends Visitor {
    public boolean pending;
    public boolean enabled;
    public boolean writable;
    public boolean changed;
    public boolean useAlt;
    public String key;
    public ChannelHook owner;
    public List<ServiceRegistry> children;
    public int priority;

    public ConfigNode() {
        this.children = new ArrayList<>();
    }

    public void attach(ServiceRegistry child) {
        // contains compares with equals, so a registry equal to one already attached is neither
        // added nor mapped again.
        if (!children.contains(child)) {
            String key = this.key;
            List<ServiceRegistry> entries = children;
            entries.add(child);
            Map registry = child.services;
            registry.put(key, this);
        }
    }

    public void notifyChildren() {
        List<ServiceRegistry> children1 = children;
        if (children1 == null) {
            return;
        }
        Iterator iterator = children1.iterator();
        while (iterator.hasNext()) {
            ((ServiceRegistry) iterator.next()).reset();
        }
    }

    /**
     * Takes over the values of the node this one replaces; each node type copies its own.
     */
    public void mergeFrom(Visitor other) {
    }

    public Visitor resolve() {
        if (enabled && writable) {
            return this;
        }
        return null;
    }
}
