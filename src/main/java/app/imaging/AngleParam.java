package app.imaging;

public class AngleParam extends ConfigNode {
    public float angle;

    /**
     * Stored under the key "pw_angle" as given, with no range check.
     */
    public AngleParam(float angle) {
        this.key = "pw_angle";
        this.angle = angle;
    }
}
