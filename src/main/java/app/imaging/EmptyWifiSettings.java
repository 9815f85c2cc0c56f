/*
 * Declares a class with no fields or methods.
 */
package app.imaging;

public class EmptyWifiSettings {
}
