package app.imaging;

import java.util.List;

public class ZoomState extends Transducer implements LevelListener {

    @Override
    public void onLevel(int level) {
        // Repeated levels, and any level received while not listening, are dropped. A non-null
        // observer must be a StateController, or the cast throws.
        if(listening && currentLevel != level) {
            currentLevel = level;
            if(observer != null) {
                ((StateController)(observer)).notifyChanged(this);
            }
        }
    }

    @Override
    public int getInitialLevel() {
        return initialLevel;
    }

    @Override
    public LevelListener asSelf() {
        // Returns null while not listening.
        if(listening)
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
