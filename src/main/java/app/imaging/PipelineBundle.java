/*
 * Groups a mode name and a parameter graph with the given stages, indexed by each stage's name.
 */
package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 * 探头的一种流水线配置：模式名、参数图及按名称索引的各模式阶段
 */
public class PipelineBundle extends Placeholder {
    public String modeName;
    public ChannelSet graph;
    public Map<String, Sentinel> streams;

    public PipelineBundle(String modeName, ChannelSet graph,
                          ModeStage... modes) {
        this.modeName = modeName;
        this.graph = graph;
        this.streams = new HashMap<>();
        // Stages with the same name overwrite each other, and the last one wins.
        for (ModeStage mode : modes) {
            this.streams.put(mode.name, mode);
        }
    }
}
