/*
 * Draws a column of text readouts taken from the attributes map of the RequestContext in the
 * public data field. onDraw resets row, and each drawLine call places one string at a height
 * derived from row and then advances it. Once data is set, the "b_data" entry is always read.
 * After that, at most one of the "color_data", "power_data" or "pw_data" sections is drawn,
 * checked in that order, and each returns as soon as it is drawn.
 */
package com.valdavan.wirelesskus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.MyApplication;

import app.payload.BData;
import app.payload.ConfigData;
import app.payload.FrameData2;
import app.payload.PowerData;
import app.payload.RequestContext;
import app.ui.helpers.ViewUtils;
import app.ui.kus.DeviceSettings;
import app.ui.styleable.DbConverter;

public class USInformationView extends View {

    public RequestContext data;
    public Paint paint;

    public int lineHeight;
    public int margin;
    // Index of the next text line; fractional steps add spacing between sections
    public float row;

    /**
     * Both constructors call this, so paint, lineHeight and margin are ready before the first
     * draw; text size and margin scale with MyApplication's sp and dip factors.
     */
    public final void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.colorTextWhite));
        paint.setTextSize(MyApplication.spScale * 12);
        lineHeight = DbConverter.getTextHeight(paint);
        margin = (int)(MyApplication.dipScale * 5);
    }

    public USInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public USInformationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public final void drawLine(Canvas canvas, String text) {
        // y is the text baseline: with lineHeight 16 and margin 5, row 1 lands at 21 and row 2 at
        // 42.
        float y = row * (lineHeight + margin);
        canvas.drawText(text, 10, y, paint);
        row++;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on every draw so the lines start again from the top.
        row = 1;
        // Without data, only placeholder dashes are shown.
        if(data == null){
            drawLine(canvas, "GN：--");
            drawLine(canvas, "D：--");
            return;
        }

        BData b_data = (BData) data.attributes.get("b_data");
        drawLine(canvas, ViewUtils.newBuilder("GN：").append(b_data.gain).append("dB").toString());
        drawLine(canvas, "D: "+ b_data.depth + "mm");
        if(b_data.enabled){
            // The frequency comes from DeviceSettings using the model name and the harmonic flag,
            // which also adds the "H" prefix.
            float frequency = DeviceSettings.getHarmonicAngle(DeviceSettings.getModelName(), b_data.harmonic);
            drawLine(canvas, "F：" + ((b_data.harmonic) ? "H" : "")+frequency+"MHz");
            drawLine(canvas, "DR：" + b_data.dynamicRange);
            drawLine(canvas, "ENH：" + b_data.enhance);
        }

        if(data.attributes.containsKey("color_data")){
            // Adds a half-row gap before the section, so a row of 4 becomes 4.5.
            row += 0.5;
            FrameData2 colorData = (FrameData2) data.attributes.get("color_data");
            drawLine(canvas, "Color");
            drawLine(canvas, "GN：" + colorData.gain);
            drawLine(canvas, "Steer：" + colorData.steerAngle +" °");
            // When enabled, the PRF and WF lines are left out.
            if(colorData.enabled)
                return;
            // PRF is shown in thousands, so 4000 prints as "4.0K".
            drawLine(canvas, "PRF：" + colorData.prf / 1000f + "K");
            drawLine(canvas, "WF：" + colorData.wallFilter);
            return;
        };

        if(data.attributes.containsKey("power_data")){
            row += 0.5;
            PowerData powerData = (PowerData) data.attributes.get("power_data");
            drawLine(canvas, "Color");
            drawLine(canvas, "GN：" + powerData.gain);
            drawLine(canvas, "Steer：" + powerData.steerAngle +" °");
            if(powerData.enabled)
                return;
            drawLine(canvas, "PRF：" + powerData.prf / 1000f + "K");
            drawLine(canvas, "WF：" + powerData.wallFilter);
            return;
        };

        if(data.attributes.containsKey("pw_data")){
            ConfigData c_data = (ConfigData) data.attributes.get("pw_data");
            row += 0.5;
            String typeName = "PW";
            // Probe names starting with "PA-3C " add "(CW)" to the heading.
            if(DeviceSettings.getProbeName().startsWith("PA-3C ")){
                typeName += "(CW)";
            }
            drawLine(canvas, typeName);
            drawLine(canvas, "GN：" + c_data.frameCount);
            drawLine(canvas, "Steer：" + c_data.gain +" °");
            // Rounds by adding 0.5 and truncating, so 12.6 shows as 13.
            drawLine(canvas, "Volume：" + ((int)(c_data.offset + 0.5)) +"mm");
            drawLine(canvas, "Angle：" + c_data.length +" °");
            // The adjusted value is truncated to an int before dividing, so 2500.7 gives 2.5.
            float prf = (int) DeviceSettings.adjustForProbe(c_data.mode) / 1000f;
            if(c_data.enabled)
                return;
            drawLine(canvas, "PRF：" + prf + "K");
            return;
        };
    }
}
