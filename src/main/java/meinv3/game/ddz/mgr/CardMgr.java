/*
 * Enumerates, classifies, deals and plays three-player hands of a 54-card deck. Deals come from
 * one of three dealers over the shared ImgMgr.cards array, each leaving 17 cards per player and
 * returning three bottom cards. Play analysis rests on arrangeCard, which sorts a hand and splits
 * it into four layers by copy count; countUserCardStyle builds candidate plays from those layers,
 * and getCardStyle decides what a single chosen play is. commitCard records the chosen play's
 * style and layers in the shared GameView and G state, then posts a delayed step that hands the
 * turn to the next player. Offline, that step calls commitCard again for computer players, so
 * turns chain through the handler.
 */
package meinv3.game.ddz.mgr;

import mivedor.game.ddzdd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import meinv3.game.ddz.logic.CardStyle;
import meinv3.game.ddz.logic.UserCardStyle;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;
import meinv3.game.ddz.view.GameView;

public class CardMgr {
    /**
     * Static, so each new CardMgr replaces the view for every instance; one must be built before
     * cleanCards or commitCard run.
     */
    private static GameView gv;

    public CardMgr(GameView gameView) {
        gv = gameView;
    }

    /**
     * True when cs holds a card of the same value, with the two kings counted as equal.
     */
    private static boolean containCard(List<Card> cs, Card card) {
        return findCard(cs, card) != null;
    }

    /**
     * Returns the first card of cs matching card's value, or null; a big king and a small king
     * match each other.
     */
    public static Card findCard(List<Card> cs, Card card) {
        Card retCard = null;
        for (Card c : cs) {
            if (c.getValue() == card.getValue() || (c.getValue() == Card.BIG_KING && card.getValue() == Card.SMALL_KING)
                    || (c.getValue() == Card.SMALL_KING && card.getValue() == Card.BIG_KING)) {
                retCard = c;
                break;
            }
        }
        return retCard;
    }

    public void sortCards(List<Card> cs) {
        Collections.sort(cs, new CardComparator());
    }

    /**
     * Sorts cs in place, so the caller's list is reordered too.
     */
    public static List<Card>[] arrangeCard(List<Card> cs) {
        Collections.sort(cs, new CardComparator());
        // Layer k gets one card of every value that has at least k+1 copies, so rets[1].size()
        // counts pairs and rets[3].size() counts bombs. As findCard pairs the kings, both kings
        // form a pair: one in rets[0], one in rets[1].
        List<Card>[] rets = new ArrayList[]{new ArrayList<Card>(), new ArrayList<Card>(), new ArrayList<Card>(), new ArrayList<Card>()};
        // Cards arrive sorted, so each layer is also sorted by real value; any copy beyond a
        // fourth goes into no layer.
        for (Card c : cs) {
            if (!containCard(rets[0], c)) {
                rets[0].add(c);
                continue;
            }

            if (!containCard(rets[1], c)) {
                rets[1].add(c);
                continue;
            }

            if (!containCard(rets[2], c)) {
                rets[2].add(c);
                continue;
            }

            if (!containCard(rets[3], c)) {
                rets[3].add(c);
            }
        }
        return rets;
    }

    /**
     * Raw values 1 and 2 become Card.ONE and Card.TWO, so sorting and run checks rank those two
     * cards by the constants instead of the raw 1 and 2.
     */
    public static int getRealValue(Card c) {
        int value = c.getValue();
        if (value == 1) {
            value = Card.ONE;
        } else if (value == 2) {
            value = Card.TWO;
        }
        return value;
    }

