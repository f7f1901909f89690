/*
 * Robolectric tests of the login screen and its dialogs, together with the static helpers and the
 * reset that the other test classes also use. reset clears static game and sound state that would
 * otherwise carry over between tests in the same JVM. The tests cover the welcome screen's
 * hand-off, the help page, the exit dialog with System.exit stopped by a SecurityManager,
 * remembered logins and their drop-down, deleting accounts from the menu dialog, and the order in
 * which saved accounts are kept.
 */
package meinv3.game.ddz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import mivedor.game.ddzdd.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void reset() {
		// Cleared so that no activities from an earlier test are counted.
		G.activityMap = null;
		G.status = G.STATUS_WELCOME;
		MusicService.needMusic = MusicService.needSound = MusicService.needVibrate = true;
	}

	static Login login() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Object in, int id) {
		(in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id)).performClick();
		// Runs the main-looper tasks the click posted before the test goes on.
		idle();
	}

	/** Picks an item of the screen's options menu as inflated by the screen itself. */
	static void menu(Activity a, int id) {
		// A PopupMenu supplies an empty Menu for the screen to inflate its options into, so no
		// real action bar is needed.
		Menu m = new PopupMenu(a, null).getMenu();
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(id));
		idle();
	}

	/** A whole press of Back, down and up, as the system sends it. */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static String toast() {
		// The toast uses a custom view, so its text is read from the R.id.toast TextView.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void welcomeOpensLoginWithItsForm() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Activity welcome = StartApp.launch(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		// Half a second is enough for the welcome screen to start Login and finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity login = StartApp.launch(shadowOf(welcome).getNextStartedActivity());
		assertTrue(login instanceof Login && welcome.isFinishing());
		for (int id : new int[] { R.id.account, R.id.pwd, R.id.auto_login, R.id.remember_pwd, R.id.more_account,
				R.id.single, R.id.register, R.id.tour, R.id.login, R.id.rank, R.id.more_game, R.id.help }) {
			View v = login.findViewById(id);
			assertTrue(v.isShown() && v.getWidth() > 0);
		}
	}

	@Test
	public void helpLoadsTheRulesPage() throws Exception {
		Login login = login();
		click(login, R.id.help);
		Activity help = StartApp.launch(shadowOf(login).getNextStartedActivity());
		String url = help.getString(R.string.help_url);
		assertEquals(url, shadowOf((WebView) help.findViewById(R.id.help_view)).getLastLoadedUrl());
		assertTrue(help.getAssets().open(url.replace("file:///android_asset/", "")).available() > 0);
	}

	@Test
	public void moreGamesToastsHope() {
		Login login = login();
		click(login, R.id.more_game);
		assertEquals(login.getString(R.string.hope), toast());
	}

	@Test
	public void backAsksNoClosesYesEndsEveryScreen() {
		Activity help = Robolectric.buildActivity(Help.class).setup().get();
		Login login = login();
		back(login);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing() && !login.isFinishing());
		click(ask, R.id.no);
		assertFalse(ask.isShowing() || login.isFinishing());
		back(login);
		assertTrue(ask.isShowing());
		// Yes ends with System.exit: the test stops there and looks at what came before.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException("exit"); }
		});
		try {
			ask.findViewById(R.id.yes).performClick();
			fail("no exit");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		idle();
		// The exit ended every tracked screen, emptied the activity map and hid the dialog.
		assertTrue(help.isFinishing() && login.isFinishing() && G.activityMap.isEmpty());
		assertFalse(ask.isShowing());
		List<Intent> cmds = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// The last command sent to the music service was stop, 2, and the service itself was then
		// stopped.
		assertEquals(2, cmds.get(cmds.size() - 1).getByteExtra("cmd", (byte) -1));
		assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void loginsAreRememberedNewestFirstAndFillTheForm() throws Exception {
		Login login = login();
		CheckBox auto = login.findViewById(R.id.auto_login), remember = login.findViewById(R.id.remember_pwd);
		AutoCompleteTextView account = login.findViewById(R.id.account);
		TextView pwd = login.findViewById(R.id.pwd);
		account.setText("player1");
		pwd.setText("secret1");
		// Ticking auto-login also ticks remember-password.
		auto.performClick();
		assertTrue(remember.isChecked());
		login.sendMsg(Login.DIALOG_LOGIN_SUCCESS); // a successful login's reply
		idle();
		// The sleep makes the second login's time later, so it sorts first.
		Thread.sleep(5); // the next login is newer
		account.setText("player2");
		pwd.setText("secret2");
		// Clicking remember unticks it and auto-login with it, so player2 is saved without its
		// password.
		remember.performClick();
		assertFalse(auto.isChecked());
		login.sendMsg(Login.DIALOG_LOGIN_SUCCESS);
		idle();

		click(login, R.id.more_account);
		assertTrue(account.isPopupShowing());
		assertEquals("player2", account.getAdapter().getItem(0));
		assertEquals("player1", account.getAdapter().getItem(1));
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		idle();
		// Choosing player1 fills in its saved password and ticks both boxes again.
		assertEquals("player1secret1", text(login, R.id.account) + text(login, R.id.pwd));
		assertTrue(auto.isChecked() && remember.isChecked());
		click(login, R.id.more_account);
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		idle();
		assertEquals("player2", text(login, R.id.account) + text(login, R.id.pwd));
		assertFalse(auto.isChecked() || remember.isChecked());
		account.setText("player1"); // typed: the drop-down keeps player1 alone
		idle();
		account.showDropDown(); // as it shows for a focused field
		idle();
		ListView drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		drop.performItemClick(drop.getChildAt(0), 0, 0);
		idle();
		assertEquals("player1secret1", text(login, R.id.account) + text(login, R.id.pwd));
	}

	static CheckBox box(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.check);
	}

	@Test
	public void deleteRemovesTheTickedAccounts() {
		Login login = login();
		menu(login, R.id.menu_delete);
		assertEquals(login.getString(R.string.no_del_accounts), toast());
		for (String a : new String[] { "player1", "player2", "player3" })
			PlayerMgr.saveLoginPlayer(new Player(a, "secret", true, false));
		((TextView) login.findViewById(R.id.account)).setText("player1");
		menu(login, R.id.menu_delete);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.account_list);
		assertEquals(3, list.getChildCount());
		// The row's box has no label; only its ticked state matters.
		assertEquals("", box(list, 0).getText().toString()); // the row's box is ticked or not, not labelled "false"
		click(dialog, R.id.delete_account);
		// Deleting with nothing ticked shows a toast.
		assertEquals(login.getString(R.string.no_selected), toast());
		// convert ticks all three boxes here, and clicking row 1 unticks it, which leaves player1
		// and player3 to delete.
		click(dialog, R.id.convert);
		box(list, 1).performClick();
		assertTrue(box(list, 0).isChecked() && !box(list, 1).isChecked() && box(list, 2).isChecked());
		click(dialog, R.id.delete_account);
		click(ShadowDialog.getLatestDialog(), R.id.yes);
		assertEquals(login.getString(R.string.del_success), toast());
		// The account field held player1, which was deleted, so it is cleared.
		assertEquals("", text(login, R.id.account));
		assertEquals("player2", ((TextView) list.getChildAt(0).findViewById(R.id.account)).getText().toString());
		assertEquals(1, list.getChildCount());
		assertEquals("player2", PlayerMgr.getLastLoginPlayer().account);
		click(dialog, R.id.cancel_del);
		assertFalse(dialog.isShowing());
	}

	static Player saved(String account, long time) {
		Player p = new Player(account, "secret");
		p.lastLoginTime = time;
		PlayerMgr.saveLoginPlayer(p);
		return p;
	}

	@Test
	public void savedAccountsKeepOneEntryEachNewestFirst() {
		G.context = RuntimeEnvironment.getApplication();
		// With nothing saved yet, the list is null rather than empty.
		assertNull(PlayerMgr.getLoginPlayers());
		long now = System.currentTimeMillis(), day = 86400000L;
		saved("old", now - 40 * day);
		saved("new", now);
		saved("mid", now - day);
		// 30 days in milliseconds is 2,592,000,000, more than Integer.MAX_VALUE (2,147,483,647),
		// so the times must be longs.
		saved("old", now - 30 * day); // logs in again, still the oldest; 30 days overflow an int
		StringBuilder order = new StringBuilder();
		for (Player p : PlayerMgr.getLoginPlayers())
			order.append(p.account).append(p.lastLoginTime == now - 40 * day ? "!" : " ");
		assertEquals("new mid old ", order.toString());
		// delLoginPlayer removes several accounts at once, and getLastLoginPlayer returns null
		// once none remain.
		PlayerMgr.delLoginPlayer(Arrays.asList("new", "old"));
		assertEquals("mid", PlayerMgr.getLastLoginPlayer().account);
		PlayerMgr.delLoginPlayer(Arrays.asList("mid"));
		assertNull(PlayerMgr.getLastLoginPlayer());
	}
}
