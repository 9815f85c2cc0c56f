/*
 * Declares an empty class with no members or behaviour.
 */
package app.imaging;

public class Placeholder {
}