    /**
     * Returns every candidate play the hand could make, combinations first and then singles. The
     * kickers of the with-one, with-two and swing styles are not in their card lists; only the
     * core cards are.
     */
    public List<UserCardStyle> countUserCardStyle(List<Card> cs) {
        List<UserCardStyle> ucslist = new ArrayList<UserCardStyle>();
        // A one-card hand gives only its Single, which later empties slist, so no extra single is
        // appended.
        if (cs.size() == 1) {
            ucslist.add(new UserCardStyle(CardStyle.Single, new ArrayList<Card>(cs)));
        } else if (cs.size() == 2) {
            int one = cs.get(0).getValue(), two = cs.get(1).getValue();
            if (one == two) {
                ucslist.add(new UserCardStyle(CardStyle.Double, new ArrayList<Card>(cs)));
            }
            // A pair and a king pair are tested separately, so both can be added for the same two
            // cards.
            if (one + two == 33) {
                ucslist.add(new UserCardStyle(CardStyle.DoubleKing, new ArrayList<Card>(cs)));
            }
        } else {
            List<Card>[] rets = arrangeCard(cs);
            // Straights need at least five distinct values.
            if (rets[0].size() >= 5) {
                List<Card> sl = new ArrayList<Card>();
                sl.add(rets[0].get(0));
                for (int i = 1; i < rets[0].size(); i++) {
                    int v = getRealValue(rets[0].get(i));
                    // A run grows while each real value is one above the last and below Card.TWO.
                    // Example: 3,4,5,6,7,9 closes the run 3..7 at 9 (five cards, kept), then
                    // restarts at 9.
                    if (v < Card.TWO && v - getRealValue(rets[0].get(i - 1)) == 1) {
                        sl.add(rets[0].get(i));
                    } else {
                        // Only maximal runs are recorded; shorter runs inside a long straight are
                        // not listed separately.
                        if (sl.size() > 4) {
                            ucslist.add(new UserCardStyle(CardStyle.MultiSingle, new ArrayList<Card>(sl)));
                        }
                        sl.clear();
                        sl.add(rets[0].get(i));
                    }
                }
                if (sl.size() > 4) {
                    ucslist.add(new UserCardStyle(CardStyle.MultiSingle, new ArrayList<Card>(sl)));
                }
            }
            // Every pair is added on its own, and consecutive pairs also gather into a chain.
            if (rets[1].size() > 0) {
                List<Card> sl = new ArrayList<Card>();
                for (int i = 0; i < rets[1].size(); i++) {
                    Card card = rets[1].get(i);
                    int v = getRealValue(card);
                    List<Card> dl = new ArrayList<Card>();
                    dl.add(card);
                    // Both kings lie in the same layers, so the king in rets[0] is fetched through
                    // a probe card carrying the other king's value.
                    if (card.getValue() == Card.BIG_KING) {
                        dl.add(findCard(rets[0], new Card(Card.SMALL_KING, null, 1)));
                    } else if (card.getValue() == Card.SMALL_KING) {
                        dl.add(findCard(rets[0], new Card(Card.BIG_KING, null, 2)));
                    } else {
                        dl.add(findCard(rets[0], card));
                    }

                    ucslist.add(new UserCardStyle((card.getValue() == Card.BIG_KING || card.getValue() == Card.SMALL_KING) ?
                            CardStyle.DoubleKing : CardStyle.Double, new ArrayList<Card>(dl)));
                    if (i > 0) {
                        if (v < Card.TWO && v - getRealValue(rets[1].get(i - 1)) == 1) {
                            sl.addAll(dl);
                        } else {
                            // More than five cards means at least three consecutive pairs.
                            if (sl.size() > 5) {
                                ucslist.add(new UserCardStyle(CardStyle.MultiDouble, new ArrayList<Card>(sl)));
                            }
                            sl.clear();
                            sl.addAll(dl);
                        }
                    } else {
                        sl.addAll(dl);
                    }
                }
                if (sl.size() > 5) {
                    ucslist.add(new UserCardStyle(CardStyle.MultiDouble, new ArrayList<Card>(sl)));
                }
            }
            // Triples are added with kicker variants whenever rets[0] or rets[1] holds another
            // value.
            if (rets[2].size() > 0) {
                List<Card> sl = new ArrayList<Card>();
                for (int i = 0; i < rets[2].size(); i++) {
                    Card card = rets[2].get(i);
                    int v = getRealValue(card);
                    List<Card> dl = new ArrayList<Card>();
                    dl.add(card);
                    dl.add(findCard(rets[0], card));
                    dl.add(findCard(rets[1], card));
                    ucslist.add(new UserCardStyle(CardStyle.Triple, new ArrayList<Card>(dl)));
                    // rets[0] includes the triple's own value, so more than one entry means at
                    // least one other value is left to attach as a kicker.
                    if (rets[0].size() > 1) {
                        ucslist.add(new UserCardStyle(CardStyle.TripleAndOne, new ArrayList<Card>(dl)));
                    }
                    if (rets[1].size() > 1) {
                        ucslist.add(new UserCardStyle(CardStyle.TripleAndTwo, new ArrayList<Card>(dl)));
                    }
                    if (i > 0) {
                        if (v < Card.TWO && v - getRealValue(rets[2].get(i - 1)) == 1) {
                            sl.addAll(dl);
                            // Unlike straights and chains, a plane is added at each step. For
                            // triples 5,6,7 this gives the plane 5..6 at 6 and then 5..7 at 7.
                            if (sl.size() > 5) {
                                int n = sl.size() / 3;
                                ucslist.add(new UserCardStyle(CardStyle.MultiTriple, new ArrayList<Card>(sl)));
                                // n is the number of triples in the plane; a swing variant is
                                // offered only when n other values remain in the single or pair
                                // layer.
                                if (rets[0].size() - n >= n) {
                                    ucslist.add(new UserCardStyle(CardStyle.MultiTripleSwingSingle, new ArrayList<Card>(sl)));
                                }
                                if (rets[1].size() - n >= n) {
                                    ucslist.add(new UserCardStyle(CardStyle.MultiTripleSwingDouble, new ArrayList<Card>(sl)));
                                }
                            }
                        } else {
                            sl.clear();
                            sl.addAll(dl);
                        }
                    } else {
                        sl.addAll(dl);
                    }
                }
            }
            // Each four-of-a-kind is a Bomb; with more than five cards in hand it is also offered
            // as four with two.
            if (rets[3].size() > 0) {
                for (int i = 0; i < rets[3].size(); i++) {
                    Card card = rets[3].get(i);
                    List<Card> dl = new ArrayList<Card>();
                    dl.add(card);
                    dl.add(findCard(rets[0], card));
                    dl.add(findCard(rets[1], card));
                    dl.add(findCard(rets[2], card));
                    ucslist.add(new UserCardStyle(CardStyle.Bomb, new ArrayList<Card>(dl)));
                    if (cs.size() > 5) {
                        ucslist.add(new UserCardStyle(CardStyle.FourAndTwo, new ArrayList<Card>(dl)));
                    }
                }
            }
        }

        //计算Single
        List<Card> slist = new ArrayList<Card>(cs), dblist = new ArrayList<Card>(cs);
        // Straight cards are gathered so that values left alone once straights are removed can be
        // offered as singles.
        List<Card> multiSingles = new ArrayList<Card>();
        // slist loses the cards of every combination except pairs and triples whose first card has
        // a real value above 13; those stay available as singles.
        for (UserCardStyle ucs : ucslist) {
            int ov = getRealValue(ucs.getCrads().get(0));
            if (ucs.getStyle() == CardStyle.MultiSingle) {
                multiSingles.addAll(ucs.getCrads());
            }

            // Low pairs are also copied into dblist, which already holds every card of cs, so it
            // has duplicates that the contains checks below skip.
            if (ucs.getStyle() == CardStyle.Double) {
                if (ov > 13) {
                    continue;
                } else {
                    dblist.addAll(ucs.getCrads());
                }
            } else if (ucs.getStyle() == CardStyle.Triple || ucs.getStyle() == CardStyle.TripleAndOne
                    || ucs.getStyle() == CardStyle.TripleAndTwo) {
                if (ov > 13) {
                    continue;
                }
            }
            slist.removeAll(ucs.getCrads());
        }

        // Among the cards outside straights, the ones whose value appears once are added back to
        // slist.
        if (!multiSingles.isEmpty()) {
            List<Card> clist = new ArrayList<Card>(cs);
            clist.removeAll(multiSingles);
            List<Card>[] rets = arrangeCard(clist);
            if (rets.length > 0 && !rets[0].isEmpty()) {
                // rets[0] holds one card per value; removing the value of each rets[1] card leaves
                // the values with exactly one copy.
                clist = rets[0];
                if (rets.length > 1 && !rets[1].isEmpty()) {
                    for (Card c : rets[1]) {
                        clist.remove(findCard(clist, c));
                    }
                }
            }
            for (Card c : clist) {
                if (!slist.contains(c)) {
                    slist.add(c);
                }
            }
        }

        // If slist is empty, no Single entries are added at all, which also covers an empty hand.
        if (slist.size() > 0) {
            sortCards(slist);
            // The sorted leftovers come first, then every other card of cs, so each card ends up
            // offered as a Single.
            for (Card c : dblist) {
                if (!slist.contains(c)) {
                    slist.add(c);
                }
            }
            for (Card c : slist) {
                List<Card> dl = new ArrayList<Card>();
                dl.add(c);
                ucslist.add(new UserCardStyle(CardStyle.Single, new ArrayList<Card>(dl)));
            }
            return ucslist;
        }

        return ucslist;
    }

