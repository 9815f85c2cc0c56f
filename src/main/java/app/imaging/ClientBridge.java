package app.imaging;

/**
 * Joins a USB session and its streamer: the streamer delivers through the session's callback.
 */
public class ClientBridge implements StreamListener {
    public ParamsWrapper params;
    public UsbStreamer streamer;

    public ClientBridge(ParamsWrapper params, UsbStreamer streamer) {
        this.params = params;
        this.streamer = streamer;
    }
}
