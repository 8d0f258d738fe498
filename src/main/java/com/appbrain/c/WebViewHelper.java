/*
 * Creates and prepares WebViews for pages that talk back to the host app. WebViews come from a
 * swappable factory, configureSettings turns on JavaScript while turning off file and content
 * access, and addBridge then exposes a JsBridge to page scripts under the name appbrain.
 * loadErrorPage fills a WebView with an offline page whose retry link and cancel action are
 * supplied by the caller.
 */
package com.appbrain.c;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.appbrain.KeepClass;

/**
 * Helpers for creating and configuring WebViews.
 */
public class WebViewHelper {
  private static final String TAG = "aq";

  @VisibleForTesting
  public interface WebViewFactory {
    WebView create(Context context);
  }
  /**
   * Default factory: an IllegalArgumentException gives null right away, while
   * Resources.NotFoundException gets one retry with the application context; any other exception
   * propagates to the caller.
   */
  private static WebViewFactory factory = new WebViewFactory() {
    @Override
    public WebView create(Context context) {
      try {
        return new WebView(context);
      } catch (IllegalArgumentException e) {
        getTag();
      } catch (Resources.NotFoundException e) {
        getTag();
        // Retry with the application context.
        try {
          return new WebView(context.getApplicationContext());
        } catch (Throwable e2) {
          getTag();
        }
      }
      return null;
    }
  };
  /**
   * Must be called on UI thread.
   */
  @UiThread
  public static WebView createWebView(Context context) {
    // Returns null when the default factory fails both attempts.
    return factory.create(context);
  }
  
  public static String getTag() {
    return TAG;
  }

  @SuppressLint("SetJavaScriptEnabled")
  public static void configureSettings(WebView webView) {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setAllowFileAccess(false);
    settings.setAllowContentAccess(false);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
  }

  public static void addBridge(Activity activity, WebView webView, Runnable onClose) {
    configureSettings(webView);
    // Settings come first so JavaScript is enabled on the view the bridge is attached to.
    webView.addJavascriptInterface(new JsBridge(activity, onClose), "appbrain");
  }

  public static void loadErrorPage(WebView webView, String url, String cancelJs) {
    // url and cancelJs are spliced into the markup as given, so they must already be valid inside
    // a double-quoted HTML attribute.
    String html = "<html><body style=\"color: %23444; background-color: %23fff\">"
        + "<h2>There was a network error.</h2>"
        + "<p>Please check your internet connection and "
        + "<a href=\"" + url + "\"> click here to try again</a>."
        + "</p><p><button onclick=\"" + cancelJs + "\">Cancel</button>"
        + "</p></body></html>";
    webView.loadData(html, "text/html", "utf-8");
  }

  public static final class JsBridge implements KeepClass {
    private final Activity activity;
    private final Runnable onClose;

    public JsBridge(Activity activity, Runnable onClose) {
      this.activity = activity;
      this.onClose = onClose;
    }

    @JavascriptInterface
    public void close() {
      // JavascriptInterface methods are called off the UI thread, so onClose is posted to the
      // activity's UI thread.
      activity.runOnUiThread(onClose);
    }

    @JavascriptInterface
    public int getVersion() {
      return 2;
    }

    @JavascriptInterface
    public void sendMail(String to, String subject, String body) {
      Intent emailIntent = new Intent(Intent.ACTION_VIEW);
      // Opens whatever app handles a mailto link for the given address, passing subject and body
      // as extras.
      emailIntent.setData(Uri.parse("mailto:" + to));
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      emailIntent.putExtra(Intent.EXTRA_TEXT, body);
      activity.startActivity(emailIntent);
    }
  }
}
