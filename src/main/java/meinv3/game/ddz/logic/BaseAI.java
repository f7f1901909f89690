/*
 * Chooses the cards a computer-controlled player puts down, either when leading freely or when it
 * must beat the previous play of a given CardStyle. getBestCard and getTipCard are the entry
 * points. They group a hand through CardMgr.countUserCardStyle, set Bomb and DoubleKing groups
 * aside, and call the find* helpers, which pick a group above the value to beat that leaves the
 * fewest Single groups behind. checkWillWinRate scores how near a hand is to being played out, and
 * checkWinRateAndfocusReturn uses that score to hold back high cards. The only shared state is the
 * CardMgr built in the constructor.
 */
package meinv3.game.ddz.logic;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import meinv3.game.ddz.mgr.CardMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.view.GameView;

/**
 * getBestCard yields one chosen play, while getTipCard yields the num-th candidate. Raising num
 * therefore steps through the alternatives, with bombs offered after the ordinary plays.
 */
public class BaseAI implements IAI {

	/**
	 * Every grouping of cards into UserCardStyle entries goes through this manager's
	 * countUserCardStyle. It is created once from the GameView and never replaced.
	 */
	private CardMgr mgr;

	public BaseAI(GameView gv) {
		mgr = new CardMgr(gv);
	}

	/**
	 * Returns a fresh list that keeps the order of ucs, so callers such as findBombCard can append
	 * DoubleKing groups to it without changing the input. A null style copies every entry.
	 */
	public List<UserCardStyle> findUserCardStyle(List<UserCardStyle> ucs, CardStyle style) {
		List<UserCardStyle> list = new ArrayList<UserCardStyle>();
		if (style == null) {
			list.addAll(ucs);
		} else {
			for (UserCardStyle uc : ucs) {
				if (style == uc.getStyle()) {
					list.add(uc);
				}
			}
		}
		return list;
	}

	/**
	 * The cards of the first group in kickers whose value differs from the triple's card, or an
	 * empty list when there is none.
	 */
	private List<Card> findKicker(List<UserCardStyle> kickers, Card triple) {
		// Values are compared with getRealValue, so a kicker of the triple's own value is skipped
		// and the first other group in list order wins.
		for (UserCardStyle uc : kickers) {
			if (CardMgr.getRealValue(uc.getCrads().get(0)) != CardMgr.getRealValue(triple)) {
				return uc.getCrads();
			}
		}
		return new ArrayList<Card>();
	}

	/**
	 * Scores removing one card: the hand is copied, the first equal card is removed, and the
	 * Single groups left are counted. findSingleCard keeps the card with the lowest score.
	 */
	private int getSingleNum(List<Card> list, Card c) {
		List<Card> newList = new ArrayList<Card>(list);
		newList.remove(c);
		return findUserCardStyle(mgr.countUserCardStyle(newList), CardStyle.Single).size();
	}

	/**
	 * Scores removing a whole play. After clist is taken out, every card of a Double group is
	 * removed as well, and only the Single groups of what is left are counted, so remaining pairs
	 * do not raise the score.
	 */
	private int getSingleNum(List<Card> list, List<Card> clist) {
		List<Card> newList = new ArrayList<Card>(list);
		newList.removeAll(clist);
		List<UserCardStyle> ucs = findUserCardStyle(mgr.countUserCardStyle(newList), CardStyle.Double);
		for (UserCardStyle uc : ucs) {
			newList.removeAll(uc.getCrads());
		}
		return findUserCardStyle(mgr.countUserCardStyle(newList), CardStyle.Single).size();
	}
	
	/**
	 * First returns the earliest Single group above ov, or a BIG_KING single even when it does not
	 * beat ov. Only with focusReturn does it then consider every card above ov, including cards
	 * that sit in pairs or runs, choosing the one whose removal leaves the fewest singles. Returns
	 * null when neither pass finds a card.
	 */
	public Card findSingleCard(List<Card> list, int ov, boolean focusReturn) {
		Card card = null;
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(list);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Single);
		for (UserCardStyle uc : ucs) {
			int v = CardMgr.getRealValue(uc.getCrads().get(0));
			if (v > ov || v == Card.BIG_KING) {
				return uc.getCrads().get(0);
			}
		}

		if (focusReturn) {
			List<Card> newList = new ArrayList<Card>();
			for (Card c : list) {
				if (CardMgr.getRealValue(c) > ov) {
					newList.add(c);
				}
			}
			
			// 100 serves as a ceiling so the first candidate's count replaces it. On a tie the
			// earlier card is kept because the comparison is strict.
			int t = 100;
			for (Card c : newList) {
				int num = getSingleNum(newList, c);
				if (num < t) {
					t = num;
					card = c;
				}
			}
		}

