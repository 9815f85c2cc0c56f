package d.c.a.loop;

import com.valdavan.wirelesskus.loop_view.LoopView;

public final class ItemSelectTask implements Runnable {
    public final LoopView loopView;

    public ItemSelectTask(LoopView loopView) {
        this.loopView = loopView;
    }

    public final void run() {
        LoopView loopView = this.loopView;
        loopView.onItemSelectedListener.onItemSelected(loopView.getSelectedItem());
    }
}
