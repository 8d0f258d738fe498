/*
 * Listener for the Google Mobile Ads native-ad load callback. It keeps a fragment, a container
 * layout, two image views and a type code, all given at construction, for use when a native ad
 * finishes loading.
 */
package app.forecast;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
   public final int type;
   public final Object fragment;
   public final LinearLayout layout;
   public final ImageView iconView;
   public final ImageView secondIconView;

   public NativeAdLoadListener(Object fragment, LinearLayout layout, ImageView iconView, ImageView secondIconView, int type) {
      this.type = type;
      this.fragment = fragment;
      this.layout = layout;
      this.iconView = iconView;
      this.secondIconView = secondIconView;
   }

   @Override
   public final void onNativeAdLoaded(NativeAd ad) {
   }
}