		return card;
	}

	/**
	 * Of the Double groups whose value beats ov, keeps the one that leaves the fewest Single
	 * groups. The result is empty when no pair beats ov.
	 */
	public List<Card> findDoubleCard(List<Card> list, int ov, boolean focusReturn) {
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(list);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Double);
		List<Card> cards = new ArrayList<Card>();
		int t = 100;
		for (UserCardStyle uc : ucs) {
			List<Card> cl = uc.getCrads();
			if (CardMgr.getRealValue(cl.get(0)) > ov) {
				int n = getSingleNum(list, cl);
				if (n < t) {
					t = n;
					cards = cl;
				}
			}
		}
		return cards;
	}

	/**
	 * num is a card count, not a pair count; getBestCard passes pairs times two. For each long
	 * enough MultiDouble group, the part from the first card above ov is used. An exact fit ends
	 * the search; otherwise, with focusReturn, windows of num cards are scored and the
	 * fewest-singles one is kept.
	 */
	public List<Card> findMultiDoubleCard(List<Card> list, int ov, int num, boolean focusReturn) {
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(list);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.MultiDouble);
		List<Card> cards = new ArrayList<Card>();
		for (UserCardStyle uc : ucs) {
			List<Card> cl = uc.getCrads();
			if (cl.size() >= num) {
				// j stays -1 when no card in the group beats ov, which skips the group.
				int j = -1;
				for (int i = 0; i < cl.size(); i++) {
					if (CardMgr.getRealValue(cl.get(i)) > ov) {
						j = i;
						break;
					}
				}
				if (j >= 0) {
					cl = cl.subList(j, cl.size());
					if (cl.size() == num) {
						cards = cl;
						break;
					}
					
					if (focusReturn) {
						int t = 100;
						// Windows start on even offsets so each keeps whole pairs. Example: a
						// 10-card tail and num 6 give (10-6)/2 = 2, so windows start at 0, 2 and
						// 4.
						for (int i = 0; i <= (cl.size()-num)/2; i++) {
							List<Card> clist = cl.subList(i*2, i*2+num);
							int n = getSingleNum(list, clist);
							if (n < t) {
								cards.clear();
								cards.addAll(clist);
								t = n;
							}
						}
					}
				}
			}
		}
		return cards;
	}

	/**
	 * Same search as findMultiDoubleCard but over MultiSingle groups, with windows sliding one
	 * card at a time. Example: a 7-card tail and num 5 give windows at offsets 0, 1 and 2. Without
	 * focusReturn only an exact-length tail is returned.
	 */
	public List<Card> findMultiSingleCard(List<Card> list, int ov, int num, boolean focusReturn) {
		
		
		
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(list);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.MultiSingle);
		List<Card> cards = new ArrayList<Card>();
		if (ucs.size() > 0) {
			for (UserCardStyle uc : ucs) {
				int j = -1;
				for (int i = 0; i < uc.getCrads().size(); i++) {
					if (CardMgr.getRealValue(uc.getCrads().get(i)) > ov) {
						j = i;
						break;
					}
				}
				if (j >= 0) {
					List<Card> cl = uc.getCrads().subList(j, uc.getCrads().size());
					if (cl.size() >= num) {
						if (cl.size() == num) {
							cards = cl;
							break;
						} else {
							if (focusReturn) {
								int snum = 100;
								for (int i = 0; i <= cl.size()-num; i++) {
									List<Card> ilist = cl.subList(i, i+num);
									int sn = getSingleNum(list, ilist);
									if (sn < snum) {
										cards.clear();
										cards.addAll(ilist);
										snum = sn;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return cards;
	}
	
	/**
	 * Picks the Triple group above ov whose removal leaves the fewest Single groups. The result is
	 * empty when none beats ov.
	 */
	public List<Card> findTribleCard(List<Card> list, int ov, boolean focusReturn) {
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(list);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Triple);
		List<Card> cards = new ArrayList<Card>();
		int t = 100;
		for (UserCardStyle uc : ucs) {
			List<Card> cl = uc.getCrads();
			if (CardMgr.getRealValue(cl.get(0)) > ov) {
				int n = getSingleNum(list, cl);
				if (n < t) {
					t = n;
					cards = cl;
				}
			}
		}
		return cards;
	}

	/**
	 * A triple is only returned together with a single from the rest of the hand. If no single can
	 * be found the whole result is cleared, so the caller never gets a bare triple from here.
	 */
	public List<Card> findTribleOneCard(List<Card> list, int ov, boolean focusReturn) {
		List<Card> cards = findTribleCard(list, ov, focusReturn);
		if (!cards.isEmpty()) {
			List<Card> clist = new ArrayList<Card>(list);
			clist.removeAll(cards);
			// ov is 0 here because the kicker need not beat anything; it only has to be some card
			// outside the triple.
			Card card = findSingleCard(clist, 0,focusReturn);
			if (card != null) {
				cards.add(card);
			} else {
				cards.clear();
			}
		}
		return cards;
	}
	
	/**
	 * Same as findTribleOneCard, but the kicker is a pair taken from the remaining cards, and the
	 * result is cleared when no pair exists.
	 */
	public List<Card> findTribleTwoCard(List<Card> list, int ov, boolean focusReturn) {
		List<Card> cards = findTribleCard(list, ov, focusReturn);
		if (!cards.isEmpty()) {
			List<Card> clist = new ArrayList<Card>(list);
			clist.removeAll(cards);
			List<Card> cs = findDoubleCard(clist, 0,focusReturn);
			if (!cs.isEmpty()) {
				cards.addAll(cs);
			} else {
				cards.clear();
			}
		}
		return cards;
	}

	/**
	 * num is the card count, that is, triples times three. An exact-length group whose first card
	 * already beats ov is taken at once. Otherwise, with focusReturn, windows of num cards are
	 * scored, starting every third card from the first card above ov. Example: 9 cards, j 3 and
	 * num 6 leave a 6-card tail, and (6-6)/3 = 0 gives one window.
	 */
	public List<Card> findMultiTribleCard(List<Card> list, int ov, int num, boolean focusReturn) {
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(list);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.MultiTriple);
		List<Card> cards = new ArrayList<Card>();
		if (ucs.size() > 0) {
			for (UserCardStyle uc : ucs) {
				List<Card> cl = uc.getCrads();
				if (cl.size() >= num) {
					int j = -1;
					for (int i = 0; i < cl.size(); i++) {
						if (CardMgr.getRealValue(cl.get(i)) > ov) {
							j = i;
							break;
						}
					}
					if (j >= 0) {
						if (j == 0 && cl.size() == num) {
							cards = cl;
							break;
						}
						
						if (focusReturn) {
							int t = 100;
							List<Card> cl1 = cl.subList(j, cl.size());
							for (int i = 0; i <= (cl1.size()-num)/3; i++) {
								List<Card> clist = cl1.subList(i*3, i*3+num);
								int n = getSingleNum(list, clist);
								if (n < t) {
									cards.clear();
									cards.addAll(clist);
									t = n;
								}
							}
						}
					}
				}
			}
		}
		return cards;
	}

	/**
	 * Bomb and DoubleKing groups are searched together. The one whose first card beats ov and
	 * leaves the fewest singles wins, and each new best is printed to standard output.
	 */
	public List<Card> findBombCard(List<Card> list, int ov, boolean focusReturn) {
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(list);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Bomb);
		List<UserCardStyle> ucs2 = findUserCardStyle(allUcs, CardStyle.DoubleKing);
		ucs.addAll(ucs2);
		List<Card> cards = new ArrayList<Card>();;
		int t = 100;
		for (int i = 0; i < ucs.size(); i++) {
			if (CardMgr.getRealValue(ucs.get(i).getCrads().get(0)) > ov) {
				int n = getSingleNum(list, ucs.get(i).getCrads());
				if (n < t) {
					t = n;
					cards = ucs.get(i).getCrads();
					System.out.println("new v:" + CardMgr.getRealValue(cards.get(0)) + ":" + ov);
				}
			}
		}
		return cards;
	}

	private void sortUserCardStyle(List<UserCardStyle> list) {
		Collections.sort(list, new UserCardStyleComparator());
	}

	/**
	 * Ordinary groups sort by descending card count from getCardNumbers (v2 - v1), while Bomb and
	 * DoubleKing groups sort after them. Example: a 3-card Triple against a 5-card MultiSingle
	 * gives 5 - 3 = 2, so the triple comes later.
	 */
	private class UserCardStyleComparator implements Comparator<UserCardStyle> {

		@Override
		public int compare(UserCardStyle o1, UserCardStyle o2) {
			int i = -1;
			int v1 = getCardNumbers(o1);
			int v2 = getCardNumbers(o2);
			// An o2 of DoubleKing leaves i at -1, placing o1 first.
			if (o2.getStyle() == CardStyle.DoubleKing) {

			} else if (o2.getStyle() == CardStyle.Bomb) {
				if (o1.getStyle() == CardStyle.DoubleKing) {
					i = 1;
				} else if (o1.getStyle() == CardStyle.Bomb) {
					i = 0;
				}
			} else if (o1.getStyle() == CardStyle.DoubleKing || o1.getStyle() == CardStyle.Bomb) {
				i = 1;
			} else {
				i = v2 - v1;
			}
			return i;
		}

	}

	/**
	 * Counts the cards a play of this style would put down, kickers included. Example: a
	 * MultiTripleSwingSingle group of 6 cards gives 6 + 6/3 = 8, and the SwingDouble form gives 6
	 * + 2*2 = 10. Styles not listed count 0.
	 */
	private int getCardNumbers(UserCardStyle uc) {
		CardStyle style = uc.getStyle();
		if (style == CardStyle.Single || style == CardStyle.MultiSingle || style == CardStyle.Double
				|| style == CardStyle.MultiDouble || style == CardStyle.Triple || style == CardStyle.Bomb
				|| style == CardStyle.DoubleKing || style == CardStyle.MultiTriple) {
			return uc.getCrads().size();
		} else if (style == CardStyle.TripleAndOne) {
			return 4;
		} else if (style == CardStyle.TripleAndTwo) {
			return 5;
		} else if (style == CardStyle.MultiTripleSwingSingle) {
			return uc.getCrads().size() + uc.getCrads().size() / 3;
		} else if (style == CardStyle.MultiTripleSwingDouble) {
			return uc.getCrads().size() + (uc.getCrads().size() / 3) * 2;
		} else if (style == CardStyle.FourAndTwo) {
			return 6;
		}
		return 0;
	}

	/**
	 * num 0 asks for the first choice.
	 */
	@Override
	public List<Card> getBestCard(Player player, Player lastPlayer, CardStyle lastCardStyle, List<Card>[] lastRets) {
		return getBestCard(player, lastPlayer, lastCardStyle, lastRets, 0);
	}

	/**
	 * Returns 9 when the remaining cards form fewer than two groups. It returns 7 when removing
	 * the first sorted group leaves fewer than two, and otherwise a value capped at 5. Callers
	 * read values below 7 as more than two plays still to go.
	 */
	public int checkWillWinRate(List<Card> myCards, List<Card> exceptsCard) {
		// A null exclusion list becomes empty so the removal and the size arithmetic below still
		// work.
		if (exceptsCard == null) {
			exceptsCard = new ArrayList<Card>();
		}
		List<Card> cards = new ArrayList<Card>(myCards);
		cards.removeAll(exceptsCard);
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(cards);
		int ret = 0;
		if (allUcs.size() < 2) {
			ret = 9;
		} else {
			sortUserCardStyle(allUcs);
			// s counts the cards outside the first group. When every card in exceptsCard is in
			// myCards, the formula below reduces to the first group's size. Example: 12 cards with
			// a 4-card first group give s 8 and ret -(8 - 12) = 4.
			int s = cards.size() - allUcs.get(0).getCrads().size();
			cards.removeAll(allUcs.get(0).getCrads());
			allUcs = mgr.countUserCardStyle(cards);
			if (allUcs.size() < 2) {
				ret = 7;
			} else {
				ret = -(s - (myCards.size() - exceptsCard.size()));
				if (ret > 5) {
					ret = 5;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns a copy of cards without any Bomb or DoubleKing group, so the normal searches never
	 * split a bomb. Bombs are only played through findBombCard on the full hand.
	 */
	public List<Card> exceptsBombCard(List<Card> cards) {
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(cards);
		List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Bomb);
		List<UserCardStyle> ucs2 = findUserCardStyle(allUcs, CardStyle.DoubleKing);
		ucs.addAll(ucs2);

		List<Card> newCards = new ArrayList<Card>(cards);
		for (UserCardStyle uc : ucs) {
			newCards.removeAll(uc.getCrads());
		}
		return newCards;
	}

	/**
	 * 是否要滤过大牌
	 * @param player
	 * @param lastPlayer
	 * @param cards
	 * @param focuReturn
	 * @param newValue
	 * @param oldValue
	 * @return
	 */
	public boolean checkWinRateAndfocusReturn(Player player, Player lastPlayer, List<Card> cards, boolean focuReturn,
			int newValue, int oldValue) {
		// Uses Card.ONE as the value to filter above and 2 as the minimum gap.
		return checkWinRateAndfocusReturn(player, lastPlayer, cards, focuReturn, newValue, oldValue, Card.ONE, 2);
	}
	
	/**
	 * 是否要滤过大牌
	 * @param player
	 * @param lastPlayer
	 * @param cards
	 * @param focuReturn
	 * @param newValue
	 * @param oldValue
	 * @param maxValue 进行过滤的最大value
	 * @param differ 最大差值，高于等于此值时，进行过滤
	 * @return
	 */
	public boolean checkWinRateAndfocusReturn(Player player, Player lastPlayer, List<Card> cards, boolean focuReturn,
											  int newValue, int oldValue, int maxValue, int differ) {
		// An empty play is never approved. A play whose value is at most maxValue is approved
		// without the checks below.
		boolean ret = !cards.isEmpty();
		if (ret) {
			if (newValue > maxValue) {
				// With focuReturn, a high play is refused only when three things hold: it jumps at
				// least differ above oldValue, lastPlayer still holds more than two cards, and the
				// hand would need more than two plays afterwards. Example: with differ 2, beating
				// 12 with 15 gives a gap of 3. Without focuReturn the gap is ignored and only the
				// win rate counts.
				if (focuReturn) {
					int dist = newValue - oldValue;
					if (dist >= differ && lastPlayer.cards.size() > 2) {
						if (checkWillWinRate(player.cards, cards) < 7) {
							ret = false;
						}
					}
				} else {
					if (checkWillWinRate(player.cards, cards) < 7) {
						ret = false;
					}
				}
				//判断下家是否用3 2 1张牌走完
				if (!ret && player.next.lord != player.lord) {
					// A refused play is still approved when the next player is on the other side
					// and has fewer than three cards left.
					if (player.next.cards.size() < 3) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Uses the value of the last card in the first list that CardMgr.arrangeCard returns for the
	 * next player's cards. It falls back to Card.ONE when that list is empty. getBestCard compares
	 * its lead against this value minus 2.
	 */
	private int getMaxCardValue(Player player) {
		List<Card> allCards = new ArrayList<Card>();
		allCards.addAll(player.next.cards);
		allCards.addAll(player.next.cards);
		List<Card>[] rets = CardMgr.arrangeCard(allCards);
		List<Card> lcs = rets[0];
		return lcs.size() > 0?CardMgr.getRealValue(lcs.get(lcs.size()-1)):Card.ONE;
	}
	
	/**
	 * Logs card values, comma-separated, under the GameView tag.
	 */
	private void printCards(List<Card> cards) {
		StringBuilder b = new StringBuilder("");
		for (Card c : cards) {
			b.append(c.getValue()).append(",");
		}
		Log.i("GameView", "cards:"+b.toString());
	}
	
	/**
	 * When leading, delegates to getBestCard with num. Otherwise it builds a candidate list for
	 * the last play's style from the hand minus bombs, then appends the bomb groups. It returns
	 * the num-th candidate's cards, or an empty list when num is past the end.
	 */
	@Override
	public List<Card> getTipCard(Player player, Player lastPlayer, CardStyle lastCardStyle, List<Card>[] lastRets, int num) {
		if (lastPlayer == null || lastPlayer == player) {
			return getBestCard(player, lastPlayer, lastCardStyle, lastRets, num);
		}
		List<Card> cards = new ArrayList<Card>();
		
		List<UserCardStyle> allUcs = mgr.countUserCardStyle(player.cards);
		//炸弹
		List<UserCardStyle> bombUcs = findUserCardStyle(allUcs, CardStyle.Bomb);
		List<UserCardStyle> bombUcs2 = findUserCardStyle(allUcs, CardStyle.DoubleKing);
		bombUcs.addAll(bombUcs2);
		
		// Candidates come from myCards, which excludes bomb cards, so no ordinary suggestion
		// breaks a bomb.
		List<Card> myCards = new ArrayList<Card>(player.cards);
		for (UserCardStyle style : bombUcs) {
			myCards.removeAll(style.getCrads());
		}
		
		allUcs = mgr.countUserCardStyle(myCards);

		List<Card>[] rets = CardMgr.arrangeCard(myCards);
		
		List<UserCardStyle> choiceStyle = new ArrayList<UserCardStyle>();
		
		// Every branch reads lastRets[0] here first, so it must hold at least one card. Triple and
		// bomb branches then replace ov from lastRets[2] or lastRets[3].
		int ov = CardMgr.getRealValue(lastRets[0].get(0));
		if (lastCardStyle == CardStyle.Single) {
			ov = CardMgr.getRealValue(lastRets[0].get(0));
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Single);
			for (UserCardStyle uc : ucs) {
				int v = CardMgr.getRealValue(uc.getCrads().get(0));
				// A BIG_KING single is offered even when it does not beat ov.
				if (v > ov || v == Card.BIG_KING) {
					choiceStyle.add(uc);
				}
			}
			// Cards in rets[1] that beat ov are also offered as one-card plays, after the Single
			// groups.
			if (rets.length > 1 && !rets[1].isEmpty()) {
				for (Card c : rets[1]) {
					int v = CardMgr.getRealValue(c);
					if (v > ov) {
						List<Card> cs = new ArrayList<Card>();
						cs.add(c);
						choiceStyle.add(new UserCardStyle(CardStyle.Single, cs));
					}
				}
			}
			
			choiceStyle.addAll(bombUcs);
			
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.MultiSingle) {
			// The straight to beat has lastRets[0].size() cards, and only windows of exactly that
			// length are offered.
			int cardNum = lastRets[0].size();
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.MultiSingle);
			if (ucs.size() > 0) {
				for (UserCardStyle uc : ucs) {
					int j = -1;
					for (int i = 0; i < uc.getCrads().size(); i++) {
						if (CardMgr.getRealValue(uc.getCrads().get(i)) > ov) {
							j = i;
							break;
						}
					}
					if (j >= 0) {
						List<Card> cl = uc.getCrads().subList(j, uc.getCrads().size());
						if (cl.size() >= cardNum) {
							if (cl.size() == cardNum) {
								choiceStyle.add(new UserCardStyle(CardStyle.MultiSingle, cl));
							} else {
								// Every window of the tail is offered in order, not only the
								// best-scoring one as in findMultiSingleCard.
								for (int i = 0; i <= cl.size()-cardNum; i++) {
									List<Card> ilist = cl.subList(i, i+cardNum);
									choiceStyle.add(new UserCardStyle(CardStyle.MultiSingle, ilist));
								}
							}
						}
					}
				}
			}
			
			choiceStyle.addAll(bombUcs);
			
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.Double) {
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Double);
			for (UserCardStyle uc : ucs) {
				List<Card> cl = uc.getCrads();
				if (CardMgr.getRealValue(cl.get(0)) > ov) {
					choiceStyle.add(uc);
				}
			}
			
			choiceStyle.addAll(bombUcs);
			
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.MultiDouble) {
			// lastRets[0] is counted once per pair here, so a 3-pair play gives cardNum 6.
			int cardNum = lastRets[0].size() * 2;
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.MultiDouble);
			for (UserCardStyle style : ucs) {
				List<Card> cl = style.getCrads();
				if (cl.size() >= cardNum) {
					int j = -1;
					for (int i = 0; i < cl.size(); i++) {
						if (CardMgr.getRealValue(cl.get(i)) > ov) {
							j = i;
							break;
						}
					}
					if (j >= 0) {
						cl = cl.subList(j, cl.size());
						if (cl.size() == cardNum) {
							choiceStyle.add(new UserCardStyle(CardStyle.MultiDouble, cl));
						} else {
							// Windows step by two so each keeps whole pairs.
							for (int i = 0; i <= (cl.size() - cardNum)/2; i++) {
								List<Card> clist = cl.subList(i*2, i*2 + cardNum);
								choiceStyle.add(new UserCardStyle(CardStyle.MultiDouble, clist));
							}
						}
					}
				}
			}
			
			choiceStyle.addAll(bombUcs);
			
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.Triple) {
			// Triple-based styles take the value to beat from lastRets[2].
			ov = CardMgr.getRealValue(lastRets[2].get(0));
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Triple);
			for (UserCardStyle uc : ucs) {
				List<Card> cl = uc.getCrads();
				if (CardMgr.getRealValue(cl.get(0)) > ov) {
					choiceStyle.add(uc);
				}
			}
			
			choiceStyle.addAll(bombUcs);
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.TripleAndOne) {
			ov = CardMgr.getRealValue(lastRets[2].get(0));
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.TripleAndOne);
			List<UserCardStyle> singles = findUserCardStyle(allUcs, CardStyle.Single);
			// A triple with no single of another value is not offered. Bombs still are.
			for (UserCardStyle uc : ucs) {
				List<Card> cl = uc.getCrads();
				if (CardMgr.getRealValue(cl.get(0)) > ov && !findKicker(singles, cl.get(0)).isEmpty()) {
					choiceStyle.add(uc);
				}
			}
			
			choiceStyle.addAll(bombUcs);
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
				// 3 cards means a bare triple was picked, so the kicker is added. A bomb or the
				// joker pair goes out as is.
				if (cards.size() == 3) {
					cards.addAll(findKicker(singles, cards.get(0)));
				}
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.TripleAndTwo) {
			ov = CardMgr.getRealValue(lastRets[2].get(0));
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.TripleAndTwo);
			// Pair kickers come from the Double groups. A TripleAndTwo group is offered only if a
			// pair of a different value exists.
			List<UserCardStyle> doubles = findUserCardStyle(allUcs, CardStyle.Double);
			for (UserCardStyle uc : ucs) {
				List<Card> cl = uc.getCrads();
				if (CardMgr.getRealValue(cl.get(0)) > ov && !findKicker(doubles, cl.get(0)).isEmpty()) {
					choiceStyle.add(uc);
				}
			}
			
			choiceStyle.addAll(bombUcs);
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
				// As in the TripleAndOne branch, only a 3-card pick gets the pair kicker appended.
				if (cards.size() == 3) {
					cards.addAll(findKicker(doubles, cards.get(0)));
				}
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.MultiTriple || lastCardStyle == CardStyle.MultiTripleSwingSingle
				|| lastCardStyle == CardStyle.MultiTripleSwingDouble) {

			// n is the number of triples in the play being beaten, so the run must span n*3 cards.
			ov = CardMgr.getRealValue(lastRets[2].get(0));
			int n = lastRets[2].size();
			int cardNum = n*3;
			
			List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.MultiTriple);
			if (ucs.size() > 0) {
				for (UserCardStyle style : ucs) {
					List<Card> cl = style.getCrads();
					if (cl.size() >= cardNum) {
						int j = -1;
						for (int i = 0; i < cl.size(); i++) {
							if (CardMgr.getRealValue(cl.get(i)) > ov) {
								j = i;
								break;
							}
						}
						if (j >= 0) {
							// A group that fits exactly from its first card is offered whole.
							// Otherwise windows of cardNum cards start every third card from the
							// first card above ov.
							if (j == 0 && cl.size() == cardNum) {
								choiceStyle.add(new UserCardStyle(CardStyle.MultiTriple, cl));
							} else {
								cl = cl.subList(j, cl.size());
								for (int i = 0; i <= (cl.size() - cardNum)/3; i++) {
									List<Card> clist = cl.subList(i*3, i*3 + cardNum);
									choiceStyle.add(new UserCardStyle(CardStyle.MultiTriple, clist));
								}
							}
						}
					}
				}
			}
			//带的单牌或对子
			List<Card> single = new ArrayList<Card>();
			// Kickers are chosen only for the num-th candidate; when there is none, cards is still
			// empty and nothing is removed. Each chosen kicker is taken out of clist so it is not
			// reused, and a single failure empties the list.
			if (lastCardStyle == CardStyle.MultiTripleSwingSingle) {
				List<Card> clist = new ArrayList<Card>(myCards);
				clist.removeAll(choiceStyle.size() > num ? choiceStyle.get(num).getCrads() : cards);
				for (int i = 0; i < n; i++) {
					Card card = findSingleCard(clist, 0 , true);
					if (card != null) {
						single.add(card);
						clist.remove(card);
					} else {
						single.clear();
						break;
					}
				}
			} else if (lastCardStyle == CardStyle.MultiTripleSwingDouble) {
				List<Card> clist = new ArrayList<Card>(myCards);
				clist.removeAll(choiceStyle.size() > num ? choiceStyle.get(num).getCrads() : cards);
				for (int i = 0; i < n; i++) {
					List<Card> cs = findDoubleCard(clist, 0, true);
					if (!cs.isEmpty()) {
						single.addAll(cs);
						clist.removeAll(cs);
					} else {
						single.clear();
						break;
					}
				}
			}

			// For the swing styles, a run without a full set of kickers cannot be played. Every
			// run candidate is dropped and only bombs remain.
			if (single.isEmpty() && lastCardStyle != CardStyle.MultiTriple) {
				choiceStyle.clear();
			}

			choiceStyle.addAll(bombUcs);
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
				// Only a pick of more than four cards gets the kickers appended; a smaller bomb
				// group goes out as is.
				if (cards.size() > 4) {
					cards.addAll(single);
				}
			}
			return cards;
		} else if (lastCardStyle == CardStyle.Bomb) { 
			// Against a bomb, only bombs whose value beats the first card of lastRets[3] are
			// offered.
			ov = CardMgr.getRealValue(lastRets[3].get(0));
			for (UserCardStyle uc : bombUcs) {
				if (CardMgr.getRealValue(uc.getCrads().get(0)) > ov) {
					choiceStyle.add(uc);
				}
			}
			//炸弹
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
			}
			
			return cards;
		} else if (lastCardStyle == CardStyle.FourAndTwo) {
			// ov here is still the value read from lastRets[0]. If a bomb beats it and the hand
			// has exactly six cards, the whole hand is returned.
			for (UserCardStyle uc : bombUcs) {
				if (CardMgr.getRealValue(uc.getCrads().get(0)) > ov) {
					choiceStyle.add(uc);
				}
			}
			if (choiceStyle.size() > 0) {
				if (player.cards.size() == 6) {
					cards.addAll(player.cards);
					return cards;
				}
			}
			// The bombs at or below ov are appended after the higher ones, so every bomb appears
			// as a candidate.
			for (UserCardStyle uc : bombUcs) {
				if (CardMgr.getRealValue(uc.getCrads().get(0)) <= ov) {
					choiceStyle.add(uc);
				}
			}
			if (choiceStyle.size() > num) {
				cards.addAll(choiceStyle.get(num).getCrads());
			}
			return cards;
		}
		
		return cards;
	}
	
	/**
	 * Works in stages. It chooses a lead when lastPlayer is null or is the player, and otherwise
	 * tries to beat lastCardStyle. It then adjusts the result when the next player is an opponent
	 * close to finishing or when a partner made a high play. focuReturn is set when either the
	 * player or lastPlayer is the lord, which lets the searches break up groups to answer.
	 */
	@Override
	public List<Card> getBestCard(Player player, Player lastPlayer, CardStyle lastCardStyle, List<Card>[] lastRets, int num) {
		List<Card> cards = new ArrayList<Card>();
		int maxCardValue = getMaxCardValue(player);
		Log.i("GameView", "player:"+player.name+",lastPlayer:"+(lastPlayer != null?lastPlayer.name:""));
		printCards(player.cards);
		boolean focuReturn = false;
		if ((lastPlayer != null && lastPlayer.lord) || player.lord) {
			focuReturn = true;
		}
			
		// Ordinary plays are searched without bomb groups; bombs are considered only in the
		// explicit bomb steps.
		List<Card> myCards = exceptsBombCard(player.cards);
		
		if (lastPlayer == null || lastPlayer == player) {
			List<UserCardStyle> allUcs = mgr.countUserCardStyle(myCards);
			// A hand with no non-bomb groups leads a bomb.
			if (allUcs.size() < 1) {
				cards.addAll(findBombCard(player.cards, 0, true));
			} else {
				Log.i("GameView", "tipNum:"+num+",size:"+allUcs.size());
				// After sorting, larger ordinary plays come first and the scan starts at index
				// num, so a higher num leads a smaller play.
				sortUserCardStyle(allUcs);
				if (allUcs.size() > num) {
					List<Card> choiceCard = null;
					for (int t = num; t < allUcs.size(); t++) {
						UserCardStyle uc = allUcs.get(t);
						choiceCard = new ArrayList<Card>(uc.getCrads());
						printCards(choiceCard);
						if (uc.getStyle() == CardStyle.Triple) {
							List<Card> clist = new ArrayList<Card>(myCards);
							clist.removeAll(choiceCard);
							List<UserCardStyle> leftStyles = mgr.countUserCardStyle(clist);
							if (CardMgr.getRealValue(choiceCard.get(0)) > 13 && leftStyles.size() > 1) {
							}
							// a bare triple is never led
							continue;
						} else if (uc.getStyle() == CardStyle.TripleAndOne) {
							// The triple is led with a single from the rest of the hand. It is
							// skipped in three cases: no single exists; its value is above 13
							// while more than one group would remain; or the single's value is at
							// least Card.ONE with two or more groups left.
							List<Card> clist = new ArrayList<Card>(myCards);
							clist.removeAll(choiceCard);
							Card card = findSingleCard(clist, 0, true);
							if (card == null) {
								continue;
							}
							clist.remove(card);
							List<UserCardStyle> leftStyles = mgr.countUserCardStyle(clist);
							if (CardMgr.getRealValue(choiceCard.get(0)) > 13 && leftStyles.size() > 1) {
								continue;
							}
							int nv = CardMgr.getRealValue(card);
							if (nv >= Card.ONE && leftStyles.size() >= 2) {
								continue;
							}
							choiceCard.add(card);
						} else if (uc.getStyle() == CardStyle.TripleAndTwo) {
							// The same rules apply to TripleAndTwo, with a pair kicker taken from
							// findDoubleCard.
							List<Card> clist = new ArrayList<Card>(myCards);
							clist.removeAll(choiceCard);
							List<Card> cs = findDoubleCard(clist, 0, true);
							if (cs.isEmpty()) {
								continue;
							}
							
							clist.removeAll(cs);
							List<UserCardStyle> leftStyles = mgr.countUserCardStyle(clist);
							if (CardMgr.getRealValue(choiceCard.get(0)) > 13 && leftStyles.size() > 1) {
								continue;
							}
							
							int nv = CardMgr.getRealValue(cs.get(0));
							if (nv >= Card.ONE && leftStyles.size() >= 2) {
								continue;
							}
							choiceCard.addAll(cs);
						} else if (uc.getStyle() == CardStyle.MultiTripleSwingSingle) {
							// One kicker is needed per triple, so a 6-card run needs two singles.
							// Failing to find any of them skips the run.
							int swingNum = uc.getCrads().size()/3;
							List<Card> clist = new ArrayList<Card>(myCards);
							clist.removeAll(choiceCard);
							for (int i = 0; i < swingNum; i++) {
								Card card = findSingleCard(clist, 0, true);
								if (card != null) {
									choiceCard.add(card);
									clist.remove(card);
								} else {
									choiceCard.clear();
									break;
								}
							}
							if (choiceCard.isEmpty()) {
								continue;
							}
						} else if (uc.getStyle() == CardStyle.MultiTripleSwingDouble) {
							// Same as the single-kicker run, with one pair needed per triple.
							int swingNum = uc.getCrads().size()/3;
							List<Card> clist = new ArrayList<Card>(myCards);
							clist.removeAll(choiceCard);
							for (int i = 0; i < swingNum; i++) {
								List<Card> cs = findDoubleCard(clist, 0, true);
								if (!cs.isEmpty()) {
									choiceCard.addAll(cs);
									clist.removeAll(cs);
								} else {
									choiceCard.clear();
									break;
								}
							}
							if (choiceCard.isEmpty()) {
								continue;
							}
						} else if (uc.getStyle() == CardStyle.FourAndTwo) {
							// Two singles are needed, but the play is skipped only when the second
							// lookup fails.
							List<Card> clist = new ArrayList<Card>(myCards);
							clist.removeAll(choiceCard);
							Card card = findSingleCard(clist, 0, true);
							if (card != null) {
								choiceCard.add(card);
								clist.remove(card);
							}
							card = findSingleCard(clist, 0, true);
							if (card != null) {
								choiceCard.add(card);
							} else {
								continue;
							}							
						}
						
						// Any style that reaches here is accepted and ends the scan.
						break;
					}
					if (choiceCard != null && !choiceCard.isEmpty()) {
						cards.addAll(choiceCard);
					}
					
					// A multi-card lead whose first value exceeds maxCardValue - 2 is held back.
					// The first Single group among the remaining cards is led instead, if there is
					// one.
					if (cards.size() > 1) {
						int v = CardMgr.getRealValue(cards.get(0));
						if (v > maxCardValue -2) {//可以最后先放下
							myCards.removeAll(cards);
							if (myCards.size() > 0) {
								allUcs = mgr.countUserCardStyle(myCards);
								List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Single);
								if (ucs.size() > 0) {
									cards.clear();
									cards.addAll(ucs.get(0).getCrads());
								}
							}
						} 
						else if (cards.size() == 2) {//对子
							// A pair lead is swapped for the first Single group when the next
							// player has more than one card and either the pair is more than 4
							// above the single, or the pair is higher than a single below 6.
							// Example: pair 12 and single 5 give 7 > 4.
							List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.Single);
							if (ucs.size() > 0) {
								int nv = CardMgr.getRealValue(ucs.get(0).getCrads().get(0));
								if (player.next.cards.size() > 1 && ucs.size() > 0
										&& ((v - nv) > 4 || v > nv && nv < 6)) {
									cards.clear();
									cards.addAll(ucs.get(0).getCrads());
								}
							}
						}
					}
				}
			}
			// Applies when the next player is a partner with fewer than two cards and this play
			// would still leave more cards than the partner holds. The lead then becomes the first
			// card of rets[0] alone.
			if (player.next.lord == player.lord) {
				if (player.next.cards.size() < 2) {
					if (player.cards.size() - cards.size() > player.next.cards.size()) {
						List<Card>[] rets = CardMgr.arrangeCard(player.cards);
						cards.clear();
						cards.add(rets[0].get(0));
					}
				}
			}
			
		} else {
			// Following: each branch searches the bomb-free hand for a play above ov and may clear
			// it through checkWinRateAndfocusReturn.
			int ov = CardMgr.getRealValue(lastRets[0].get(0));
			
			if (lastCardStyle == CardStyle.Single) {
				ov = CardMgr.getRealValue(lastRets[0].get(0));
				Card card = findSingleCard(myCards, ov, focuReturn);
				// When no single beats ov, the cards looked up with CardMgr.findCard are tried
				// next, each only when ov is below the matching limit. With focuReturn, a pair
				// outside any MultiDouble run is then split.
				if (card == null && ov < Card.TWO) {
					card = CardMgr.findCard(myCards, new Card(2, null, 1));
					if (card == null && ov < Card.ONE) {
						card = CardMgr.findCard(myCards, new Card(1, null, 1));
					}
					if (card == null) {
						if (focuReturn) {
							List<UserCardStyle> allUcs = mgr.countUserCardStyle(myCards);
							List<UserCardStyle> ucs = findUserCardStyle(allUcs, CardStyle.MultiDouble);
							List<Card> tempCards = new ArrayList<Card>(myCards);
							for (UserCardStyle style : ucs) {
								tempCards.removeAll(style.getCrads());
							}
							allUcs = mgr.countUserCardStyle(tempCards);
							List<UserCardStyle> ucs2 = findUserCardStyle(allUcs, CardStyle.Double);
							for (UserCardStyle style : ucs2) {
								if (CardMgr.getRealValue(style.getCrads().get(0)) > ov) {
									card = style.getCrads().get(0);
									break;
								}
							}
						}
					}
				}
				if (card != null) {
					cards.add(card);
					// Singles use differ 3, a wider gap than the default of 2 used for pairs and
					// triples.
					if (!checkWinRateAndfocusReturn(player, lastPlayer, cards,
							focuReturn, CardMgr.getRealValue(card), ov, Card.ONE, 3)) {
						cards.clear();
					}
				}
			} else if (lastCardStyle == CardStyle.MultiSingle) {
				cards.addAll(findMultiSingleCard(myCards, ov, lastRets[0].size(), focuReturn));
			} else if (lastCardStyle == CardStyle.Double) {
				cards.addAll(findDoubleCard(myCards, ov, focuReturn));
				if (!cards.isEmpty()) {
					if (!checkWinRateAndfocusReturn(player, lastPlayer, cards,
							focuReturn, CardMgr.getRealValue(cards.get(0)), ov)) {
						cards.clear();
					}
				}
			} else if (lastCardStyle == CardStyle.MultiDouble) {
				cards.addAll(findMultiDoubleCard(myCards, ov,
						lastRets[0].size() * 2, focuReturn));
			} else if (lastCardStyle == CardStyle.Triple) {
				ov = CardMgr.getRealValue(lastRets[2].get(0));
				cards.addAll(findTribleCard(myCards, ov, focuReturn));
				if (!cards.isEmpty()) {
					if (!checkWinRateAndfocusReturn(player, lastPlayer, cards,
							focuReturn, CardMgr.getRealValue(cards.get(0)), ov)) {
						cards.clear();
					}
				}
			} else if (lastCardStyle == CardStyle.TripleAndOne) {
				ov = CardMgr.getRealValue(lastRets[2].get(0));
				cards.addAll(findTribleOneCard(myCards, ov, focuReturn));
				if (!cards.isEmpty()) {
					if (!checkWinRateAndfocusReturn(player, lastPlayer, cards,
							focuReturn, CardMgr.getRealValue(cards.get(0)), ov)) {
						cards.clear();
					}
				}
			} else if (lastCardStyle == CardStyle.TripleAndTwo) {
				ov = CardMgr.getRealValue(lastRets[2].get(0));
				cards.addAll(findTribleTwoCard(myCards, ov, focuReturn));
				if (!cards.isEmpty()) {
					if (!checkWinRateAndfocusReturn(player, lastPlayer, cards,
							focuReturn, CardMgr.getRealValue(cards.get(0)), ov)) {
						cards.clear();
					}
				}
			} else if (lastCardStyle == CardStyle.MultiTriple
					|| lastCardStyle == CardStyle.MultiTripleSwingSingle
					|| lastCardStyle == CardStyle.MultiTripleSwingDouble) {

				ov = CardMgr.getRealValue(lastRets[2].get(0));
				int n = lastRets[2].size();
				cards.addAll(findMultiTribleCard(myCards, ov, n * 3, focuReturn));
				if (!cards.isEmpty()) {
					// The run's kickers are picked after the run, from cards outside it, and any
					// missing kicker clears the whole play.
					if (lastCardStyle == CardStyle.MultiTripleSwingSingle) {
						List<Card> clist = new ArrayList<Card>(myCards);
						clist.removeAll(cards);
						for (int i = 0; i < n; i++) {
							Card card = findSingleCard(clist, 0, true);
							if (card != null) {
								cards.add(card);
								clist.remove(card);
							} else {
								cards.clear();
								break;
							}
						}
					} else if (lastCardStyle == CardStyle.MultiTripleSwingDouble) {
						List<Card> clist = new ArrayList<Card>(myCards);
						clist.removeAll(cards);
						for (int i = 0; i < n; i++) {
							List<Card> cs = findDoubleCard(clist, 0, true);
							if (!cs.isEmpty()) {
								cards.addAll(cs);
								clist.removeAll(cs);
							} else {
								cards.clear();
								break;
							}
						}
					}
				}
				if (!cards.isEmpty()) {
					if (!checkWinRateAndfocusReturn(player, lastPlayer, cards,
							focuReturn, CardMgr.getRealValue(cards.get(0)), ov)) {
						cards.clear();
					}
				}					
			} else if (lastCardStyle == CardStyle.Bomb
					|| (lastCardStyle == CardStyle.FourAndTwo && player.cards.size() != 6)) {
				// This branch handles a bomb, or a FourAndTwo when the hand is not exactly six
				// cards. A bomb is only played with focuReturn or when checkWillWinRate returns 9,
				// the only value above 7 it gives. cards is still empty here, so nothing is
				// excluded from the score.
				boolean out = focuReturn;
				if (!out) {
					if (checkWillWinRate(player.cards, cards) > 7) {
						out = true;
					}
				}
				if (out) {
					ov = CardMgr.getRealValue(lastRets[3].get(0));
					cards.addAll(findBombCard(player.cards, ov, focuReturn));
				}
			} else if (lastCardStyle == CardStyle.FourAndTwo) {
				// With exactly six cards that contain a FourAndTwo group, the whole hand answers a
				// FourAndTwo.
				if (player.cards.size() == 6) {
					List<UserCardStyle> allUcs = mgr.countUserCardStyle(player.cards);
					if (findUserCardStyle(allUcs, lastCardStyle).size() > 0) {
						if (player.cards.size() == 6) {
							cards.addAll(player.cards);
						}
					}
				}
			}
			
			// No play was found. With focuReturn, a bomb of any value is tried when lastPlayer has
			// fewer than two cards or the hand scores 7 or 9, except against Bomb or DoubleKing.
			// Without it, a bomb is tried only when fewer than two ordinary groups remain, and it
			// must beat ov when the last play was a bomb or DoubleKing.
			if (cards.isEmpty()) {
				if (focuReturn) {
					int winRate = checkWillWinRate(myCards, null);
					if ((lastPlayer.cards.size() < 2 || winRate > 5) ) {
						if (lastCardStyle != CardStyle.Bomb && lastCardStyle != CardStyle.DoubleKing) {
							cards.addAll(findBombCard(player.cards, 0, focuReturn));
						}
					}
				} else {
					if ((mgr.countUserCardStyle(myCards).size() < 2)) {
						cards.addAll(findBombCard(player.cards, lastCardStyle==CardStyle.Bomb||lastCardStyle==CardStyle.DoubleKing?ov:0, focuReturn));
					}
				}
			}
		}
		
		if (!cards.isEmpty() ) {
			//如果是下家一张的子，判断出牌，不能出小于2的单张，对子，
			if (player.next.lord != player.lord) {
				// Applies when the next player is an opponent with fewer than three cards or a
				// score above 6 (that is, 7 or 9). A single then becomes the last card of rets[0]
				// from the bomb-free hand. When the next player holds exactly two cards and the
				// pair's value is below Card.SMALL_KING, a pair is rebuilt from the last card of
				// rets[1] and its match in rets[0].
				int winRate = checkWillWinRate(player.next.cards, null);
				if (player.next.cards.size() < 3 || winRate > 6) {
					List<Card>[] rets = CardMgr.arrangeCard(myCards);
					if (cards.size() == 1) {
						cards.set(0, rets[0].get(rets[0].size()-1));
					} else if (cards.size() == 2 && player.next.cards.size() == 2) {
						if (cards.get(0).getValue() < Card.SMALL_KING && rets[1].size() > 1) {
							cards.clear();
							cards.add(rets[1].get(rets[1].size()-1));
							cards.add(CardMgr.findCard(rets[0], cards.get(0)));
						}
					}
				}
			}
			//队友出了大牌时不压
			if (lastPlayer != null && player != lastPlayer && player.lord == lastPlayer.lord) {
				// A partner's play of fewer than three cards worth more than 13 is not covered,
				// unless this play would leave the hand scoring 6 or more, which means 7 or 9.
				if (lastPlayer.lastCards.size() < 3) {
					int v = CardMgr.getRealValue(lastPlayer.lastCards.get(0));
					if (v > 13) {
						int winRate = checkWillWinRate(player.cards, cards);
						if (winRate < 6) {
							cards.clear();
						}
					}
				}
			}
		}
		// Logs the final choice; an empty list means the player passes.
		printCards(cards);
		return cards;
	}
}
