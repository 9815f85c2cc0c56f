package app.imaging;

import java.util.List;

public class ZoomState extends Transducer implements LevelListener {

    @Override
    public void onLevel(int level) {
        // Repeated levels, and any level received while not useAlt, are dropped. A non-null
        // owner must be a StateController, or the cast throws.
        if(useAlt && currentLevel != level) {
            currentLevel = level;
            if(owner != null) {
                ((StateController)(owner)).notifyChanged(this);
            }
        }
    }

    @Override
    public int getInitialLevel() {
        return initialLevel;
    }

    @Override
    public LevelListener asSelf() {
        // Returns null while not useAlt.
        if(useAlt)
            return this;
        return null;
    }

    public ZoomState(boolean enabled, boolean active, List<PipelineBundle> stages, int initialLevel) {
        super(enabled, active, stages, initialLevel);
    }

    @Override
    public int getLastIndex() {
        return super.getLastIndex();
    }

    @Override
    public String getStageName(int stageIdx) {
        return super.getStageName(stageIdx);
    }

    @Override
    public int getLevel() {
        return super.getLevel();
    }
}
