/*
 * Checks the settings dialog on Login: the volume and brightness bars act at once, and the four
 * boxes switch MusicService's and ImgMgr's static flags at once. The values are stored only when
 * the dialog closes and are read back by the next Login. It also checks that the update menu item
 * on a Help screen toasts already_new. It uses LoginTest's reset and static helpers.
 */
package meinv3.game.ddz;

import static meinv3.game.ddz.LoginTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.mgr.SaveMgr;
import meinv3.game.ddz.service.MusicService;
import mivedor.game.ddzdd.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void reset() {
		new LoginTest().reset();
		// With the animation flag set here, any() turning false shows that every box turned its
		// flag off.
		ImgMgr.needAnim = true;
	}

	static boolean any() {
		return MusicService.needMusic || MusicService.needSound || MusicService.needVibrate || ImgMgr.needAnim;
	}

	@Test
	public void settingsApplyAtOnceAndAreSavedOnClose() {
		Login login = login();
		AudioManager audio = MusicService.getAudioManager();
		// Starting at 5, one DPAD_RIGHT step should reach 6.
		MusicService.setVolumn(5);
		menu(login, R.id.menu_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar volumn = dialog.findViewById(R.id.volumn_bar), bright = dialog.findViewById(R.id.brightness_bar);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volumn.getMax());
		volumn.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bright.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// One left step from the starting brightness should give 0.45.
		assertEquals(.45f, login.getWindow().getAttributes().screenBrightness, 1e-6);
		for (int id : new int[] { R.id.music_box, R.id.sound_box, R.id.vibrate_box, R.id.anim_box })
			click(dialog, id);
		assertFalse(any());
		SaveMgr saved = new SaveMgr(login);
		assertTrue(saved.get(SaveMgr.MUSIC, true)); // staged, stored when the dialog closes
		dialog.dismiss();
		idle();
		assertEquals(.45f, saved.get(SaveMgr.BRIGHTNESS, 0f), 1e-6);
		// The flags are set back on, so the next login must restore the saved off values.
		MusicService.needMusic = MusicService.needSound = MusicService.needVibrate = ImgMgr.needAnim = true;
		Login again = login();
		assertFalse(any());
		assertEquals(.45f, again.getWindow().getAttributes().screenBrightness, 1e-6);
	}

	@Test
	public void updateOnAnyScreenSaysAlreadyNew() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		menu(help, R.id.menu_update);
		assertEquals(help.getString(R.string.already_new), toast());
	}
}
