package app.payload;

import java.util.ArrayList;
import java.util.Date;

/**
 * The M-mode history: the last 101 columns taken from the B frames, oldest first. Slot 100 is the
 * newest column, so with n columns the oldest sits at slot 101 - n.
 */
public class FrameHistory {
    public static final int SLOTS = 101;

    /** The live history that SnapshotFrame.createFrame appends to; cleared when a scan starts. */
    public static FrameHistory instance = new FrameHistory();

    public ArrayList<SnapshotFrame.TimedSample> samples = new ArrayList<>();

    public synchronized void add(SnapshotFrame.TimedSample sample) {
        samples.add(sample);
        if (samples.size() > SLOTS) {
            samples.remove(0);
        }
    }

    /** The column in slot index (0..100), or null when that slot is still empty. */
    public SnapshotFrame.TimedSample getSample(int index) {
        int first = SLOTS - samples.size();
        if (index < first || index >= SLOTS) {
            return null;
        }
        return samples.get(index - first);
    }

    public Date getSampleDate(int index) {
        SnapshotFrame.TimedSample sample = getSample(index);
        return sample == null ? null : sample.getTimestamp();
    }

    /** A copy holding the same columns, so a held frame keeps the history it was shown with. */
    public synchronized FrameHistory copy() {
        FrameHistory copy = new FrameHistory();
        copy.samples.addAll(samples);
        return copy;
    }
}
