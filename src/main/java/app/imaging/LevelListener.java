/*
 * Callback interface whose one method, onLevel, receives an integer level.
 */
package app.imaging;

public interface LevelListener {
    void onLevel(int level);
}
