/*
 * Plain holder pairing a text label and tag with an integer value.
 */
package app.dicom.query2;

public class QueryOptionSet {
    public  String label;
    public  int value;
    public  String tag;
}
