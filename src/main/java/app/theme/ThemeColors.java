/*
 * Holds a fixed pair of Android color ints; the no-argument form gives a black background with a
 * white foreground.
 */
package app.theme;

import android.graphics.Color;

public final class ThemeColors {
    public final int background;
    public final int foreground;

    public ThemeColors() {
        this(Color.BLACK, Color.WHITE);
    }

    public ThemeColors(int background, int foreground) {
        this.background = background;
        this.foreground = foreground;
    }
}
