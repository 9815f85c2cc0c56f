/*
 * Interface for receiving lists of names and for finishing output.
 */
package app.imaging;

import java.util.List;

public interface FrameSink {
    NamePair push(List<String> names, NamePair current, boolean replace, boolean notify);

    void finish();
}
