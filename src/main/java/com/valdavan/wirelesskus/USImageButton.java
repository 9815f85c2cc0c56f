/*
 * Adds press-and-hold auto-repeat to an image button: each ACTION_DOWN starts a background thread
 * that ticks every 15 ms and, on every tenth tick, posts a message whose handler calls
 * performClick. The pressed flag and the pressCount counter are shared between the touch callback
 * and these threads, so a release, a cancel or a newer press ends the loop.
 */
package com.valdavan.wirelesskus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class USImageButton extends AppCompatImageButton implements View.OnTouchListener {
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the button,
     * and performClick runs there.
     */
    public Handler repeatHandler;
    public volatile boolean pressed = false;
    private volatile int pressCount = 0;

    public USImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        repeatHandler = new Handler() {
            public void handleMessage(Message message) {
                performClick();
                super.handleMessage(message);
            }
        };
        setOnTouchListener(this);
    }

    public USImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        repeatHandler = new Handler() {
            public void handleMessage(Message message) {
                performClick();
                super.handleMessage(message);
            }
        };
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // Each press takes a new number; a thread loops only while its number is the
                // latest, so a fresh press stops any older thread.
                final int press = ++pressCount;

                new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        while (pressed && press == pressCount) {
                            try {
                                Thread.sleep(15);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            count ++;
                            // Ticks 9, 19, 29 and so on fire, so with 15 ms ticks the first repeat
                            // comes about 135 ms after the press and then about every 150 ms.
                            if ((count % 10) == 9) {
                                Message message = new Message();
                                message.what = 0x1000;
                                repeatHandler.sendMessage(message);
                            }
                        }

                        super.run();
                    }
                }.start();

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Any other action, such as ACTION_UP or ACTION_CANCEL, ends the repeat loop.
            default:
                pressed = false;

                break;
        }
        // Returning false lets the view's own touch handling run as well, which clicks once on release.
        return false;
    }
}
