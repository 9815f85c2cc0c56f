/*
 * Empty visitor hook; visit ignores the Visitor passed in.
 */
package app.imaging;

public class Visitor {
    public void visit(Visitor other) {
    }
}
