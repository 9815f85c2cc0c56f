/*
 * Custom view that paints a MeasureSet, drawing its shapes first and its annotations over them. It
 * holds four selection references, which are cleared whenever a new set is assigned. The bitmap
 * arrays are static, so every instance shares them, and they must be filled before getBitmap is
 * called.
 */
package com.mimero.measurekit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.measure.Annotation;
import app.measure.MeasureItem;
import app.measure.MeasureSet;

public class USMarkView extends View {
    public MeasureSet layers = new MeasureSet();

    public MeasureItem firstOverlay = null;
    public MeasureItem secondOverlay = null;
    public Annotation firstHandle = null;
    public Annotation secondHandle = null;

public USMarkView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
}

public USMarkView(Context context, AttributeSet attr) {
        super(context, attr);
}

@Override
public void onDraw(Canvas canvas) {
        layers.shapes.draw(canvas);
        layers.annotations.draw(canvas);
}

public static Bitmap[] highlightBitmaps;
public static Bitmap[] normalBitmaps;

/**
 * idx must be a valid index into whichever array isLit selects.
 */
public static Bitmap getBitmap(int idx, boolean isLit) {
        return isLit ? highlightBitmaps[idx] : normalBitmaps[idx];
}

public void setLayers(MeasureSet value) {
        layers = value;
        firstOverlay = null;
        secondOverlay = null;
        firstHandle = null;
        secondHandle = null;
        invalidate();
}
        }
