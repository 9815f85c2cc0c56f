package com.valdavan.wirelesskus.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.dicom.response.SwipeListAdapter;

/**
 * A list row whose content slides left under the finger to show the action buttons behind it
 * (menuView). It stays open when dragged past half their width, and closes when tapped or when
 * another row of the adapter opens.
 */
public class SwipeLayout extends FrameLayout implements View.OnClickListener {

    public interface OnSwipeCallback {
    }

    public interface OnDragListener {
    }

    public interface OnStateChangeListener {
    }

    public final LinearLayout menuView;
    public final FrameLayout contentView;
    public boolean isOpen;
    /** The adapter whose currentLayout is the open row. */
    public SwipeListAdapter adapter;
    /** Receives the taps on the content. */
    public View.OnClickListener clickListener;

    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuView = new LinearLayout(context);
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        contentView = new FrameLayout(context);
        contentView.setBackgroundColor(Color.WHITE);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startTranslation = contentView.getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + event.getX() - downX;
                contentView.setTranslationX(Math.max(-menuView.getWidth(), Math.min(0, x)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (contentView.getTranslationX() < -menuView.getWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                break;
        }
        return true;
    }

    public void open() {
        if (adapter.currentLayout != null && adapter.currentLayout != this) {
            adapter.currentLayout.close();
        }
        adapter.currentLayout = this;
        contentView.setTranslationX(-menuView.getWidth());
        isOpen = true;
    }

    public void close() {
        contentView.setTranslationX(0);
        isOpen = false;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
