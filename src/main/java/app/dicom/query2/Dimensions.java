/*
 * Plain holder of three integer extents: width, height and depth.
 */
package app.dicom.query2;

public class Dimensions {
    public int width,height,depth;
}
