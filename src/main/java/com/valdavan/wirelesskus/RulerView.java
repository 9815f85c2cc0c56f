/*
 * Draws a horizontal ruler of tick marks that the user drags or flings sideways, keeping in value
 * the reading under the view's centre. Finger moves and Scroller fling steps put a pixel delta in
 * deltaX and call applyScrollDelta, which clamps offset between minScroll and 0 and turns it into
 * a value. snapToNearest does the same at the end of a gesture or fling and also moves offset onto
 * the nearest tick. setValueRange or refreshOffset sets markCount and minScroll, which drawing and
 * clamping depend on. Each recomputed value goes to notifyValueChanged, which uses its truncated
 * form as a frame index in the listener's activity.
 */
package com.valdavan.wirelesskus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import app.ui.kus.AttrIds;
import app.ui.kus.DeviceSettings;
import app.ui.kus.RulerChangeListener;

/**
 * 滑动标尺控件
 */
public class RulerView extends View {

    /**
     * 当前值
     */
    public float value = 50;

    /**
     * 最大值
     */
    public float maxValue = 200f;

    /**
     * 最小值
     */
    public float minValue = 100f;

    /**
     * 每格的分度值
     */
    public float step = 1;

    /**
     * 刻度间距
     */
    public float scale = 5f;

    /**
     * 线宽
     */
    public float lineWidth = 4;

    /**
     * 长刻度线的高度
     */
    public float longLineLength = 420;

    /**
     * 中等刻度线的高度
     */
    public float mediumLineLength = 30;

    /**
     * 短线刻度高度
     */
    public float shortLineLength = 17;

    /**
     * 文字距离刻度线的间距
     */
    public float textGap = 10;

    /**
     * 文字大小
     */
    public float textSize = 30;

    /**
     * 当前View 宽 高
     */
    public int viewWidth, viewHeight;
    /**
     * 最大的刻度数
     */
    public int markCount;

    /**
     * textPaint draws the label above every tenth tick and linePaint draws every tick; with
     * fadeEdges on, both have their alpha reset for each tick drawn.
     */
    public Paint linePaint, textPaint;

    /**
     * 增加两边渐变，且透明度渐变。
     */
    public boolean fadeEdges = false;

    public int lineColor = Color.GRAY;

    public int textColor = Color.BLACK;

    /**
     * 是否展示文字
     */
    public boolean showLabels = true;

    /**
     * 文字高度
     */
    public float textHeight;

