package app.ui.kus;

import com.valdavan.uimage.R;

/** Attribute IDs */
public final class AttrIds {

    /**
     * The RulerView attributes, in the order RulerView reads them by index (ascending ids, as
     * obtainStyledAttributes needs).
     */
    public static final int[] attrIds = {
            R.attr.rulerFadeEdges,
            R.attr.rulerSpare,
            R.attr.rulerLineColor,
            R.attr.rulerLongLine,
            R.attr.rulerMediumLine,
            R.attr.rulerShortLine,
            R.attr.rulerTickSpacing,
            R.attr.rulerLineWidth,
            R.attr.rulerMaxValue,
            R.attr.rulerMinValue,
            R.attr.rulerStep,
            R.attr.rulerValue,
            R.attr.rulerTextColor,
            R.attr.rulerTextGap,
            R.attr.rulerTextSize};

    public static final int[] themeIds = {
            R.attr.turntableLeftSide};
}
