package app.device.profiles;

import androidx.renderscript.Script;

/**
 * The coordinate field of ScriptKernels (app.payload.ScriptRenderer.allocZ): a 2-D struct array
 * over the image pixels, each cell two floats, the line and the sample under the pixel
 * (ScriptKernels.forEach_prepareCoords fills it).
 */
public class ScriptField extends Script.FieldBase {
}
