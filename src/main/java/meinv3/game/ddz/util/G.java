/*
 * Global static state and helpers shared across the game: current players, screen size, fonts, the
 * status and game mode bytes, timing constants, and calls that drive MusicService, start or join
 * threads and show a custom toast. context must be set before any music or toast helper runs,
 * since each builds its Intent or view from it. exit() tears down in order: it clears activityMap,
 * sends command 2 to the music service, stops the service, then sets status to STATUS_EXIT.
 */
package meinv3.game.ddz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mivedor.game.ddzdd.R;

import java.util.Map;

import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;

public class G {

	public static boolean netMode = false;
	public static Map<Object, Activity> activityMap;
	public static Player me;
	public static Player curPlayer;

	public static Player lastPlayer;
	public static Context context;
	public static int winWidth;
	public static int winHeight;
	public static Typeface normalType;
	public static Typeface numType;

	public static int normalSize = 15;
	public static int msgSize = 20;
	public static int msgColor = Color.BLACK;
	public static int numColor = Color.WHITE;

	public static int cardStep = 20;
	public static int cardMargin = 20;

	public static boolean isWin;

	public static final byte MAX_CARD_NUMS = 7;

	public static final byte MSG_MARGIN = 10;

	public static final int MSG_TIME = 1000;

	public static final int SHOW_END_CARDS_TIME = 500;

	public static final int SHOW_SCORE_BOARD_TIME = 500;

	public static final int WELCOME_TIME = 500;

	public static final byte STATUS_WELCOME = 0;
	public static final byte STATUS_LOGIN = 1;
	public static final byte STATUS_REGISTER = 2;
	public static final byte STATUS_ROOM = 3;
	public static final byte STATUS_LOADING = 4;
	public static final byte STATUS_ENTER = 5;
	public static final byte STATUS_BEGIN = 6;
	public static final byte STATUS_EXCITING = 7;
	public static final byte STATUS_END = 8;
	public static final byte STATUS_INFO = 9;
	public static final byte STATUS_TASK = 10;
	public final static byte STATUS_EXIT = -1;

	/**
	 * Holds one of the STATUS_ codes above and starts at STATUS_WELCOME.
	 */
	public static byte status = STATUS_WELCOME;

	public static final byte GAME_MODE_NORMAL = 0;
	public static final byte GAME_MODE_FUN = 1;
	public static final byte GAME_MODE_TASK = 2;
	public static byte gameMode = GAME_MODE_NORMAL;

	public static final byte NORMAL_MULTIPLE = 2;
	public static final byte FUN_MULTIPLE = 8;

	public static final byte MULTIPLE_BIT = 4;
	public static byte multiple = NORMAL_MULTIPLE;

	// 游戏配置信息

	public static final byte CLOCK_STAY_TIME = 30;
	public static final byte GAME_WAIT_TIME = 15;

	public static final float INIT_BRIGHTNESS = 0.5f;
	public static final float MAX_BRIGHTNESS = 1f;
	public static final float MIN_BRIGHTNESS = 0.01f;

	public static final int PLAYER_STEP_TIME = 500;

	public static final int LEVEL_UP_TIME = 3000;

	public static final int ME_COLOR = Color.BLACK;
	public static final int OTHER_COLOR = Color.BLACK;
	public static final int BOTTOM_COLOR = Color.BLACK;

	public static final int BTN_DELAY_TIME = 200;

	public static final int SPECIAL_ANIM_TIME = 1500;

	/**
	 * activityMap is only declared here, so it must be assigned before exit() runs or the clear
	 * call throws NullPointerException.
	 */
	public static void exit() {
		activityMap.clear();
		// The start command is issued before stopService so the service receives command 2 ahead
		// of the stop.
		startMusicService((byte) 2);
		closeMusicService();
		status = STATUS_EXIT;
		System.gc();
	}

	/**
	 * startService on a service that is already running hands it the new Intent instead of
	 * creating a second instance.
	 */
	public static void startMusicService(byte cmd) {
		Intent intent = new Intent();
		intent.putExtra("cmd", cmd);
		intent.setClass(context, MusicService.class);
		context.startService(intent);
	}

	public static void startMusicService(int index, byte cmd) {
		Intent intent = new Intent();
		intent.putExtra("music", index);
		intent.putExtra("cmd", cmd);
		intent.setClass(context, MusicService.class);
		context.startService(intent);
	}

	public static void closeMusicService() {
		Intent intent = new Intent();
		intent.setClass(context, MusicService.class);
		context.stopService(intent);

	}

	/**
	 * The InterruptedException is caught and printed, so the caller wakes early with the thread's
	 * interrupt flag cleared and no sign of the interruption.
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts a new thread, and no reference to it is kept.
	 */
	public static void run(Runnable run) {
		new Thread(run).start();
	}

	/**
	 * Blocks the caller until the thread finishes; join is retried after any exception, so an
	 * interrupt does not end the wait, while a null or already finished thread returns at once.
	 */
	public static void destroyThread(Thread curentThread) {
		if (curentThread == null)
			return;
		if (!curentThread.isAlive())
			return;
		boolean retry = true;
		while (retry) {
			try {
				curentThread.join();
				curentThread = null;
				retry = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * msg is a string resource id resolved through context.
	 */
	public static void toast(int msg) {
		toast(context.getString(msg));
	}

	/**
	 * Inflates R.layout.toast, sets the text on its R.id.toast view and shows it briefly, centred
	 * vertically.
	 */
	public static void toast(String msg) {
		LayoutInflater flater = LayoutInflater.from(context);
		View v = flater.inflate(R.layout.toast, null);
		TextView text = (TextView) v.findViewById(R.id.toast);
		text.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}

}
