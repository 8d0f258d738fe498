/*
 * Holds the settings for one banner: listener, built-in content, style indices, ad id, requested
 * sizes and test-device data. BannerConfigBuilder collects these from setters or from XML layout
 * attributes. It clamps style indices into range and drops ad ids that are not banner ids. build
 * copies the builder's current values into a new BannerConfig whose fields are all final. The
 * config serves them through getters and forwards click and request-done events to the listener,
 * catching anything the listener throws.
 */
package com.appbrain.banner;

import android.util.AttributeSet;
import android.util.Log;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.BannerListener;
import com.appbrain.proto.AdProtos;
import com.appbrain.c.Log2;
import com.appbrain.util.RandomUtil;

/**
 * Describes configuration for designs, id, sizes of a banner
 */
public final class BannerConfig {
    private final BannerListener listener;
    private final BannerContent content;
    private final int titleStyle;
    private final int buttonStyle;
    private final int colorStyle;
    private final int designStyle;
    private final int appDesign;
    private final AdId adId;
    private final AppBrainBanner.BannerSize size;
    private final AppBrainBanner.BannerSize maxSize;
    private final boolean testMode;
    private final String testDeviceId;

    /**
     * Values are copied at build time, so later builder changes do not affect a config that is
     * already built.
     */
    private BannerConfig(BannerConfigBuilder builder) {
        listener = BannerConfigBuilder.getListener(builder);
        content = BannerConfigBuilder.getContent(builder);
        titleStyle = BannerConfigBuilder.getTitleStyle(builder);
        buttonStyle = BannerConfigBuilder.getButtonStyle(builder);
        colorStyle = BannerConfigBuilder.getColorStyle(builder);
        designStyle = BannerConfigBuilder.getDesignStyle(builder);
        appDesign = BannerConfigBuilder.getAppDesign(builder);
        adId = BannerConfigBuilder.getAdId(builder);
        size = BannerConfigBuilder.getSize(builder);
        maxSize = BannerConfigBuilder.getMaxSize(builder);
        testMode = BannerConfigBuilder.isTestMode(builder);
        testDeviceId = BannerConfigBuilder.getTestDeviceId(builder);
    }

    /**
     * Returns the value itself if it's a valid index for arrayLength, 0 otherwise.
     */
    public static int clampIndex(int index, int arrayLength) {
        // An out-of-range index falls back to 0 instead of failing. For example, clampIndex(5, 4)
        // and clampIndex(-1, 4) both give 0, while clampIndex(3, 4) gives 3.
        return (index < 0 || index >= arrayLength) ? 0 : index;
    }

    /**
     * Reads the style index from the corresponding attributeName.
     * If the attribute isn't present, returns 0 when defaultToRandom is true,
     * otherwise a random style from {@link RandomUtil#nextInt(int)}.
     *
     * @param attributeSet    to read from
     * @param defaultToRandom whether a missing attribute gives 0
     * @param attributeName   of the attribute to read
     * @param nStyles         the number of styles
     * @return the style
     */
    public static int readStyle(
            AttributeSet attributeSet, boolean defaultToRandom, String attributeName, int nStyles) {
        // -1 marks a missing attribute, so an attribute explicitly set to -1 is treated as absent
        // too.
        final int style = attributeSet.getAttributeIntValue(
                "http://schemas.android.com/apk/lib/com.appbrain",
                attributeName, -1);
        if (style == -1) {
            return defaultToRandom ? 0 : RandomUtil.nextInt(nStyles);
        }
        // Example: with 4 styles, an attribute value of 7 gives 0 and a value of 2 gives 2.
        return clampIndex(style, nStyles);
    }

