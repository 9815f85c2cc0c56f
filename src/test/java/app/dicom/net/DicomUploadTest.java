package app.dicom.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.util.UIDUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import standin.pacs.PacsServer;

/** A saved .dcm file reads back, and the upload sends it to the stand-in archive on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DicomUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dcmDir;
    private PacsServer server;

    @Before
    public void saveFile() throws Exception {
        dcmDir = tmp.newFolder("dcm");
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(10, 20, 30));
        DicomFile dicom = new DicomFile();
        dicom.attributes.setString(Tag.PatientName, VR.PN, "DOE^JOHN");
        dicom.putString(Tag.SOPInstanceUID, UIDUtils.createUID());
        Attributes region = new Attributes();
        region.setFloat(0x0018602C, VR.FD, 0.025f);
        dicom.attributes.setNull(Tag.SequenceOfUltrasoundRegions, VR.SQ);
        dicom.attributes.getSequence(Tag.SequenceOfUltrasoundRegions).add(region);
        dicom.save(Collections.singletonList(frame), new File(dcmDir, "a.dcm"), DicomFile.defaultParams);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void savedFileReadsBack() throws Exception {
        DicomInputStream in = new DicomInputStream(new File(dcmDir, "a.dcm"));
        Attributes fmi = in.readFileMetaInformation();
        Attributes back = in.readDataset();
        in.close();
        assertEquals(UID.UltrasoundImageStorage, fmi.getString(Tag.MediaStorageSOPClassUID));
        assertEquals(back.getString(Tag.SOPInstanceUID), fmi.getString(Tag.MediaStorageSOPInstanceUID));
        assertEquals("DOE^JOHN", back.getString(Tag.PatientName));
        assertEquals("0.025", back.getSequence(Tag.SequenceOfUltrasoundRegions).get(0).getString(0x0018602C));
        assertEquals(2, back.getInt(Tag.Rows, 0));
        byte[] pixels = (byte[]) back.getValue(Tag.PixelData);
        assertEquals(4 * 2 * 3, pixels.length);
        assertEquals(30, pixels[2]);
    }

    @Test
    public void uploadStoresTheFileOnTheArchive() throws Exception {
        File store = tmp.newFolder("store");
        server = new PacsServer(0, "PACS", tmp.newFile("worklist.txt"), store);
        server.start();

        DicomSender.Result result = new DicomSender("127.0.0.1", server.getPort(), "PACS", dcmDir).send("USPROBE", "a.dcm");

        assertEquals(0, result.getFailures());
        assertEquals(1, store.list().length);
    }

    /** The archive cannot write the file (its store is not a directory): the store counts as failed. */
    @Test
    public void rejectedStoreCountsAsFailure() throws Exception {
        server = new PacsServer(0, "PACS", tmp.newFile("worklist.txt"), tmp.newFile("not-a-dir"));
        server.start();

        DicomSender.Result result = new DicomSender("127.0.0.1", server.getPort(), "PACS", dcmDir).send("USPROBE", "a.dcm");

        assertEquals(1, result.getFailures());
    }
}
