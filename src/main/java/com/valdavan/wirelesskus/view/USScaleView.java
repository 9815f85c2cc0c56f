/*
 * Vertical ruler view. onDraw draws a tick every 5 units from 0 to depth, with longer, numbered
 * ticks every 10. It then draws a filled triangle marker in the given color for each non-zero
 * entry of heights. Values map to pixels as value / scale, so with scale 0.1 a tick at 20 sits at
 * y = 200. When revert is set, the canvas is mirrored about its centre, which also turns the
 * ticks, labels and markers upside down.
 */
package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valdavan.wirelesskus.MyApplication;

public class USScaleView extends View {

    public double scale=0.1;// 底下屬於 1 這個值, 例如 10 代表 1/10
    public int depth=200;// 深度
    public Paint paint;
    public Path path;
    public float textOffset = MyApplication.dipScale;
    public float[] heights;
    public int color;
    public Boolean revert=false;// 標尺是否顛倒

    public USScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(textOffset);
        path=new Path();
    }

    public USScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(textOffset);
        path=new Path();
    }

    public void setScale(float scale) {
        // Redraws only when the value actually changes; the float is widened to double for the
        // comparison.
        if(this.scale!=scale) {
            this.scale = scale;
            invalidate();
        }
    }

    /**
     * Unlike setScale and setData, this method and setRevert do not call invalidate, so the change
     * shows on the next redraw.
     */
    public void setDepth(int depth) {
        this.depth=depth;
    }

    public void setRevert(Boolean revert){
        this.revert=revert;
    }

    public void setData(float[] heights, int color) {
        this.heights=heights;
        this.color=color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(revert){
            canvas.scale(1,-1,getWidth()/2.0f,getHeight()/2.0f);
        }
        float w=getWidth();
        paint.setColor(Color.WHITE);
        float y;
        for(int p=0; p<=depth; p+=5) {
            y=(float) (p/scale);
            if(p%10==0) {
                canvas.drawLine(0,y,w/3,y,paint);
                paint.setTextSize(6*MyApplication.spScale);
                canvas.drawText(""+p, w/3+2,y+textOffset,paint);
            } else {
                canvas.drawLine(0,y,w/3*0.6f,y,paint);
            }
        }
        paint.setColor(color);
        if(heights!=null) {
            // Draw a small triangle marker at each non-zero height
            for (int i = 0; i < heights.length; i++) {
                // A height of exactly 0 is skipped, so no marker is ever drawn at the top of the
                // ruler.
                if (heights[i] != 0) {
                    path.reset();
                    path.moveTo(0, (float) ((double) heights[i] / scale));
                    // The triangle's tip sits at x=0 on the value's line, and its base is at 8 dp,
                    // spanning 6 dp above and below that line.
                    path.lineTo(8 * MyApplication.dipScale, (float) ((double) heights[i] / scale - ((double) (6 * MyApplication.dipScale))));
                    path.lineTo(8 * MyApplication.dipScale, (float) ((double) heights[i] / scale + ((double) (6 * MyApplication.dipScale))));
                    path.close();
                    canvas.drawPath(path, paint);
                }
            }
        }
    }
}
