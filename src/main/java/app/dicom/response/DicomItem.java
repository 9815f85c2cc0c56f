package app.dicom.response;

import org.dcm4che3.data.Attributes;

/** model */
public class DicomItem
{
    public boolean enabled;
    public Attributes attributes;
}
