/*
 * Runs the lifecycle of one banner for its host view. On attach or resume, it decides once whether
 * to load an ad. Edit mode, built-in content or an SDK flag always load, a status of -1 never
 * loads, and other cases are sampled and need enough free space. loadAd then picks between an
 * AdViewFactory result and a locally built layout. setAd lays the chosen ad out for the current
 * size. onMeasure fixes the banner's pixel size and triggers a relayout whenever the host size
 * changes. The started, requested and impressionLogged flags keep the load to one per presenter,
 * let completion repeat on later resumes and log at most one impression.
 */
package com.appbrain.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import com.appbrain.AppBrainBanner;
import com.appbrain.c.BackgroundTask;
import com.appbrain.c.Consumer;
import com.appbrain.c.ContextUtils;
import com.appbrain.c.DeviceInfo;
import com.appbrain.util.DisplayUtil;
import com.appbrain.c.Log2;
import com.appbrain.util.StatusCheck;

/**
 * Manages the specifics of the logic needed for initialization of a banner
 * and it's eventual presentation.
 */
@UiThread
public final class BannerPresenter implements BannerHost {

    private final BannerConfig config;
    private final BannerHost.BannerHostView host;
    private int width;
    private int height;
    /**
     * Result of laying out the ad for the current width and height; null until a layout succeeds,
     * and required for an impression.
     */
    private BannerLayout.LaidOutBanner layoutBanner;
    private BannerLayout ad;
    /**
     * Set once the impression is logged, so each presenter logs at most one.
     */
    private boolean impressionLogged;
    /**
     * True while a load or its completion is in progress; onAdRequestDone clears it so a later
     * onResume can run again.
     */
    private boolean started;
    /**
     * Set on the first onResume and never cleared, so the load decision happens only once per
     * presenter.
     */
    private boolean requested;

    /**
     * RESPONSIVE becomes LARGE on large screens and STANDARD otherwise; any other size is returned
     * unchanged.
     */
    private static AppBrainBanner.BannerSize resolveSize(
            Context context, AppBrainBanner.BannerSize bannerSize) {
        return bannerSize == AppBrainBanner.BannerSize.RESPONSIVE
                ? ContextUtils.isLargeScreen(context) ? AppBrainBanner.BannerSize.LARGE :
                AppBrainBanner.BannerSize.STANDARD
                : bannerSize;
    }

