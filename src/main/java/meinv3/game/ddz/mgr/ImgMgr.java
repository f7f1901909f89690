/*
 * Loads, slices and caches the card-table bitmaps as static state, and draws each frame's hand,
 * played cards, bottom cards, player panels, turn clock and bomb and plane animations onto a
 * caller-supplied Canvas. initImgs must run after the card sizes are set and before any draw or
 * getMiniCard call, since they read the cards, miniCards and backCard arrays it fills.
 * drawMyHandCards sets cardBeginY, which drawMyLastCards then reads, so it has to be called first
 * in a frame. The clock is driven by beginClock and stopClock plus per-frame drawing; the
 * animations start when planed or bombed is set and clear those flags when finished.
 */
package meinv3.game.ddz.mgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import mivedor.game.ddzdd.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import meinv3.game.ddz.Game;
import meinv3.game.ddz.model.Anim;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.view.GameView;

public class ImgMgr {
	public static int cardBeginX, cardBeginY;
	public static int cardWidth, cardHeight,pokerWidth,pokerHeight;
	public static int miniCardWidth, miniCardHeight,miniPokerWidth,miniPokerHeight;
	public static Bitmap miniCard;

	/**
	 * Clock countdown in whole seconds; drawColock lowers it by one for each elapsed second and
	 * stops it at 0.
	 */
	public static byte time = G.CLOCK_STAY_TIME;
	public static boolean beginClock;
	private static long beginTime;

	/**
	 * Index layout is rank-major: value v and color c sit at (v-1)*4 + c-1, with 52 the small king
	 * and 53 the big king.
	 */
	public static Card[] cards, miniCards;
	public static Bitmap pkdImg, myxpImg, zkdImg, pxkdImg, zskdImg;
	/**
	 * Dealing-animation positions: currentX slides left each frame toward cardBeginX, and no card
	 * is drawn past maxX.
	 */
	public static int maxX, currentX;
	public static boolean cleanCards = true;
	public static boolean startSound = true;
	public static boolean bombed;// 动画是否开始
	
	public static boolean needAnim;
	public static boolean kuaidian;
	
	public static Bitmap backCard,bossImg,clock, gameBg, miniBackCard;
	public static boolean planed;// 飞机动画

	private static Anim plane, bomb;
	private static Bitmap planeImg;// 动画
	private static Bitmap[] bombImgs;
	private static Bitmap x2;
	private static int planeX;

	/**
	 * Card sheets are 13 columns by 5 rows, so the sheet size is derived from the single-card
	 * size, which must already be set. Each image is built only while null, so repeat calls reuse
	 * the bitmaps.
	 */
	public static void initImgs() {
		pokerWidth = cardWidth * 13;
		pokerHeight = cardHeight * 5;
		miniPokerWidth = miniCardWidth * 13;
		miniPokerHeight = miniCardHeight * 5;
		
		if (clock == null) {
			clock = getBitmap(R.drawable.clock, cardWidth, cardWidth);
		}
		if (gameBg == null) {
			gameBg = getBitmap(mivedor.game.ddzdd.R.drawable.bg, G.winWidth, G.winHeight);
		}

		if (cards == null) {
			int tempCW = cardWidth, tempCH = cardHeight;
			cards = new Card[54];
			Bitmap pb = getBitmap(R.drawable.poker, pokerWidth, pokerHeight);
	
			Bitmap t;
			for (int i = 0; i < 13; i++) {
				for (int j = 0; j < 4; j++) {
					t = Bitmap.createBitmap(pb, i * tempCW, j * tempCH, tempCW,
							tempCH);
					// Column i gives value i+1 and row j gives color j+1, matching the index
					// formula that getMiniCard also uses.
					Card c = new Card(i * 4 + j, i + 1, t, j + 1);
					cards[i * 4 + j] = c;
				}
			}
			// Row 4 holds the jokers: column 0 is the big king and column 1 the small king.
			t = Bitmap.createBitmap(pb, 0, tempCH * 4, tempCW, tempCH);
			cards[53] = new Card(53, Card.BIG_KING, t, 2);
			t = Bitmap.createBitmap(pb, tempCW, tempCH * 4, tempCW, tempCH);
			cards[52] = new Card(52, Card.SMALL_KING, t, 1);
		}
		
		if (miniCard == null || miniBackCard == null) {
			int tempCW = miniCardWidth, tempCH = miniCardHeight;
			miniCard = getBitmap(R.drawable.poker_mini, miniPokerWidth, miniPokerHeight);
			// The mini sheet keeps the card back at column 2 of row 4, and it doubles as backCard
			// for the opponents' card counters.
			miniBackCard = Bitmap.createBitmap(miniCard, tempCW * 2, tempCH * 4, tempCW, tempCH);
			backCard = miniBackCard;
			miniCards = new Card[54];
	
			Bitmap t;
			for (int i = 0; i < 13; i++) {
				for (int j = 0; j < 4; j++) {
					t = Bitmap.createBitmap(miniCard, i * tempCW, j * tempCH, tempCW,
							tempCH);
					Card c = new Card(i * 4 + j, i + 1, t, j + 1);
					miniCards[i * 4 + j] = c;
				}
			}
			t = Bitmap.createBitmap(miniCard, 0, tempCH * 4, tempCW, tempCH);
			miniCards[53] = new Card(53, Card.BIG_KING, t, 2);
			t = Bitmap.createBitmap(miniCard, tempCW, tempCH * 4, tempCW, tempCH);
			miniCards[52] = new Card(52, Card.SMALL_KING, t, 1);
		}
	}

