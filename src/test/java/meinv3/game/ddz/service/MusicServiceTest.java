/*
 * Tests MusicService's static sound logic against Robolectric shadows. It covers background music
 * driven by onStartCommand commands, card voices chosen by the player's sex and the card style,
 * the reply when a play beats another player's, bomb and plane effects with vibration, and win or
 * lose music. Private static fields are read by reflection, and ShadowSoundPool records which
 * clips played. setUp resets the shared static switches and history before each test.
 */
package meinv3.game.ddz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.lang.reflect.Field;

import meinv3.game.ddz.logic.CardStyle;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import mivedor.game.ddzdd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	private ShadowSoundPool pool;
	/**
	 * These two players differ only in sex, which selects the m_ or f_ voice clips.
	 */
	private final Player me = player(Player.MALE), other = player(Player.FEMALE);

	@Before
	public void setUp() throws Exception {
		G.context = RuntimeEnvironment.getApplication();
		MusicService.initSounds(G.context);
		// Turns all three switches on and clears lastPlayer, so no earlier play counts as one to
		// beat.
		MusicService.needMusic = MusicService.needSound = MusicService.needVibrate = true;
		MusicService.lastPlayer = null;
		pool = shadowOf((SoundPool) field("soundPool"));
		// Empties the record of played clips so that assertions see only the current test's
		// sounds.
		pool.clearPlayed();
	}

	@Test
	public void eachCommandLeavesItsTrack() throws Exception {
		// Gives every media source a 1000 ms duration so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		command(service, 0, 0);
		MediaPlayer welcome = (MediaPlayer) field("player");
		assertTrue(welcome.isPlaying());
		// Repeating command 0 for the same track must keep the same player instance.
		command(service, 0, 0);
		assertSame(welcome, field("player"));
		command(service, 1, 0);
		assertFalse(welcome.isPlaying());
		command(service, 3, 0);
		assertTrue(welcome.isPlaying());
		command(service, 0, 2);
		assertEquals(2, field("track"));
		assertTrue(((MediaPlayer) field("player")).isPlaying());
		// With music off, the track stops, and a command for another track does not start it.
		// Turning music back on resumes it.
		MusicService.setVoiceMode(false, true, true);
		assertFalse(((MediaPlayer) field("player")).isPlaying());
		command(service, 0, 1);
		assertFalse(((MediaPlayer) field("player")).isPlaying());
		MusicService.setVoiceMode(true, true, true);
		assertTrue(((MediaPlayer) field("player")).isPlaying());
		command(service, 2, 0);
		// Command 2 releases the player and leaves the field null.
		assertNull(field("player"));
	}

	@Test
	public void singlesAndPairsSayTheirCards() {
		// A female single of value 16 is expected to play the f_14 clip.
		play(other, CardStyle.Single, 5, 16);
		assertTrue(pool.wasResourcePlayed(R.raw.f_14));
		play(me, CardStyle.Double, 5, 1, 1);
		assertTrue(pool.wasResourcePlayed(R.raw.m_dui1));
		assertFalse(pool.wasResourcePlayed(R.raw.f_dui1));
		assertFalse(pool.wasResourcePlayed(R.raw.plane));
	}

	@Test
	public void aStyleBeatingAnotherPlayersSaysDani() {
		play(me, CardStyle.TripleAndOne, 6, 3, 3, 3, 4);
		assertTrue(pool.wasResourcePlayed(R.raw.m_sandaiyi));
		// Once lastPlayer and lastStyle are set, the same style from another player counts as
		// beating it. One of three dani clips then plays in place of the style's name.
		MusicService.lastPlayer = G.lastPlayer = me;
		MusicService.lastStyle = CardStyle.TripleAndOne;
		play(other, CardStyle.TripleAndOne, 6, 5, 5, 5, 4);
		assertTrue(pool.wasResourcePlayed(R.raw.f_dani1) || pool.wasResourcePlayed(R.raw.f_dani2)
				|| pool.wasResourcePlayed(R.raw.f_dani3));
		assertFalse(pool.wasResourcePlayed(R.raw.f_sandaiyi));
	}

	@Test
	public void aBombSoundsAndVibratesAndShortHandsWarn() {
		// Four cards from a six-card hand leave two, so the m_baojing2 warning follows the bomb
		// sounds.
		play(me, CardStyle.Bomb, 6, 9, 9, 9, 9);
		assertTrue(pool.wasResourcePlayed(R.raw.m_zhadan));
		assertTrue(pool.wasResourcePlayed(R.raw.bomb));
		assertTrue(shadowOf(G.context.getSystemService(Vibrator.class)).isVibrating());
		assertTrue(pool.wasResourcePlayed(R.raw.m_baojing2));
		play(me, CardStyle.MultiTriple, 6, 3, 3, 3, 4, 4, 4);
		assertTrue(pool.wasResourcePlayed(R.raw.m_feiji));
		assertTrue(pool.wasResourcePlayed(R.raw.plane));
	}

	@Test
	public void resultMusicTellsMySide() {
		G.me = me;
		other.lord = true;
		// False and the lose clip when the lord is not on my side; true and the win clip for a
		// fellow farmer.
		assertFalse(MusicService.playResultMusic(other));
		assertTrue(pool.wasResourcePlayed(R.raw.lose));
		assertTrue(MusicService.playResultMusic(player(Player.MALE)));
		assertTrue(pool.wasResourcePlayed(R.raw.win));
	}

	private static Player player(int sex) {
		Player p = new Player();
		p.sex = sex;
		return p;
	}

	/** cur plays the given values from a hand of `hand` cards in all. */
	private static void play(Player p, CardStyle style, int hand, Integer... values) {
		// The first values.length cards take the given values and are also marked to play. The
		// rest hold 13; for example, hand 6 with four values keeps two cards.
		p.cards.clear();
		p.willCards.clear();
		for (int i = 0; i < hand; i++) {
			Card c = new Card(i < values.length ? values[i] : 13, null, 1);
			p.cards.add(c);
			if (i < values.length) p.willCards.add(c);
		}
		// playCardSound reads the static cur and style, so both must be set first.
		MusicService.cur = p;
		MusicService.style = style;
		MusicService.playCardSound();
	}

	private static void command(MusicService service, int cmd, int music) {
		// cmd goes in as a byte and music as an int.
		service.onStartCommand(new Intent().putExtra("cmd", (byte) cmd).putExtra("music", music), 0, 1);
	}

	public static Object field(String name) throws Exception {
		Field f = MusicService.class.getDeclaredField(name);
		f.setAccessible(true);
		// get(null) works here only because the named fields are static.
		return f.get(null);
	}
}
