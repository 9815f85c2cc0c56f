package app.dicom.net.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.ui.kus.storage.db.DatabaseHolder;

/**
 * The dicom table (names of the files sent to the archive), in the app's one database.
 */
public class DicomDatabase {

    public static DicomDatabase instance;
    public SQLiteDatabase db;

    /**
     * db is taken from the helper on every call, so it is open even after a save_data writer
     * closed the helper's database.
     */
    public static synchronized DicomDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DicomDatabase();
        }
        instance.db = DatabaseHolder.getInstance(context).helper.getWritableDatabase();
        return instance;
    }
}
