package app.payload;

/**
 * What a projection is prepared for: the number of samples that cover the depth.
 */
public class CodecInput {
    public int size;

    public CodecInput(int size) {
        this.size = size;
    }
}
