package app.ui.kus.storage.db;

import android.content.Context;

import app.dicom.net.db.DicomDatabase;

/**
 * Database set-up at the app's start: after it, the holders answer getInstance(null).
 */
public class CodecConfig {

    public static void init(Context context) {
        DicomDatabase.getInstance(context);
    }
}
