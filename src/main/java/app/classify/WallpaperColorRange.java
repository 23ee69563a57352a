/*
 * Immutable pair of start and end color ints with value equality, so two ranges built from the
 * same pair compare equal and hash alike.
 */
package app.classify;

public final class WallpaperColorRange {
    public final int endColor;
    public final int startColor;

    public WallpaperColorRange(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WallpaperColorRange)) {
            return false;
        }
        WallpaperColorRange wallpaperColorRange = (WallpaperColorRange) o;
        return this.startColor == wallpaperColorRange.startColor && this.endColor == wallpaperColorRange.endColor;
    }

    @Override
    public final int hashCode() {
        // Combines both colors; for example start 1 and end 2 give 1 * 31 + 2 = 33, and int
        // overflow just wraps.
        return (this.startColor * 31) + this.endColor;
    }

    @Override
    public final String toString() {
        return "WallpaperColors(startColor=" + this.startColor + ", endColor=" + this.endColor + ")";
    }
}
