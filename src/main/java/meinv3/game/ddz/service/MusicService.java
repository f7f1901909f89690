/*
 * Drives background music through a single looping MediaPlayer and card-game sound effects and
 * voices through a static SoundPool. Music commands come in as start intents and end in play,
 * pause, stop or resume, which all share the static player and track. initSounds must run before
 * any sound can play, because it fills the name-to-id map that every later lookup goes through.
 * playCardSound reads the static cur, style, lastPlayer and lastStyle, so callers set those first.
 * It then plays a value, pair or style voice, an extra effect for bombs and planes, and a warning
 * when one or two cards would be left.
 */
package meinv3.game.ddz.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.logic.CardStyle;
import meinv3.game.ddz.mgr.CardMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import mivedor.game.ddzdd.R;

/**
 * Background music and sound effects. Commands arrive as the byte extra "cmd": 0 plays the track
 * "music" in a loop, 1 pauses it, 2 stops it, 3 resumes it.
 */
public class MusicService extends Service {

	/**
	 * Read on every play and resume, so flipping one takes effect at the next sound or resume;
	 * setVoiceMode also pauses or resumes the music at once.
	 */
	public static boolean needMusic = true, needSound = true, needVibrate = true;
	public static boolean exciting;
	/**
	 * Set by the caller before playCardSound: cur is the player about to play, style is the style
	 * of cur.willCards, and lastPlayer with lastStyle describe the play being answered.
	 */
	public static Player cur, lastPlayer;
	public static CardStyle style, lastStyle;

	/**
	 * The "music" extra of command 0 indexes this array, so only 0, 1 and 2 are valid; any other
	 * value throws ArrayIndexOutOfBoundsException in play.
	 */
	private static final int[] TRACKS = { R.raw.welcome, R.raw.normal2, R.raw.exciting };
	// The sound numbers of model.Card, from 31 on.
	private static final String[] NAMES = { "feiji", "liandui", "sandaiyi", "sandaiyidui", "sange",
			"shunzi", "sidaier", "sidailiangdui", "wangzha", "zhadan", "buyao1", "buyao2", "buyao3",
			"buyao4", "sendcard", "flower", "plane", "bomb", "cleancard", "bujiao", "yifen", "erfen",
			"sanfen", "dani1", "dani2", "dani3", "click", "win", "lose", "kuaidian" };
	/**
	 * These names are loaded once under their bare name; every other name in NAMES is a voice and
	 * is loaded twice, with an "m_" and an "f_" prefix.
	 */
	private static final String[] EFFECTS = { "sendcard", "flower", "plane", "bomb", "cleancard",
			"click", "win", "lose" };

