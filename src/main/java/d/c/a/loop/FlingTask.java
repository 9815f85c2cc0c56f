package d.c.a.loop;

import com.valdavan.wirelesskus.loop_view.LoopView;

import java.util.TimerTask;

public final class FlingTask extends TimerTask {
    public float currentSpeed;

    public final LoopView loopView;
    public final float velocity;

    public FlingTask(LoopView loopView, float velocity) {
        this.loopView = loopView;
        this.velocity = velocity;
        this.currentSpeed = 2.14748365E9f;
    }

    public final void run() {
        if (this.currentSpeed == 2.14748365E9f) {
            if (Math.abs(this.velocity) > 2000.0f) {
                if (this.velocity > 0.0f) {
                    this.currentSpeed = 2000.0f;
                } else {
                    this.currentSpeed = -2000.0f;
                }
            } else {
                this.currentSpeed = this.velocity;
            }
        }
        if (Math.abs(this.currentSpeed) < 0.0f || Math.abs(this.currentSpeed) > 20.0f) {
            this.loopView.totalScrollY -= (int) ((this.currentSpeed * 10.0f) / 1000.0f);
            LoopView loopView = this.loopView;
            if (!loopView.isLoop) {
                float itemHeight = loopView.lineSpacingMultiplier * loopView.maxTextHeight;
                if (loopView.totalScrollY <= (int) (((float) (-loopView.initPosition)) * itemHeight)) {
                    this.currentSpeed = 40.0f;
                    loopView.totalScrollY = (int) (((float) (-loopView.initPosition)) * itemHeight);
                } else if (loopView.totalScrollY >= ((int) (((float) (loopView.items.size() - 1 - loopView.initPosition)) * itemHeight))) {
                    loopView.totalScrollY = (int) (((float) (loopView.items.size() - 1 - loopView.initPosition)) * itemHeight);
                    this.currentSpeed = -40.0f;
                }
            }
            if (this.currentSpeed < 0.0f) {
                this.currentSpeed += 20.0f;
            } else {
                this.currentSpeed -= 20.0f;
            }
            this.loopView.handler.sendEmptyMessage(1000);
            return;
        }
        this.loopView.cancelFuture();
        this.loopView.handler.sendEmptyMessage(2000);
    }
}
