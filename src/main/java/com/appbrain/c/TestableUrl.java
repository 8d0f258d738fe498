package com.appbrain.c;

import java.util.ArrayList;
import java.util.List;

/** Creates a url, and optionally tries to override it from a SharedPrefs value. */
public final class TestableUrl {
  /** Keeps the SharedPrefs key to try as override. */
  private final String localUrl;
  private final String baseUrl;
  private final String path;
  private final int retries;
  private final String remoteUrl;
  private final String remotePath;
  /** If set, supplies the url instead of the preferences. */
  private final UrlProvider urlProvider;
  private final boolean requireHttps;
  private final boolean testable;

  /**
   * Copies every field, so a builder from here rebuilds an equal instance unless changed.
   */
  public final Builder toBuilder() {
    Builder b = new Builder(baseUrl);
    b.path = path;
    b.retries = retries;
    b.testable = testable;
    b.remoteUrl = remoteUrl;
    b.remotePath = remotePath;
    b.localUrl = localUrl;
    b.urlProvider = urlProvider;
    b.requireHttps = requireHttps;
    return b;
  }

  private TestableUrl(Builder b) {
    this.baseUrl = b.baseUrl;
    this.path = b.path;
    this.retries = b.retries;
    this.testable = b.testable;

    this.remoteUrl = b.remoteUrl;
    this.remotePath = b.remotePath;
    this.localUrl = b.localUrl;
    this.urlProvider = b.urlProvider;
    this.requireHttps = b.requireHttps;
  }

  public interface UrlProvider {
    String getUrl();
  }

  /**
   * Returns the default if no key is given, else the provider's url if one is set, else the
   * value stored under the key in the internal prefs.
   */
  private String pickUrl(String localUrl, String remoteUrl) {
    // A null key means no override is configured, so the fallback is returned without touching
    // prefs.
    if (localUrl == null) {
      return remoteUrl;
    }
    // When a provider is set it wins over the stored pref value, but only if a key was given.
    if (urlProvider != null) {
      return urlProvider.getUrl();
    }
    return AppBrainPrefs.getInstance()
        .getIntPrefs()
        .getString(localUrl, remoteUrl);
  }

  public static Builder builder(String url) {
    return new Builder(url);
  }

  /**
   * Builder to create a new TestableUrl. Usage:
   * <code>TestableUrl.builder("https://host.example").setRetries(1)</code>
   */
  public static final class Builder {
    private final String baseUrl;
    private String path;
    private int retries;
    private boolean testable;
    private String remoteUrl;
    private String remotePath;
    private String localUrl;
    private UrlProvider urlProvider;
    private boolean requireHttps;

    private Builder(String baseUrl) {
      this.baseUrl = baseUrl;
    }

    /**
     * Sets the path appended to each url.
     */
    public Builder setPath(String path) {
      this.path = path;
      return this;
    }

    /** Sets the number of retries. */
    public Builder setRetries(int retries) {
      this.retries = retries;
      return this;
    }

    /** Marks the url as testable. */
    public Builder enableTesting() {
      this.testable = true;
      return this;
    }

    /** Sets the backend/remote version of the URL (key in shared preferences). */
    public Builder setRemoteUrl(String remoteUrl) {
      this.remoteUrl = remoteUrl;
      return this;
    }

    /** Sets the backend/remote (if there is one) version of the URL (key in shared preferences). */
    public Builder setRemotePath(String remotePath) {
      this.remotePath = remotePath;
      return this;
    }

    public TestableUrl build() {
      return new TestableUrl(this);
    }
  }

  /**
   * Returns the urls, either the local override from sharedPreferences, remote url, or base. The
   * returned list is not sorted and might contain duplicates.
   */
  public final List<String> getUrls() {
    return resolveUrls();
  }

  private List<String> splitUrls(String url, String pPath) {
    String[] baseUrls = url.split(",");
    List<String> ret = new ArrayList<>(baseUrls.length);
    for (String s : baseUrls) {
      // The check runs per entry, so one non-https entry fails the whole list with an exception.
      if (requireHttps && !s.startsWith("https")) {
        throw new IllegalStateException("TestableUrl does not use https: " + s);
      }
      if (pPath != null) {
        s = android.support.v4.media.e_2.y(s, pPath);
      }
      ret.add(s);
    }
    return ret;
  }

  private List<String> resolveUrls() {
    // A local override, when present, replaces the whole list and suppresses the path, so the
    // override must hold complete urls.
    String url = pickUrl(localUrl, null);
    String pPath = null;
    if (url == null) {
      // Only without a local override are the remote key and path consulted, each falling back to
      // the built-in base url and path.
      url = pickUrl(remoteUrl, baseUrl);
      pPath = pickUrl(remotePath, path);
    }
    return splitUrls(url, pPath);
  }

  /**
   * @return the first resolved url.
   */
  @Override
  public final String toString() {
    // Resolves afresh on every call, so the result can change when prefs or the provider change;
    // split always yields at least one entry, so index 0 exists.
    return resolveUrls().get(0);
  }
}