	/**
	 * Centers a fanned row whose width is (cardNum-1) steps plus one full card inside the window
	 * less both margins. Example: width 800, margin 20, step 30, card 60, 17 cards gives 20 +
	 * (760-480-60)/2 = 130.
	 */
	private static int getCardBeginX(int cardNum) {
		return G.cardMargin + (G.winWidth - 2 * G.cardMargin - (cardNum - 1)
				* G.cardStep - cardWidth) / 2;
	}

	public static void drawMyHandCards(Canvas map, Paint pt) {
		cardBeginX = getCardBeginX(G.me.cards.size());
		cardBeginY = G.winHeight - cardHeight - 10;
		int selectNum = 0;
		// While dealing, the first frame lays out 17 slots, puts currentX and maxX at the last
		// slot and plays the sound once. Each frame then moves currentX left by cardStep/3+16, so
		// the cards fan out from a stack at the right edge.
		if (cleanCards) {
				if (startSound) {
					cardBeginX = getCardBeginX(17);// 17 张空牌
					currentX = cardBeginX + G.cardStep * 16;
					maxX = cardBeginX + G.cardStep * 16;
					MusicService.playSound(Card.CLEAN_CARD);
					startSound = false; 
				}
				currentX -= G.cardStep / 3 + 16;
				// Dealing ends once currentX reaches the row start. Offline, the bidding buttons
				// appear at that point.
				if (currentX <= cardBeginX) {
					currentX = cardBeginX;
					cleanCards = false;
					if (!G.netMode) {
						BtnMgr.showScoreBtns(0);
					}
				}
		
				synchronized (G.me.cards) {
					for (int i = 0; i < G.me.cards.size(); i++) {
						Card card = G.me.cards.get(i);
			
						map.drawBitmap(card.getImg(), currentX + G.cardStep * i > maxX ? maxX
								: currentX + G.cardStep * i, cardBeginY + 10, pt);
					}
				}
		} else { 
			synchronized (G.me.cards) {
				for (int i = 0; i < G.me.cards.size(); i++) {
					Card card = G.me.cards.get(i);
					// Cards chosen for playing are drawn 10 px higher than the rest of the hand.
					boolean out = G.me.willCards.contains(card);
					if (out)
						selectNum++;
					int y = cardBeginY + (out ? 0 : 10);
					map.drawBitmap(card.getImg(), cardBeginX + G.cardStep * i, y, pt);
				}
			}
		}
	}

	public static void drawMyLastCards(Canvas map, Paint pt) {
		// Drawn one card height above the hand row and centered for their own count. This relies
		// on cardBeginY from drawMyHandCards.
		synchronized (G.me.lastCards) {
			if (G.me.lastCards.size() > 0) {
				int mlbx = getCardBeginX(G.me.lastCards.size());
				for (int i = 0; i < G.me.lastCards.size(); i++) {
					map.drawBitmap(G.me.lastCards.get(i).getImg(), G.cardStep * i
							+ mlbx, cardBeginY - cardHeight, pt);
				}
			}
		}
	}

