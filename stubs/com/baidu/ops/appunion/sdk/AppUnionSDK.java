// Stand-in for the ad service's SDK (outside code that cannot be had): it shows no ads.
package com.baidu.ops.appunion.sdk;

import android.app.Activity;
import android.content.Context;

public class AppUnionSDK {
	private static AppUnionSDK instance;

	public static synchronized AppUnionSDK getInstance(Context context) {
		if (instance == null) instance = new AppUnionSDK();
		return instance;
	}

	public void initSdk() {
	}

	public void showInterstitialAd(Activity activity) {
	}
}
