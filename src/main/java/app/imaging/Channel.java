/*
 * Defines the Channel type, which offers one accessor for its name.
 */
package app.imaging;

public class Channel {
   public String getName() {
      throw null;
   }
}