    /**
     * Notifies the banner listener that the banner was clicked, if there is a listener.
     */
    public final void notifyClick() {
        if (listener != null) {
            // Catching Throwable keeps an exception in app listener code from propagating into
            // banner code; the exception is only printed.
            try {
                listener.onClick();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Notifies the banner listener that the ad request was done, if there is a listener.
     */
    public final void notifyAdRequestDone(boolean result) {
        if (listener != null) {
            try {
                listener.onAdRequestDone(result);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns true if there is built-in content.
     */
    public final boolean hasContent() {
        // BannerPresenter uses this to force loading, to make the banner fill its parent and to
        // skip its own size computation.
        return content != null;
    }

    public final BannerContent getContent() {
        return content;
    }

    public final int getTitleStyle() {
        return titleStyle;
    }

    public final int getButtonStyle() {
        return buttonStyle;
    }

    public final int getColorStyle() {
        return colorStyle;
    }

    public final int getDesignStyle() {
        return designStyle;
    }

    public final int getAppDesign() {
        return appDesign;
    }

    public final AdId getAdId() {
        return adId;
    }

    public final AppBrainBanner.BannerSize getSize() {
        return size;
    }

    public final AppBrainBanner.BannerSize getMaxSize() {
        return maxSize;
    }

    public final boolean isTestMode() {
        return testMode;
    }

    public final String getTestDeviceId() {
        return testDeviceId;
    }

    /**
     * Built-in content for a banner: a BannerStyle from AdFormat that also carries the ad type it
     * represents.
     */
    public abstract static class BannerContent extends AdFormat.BannerStyle {
        private final AdProtos.AdType adType;

        public BannerContent(AdProtos.AdType adType) {
            this.adType = adType;
        }

        public final AdProtos.AdType getAdType() {
            return adType;
        }
    }

    public static final class BannerConfigBuilder {

        /**
         * Marked volatile, so a listener set on one thread is seen by another thread that reads it
         * later; the other fields have no such guarantee.
         */
        private volatile BannerListener listener;
        private BannerContent content;
        private int titleStyle;
        private int buttonStyle;
        private int colorStyle;
        private int designStyle;
        private int appDesign;
        private AdId adId;
        /**
         * Both sizes default to RESPONSIVE. BannerPresenter resolves RESPONSIVE to LARGE or
         * STANDARD from the screen size when measuring.
         */
        private AppBrainBanner.BannerSize size = AppBrainBanner.BannerSize.RESPONSIVE;
        private AppBrainBanner.BannerSize maxSize = AppBrainBanner.BannerSize.RESPONSIVE;
        private boolean testMode;
        private String testDeviceId;

        /**
         * Each style setter clamps through clampIndex against the size of its style table, so an
         * out-of-range index becomes 0.
         */
        public final void setColorStyle(int colorStyleIndex) {
            this.colorStyle = clampIndex(colorStyleIndex, AdFormat.colorStyles.length);
        }

        public final void setDesignStyle(int index) {
            this.designStyle = clampIndex(index, AdFormat.designStyles.length);
        }

        /**
         * App designs are clamped against a fixed count of 4, so the valid values are 0 to 3.
         */
        public final void setAppDesign(int index) {
            this.appDesign = clampIndex(index, 4);
        }

        public final void setTitleStyle(int index) {
            this.titleStyle = clampIndex(index, BannerLayouts.titleStyles.length);
        }

        public final void setButtonStyle(int index) {
            this.buttonStyle = clampIndex(index, BannerLayouts.buttonStyles.length);
        }

        /**
         * With attributes, each value is read from the AppBrain attribute namespace.
         * currentStyleIsRandom is passed to readStyle, where true makes a missing style 0 and
         * false makes it random; true also skips reading the ad id. Without attributes, appDesign
         * becomes -1. The four styles are then randomized only when currentStyleIsRandom is false,
         * and otherwise keep their previous values.
         */
        public final void readAttributes(AttributeSet attributeSet, boolean currentStyleIsRandom) {
            if (attributeSet != null) {
                // Stored as read, with -1 when absent; this value does not pass through
                // clampIndex.
                appDesign = attributeSet.getAttributeIntValue(
                        "http://schemas.android.com/apk/lib/com.appbrain",
                        "appDesign", -1);

                colorStyle = BannerConfig.readStyle(attributeSet, currentStyleIsRandom, "colors",
                        AdFormat.colorStyles.length);
                titleStyle = BannerConfig.readStyle(attributeSet, currentStyleIsRandom,
                        "title", BannerLayouts.titleStyles.length);
                buttonStyle = BannerConfig.readStyle(attributeSet, currentStyleIsRandom,
                        "button", BannerLayouts.buttonStyles.length);
                designStyle = BannerConfig.readStyle(attributeSet, currentStyleIsRandom,
                        "design", AdFormat.designStyles.length);
                if (!currentStyleIsRandom) {
                    final String adIdString = attributeSet.getAttributeValue(
                            "http://schemas.android.com/apk/lib/com.appbrain", "adid");
                    // A missing adid attribute leaves any previously set ad id in place.
                    if (adIdString != null) {
                        // Going through setAdId rejects a non-banner id the same way as an id set
                        // in code.
                        this.setAdId(AdId.parse(adIdString));
                    }
                }
            } else {
                appDesign = -1;
                if (!currentStyleIsRandom) {
                    colorStyle = RandomUtil.nextInt(AdFormat.colorStyles.length);
                    titleStyle = RandomUtil.nextInt(BannerLayouts.titleStyles.length);
                    buttonStyle = RandomUtil.nextInt(BannerLayouts.buttonStyles.length);
                    designStyle = RandomUtil.nextInt(AdFormat.designStyles.length);
                }
            }
        }

        public final BannerListener getListener() {
            return listener;
        }

        public final void setAdId(AdId adId) {
            // A null id is accepted and means no ad id. A non-banner id is reported, logged under
            // the AdSdk tag and replaced with null, so the banner still works without it.
            if (adId != null && !adId.isBannerId()) {
                String s = "Ad id '" + adId + "' is not a banner id. Using no ad id instead.";
                Log2.report(s);
                Log.e("AdSdk", s);
                adId = null;
            }
            this.adId = adId;
        }

        public final void setSizes(AppBrainBanner.BannerSize size,
                                   AppBrainBanner.BannerSize maxSize) {
            // Stored as given, without resolving RESPONSIVE; that resolution happens when
            // BannerPresenter measures.
            this.size = size;
            this.maxSize = maxSize;
        }

        public final void setListener(BannerListener listener) {
            this.listener = listener;
        }

        public final void setContent(BannerContent content) {
            this.content = content;
        }

        public final void setTestDevice(boolean testMode, String testDeviceId) {
            this.testMode = testMode;
            this.testDeviceId = testDeviceId;
        }

        public static BannerListener getListener(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.listener;
        }

        public static BannerContent getContent(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.content;
        }

        public static int getTitleStyle(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.titleStyle;
        }

        public static int getButtonStyle(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.buttonStyle;
        }

        public static int getColorStyle(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.colorStyle;
        }

        public static int getDesignStyle(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.designStyle;
        }

        public static int getAppDesign(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.appDesign;
        }

        public static AdId getAdId(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.adId;
        }

        public static AppBrainBanner.BannerSize getSize(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.size;
        }

        public static AppBrainBanner.BannerSize getMaxSize(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.maxSize;
        }

        public static boolean isTestMode(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.testMode;
        }

        public static String getTestDeviceId(BannerConfigBuilder bannerConfigBuilder) {
            return bannerConfigBuilder.testDeviceId;
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public final BannerConfig build() {
            return new BannerConfig(this);
        }
    }
}
