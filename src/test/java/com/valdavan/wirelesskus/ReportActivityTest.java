package com.valdavan.wirelesskus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.KeyEvent;

import com.valdavan.uimage.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.ui.kus.probe.ProbeStore;
import app.ui.kus.storage.db.DatabaseHolder;

/** The report screen, opened from the patient screen: the exam reaches the page, the page is saved. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @After
    public void tearDown() throws InterruptedException {
        MainActivityTest.stopDiscovery();
    }

    @Test
    public void reportGetsTheExamAndSavesJpegAndRow() throws Exception {
        MainActivity main = MainActivityTest.start();
        MainActivity.currentPatient.name = "Ann Lee";
        main.findViewById(R.id.main_btn_patient).performClick();
        Intent toPatient = shadowOf(main).getNextStartedActivityForResult().intent;
        PatientActivity patient = Robolectric.buildActivity(PatientActivity.class, toPatient).setup().get();
        patient.findViewById(R.id.patient_report).performClick();
        Intent toReport = shadowOf(patient).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, toReport).setup().get();
        ReportActivity.ScriptBridge page = report.new ScriptBridge();

        ProbeStore.getInstance(null).currentExam = "obstetric";
        page.loadJSForMTWithJson("{\"Function\":\"loadExam\"}");
        ShadowLooper.idleMainLooper();
        String call = shadowOf(report.webView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:loadMTForJSWithJson(") && call.contains("setExam") && call.contains("Obstetrics"));

        Bitmap page1 = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page1.compress(Bitmap.CompressFormat.PNG, 100, png);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        page.loadJSForMTWithJson(new JSONObject().put("Function", "saveReport").put("Param1", dataUrl).toString());
        try (Cursor row = DatabaseHolder.getInstance(null).helper.getReadableDatabase()
                .rawQuery("select name, file_path from save_data", null)) {
            assertTrue(row.moveToLast());
            assertEquals("Ann Lee", row.getString(0));
            File jpeg = new File(row.getString(1));
            assertTrue(jpeg.isFile());
            assertFalse(jpeg.getName().contains(":"));
        }
        assertTrue(report.isFinishing());
    }

    @Test
    public void backLeavesAndCallsWithoutFunctionAreIgnored() {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.new ScriptBridge().loadJSForMTWithJson("{\"Param1\":\"x\"}");
        report.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        report.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(report.isFinishing());
    }
}
