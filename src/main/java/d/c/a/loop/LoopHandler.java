package d.c.a.loop;

import android.os.Handler;
import android.os.Message;

import com.valdavan.wirelesskus.loop_view.LoopView;

public final class LoopHandler extends Handler {
    public final LoopView loopView;

    public LoopHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                this.loopView.invalidate();
                return;
            case 2000:
                this.loopView.smoothScroll(LoopView.Action.FLING);
                return;
            case 3000:
                LoopView loopView = this.loopView;
                if (loopView.onItemSelectedListener != null) {
                    loopView.postDelayed(new ItemSelectTask(loopView), 200);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
