/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The threads of a DICOM node: the executor reads the responses of an association, the scheduled
 * executor times them out.
 */
public class Device {
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;

    public ExecutorService getExecutor() {
        return executor;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public void setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }
}
