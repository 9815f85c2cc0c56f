package app.dicom.net;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;

/**
 * An ultrasound image file: the attributes the caller sets (patient, study, equipment, region
 * calibration) plus the pixels of its frames, written as a DICOM Part 10 file.
 */
public class DicomFile {

    public static final String IMPLEMENTATION_CLASS_UID = "2.25.111726969690868614484870557918294295013";

    /** Write options. The one form written is 8-bit RGB pixels, explicit VR little endian. */
    public static class Params {
    }

    public static Params defaultParams = new Params();

    public Attributes attributes = new Attributes();

    /** Sets the tag with the VR that the dictionary gives it. */
    public void putString(int tag, String value) {
        attributes.setString(tag, ElementDictionary.vrOf(tag, null), value);
    }

    /**
     * Writes the frames, all of the first one's size (more than one make a multi-frame image), and
     * the attributes to file. The caller sets the SOP instance UID.
     */
    public void save(List<Bitmap> frames, File file, Params params) throws IOException {
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        byte[] pixels = new byte[width * height * 3 * frames.size()];
        int[] argb = new int[width * height];
        int p = 0;
        for (Bitmap frame : frames) {
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            for (int color : argb) {
                pixels[p++] = (byte) (color >> 16);
                pixels[p++] = (byte) (color >> 8);
                pixels[p++] = (byte) color;
            }
        }
        String sopClass = frames.size() > 1 ? UID.UltrasoundMultiFrameImageStorage : UID.UltrasoundImageStorage;
        attributes.setString(Tag.SOPClassUID, VR.UI, sopClass);
        if (frames.size() > 1) {
            attributes.setString(Tag.NumberOfFrames, VR.IS, String.valueOf(frames.size()));
        }
        attributes.setInt(Tag.SamplesPerPixel, VR.US, 3);
        attributes.setString(Tag.PhotometricInterpretation, VR.CS, "RGB");
        attributes.setInt(Tag.PlanarConfiguration, VR.US, 0);
        attributes.setInt(Tag.Rows, VR.US, height);
        attributes.setInt(Tag.Columns, VR.US, width);
        attributes.setInt(Tag.BitsAllocated, VR.US, 8);
        attributes.setInt(Tag.BitsStored, VR.US, 8);
        attributes.setInt(Tag.HighBit, VR.US, 7);
        attributes.setInt(Tag.PixelRepresentation, VR.US, 0);
        attributes.setValue(Tag.PixelData, VR.OB, pixels);
        Attributes fmi = new Attributes();
        fmi.setValue(Tag.FileMetaInformationVersion, VR.OB, new byte[]{0, 1});
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, sopClass);
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, attributes.getString(Tag.SOPInstanceUID));
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, IMPLEMENTATION_CLASS_UID);
        DicomOutputStream out = new DicomOutputStream(file);
        try {
            out.writeDataset(fmi, attributes);
        } finally {
            out.close();
        }
    }
}
