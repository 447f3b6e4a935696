// Stand-in for the mobileCore ad SDK, which no registry here serves: it shows no ads and uses no
// network, it only logs what the real SDK would show, so a run can see each ad unit asked for.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public final class MobileCore {

	public enum LOG_TYPE { DEBUG }

	public enum AD_UNITS { ALL_UNITS }

	public enum AD_UNIT_SHOW_TRIGGER { BUTTON_CLICK }

	private static final String TAG = "MobileCore";

	private MobileCore() {
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits) {
		Log.i(TAG, "init " + devHash + " " + adUnits + " on " + activity.getLocalClassName());
	}

	public static void showStickee(Activity activity) {
		Log.i(TAG, "sticker shown on " + activity.getLocalClassName());
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, Object callback) {
		Log.i(TAG, "interstitial shown on " + activity.getLocalClassName() + " by " + trigger);
	}
}
