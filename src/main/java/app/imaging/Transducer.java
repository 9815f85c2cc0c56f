package app.imaging;

import java.util.List;

/**
 * Config node that selects among transducer pipeline bundles.
 */
public class Transducer
        extends ConfigNode
        implements LevelListener {

    /**
     * Creates a transducer selection node.
     */
    public Transducer(boolean readOnly,
            boolean hiddenFlag,
            List<PipelineBundle> channels,
            int defaultIndex) {

        this.key = "transducer";
        this.writable = readOnly;
        this.useAlt = hiddenFlag;
        this.stages = channels;
        this.initialLevel = defaultIndex;
        // Both levels start at defaultIndex. getLevel reads currentLevel only while useAlt is
        // true.
        this.currentLevel = this.initialLevel;
    }

    /**
     * Switches the current level when level selection is active.
     */
    @Override
    public void onLevel(int level) {
        // Only update if selection is active and the level actually changed.
        if (!useAlt || currentLevel == level) {
            return;
        }
        // There is no range check, so a level outside 0..getLastIndex() is stored as given. owner,
        // when set, must be a StateController or the cast throws.
        currentLevel = level;

        // Notify the owning controller of the change.
        if (owner != null) {
            ((StateController) owner).notifyChanged(this);
        }
    }

    /**
     * Returns the highest valid bundle index.
     */
    public int getLastIndex() {
        // This returns -1 for an empty list, which puts every index out of range in getStageName.
        return stages.size() - 1;
    }

    /**
     * Returns the pipeline name for the given index,
     * or an empty string if out of range.
     */
    public String getStageName(int index) {
        if (index < 0 || index > getLastIndex()) return "";
        return stages.get(index).modeName;
    }

    /**
     * Returns the initial level.
     */
    public int getInitialLevel() {
        return initialLevel;
    }

    /**
     * Returns the node instance when level selection is active.
     */
    public LevelListener asSelf() {
        // This returns null when useAlt is false, so callers get no listener for a fixed
        // selection.
        return useAlt ? this : null;
    }

    /**
     * Returns the currently selected level.
     * Returns currentLevel only when alt is active;
     * otherwise returns the permanent initialLevel.
     */
    public int getLevel() {
        return useAlt ? currentLevel : initialLevel;
    }

    /**
     * The ordered list of available pipeline bundles.
     */
    public List<PipelineBundle> stages;

    /**
     * Initial level selection.
     */
    public int initialLevel;

    /**
     * Current active level selection.
     */
    public int currentLevel;
}
