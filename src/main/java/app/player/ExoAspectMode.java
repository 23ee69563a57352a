/*
 * Holds one aspect-ratio choice as a label, a resize mode number and a ratio, and compares it by
 * value. equals and hashCode read all three fields the same way, so equal modes hash alike and can
 * serve as map keys or set members.
 */
package app.player;

/** One aspect-ratio mode. */
public final class ExoAspectMode {

    public final String label;

    public final int resizeMode;

    public final float ratio;

    public ExoAspectMode(String label, int resizeMode, float ratio) {
        this.label = label;
        this.resizeMode = resizeMode;
        this.ratio = ratio;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExoAspectMode)) {
            return false;
        }
        ExoAspectMode other = (ExoAspectMode) obj;
        String str = other.label;
        if (!this.label.equals(str)) {
            return false;
        }
        if (this.resizeMode != other.resizeMode) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // floatToIntBits in hashCode.
        return Float.compare(this.ratio, other.ratio) == 0;
    }

    @Override
    public final int hashCode() {
        // Equals 31 * (31 * label hash + resizeMode) + ratio bits; for a label hash of 1 and mode
        // 2 that is 1023 plus the ratio bits.
        return Float.floatToIntBits(this.ratio) + (((this.label.hashCode() * 31) + this.resizeMode) * 31);
    }

    @Override
    public final String toString() {
        return "AspectMode(label=" + this.label + ", resizeMode=" + this.resizeMode + ", ratio=" + this.ratio + ")";
    }

}
