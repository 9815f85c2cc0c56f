package com.valdavan.wirelesskus.loop_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import d.c.a.loop.FlingGestureListener;
import d.c.a.loop.LoopHandler;
import d.c.a.loop.OnItemSelectedListener;
import d.c.a.loop.SmoothScrollTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择控件
 * A vertical wheel of text items. The item in the middle row is the selected one; a drag, a fling
 * or a tap on another row scrolls, and the wheel then settles on a row and reports it to
 * onItemSelectedListener. Scrolling runs on executor (d.c.a.loop tasks) and draws through handler.
 */
public class LoopView extends View {

    public enum Action {
        CLICK, FLING, DAGGLE
    }

    public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public ScheduledFuture<?> future;
    public Handler handler;
    public GestureDetector gestureDetector;
    public OnItemSelectedListener onItemSelectedListener;
    public List<String> items = new ArrayList<>();
    public Paint paintOuter;
    public Paint paintCenter;
    public Paint paintLine;
    /** Text size in px; a row is lineSpacingMultiplier times this. */
    public int maxTextHeight;
    public float lineSpacingMultiplier = 2.0f;
    public boolean isLoop = true;
    /** Scroll distance from initPosition in px; one row is lineSpacingMultiplier * maxTextHeight. */
    public int totalScrollY;
    public int initPosition;
    public int itemsVisible = 5;
    public float previousY;
    public long downTime;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new LoopHandler(this);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuter.setColor(Color.GRAY);
        paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenter.setColor(Color.BLACK);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.LTGRAY);
        setTextSize(16f);
    }

    /** Text size in sp. */
    public final void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintOuter.setTextSize(px);
        paintCenter.setTextSize(px);
        refresh();
    }

    public final void setListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public final void setItems(List<String> items) {
        this.items = items;
        refresh();
    }

    /** Makes the item at position (0-based) the middle row. */
    public final void setInitPosition(int position) {
        initPosition = position;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Shows the channel at its 1-based position in the wheel's channel list (which holds the 5G
     * rows first when is5G) as the selected row.
     */
    public final void setChannelMode(boolean is5G, int position) {
        setInitPosition(position - 1);
    }

    public final void refresh() {
        maxTextHeight = (int) Math.ceil(paintCenter.getTextSize());
        requestLayout();
        invalidate();
    }

    public final float itemHeight() {
        return lineSpacingMultiplier * maxTextHeight;
    }

    /** Index of the item in the middle row. */
    public final int getSelectedItem() {
        int size = items.size();
        if (size == 0) {
            return 0;
        }
        int index = initPosition + Math.round(totalScrollY / itemHeight());
        if (isLoop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    public final void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    /** Scrolls the rest of the way so that a row sits exactly in the middle. */
    public final void smoothScroll(Action action) {
        cancelFuture();
        if (executor.isShutdown()) {
            return;
        }
        float itemHeight = itemHeight();
        int rest = (int) (((totalScrollY % itemHeight) + itemHeight) % itemHeight);
        int offset = rest > itemHeight / 2 ? (int) (itemHeight - rest) : -rest;
        future = executor.scheduleWithFixedDelay(new SmoothScrollTask(this, offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    /** Keeps a non-looping wheel between its first and last item. */
    public final void clampScroll() {
        if (!isLoop && !items.isEmpty()) {
            int top = (int) (-initPosition * itemHeight());
            int bottom = (int) ((items.size() - 1 - initPosition) * itemHeight());
            totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        executor.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * itemsVisible);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        int change = (int) Math.floor(totalScrollY / itemHeight);
        float shift = totalScrollY - change * itemHeight;
        int half = itemsVisible / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + change + i;
            if (isLoop) {
                index = ((index % items.size()) + items.size()) % items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float rowCenter = centerY + i * itemHeight - shift;
            boolean center = Math.abs(rowCenter - centerY) < itemHeight / 2;
            Paint paint = center ? paintCenter : paintOuter;
            String text = items.get(index);
            float x = (getWidth() - paint.measureText(text)) / 2f;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, x, rowCenter - (fm.ascent + fm.descent) / 2f, paint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                previousY = event.getRawY();
                downTime = System.currentTimeMillis();
                return true;
            case MotionEvent.ACTION_MOVE:
                totalScrollY += (int) (previousY - event.getRawY());
                previousY = event.getRawY();
                clampScroll();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (System.currentTimeMillis() - downTime < 120) {
                    // a tap: bring the tapped row to the middle
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    totalScrollY += (int) (rows * itemHeight());
                    clampScroll();
                    smoothScroll(Action.CLICK);
                } else {
                    smoothScroll(Action.DAGGLE);
                }
                return true;
            default:
                return true;
        }
    }
}