	public static void drawBottomCards(Canvas map, Paint pt, GameView gv) {
		if (gv.bottomCards != null) {
			// Face-down backs show until showBottomCard is set. The labels go to the left of the
			// centered row, and the paint's color, typeface and size are put back afterwards.
			int miniCardBX = (G.winWidth - miniCardWidth * gv.bottomCards.size()) / 2;
			int miniCardY = 5;
			for (int i = 0; i < gv.bottomCards.size(); i++) {
				map.drawBitmap(gv.showBottomCard ? ImgMgr.getMiniCard(gv.bottomCards
						.get(i)) : miniBackCard,
						miniCardWidth * i + miniCardBX, miniCardY, pt);
			}

			int color = pt.getColor();
			pt.setColor(Color.BLACK);
			Typeface tf = pt.getTypeface();
			float size = pt.getTextSize();
			if (gv.bottomScore > 0) {
				pt.setTypeface(G.numType);// 设置字体
				float startX = miniCardBX - G.normalSize * 3 - (size + 10) * 4f;
				int md1 = miniCardY + G.normalSize;
				int md2 = md1 + miniCardY + G.normalSize;
				map.drawText("底分:", startX, md1, pt);
				map.drawText("翻倍:", startX, md2, pt);
				pt.setTextSize(size + 10);
				pt.setColor(G.numColor);
				map.drawText(String.valueOf(gv.bottomScore), 
						startX + G.normalSize * 3, md1 + 2, pt);
				map.drawText(String.valueOf(gv.scoreMultiple), 
						startX + G.normalSize * 3, md2 + 5, pt);
			}
			pt.setTypeface(tf);
			pt.setTextSize(size);
			pt.setColor(color);
		}
	}

	/** 画三个玩家的图像 */
	public static void drawPlayersInfo(Canvas canvas, Paint paint,
			List<Player> list) {
		for (Player p : list) {
			// The lord shows bossImg in place of their icon.
			canvas.drawBitmap(p.lord?bossImg:p.icon, p.x, p.y, paint);
			int y = p.y + p.icon.getHeight() + G.normalSize;
			String str;
			// The local player gets a fresh Paint for the name, title and score line, so the
			// shared paint's state is left untouched.
			if (p == G.me) {
				Paint pt = new Paint();
				pt.setStyle(Paint.Style.FILL);
				pt.setColor(Color.BLACK);
				pt.setTextSize(G.normalSize);
				pt.setAntiAlias(true);
				pt.setTypeface(G.normalType);
				str = p.name + "(" + p.title + ":" + p.score + ")";
				canvas.drawText(str, p.x, y, pt);
			} else {
				paint.setColor(Color.BLACK);
				int y2 = p.y + p.icon.getHeight() + G.normalSize;
				str = p.name;
				canvas.drawText(str, p.x, y2, paint);
				canvas.drawText("(" + p.score + ")", p.x, G.normalSize + y2,
						paint);
				// When the game has ended, each opponent's remaining hand is copied into lastCards
				// so the hand is revealed in place of the last play.
				if (G.status == G.STATUS_END && p.cards.size() > 0) {
					synchronized (p.lastCards) {
						p.lastCards.clear();
						p.lastCards.addAll(p.cards);
					}
				}

				Typeface tf = paint.getTypeface();
				float size = paint.getTextSize();
				int color = paint.getColor();
				// 每行最多显示7张牌
				if (p.lastCards.size() > 0) {
					List<Card> cards = p.lastCards;
					int w = ImgMgr.cardWidth;
					int h = ImgMgr.cardHeight;
					// Ceiling division: 15 cards with 7 per row gives 3 rows. Each row is drawn
					// half a card height below the previous one, so rows overlap.
					int line = (cards.size() + G.MAX_CARD_NUMS - 1) / G.MAX_CARD_NUMS;// 按每行显示7张牌可分为几行
					float dx = 0;
					// The right-hand player's cards are anchored from the right window edge, so
					// their row ends next to the icon. The left player's cards start after the
					// back-card counter.
					if (p == G.me.next) {
						dx = G.winWidth
								- ((line == 1 ? cards.size() : G.MAX_CARD_NUMS) - 1)
								* G.cardStep - w - G.cardMargin
								- p.icon.getWidth() - size;
					} else {
						dx = p.x + backCard.getWidth() + 8 + 2 * size;
					}
					synchronized (cards) {
						for (int i = 0; i < cards.size(); i++) {
							// Equals i / MAX_CARD_NUMS, the row index, while ox is the position
							// within that row.
							int oy = (i + G.MAX_CARD_NUMS) / G.MAX_CARD_NUMS - 1;// 所在行
							int ox = i % G.MAX_CARD_NUMS;// 行中第几张
							canvas.drawBitmap(cards.get(i).getImg(), G.cardStep
									* ox + dx, p.msgY + h / 2 * oy, paint);
						}
					}
				}
				// Because && binds before ||, the counter is always drawn offline, and in network
				// mode only when not loading and not exiting.
				if (G.status != G.STATUS_LOADING && !Game.exitGame || !G.netMode) {
					int cardy = p.y + p.icon.getHeight() * 2;
					canvas.drawBitmap(p == G.me.next
							? backCard
							: backCard, p == G.me.next ? p.x
							+ p.icon.getWidth()-2*size-backCard.getWidth() : p.x + 2*size + 2,
							cardy, paint);

					int cs = p.cards.size();
					float ntx = p == G.me.next ? p.x + p.icon.getWidth()-2*size+2
							: p.x - 8;
					int nty = (int) (cardy + backCard.getHeight()/2+size/2+7);
					ntx+=2;
					paint.setTextSize(size+15);
					paint.setTypeface(G.numType);
					paint.setColor(G.numColor);

					// The card count is drawn as two digits with a leading zero: 5 becomes "0","5"
					// and 17 becomes "1","7".
					if (cs/10 > 0) {
						canvas.drawText(String.valueOf(cs/10), ntx, nty, paint);
						canvas.drawText(String.valueOf(cs%10), ntx+size+5, nty, paint);
					} else {
						canvas.drawText(String.valueOf(0), ntx, nty, paint);
						canvas.drawText(String.valueOf(cs), ntx+size+5, nty, paint);
					}
					paint.setTypeface(tf);
					paint.setTextSize(size);
					paint.setColor(color);
				}
			}
		}
	}

