/*
 * Alternates a banner area between a Mobile Ads AdView and a WebView that runs an external ad
 * script, switching with a counter kept in AppSharedPreferences. loadAd reads and advances that
 * counter, shows one view and hides the other, then calls one of the two loaders.
 */
package com.drabeto.weather.controller;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHandler {

	private AppSharedPreferences pref = AppSharedPreferences.getInstance();
	
	public void loadAd(final WebView smallAd, final AdRequest adRequest, final AdView adView) {

		// The stored counter sets the rotation. Starting from 0, the values 0, 1, 2 and 3 each
		// load the AdView and the counter goes up to 4. The next call loads the web ad and sets it
		// back to 0. So four AdView loads come before each web ad.
		if (pref.getAdType() < 4) {
			adView.setVisibility(View.VISIBLE);
			smallAd.setVisibility(View.GONE);
			loadAdMobAd(adRequest, adView);
			pref.setAdType(pref.getAdType() + 1);
		} else {
			adView.setVisibility(View.GONE);
			smallAd.setVisibility(View.VISIBLE);
			loadAdLB(smallAd);
			pref.setAdType(0);
		}

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void loadAdLB(WebView smallAd) {
		WebSettings adWebSettings = smallAd.getSettings();
		// JavaScript must be on, because the ad is loaded only through the script tag built below.
		adWebSettings.setJavaScriptEnabled(true);
		// A zero ARGB value gives a fully transparent background, so the page behind shows through
		// the unused margins.
		smallAd.setBackgroundColor(0x00000000);
		StringBuilder adWebHtml = new StringBuilder();
		adWebHtml.append("<html><body").append(" style=\'margin:0;padding:0;\'>").append("<script type='text/javascript' src=\'https://").append("ad.leadbolt.net").append("/show_app_ad.js?section_id=").append("YOUR_SECTION_ID").append("\'>");
		adWebHtml.append("</script></body></html>");
		smallAd.loadData(adWebHtml.toString(), "text/html", "utf-8");
	}
	
	public void loadAdMobAd(final AdRequest adRequest, final AdView adView) {
		AdRequest request = adRequest;
		// When no request is passed, a request is built that registers the emulator and the listed
		// devices as test devices.
		if (request == null) {
			request = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("70FD4CF0B50AF850641D9390AC976D88")
			.addTestDevice("40877493E353D57C318A0BBA56EA6537")
			.addTestDevice("17C612E2FB22AFF9C8BD025D207AB4C8")
			.addTestDevice("FB2C12FF17BBAB88EDFDDA62B712F503")
			.addTestDevice("4D32652FEB8481A82159C5877546877A")
			.build();

		}

		adView.loadAd(request);

	}
}
