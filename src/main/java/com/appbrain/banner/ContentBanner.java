/*
 * An AppBrainBanner that keeps the BannerContent given at construction and returns it from its
 * getBannerContent override.
 */
package com.appbrain.banner;

import android.content.Context;

import com.appbrain.AppBrainBanner;

final class ContentBanner extends AppBrainBanner {
    final BannerConfig.BannerContent content;

    public ContentBanner(Context context, BannerConfig.BannerContent content) {
        super(context);
        this.content = content;
    }

    @Override
    public final BannerConfig.BannerContent getBannerContent() {
        return content;
    }
}
