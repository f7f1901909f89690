/*
 * Robolectric tests of the profile screen: title lookup by score, opening with no saved player or
 * with one that has no sex set, and creating, editing and deleting a player. The three game-mode
 * buttons are on only while a saved profile is shown and not being edited, which modesOn checks.
 */
package meinv3.game.ddz;

import static meinv3.game.ddz.GameTest.next;
import static meinv3.game.ddz.LoginTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import mivedor.game.ddzdd.R;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Before
	public void reset() {
		new LoginTest().reset();
	}

	static boolean modesOn(Info info) {
		// True only if all three mode buttons are enabled.
		return info.findViewById(R.id.normal_mode).isEnabled() && info.findViewById(R.id.fun_mode).isEnabled()
				&& info.findViewById(R.id.task_mode).isEnabled();
	}

	@Test
	public void titleIsTheLastThresholdNotAboveTheScore() {
		G.context = RuntimeEnvironment.getApplication(); // PlayerMgr reads its titles when it loads
		// Checks the titles for a score of 250 and a score of 5000.
		assertEquals("佃户 地主", PlayerMgr.findTitle(250) + " " + PlayerMgr.findTitle(5000));
	}

	@Test
	public void profileOpensWithNoneSavedOrWithoutSex() {
		Info info = Robolectric.buildActivity(Info.class).setup().get(); // restored, not opened from Login
		assertTrue(info.findViewById(R.id.nick).isShown());
		Player p = new Player();
		p.name = "Ann";
		p.iconIndex = Info.images[0];
		PlayerMgr.saveOrUpdate(p);
		info = Robolectric.buildActivity(Info.class).setup().get();
		// The saved player has no sex, and confirming shows male checked.
		click(info, R.id.sure);
		assertTrue(((RadioButton) info.findViewById(R.id.male)).isChecked());
	}

	@Test
	public void profileIsMadeEditedAndDeleted() throws Exception {
		Login login = login();
		click(login, R.id.single);
		Info info = (Info) next(login);
		TextView nick = info.findViewById(R.id.nick);
		assertTrue(nick.isShown() && !info.findViewById(R.id.normal_mode).isEnabled());
		// Confirming an empty nick shows the no-nick toast, and a nick with a space shows the
		// nick-error toast; neither one saves a player.
		click(info, R.id.sure);
		assertEquals(info.getString(R.string.no_nick), toast());
		nick.setText("a b");
		click(info, R.id.sure);
		assertEquals(info.getString(R.string.nick_error), toast());
		assertNull(PlayerMgr.find());

		click(info, R.id.head);
		Dialog heads = ShadowDialog.getLatestDialog();
		((Gallery) heads.findViewById(R.id.gallery)).setSelection(2);
		idle();
		click(heads, R.id.yes);
		assertFalse(heads.isShowing());
		click(info, R.id.female);
		nick.setText("Ann");
		click(info, R.id.sure);
		Player p = PlayerMgr.find();
		assertEquals("Ann", p.name);
		assertEquals(Info.images[2], (int) p.iconIndex);
		// Picking female saves sex 1.
		assertEquals(1, (int) p.sex);
		assertEquals("0" + PlayerMgr.findTitle(0), text(info, R.id.score) + text(info, R.id.title));
		assertEquals("Ann", text(info, R.id.nick_tv));
		assertTrue(modesOn(info) && !nick.isShown());

		// Pressing sure on a shown profile goes back to editing and turns the modes off.
		click(info, R.id.sure);
		assertTrue(nick.isShown() && !modesOn(info));
		nick.setText("Bea");
		click(info, R.id.sure);
		assertEquals("Bea", PlayerMgr.find().name);
		// Renaming updates the same saved row, since the id stays the same.
		assertEquals(p.id, PlayerMgr.find().id);

		click(info, R.id.delete);
		click(ShadowDialog.getLatestDialog(), R.id.yes);
		assertNull(PlayerMgr.find());
		// After deleting, the form is empty again and the modes are off.
		assertTrue(nick.isShown() && !modesOn(info) && "".equals(text(info, R.id.score)));
		// a new player who picks no head gets the first, as the form shows
		nick.setText("Cat");
		click(info, R.id.sure);
		assertEquals(Info.images[0], (int) PlayerMgr.find().iconIndex);
	}
}
