package d.c.a.loop;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valdavan.wirelesskus.loop_view.LoopView;

import java.util.concurrent.TimeUnit;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final LoopView loopView;

    public FlingGestureListener(LoopView loopView) {
        this.loopView = loopView;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LoopView loopView = this.loopView;
        loopView.cancelFuture();
        loopView.future = loopView.executor.scheduleWithFixedDelay(new FlingTask(loopView, velocityY), 0, 20, TimeUnit.MILLISECONDS);
        return true;
    }
}
