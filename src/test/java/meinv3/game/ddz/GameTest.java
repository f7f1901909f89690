/*
 * Robolectric tests of whole game rounds, along with static helpers that the other test classes
 * reuse. The helpers reach the game screen through Login and the profile, advance the main
 * looper's clock, draw frames onto an off-screen canvas, and send touch pairs at button centres
 * and card positions. The tests cover bidding, playing a round out with tips, scoring and saving,
 * fun mode, redealing, and the music commands the game sends to MusicService.
 */
package meinv3.game.ddz;

import static meinv3.game.ddz.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import meinv3.game.ddz.logic.CardStyle;
import meinv3.game.ddz.logic.UserCardStyle;
import meinv3.game.ddz.mgr.BtnMgr;
import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.model.Btn;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.service.MusicServiceTest;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.view.GameView;
import mivedor.game.ddzdd.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {

	@Before
	public void reset() {
		new LoginTest().reset();
	}

	static Activity next(Activity a) throws Exception {
		// Starts the activity that the given one last asked to open.
		return StartApp.launch(shadowOf(a).getNextStartedActivity());
	}

	static void pass(int ms) {
		// Runs the main-looper tasks due within ms, advancing the looper's clock, so delayed turns
		// and animations can happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A saved player with the given score at the given task. */
	static void player(int score, int taskId) {
		G.context = RuntimeEnvironment.getApplication();
		Player p = new Player();
		p.name = "me";
		p.sex = 0;
		p.iconIndex = Info.images[0];
		// The player is saved first with name, sex and head only, then saved again with the score
		// and task.
		PlayerMgr.saveOrUpdate(p);
		p.score = score;
		p.taskId = taskId;
		PlayerMgr.saveOrUpdate(p);
	}

	/** Login's single button: the profile. */
	static Activity info() throws Exception {
		Login l = login();
		click(l, R.id.single);
		return next(l);
	}

	/** The screen that the given button of the profile opens. */
	static Activity open(int button) throws Exception {
		Activity info = info();
		click(info, button);
		return next(info);
	}

	static GameView view(Activity g) {
		return g.findViewById(R.id.game_view);
	}

	/** Draws frames as the view's thread would, until the deal has been shown. */
	static void frame(GameView gv) {
		// The canvas has the window's size, so drawing lays things out at the same coordinates
		// that the touches use.
		Canvas c = new Canvas(Bitmap.createBitmap(G.winWidth, G.winHeight, Bitmap.Config.ARGB_8888));
		// Keeps drawing while ImgMgr.cleanCards is set, so the deal animation has ended before any
		// touch.
		do gv.draw(c); while (ImgMgr.cleanCards);
	}

	static void touch(GameView gv, float x, float y) {
		frame(gv);
		gv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		gv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// 300 ms lets the work posted by the touch run.
		pass(300);
	}

	static void press(GameView gv, Btn b) {
		// Touches the centre of the button's box.
		touch(gv, b.x + b.w / 2, b.y + b.h / 2);
	}

	static void pick(GameView gv, int... cards) {
		for (int i : cards) {
			frame(gv);
			// Each card is only partly visible under the next one, so the touch lands 2 px into
			// the card's visible strip; card 3 is at cardBeginX + 3·cardStep + 2.
			touch(gv, ImgMgr.cardBeginX + G.cardStep * i + 2, ImgMgr.cardBeginY + 20);
		}
	}

	/** Plays my turns with tip and play (else pass, else my lowest card) until the round ends. */
	static void playOut(GameView gv) {
		// Capped at 300 turns; status 8 marks the end of the round, and the assertion after the
		// loop fails if it was not reached.
		for (int i = 0; i < 300 && G.status != 8; i++) {
			if (BtnMgr.cpBtn.show) {
				press(gv, BtnMgr.tipBtn);
				press(gv, BtnMgr.cpBtn);
				if (BtnMgr.cpBtn.show) press(gv, BtnMgr.bcBtn);
				if (BtnMgr.cpBtn.show) {
					press(gv, BtnMgr.qxBtn);
					pick(gv, 0);
					press(gv, BtnMgr.cpBtn);
				}
			}
			// Gives the computer players a second to make their turns.
			pass(1000);
		}
		assertEquals(8, G.status);
		pass(1000);
	}

	static PopupWindow board() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static int bombs(GameView gv) {
		int n = 0;
		// Counts every bomb style found in the three hands.
		for (Player p : gv.players)
			for (UserCardStyle u : gv.cardMgr.countUserCardStyle(p.cards))
				if (gv.cardMgr.isBomb(u.getStyle())) n++;
		return n;
	}

	/** The track that the commands sent so far leave playing, -1 for none. */
	static int track() {
		int t = -1;
		// Replays the started service intents in order: command 0 sets the track and command 2
		// clears it, while pause and resume leave it as it is.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			byte cmd = i.getByteExtra("cmd", (byte) -1);
			if (cmd == 0) t = i.getIntExtra("music", 0);
			if (cmd == 2) t = -1;
		}
		return t;
	}

	@Test
	public void aComputerLordLeadsInThePlayingPhase() throws Exception {
		player(100, 1);
		GameView gv = view(open(R.id.normal_mode));
		Player right = G.me.next;
		// Sixteen cards that form four bombs; with the bottom cards cleared, becoming lord adds
		// nothing to them.
		CardRulesTest.hand(right, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8);
		gv.bottomCards.clear();
		G.curPlayer = right;
		gv.callScore(3, right);
		// 12 left out of 16 shows that right, now lord, has already led one four-card bomb.
		assertEquals(12, right.cards.size());
		assertEquals(7, G.status); // its bomb made the round exciting
	}

	@Test
	public void normalRoundIsBidPlayedScoredAndSaved() throws Exception {
		player(100, 1);
		Activity g = open(R.id.normal_mode);
		GameView gv = view(g);
		assertEquals(3, gv.bottomCards.size());
		for (Player p : gv.players)
			assertEquals(17, p.cards.size());
		assertTrue(BtnMgr.score1Btn.show && BtnMgr.bjBtn.show && !BtnMgr.cpBtn.show);
		press(gv, BtnMgr.score3Btn);
		assertTrue(G.me.lord && gv.showBottomCard && G.me.cards.containsAll(gv.bottomCards));
		assertEquals(20, G.me.cards.size());
		int[] before = { gv.players.get(0).score, gv.players.get(1).score, G.me.score };
		playOut(gv);
		// s is each farmer's stake with sign: for example, with scoreMultiple 2 and a win, s is 6,
		// so G.me as lord gets +12 and each farmer gets −6.
		int s = 3 * gv.scoreMultiple * (G.isWin ? 1 : -1);
		assertEquals(2 * s, (int) G.me.result);
		for (int i = 0; i < 3; i++) {
			Player p = gv.players.get(i);
			// players index 2 is G.me, the lord, who wins or loses twice what each farmer does.
			assertEquals(i == 2 ? 2 * s : -s, (int) p.result);
			assertEquals(before[i] + p.result, (int) p.score);
		}
		Player saved = PlayerMgr.find();
		assertEquals(G.me.score, saved.score);
		assertEquals(PlayerMgr.findTitle(G.me.score), saved.title);
		ListView scores = board().getContentView().findViewById(R.id.scores);
		assertEquals(G.me.score, ((Map<?, ?>) scores.getAdapter().getItem(0)).get("score"));
		assertEquals(3, scores.getAdapter().getCount());

		board().dismiss();
		idle();
		assertTrue(g.findViewById(R.id.more).isShown() && g.findViewById(R.id.exit).isShown());
		click(g, R.id.back_board);
		assertTrue(board().isShowing() && !g.findViewById(R.id.more).isShown());
		board().dismiss();
		idle();
		click(g, R.id.more);
		// More deals again: status 5 and a fresh 17-card hand, with G.me no longer lord and the
		// bid buttons back.
		assertEquals(5, G.status);
		assertEquals(17, G.me.cards.size());
		assertFalse(G.me.lord || g.findViewById(R.id.more).isShown());
		assertTrue(BtnMgr.score1Btn.show);

		// The menu key redeals, and the new deal holds at least three bombs across the hands.
		g.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(bombs(gv) >= 3);
		assertEquals(17, G.me.cards.size());
	}

	@Test
	public void funRoundDealsBombsAndLeavesScores() throws Exception {
		player(100, 1);
		GameView gv = view(open(R.id.fun_mode));
		// Fun mode starts with a multiple of 8 and deals at least three bombs.
		assertEquals(8, G.multiple);
		assertTrue(bombs(gv) >= 3);
		press(gv, BtnMgr.score3Btn);
		playOut(gv);
		for (Player p : gv.players) {
			// Fun mode works out results but leaves every score at 100, both in memory and in the
			// saved player.
			assertEquals(100, (int) p.score);
			assertEquals(Math.abs((p.lord ? 2 : 1) * 3 * gv.scoreMultiple), Math.abs(p.result)); // int, as the game counts
		}
		assertEquals(100, (int) PlayerMgr.find().score);
		assertTrue(board().isShowing());
	}

	@Test
	public void musicFollowsTheGame() throws Exception {
		player(100, 1);
		Activity g = open(R.id.normal_mode);
		GameView gv = view(g);
		// The game screen sends command 0 with track 1.
		assertEquals(1, track());
		ShadowSoundPool pool = shadowOf((SoundPool) MusicServiceTest.field("soundPool"));
		pool.clearPlayed();
		press(gv, BtnMgr.score3Btn);
		assertTrue(pool.wasResourcePlayed(R.raw.cleancard) && pool.wasResourcePlayed(R.raw.click)
				&& pool.wasResourcePlayed(R.raw.m_sanfen));
		CardRulesTest.hand(G.me, 5, 5, 5, 5, 9);
		// G.lastPlayer was cleared when the round started, so this lastPlayer does not match it,
		// and the bomb's own style voice plays rather than the voice for beating the last play.
		MusicService.lastPlayer = G.me.next; // a bomb that ended the last round
		MusicService.lastStyle = CardStyle.Bomb;
		pick(gv, 0, 1, 2, 3);
		press(gv, BtnMgr.cpBtn);
		assertEquals(CardStyle.Bomb, gv.lastCardStyle);
		assertTrue(pool.wasResourcePlayed(R.raw.bomb) && pool.wasResourcePlayed(R.raw.m_zhadan));
		// The bomb makes the round exciting, status 7, and switches the music to track 2.
		assertEquals(7, G.status);
		assertEquals(2, track());
		back(g);
		assertFalse(g.isFinishing()); // it asks first
		click(ShadowDialog.getLatestDialog(), R.id.yes);
		assertTrue(g.isFinishing());
		// Leaving the game sends the stop command.
		assertEquals(-1, track());
	}
}
