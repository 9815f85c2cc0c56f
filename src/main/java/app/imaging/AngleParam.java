/*
 * Holds an angle setting under the key pw_angle; setAngle marks it changed and, once it has an
 * owner, notifies that StateController.
 */
package app.imaging;

public class AngleParam extends ConfigNode {
    public float angle;

    public AngleParam(float angle) {
        this.key = "pw_angle";
        this.angle = angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        this.changed = true;
        if (this.owner != null) {
            ((StateController) this.owner).notifyChanged(this);
        }
    }
}
