/*
 * Runs a one-byte-per-pixel image through a RenderScript script on an AsyncTask and returns the
 * result. blur stores the parameters, copies the input into the output buffer, starts a BlurTask
 * and waits for it. The task builds fresh input and output allocations, uploads the bytes, sets
 * the script's strength and radius globals, invokes the script with both allocations and downloads
 * the result into output. renderScript and script start null and must be assigned before blur is
 * called.
 */
package app.filter;

import android.os.AsyncTask;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

import app.device.profiles.BlurScript;

public class RenderScriptBlur {
    public RenderScript renderScript = null;
    public BlurScript script = null;
    public int width;
    public int height;
    public int strength;
    public int radius;

    public class BlurTask extends AsyncTask {
        public byte[] input, output;
        public int width, height;

        @Override
        public Object doInBackground(Object... params) {
            try {
                // The X extent is height and the Y extent is width, matching both copy calls; the
                // three must stay consistent.
                Type type = Type.createXY(renderScript, Element.U8(renderScript), height, width);
                if (inputAllocation != null) {
                    // The allocations live on the outer instance, so each run frees the previous
                    // pair before replacing it.
                    inputAllocation.destroy();
                }
                if (outputAllocation != null) {
                    outputAllocation.destroy();
                }
                inputAllocation = Allocation.createTyped(renderScript, type);
                outputAllocation = Allocation.createTyped(renderScript, type);
                inputAllocation.copy2DRangeFrom(0, 0, height, width, input);
                synchronized (script) {
                    script.setVar(1, strength);
                }
                synchronized (script) {
                    script.setVar(0, radius - 1);
                }
                // hand both allocations to the script's first invokable function
                FieldPacker packer = new FieldPacker(RenderScript.getPointerSize() == 8 ? 64 : 8);
                packer.addObj(inputAllocation);
                packer.addObj(outputAllocation);
                script.invoke(0, packer);
                outputAllocation.copy2DRangeTo(0, 0, height, width, output);
            } catch (Exception e) {
            }
            return 0;
        }
    }

    public Allocation inputAllocation, outputAllocation;

    // Runs the script on a background task and waits for its result.
    public byte[] blur(byte[] input, int width, int height, int strength, int radius) {
        this.strength = strength;
        this.radius = radius;
        this.width = width;
        this.height = height;
        BlurTask blurTask = new BlurTask();
        int taskWidth = this.width;
        int taskHeight = this.height;
        blurTask.input = input;
        blurTask.width = taskWidth;
        blurTask.height = taskHeight;
        blurTask.output = new byte[(taskWidth * taskHeight)];
        // Output starts as the input bytes, so a run that throws returns the unblurred image.
        System.arraycopy(blurTask.input, 0, blurTask.output, 0, taskWidth * taskHeight);
        try {
            blurTask.execute(new Integer[]{Integer.valueOf(0)});
            // get() blocks the caller until the background work finishes.
            blurTask.get();
        } catch (Exception e) {
        }
        return blurTask.output;
    }
}
