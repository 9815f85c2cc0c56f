/*
 * Static helpers used from UI code. Most of them append to a caller's StringBuilder and return the
 * builder's whole content. The rest read or write preferences, compute scaled numbers, set paint
 * or matrix state, or wire views and channels. The methods share no state, and each acts only on
 * its arguments. Two do heavier work: ping runs the system ping command as a child process and
 * collects what it prints, and applyFilter rotates 128-sample lines of an int buffer in place.
 */
package app.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;

import app.imaging.BuildInRegistry;
import app.imaging.ChannelSet;
import app.imaging.CompoundChannel;
import app.imaging.EncoderConfig;
import app.imaging.ModeStage;
import app.imaging.ServiceRegistry;
import app.device.profiles.Coordinates;
import app.device.profiles.SettingsStore;
import app.dicom.net.PingResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Small shared helpers for string building, preferences, drawing and view wiring.
 */
public class ViewUtils {

    /**
     * The fallback is computed with integer division before the lookup. For example, v=250,
     * divisionBy=100 and startNo=1 give 3. A divisionBy of 0 throws ArithmeticException even when
     * the key exists.
     */
    public static int readIntPref(int v,int divisionBy,int startNo,SettingsStore settingsStore,String k) {
        int value=v/divisionBy+startNo;return settingsStore.prefs.getInt(k,value);
    }

    /**
     * The full builder content becomes the key, so anything already in the builder is part of it.
     * For example, an empty builder plus "gain_" and "B" reads the key "gain_B".
     */
    public static int appendKeyReadInt(StringBuilder stringBuilder,String prefix,String argKey,
            SettingsStore settingsStore,int argIndex) {
        stringBuilder.append(prefix);stringBuilder.append(argKey);return settingsStore.getInt(stringBuilder.toString(),argIndex);
    }

    /**
     * Throws IndexOutOfBoundsException if either range runs past its array. The returned
     * ArrayResult is built with no arguments and does not depend on the copy.
     */
    public static EncoderConfig.ArrayResult copyIntArray(int[] v,int srcPos,int[] v1,int destPos,int argSize) {
        System.arraycopy(v, srcPos, v1, destPos, argSize);return new EncoderConfig.ArrayResult();
    }

    public static Coordinates createCoordinates(int v,int px,float maxDepth,float startDepth,float[] value) {
        Coordinates coordinates=new Coordinates();coordinates.configure(v,px,maxDepth,startDepth,value);return coordinates;
    }

    /**
     * Returns the builder's whole content, not just the part appended here. An unknown id throws
     * Resources.NotFoundException.
     */
    public static String appendResource(Context context,int id,StringBuilder stringBuilder,String suffix) {
        stringBuilder.append(context.getResources().getString(id));stringBuilder.append(suffix);return stringBuilder.toString();
    }

    public static String appendResourcePair(Context context,int id1,StringBuilder stringBuilder,String separator,String character) {
        stringBuilder.append(context.getResources().getString(id1));stringBuilder.append(separator);stringBuilder.append(character);return stringBuilder.toString();
    }

    /**
     * Example: (5 - 2) * 3 + 1 = 10.
     */
    public static float scaleOffset(float multiplier,float adjustment,float offset,float multiplier1) {
        return (multiplier-adjustment)*offset+multiplier1;
    }

    /**
     * The int arithmetic wraps on overflow. Example: (4 + 1) * 3 + 2 = 17.
     */
    public static int scaleAddOffset(int v,int adjustment,int multiplier,int offset) {
        return (v+adjustment)*multiplier+offset;
    }

    public static String concatInt(String prefix,int argId) {return prefix+argId;}

    /**
     * substring throws if beginIndex is negative or past the end. A beginIndex equal to the length
     * appends nothing.
     */
    public static String appendSubstring(String argId,int beginIndex,StringBuilder stringBuilder) {
        stringBuilder.append(argId.substring(beginIndex));return stringBuilder.toString();
    }

    /**
     * The fragment is turned into text through its toString, and a null fragment gives "null".
     */
    public static String concatFragment(String prefix,Fragment argId,String suffix) {return prefix+argId+suffix;}

    public static String concatStrings(String prefix,String suffix) {return prefix+suffix;}

    public static String concatThree(String prefix,String argId,String suffix) {return prefix+argId+suffix;}

    public static String appendTwo(StringBuilder stringBuilder,String prefix,String argKey) {
        stringBuilder.append(prefix);stringBuilder.append(argKey);return stringBuilder.toString();
    }

    public static String appendThree(StringBuilder stringBuilder,String prefix,String argKey,String argCmd) {
        stringBuilder.append(prefix);stringBuilder.append(argKey);stringBuilder.append(argCmd);return stringBuilder.toString();
    }

    /**
     * DecimalFormat rounds half-even by default, so with pattern "0.0" the value 0.25 gives "0.2".
     */
    public static String appendFormatted(DecimalFormat decimalFormat,double argId,StringBuilder stringBuilder,String suffix) {
        stringBuilder.append(decimalFormat.format(argId));stringBuilder.append(suffix);return stringBuilder.toString();
    }

    public static String appendPositionDescription(XmlPullParser xmlPullParser,StringBuilder stringBuilder,String suffix) {
        stringBuilder.append(xmlPullParser.getPositionDescription());stringBuilder.append(suffix);return stringBuilder.toString();
    }

    public static StringBuilder newBuilder(String argKey) {return new StringBuilder().append(argKey);}

    /**
     * Example: (7 - 2) * 3 + 1 = 16.
     */
    public static int scaleSubtractOffset(int adjustment,int amount,int multiplier,int offset) {
        return (adjustment-amount)*multiplier+offset;
    }

