/*
 * Stores two persisted boolean flags through a lazily created singleton, each flag in its own
 * SharedPreferences file under a key equal to that file's name. getInstance must be called before
 * any getter or setter, because it opens both preference files into static fields that the
 * accessors use directly.
 */
package meinv3.game.ddz;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingIsFirst {

	private static final String FILENAME = "jingdelsfk";

	private static final String ISJH = "jingdelsfkdd";
	private static SettingIsFirst settingisfirst = null;
	private static SharedPreferences sp = null;
	private static SharedPreferences isJh_sp = null;
	private boolean isFirst;
	private boolean isJh;

	private SettingIsFirst(Context context) {

	}

	/**
	 * The preference files are opened only on the first call that finds them null, so later calls
	 * reuse them and ignore their context.
	 */
	public synchronized static SettingIsFirst getInstance(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(FILENAME, 0);
		}
		if (isJh_sp == null) {
			isJh_sp = context.getSharedPreferences(ISJH, 0);
		}
		if (settingisfirst == null) {
			settingisfirst = new SettingIsFirst(context);
		}
		return settingisfirst;

	}

	public boolean isFirst() {
		// Reads true until setFirst has stored a value.
		return sp.getBoolean(FILENAME, true);
	}

	public void setFirst(boolean isFirst) {
		// The instance fields only mirror the last value written; the getters read preferences,
		// not these fields.
		this.isFirst = isFirst;
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(FILENAME, this.isFirst);
		ed.commit();
	}

	public boolean isJh() {
		// Reads false until setJh has stored a value.
		return isJh_sp.getBoolean(ISJH, false);
	}

	public void setJh(boolean isJh) {
		this.isJh = isJh;
		SharedPreferences.Editor ed = isJh_sp.edit();
		ed.putBoolean(ISJH, this.isJh);
		ed.commit();
	}

}
