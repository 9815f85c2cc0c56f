package app.ui.kus;

import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;

public class ExtendedConfig extends RequestContext {
    public FrameData2 colorData;
    public PowerData powerData;
    public ConfigData pwData;

    /**
     * Copies only the base fields; colorData, powerData and pwData start null, and the source
     * config is not kept.
     */
    public ExtendedConfig(RequestContext config) {
        this.timestamp = config.timestamp;
        this.serialNumber = config.serialNumber;
        this.modelName = config.modelName;
        this.firmware = config.firmware;
        this.region = config.region;
        this.attributes = config.attributes;
    }
}
