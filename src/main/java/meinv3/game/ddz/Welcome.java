/*
 * Splash screen that initialises the AppUnion SDK and shows an interstitial ad, then opens Login
 * after G.WELCOME_TIME through the inherited handler, using custom transition animations.
 */
package meinv3.game.ddz;

import android.content.Intent;
import android.view.KeyEvent;

import com.baidu.ops.appunion.sdk.AppUnionSDK;

import mivedor.game.ddzdd.R;

import meinv3.game.ddz.util.G;

public class Welcome extends Base implements Runnable {

	@Override
	void BaiTongChaP() {
		AppUnionSDK.getInstance(this).initSdk();
		AppUnionSDK.getInstance(this).showInterstitialAd(this);

	}

	@Override
	protected void create() {
		setContentView(R.layout.welcome);
		BaiTongChaP();
		handler.postDelayed(this, G.WELCOME_TIME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, including back, so the splash cannot be left early.
		return true;
	}

	@Override
	public void run() {
		Intent in = new Intent(this, Login.class);
		startActivity(in);
		overridePendingTransition(mivedor.game.ddzdd.R.anim.login, R.anim.welcome);
	}
}
