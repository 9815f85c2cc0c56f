package com.valdavan.wirelesskus;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavan.uimage.R;
import com.valdavan.wirelesskus.list.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dicom.response.SwipeClickListener;
import app.dicom.response.SwipeListAdapter;
import app.ui.kus.storage.db.DatabaseHolder;

/**
 * The saved records: one row per save_data row (saved image, video or report), newest first, with
 * its thumbnail, patient and time. A row swiped left shows its delete button.
 */
public class DataActivity extends Activity {

    public class SwipeItemListener implements SwipeListAdapter.OnItemSwipeListener {
    }

    public final List<ContentValues> records = new ArrayList<>();
    public SwipeListAdapter<ContentValues> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLiteDatabase db = DatabaseHolder.getInstance(null).helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select rowid, * from save_data order by rowid desc", null);
        while (cursor.moveToNext()) {
            ContentValues record = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, record);
            records.add(record);
        }
        cursor.close();
        adapter = new SwipeListAdapter<ContentValues>(this, records) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                SwipeLayout layout = (SwipeLayout) convertView;
                if (layout == null) {
                    layout = new SwipeLayout(DataActivity.this);
                    layout.adapter = this;
                    TextView delete = new TextView(DataActivity.this);
                    delete.setText(R.string.delete);
                    delete.setTextColor(Color.WHITE);
                    delete.setBackgroundColor(Color.RED);
                    delete.setGravity(Gravity.CENTER);
                    delete.setPadding(40, 0, 40, 0);
                    layout.menuView.addView(delete, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addItemView(layout, LayoutInflater.from(DataActivity.this).inflate(R.layout.list_item, layout.contentView, false));
                }
                if (layout != currentLayout) {
                    layout.close();
                }
                layout.clickListener = new SwipeClickListener(this, layout, position);
                layout.menuView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(position);
                    }
                });
                ContentValues record = items.get(position);
                ImageView thumbnail = layout.findViewById(R.id.item_image);
                byte[] jpeg = Base64.decode(record.getAsString("image_base64"), Base64.DEFAULT);
                thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                thumbnail.setVisibility(View.VISIBLE);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(record.getAsString("time"))));
                ((TextView) layout.findViewById(R.id.item_text)).setText(record.getAsString("name") + "  " + record.getAsString("id") + "  " + time);
                String path = record.getAsString("file_path");
                ((TextView) layout.findViewById(R.id.item_text2)).setText(path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
                return layout;
            }
        };
        adapter.itemListener = new SwipeItemListener();
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }

    /** Removes the record from save_data and from the list. */
    public void delete(int position) {
        SQLiteDatabase db = DatabaseHolder.getInstance(null).helper.getWritableDatabase();
        db.delete("save_data", "rowid = ?", new String[]{records.get(position).getAsString("rowid")});
        records.remove(position);
        adapter.currentLayout = null;
        adapter.notifyDataSetChanged();
    }
}
