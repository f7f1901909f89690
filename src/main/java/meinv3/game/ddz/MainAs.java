/*
 * Stores two lasting boolean flags, a first-launch flag and an activation flag, each in its own
 * SharedPreferences file under a key equal to the file's name. getInstance opens both files and
 * creates the one shared instance on its first call, so it must run before any getter or setter.
 * If nothing is stored, isFirst reads true and isJh reads false.
 */
package meinv3.game.ddz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 第一次启动游戏记录类
 */
public class MainAs {
	/**
	 * 安智的appkey码
	 */
	public static final String ANZHI_APPKEY = "YOUR_ANZHI_APPKEY";
	/**
	 * SharedPreferences存储的文件
	 */
	private static final String FILENAME = "xiangziki1sfd";

	private static final String ISJH = "xiangzikisfsf1ddffs";
	/**
	 * 主类
	 */
	private static MainAs settingisfirst = null;
	/**
	 * 用于操作SharedPreferences存储
	 */
	private static SharedPreferences sp = null;

	private static SharedPreferences isJh_sp = null;
	/**
	 * 是否第一次启动游戏
	 */
	private boolean isFirst;

	private boolean isJh;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            :上下文对象
	 */
	private MainAs(Context context) {

	}

	/**
	 * 获取主类实例
	 * 
	 * @param context
	 *            :上下文对象
	 * @return 返回主类实例
	 */
	public synchronized static MainAs getInstance(Context context) {
		// Both files are opened only once, from the first context passed in; mode 0 makes them
		// private to the app.
		if (sp == null) {
			sp = context.getSharedPreferences(FILENAME, 0);
		}

		if (isJh_sp == null) {
			isJh_sp = context.getSharedPreferences(ISJH, 0);
		}

		if (settingisfirst == null) {
			settingisfirst = new MainAs(context);
		}
		return settingisfirst;
	}

	/**
	 * 获取是否是第一次启动
	 */
	public boolean isFirst() {
		boolean isxz = sp.getBoolean(FILENAME, true);
		return isxz;
	}

	/**
	 * 设置是否是第一次启动
	 * 
	 * @param isFirst
	 *            第一次启动标志位
	 */
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
		// 将第一次启动标志位存入SharedPreferences
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FILENAME, this.isFirst);
		// commit writes to storage synchronously; its success result is not checked.
		editor.commit();
	}

	/**
	 * 获取是否是第一次激活成功
	 */
	public boolean isJh() {
		boolean isxz = isJh_sp.getBoolean(ISJH, false);
		return isxz;
	}

	/**
	 * 设置是否激活成功
	 * 
	 * @param isJh
	 *            激活标志位
	 */
	public void setJh(boolean isJh) {
		this.isJh = isJh;
		// 将激活标志位存入SharedPreferences
		SharedPreferences.Editor editor = isJh_sp.edit();
		editor.putBoolean(ISJH, this.isJh);
		editor.commit();
	}
}
