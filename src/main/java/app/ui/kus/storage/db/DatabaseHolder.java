package app.ui.kus.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's one database helper. Its tables: save_data, one row per saved image, video or
 * report (the patient, the file and a Base64 JPEG thumbnail), and dicom, the names of the .dcm
 * files already sent to the archive.
 */
public class DatabaseHolder {

    public static DatabaseHolder instance;
    public SQLiteOpenHelper helper;

    public DatabaseHolder(Context context) {
        helper = new SQLiteOpenHelper(context, "uimage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE save_data (id TEXT, name TEXT, sex INTEGER, age INTEGER, file_path TEXT,"
                        + " time TEXT, login_type INTEGER, image_base64 TEXT)");
                db.execSQL("CREATE TABLE dicom (name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Creates the shared instance on the first call that has a non-null context (the app's start
     * gives it). Later calls ignore their argument.
     */
    public static synchronized DatabaseHolder getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DatabaseHolder(context.getApplicationContext());
        }
        return instance;
    }
}
