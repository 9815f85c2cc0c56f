package app.imaging;

/**
 * One processing mode: a named channel graph with its frame processor.
 */
public class ModeStage extends Sentinel {

    /**
     * Label identifying a processing mode.
     */
    public String name;

    /**
     * Channel graph of this mode.
     */
    public ChannelSet graph;

    /**
     * Frame processor executed in this mode.
     */
    public FrameSender profile;

    /**
     * Creates a mode from its key and channel graph.
     */
    public ModeStage(String key, ChannelSet Compression) {
        name = key;
        graph = Compression;
    }

    /**
     * Available mode positions.
     */
    public enum Mode {
        DEFAULT("default"),
        BUILD_IN_PA("build_in_pa");

        /**
         * Label for this position.
         */
        public String label;

        /**
         * Creates a position with its label.
         */
        Mode(String label) {
            this.label = label;
        }

        @Override

        /**
         * Returns the label of this position.
         */
        public String toString() {
            // Because toString returns the label, string concatenation and StringBuilder.append
            // give the lower-case form, such as default. name() still gives DEFAULT, the form used
            // as registry labels.
            return label;
        }
    }
}