    /**
     * Returns the style of one proposed play, or null when the cards form no known style.
     */
    public static CardStyle getCardStyle(List<Card> cs) {
        CardStyle style = null;
        if (cs.size() == 1) {
            style = CardStyle.Single;
        } else if (cs.size() == 2) {
            int one = cs.get(0).getValue(), two = cs.get(1).getValue();
            if (one == two) {
                style = CardStyle.Double;
            } else if (one + two == 33) {
                style = CardStyle.DoubleKing;
            }
        } else {
            List<Card>[] rets = arrangeCard(cs);
            // A straight needs all values distinct, at least five cards, a first real value below
            // 11, a last below Card.TWO, and no gaps.
            if (rets[0].size() >= 5 && rets[0].size() == cs.size()) {
                int begin = getRealValue(rets[0].get(0));
                int end = getRealValue(rets[0].get(rets[0].size() - 1));
                if (!(begin >= 11 || end >= Card.TWO || end - begin != cs.size() - 1)) {
                    style = CardStyle.MultiSingle;
                }
            } else if (rets[3].size() > 0 && (cs.size() == 6 || cs.size() == 4)) { //四带二
                // With six cards, three distinct values means two separate kickers, and two pair
                // entries means the kicker is a pair.
                if ((rets[0].size() == 3 || rets[1].size() == 2) && rets[2].size() == 1) {
                    style = CardStyle.FourAndTwo;
                } else if (rets[0].size() == 1) { //炸弹
                    style = CardStyle.Bomb;
                }
            } else if (rets[2].size() > 0) { //三张
                // Four-of-a-kind hands of four or six cards were taken above, so three to five
                // cards here are a triple with optional kickers.
                if (cs.size() == 3) {
                    style = CardStyle.Triple;
                } else if (cs.size() == 4) {
                    style = CardStyle.TripleAndOne;
                } else if (cs.size() == 5 && rets[0].size() == 2 && rets[1].size() == 2) {
                    style = CardStyle.TripleAndTwo;
                } else if (rets[2].size() > 1) { //飞机
                    int begin = getRealValue(rets[2].get(0));
                    int end = getRealValue(rets[2].get(rets[2].size() - 1));
                    int n = rets[2].size();
                    if (end >= Card.TWO || end - begin != n - 1) {
                        return style;
                    }
                    // Example: 555666+3+4 has n=2 and eight cards, 8%3 is not 0, and 8-6 equals n,
                    // so it is a plane with singles.
                    if (cs.size() / 3 == n && cs.size() % 3 == 0) {
                        style = CardStyle.MultiTriple;
                    } else if (cs.size() - n * 3 == n) {
                        style = CardStyle.MultiTripleSwingSingle;
                    } else if (cs.size() - n * 3 == n * 2 && rets[0].size() == rets[1].size() && rets[1].size() == n * 2) {
                        style = CardStyle.MultiTripleSwingDouble;
                    }
                }
            } else if (rets[1].size() > 2 && rets[1].size() == rets[0].size()) { //连对
                int begin = getRealValue(rets[1].get(0));
                int end = getRealValue(rets[1].get(rets[1].size() - 1));
                if (!(end >= Card.TWO || end - begin != rets[1].size() - 1)) {
                    style = CardStyle.MultiDouble;
                }
            }
        }

        return style;
    }

