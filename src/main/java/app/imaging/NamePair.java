/*
 * Pairs two strings. The shared EMPTY instance overrides both getters to return empty strings,
 * whatever its own fields hold.
 */
package app.imaging;

public class NamePair
{
    public static final NamePair EMPTY = new NamePair() {
        @Override
        public String getSecond() {
            return "";
        }

        @Override
        public String getFirst() {
            return "";
        }
    };

    public String first;
    public String second;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