    public static StringBuilder newBuilderWith(String prefix,String argCmd) {
        return new StringBuilder().append(prefix).append(argCmd);
    }

    public static StringBuilder newBuilderWithThree(String prefix,String argKey,String value) {
        return new StringBuilder().append(prefix).append(argKey).append(value);
    }

    /**
     * Sets the paint's text size as a side effect. The returned formatter does not depend on the
     * paint, and an invalid pattern throws IllegalArgumentException.
     */
    public static DecimalFormat createFormatter(Paint paint,float fontSize,String pattern) {
        paint.setTextSize(fontSize);return new DecimalFormat(pattern);
    }

    public static ArrayList wrapInList(ModeStage modeStage) {
        ArrayList arrayList = new ArrayList();arrayList.add(modeStage);return arrayList;
    }

    /**
     * The parameter y is the x position. The baseline is multiplier * multiplier1 + offset, so 2 *
     * 10 + 5 draws at 25.
     */
    public static void drawTextAt(float multiplier,float multiplier1,float offset,Canvas canvas,String text,float y,
            Paint paint) {
        canvas.drawText(text, y, multiplier*multiplier1+offset, paint);
    }

    /**
     * setScale replaces whatever the matrix held with a pure scale: x by adjustment and y by
     * multiplier / divisor / multiplier1. For example, 400 / 200 / 2 = 1. Float division by zero
     * gives infinity, not an exception.
     */
    public static void setScaleMatrix(float multiplier,float divisor,float multiplier1,Matrix matrix,float adjustment) {
        matrix.setScale(adjustment, multiplier/divisor/multiplier1);
    }

    public static void appendResourceTo(Context context,int id,StringBuilder stringBuilder,String suffix) {
        stringBuilder.append(context.getResources().getString(id));stringBuilder.append(suffix);
    }

    /**
     * commit writes synchronously on the calling thread, and its success flag is dropped.
     */
    public static void putStringPref(SharedPreferences sharedPreferences,String key,String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();editor.putString(key, value);editor.commit();
    }

    /**
     * Replaces any listener already set on textView; each click is forwarded along with the
     * clicked view.
     */
    public static void bindClickListener(View.OnClickListener mainActivity,TextView textView) {
        textView.setOnClickListener((View argKey)->mainActivity.onClick(argKey));
    }

    /**
     * A new registry is built on each call and gets the profile before it is attached, so the
     * channel receives it already filled.
     */
    public static void deliverMessage(ChannelSet channelSet,String message,CompoundChannel compoundChannel) {
        ServiceRegistry buildInRegistry=new BuildInRegistry();buildInRegistry.addProfile(channelSet,message);
        compoundChannel.attach(buildInRegistry);
    }

    /**
     * index is the start and beginIndex the exclusive end of the substring; the string endIndex is
     * appended after it.
     */
    public static void appendSubstringRange(String argKey,int index,int beginIndex,StringBuilder stringBuilder,String endIndex) {
        stringBuilder.append(argKey.substring(index, beginIndex));stringBuilder.append(endIndex);
    }

    public static boolean isCompatibleElement(Allocation allocation,Element element) {
        return allocation.getType().getElement().isCompatible(element);
    }

    /**
     * Runs the system ping (3 echo requests, 5 s at most) on ip. The output is what it printed on
     * standard output (empty when the host name does not resolve); the exit code is 0 when replies
     * came, -1 when ping could not be run.
     */
    public static PingResult ping(String ip) {
        PingResult result = new PingResult();
        result.host = ip;
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", "3", "-w", "5", ip).start();
            // Standard output is read to its end before waitFor, so the child cannot stall on a
            // full output pipe. The reader is closed when the try block exits.
            try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    output.append(line).append('\n');
                }
            }
            result.exitCode = process.waitFor();
        } catch (java.io.IOException | InterruptedException e) {
            // Any output read before the failure is still returned in result.output.
            result.exitCode = -1;
        } finally {
            if (process != null) {
                // Runs on every path, so a child still running after a read failure is ended.
                process.destroy();
            }
        }
        result.output = output.toString();
        return result;
    }

    /**
     * Turns the 128-sample PW spectrum lines in data[0..length) so that the baseline sits where
     * baseline index rate puts it: each line is rotated right by 64 (index 0, 2, 4), 96 (index 1)
     * or 32 (index 3) samples, in place. Samples past the last full line are left as they are.
     */
    public static void applyFilter(int[] data,int length,int rate) {
        // Worked case for rate 1: the shift is 96, so sample j=40 lands at (40+96)%128=8. data
        // must hold at least length entries.
        int shift=rate==1?96:rate==3?32:64;int[] line=new int[128];
        for(int i=0;i<length/128;i++){
            // Writes into a separate buffer, because rotating inside data would overwrite samples
            // not yet moved. Each slot of the reused buffer is rewritten on every line, since
            // (j+shift)%128 hits 0..127 exactly once.
            for(int j=0;j<128;j++){line[(j+shift)%128]=data[i*128+j];}
            System.arraycopy(line, 0, data, i*128, 128);
        }
    }

    /**
     * True when the input focus is on a view inside view (a field of that popup is being edited).
     */
    public static boolean isInsideView(Activity activity,View view) {
        // findFocus returns view itself or the descendant holding focus, so the result depends
        // only on view's hierarchy.
        return view.findFocus()!=null;
    }

    public static void showKeyboard(EditText editText,Activity activity) {
        InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the view that has focus.
        editText.requestFocus();imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
