/*
 * Plays a full round at desk 1 through the app's GameView and two socket clients, checking that
 * each move the app makes reaches both clients and that each client move reaches the app. The
 * setup order matters: OnlineTest.start resets G and opens the server, the two clients take seats
 * 1 and 2, and only then is the app seated in seat 3 through the Room screen. Taps are single
 * ACTION_DOWN events at screen coordinates followed by main-looper time. Waits for network replies
 * go through OnlineTest.until, and most assertions read G's static me, status and curPlayer.
 */
package meinv3.game.ddz;

import static meinv3.game.ddz.OnlineTest.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import meinv3.game.ddz.mgr.BtnMgr;
import meinv3.game.ddz.model.Btn;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.view.GameView;
import mivedor.game.ddzdd.R;

/** A game at a desk: the app (bottom seat) and two plain socket clients (left, right). */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
	/**
	 * Used only for start and stop, which reset G's statics and open or close the server on port
	 * 9527.
	 */
	OnlineTest online = new OnlineTest();
	Client b, c; // left (seat 1), right (seat 2)
	Game game;
	GameView gv;

	@Before
	public void start() throws Exception {
		online.start();
		// The seat string is "desk:seat", so the clients hold desk 1 seats 1 and 2 before the app
		// arrives, and its GameView already lists them.
		b = Client.login("player2", "1:1");
		c = Client.login("player3", "1:2");
		// seated logs the app in as player1 and taps seat 3 of desk 1, returning the Game screen
		// that this opens.
		game = RoomTest.seated(b);
		gv = game.findViewById(R.id.game_view);
	}

	@After
	public void stop() throws Exception {
		online.stop();
	}

	void touch(float x, float y) {
		// Only a DOWN is sent, with no UP; the 250 ms that follow let the work the tap posted on
		// the main looper run.
		gv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(250);
	}

	void press(Btn btn) {
		// If the button were hidden, the tap would land on whatever is under it, so the test fails
		// here instead; the 1-pixel offset keeps the point inside the button's top-left corner.
		assertTrue(btn.show);
		touch(btn.x + 1, btn.y + 1);
	}

	Player player(Client cl) {
		// Matches by id against the players the view currently shows, so the result is null once
		// that client is gone from the desk.
		for (Player p : gv.players)
			if (p.id.equals(cl.id)) return p;
		return null;
	}

	/** All three get ready, the app last, so the stand-in tells the app to deal. */
	void deal() throws Exception {
		b.send("ready", null);
		c.send("ready", null);
		// Waiting until the app shows both clients ready makes the app's own ready the third one.
		until(() -> player(b).ready && player(c).ready);
		click(game, R.id.ready);
		// 17 cards each for three players plus 3 held back makes the 54-card deal (17 × 3 + 3 =
		// 54).
		until(() -> G.me.cards.size() == 17 && G.status == 5);
	}

	/** The left player sees the app leave. */
	void sawLeave() throws IOException {
		// next skips lines until an update arrives; an update that no longer names player1 shows
		// the app's player has left.
		assertFalse(b.next("update").content.contains("player1"));
	}

	static Player[] rank(Client cl) throws IOException {
		cl.send("rank", null);
		// The rank reply's content is a JSON array that decodes straight into Player objects.
		return Client.gson.fromJson(cl.next("rank").content, Player[].class);
	}

	@Test
	public void aRoundAtTheDeskReachesEveryClient() throws Exception {
		// Indices 1 and 2 of gv.players are the left and right seats, the same order as b and c.
		assertEquals("player2 player3", gv.players.get(1).name + " " + gv.players.get(2).name);
		// The first click sends ready, which b sees; the second sends unready, which c sees,
		// because next skips lines for other commands.
		click(game, R.id.ready);
		assertEquals(G.me.id, b.next("ready").playerId);
		click(game, R.id.ready);
		assertEquals(G.me.id, c.next("unready").playerId);
		b.send("ready", null);
		until(() -> player(b).ready);

		deal();
		// The start content maps each player id, as a string, to a hand, with key "-1" for the 3
		// held-back cards.
		Map<?, ?> dealt = Client.gson.fromJson(b.next("start").content, Map.class);
		assertEquals(17, ((List<?>) dealt.get(b.id.toString())).size());
		assertEquals(3, ((List<?>) dealt.get("-1")).size());
		assertEquals(17, ((List<?>) Client.gson.fromJson(c.next("start").content, Map.class).get(c.id.toString())).size());

		press(BtnMgr.score1Btn); // bids 1, then right and left pass: the app is lord
		assertEquals("1", b.next("call").content);
		assertEquals("1", c.next("call").content);
		c.send("call", "0");
		// The left client answers only after the turn reaches it, so the two passes arrive in seat
		// order.
		until(() -> G.curPlayer == player(b));
		b.send("call", "0");
		// After both passes the app takes the 3 held-back cards: 17 + 3 = 20.
		until(() -> G.me.lord && G.me.cards.size() == 20);

		for (int turn = 0; !G.me.cards.isEmpty(); turn++) {
			press(BtnMgr.tipBtn);
			press(BtnMgr.cpBtn);
			// If the suggested play emptied the hand, the round is over and no pass exchange
			// follows.
			if (G.me.cards.isEmpty()) break;
			assertEquals(G.me.id, b.next("card").playerId);
			assertEquals(G.me.id, c.next("card").playerId);
			until(() -> G.curPlayer == player(c));
			// A card command with null content is a pass.
			c.send("card", null); // right passes
			assertEquals(c.id, b.next("card").playerId);
			until(() -> G.curPlayer == player(b));
			b.send("card", null); // left passes
			assertEquals(b.id, c.next("card").playerId);
			until(() -> G.curPlayer == G.me && BtnMgr.cpBtn.show);
			// A 20-card hand needs at most 20 plays, so this bound stops a loop in which the hand
			// never shrinks.
			assertTrue(turn < 20);
		}
		Player[] ranked = rank(b); // the winner's end moved the scores
		int won = G.me.result; // lord: 2 x bid x multiple, each farmer loses half
		assertTrue(won >= 4);
		// ranked[0] is the top score: the app's player1 with the round's winnings and one win.
		assertEquals("player1 " + won + " 1", ranked[0].name + " " + ranked[0].score + " " + ranked[0].win);
		// For example, won = 4 gives a last-place farmer of "-2 1", with one loss.
		assertEquals(-won / 2 + " 1", ranked[2].score + " " + ranked[2].lose);

		Player left = player(b);
		// A tap inside the left player's seat opens that player's info dialog.
		touch(left.x + 2, left.y + 2);
		idle();
		assertEquals("player2", ((android.widget.TextView) dialog().findViewById(R.id.nick_tv)).getText().toString());
		click(dialog().findViewById(R.id.yes));

		c.s.close(); // right drops
		// The app drops the right player from gv.players and shows the outline toast.
		until(() -> gv.players.size() == 2);
		assertEquals(str(R.string.outline), toast());

		// Between rounds, Back asks with exit_online_ask; confirming finishes Game, and b's next
		// update no longer lists player1.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.exit_online_ask), cont());
		click(dialog().findViewById(R.id.yes));
		assertTrue(game.isFinishing());
		sawLeave();
	}

	@Test
	public void leavingMidRoundCostsThePenalty() throws Exception {
		deal();
		// Drains b's start line so that sawLeave reads the later update.
		b.next("start");
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Mid-round the prompt is exit_ing_ask, not exit_online_ask.
		assertEquals(str(R.string.exit_ing_ask), cont());
		click(dialog().findViewById(R.id.yes));
		sawLeave();
		Player[] ranked = rank(b);
		// Leaving right after the deal costs the leaver 6 and gives each of the other two 6, so
		// player1 ranks last.
		assertEquals("6 6 -6", ranked[0].score + " " + ranked[1].score + " " + ranked[2].score);
		assertEquals("player1", ranked[2].name);
	}
}
