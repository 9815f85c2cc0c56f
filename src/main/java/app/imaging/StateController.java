/*
 * Connects a camera session to a registry of named configuration nodes and to the controller's
 * listeners. lookup first syncs the registry with the node graph, merging replaced nodes, then
 * resolves a name; isLive and channel selection go through it. Incoming state messages update the
 * live, transducer, zoom and gain nodes and notify listeners through notifyChanged. Raw payloads
 * and parameter fetches go to the default stream stage of the selected probe channel. setStore
 * must run before lookups resolve anything.
 */
package app.imaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class StateController extends CameraSession implements ChannelHook, PacketSink.Callback {
   /**
    * Destination for dispatch; while it is null, packets are dropped.
    */
   public PacketSink sink;
   /**
    * Null until setStore runs, and lookup returns null meanwhile; applyState requires it to be
    * set.
    */
   public RendererRegistry store;

   /**
    * Registers as a graph listener while holding the registry's lock, the same lock lookup takes
    * for its sync.
    */
   public void setStore(RendererRegistry store) {
      this.store = store;
      synchronized (store) {
         store.graph.attachListener(this);
      }
   }

   public void notifyChanged(ConfigNode node) {
      // The "live" key fires onScanChanged before the generic name notification. The controller is
      // assumed to be a WifiController.
      if (node.key.equals("live")) {
         boolean live = ((EnabledWifiChannel) node).isReady();
         CameraSession.Controller current = this.controller;
         if (current != null) {
            for (WifiController.Listener listener : ((WifiController) current).listeners) {
               listener.onScanChanged(live);
            }
         }
      }

      // Every change, live included, then sends a fresh one-element key list to each listener;
      // nothing is sent without a controller.
      String key = node.key;
      if (this.controller != null) {
         ArrayList<String> keys = new ArrayList<>();
         keys.add(key);

         for (WifiController.Listener listener : ((WifiController) this.controller).listeners) {
            listener.onNamesChanged(keys);
         }
      }
   }

   @Override
   public boolean isLive() {
      // Goes through lookup, so the registry is synced first; an absent live node reads as not
      // live.
      Availability availability = (Availability) this.lookup("live");
      if (availability != null) {
         return availability.isReady();
      } else {
         return false;
      }
   }

   @Override
   public Visitor lookup(String name) {
      RendererRegistry store = this.store;
      if (store == null) {
         return null;
      }

      // Sync the registry with the current node graph before resolving the name
      synchronized (store) {
         // A key not yet registered is added. Keys listed in store.names keep their existing node. Otherwise the new node
         // absorbs the existing node's values and replaces it.
         HashMap<String, ConfigNode> collected = new HashMap<>();
         store.graph.collectChannels(collected);

         for (ConfigNode node : collected.values()) {
            ConfigNode existing = store.renderers.get(node.key);
            if (existing == null) {
               store.renderers.put(node.key, node);
               continue;
            }

            if (node == existing || store.names.contains(existing.key)) {
               continue;
            }

            node.mergeFrom(existing);
            store.renderers.put(existing.key, node);
         }
      }

      // The name is resolved after the sync, outside the lock.
      return this.store.getRenderer(name);
   }

   @Override
   public void dispatch(Map<String, Object> packets) {
      // Each value must be a byte array; null values are skipped, as is everything when no sink is
      // set.
      for (String key : packets.keySet()) {
         byte[] bytes = (byte[]) packets.get(key);
         PacketSink target = this.sink;
         if (target != null && bytes != null) {
            target.write(bytes, key);
         }
      }
   }

   public void applyState(Map<String, Object> message) {
      // state is read before the containsKey check, so a message without it leaves state null, and
      // that null is what a raw payload is sent with.
      Map state = (Map) message.get("state");
      if (message.containsKey("state")) {
         if (state.containsKey("live")) {
            boolean live = (Boolean) state.get("live");
            // Reads the registry directly, without the graph sync that lookup performs.
            EnabledWifiChannel liveNode = (EnabledWifiChannel) this.store.getRenderer("live");
            if (liveNode != null) {
               if (!liveNode.useAlt) {
                  liveNode = null;
               }

               // Nodes change only in alt mode and only when the value differs, so a repeated
               // identical message sends no notification.
               if (liveNode != null && liveNode.useAlt && liveNode.defaultEnabled != live) {
                  liveNode.defaultEnabled = live;
                  ChannelHook owner = liveNode.owner;
                  if (owner != null) {
                     ((StateController) owner).notifyChanged(liveNode);
                  }
               }
            }
         }

         if (state.containsKey("trans")) {
            // Unlike the other keys, the level is forwarded to the level listener with no range or
            // mode test.
            int level = (Integer) state.get("trans");
            Transducer transducer = (Transducer) this.store.getRenderer("transducer");
            if (transducer != null) {
               LevelListener levelListener = transducer.asSelf();
               if (levelListener != null) {
                  levelListener.onLevel(level);
               }
            }
         }

         if (state.containsKey("zoom")) {
            int zoom = (Integer) state.get("zoom");
            ZoomSetting zoomSetting = (ZoomSetting) this.store.getRenderer("zoom");
            if (zoomSetting != null) {
               if (!zoomSetting.useAlt) {
                  zoomSetting = null;
               }

               // zoom must lie in 0..count-1, for example 0..3 when count is 4; children are told
               // before the owner notifies listeners.
               if (zoomSetting != null && zoomSetting.useAlt && zoomSetting.savedValue != zoom && zoom >= 0 && zoom <= zoomSetting.count - 1) {
                  zoomSetting.savedValue = zoom;
                  zoomSetting.notifyChildren();
                  ChannelHook owner = zoomSetting.owner;
                  if (owner != null) {
                     ((StateController) owner).notifyChanged(zoomSetting);
                  }
               }
            }
         }

         if (state.containsKey("gain")) {
            int gain = (Integer) state.get("gain");
            GainControl gainControl = (GainControl) this.store.getRenderer("gain");
            if (gainControl != null) {
               if (!gainControl.useAlt) {
                  gainControl = null;
               }

               // gain must lie within minGain..maxGain inclusive.
               if (gainControl != null && gainControl.useAlt && gainControl.gainAlt != gain && gain >= gainControl.minGain && gain <= gainControl.maxGain) {
                  gainControl.gainAlt = gain;
                  ChannelHook owner = gainControl.owner;
                  if (owner != null) {
                     ((StateController) owner).notifyChanged(gainControl);
                  }
               }
            }
         }
      }

      if (message.containsKey("raw")) {
         byte[] raw = (byte[]) message.get("raw");
         // Raw bytes reach the default source's profile even when no state was given.
         ModeStage stage = this.findDefaultSource();
         if (stage != null) {
            stage.profile.send(raw, state, this);
         }
      }
   }

   public PipelineBundle getCurrentChannel() {
      // With several channels, the transducer level picks one; for example, level 1 of 2 channels
      // gives the second bundle, and a level at or past the count gives null. One channel always
      // uses index 0.
      PipelineBundle bundle = null;
      Probe probe = (Probe) this.channel;
      if (probe != null) {
         int index;
         Transducer transducer;
         if (probe.channels.size() > 1 && (transducer = (Transducer) this.lookup("transducer")) != null) {
            index = transducer.getLevel();
         } else {
            index = 0;
         }

         Probe current = (Probe) this.channel;
         if (index < current.channels.size()) {
            bundle = current.channels.get(index);
         }
      }

      return bundle;
   }

   public ModeStage findDefaultSource() {
      HashSet<String> keys = new HashSet<>();
      PipelineBundle bundle = this.getCurrentChannel();
      if (bundle != null) {
         keys.addAll(bundle.streams.keySet());
      }

      ModeStage source = null;
      Object selected = null;
      // With several streams and an active build_in_pa node, the stream whose key ends in
      // build_in_pa is returned, or null if none matches, with no fallback to the default.
      if (keys.size() > 1) {
         CompoundChannel builtIn = (CompoundChannel) this.lookup("build_in_pa");
         if (builtIn != null && builtIn.isActive()) {
            for (String key : bundle.streams.keySet()) {
               if (key.endsWith("build_in_pa")) {
                  selected = bundle.streams.get(key);
                  break;
               }
            }

            return (ModeStage) selected;
         }
      }

      if (bundle != null) {
         // Otherwise the first key ending in .default, in the key set's iteration order, selects
         // the stage; the result is null when none matches or no bundle exists.
         for (String key : bundle.streams.keySet()) {
            if (key.endsWith(".default")) {
               selected = bundle.streams.get(key);
               break;
            }
         }

         source = (ModeStage) selected;
         return source;
      }

      return source;
   }

   /**
    * The callback is installed before reset, so anything the session reports during reset reaches
    * this controller.
    */
   public StateController(Session session) {
      new HashMap<>();
      session.setCallback(this);
      session.reset();
   }

   @Override
   public byte[] fetchBytes(String name) {
      ModeStage stage = this.findDefaultSource();
      if (stage == null) {
         return null;
      } else {
         ScanProcessor processor = (ScanProcessor) stage.profile;
         return processor.outputStage.findParam(this, name);
      }
   }
}
