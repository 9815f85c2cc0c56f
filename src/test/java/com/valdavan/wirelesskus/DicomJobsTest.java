package com.valdavan.wirelesskus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.valdavan.uimage.R;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import app.payload.BData;
import app.payload.RequestContext;
import app.ui.kus.ExamRecord;
import app.ui.kus.SessionState;
import app.ui.kus.storage.db.DatabaseHolder;
import standin.pacs.PacsServer;

/**
 * The DICOM and storage jobs from the main screen, against the stand-in worklist/archive server on
 * loopback: server settings, worklist query and "use", ping, save image, upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DicomJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PacsServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new PacsServer(0, "PACS", new File("stubs/standin/pacs/worklist.txt"), tmp.newFolder("store"));
        server.start();
        DatabaseHolder.instance = null;
        DatabaseHolder.getInstance(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        MainActivityTest.stopDiscovery();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Settings > DICOM servers: the archive and the worklist at ip:port, AE title PACS; the local AE USPROBE. */
    private void enterServer(String ip, int port) {
        activity.findViewById(R.id.main_btn_setting).performClick();
        activity.confirmPopup.getContentView().findViewById(R.id.setting_dcm_tx).performClick();
        activity.dcm1AeTitleInput.setText("USPROBE");
        activity.dcm2AeTitleInput.setText("PACS");
        activity.dcm2IpInput.setText(ip);
        activity.dcm2PortInput.setText("" + port);
        activity.mwlAeTitleInput.setText("PACS");
        activity.mwlIpInput.setText(ip);
        activity.mwlPortInput.setText("" + port);
    }

    /** A B-mode frame as the probe sends it, shown frozen (as after the freeze). */
    static SessionState bFrame(int shade) {
        BData b = new BData();
        b.width = 64;
        b.height = 128;
        b.data = new byte[b.width * b.height];
        java.util.Arrays.fill(b.data, (byte) shade);
        b.grayMap = new int[256];
        for (int i = 0; i < 256; i++) b.grayMap[i] = i;
        b.rate = 1;
        RequestContext config = new RequestContext();
        config.timestamp = new java.util.Date();
        config.attributes.put("b_data", b);
        return new SessionState(config);
    }

    private String resultPopupText() {
        return ((TextView) activity.successPopup.getContentView().findViewById(R.id.upload_success_tx)).getText().toString();
    }

    /** The DICOM popup's worklist query, scheduled 1 to 5 March: the entries of the 1st and the 2nd, not the 10th. */
    private void queryMarchWorklist() throws InterruptedException {
        enterServer("127.0.0.1", server.getPort());
        activity.dcmMwlPopup.dismiss();
        activity.findViewById(R.id.main_btn_dcm).performClick();
        activity.addressInput.setText("20250301");
        activity.endDateInput.setText("20250305");
        activity.anchorView2.findViewById(R.id.request_worklist).performClick();
        waitFor(() -> activity.loadingPopup == null && activity.pwItemList.size() == 2);
    }

    @Test
    public void worklistQueryListsMatchesAndUseFillsPatient() throws Exception {
        queryMarchWorklist();

        assertEquals("DOE^JOHN", activity.pwItemList.get(0).attributes.getString(Tag.PatientName));
        assertEquals("ROE^JANE", activity.pwItemList.get(1).attributes.getString(Tag.PatientName));
        assertEquals("USPROBE -> PACS", server.associations.get(0));
        ListView list = activity.anchorView2.findViewById(R.id.dcm_list);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        activity.anchorView2.findViewById(R.id.work_list_use).performClick();
        PopupWindow details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        details.getContentView().findViewById(R.id.work_list_item_view_use).performClick();

        ExamRecord patient = MainActivity.currentPatient;
        assertEquals("ROE^JANE", patient.name);
        assertEquals("P1002", patient.code);
        assertEquals(0, patient.count);
        assertEquals("A2002", patient.note);
        assertEquals("WILSON^JAMES", patient.remark);
        assertEquals(activity.getString(R.string.name) + "ROE^JANE", activity.modeText.getText().toString());
    }

    /** Rows of an earlier answer, tapped while the next query runs (the lists are empty), are ignored. */
    @Test
    public void tappingRowPastTheListsEndDoesNothing() throws Exception {
        queryMarchWorklist();
        server.stop();
        activity.anchorView2.findViewById(R.id.request_worklist).performClick();
        ListView list = activity.anchorView2.findViewById(R.id.dcm_list);
        list.performItemClick(null, 0, 0);
        assertEquals(0, activity.pwItemList.size());

        activity.anchorView2.findViewById(R.id.select_dicom).performClick();
        assertEquals(0, activity.dicomItems.size());
        list.performItemClick(null, 0, 0);
    }

    /** Ping answers for this machine; an address that does not resolve gives the failure popup. */
    @Test
    public void pingAnswersAndWrongAddressFails() throws Exception {
        enterServer("127.0.0.1", server.getPort());
        activity.dcmSettingsView.findViewById(R.id.mwl_ping).performClick();
        waitFor(() -> activity.successPopup != null);
        assertTrue(resultPopupText(), resultPopupText().contains(" 0% packet loss"));

        activity.mwlIpInput.setText("no.such.host.invalid");
        activity.dcmSettingsView.findViewById(R.id.mwl_ping).performClick();
        waitFor(() -> resultPopupText().endsWith("no.such.host.invalid"));
        assertEquals(activity.getString(R.string.ping_failure) + " no.such.host.invalid", resultPopupText());
    }

    /** The frozen frame (turntable left sector) gives a JPEG, a .dcm with the patient, and a row. */
    @Test
    public void saveImageGivesJpegDicomFileAndRow() throws Exception {
        MainActivity.applyItem(activity, bFrame(90), 0, 1, 1, false);
        MainActivity.currentPatient.name = "ROE^JANE";
        MainActivity.currentPatient.code = "P1002";
        ((MainActivity.TurntableListener) activity.turntable.listener).selectColorMode();

        File[] dcm = new File(activity.getExternalFilesDir(null), "dcm").listFiles();
        assertEquals(1, dcm.length);
        DicomInputStream in = new DicomInputStream(dcm[0]);
        in.readFileMetaInformation();
        Attributes saved = in.readDataset();
        in.close();
        assertEquals("ROE^JANE", saved.getString(Tag.PatientName));
        assertEquals("P1002", saved.getString(Tag.PatientID));
        Attributes region = saved.getSequence(Tag.SequenceOfUltrasoundRegions).get(0);
        assertTrue(Float.parseFloat(region.getString(0x0018602C)) > 0);   // PhysicalDeltaX, cm per pixel
        int rows = saved.getInt(Tag.Rows, 0);
        int columns = saved.getInt(Tag.Columns, 0);
        assertEquals(MainActivity.captureLayout.getHeight(), rows);
        assertEquals(columns - 1, region.getInt(0x0018601C, 0));              // RegionLocationMaxX1
        assertEquals(rows * columns * 3, ((byte[]) saved.getValue(Tag.PixelData)).length);
        Cursor row = DatabaseHolder.getInstance(null).helper.getReadableDatabase()
                .rawQuery("select name, file_path from save_data", null);
        assertTrue(row.moveToFirst());
        assertEquals("ROE^JANE", row.getString(0));
        assertTrue(new File(row.getString(1)).length() > 0);
        row.close();
    }

    /**
     * Upload of the checked .dcm files: a store the archive rejects counts as failed and the file
     * stays listed; then it is sent, counted, and (delete after send) no longer listed.
     */
    @Test
    public void uploadCountsRejectedStoresAndSendsCheckedFiles() throws Exception {
        MainActivity.applyItem(activity, bFrame(90), 0, 1, 1, false);
        ((MainActivity.TurntableListener) activity.turntable.listener).selectColorMode();
        PacsServer rejecting = new PacsServer(0, "PACS", new File("stubs/standin/pacs/worklist.txt"), tmp.newFile("full"));
        rejecting.start();
        enterServer("127.0.0.1", rejecting.getPort());
        ((Switch) activity.dcmSettingsView.findViewById(R.id.dcm_delete_switch)).setChecked(true);
        activity.dcmMwlPopup.dismiss();
        activity.findViewById(R.id.main_btn_dcm).performClick();
        activity.anchorView2.findViewById(R.id.select_dicom).performClick();
        assertEquals(1, activity.dicomItems.size());
        ListView list = activity.anchorView2.findViewById(R.id.dcm_list);
        list.performItemClick(null, 0, 0);
        activity.anchorView2.findViewById(R.id.dcm_upload).performClick();
        waitFor(() -> activity.successPopup != null);
        assertEquals(activity.getString(R.string.success) + " 0 " + activity.getString(R.string.failure) + " 1", resultPopupText());
        assertEquals(1, activity.dicomItems.size());
        rejecting.stop();

        activity.successPopup = null;
        enterServer("127.0.0.1", server.getPort());
        activity.dcmMwlPopup.dismiss();
        activity.dicomItems.get(0).checked = true;
        activity.anchorView2.findViewById(R.id.dcm_upload).performClick();
        waitFor(() -> activity.successPopup != null);
        assertEquals(activity.getString(R.string.success) + " 1 " + activity.getString(R.string.failure) + " 0", resultPopupText());
        assertEquals(1, server.storeDir.list().length);
        assertFalse(activity.uploading);
        assertEquals(0, activity.dicomItems.size());
    }

    /** Recording (turntable right sector) turns the held frames into an MP4 through the host's encoder, and a row. */
    @Test
    public void recordingGivesMp4AndRow() throws Exception {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder("avc.encoder", new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in)));
        ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        Uri probe = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Uri video = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + (Long.parseLong(probe.getLastPathSegment()) + 1));
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        shadowOf(resolver).registerOutputStream(video, mp4);
        MainActivity.applyItem(activity, bFrame(0), 0, 1, 1, false);
        for (int i = 0; i < 5; i++) activity.frameHistory.add(bFrame(40 * i));

        ((MainActivity.TurntableListener) activity.turntable.listener).selectPwMode();
        waitFor(() -> !activity.imageShown);

        assertTrue(mp4.size() > 0);
        Cursor row = DatabaseHolder.getInstance(null).helper.getReadableDatabase()
                .rawQuery("select file_path from save_data", null);
        assertTrue(row.moveToFirst());
        assertEquals(video.toString(), row.getString(0));
        row.close();
    }

    /** Recording on a phone without an H.264 encoder says it failed, saves no row and gives the screen back. */
    @Test
    public void recordingWithoutEncoderFailsAndGivesTheScreenBack() throws Exception {
        MainActivity.applyItem(activity, bFrame(0), 0, 1, 1, false);
        for (int i = 0; i < 5; i++) activity.frameHistory.add(bFrame(40 * i));

        ((MainActivity.TurntableListener) activity.turntable.listener).selectPwMode();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.imageShown);
        Cursor row = DatabaseHolder.getInstance(null).helper.getReadableDatabase()
                .rawQuery("select file_path from save_data", null);
        assertFalse(row.moveToFirst());
        row.close();
    }
}
