/*
 * Tests registration, login, guest login, ranking and OnlineMgr's reply routing against a
 * GameServer on local port 9527, and holds the static helpers that the other Robolectric test
 * classes import. start resets G's statics so each test begins at the welcome status with no
 * player, then opens the server; stop closes OnlineMgr and then the server. Replies arrive on
 * OnlineMgr's thread and reach screens through the main looper, so every wait goes through until,
 * which alternates real sleeps with looper idling. The nested Client is a raw socket peer writing
 * one JSON CmdVO per CRLF-ended line; it plays the other seats and prepares server state.
 * Robolectric records started Intents without launching them, so opened builds each next activity
 * by hand.
 */
package meinv3.game.ddz;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meinv3.game.ddz.mgr.OnlineMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.vo.CmdVO;
import mivedor.game.ddzdd.R;
import server.GameServer;

/** Register, log in, guest, ranking against the server stand-in; the rules and routing they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Static, so a start called through another class's OnlineTest instance sets the same server
	 * that stop later closes.
	 */
	static GameServer server;

	@Before
	public void start() throws IOException {
		// Static fields outlive a test in the same JVM, so each global the app reads is put back
		// to its starting value.
		G.activityMap = null;
		G.status = G.STATUS_WELCOME;
		G.me = null;
		G.netMode = false;
		G.gameMode = G.GAME_MODE_NORMAL;
		G.multiple = G.NORMAL_MULTIPLE;
		// The port is also fixed in Client and in the raw-socket test.
		server = GameServer.start(9527);
	}

	@After
	public void stop() throws Exception {
		OnlineMgr.close();
		server.close();
	}

	/** Whether OnlineMgr holds a connection. */
	static boolean connected() {
		try {
			// The private static singleton is read by reflection; a non-null value counts as an
			// open connection.
			Field open = OnlineMgr.class.getDeclaredField("singleton");
			open.setAccessible(true);
			return open.get(null) != null;
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test rather than reading as disconnected.
			throw new AssertionError(e);
		}
	}

	static void idle() {
		// idle runs only the tasks due now; idle(ms) moves the looper clock forward and runs the
		// delayed tasks that fall due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until c holds: replies reach the screens from OnlineMgr's thread. */
	static void until(BooleanSupplier c) throws InterruptedException {
		// Up to 1000 rounds of 10 ms real sleep plus 10 ms of looper time, so the final assert
		// fails after roughly 10 s of real time. The sleep lets the network thread deliver, and
		// the idle runs the handlers it posted.
		for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertTrue(c.getAsBoolean());
	}

	/** The screen the app starts next, created as the system would. */
	static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The start may be posted from a reply handler, so it is waited for rather than read at
		// once.
		until(() -> app.peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the Intent, so a later call sees only later starts.
		Intent i = app.getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The activity is built from the recorded Intent, extras included, and taken through setup
		// to a resumed state.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static void click(View v) {
		// performClick runs the listener at once; idle then runs whatever the listener posted.
		v.performClick();
		idle();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static Dialog dialog() {
		// The newest dialog created, even if it has already been dismissed.
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the latest dialog, or null when it shows a view. */
	static String cont() {
		TextView t = dialog().findViewById(R.id.cont);
		return t == null ? null : t.getText().toString();
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Assumes the toast uses a custom view with an R.id.toast TextView.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Logs in through Login's form and returns the Room it opens. */
	static Room room(String account) throws Exception {
		// Registering first makes sure the account exists, whether or not it was already there.
		Client.register(account);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.account, account);
		type(login, R.id.pwd, "secret1");
		click(login, R.id.login);
		return opened(Room.class);
	}

	/** Another player: a plain socket client speaking the protocol's lines. */
	static class Client {
		static final Gson gson = new Gson();
		final Socket s;
		final BufferedReader in;
		Integer id;

		Client() throws IOException {
			// With the 5 s read timeout, a missing reply makes readLine throw instead of hanging
			// the test.
			s = new Socket("127.0.0.1", 9527);
			s.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
		}

		void send(String cmd, Object content) throws IOException {
			// Strings are sent as they are and other objects as JSON text, so CmdVO content is
			// always a string or null.
			String c = content == null || content instanceof String ? (String) content : gson.toJson(content);
			// Each command is one JSON object followed by CRLF, which the server reads as one
			// line.
			s.getOutputStream().write((gson.toJson(new CmdVO(id, cmd, c, "t")) + "\r\n").getBytes(UTF_8));
		}

		/** Reads lines until one with this cmd. */
		CmdVO next(String cmd) throws IOException {
			// Lines for other commands are dropped. At the end of the stream readLine gives null,
			// Gson returns null, and reading cmd throws, which fails the test.
			for (CmdVO c;;)
				if (cmd.equals((c = gson.fromJson(in.readLine(), CmdVO.class)).cmd)) return c;
		}

		static void register(String account) throws IOException {
			Client c = new Client();
			c.send("register", new Player(account, account, "secret1", 1, 0));
			// Waiting for the reply lets the server handle the register before the socket closes;
			// the reply comes whether or not the account already existed.
			c.next("register");
			c.s.close();
		}

		/** Registers (when new) and logs in; with a seat "desk:seat", joins it. */
		static Client login(String account, String seat) throws IOException {
			register(account);
			Client c = new Client();
			c.send("login", new Player(account, "secret1"));
			Map<?, ?> r = gson.fromJson(c.next("login").content, Map.class);
			// The login entry is itself a JSON string of a Player, so it is decoded a second time
			// to get the id.
			c.id = gson.fromJson((String) r.get("login"), Player.class).id;
			// With a null seat the client only logs in, as when the same account logs in
			// elsewhere.
			if (seat != null) {
				c.send("join", seat);
				c.next("join");
			}
			return c;
		}
	}

	@Test
	public void registerChoosesHeadResetsAndLogsIn() throws Exception {
		// taken1 already exists, so the first register attempt gets account_exist.
		Client.register("taken1");
		ActivityController<Login> ctl = Robolectric.buildActivity(Login.class).setup();
		click(ctl.get(), R.id.register);
		// Login is paused and stopped as the system would do when Register covers it; it is
		// restarted later.
		ctl.pause().stop();
		Register reg = opened(Register.class);
		click(reg, R.id.head);
		Dialog heads = dialog();
		((Gallery) heads.findViewById(R.id.gallery)).setSelection(3);
		idle();
		click(heads.findViewById(R.id.yes));
		assertFalse(heads.isShowing());
		assertEquals(Info.images[3], shadowOf(((ImageButton) reg.findViewById(R.id.head)).getDrawable()).getCreatedFromResId());

		type(reg, R.id.account, "taken1");
		type(reg, R.id.pwd, "secret1");
		type(reg, R.id.pwd_confirm, "secret1");
		// Reset asks for confirmation; after yes the account field is empty.
		click(reg, R.id.reset);
		click(dialog().findViewById(R.id.yes));
		assertEquals("", ((TextView) reg.findViewById(R.id.account)).getText().toString());
		type(reg, R.id.account, "taken1");
		type(reg, R.id.pwd, "secret1");
		type(reg, R.id.pwd_confirm, "secret1");
		click(reg, R.id.register);
		until(() -> str(R.string.account_exist).equals(cont()));
		click(dialog().findViewById(R.id.yes));
		assertTrue(connected()); // close keeps the line for the next try

		type(reg, R.id.account, "player1");
		click(reg, R.id.female);
		click(reg, R.id.register);
		// A successful register shows a dialog that has a remember-password checkbox.
		until(() -> dialog().findViewById(R.id.remember_pwd) != null);
		click(dialog().findViewById(R.id.remember_pwd));
		click(dialog().findViewById(R.id.yes));
		assertTrue(reg.isFinishing());
		// Returning to Login leads it to open Room with the new account.
		ctl.restart().start().resume();
		opened(Room.class);
		assertEquals("player1", G.me.name);
		// 3 comes from the gallery and sex 1 from the female choice.
		assertEquals(3, (int) G.me.iconIndex);
		assertEquals(1, (int) G.me.sex);
		assertTrue(PlayerMgr.getLastLoginPlayer().rememberPwd);
	}

	@Test
	public void logInRemembersAccountAndAutoLogsInNextStart() throws Exception {
		Client.register("player1");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.account, "player1");
		// The wrong password still passes the form rules, so it reaches the server and gets
		// account_pwd_error.
		type(login, R.id.pwd, "wrong12");
		click(login, R.id.login);
		until(() -> str(R.string.account_pwd_error).equals(cont()));
		click(dialog().findViewById(R.id.yes));
		type(login, R.id.pwd, "secret1");
		click(login, R.id.auto_login);
		click(login, R.id.login);
		Room room = opened(Room.class);
		assertEquals(12, ((meinv3.game.ddz.widget.DeskGrid) room.findViewById(R.id.desks)).getCount());
		Player saved = PlayerMgr.getLastLoginPlayer();
		assertTrue("player1".equals(saved.account) && saved.rememberPwd && saved.autoLogin);

		// Reproduces a fresh start with no connection and no player; Login then opens Room by
		// itself from the saved autoLogin.
		OnlineMgr.close();
		G.me = null;
		G.status = G.STATUS_WELCOME; // the app's next start
		Robolectric.buildActivity(Login.class).setup();
		opened(Room.class);
		assertEquals("player1", G.me.account);
	}

	@Test
	public void guestLoginOpensRoom() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.tour);
		opened(Room.class);
		assertEquals(0, (int) G.me.id);
		assertTrue(G.me.name.length() > 0);
	}

	@Test
	public void rankListsPlayersByScoreWithTitles() throws Exception {
		Client a = Client.login("player1", "1:1"), b = Client.login("player2", "1:2");
		// end maps ids to score changes: player1 −5 and player2 +60, which gives the order checked
		// below.
		a.send("end", Map.of(a.id, -5, b.id, 60));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.rank).performClick();
		// Checked with no idle after the click, so the progress dialog is what shows before any
		// reply.
		assertEquals(str(R.string.rank_loading), ((TextView) dialog().findViewById(R.id.progress_tv)).getText());
		until(() -> dialog().findViewById(R.id.rank) != null);
		ListView list = dialog().findViewById(R.id.rank);
		// Each row is a map of name, score and title, and the two scores get different titles.
		assertEquals(Map.of("name", "player2", "score", 60, "title", "短工"), list.getAdapter().getItem(0));
		assertEquals(Map.of("name", "player1", "score", -5, "title", "包身工"), list.getAdapter().getItem(1));
	}

	@Test
	public void formRulesToastTheirErrors() {
		Robolectric.buildActivity(Login.class).setup();
		// Row i is paired with toasts[i]: empty account, space in account, short account, empty
		// password, space in password, short password, empty confirm, and mismatch.
		String[][] bad = { { "", "secret1", "secret1" }, { "play er1", "secret1", "secret1" },
				{ "play1", "secret1", "secret1" }, { "player1", "", "" }, { "player1", "sec ret1", "" },
				{ "player1", "sec1", "sec1" }, { "player1", "secret1", "" }, { "player1", "secret1", "secret2" } };
		int[] toasts = { R.string.no_account, R.string.account_error, R.string.account_short, R.string.no_pwd,
				R.string.pwd_error, R.string.pwd_short, R.string.no_confirm_pwd, R.string.pwd_different };
		for (int i = 0; i < bad.length; i++) {
			assertNull(PlayerMgr.validateRegister(bad[i][0], bad[i][1], bad[i][2], 0, 0));
			assertEquals(str(toasts[i]), toast());
			// Only the first six rules apply to login, which has no confirm field; reset makes the
			// toast read come from validateLogin.
			if (i < 6) {
				ShadowToast.reset();
				assertNull(PlayerMgr.validateLogin(bad[i][0], bad[i][1]));
				assertEquals(str(toasts[i]), toast());
			}
		}
		// Valid input returns a Player whose name is the account.
		Player p = PlayerMgr.validateRegister("player1", "secret1", "secret1", 3, 1);
		assertEquals("player1 player1 secret1 3 1", p.name + " " + p.account + " " + p.pwd + " " + p.iconIndex + " " + p.sex);
		p = PlayerMgr.validateLogin("player1", "secret1");
		assertEquals("player1 secret1", p.account + " " + p.pwd);
	}

	@Test
	public void aReplyGoesToItsCallbackOncePushesGoByCmd() throws Exception {
		// The real server is closed and a bare ServerSocket bound on the same port, so the test
		// can script the app's peer line by line.
		server.close();
		try (ServerSocket fake = new ServerSocket()) {
			// Reuse lets the bind succeed right after the close, even with the old socket in
			// TIME_WAIT.
			fake.setReuseAddress(true);
			fake.bind(new InetSocketAddress("127.0.0.1", 9527));
			// Room is built directly, with a login status and an Intent carrying a one-desk list.
			G.status = G.STATUS_LOGIN;
			Intent it = new Intent().putExtra("list", "[{\"id\":1,\"num\":0,\"left\":-1,\"right\":-1,\"bottom\":-1}]");
			Room room = Robolectric.buildActivity(Room.class, it).setup().get();
			CmdVO[] got = new CmdVO[2];
			// The first call fills got[0] and any second call fills got[1], so got[1] staying null
			// shows the callback ran once.
			OnlineMgr.sendCmd("info", "1:1", null, (ok, vo) -> got[got[0] == null ? 0 : 1] = vo);
			Socket s = fake.accept();
			s.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			CmdVO sent;
			while ("heartbeat".equals((sent = Client.gson.fromJson(in.readLine(), CmdVO.class)).cmd));
			assertEquals("info 1:1", sent.cmd + " " + sent.content);
			// a reply with cmd list: first to the callback, the same line again to Room by its cmd
			String list = Client.gson.toJson(new CmdVO("list", "[{\"id\":1,\"num\":1,\"left\":2,\"right\":-1,\"bottom\":-1}]", sent.requestCode));
			PrintStream out = new PrintStream(s.getOutputStream(), true);
			out.print(list + "\r\n" + list + "\r\n{\"cmd\":\"forceExit\"}\r\n");
			until(() -> dialog() != null && str(R.string.force_exit).equals(cont()));
			assertEquals("list" + sent.requestCode, got[0].cmd + got[0].requestCode);
			assertNull(got[1]);
			// The second copy updated desk 1's left seat from −1 to 2.
			assertEquals(2, (int) ((meinv3.game.ddz.widget.DeskGrid) room.findViewById(R.id.desks)).vos.get(0).left);
			s.close(); // the server drops the line: the next send opens another
			until(() -> !connected());
			OnlineMgr.sendCmd("rank");
			// Bounds the wait for the reconnect's accept.
			fake.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(fake.accept().getInputStream()));
			while ("heartbeat".equals((sent = Client.gson.fromJson(in.readLine(), CmdVO.class)).cmd));
			assertEquals("rank", sent.cmd);
		}
	}
}
