/*
 * Holds one stage session's request context, raw bytes and measurement set. settings always starts
 * as a new MeasureSet, while data and, with the no-argument constructor, config start out null.
 */
package app.ui.kus;

import app.measure.MeasureSet;
import app.payload.RequestContext;

/**
 * 阶段会话数据
 */
public class SessionState {

    public RequestContext config;
    public byte[] data;
    public MeasureSet settings = new MeasureSet();

    public SessionState() {
    }

    public SessionState(RequestContext config) {
        this.config = config;
    }
}