	private static Context context;
	private static SoundPool soundPool;
	/**
	 * Maps each loaded resource name to its SoundPool id; playSound tells an effect from a voice
	 * by whether the bare name is a key here.
	 */
	private static final Map<String, Integer> sounds = new HashMap<String, Integer>();
	private static MediaPlayer player;
	/**
	 * -1 means no track is loaded, so the next play of any track creates a new player.
	 */
	private static int track = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may pass a null intent when it restarts the service, and that is ignored.
		if (intent != null) {
			// An intent without "cmd" reads as -1, which matches no case and does nothing.
			switch (intent.getByteExtra("cmd", (byte) -1)) {
			case 0:
				play(intent.getIntExtra("music", 0));
				break;
			case 1:
				pause();
				break;
			case 2:
				stop();
				break;
			case 3:
				resume();
				break;
			}
		}
		// The system is not asked to recreate the service after it is killed, so music only comes
		// back with a new command.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	private void play(int music) {
		// Asking again for the track that is already playing keeps it running from where it is
		// instead of starting it over.
		if (music == track && player != null && player.isPlaying()) return;
		stop();
		track = music;
		// MediaPlayer.create returns null when the resource cannot be prepared, which the next
		// line checks before use.
		player = MediaPlayer.create(this, TRACKS[music]);
		if (player != null) {
			player.setLooping(true);
			// With music off, the track is still loaded and set to loop, so a later resume or
			// setVoiceMode(true, ...) can start it.
			if (needMusic) player.start();
		}
	}

	private static void pause() {
		if (player != null && player.isPlaying()) player.pause();
	}

	private static void resume() {
		if (player != null && needMusic && !player.isPlaying()) player.start();
	}

	private static void stop() {
		if (player != null) {
			player.stop();
			// Once the player is released it cannot be used again, so the field is cleared and the
			// next play builds a fresh one.
			player.release();
			player = null;
		}
		track = -1;
	}

	/** Loads the effects and both voices of every spoken sound. */
	public static void initSounds(Context c) {
		// The context is set before the early return, so a second call still updates the context
		// that context() and load use.
		context = c.getApplicationContext();
		// The pool is built only once; later calls do not load the sounds again.
		if (soundPool != null) return;
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		List<String> effects = Arrays.asList(EFFECTS);
		List<String> voices = new ArrayList<String>();
		for (String name : NAMES) {
			if (!effects.contains(name)) voices.add(name);
		}
		// Adds the number voices 1 to 15, which cover card values 1 to 13 and the two jokers that
		// voiceValue maps to 14 and 15, then the pair voices 1 to 13.
		for (int i = 1; i <= 15; i++) voices.add(String.valueOf(i));
		for (int i = 1; i <= 13; i++) voices.add("dui" + i);
		voices.add("baojing1");
		voices.add("baojing2");
		// The whole loading loop is in one try, so the first name with no raw resource stops it;
		// sounds that were already put stay playable.
		try {
			for (String name : effects) load(name);
			for (String name : voices) {
				load("m_" + name);
				load("f_" + name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void load(String name) throws Exception {
		// Looks up the R.raw field with that exact name through reflection; a missing name throws
		// NoSuchFieldException.
		sounds.put(name, soundPool.load(context, R.raw.class.getField(name).getInt(null), 1));
	}

	public static AudioManager getAudioManager() {
		return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
	}

	private static Context context() {
		// Falls back to G.context when initSounds has not run yet.
		return context != null ? context : G.context;
	}

	public static void setVolumn(int volumn) {
		getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volumn, 0);
	}

	public static void setVoiceMode(boolean music, boolean sound, boolean vibrate) {
		needMusic = music;
		needSound = sound;
		needVibrate = vibrate;
		// A music flag set to true resumes the track only if a player exists and is not already
		// playing.
		if (music) resume();
		else pause();
	}

	/** An effect, or a voice number in the male voice. */
	public static void playSound(int sound) {
		playSound(null, sound);
	}

	/** A voice in the player's voice (sex 1 female, else male); effects sound alike for both. */
	public static void playSound(Integer sex, int sound) {
		// A sound number is turned into an index into NAMES by subtracting Card.FEI_JI, so
		// Card.FEI_JI itself gives NAMES[0]; numbers outside the array throw.
		String name = NAMES[sound - Card.FEI_JI];
		// Voices are stored only with a prefix, so an unprefixed hit here means an effect, and
		// anything else is looked up as a prefixed voice.
		play(sounds.containsKey(name) ? name : voice(sex, name));
	}

	private static String voice(Integer sex, String name) {
		return (sex != null && sex == Player.FEMALE ? "f_" : "m_") + name;
	}

	private static void play(String name) {
		Integer id = sounds.get(name);
		// A sound that is off, not loaded yet, or missing from the map is skipped without an
		// error.
		if (needSound && soundPool != null && id != null) soundPool.play(id, 1, 1, 0, 0, 1);
	}

	/** The voice of the play that cur is about to make, in willCards, as style. */
	public static void playCardSound() {
		if (cur == null || style == null || cur.willCards.isEmpty()) return;
		// Only the first card of willCards decides the spoken value for a single or a pair.
		int value = voiceValue(cur.willCards.get(0).getValue());
		if (style == CardStyle.Single) {
			play(voice(cur.sex, String.valueOf(value)));
		} else if (style == CardStyle.Double) {
			play(voice(cur.sex, "dui" + value));
		} else if (lastPlayer != null && lastPlayer == G.lastPlayer && lastPlayer != cur && lastStyle == style) {
			// G.lastPlayer is cleared when a round starts, so a last round's play is not beaten.
			playSound(cur.sex, Card.DA_NI1 + (int) (Math.random() * 3));
		} else {
			playSound(cur.sex, styleSound(style));
		}
		// A bomb or joker pair adds the bomb effect and a 200 ms vibration on top of its voice;
		// plane styles add the plane effect.
		if (style == CardStyle.Bomb || style == CardStyle.DoubleKing) {
			playSound(Card.BOMB);
			if (needVibrate) {
				((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
			}
		} else if (CardMgr.isPlane(style)) {
			playSound(Card.PLANE);
		}
		// Example: with 3 cards in hand and 2 chosen, left is 1 and "baojing1" plays; playing the
		// last card makes left 0, and nothing extra plays.
		int left = cur.cards.size() - cur.willCards.size();
		if (left == 1 || left == 2) play(voice(cur.sex, "baojing" + left));
	}

	// Card values 1..13 say 1..13, the small joker 14, the big one 15.
	private static int voiceValue(int value) {
		return value == Card.SMALL_KING ? 14 : value == Card.BIG_KING ? 15 : value;
	}

	private static int styleSound(CardStyle s) {
		switch (s) {
		case MultiDouble:
			return Card.LIAN_DUI;
		case MultiSingle:
			return Card.SHUN_ZI;
		case DoubleKing:
			return Card.WANG_ZHA;
		case Bomb:
			return Card.ZHA_DAN;
		case Triple:
			return Card.SAN_GE;
		case TripleAndOne:
			return Card.SAN_DAI_YI;
		case TripleAndTwo:
			return Card.SAN_DAI_YI_DUI;
		case FourAndTwo:
			return Card.SI_DAI_ER;
		case FourAndDouble:
			return Card.SI_DAI_LIANG_DUI;
		default:
			// Any style not listed above falls back to the plane voice.
			return Card.FEI_JI;
		}
	}

	/** Whether G.me is on the winner's side; plays win or lose. */
	public static boolean playResultMusic(Player winner) {
		// Winning is judged by side, not by seat: when the lord wins only the lord's side wins,
		// and when a farmer wins both farmers count as winners.
		boolean win = winner.lord == G.me.lord;
		playSound(win ? Card.WIN : Card.LOSE);
		return win;
	}
}
