package us.zalrino.androidscreenshot.screenshotwindows.AU.unlock;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;

import us.zalrino.androidscreenshot.screenshotwindows.capture.ScreenshotUtils;

public final class AdManager {
	private static String getAdUnitId(String placement) {try {
	if(placement.equals("banner_bottom_startpage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("banner_bottom_screenshotpage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("banner_bottom_screenshottakenpage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("banner_bottom_settingspage")) return "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID";
	else if(placement.equals("interstitial_stopcapture")) return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
	else if(placement.equals("interstitial_screenshottakenpage_done")) return "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID";
	} catch (Exception e) {} catch (Error e) {} return null;}
	
	public Context context = null;
	AdView bannerView = null;
	com.google.android.gms.ads.d interstitial = null;
	
	public AdManager(Context context_) {context = context_;}
	public void release() {try {context = null;} catch (Exception e) {} catch (Error e) {}
	try {bannerView = null;} catch (Exception e) {} catch (Error e) {}
	try {interstitial = null;} catch (Exception e) {} catch (Error e) {}
	}
	public void showBanner(Context activity, LinearLayout layout, String placement) {
		try {
			if (!UnlockUtils.isUnlocked(activity)) {return;}
			if (Build.VERSION.SDK_INT < 9) return;
			if (!ScreenshotUtils.canUseDatabase(activity)) return;
			if (bannerView != null) return;
			
			try {
				bannerView = new AdView(activity);
				bannerView.a(getAdUnitId(placement));
				bannerView.a(c_2.g);
				bannerView.a(new a_2 () {
					@Override
					public void a(int error) {try {if (bannerView != null) {bannerView.setVisibility(View.GONE);}} catch (Exception e) {} catch (Error e) {}}
					@Override
					public void a() {try {if (bannerView != null) {if (bannerView.getVisibility() == View.GONE) {bannerView.setVisibility(View.VISIBLE);}}} catch (Exception e) {} catch (Error e) {}}
				});
				layout.addView(bannerView);
			} catch (Exception e) {}
		} catch (Exception e) {} catch (Error e) {}
	}
	public void loadBanner() {try {if(bannerView != null) {bannerView.a(new b_2.a().a());}} catch (Exception e) {} catch (Error e) {}}
	public void pauseBanner() {try {if(bannerView != null) bannerView.b();} catch (Exception e) {} catch (Error e) {}}
	public void resumeBanner() {try {if(bannerView != null) bannerView.c();} catch (Exception e) {} catch (Error e) {}}
	public void destroyBanner() {try {if(bannerView != null) {bannerView.a();bannerView = null;}} catch (Exception e) {} catch (Error e) {}}
	public void loadInterstitial(final Activity activity, final String placement, final boolean finishActivity, final boolean releaseOnClose, final boolean showNextOnClose) {
		try {
			if (!UnlockUtils.isUnlocked(activity)) {return;}
			if (Build.VERSION.SDK_INT < 9) return;
			if (!ScreenshotUtils.canUseDatabase(context)) return;
			if(interstitial != null) return;
			
			interstitial = new com.google.android.gms.ads.d(context);
			interstitial.a(getAdUnitId(placement));
			interstitial.a(new a_2 () {
				@Override
				public void a() {}
				@Override
				public void a(int errorCode) {try {
					if (activity != null) {if (!activity.isFinishing()) {interstitial = null;try {System.gc();} catch (Exception e) {} catch (Error e) {}}}
					interstitial = null;} catch (Exception e) {} catch (Error e) {}}
				@Override
				public void c() {try {
					if (finishActivity) {try {if (activity != null) {if (!activity.isFinishing()) {interstitial = null;try {System.gc();} catch (Exception e) {} catch (Error e) {}try {activity.finish();} catch (Exception e) {} catch (Error e) {}}}} catch (Exception e) {} catch (Error e) {} interstitial = null;}
					if(releaseOnClose) {interstitial = null;try {System.gc();} catch (Exception e) {} catch (Error e) {}}
					if(showNextOnClose) showInterstitial();
				} catch (Exception e) {} catch (Error e) {}}
			});
		} catch (Exception e) {} catch (Error e) {}
	}
	public boolean showInterstitial() {try {if (interstitial != null) {interstitial.a(new b_2.a().a());return true;}} catch (Exception e) {} catch (Error e) {} return false;}
	public boolean showInterstitialIfLoaded() {try {if (interstitial != null) {if (interstitial.a()) {interstitial.b();return true;}}} catch (Exception e) {} catch (Error e) {} return false;}
}