    /**
     * Posted from onMeasure, so the size check and the impression attempt run after the measure
     * pass instead of inside it.
     */
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            measure(BannerPresenter.this);
            reportImpressionFor(BannerPresenter.this);
        }
    };

    /**
     * Test mode reads a separate sample key. The value, 1.0 by default, is clamped to [0, 1], so
     * 1.5 acts as 1.0 and -0.2 acts as 0.0.
     */
    public static double getSampleRate(BannerPresenter bannerPresenter) {
        String key = bannerPresenter.config.isTestMode() ? "bmedsample" : "bsample";
        Initializer.ConfigHolder.getInstance();
        return Math.max(0.0, Math.min(1.0, Initializer.getDouble(key, 1.0)));
    }

    @Override
    public void onPause() {
        if (layoutBanner != null) {
            layoutBanner.onHide();
        }
    }

    @Override
    public void onResume() {
        if (started) {
            return;
        }
        started = true;
        // After the first load, later resumes only repeat onAdRequestDone, which retries the
        // impression and tells the listener again whether an ad exists.
        if (requested) {
            onAdRequestDone();
        } else {
            requested = true;
            // true loads an ad. false installs no ad, which clears the view and reports a failed
            // request through onAdRequestDone.
            final Consumer consumer = new Consumer() {
                @Override
                public void accept(Object findable) {
                    if ((boolean) findable) {
                        loadAd(BannerPresenter.this);
                    } else {
                        assignAd(BannerPresenter.this, null);
                    }
                }
            };
            // Edit mode, built-in content and the SDK-wide always-load flag skip both the status
            // check and the sampling below.
            if (host.isInEditMode() || config.hasContent() || SdkState.getInstance().shouldAlwaysLoad()) {
                consumer.accept(true);
                return;
            }
            // A status of -1 refuses loading outright.
            if (((Integer) StatusCheck.getHolder().get()).intValue() == -1) {
                consumer.accept(false);
                return;
            }
            // Sampled loading, only with enough free space
            new BackgroundTask() {

                @Override
                public final Object doInBackground() {
                    return DeviceInfo.getInstance().getFreeSpaceKb();
                }

                @Override
                public final void onPostExecute(Object result) {
                    Integer freeSpace = (Integer) result;
                    // Example: with 8000 KB free and a sample rate of 0.25, a load happens when
                    // Math.random() draws below 0.25, about one resume in four. Below 5000 KB
                    // free, nothing ever loads.
                    consumer.accept(freeSpace >= 5000
                            && Math.random() < getSampleRate(BannerPresenter.this));
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Example: with a default of 320 px, AT_MOST 300 px gives 300 and EXACTLY 300 gives 300,
     * whatever the default. An unspecified spec gives 320.
     */
    private static int resolveMeasure(int measureSpec, int controlledDefaultSize) {
        int resultSize;
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case View.MeasureSpec.EXACTLY:
                resultSize = size;
                break;
            case View.MeasureSpec.AT_MOST:
                resultSize = Math.min(size, controlledDefaultSize);
                break;
            default:
                resultSize = controlledDefaultSize;
                break;
        }
        return resultSize;
    }

    public static void measure(BannerPresenter bannerPresenter) {
        bannerPresenter.checkSize();
    }

    public static void reportImpressionFor(BannerPresenter bannerPresenter) {
        bannerPresenter.reportImpression();
    }

    private void checkSize() {
        int newWidth = host.getBannerWidth();
        int newHeight = host.getBannerHeight();
        // The view is rebuilt only on a real size change, so repeated measure passes at the same
        // size keep the existing banner view.
        if (width != newWidth || height != newHeight) {
            width = newWidth;
            height = newHeight;
            updateView();
        }
    }

    /**
     * Creates a View with the banner and assigns to the hosting view
     */
    private void updateView() {
        // A missing ad, or a layout that returns null, clears the host's banner view.
        layoutBanner = (ad == null) ? null : ad.layout(width, height);
        if (layoutBanner == null) {
            host.setBannerView(null, null);
        } else {
            // Content banners fill their parent; other banners get the exact pixel size they were
            // laid out for.
            if (config.hasContent()) {
                host.setBannerView(layoutBanner.view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                host.setBannerView(layoutBanner.view, new FrameLayout.LayoutParams(width, height));
            }
        }
    }

    @Override
    public void onAttach() {
        // Once a request has been made, attaching again only retries the impression. Otherwise,
        // loading starts if the host is visible or shown in an editor.
        if (requested) {
            reportImpression();
        } else if (host.isVisible() || host.isInEditMode()) {
            onResume();
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Content banners keep the caller's specs. Other banners take a default width from the
        // size setting and a default height from maxSize, then force both specs to EXACTLY.
        if (!config.hasContent()) {
            int outerMeasuredWidth;
            switch (resolveSize(host.getContext(), config.getSize())) {
                case LARGE:
                    outerMeasuredWidth = DisplayUtil.dpToPx(480.0f);
                    break;
                case STANDARD:
                    outerMeasuredWidth = DisplayUtil.dpToPx(320.0f);
                    break;
                case SMART:
                    // SMART uses ten times the large width, so an AT_MOST spec effectively yields
                    // all available space; with AT_MOST 400 px, the result is 400.
                    outerMeasuredWidth = DisplayUtil.dpToPx(480.0f) * 10;
                    break;
                default:
                    Log2.check(false,
                            "Non resolved banner size: " + config.getSize());
                    outerMeasuredWidth = DisplayUtil.dpToPx(320.0f);
            }
            int outerMeasuredHeight;
            switch (resolveSize(host.getContext(), config.getMaxSize())) {
                case LARGE:
                    outerMeasuredHeight = DisplayUtil.dpToPx(90.0f);
                    break;
                case STANDARD:
                    outerMeasuredHeight = DisplayUtil.dpToPx(50.0f);
                    break;
                case SMART:
                    outerMeasuredHeight = DisplayUtil.dpToPx(90.0f) * 10;
                    break;
                default:
                    Log2.check(false,
                            "Non resolved banner size: " + config.getMaxSize());
                    outerMeasuredHeight = DisplayUtil.dpToPx(50.0f);
            }

            widthSpec = View.MeasureSpec.makeMeasureSpec(
                    resolveMeasure(widthSpec, outerMeasuredWidth), View.MeasureSpec.EXACTLY);
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    resolveMeasure(heightSpec, outerMeasuredHeight), View.MeasureSpec.EXACTLY);
        }
        host.superOnMeasure(widthSpec, heightSpec);
        // In edit mode the size is checked immediately; otherwise the check runs from the posted
        // runnable.
        if (host.isInEditMode()) {
            checkSize();
        } else {
            host.post(layoutRunnable);
        }
    }

    @Override
    public void onDetach() {
        // onDetach and onPause both call onHide.
        if (layoutBanner != null) {
            layoutBanner.onHide();
        }
    }

    /**
     * The view is rebuilt before onAdRequestDone, so layoutBanner is available when that method
     * tries to log the impression.
     */
    private void setAd(BannerLayout ad) {
        this.ad = ad;
        updateView();
        onAdRequestDone();
    }

    /**
     * Edit mode always uses a locally built layout, and content banners always use AdViewFactory.
     * Other banners use AdViewFactory with the probability read from "nbp", 0.05 by default, which
     * is 5 percent of loads.
     */
    public static void loadAd(BannerPresenter bannerPresenter) {
        boolean dynamicAd;
        if (bannerPresenter.host.isInEditMode()) {
            dynamicAd = false;
        } else if (bannerPresenter.config.hasContent()) {
            dynamicAd = true;
        } else {
            Initializer.ConfigHolder.getInstance();
            double percent = Initializer.getDouble("nbp", 0.05);
            dynamicAd = Math.random() < percent;
        }
        Context context = bannerPresenter.host.getContext();
        // The context is wrapped by AdUtils in every case except a dynamic load of a content
        // banner.
        if (!dynamicAd || !bannerPresenter.config.hasContent()) {
            context = AdUtils.wrapContext(context);
        }
        if (dynamicAd) {
            AdViewFactory.load(context, bannerPresenter.config, bannerPresenter.adCallback);
        } else {
            bannerPresenter.setAd(BannerLayouts.create(context, bannerPresenter.config));
        }
    }

    /**
     * Receives the AdViewFactory result. A null result for a banner without content falls back to
     * a locally built layout, while a content banner that gets null has no ad.
     */
    private final Consumer adCallback = new Consumer() {
        @Override
        public void accept(Object findable) {
            BannerLayout ad = (BannerLayout) findable;
            if (ad == null && !config.hasContent()) {
                ad = BannerLayouts.create(host.getContext(), config);
            }
            assignAd(BannerPresenter.this, ad);
        }
    };

    public static void assignAd(BannerPresenter bannerPresenter, BannerLayout ad) {
        bannerPresenter.setAd(ad);
    }

    public BannerPresenter(BannerHost.BannerHostView host, BannerConfig config) {
        this.host = host;
        this.config = config;
        if (host.isInEditMode()) {
            DisplayUtil.init(host.getContext());
        }
    }

    /**
     * Tells the config whether an ad is now set, and clears started so a later onResume can run
     * again.
     */
    private void onAdRequestDone() {
        reportImpression();
        config.notifyAdRequestDone(ad != null);
        started = false;
    }

    /**
     * Logs at most one impression, under the laid-out banner's label. It does so only for a
     * visible banner outside edit mode that has both an ad and a layout.
     */
    private void reportImpression() {
        if (!impressionLogged && ad != null && layoutBanner != null && host.isVisible() &&
                !host.isInEditMode()) {
            impressionLogged = true;
            ImpressionTracker.logImpression(layoutBanner.label);
        }
    }
}
