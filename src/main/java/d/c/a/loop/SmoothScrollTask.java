package d.c.a.loop;

import com.valdavan.wirelesskus.loop_view.LoopView;

import java.util.TimerTask;

public final class SmoothScrollTask extends TimerTask {
    public final LoopView loopView;
    public int realTotalOffset;
    public int realOffset;
    public int offset;

    public SmoothScrollTask(LoopView loopView, int offset) {
        this.loopView = loopView;
        this.realTotalOffset = Integer.MAX_VALUE;
        this.realOffset = 0;
        this.offset = offset;
    }

    public final void run() {
        if (this.realTotalOffset == Integer.MAX_VALUE) {
            this.realTotalOffset = this.offset;
        }
        this.realOffset = (int) (((float) this.realTotalOffset) * 0.1f);
        if (this.realOffset == 0) {
            if (this.realTotalOffset < 0) {
                this.realOffset = -1;
            } else {
                this.realOffset = 1;
            }
        }
        if (Math.abs(this.realTotalOffset) <= 0) {
            this.loopView.cancelFuture();
            this.loopView.handler.sendEmptyMessage(3000);
            return;
        }
        this.loopView.totalScrollY += this.realOffset;
        this.loopView.handler.sendEmptyMessage(1000);
        this.realTotalOffset -= this.realOffset;
    }
}
