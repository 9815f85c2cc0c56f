/*
 * Config node keyed "pw_f0" that holds a float scale fixed at construction.
 */
package app.imaging;

public class PwScaleParam extends ConfigNode
{

    public float scale;

    public PwScaleParam(float f)
    {
        key = "pw_f0";
        scale = f;
    }
}
