/*
 * Config node keyed "build_in_pa" holding a live and a default active flag over a list of mode
 * stages; isActive reads the default flag when useAlt is set and the live one otherwise. setPreamp
 * and setPreampEnabled find the first stage whose name ends in "build_in_pa" and push settings
 * into the FrameFilters of its ScanProcessor's denoiser and adapter.
 */
package app.imaging;

import java.util.List;

public class CompoundChannel extends ConfigNode {
    public boolean activeFlag;
    public boolean defaultActive;

    public List<ModeStage> tracks;



    public boolean isActive() {
        return useAlt ? defaultActive : activeFlag;
    }

    @Override
    public void mergeFrom(Visitor visitee) {
        // Null or self is ignored, and any other argument must be a CompoundChannel or the cast
        // throws. Each flag is copied only when both sides allow it, but changed is set in every
        // non-ignored case.
        if (null == visitee || visitee==this) {
            return;
        }

        CompoundChannel channel = (CompoundChannel) visitee;
        if (writable && channel.writable) {
            this.activeFlag = channel.activeFlag;
        }

        if (useAlt && channel.useAlt) {
            this.defaultActive = channel.defaultActive;
        }

        this.changed = true;
    }

    /**
     * @param newActive - true if on
     */
    public void setActive(boolean newActive) {
        if (this.writable) {
            this.activeFlag = newActive;
            this.changed = true;
        }

        // The owner is told only for writable nodes that do not use the default flag, the same
        // flag choice isActive makes.
        if (this.writable && !this.useAlt && this.owner != null) {
            ((StateController) owner).notifyChanged(this);
        }
    }


    public CompoundChannel(boolean writable, boolean useAlt, List<ModeStage> tracks, boolean active) {
        super();

        this.key = "build_in_pa";

        this.tracks = tracks;
        this.writable = writable;
        this.useAlt = useAlt;

        // Both flags start equal, so isActive gives the same answer for either useAlt value until
        // one of them changes.
        this.activeFlag = active;
        this.defaultActive = active;
    }

    // applies the setting to both filters of the first build_in_pa track
    public void setPreamp(boolean enabled, int depth) {
        boolean active = enabled;
        int preampDepth = depth;

        ModeStage mw = null;

        for (ModeStage mStage : tracks) {
            if (mStage.name.endsWith("build_in_pa")) {
                mw = mStage;
                break;
            }
        }

        if (mw != null) {
            ScanProcessor processor = (ScanProcessor) mw.profile;
            BlockMatchDenoiser denoModel = processor.decoderSource;
            FilterProcessor filterProc = processor.adapter;

            FrameFilter filter1 = denoModel.config;

            filter1.active = active;
            // An inactive setting, or a depth of zero or less, leaves the previous level in place;
            // with no matching stage nothing changes at all.
            if (active && preampDepth > 0) {
                filter1.activeLevel = preampDepth;
            }

            FrameFilter filter2 = filterProc.settings;

            filter2.active = active;
            if (active && preampDepth > 0) {
                filter2.activeLevel = preampDepth;
            }
        }
    }

    public void setPreampEnabled(boolean enabled) {
        ModeStage mw = null;

        for (ModeStage mStage : tracks) {
            if (mStage.name.endsWith("build_in_pa")) {
                mw = mStage;
                break;
            }
        }

        if (mw != null) {
            ScanProcessor processor = (ScanProcessor) mw.profile;

            BlockMatchDenoiser denoModel = processor.decoderSource;
            FilterProcessor filterProc = processor.adapter;

            // Only the ready flag is set on both filters; active and level stay as they are.
            denoModel.config.ready = enabled;
            filterProc.settings.ready = enabled;

        }
    }
}
