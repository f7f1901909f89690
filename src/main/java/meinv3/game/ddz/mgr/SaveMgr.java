/*
 * Offers overloaded get and update calls by value type over one SharedPreferences and the single
 * Editor that each instance creates.
 */
package meinv3.game.ddz.mgr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private preferences file "ddz". The update methods only stage
 * values; nothing is stored until commit().
 */
public class SaveMgr {
	public static final String ANIM = "anim";
	public static final String BRIGHTNESS = "brightness";
	public static final String SOUND = "sound";
	public static final String MUSIC = "music";
	public static final String VIBRATE = "vibrate";
	public static final String BEST_RECORD = "bestRecord";

	public SharedPreferences data;
	public SharedPreferences.Editor editor;
	public final String FILE_NAME = "ddz";

	public SaveMgr(Context context) {
		data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// One editor per instance, so staged updates build up across calls until commit(); another
		// SaveMgr has its own editor.
		editor = data.edit();
	}

	public float get(String key, float defaultValue) {
		return this.data.getFloat(key, defaultValue);
	}

	/**
	 * Reading a key stored under a different type throws ClassCastException instead of returning
	 * the default.
	 */
	public int get(String key, int defaultValue) {
		return this.data.getInt(key, defaultValue);
	}

	public boolean get(String key, boolean defaultValue) {
		return this.data.getBoolean(key, defaultValue);
	}

	public String get(String key, String defaultValue) {
		return this.data.getString(key, defaultValue);
	}

	public void update(String key, float value) {
		editor.putFloat(key, value);
	}

	public void update(String key, int value) {
		editor.putInt(key, value);
	}

	public void update(String key, String value) {
		editor.putString(key, value);
	}

	public void update(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	/**
	 * Writes synchronously; the boolean result of commit() is not passed on.
	 */
	public void commit() {
		this.editor.commit();
	}
}