	/**
	 * Renders the drawable stretched to exactly w2 by h2 in a new ARGB_8888 bitmap, so the result
	 * ignores the resource's own size and aspect ratio.
	 */
	public static Bitmap getBitmap(int id, int w2, int h2) {
		Bitmap b = Bitmap.createBitmap(w2, h2, Bitmap.Config.ARGB_8888);
		Drawable d = G.context.getResources().getDrawable(id);
		d.setBounds(0, 0, w2, h2);
		Canvas cas = new Canvas(b);
		d.draw(cas);
		return b;
	}
	
	/**
	 * Uses the same index layout as initImgs. Example: value 3 and color 2 map to (3-1)*4 + 2-1 =
	 * 9.
	 */
	public static Bitmap getMiniCard(Card card) {
		int value = card.getValue();
		int color = card.getColor();
		return value==Card.BIG_KING?miniCards[53].getImg():(value==Card.SMALL_KING?miniCards[52].getImg():miniCards[(value-1)*4+color-1].getImg());
	}

	/**
	 * The clock is drawn last, so it sits above the bomb and plane.
	 */
	public static void drawAnims(Canvas c, Paint paint) {
		drawBomb(c, paint);
		drawPlane(c, paint);
		drawColock(c, paint);
	}
	private static void drawColock(Canvas c, Paint paint) {
		// Shown on the local player's turn, or on every turn in network mode, once beginClock has
		// run.
		if ((G.curPlayer == G.me || G.netMode)
				&&  (G.status!=G.STATUS_LOADING && !Game.exitGame || !G.netMode)
				&&beginClock&& G.curPlayer != null) {
			Typeface tf = paint.getTypeface();
			float size = paint.getTextSize();
			int color = paint.getColor();
			paint.setColor(G.numColor);
			// Decrements at most once per frame, and only once 1000 ms have passed since the last
			// tick, so slow frames stretch the countdown.
			if ((System.currentTimeMillis() - beginTime) >= 1000) {
				beginTime = System.currentTimeMillis();
				time--;
			}
			if (time <= 0) {
				time = 0;
			}
			int x = G.curPlayer.msgX;
			// For the right-hand player the clock goes to the left of their icon, so it stays on
			// screen.
			if (G.curPlayer == G.me.next) { // 玩家在右边
				x = G.curPlayer.x - ImgMgr.clock.getWidth();
			}
			int y = G.curPlayer.msgY;
			c.drawBitmap(ImgMgr.clock, x, y, paint);
			x = (int) (x + (ImgMgr.clock.getWidth() - 2 * size) / 2);
			y = (int) (y + (ImgMgr.clock.getHeight()/2 + size - 2));

			paint.setTextSize(size + 14);
			paint.setTypeface(G.numType);

			if (time/10 > 0) {
				c.drawText(String.valueOf(time/10), x, y, paint);
				c.drawText(String.valueOf(time%10), x+size+2, y, paint);
			} else {
				c.drawText(String.valueOf(0), x, y, paint);
				c.drawText(String.valueOf(time), x+size+2, y, paint);
			}
			paint.setTypeface(tf);
			paint.setTextSize(size);
			paint.setColor(color);
		}
	}
	private static void drawPlane(Canvas c, Paint paint) {
		if (planed) {// 画飞机动画
			// The animation is built on first use and restarted by clearing end on later runs. The
			// plane starts at mid-screen and moves 14 px left per frame until it is fully off the
			// left edge.
			if (plane == null) {
				planeX = G.winWidth / 2;
				planeImg = decodeBitmap(R.drawable.plane);
				plane = new Anim(planeImg, true, 100);
			} else {
				plane.end = false;
			}

			plane.drawAnimation(c, paint, planeX, G.winHeight / 5);
			planeX -= 14;
			if (planeX + planeImg.getWidth() < 0) {
				plane.end = true;
				planeX = G.winWidth / 2;
				planed = false;
			}
		}

	}
	private static void drawBomb(Canvas c, Paint paint) {
		if (bombed) {
			// A sheet scaled to half the width and 3/5 of the height is cut into 4 equal vertical
			// strips as frames. The x2 image is drawn to the right of the bomb.
			if (bomb == null) {
				int bombW = G.winWidth / 2;
				int bombH = G.winHeight * 3 / 5;
				bombImgs = new Bitmap[4];
				Bitmap bombImg = getBitmap(R.drawable.bomb, bombW, bombH);

				int w1 = bombW / 4;
				for (int i = 0; i < 4; i++) {
					bombImgs[i] = Bitmap.createBitmap(bombImg, w1 * i, 0, w1,
							bombH);
				}
				x2 = decodeBitmap(R.drawable.x2);
				bomb = new Anim(bombImgs, false, 200);
			} else {
				bomb.end = false;
			}
			
			bomb.drawAnimation(c, paint, G.winWidth / 2
					- bombImgs[0].getWidth() / 2, G.winHeight / 5);
			c.drawBitmap(x2, G.winWidth / 2 + bombImgs[0].getWidth(),
					G.winHeight * 3 / 5, paint);
			// The flag stays set until the Anim reports it has ended, so the bomb keeps drawing
			// every frame until then.
			bombed = !bomb.end;
		}
	}
	public static void stopClock() {
		beginClock = false;
		time = G.CLOCK_STAY_TIME;
		kuaidian = false;
	}
	/**
	 * Resetting beginTime makes the first decrement happen a full second after the clock starts.
	 */
	public static void beginClock() {
		beginClock = true;
		beginTime = System.currentTimeMillis();
		time = G.CLOCK_STAY_TIME;
		kuaidian = false;
	}
	/**
	 * Unlike getBitmap, this decodes at the resource's native size with no scaling. The stream is
	 * closed after decoding.
	 */
	public static Bitmap decodeBitmap( int resId ) {
		BitmapFactory.Options opt = new  BitmapFactory.Options();  
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;   
		opt.inPurgeable = true ;  
		opt.inInputShareable = true ;  
	 
		InputStream is =  G.context.getResources().openRawResource( resId);  
		Bitmap bitmap = BitmapFactory.decodeStream(is, null , opt);  
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return  bitmap;  
	}
}
