package app.forecast;

/**
 * Colours of the tab strip's selected indicator; the strip reads them from FixedColorPalette.
 */
public interface ColorPalette {
}
