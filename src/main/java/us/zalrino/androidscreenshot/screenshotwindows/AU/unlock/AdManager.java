/*
 * Creates and drives one bottom banner ad and one interstitial ad for a screen. Both run only when
 * UnlockUtils.isUnlocked returns true, the SDK is Gingerbread or newer, and
 * ScreenshotUtils.canUseDatabase allows it. A placement string picks the ad unit id. The caller
 * attaches the banner with showBanner, then calls loadBanner to send a request, and forwards
 * pause, resume and destroy from its lifecycle. The interstitial is set up by loadInterstitial,
 * requested by showInterstitial and displayed by showInterstitialIfLoaded. Every method swallows
 * exceptions and errors, so a failure shows only as nothing happening or a false return.
 */
package us.zalrino.androidscreenshot.screenshotwindows.AU.unlock;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import us.zalrino.androidscreenshot.screenshotwindows.capture.ScreenshotUtils;

public final class AdManager {
	/**
	 * Maps a placement key to an ad unit id. An unknown key returns null, and a null placement
	 * throws on equals, which is caught and also gives null.
	 */
	private static String getAdUnitId(String placement) {try {
	if(placement.equals("banner_bottom_startpage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("banner_bottom_screenshotpage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("banner_bottom_screenshottakenpage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("banner_bottom_settingspage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("interstitial_stopcapture")) return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
	else if(placement.equals("interstitial_screenshottakenpage_done")) return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
	} catch (Exception e) {} catch (Error e) {} return null;}
	
	public Context context = null;
	/**
	 * Holds at most one banner per instance; showBanner returns early while this is set, so
	 * destroyBanner must run before another banner can be attached.
	 */
	AdView bannerView = null;
	/**
	 * Non-null while an interstitial is set up; loadInterstitial builds no new one until a
	 * listener or release clears this.
	 */
	InterstitialAd interstitial = null;
	
	public AdManager(Context context_) {context = context_;}
	/**
	 * Only drops references and calls no destroy on the banner, so callers run destroyBanner first
	 * when a banner is attached.
	 */
	public void release() {try {context = null;} catch (Exception e) {} catch (Error e) {}
	try {bannerView = null;} catch (Exception e) {} catch (Error e) {}
	try {interstitial = null;} catch (Exception e) {} catch (Error e) {}
	}
	public void showBanner(Context activity, LinearLayout layout, String placement) {
		try {
			// Ads show only while isUnlocked returns true, which UnlockUtils does whenever the
			// unlock file does not match.
			if (!UnlockUtils.isUnlocked(activity)) {return;}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return;
			if (!ScreenshotUtils.canUseDatabase(activity)) return;
			// Keeps one banner per manager, even if called again with a different layout.
			if (bannerView != null) return;
			
			try {
				bannerView = new AdView(activity);
				bannerView.setAdUnitId(getAdUnitId(placement));
				bannerView.setAdSize(AdSize.BANNER);
				// Hides the view on a failed load so the empty slot takes no space, and shows it
				// again if a later load succeeds.
				bannerView.setAdListener(new AdListener () {
					@Override
					public void onAdFailedToLoad(int error) {try {if (bannerView != null) {bannerView.setVisibility(View.GONE);}} catch (Exception e) {} catch (Error e) {}}
					@Override
					public void onAdLoaded() {try {if (bannerView != null) {if (bannerView.getVisibility() == View.GONE) {bannerView.setVisibility(View.VISIBLE);}}} catch (Exception e) {} catch (Error e) {}}
				});
				// The view is attached before any request; nothing loads until loadBanner is
				// called.
				layout.addView(bannerView);
			} catch (Exception e) {}
		} catch (Exception e) {} catch (Error e) {}
	}
	/**
	 * Sends a fresh request on each call; does nothing if showBanner returned early.
	 */
	public void loadBanner() {try {if(bannerView != null) {bannerView.loadAd(new AdRequest.Builder().build());}} catch (Exception e) {} catch (Error e) {}}
	public void pauseBanner() {try {if(bannerView != null) bannerView.pause();} catch (Exception e) {} catch (Error e) {}}
	public void resumeBanner() {try {if(bannerView != null) bannerView.resume();} catch (Exception e) {} catch (Error e) {}}
	/**
	 * Clears the field after destroy so showBanner can attach a new banner.
	 */
	public void destroyBanner() {try {if(bannerView != null) {bannerView.destroy();bannerView = null;}} catch (Exception e) {} catch (Error e) {}}
	/**
	 * On close, finishActivity ends the activity, releaseOnClose drops the ad, and showNextOnClose
	 * requests another through showInterstitial.
	 */
	public void loadInterstitial(final Activity activity, final String placement, final boolean finishActivity, final boolean releaseOnClose, final boolean showNextOnClose) {
		try {
			if (!UnlockUtils.isUnlocked(activity)) {return;}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return;
			// Uses the constructor context, not the activity argument, both for the database check
			// and for building the ad.
			if (!ScreenshotUtils.canUseDatabase(context)) return;
			if(interstitial != null) return;
			
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(getAdUnitId(placement));
			interstitial.setAdListener(new AdListener () {
				@Override
				public void onAdLoaded() {}
				@Override
				public void onAdFailedToLoad(int errorCode) {try {
					// Clears the field on failure whether or not the activity is finishing, so a
					// later loadInterstitial can rebuild.
					if (activity != null) {if (!activity.isFinishing()) {interstitial = null;try {System.gc();} catch (Exception e) {} catch (Error e) {}}}
					interstitial = null;} catch (Exception e) {} catch (Error e) {}}
				@Override
				public void onAdClosed() {try {
					// Finishes the activity only if it is not already finishing; the field is
					// cleared either way.
					if (finishActivity) {try {if (activity != null) {if (!activity.isFinishing()) {interstitial = null;try {System.gc();} catch (Exception e) {} catch (Error e) {}try {activity.finish();} catch (Exception e) {} catch (Error e) {}}}} catch (Exception e) {} catch (Error e) {} interstitial = null;}
					if(releaseOnClose) {interstitial = null;try {System.gc();} catch (Exception e) {} catch (Error e) {}}
					// showInterstitial loads only while the field is non-null, so when
					// finishActivity or releaseOnClose is also set it has already been cleared,
					// and this returns false without a request.
					if(showNextOnClose) showInterstitial();
				} catch (Exception e) {} catch (Error e) {}}
			});
		} catch (Exception e) {} catch (Error e) {}
	}
	/**
	 * Only sends a load request and returns true once it is issued; the ad is displayed later
	 * through showInterstitialIfLoaded.
	 */
	public boolean showInterstitial() {try {if (interstitial != null) {interstitial.loadAd(new AdRequest.Builder().build());return true;}} catch (Exception e) {} catch (Error e) {} return false;}
	/**
	 * Returns false both when nothing is set up and when loading has not finished, so a caller can
	 * go on without waiting.
	 */
	public boolean showInterstitialIfLoaded() {try {if (interstitial != null) {if (interstitial.isLoaded()) {interstitial.show();return true;}}} catch (Exception e) {} catch (Error e) {} return false;}
}
