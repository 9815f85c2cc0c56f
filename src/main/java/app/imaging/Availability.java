/*
 * Declares one query, isReady, reporting whether the implementer is ready.
 */
package app.imaging;

public interface Availability {
    boolean isReady();
}
