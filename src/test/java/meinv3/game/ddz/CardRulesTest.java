/*
 * Robolectric tests for card rules: how plays are classified, which plays are refused, how tasks
 * are judged, what the computer players choose and what the tip button offers. Each test starts in
 * a normal game in which G.me has bid 3, so G.me is lord and the round is in its playing phase.
 * The helpers build Card lists from ImgMgr.cards by value, replace a player's hand, and set a
 * player's last play together with the view state that the play check and the computer players
 * read.
 */
package meinv3.game.ddz;

import static meinv3.game.ddz.GameTest.*;
import static meinv3.game.ddz.LoginTest.toast;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import meinv3.game.ddz.logic.CardStyle;
import meinv3.game.ddz.mgr.BtnMgr;
import meinv3.game.ddz.mgr.CardMgr;
import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.mgr.TaskMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.view.GameView;
import mivedor.game.ddzdd.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CardRulesTest {
	private GameView gv;

	/**
	 * Resets shared state, saves a player with score 100 on task 1, opens normal mode and bids 3,
	 * which makes G.me the lord.
	 */
	@Before
	public void lead() throws Exception {
		new LoginTest().reset();
		player(100, 1);
		gv = view(open(R.id.normal_mode));
		press(gv, BtnMgr.score3Btn);
	}

	/** Cards by value (1..13 as on the sheet, 16/17 the jokers), suits taken in turn. */
	static List<Card> cards(int... values) {
		List<Card> l = new ArrayList<Card>();
		// Counts the copies of each value used so far, so repeated values get different suits: the
		// first 5 is ImgMgr.cards[16], the second is [17], and a fifth copy wraps back to the
		// first suit.
		int[] used = new int[18];
		for (int v : values)
			l.add(v > 13 ? ImgMgr.cards[v == 16 ? 52 : 53] : ImgMgr.cards[(v - 1) * 4 + used[v]++ % 4]);
		return l;
	}

	static CardStyle style(int... values) {
		return CardMgr.getCardStyle(cards(values));
	}

	static void hand(Player p, int... values) {
		p.cards.clear();
		p.cards.addAll(cards(values));
		// The hand is sorted by real value, so the pick indexes in the tests count from the lowest
		// card.
		Collections.sort(p.cards, (a, b) -> CardMgr.getRealValue(a) - CardMgr.getRealValue(b));
	}

	static void last(GameView gv, Player p, int... values) {
		p.lastCards.clear();
		p.lastCards.addAll(cards(values));
		G.lastPlayer = p;
		// last updates G.lastPlayer, lastCardStyle and lastRets together, because a play is judged
		// against those three.
		gv.lastCardStyle = CardMgr.getCardStyle(p.lastCards);
		// arrangeCard gets a copy of the list, so the order of p.lastCards stays as it was given.
		gv.lastRets = CardMgr.arrangeCard(new ArrayList<Card>(p.lastCards));
	}

	@Test
	public void stylesOfPlays() {
		assertEquals(CardStyle.Single, style(3));
		assertEquals(CardStyle.Double, style(5, 5));
		assertEquals(CardStyle.DoubleKing, style(16, 17));
		assertEquals(CardStyle.Triple, style(7, 7, 7));
		assertEquals(CardStyle.TripleAndOne, style(7, 7, 7, 3));
		assertEquals(CardStyle.TripleAndTwo, style(7, 7, 7, 3, 3));
		assertEquals(CardStyle.MultiSingle, style(10, 11, 12, 13, 1));
		assertEquals(CardStyle.MultiDouble, style(3, 3, 4, 4, 5, 5));
		assertEquals(CardStyle.Bomb, style(9, 9, 9, 9));
		assertEquals(CardStyle.FourAndTwo, style(9, 9, 9, 9, 3, 4));
		assertEquals(CardStyle.FourAndTwo, style(9, 9, 9, 9, 3, 3));
		assertEquals(CardStyle.MultiTriple, style(3, 3, 3, 4, 4, 4));
		assertEquals(CardStyle.MultiTripleSwingSingle, style(3, 3, 3, 4, 4, 4, 8, 9));
		assertEquals(CardStyle.MultiTripleSwingDouble, style(3, 3, 3, 4, 4, 4, 8, 8, 9, 9));
		// Each of these value lists must classify as no style at all, and the list is put in the
		// failure message.
		for (int[] no : new int[][] { { 5, 6 }, { 7, 7, 7, 3, 4 }, { 11, 12, 13, 1, 2 }, { 3, 4, 5, 6 }, { 3, 3, 4, 4 },
				{ 1, 1, 2, 2, 3, 3 }, { 9, 9, 9, 9, 3 }, { 3, 3, 3, 5, 5, 5 }, { 1, 1, 1, 2, 2, 2 } })
			assertNull(Arrays.toString(no), style(no));
	}

	private void refused(int... picks) {
		// The toast record is cleared so that toast() reads the message from this play and not an
		// older one.
		ShadowToast.reset();
		pick(gv, picks);
		press(gv, BtnMgr.cpBtn);
		assertEquals(gv.activity.getString(R.string.wrong_cards), toast());
		// A refused play leaves the play button shown and puts nothing in lastCards; qx then drops
		// the picked cards before the next try.
		assertTrue(BtnMgr.cpBtn.show && G.me.lastCards.isEmpty());
		press(gv, BtnMgr.qxBtn);
	}

	@Test
	public void playsThatBreakTheRulesAreRefused() {
		Player left = G.me.next.next;
		// Sorted hand by index: 0→3, 1→4, 2→5, 3→6, 4→7, 5 to 8→the four 8s, 9→9, 10 and 11→the
		// two 10s.
		hand(G.me, 3, 4, 5, 6, 7, 8, 8, 8, 8, 9, 10, 10);
		// With nothing to answer, 3 and 4 together form no style.
		refused(0, 1);
		last(gv, left, 5);
		// A pair of 10s cannot answer a single 5 because the styles differ.
		refused(10, 11);
		last(gv, left, 3, 4, 5, 6, 7);
		// The picks 4, 5, 6, 7, 8 and 9 make a six-card straight, which cannot answer a five-card
		// one.
		refused(1, 2, 3, 4, 5, 9);
		last(gv, left, 11, 11);
		// A pair of 10s does not beat a pair of jacks.
		refused(10, 11);
		last(gv, left, 9, 9, 9, 9);
		// The four 8s lose to the four 9s.
		refused(5, 6, 7, 8);
		last(gv, left, 9, 9);
		// A pair of 10s beats a pair of 9s and is played, and G.me becomes the last player.
		pick(gv, 10, 11);
		press(gv, BtnMgr.cpBtn);
		assertEquals(cards(10, 10).toString(), G.me.lastCards.toString());
		assertSame(G.me, G.lastPlayer);
	}

	@Test
	public void tasksAreJudgedByTheirKind() {
		Player p = new Player();
		p.score = 100;
		p.rounds = p.loseRounds = 0;
		// Each row sets the task id, rounds played, rounds lost, whether p won (a win ends on a
		// big joker single, a loss on a king in Double style), the left player's score, and the
		// result judge must return.
		int[][] cases = { // task, rounds, lost, winner, left/right score, expected
				{ 1, 1, 0, 1, 5, TaskMgr.SUCCESS }, { 1, 1, 1, 0, 5, TaskMgr.ING },
				{ 2, 3, 0, 1, 5, TaskMgr.SUCCESS }, { 2, 3, 1, 1, 5, TaskMgr.ING }, { 2, 4, 3, 0, 5, TaskMgr.FAILED },
				{ 3, 2, 0, 1, 5, TaskMgr.ING }, { 3, 3, 0, 1, 5, TaskMgr.SUCCESS }, { 3, 3, 1, 0, 5, TaskMgr.FAILED },
				{ 4, 1, 0, 1, 5, TaskMgr.SUCCESS }, { 4, 1, 0, 0, 5, TaskMgr.ING },
				{ 5, 1, 0, 1, 0, TaskMgr.SUCCESS }, { 5, 1, 0, 1, 1, TaskMgr.ING } };
		for (int[] c : cases) {
			p.taskId = c[0];
			p.rounds = c[1];
			p.loseRounds = c[2];
			p.winner = c[3] == 1;
			p.lastStyle = c[3] == 1 ? CardStyle.Single : CardStyle.Double;
			p.lastCards.clear();
			p.lastCards.addAll(c[3] == 1 ? cards(17) : cards(13));
			p.leftScore = c[4];
			p.rightScore = 0;
			assertEquals(Arrays.toString(c), c[5], TaskMgr.judge(p));
		}
		// None of the rows above sets TaskMgr.out; dropping the score to 49 does.
		assertFalse(TaskMgr.out);
		p.score = 49;
		TaskMgr.judge(p);
		assertTrue(TaskMgr.out);
		p.taskId = 2;
		p.rounds = 3;
		p.loseRounds = 1;
		// Rounds 3 with 1 lost leaves 2 won, the two numbers the expected ending of the task text
		// carries.
		assertTrue(TaskMgr.getTaskContent(p).endsWith("3局，赢了2局"));
	}

	@Test
	public void aiFollowsRunsWithRunsOfTheSameLength() {
		Player right = G.me.next;
		// right is the farmer after G.me, and its hand holds the run 4 to 8.
		hand(right, 4, 5, 6, 7, 8, 10, 13);
		last(gv, G.me, 3, 4, 5, 6, 7);
		// With G.me as the last player, right must answer the five-card straight 3 to 7 with
		// another five-card straight.
		assertEquals(cards(4, 5, 6, 7, 8).toString(), gv.playerAI.getBestCard(right, G.me, gv.lastCardStyle, gv.lastRets).toString());
		// from a longer straight the last window, which keeps the pair, is taken
		hand(right, 8, 8, 9, 10, 11, 12, 13);
		assertEquals(cards(9, 10, 11, 12, 13).toString(), gv.playerAI.getBestCard(right, G.me, gv.lastCardStyle, gv.lastRets).toString());
		hand(right, 4, 4, 5, 5, 6, 6, 10, 13);
		last(gv, G.me, 3, 3, 4, 4, 5, 5);
		// A six-card pair run is answered with six cards.
		assertEquals(6, gv.playerAI.getBestCard(right, G.me, gv.lastCardStyle, gv.lastRets).size());
		// a farmer left with bombs alone leads his lowest card to a partner holding one card
		hand(right, 5, 5, 5, 5, 9, 9, 9, 9);
		hand(right.next, 3);
		assertEquals(cards(5).toString(), gv.playerAI.getBestCard(right, null, null, null).toString());
	}

	@Test
	public void tipsStepThroughPlaysThatBeatTheLast() {
		Player left = G.me.next.next;
		// left is the player before G.me, whose play G.me must answer.
		hand(G.me, 4, 5, 6, 7, 8, 10, 13);
		last(gv, left, 3, 4, 5, 6, 7);
		press(gv, BtnMgr.tipBtn);
		assertEquals(cards(4, 5, 6, 7, 8).toString(), G.me.willCards.toString());
		hand(G.me, 4, 4, 5, 5, 6, 6, 10, 13);
		last(gv, left, 3, 3, 4, 4, 5, 5);
		press(gv, BtnMgr.qxBtn);
		press(gv, BtnMgr.tipBtn);
		assertEquals(CardStyle.MultiDouble, CardMgr.getCardStyle(G.me.willCards));
		hand(G.me, 7, 9, 13);
		last(gv, left, 5);
		press(gv, BtnMgr.qxBtn);
		press(gv, BtnMgr.tipBtn);
		// Against a single 5 the first tip is the lowest single that beats it, 7, and the next
		// press moves on to 9.
		assertEquals(cards(7).toString(), G.me.willCards.toString());
		press(gv, BtnMgr.tipBtn);
		assertEquals(cards(9).toString(), G.me.willCards.toString());
		// a longer straight, pair run or triple run is offered up to its last window
		hand(G.me, 8, 9, 10, 11, 12, 13);
		assertEquals(cards(9, 10, 11, 12, 13).toString(), tip(left, 2, 3, 4, 5, 6, 7));
		hand(G.me, 6, 6, 7, 7, 8, 8, 9, 9);
		assertEquals(cards(7, 7, 8, 8, 9, 9).toString(), tip(left, 2, 3, 3, 4, 4, 5, 5));
		hand(G.me, 5, 5, 5, 6, 6, 6, 7, 7, 7, 12, 13);
		assertEquals(cards(6, 6, 6, 7, 7, 7, 12, 13).toString(), tip(left, 3, 3, 3, 3, 4, 4, 4, 9, 10));
		// a plain triple run is followed by one; kickers come from outside the run
		hand(G.me, 5, 5, 5, 6, 6, 6, 8, 8, 9, 9);
		assertEquals(cards(5, 5, 5, 6, 6, 6).toString(), tip(left, 1, 3, 3, 3, 4, 4, 4));
		assertEquals(cards(5, 5, 5, 6, 6, 6, 8, 8).toString(), tip(left, 1, 3, 3, 3, 4, 4, 4, 7, 11));
		assertEquals(cards(5, 5, 5, 6, 6, 6, 8, 8, 9, 9).toString(), tip(left, 1, 3, 3, 3, 4, 4, 4, 7, 7, 11, 11));
		// a triple's kicker is of another value than the triple
		hand(G.me, 8, 8, 8, 9, 10, 10, 11, 12, 13, 1, 2, 16);
		assertEquals(cards(8, 8, 8, 10, 10).toString(), tip(left, 1, 6, 6, 6, 9, 9));
		hand(G.me, 1, 1, 1, 2);
		assertEquals(cards(1, 1, 1, 2).toString(), tip(left, 1, 12, 12, 12, 5));
	}

	/** Plays values as left's last play, presses tip so many times, and gives the tip sorted. */
	private String tip(Player left, int times, int... values) {
		last(gv, left, values);
		// qx clears what an earlier tip picked, so the tip count starts fresh for each last play.
		press(gv, BtnMgr.qxBtn);
		for (int i = 0; i < times; i++)
			press(gv, BtnMgr.tipBtn);
		List<Card> w = new ArrayList<Card>(G.me.willCards);
		// The tip is sorted the same way as the expected list before the two strings are compared.
		CardMgr.arrangeCard(w);
		return w.toString();
	}

	@Test
	public void tipsOfferTheJokerPairWithoutKickers() {
		// The hand holds no triple, so against a triple with one, a triple with a pair or a plane
		// with single wings, only the joker pair beats the play.
		hand(G.me, 7, 7, 9, 16, 17);
		for (int[] l : new int[][] { { 5, 5, 5, 3 }, { 5, 5, 5, 3, 3 }, { 3, 3, 3, 4, 4, 4, 5, 6 } }) {
			tip(G.me.next.next, 1, l);
			assertEquals(Arrays.toString(l), CardStyle.DoubleKing, CardMgr.getCardStyle(G.me.willCards));
		}
	}
}
