package android.support.v4.media.session;

import app.forecast.ColorPalette;

/**
 * A fixed list of indicator colours; the tab strip takes them in turn by tab position.
 */
public final class FixedColorPalette implements ColorPalette {
    /**
     * The constructor leaves this null, so it must be set before use.
     */
    public int[] colors;

    /**
     * kind names the variant of this merged class; the tab strip only uses 0, the plain list.
     */
    public FixedColorPalette(int kind) {
    }
}
