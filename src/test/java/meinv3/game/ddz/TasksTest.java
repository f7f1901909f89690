/*
 * Drives task mode through Robolectric screens: the score of 50 needed to enter, how a won task
 * unlocks the next and raises the score, the best record kept after the fifth task, and how a lost
 * task either continues the run or ends it. The helpers task, begin and lose are shared by the
 * tests. begin opens a task from the grid and bids 3. lose deals hands so that the lord loses.
 */
package meinv3.game.ddz;

import static meinv3.game.ddz.CardRulesTest.hand;
import static meinv3.game.ddz.GameTest.*;
import static meinv3.game.ddz.LoginTest.*;
import static meinv3.game.ddz.OnlineTest.cont;
import static meinv3.game.ddz.OnlineTest.dialog;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import meinv3.game.ddz.mgr.BtnMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.mgr.SaveMgr;
import meinv3.game.ddz.mgr.TaskMgr;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.view.GameView;
import mivedor.game.ddzdd.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TasksTest {

	@Before
	public void reset() {
		// Runs LoginTest's reset on a new instance, so each test here starts from the state that
		// class prepares.
		new LoginTest().reset();
	}

	static Button task(Activity tasks, int n) {
		// Task numbers start at 1 but grid children start at 0, so task 1 is child 0.
		return (Button) ((GridView) tasks.findViewById(R.id.tasks)).getChildAt(n - 1);
	}

	/** Opens task n from the grid and begins it: bids 3 as lord. */
	static GameView begin(Activity tasks, int n) throws Exception {
		task(tasks, n).performClick();
		idle();
		// Accepts the dialog the task click opened; next then returns the game screen it started.
		click(dialog(), R.id.yes);
		GameView gv = view(next(tasks));
		press(gv, BtnMgr.score3Btn);
		return gv;
	}

	/** The lord (me) plays a 3 and the farmer after him wins with the big joker. */
	static void lose(GameView gv) {
		hand(G.me, 3, 4);
		hand(G.me.next, 17);
		pick(gv, 0);
		press(gv, BtnMgr.cpBtn);
		pass(2000);
		board().dismiss();
		idle();
	}

	@Test
	public void taskModeNeedsFiftyElseOffersNormal() throws Exception {
		// 49 is one point short of the 50 that task mode requires.
		player(49, 1);
		Activity g = info();
		click(g, R.id.task_mode);
		assertEquals(g.getString(R.string.score_not_enough), cont());
		click(dialog(), R.id.yes);
		// Accepting the offer starts a normal game, which is game mode 0.
		assertTrue(next(g) instanceof Game);
		assertEquals(0, G.gameMode);
	}

	@Test
	public void aWonTaskOpensTheNextAndTheLastKeepsTheBestRecord() throws Exception {
		player(190, 1);
		Activity tasks = open(R.id.task_mode);
		// Only task 1 is numbered; task 2 shows blank until it is unlocked, and "again" stays
		// disabled.
		assertEquals("1", task(tasks, 1).getText().toString());
		assertEquals("", task(tasks, 2).getText().toString());
		assertFalse(tasks.findViewById(R.id.task_again).isEnabled());
		GameView gv = begin(tasks, 1);
		assertEquals(2, G.gameMode);
		assertEquals(TaskMgr.loadMultiple(1), G.multiple);
		press(gv, BtnMgr.taskBtn);
		assertEquals(TaskMgr.getTaskContent(G.me), cont());
		click(dialog(), R.id.yes);
		press(gv, BtnMgr.settingBtn);
		assertNotNull(dialog().findViewById(R.id.volumn_bar));
		dialog().dismiss();

		// A one-card hand lets the lord win on his first play.
		hand(G.me, 5);
		pick(gv, 0);
		press(gv, BtnMgr.cpBtn);
		pass(1000);
		assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView); // 190 + 12: a new title
		board().dismiss();
		idle();
		assertEquals(tasks.getString(R.string.task_success), cont());
		click(dialog(), R.id.yes);
		assertTrue(gv.activity.isFinishing());
		Player p = PlayerMgr.find();
		assertEquals(2, (int) p.taskId);
		// 190 + 12 = 202, and taskId moves on to 2.
		assertEquals(202, (int) p.score);
		// Resuming refreshes the grid, so task 2 now shows its number.
		new Instrumentation().callActivityOnResume(tasks);
		idle();
		assertEquals("2", task(tasks, 2).getText().toString());
		task(tasks, 1).performClick();
		assertTrue(cont().endsWith(tasks.getString(R.string.have_done)));

		// Skips to task 5 with stored progress. The left player's score of 1 shows on the next
		// line.
		p.taskId = 5;
		p.rounds = 1;
		p.leftScore = p.rightScore = 1;
		PlayerMgr.saveOrUpdate(p);
		tasks = open(R.id.task_mode);
		gv = begin(tasks, 5);
		assertEquals(1, (int) gv.players.get(0).score);
		hand(G.me, 5);
		pick(gv, 0);
		press(gv, BtnMgr.cpBtn);
		pass(1000);
		board().dismiss();
		idle();
		assertEquals(2, new SaveMgr(tasks).get(SaveMgr.BEST_RECORD, 0));
		assertEquals(6, (int) PlayerMgr.find().taskId);
	}

	@Test
	public void aFailedTaskGoesOnOrEndsTheRunUnderFifty() throws Exception {
		player(1000, 3);
		Activity tasks = open(R.id.task_mode);
		GameView gv = begin(tasks, 3);
		lose(gv);
		assertEquals(982, (int) G.me.score); // the lord pays 2 x 3 x 3 (spring), each farmer gains 9
		// The left farmer starts at 100 and gains 9, giving 109.
		assertEquals(109, (int) gv.players.get(0).score);
		assertEquals(tasks.getString(R.string.task_failed), cont());
		click(dialog(), R.id.yes);
		// The run goes on after the failed dialog: status becomes 5 and the stored rounds go back
		// to 0.
		assertEquals(5, G.status);
		assertEquals(0, (int) PlayerMgr.find().rounds);

		Player p = PlayerMgr.find();
		// Both the stored player and G.me drop to 50, so the next loss of 18 leaves 32, which ends
		// the run.
		p.score = 50;
		PlayerMgr.saveOrUpdate(p);
		G.me.score = 50;
		press(gv, BtnMgr.score3Btn);
		lose(gv);
		assertTrue(tasks.isFinishing());
		assertEquals(tasks.getString(R.string.task_failed_out), cont());
		click(dialog(), R.id.yes);
		assertEquals(0, G.gameMode);
		assertEquals(2, G.multiple);
		// Leaving task mode restores multiple 2 and a left score of 100.
		assertEquals(100, (int) gv.players.get(0).score);

		// 100 is enough to enter again. Confirming "again" sets taskId back to 1 and relocks task
		// 2.
		p.score = 100;
		PlayerMgr.saveOrUpdate(p);
		Activity again = open(R.id.task_mode);
		click(again, R.id.task_again);
		click(dialog(), R.id.yes);
		assertEquals(1, (int) PlayerMgr.find().taskId);
		assertEquals("", task(again, 2).getText().toString());
	}
}
