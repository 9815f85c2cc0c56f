package app.dicom.query;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for screen captures, the measuring loupe, saved pictures and their thumbnails.
 */
public class BitmapUtils {

    /** Album directory that saved pictures go to. */
    public static String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

    /** Draws the view, at its laid-out size, into a new bitmap. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Cuts the loupe square (5 mm on a side, half the 10 mm touch unit of the viewers) whose
     * top-left corner is x, y, moved inside the bitmap where it would cross an edge.
     */
    public static Bitmap cropAround(Bitmap bitmap, float x, float y) {
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5, Resources.getSystem().getDisplayMetrics());
        side = Math.max(1, Math.min(side, Math.min(bitmap.getWidth(), bitmap.getHeight())));
        int left = Math.max(0, Math.min((int) x, bitmap.getWidth() - side));
        int top = Math.max(0, Math.min((int) y, bitmap.getHeight() - side));
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }

    /** Doubles the bitmap on each side, for the loupe icon. */
    public static Bitmap enlarge(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    public static void prepareDirectory() {
        new File(basePath).mkdirs();
    }

    /**
     * Writes the bitmap as a JPEG named fileName into the album directory, lets the media scanner
     * know of it and returns its path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        prepareDirectory();
        File file = new File(basePath, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            if (!written) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file.getPath();
    }

    /** JPEG at quality 100, Base64 with the default line breaks. */
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }
}
