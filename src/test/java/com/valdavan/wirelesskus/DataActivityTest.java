package com.valdavan.wirelesskus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.list.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dicom.query.BitmapUtils;
import app.ui.kus.storage.db.DatabaseHolder;

/** The saved-records screen lists the save_data rows, newest first; a row's delete action removes it. */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {

    @Before
    public void startDatabase() {
        // the app's start opens the database; a holder left by an earlier test's app is dropped
        DatabaseHolder.instance = null;
        DatabaseHolder.getInstance(RuntimeEnvironment.getApplication());
        insert("P1", "DOE^JOHN", "/sdcard/DCIM/a.jpg", 1700000000000L);
        insert("P2", "ROE^JANE", "content://media/external/video/media/7", 1700000100000L);
    }

    /** A row as the image, video and report savers write it. */
    private static void insert(String id, String name, String path, long time) {
        SQLiteDatabase db = DatabaseHolder.getInstance(null).helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("sex", 1);
        values.put("age", 40);
        values.put("file_path", path);
        values.put("time", "" + time);
        values.put("login_type", 101);
        values.put("image_base64", BitmapUtils.toBase64(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
        db.insert("save_data", null, values);
        db.close();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void listsRowsAndDeletesOne() {
        DataActivity activity = Robolectric.buildActivity(DataActivity.class).setup().get();
        ListView list = findList(activity.getWindow().getDecorView());

        assertEquals(2, list.getAdapter().getCount());
        SwipeLayout first = (SwipeLayout) list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) first.findViewById(R.id.item_text)).getText().toString().startsWith("ROE^JANE  P2"));
        assertEquals("7", ((TextView) first.findViewById(R.id.item_text2)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_image).getVisibility());

        first.menuView.getChildAt(0).performClick();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHolder.getInstance(null).helper.getReadableDatabase(), "save_data"));
    }
}
