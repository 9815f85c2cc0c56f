package app.dicom.response;

/** model */
public class ItemInfo
{
    public String text;
    public boolean checked;
}