    //随机发牌
    public List<Card> distributeCard(List<Player> players) {
        for (Player p : players) {
            p.cleanCard();
        }
        // Deals round-robin from the shuffled list: player 0 gets indices 0,3,6…48, and indices 51
        // to 53 form the bottom.
        List<Card> cards = cleanCards();
        for (int i = 0; i < 17; i++) {
            players.get(0).cards.add(cards.get(i * 3));
            players.get(1).cards.add(cards.get(i * 3 + 1));
            players.get(2).cards.add(cards.get(i * 3 + 2));
        }
        for (Player p : players) {
            sortCards(p.cards);
        }
        // Needs at least three players and a 54-card deck.
        List<Card> bottom = new ArrayList<Card>();
        bottom.add(cards.get(51));
        bottom.add(cards.get(52));
        bottom.add(cards.get(53));
        sortCards(bottom);
        return bottom;
    }

    /**
     * Returns a new list in deck order or shuffled; ImgMgr.cards itself is not reordered.
     */
    public List<Card> cleanCards() {
        if (ImgMgr.cards == null) {
            ImgMgr.cards = new Card[54];
        }
        List<Card> cs = new ArrayList<Card>(Arrays.asList(ImgMgr.cards));
        // testCard 1 gives one unshuffled deal and is then reset, so the next deal is shuffled
        // again.
        if (gv.testCard == 1) {
            gv.testCard = 0;
        } else {
            int a, b;
            Card c;
            // 100 swaps of two random positions; a and b may be equal, which leaves the list as it
            // was.
            for (int i = 0; i < 100; i++) {
                a = (int) (Math.random() * ImgMgr.cards.length);
                b = (int) (Math.random() * ImgMgr.cards.length);
                c = cs.get(a);
                cs.set(a, cs.get(b));
                cs.set(b, c);
            }
        }
        return cs;
    }

