package app.ui.kus;

/** Attribute IDs */
public final class AttrIds {

    /**
     * Fixed numeric IDs, not R references, so regenerated resources won't update them.
     */
    public static final int[] attrIds = {
            2130968619,
            2130968876,
            2130969098,
            2130969100,
            2130969101,
            2130969102,
            2130969103,
            2130969105,
            2130969159,
            2130969169,
            2130969235,
            2130969285,
            2130969401,
            2130969408,
            2130969409};

    public static final int[] themeIds = {
            2130968998};
}
