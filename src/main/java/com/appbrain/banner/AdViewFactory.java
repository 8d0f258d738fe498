/*
 * Loads an ad through the shared AdCache and turns it into a banner view. load takes the ad type
 * and index from the BannerConfig and hands AdCache an AdCallback. build turns an AdBundle into a
 * BannerLayout: a ready bundle goes to AdLoader2, and otherwise one ad, a style and a color index
 * are chosen. build passes the result, possibly null, to the callback. layout then builds the view
 * for a given size, together with its impression-tracking URL and a click listener that goes
 * through handleClick.
 */
package com.appbrain.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.appbrain.banner.AdCache.AdBundle;
import com.appbrain.banner.AdFormat.BannerAction;
import com.appbrain.banner.AdFormat.BannerRequest;
import com.appbrain.banner.AdFormat.BannerSize;
import com.appbrain.banner.AdFormat.BannerStyle;
import com.appbrain.protocol.Messages.AdType;
import com.appbrain.c.Consumer;
import com.appbrain.c.ContextUtils;
import com.appbrain.c.ViewUtils;

/**
 * Creates views for ads.
 */
public final class AdViewFactory extends BannerLayout {

    public static Context getContext(AdViewFactory factory) {
        return factory.context;
    }

    private final Context context;
    private final int size;
    private final int colorIndex;
    private final BannerStyle style;
    private final BannerConfig config;
    private final Ad ad;

    public static BannerConfig getConfig(AdViewFactory factory) {
        return factory.config;
    }

    public static void load(Context context, BannerConfig config, Consumer callback) {
        Integer index = null;
        if (config.getAdId() != null) {
            index = config.getAdId().getIndex();
        }
        // Configs with explicit content request that content's ad type; all other configs request
        // plain banners.
        AdType adType = config.hasContent() ? config.getContent().getAdType() : AdType.BANNER;
        AdCache.getInstance().load(adType, index, config.getTestDeviceId(), new AdCallback(context, config, callback));
    }

    public static void create(Consumer callback, Context context, BannerConfig config, AdBundle adBundle) {
        build(callback, context, config, adBundle);
    }

    private final boolean hasStyle;

    public static Ad getAd(AdViewFactory factory) {
        return factory.ad;
    }

    private AdViewFactory(Context context, int index, int colorIndex, BannerStyle style,
                          BannerConfig config, Ad ad, boolean hasStyle) {
        this.context = context;
        size = index;
        this.colorIndex = colorIndex;
        this.style = style;
        this.config = config;
        this.ad = ad;
        this.hasStyle = hasStyle;
    }

    @Override
    public final BannerLayout.LaidOutBanner layout(int width, int height) {
        // A config with its own content style keeps that style at any size. Otherwise the size
        // picks the mode, and INVALID yields no banner.
        LayoutMode mode = hasStyle ? LayoutMode.DEFAULT : BannerLayout.chooseMode(width, height);
        final int format;
        BannerStyle bannerStyle;
        switch (mode) {
            case VERTICAL:
                bannerStyle = AdFormat.VERTICAL_STYLE;
                // The vertical layout puts 7 into the tracking code in place of the chosen design
                // index.
                format = 7;
                break;
            case INVALID:
                return null;
            default:
                format = size;
                bannerStyle = style;
                break;
        }

        final BannerSize size = AdFormat.SIZES[colorIndex];
        ImpressionTracker.Builder trackingBuilder = new ImpressionTracker.Builder()
                .setFormat((format * 1000) + 4096 + colorIndex);
        if (this.config.getAdId() != null) {
            trackingBuilder.setIndex(this.config.getAdId().getIndex());
            trackingBuilder.setDeviceHash(AdUtils.hashDeviceId(this.config.getTestDeviceId()));
        }
        // The same string is returned with the view and captured by the click listener, so
        // impressions and clicks carry one tracking URL.
        final String impressionTrackingUrl = this.ad.baseUrl + trackingBuilder.toString();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(ContextUtils.asActivity(getContext(AdViewFactory.this)), getAd(AdViewFactory.this).id,
                        getAd(AdViewFactory.this).clickUrl, getAd(AdViewFactory.this).trackImpression,
                        getAd(AdViewFactory.this).trackingId, getAd(AdViewFactory.this).index,
                        impressionTrackingUrl);
                // The config is notified only after handleClick has passed the click on, including
                // any event tracking.
                getConfig(AdViewFactory.this).notifyClick();
            }
        };

        BannerAction action = new BannerAction(ad.width, ad.height, ad.imageUrl, clickListener);

        String imageUrl = ViewUtils.getSizedUrl(ad.imagePath, height, ViewUtils.Dimension.HEIGHT);
        // Relative paths are prefixed with AdAssets.basePath to form a full URL.
        if (imageUrl.startsWith("/")) {
            imageUrl = AdAssets.basePath + imageUrl;
        }
        BannerRequest containerData = new BannerRequest(action, imageUrl, size, width, height);

        View innerView = bannerStyle.createView(this.context, containerData);
        return new BannerLayout.LaidOutBanner(innerView, impressionTrackingUrl);
    }

    public static void handleClick(@Nullable Activity activity, String res, String clickUrl,
                                   boolean trackImpression, String trackingUrl, int l, String ad) {
        AdClickHandler.handle(activity, clickUrl, new AdClickHandler.ClickParams(trackImpression, res, ad, trackingUrl, l));
        // Event tracking runs after the click is handled, and only when the ad asks for impression
        // tracking.
        if (trackImpression) {
            AppEventSender.getInstance().trackAppEvent(res, ad, trackingUrl);
        }
    }

    private static void build(final Consumer callback, Context context,
                              BannerConfig config, AdBundle bundle) {
        BannerLayout factory = null;
        if (bundle != null) {
            // A ready bundle is handed entirely to AdLoader2; the selection logic below applies
            // only to bundles that are not ready.
            if (bundle.isReady()) {
                factory = AdLoader2.create(context, config, bundle);
            } else {
                Ad ad = bundle.selectAd();
                if (ad != null) {
                    BannerStyle contentStyle = config.getContent();
                    int indexToUse;
                    BannerStyle style;
                    if (contentStyle != null) {
                        style = contentStyle;
                        // Content styles use design index 10, which lies outside the 0..3 range
                        // checked in the other branch.
                        indexToUse = 10;
                    } else {
                        indexToUse = config.getAppDesign();
                        boolean hasImage = !TextUtils.isEmpty(ad.imagePath);
                        boolean indexHasImage = AdFormat.matchesIndex(indexToUse);
                        // The configured design is replaced when it is outside 0..3 or disagrees
                        // with whether the ad has an image. For example, design 3 with an image
                        // ad, where index 3 does not match images, falls back to
                        // AdFormat.indexFor(true).
                        if (indexToUse < 0 || indexToUse >= 4 || hasImage != indexHasImage) {
                            indexToUse = AdFormat.indexFor(hasImage);
                        }
                        style = AdFormat.styleAt(indexToUse);
                    }

                    // Styles that don't use a color style always get color index 0.
                    int colorIndex = 0;
                    if (style.usesColorStyle()) {
                        colorIndex = config.getColorStyle();
                    }

                    factory = new AdViewFactory(context, indexToUse, colorIndex, style, config, ad, contentStyle != null);
                }
            }
        }

        // Receives null when the bundle is null or selectAd finds no ad, so callers must handle a
        // missing banner.
        callback.accept(factory);
    }
}
