/*
 * Builds two per-pixel lookup tables at construction time from the radius, span, angle and zoom
 * parameters. For each output position, a cell stores the integer source column and row plus their
 * fractional weights in 256ths. forwardTable is filled column-major at index x*height+y, and
 * inverseTable holds the same cells mirrored left to right, with both column and fraction flipped.
 */
package app.imaging;

public class LensMap {

    public Cell[] inverseTable;
    public int height;
    public double zoom;
    public int width;
    public double angle;
    public double radius;
    public byte[] data;
    public double span;
    public Cell[] forwardTable;

    public LensMap(int width, int height, double radius, double span, double angle, double zoom) {
        this.data = null;
        this.inverseTable = null;
        this.width = width;
        this.height = height;
        this.data = new byte[width * height];
        this.radius = radius;
        this.span = span;
        this.angle = angle;
        this.zoom = zoom;
        this.forwardTable = null;
        this.inverseTable = null;
        int total = width * height;
        this.forwardTable = new Cell[total];
        this.inverseTable = new Cell[total];
        // step is the angle per column: span spread over width-1 gaps, so the first and last
        // columns sit exactly span apart.
        double mapWidth = this.width - 1;
        double step = span / mapWidth;
        double tangentOffset = this.radius * Math.sin(angle);
        // Because tangentOffset is radius*sin(angle), sliceAngle equals acos(sin(angle)), the
        // reference that every row's own acos term is measured against.
        double sliceAngle = Math.acos(tangentOffset / this.radius);
        for (int y = 0; y < this.height; y++) {
            double baseY = y;
            double levelRadius = this.radius + this.zoom * baseY;
            // Counts valid cells along this row, capped at 4
            short weight = 0;
            for (int x = this.width - 1; x >= 0; x--) {
                double baseX = x;
                // At y=0 the row radius equals the base radius, the two acos terms cancel and
                // fromCenter equals x; with larger y the row radius grows by zoom per row and
                // shifts the source column.
                double fromCenter = ((Math.acos(tangentOffset / levelRadius) + (baseX * step)) - sliceAngle) / step;
                double denom = Math.cos(this.angle);
                // Rows are stretched by 1/cos(angle); at angle 0 imageRow equals y.
                double imageRow = baseY / denom;
                LensMap.Cell cell = new LensMap.Cell();
                int ax = (int) fromCenter;
                int ay = (int) imageRow;
                // The source column must leave room for column ax+1, which fracX weighs against,
                // so ax = width-1 is already invalid; rows past the bottom are clamped instead.
                // Invalid cells still carry the current weight.
                if (ax < 0 || ax >= this.width - 1 || ay < 0) {
                    cell.valid = false;
                    cell.weight = weight;
                } else {
                    if (weight < 4) {
                        weight++;
                    }
                    cell.valid = true;
                    if (ay >= this.height - 1) {
                        ay = this.height - 1;
                        // A clamped row sets imageRow to ay, so fracY becomes 256.
                        imageRow = ay;
                    }
                    double baseXv = ax;
                    double baseYv = ay;
                    cell.weight = weight;
                    cell.srcX = (short) ax;
                    // fracX is the share of column ax in 256ths: for fromCenter 10.25 it is
                    // (11-10.25)*256 = 192, leaving 64 for column 11.
                    cell.fracX = (short) (int) ((baseXv + 1.0D - fromCenter) * 256.0D);
                    cell.srcY = (short) ay;
                    cell.fracY = (short) (int) ((baseYv + 1.0D - imageRow) * 256.0D);
                }
                this.forwardTable[(x * this.height) + y] = cell;
                LensMap.Cell mirrored = new LensMap.Cell();
                mirrored.valid = cell.valid;
                mirrored.srcY = cell.srcY;
                mirrored.weight = cell.weight;
                mirrored.fracY = cell.fracY;
                // Mirroring flips both column and fraction: srcX 10 with fracX 192 becomes
                // width-11 with 64, and the cell moves to column width-1-x.
                mirrored.srcX = (short) (this.width - 1 - cell.srcX);
                mirrored.fracX = (short) (256 - cell.fracX);
                this.inverseTable[((this.width - 1 - x) * this.height) + y] = mirrored;
            }
        }
    }

    /**
     * One table entry; weight is the running count at the moment the cell was made, and since x is
     * scanned from width-1 down to 0, it rises from the right edge.
     */
    public class Cell {
        public boolean valid;
        public short srcX;
        public short srcY;
        public short weight;
        public short fracX;
        public short fracY;
    }
}
