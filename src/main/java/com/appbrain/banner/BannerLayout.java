package com.appbrain.banner;

import android.view.View;

import com.appbrain.util.DisplayUtil;

/**
 * Class that contains the logic of stitching together a banner from its smaller components.
 */
public abstract class BannerLayout {

    /**
     * A banner that has been laid out and is ready to display.
     */
    public static class LaidOutBanner {
        public final View view;
        public final String label;

        public LaidOutBanner(View view, String label) {
            this.view = view;
            this.label = label;
        }

        public void onShow() {
        }

        public void onHide() {
        }
    }

    /**
     * The layout mode a banner uses for its size.
     */
    public enum LayoutMode {
        DEFAULT,
        VERTICAL,
        INVALID
    }

    /**
     * Returns the layout mode to use for the given size.
     */
    public static LayoutMode chooseMode(int width, int height) {
        // A zero dimension means the view is not measured yet or is hidden, so nothing can be laid
        // out.
        if (width == 0 || height == 0) {
            return LayoutMode.INVALID;
        }
        // 200dp or wider uses the horizontal layout whatever the height is.
        if (width >= DisplayUtil.dpToPx(200)) {
            return LayoutMode.DEFAULT;
        }
        // Narrow spaces need at least 50x50dp for the stacked layout; e.g. 100x40dp is INVALID.
        return (width >= DisplayUtil.dpToPx(50) && height >= DisplayUtil.dpToPx(50))
                ? LayoutMode.VERTICAL
                : LayoutMode.INVALID;
    }

    /**
     * Lays out the banner for the given outer width and height.
     */
    public abstract LaidOutBanner layout(int outerWidth, int outerHeight);
}
