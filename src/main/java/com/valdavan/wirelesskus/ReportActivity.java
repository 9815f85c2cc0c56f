/*
 * Shows an HTML report page from the app's assets in a WebView and links it to native code through
 * ScriptBridge. The page calls loadJSForMTWithJson with a JSON command. loadExam and loadImage
 * build a script call with DbConverter and post it back to the page on the UI thread through
 * WebManager and MtJsonPostTask. saveReport decodes the image the page sends, saves it as a JPEG
 * file, stores a patient row with a thumbnail in the "save_data" table, and closes the activity.
 * The static activityContext and the static fields of WebManager are the state shared between
 * onCreate and the bridge.
 */
package com.valdavan.wirelesskus;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valdavan.uimage.R;

import app.bridge.js.call.util.DbConverter;
import app.ui.kus.MtJsonPostTask;
import app.ui.kus.WebManager;
import app.dicom.query.BitmapUtils;
import app.ui.kus.probe.ProbeStore;
import app.ui.kus.storage.db.DatabaseHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity {
    public WebView webView;
    public ImageButton backButton;
    public String TAG = "ReportActivity";
    /**
     * Static reference to the most recently created instance. It is also stored in
     * WebManager.appContext, which the bridge casts to Activity to post work to the UI thread and
     * to finish the screen.
     */
    public  static Context activityContext;
    // 要申请的权限
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE ,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
        try {
            // Asks for both storage permissions, with request code 1, only when write access is
            // missing; the page loads whatever the user answers.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        activityContext = this;
        webView = (WebView) findViewById(R.id.webview);
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        // Language codes that start with "zh" get the Chinese page, and every other locale gets
        // the default one.
        if(language.startsWith("zh")){
            webView.loadUrl("file:///android_asset/report_cn.html");
        } else {
            webView.loadUrl("file:///android_asset/report.html");
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js

        webSettings.setDomStorageEnabled(true);

        webView.setDrawingCacheEnabled(true);
        // Page script reaches ScriptBridge under the global name "hello", and only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new ScriptBridge(), "hello");
        webView.setWebViewClient(new android.webkit.WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, " url:" + url);
                // Asset pages are loaded inside this same WebView.
                if (isAssetUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                Uri uri = url == null ? null : Uri.parse(url);
                String scheme = uri == null ? null : uri.getScheme();
                // http and https links are opened in an external app through ACTION_VIEW; if no
                // app can handle them, the exception is logged and ignored.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself, so
                // links with any other scheme are dropped.
                return true;
            }
        });
        // These static fields point at this activity and its view, so the bridge always acts on
        // the most recently created report screen.
        WebManager.appContext = activityContext;
        WebManager.webView = webView;

        backButton = (ImageButton) findViewById(R.id.report_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private static boolean isAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && (uri.getAuthority() == null || uri.getAuthority().isEmpty())
                && path != null
                && path.startsWith("/android_asset/")
                && !path.contains("..");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history, and the activity handles it only when
        // there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  // 表示按返回键时的操作
            webView.goBack();   // 后退
            return true;    // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Js调用类
     */
    public class ScriptBridge {

        /**
         * Called from page script on a WebView background thread, not the UI thread, which is why
         * results are posted with runOnUiThread. The JSON carries "Function" and, where the
         * function needs it, "Param1", as strings; one without "Function" does nothing.
         */
        @JavascriptInterface
        public void loadJSForMTWithJson(String jsonStr) {
            Log.d("-------->", "JsComm: " + jsonStr);
            String function = "";
            String param1 = null;
            try {
                JSONObject object = new JSONObject(jsonStr);
                // Function is read before Param1, so a command without Param1 throws after
                // function is already set. That command still runs, with param1 left null.
                function = object.getString("Function");
                param1 = object.getString("Param1");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Names that match no case are ignored.
            switch (function) {
                case "loadExam":
                    WebManager examManager = WebManager.getInstance();
                    String examType = ProbeStore.getInstance(null).currentExam;
                    // When no exam is selected, nothing is sent to the page.
                    if (examType == null) {
                        break;
                    }
                    // Resolve the exam name through its string resource key
                    String examKey = ProbeStore.getInstance(null).getExamKey(examType);
                    // getIdentifier returns 0 for an unknown name, and getString then throws
                    // Resources.NotFoundException, so every exam key needs a matching string
                    // resource.
                    int examResId = WebManager.appContext.getResources().getIdentifier(examKey, "string", WebManager.appContext.getPackageName());
                    String examName = WebManager.appContext.getResources().getString(examResId);
                    // The page gets one argument: the localized examination label, a colon, and
                    // the exam name.
                    String setExamFunction = DbConverter.buildCall("setExam",
                            new String[]{WebManager.appContext.getResources().getString(R.string.examination) + ":" + examName});
                    ((Activity)WebManager.appContext).runOnUiThread(new MtJsonPostTask(examManager, setExamFunction));
                    break;
                case "loadImage":
                    WebManager webViewManager = WebManager.getInstance();
                    // Captures MainActivity.captureLayout as a bitmap; if that gives null,
                    // loadRawImage is still called, with a null argument.
                    Bitmap bitmap = BitmapUtils.captureView(MainActivity.captureLayout);
                    String imageBase64 = null;
                    if(bitmap != null) {
                        ByteArrayOutputStream stream = null;

                        try {

                            stream = new ByteArrayOutputStream();
                            // Compresses at JPEG quality 100; the Base64.DEFAULT output that
                            // follows contains line breaks.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                            // toByteArray still works after close, because closing a
                            // ByteArrayOutputStream has no effect; the second close in the finally
                            // block likewise does nothing.
                            byte[] data = stream.toByteArray();
                            imageBase64 =  Base64.encodeToString(data, Base64.DEFAULT);

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.flush();
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    String sendJsFunction = DbConverter.buildCall("loadRawImage", new String[]{imageBase64});

                    ((Activity)WebManager.appContext).runOnUiThread(new MtJsonPostTask(webViewManager, sendJsFunction));
                    break;
                case "saveReport":

                    WebManager.getInstance();
                    // Decodes the text after the first "base64," marker of the data URL in Param1;
                    // the 7 skips over the marker's own length.
                    byte[] data = Base64.decode(param1.substring(param1.indexOf("base64,") + 7), Base64.DEFAULT);
                    Bitmap saveBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    // The file name is built from the current local time in this pattern plus
                    // ".jpg".
                    SimpleDateFormat sdfFile = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                    String saveFileName = sdfFile.format(new Date()) + ".jpg";
                    // The path returned by saveBitmap is stored in the database row below.
                    String filePath = BitmapUtils.saveBitmap(WebManager.appContext, saveBitmap, saveFileName);

                    //保存到数据库
                    String patientId = MainActivity.currentPatient.code;
                    // Patient data comes from MainActivity.currentPatient, so that record must be
                    // set before the page sends saveReport.
                    String patientName = MainActivity.currentPatient.name;
                    int sex = MainActivity.currentPatient.count;
                    Date birthday = MainActivity.currentPatient.startTime;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(birthday);
                    int year = calendar.get(Calendar.YEAR);
                    calendar.setTime(new Date());
                    int nowYear = calendar.get(Calendar.YEAR);
                    // Age counts calendar years only, e.g. someone born late in one year and saved
                    // early in the next gets 1.
                    int age = nowYear - year;

                    // The row's time is epoch milliseconds written as a decimal string.
                    String time = System.currentTimeMillis() + "";


                    int width = saveBitmap.getWidth();
                    int height = saveBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    // The thumbnail is scaled to a fifth in each direction, e.g. 1000 x 800
                    // becomes 200 x 160, and then Base64-encoded.
                    matrix.postScale(0.2f, 0.2f);
                    String base64 = BitmapUtils.toBase64(Bitmap.createBitmap(saveBitmap, 0, 0, width, height, matrix, false));

                    // MyApplication.onCreate already called getInstance with the application
                    // context; this call passes null.
                    SQLiteDatabase database =  DatabaseHolder.getInstance(null).helper.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", patientId);
                    contentValues.put("name", patientName);
                    contentValues.put("sex", sex);
                    contentValues.put("age", age);
                    contentValues.put("file_path", filePath);
                    contentValues.put("time", time);
                    contentValues.put("login_type", 101);
                    contentValues.put("image_base64", base64);
                    database.insert("save_data", null, contentValues);
                    database.close();
                    ((Activity)WebManager.appContext).finish();
                    // The toast uses the application context, which outlives the activity finished
                    // on the line above.
                    Toast.makeText(MyApplication.appContext, R.string.success_complete, Toast.LENGTH_LONG).show();

                    break;
            }
        }



    }

}