    //发指定的牌
    public List<Card> distributeCard2(List<Player> players) {
        // Deals the deck in fixed blocks: indices 0 to 16, 17 to 33 and 34 to 50, with 51 to 53 as
        // the bottom.
        for (Player p : players) {
            p.cleanCard();
        }
        for (int i = 0; i < 17; i++) {
            players.get(0).cards.add(ImgMgr.cards[i]);
        }
        for (int i = 17; i < 34; i++) {
            players.get(1).cards.add(ImgMgr.cards[i]);
        }
        for (int i = 34; i < 51; i++) {
            players.get(2).cards.add(ImgMgr.cards[i]);
        }
        for (Player p : players) {
            sortCards(p.cards);
        }
        List<Card> bottom = new ArrayList<Card>();
        bottom.add(ImgMgr.cards[51]);
        bottom.add(ImgMgr.cards[52]);
        bottom.add(ImgMgr.cards[53]);
        sortCards(bottom);
        return bottom;
    }

    //先轮流给玩家发随机的炸弹，其余的牌洗牌后补齐
    public List<Card> distributeCard3(List<Player> players) {
        // Hands out random blocks as bombs in turn, then fills every hand to 17 from the shuffled
        // rest.
        for (Player p : players) {
            p.cleanCard();
        }
        List<Card> cs = new ArrayList<Card>(Arrays.asList(ImgMgr.cards));
        List<Card> bottom = new ArrayList<Card>();
        // ran lies in 1..13, so the block at indices 0 to 3 is never chosen as a bomb.
        int ran = (int) (Math.random() * 13) + 1;
        List<Card> removeList = new ArrayList<Card>();
        List<Integer> temp = new ArrayList<Integer>();
        int begingNO = (int) (Math.random() * 3);
        // Twelve draws; a repeated value adds nothing, but begingNO still advances, so the turn
        // rotation carries on. A player gets at most four draws, so at most 16 cards.
        for (int i = 0; i < 12; i++) {
            if (!temp.contains(ran)) { //生成不重复的随机数
                temp.add(ran);
                // Values 1 to 12 take the block ran*4 to ran*4+3; 13 takes the last two cards,
                // indices 52 and 53.
                if (ran != 13) {//不生成王
                    for (int j = ran * 4; j < ran * 4 + 4; j++) {
                        players.get(begingNO % 3).cards.add(ImgMgr.cards[j]);
                        removeList.add(ImgMgr.cards[j]);
                    }
                } else if (ran == 13) {//王岂可浪费？
                    players.get(begingNO % 3).cards.add(ImgMgr.cards[52]);
                    players.get(begingNO % 3).cards.add(ImgMgr.cards[53]);
                    removeList.add(ImgMgr.cards[53]);
                    removeList.add(ImgMgr.cards[52]);
                }
            }
            begingNO++;
            ran = (int) (Math.random() * 13) + 1;//重新生成
        }
        // Removal relies on Card equality to take out each dealt card.
        cs.removeAll(removeList);//移除炸弹
        Card c;
        int a, b;
        for (int i = 0; i < 100; i++) {
            a = (int) (Math.random() * cs.size());
            b = (int) (Math.random() * cs.size());
            c = cs.get(a);
            cs.set(a, cs.get(b));
            cs.set(b, c);
        }

        // The fill uses 51 minus removed cards from the front of cs, which holds 54 minus removed,
        // so exactly the last three remain for the bottom.
        int j = 0;
        for (int i = 0; i < 3; i++) {
            while (players.get(i).cards.size() < 17 && j < cs.size()) {
                players.get(i).cards.add(cs.get(j++));
            }
        }
        bottom.add(cs.get(cs.size() - 1));
        bottom.add(cs.get(cs.size() - 2));
        bottom.add(cs.get(cs.size() - 3));
        sortCards(bottom);
        for (Player p : players) {
            sortCards(p.cards);
        }
        return bottom;
    }

