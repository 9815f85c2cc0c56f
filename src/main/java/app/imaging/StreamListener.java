/*
 * Callback type for the USB stream; every holder casts it to ClientBridge.
 */
package app.imaging;

public interface StreamListener {
}
