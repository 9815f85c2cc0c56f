/*
 * Timer task that, on each run, picks a probe for the Wi-Fi link and swaps in its session. It
 * works directly on WifiController's shared fields under the controller's lock. While the current
 * session is connected or active, it only finishes the primary resolver. Otherwise it resolves a
 * NamePair, builds the matching Probe through ProbeFactory, tells the listeners and replaces the
 * session.
 */
package app.imaging;

import java.util.Iterator;
import java.util.TimerTask;

public class PollTask extends TimerTask {
    public final WifiController controller;

    public PollTask(WifiController wifiController) {
        this.controller = wifiController;
    }

    @Override
    public void run() {
        // The resolvers are created lazily on the first run and kept on the controller for later
        // runs.
        if (this.controller.secondaryTask == null) {
            this.controller.secondaryTask = new LegacyNameResolver();
        }
        if (this.controller.primaryTask == null) {
            this.controller.primaryTask = new WifiSsidResolver(this.controller.context);
        }
        synchronized (this.controller) {
            if (this.controller.session.isConnected() || this.controller.session.isActive()) {
                this.controller.primaryTask.finish();
            } else {
                this.controller.state = this.controller.secondaryTask.push(this.controller.names, this.controller.state, this.controller.running, this.controller.status.isLive());
                // The legacy resolver is tried first; only an EMPTY result falls through to the
                // SSID resolver and the non-legacy createProbe.
                if (this.controller.state == NamePair.EMPTY) {
                    this.controller.state = this.controller.primaryTask.push(this.controller.names, this.controller.state, this.controller.running, this.controller.status.isLive());
                    if (ProbeFactory.instance == null) {
                        ProbeFactory.instance = new ProbeFactory();
                    }
                    this.controller.device = ProbeFactory.instance.createProbe(this.controller.state);
                } else {
                    if (ProbeFactory.instance == null) {
                        ProbeFactory.instance = new ProbeFactory();
                    }
                    this.controller.device = ProbeFactory.instance.createLegacyProbe(this.controller.state);
                }
                Iterator<WifiController.Listener> it = this.controller.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onPairChanged(this.controller.state);
                }
                // The old session is released before the field is overwritten, and the new probe's
                // session then reports to the controller as its Observer.
                this.controller.session.release();
                this.controller.session = this.controller.device.getProbeType();
                this.controller.session.attach(this.controller);
                this.controller.session.onLevelChange(2000);
            }
        }
    }
}
