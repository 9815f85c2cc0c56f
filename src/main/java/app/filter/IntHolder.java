/*
 * Mutable int box; callers read and replace value directly.
 */
package app.filter;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
