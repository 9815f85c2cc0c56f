package app.color;

import app.measure.MeasureTool;
import app.measure.VolumeItem;

/**
 * The half of the dual view that holds the volume measurement; the lengths measured in either half
 * fill it.
 */
public class ViewerHost {
    public ScanController viewer;

    public interface MarkEditListener {
        void onMarkRemoved();
    }

    /**
     * Set on both halves of the dual view (ScanController.settings). A dragged length is handed to
     * the owner's volume by the viewer itself; a removed one empties the volume, which the
     * remaining lengths fill again as they are dragged.
     */
    public static class MarkEditor implements MarkEditListener {
        public final ViewerHost owner;

        public MarkEditor(ViewerHost owner) {
            this.owner = owner;
        }

        @Override
        public void onMarkRemoved() {
            if (owner.viewer == null || owner.viewer.markView == null) {
                return;
            }
            MeasureTool tool = owner.viewer.markView.layers.findFirstMultiHandle();
            if (tool instanceof VolumeItem) {
                VolumeItem volume = (VolumeItem) tool;
                volume.lengthA = null;
                volume.lengthB = null;
                volume.lengthC = null;
            }
            owner.viewer.markView.invalidate();
        }
    }
}