    /**
     * Offline only, the AI picks a play against the last play's player, style and layers and
     * appends it to willCards under its lock.
     */
    public void getPlayerCard(Player player, List<Card> curCard) {
        if (!gv.netMode) {  //如果不是联网，本机提供智能提示牌，
            List<Card> list = gv.playerAI.getBestCard(player, G.lastPlayer, gv.lastCardStyle, gv.lastRets);
            synchronized (player.willCards) {
                player.willCards.addAll(list);
            }
        }
    }

    public void commitCard(final Player player) {
        // Once the game has ended, no play is made and no next turn is scheduled.
        if (G.status == G.STATUS_END) {
            return;
        }
        ImgMgr.stopClock();
        gv.tipNum = 0;
        // Offline computer players get their play from the AI; the local player's willCards were
        // already filled through the buttons.
        if (player != G.me) {	//不是本人出牌走智能
            if (!gv.netMode) {
                getPlayerCard(player, null);
            }
        } else {
            BtnMgr.resetHandleBtns();
        }
        // Online, the local player's play goes out as the index list of its cards.
        if (gv.netMode && player == G.me) {
            List<Integer> indexs = new ArrayList<Integer>();
            for (Card c : player.willCards) {
                indexs.add(c.getIndex());
            }
            OnlineMgr.sendCmd("card", J.toJson(indexs), player.id, null);
        }
        if (!player.willCards.isEmpty()) {
            if (player.lord) {
                gv.lordCount++;
            }
            // The style and layers saved here are what the next player's tip and AI must beat.
            gv.lastCardStyle = getCardStyle(player.willCards);
            gv.lastRets = arrangeCard(player.willCards);
            MusicService.cur = player;
            MusicService.style = gv.lastCardStyle;
            MusicService.playCardSound();
            MusicService.lastPlayer = player; //将要出牌的玩家
            MusicService.lastStyle = gv.lastCardStyle;//将要出的牌型
            G.lastPlayer = player;
            // A bomb or king pair multiplies the score by G.multiple and flags its animation,
            // which also lengthens the delay before the next turn.
            if (isBomb(gv.lastCardStyle)) {
                if (ImgMgr.needAnim) {
                    ImgMgr.bombed = true;
                }
                gv.scoreMultiple *= G.multiple;
            }
            if (isPlane(gv.lastCardStyle) && ImgMgr.needAnim) {
                ImgMgr.planed = true;
            }
            player.commitCards();
            if (player.cards.isEmpty()) {
                // A lord's win is a spring when both other players still hold 17 cards; a farmer's
                // win is one unless the lord played more than once.
                boolean spring = true;
                if (player.lord) {
                    for (Player p : gv.players) {
                        if (p != player && p.cards.size() < 17) {
                            spring = false;
                        }
                    }
                } else if (gv.lordCount > 1) {
                    spring = false;
                }
                if (spring) {
                    gv.scoreMultiple *= G.multiple;
                }
                gv.showWinner(player);
                return;
            } else {

                // The first bomb of a game that is not over switches status and music to the
                // exciting mode, only once.
                if (isBomb(gv.lastCardStyle) && G.status != G.STATUS_END && !MusicService.exciting) {
                    G.status = G.STATUS_EXCITING;
                    G.startMusicService(2, (byte) 0);
                    MusicService.exciting = true;
                }
            }

        } else {
            // An empty willCards is a pass: one of four sounds from Card.BU_YAO1 upward plays, and
            // a pass message is shown.
            MusicService.playSound(player.sex,
                    (int) (Math.random() * 4) + Card.BU_YAO1);
            MsgMgr.append(player, R.string.bu_yao);

        }

        // The turn passes only while the game is running, so a game that ends during the delay
        // stops the chain.
        gv.handler.postDelayed(new Runnable() {
            public void run() {
                if (G.status == G.STATUS_BEGIN || G.status == G.STATUS_EXCITING) {
                    if (G.curPlayer != null) {
                        // The turn follows player.next, not the current G.curPlayer.
                        G.curPlayer = player.next;
                        ImgMgr.beginClock();
                        // The new player's last shown cards are cleared as their turn starts.
                        synchronized (G.curPlayer.lastCards) {
                            G.curPlayer.lastCards.clear();
                        }
                        // For the local player a fresh tip is computed from index 0; an empty tip
                        // means nothing can beat the last play.
                        if (G.curPlayer == G.me) {
                            gv.tipNum = 0;
                            gv.tipCards = gv.playerAI.getTipCard(G.me,
                                    G.lastPlayer, gv.lastCardStyle,
                                    gv.lastRets, gv.tipNum);
                            if (gv.tipCards.isEmpty()) {
                                G.toast(R.string.no_cards);
                            }
                            BtnMgr.showHandleBtns();
                        } else {
                            // Offline, the next computer player plays from this posted step, so
                            // turns run through the handler instead of deep recursion.
                            if (!gv.netMode) {
                                commitCard(G.curPlayer);
                            }
                        }
                    }
                }
            }
        }, !ImgMgr.planed && !ImgMgr.bombed ? G.PLAYER_STEP_TIME : 1500);
    }

    public boolean isBomb(CardStyle style) {
        return style == CardStyle.Bomb || style == CardStyle.DoubleKing;
    }

    //是否为飞机
    public static boolean isPlane(CardStyle style) {
        // Any of the three plane styles counts, with or without kickers.
        return style == CardStyle.MultiTriple
                || style == CardStyle.MultiTripleSwingSingle
                || style == CardStyle.MultiTripleSwingDouble;
    }

    /**
     * Orders by real value, then by color, so cards of equal value keep a fixed order.
     */
    private static class CardComparator implements Comparator<Card> {
        public int compare(Card o1, Card o2) {
            int v1 = getRealValue(o1);
            int v2 = getRealValue(o2);
            int v = v1 - v2;
            if (v == 0) {
                v = o1.getColor() - o2.getColor();
            }
            return v;
        }
    }
}