    //use for move
    public int lastTouchX;
    /**
     * Previous X minus current X, so a finger moving right gives a negative delta, which raises
     * offset and moves the ticks right.
     */
    public int deltaX;//每次移动时的X距离
    /**
     * X of tick 0 relative to the view centre, kept within [minScroll, 0]: 0 puts tick 0 under the
     * centre and minScroll puts the last tick there.
     */
    public float offset;//整体偏移量
    /**
     * Set to -(markCount - 1) * scale; for example 101 marks with scale 25 give -2500.
     */
    public int minScroll;//移动的最小值
    public Scroller scroller;
    public VelocityTracker velocityTracker;//速度追踪器
    public int minFlingVelocity;//最小的滑动速度，用于开始滑动

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);

        // Pixel defaults from dpToPx; the attribute reads below replace them when the layout
        // supplies values.
        scale = dpToPx(25);
        //uset for paintLine
        lineWidth = dpToPx(2);
        longLineLength = dpToPx(100);
        mediumLineLength = dpToPx(60);
        shortLineLength = dpToPx(40);
        textHeight = shortLineLength;

        // Each attribute is read by its position in AttrIds.attrIds, so these indices must follow
        // that array's order. The fields set above serve as defaults, except value, minValue,
        // maxValue and step, which default to 0, 0, 100 and 0.1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrIds);
        fadeEdges = typedArray.getBoolean(0, fadeEdges);
        scale = typedArray.getDimension(6, scale);
        lineWidth = typedArray.getDimension(7, lineWidth);
        longLineLength = typedArray.getDimension(3, longLineLength);
        mediumLineLength = typedArray.getDimension(4, mediumLineLength);
        shortLineLength = typedArray.getDimension(5, shortLineLength);
        lineColor = typedArray.getColor(2, lineColor);
        textSize = typedArray.getDimension(14, textSize);
        textColor = typedArray.getColor(12, textColor);
        textGap = typedArray.getDimension(13, textGap);
        value = typedArray.getFloat(11, 0f);
        minValue = typedArray.getFloat(9, 0f);
        maxValue = typedArray.getFloat(8, 100f);
        step = typedArray.getFloat(10, 0.1f);
        typedArray.recycle();

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Replaces the shortLineLength placeholder with the font's ascent-to-descent height, which
        // onDraw uses as the label baseline and in the tick top.
        textHeight = fm.descent - fm.ascent;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(lineWidth);
        //线与文字颜色可能要区分
        linePaint.setColor(lineColor);
    }

    /**
     * 像素转换
     */
    public static int dpToPx(float dp) {
        // Multiplies by 1, adds 0.5 and truncates, so the result is dp rounded to the nearest int:
        // dpToPx(25) gives 25 and dpToPx(2.4f) gives 2.
        return (int) (dp * 1 + 0.5f);
    }

    /**
     * 把当前值作为序号通知给主界面
     */
    public final void notifyValueChanged() {
        // The listener must be a RulerChangeListener, since it is cast to one to reach its
        // activity.
        if (valueChangeListener != null) {
            float current = value;
            RulerChangeListener listener = (RulerChangeListener) valueChangeListener;
            MainActivity activity = listener.activity;
            if (!activity.playing) {
                // The value is truncated to an index, so 12.9 selects frame 12. The frame is shown
                // only when the cine is not playing, the index has changed and it is a frame of the
                // history. applyItem receives index + 1 as a 1-based position.
                int index = (int) current;
                if (index != activity.currentFrameIndex && index >= 0 && index < activity.frameHistory.size()) {
                    activity.currentFrameIndex = index;
                    MainActivity.applyItem(listener.activity, activity.frameHistory.get(index), 2, index + 1,
                            listener.activity.frameHistory.size(), true);
                }
            }
        }
    }

    /**
     * Applies one drag or fling step. Reaching either bound pins offset there, zeroes deltaX and
     * stops any running fling.
     */
    public final void applyScrollDelta() {
        offset -= deltaX;
        boolean finished = false;
        if (offset <= minScroll) {
            offset = minScroll;
            deltaX = 0;
            finished = true;
        } else if (offset >= 0) {
            offset = 0;
            deltaX = 0;
            finished = true;
        }
        if (finished) {
            scroller.forceFinished(true);
        }
        // The tick index under the centre is |offset| / scale, rounded. Example: offset -62, scale
        // 25, step 10 and minValue 0 give 2.48, which rounds to 2, so value becomes 2 * 10 / 10 +
        // 0 = 2.
        value = Math.round(Math.abs(offset) * 1f / scale) * step / 10 + minValue;
        notifyValueChanged();
        postInvalidate();
    }

    public TickThread ticker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled ruler still consumes the touch but does not move.
        if (!this.isEnabled())
            return true;

        final int action = event.getAction();
        final int x = (int) event.getX();

        // One tracker is obtained on first use and then kept, so it collects every event of each
        // gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //stop fling scroll
                scroller.forceFinished(true);
                lastTouchX = x;
                deltaX = 0;
                lastTouchX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                deltaX = (lastTouchX - x);
                applyScrollDelta();
                lastTouchX = x;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                deltaX = (lastTouchX - x);
                // The snap runs before the fling starts and sets lastTouchX to 0. That matches the
                // fling's start X of 0, so computeScroll's deltas (lastTouchX - currX) are
                // measured from the fling origin.
                snapToNearest();
                velocityTracker.computeCurrentVelocity(1000);//设置units的值为1000，意思为一秒时间内运动了多少个像素
                float velocityX = velocityTracker.getXVelocity();
                if (Math.abs(velocityX) > minFlingVelocity) {
                    //start a fling
                    scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                }
                return false;
        }
        lastTouchX = x;
        return true;
    }

    /**
     * Aligns value and offset to the nearest tick as snapToNearest does, but without clamping
     * offset or notifying the listener. TickThread posts messages here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lastTouchX = 0;
            deltaX = 0;
            float sv = minValue;
            sv += Math.round(Math.abs(offset) * 1f / scale) * step / 10;
            value = sv;
            offset = (minValue - value) * 10 / step * scale;
            postInvalidate();
        }
    };

    /**
     * 惯性滚动停止时的一些处理。
     */
    public final void snapToNearest() {
        // Applies the last delta with the same clamping as applyScrollDelta but leaves the
        // scroller running, so a fling can start right after this call.
        offset -= deltaX;
        if (offset <= minScroll) {
            offset = minScroll;
        } else if (offset >= 0) {
            offset = 0;
        }
        lastTouchX = 0;
        deltaX = 0;

        // The next step rebuilds offset from the rounded value. Value 2 with minValue 0, step 10
        // and scale 25 gives offset -(2 * 10 / 10 * 25) = -50, so tick 2 sits exactly under the
        // centre.
        value = Math.round(Math.abs(offset) * 1f / scale) * step / 10 + minValue;
        //对齐到最近的刻度
        offset = (minValue - value) * 10 / step * scale;

        notifyValueChanged();
        postInvalidate();
    }

    /**
     * Sleeps about 20 ms, then sends one empty message to its handler unless cancelled was set
     * during the wait; an interrupt only ends the sleep early.
     */
    public static class TickThread extends Thread {
        public boolean cancelled;
        public Handler handler;

        public TickThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            try {
                sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (cancelled) {
                return;
            }

            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (!this.isEnabled())
            return;
        // Runs as part of drawing; computeScrollOffset returns true only while a fling is still
        // moving.
        if (scroller.computeScrollOffset()) {
            int currentX = scroller.getCurrX();
            // When the scroller reaches its final X, the snap applies the last delta and aligns the
            // ruler.
            if (currentX == scroller.getFinalX()) {// over
                // At the fling's final X the remaining delta is applied through snapToNearest, so
                // a fling always ends on a tick.
                deltaX = (lastTouchX - currentX);
                snapToNearest();
            } else {
                deltaX = (lastTouchX - currentX);
                applyScrollDelta();
                lastTouchX = currentX;
            }
        }
    }

    /**
     * 范围变化，数据变化时需要更新
     */
    public void setValueRange(float value, float min, float max, float step, boolean reset) {
        // step is stored times ten and truncated, so 0.1 becomes 1, 1 becomes 10 and 0.25 becomes
        // 2. With min 0, max 100 and step 1, markCount = (1000 - 0) / 10 + 1 = 101.
        this.value = value;
        maxValue = max;
        minValue = min;
        this.step = (int) (step * 10);
        markCount = (int) ((max * 10f - min * 10f) / this.step) + 1;

        minScroll = (int) (-(markCount - 1) * scale);
        // Value 30 with minValue 0, stored step 10 and scale 25 gives offset (0 - 30) / 10 * 25 *
        // 10 = -750, i.e. 30 ticks left of the centre.
        offset = (minValue - value) / this.step * scale * 10;
        if (reset) {
            // When reset is set, successive calls alternate: one shifts offset by minus half a
            // tick (scale 25 gives deltaX -12), and the next clears deltaX and leaves offset as
            // computed.
            if (deltaX == 0) {
                deltaX = (int) -(scale / 2);
            } else {
                deltaX = 0;
            }
            offset = offset + deltaX;
        }
        invalidate();

        // Any range update also makes the ruler visible.
        if (RulerView.this.getVisibility() != VISIBLE) {
            RulerView.this.setVisibility(VISIBLE);
        }
    }

    /**
     * 刷新偏移量
     */
    public void refreshOffset() {
        // Recomputes minScroll and offset from the current value, markCount and step, with the
        // same formulas as setValueRange but without the reset nudge.
        deltaX = 0;
        minScroll = (int) (-(markCount - 1) * scale);
        offset = (minValue - value) / this.step * scale * 10;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tick i is drawn at i * scale + offset + start_x, so offset 0 puts tick 0 at the centre.
        // Ticks outside [0, viewWidth] are skipped.
        int start_x = viewWidth / 2;
        int alpha = 0;
        for (int i = 0; i < markCount; i++) {
            float offset_x = i * scale + (this.offset + start_x);
            if (offset_x < 0 || offset_x > viewWidth)
                continue;

            float line_y = mediumLineLength;
            if (showLabels) {
                // Labels every tenth tick with its value truncated to an int; with minValue 0 and
                // stored step 10, tick 20 reads "20".
                if (i % 10 == 0) {
                    String value = String.valueOf((int) (i * step / 10 + minValue));
                    if (fadeEdges) {
                        float labelRatio = 1f - Math.abs(offset_x - start_x) / start_x;
                        textPaint.setAlpha((int) (255f * labelRatio * labelRatio));
                    }
                    float textWidth = textPaint.measureText(value);
                    canvas.drawText(value, offset_x - textWidth / 2, textHeight, textPaint);
                }
                // Ticks at multiples of 10 take shortLineLength as their bottom, other multiples
                // of 5 take mediumLineLength, and the rest take longLineLength.
                if (i % 10 == 0) {
                    line_y = shortLineLength;
                } else if (i % 5 == 0) {
                    line_y = mediumLineLength;
                } else {
                    line_y = longLineLength;
                }
            }
            if (fadeEdges) {
                // Alpha falls with the square of the distance from the centre: at the centre it is
                // 255, and halfway to an edge (distance 0.5) it is 255 * 0.25 = 63.
                float distance = Math.abs(offset_x - start_x) / start_x;
                float ratio = (1f - distance);
                alpha = (int) (255f * ratio * ratio);
                linePaint.setAlpha(alpha);
            }
            float top, bottom;
            if (showLabels) {
                // With labels, each line runs between a fixed top below the label area and its own
                // line_y.
                top = longLineLength + textGap + textHeight;
                bottom = line_y;
            } else {
                // Without labels, each line has height line_y and is centred vertically.
                top = (viewHeight - line_y) / 2;
                bottom = viewHeight - top;
            }

            canvas.drawLine(offset_x, top, offset_x, bottom, linePaint);
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so the last non-zero width and height are kept.
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    //value change
    public interface ValueChangeListener {
    }

    public ValueChangeListener valueChangeListener;

    /**
     * notifyValueChanged casts this listener to RulerChangeListener, so other ValueChangeListener
     * types cannot be used with it.
     */
    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }
}
