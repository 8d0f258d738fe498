/*
 * Initializes ServerConfigHelper when run as a Runnable.
 */
package com.appbrain.banner;

public final class StartupTask implements Runnable {
  @Override
  public final void run() {
    ServerConfigHelper.initialize();
  }
}
