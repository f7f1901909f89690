/*
 * Runs one table of the Dou Dizhu card game as a custom Android view, either against two computer
 * players or against two online players. The constructor loads images and players, then deals.
 * Rounds then go through states: bidding (callScore, notCall, willCall), the lord taking the
 * bottom cards (endCall), play driven by touches and buttons (onTouchEvent, handlerButton, cp,
 * bc), and scoring (showWinner). onDraw also acts as the turn timer: when the clock reaches zero
 * it passes or plays for the local player. Most round state lives in static fields of manager
 * classes, so init must reset it before each new deal.
 */
package meinv3.game.ddz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import mivedor.game.ddzdd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.Game;
import meinv3.game.ddz.Info;
import meinv3.game.ddz.logic.BaseAI;
import meinv3.game.ddz.logic.CardStyle;
import meinv3.game.ddz.logic.IAI;
import meinv3.game.ddz.mgr.BtnMgr;
import meinv3.game.ddz.mgr.CardMgr;
import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.mgr.MsgMgr;
import meinv3.game.ddz.mgr.OnlineMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.mgr.TaskMgr;
import meinv3.game.ddz.model.Btn;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;
import meinv3.game.ddz.util.S;
import meinv3.game.ddz.vo.CmdVO;

public class GameView extends BaseView
{
	//存放底牌的特殊key
	public static final Integer BOTTOM_KEY = -1;
	// 网络模式，存放各位玩家的位置与牌
	public static Map<Integer, List<Integer>> netCards;
	// 存放发牌者的id
	public static Integer distributorId;
	// 存放我的的位置
	public static Byte myLocation;
	//玩家列表
	public List<Player> players;
	//底牌
	public List<Card> bottomCards;
	//游戏状态
	public int scoreMultiple = 1;
	/**
	 * Current bid, 0 to 3; a bid of 3 ends bidding at once.
	 */
	public int bottomScore = 0;
	/**
	 * Bid of the previous round, copied by init and used by loadNetPlayers to compute its score
	 * bonus.
	 */
	public int lastBottomScore = 0;
	public boolean showBottomCard = false;
	/**
	 * Which tip option to ask the AI for next; it goes up on each successful tip and goes back to
	 * 0 when cards are played, passed or cleared.
	 */
	public int tipNum = 0;
	public Handler handler;
	public byte testCard = 0;
	public IAI playerAI;
	public CardMgr cardMgr;
	/**
	 * index is the card under the finger and lastIndex the one from the previous touch event; 22
	 * is a no-card marker, so the first touch after lifting always toggles a card.
	 */
	private byte index, lastIndex = 22;
	public boolean netMode = false;
	/**
	 * Counts bids and passes this round; after the third, notCall ends bidding.
	 */
	private byte callCount = 0;		// 计共叫了几轮分
	
	//----netMode----
	public boolean outline = false;
	private Game game;
	public static int cardHeight;
	private String[] maleNames, femaleNames;
	private Player lastCallPlayer;		// 最后一个叫分玩家
	private static Player left, right;
	public List<Card> tipCards;		// 提示牌
	public List<Card>[] lastRets;	// 上家牌型
	public CardStyle lastCardStyle;	// 上家牌型
	public byte lordCount;
	public static Map<Byte, Player> netPlayers;	 // 存放网络取得的所有玩家
	//积分
	public int[] scores;

	/**
	 * Single mode builds its two computer players and deals at once; net mode only shows the ready
	 * screen and waits for dealt cards from the server.
	 */
	public GameView(Context context, AttributeSet attrs)
	{
		super(context, 100, attrs);
		if(G.context == null) {
			G.context = context;
		}
		game = (Game) activity;
		// Wrapped in a synchronized list because drawing and network updates both touch it; loops
		// over it still lock it, as Collections.synchronizedList requires.
		players = Collections.synchronizedList(new ArrayList<Player>());
		cardMgr = new CardMgr(this);
		playerAI = new BaseAI(this);
		handler = new Handler();
		MsgMgr.handler = new Handler();
		G.status = G.STATUS_LOADING;
		maleNames = activity.getResources().getStringArray(R.array.male_names);
		femaleNames = activity.getResources().getStringArray(R.array.female_names);
		loadImage();
		// Must run after loadImage, which fills ImgMgr, and before the players are loaded, because
		// their y positions depend on it.
		cardHeight = ImgMgr.pokerHeight / 5;
		
		netMode = G.netMode;
		if(netMode) {
			game.sendMsg(Game.SHOW_READY);
			MsgMgr.readyMsgs = new HashMap<>();
			loadNetPlayers();
		}else{
			G.me = PlayerMgr.find();
			scores = TaskMgr.loadScores(G.me);
			G.multiple = TaskMgr.loadMultiple(G.me.taskId);
			loadPlayers();
			
			beginNewGame();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Drawing order matters: background first, then animations, player info, messages, cards
		// and buttons on top.
		canvas.drawBitmap(ImgMgr.gameBg, 0, 0, paint);
		ImgMgr.drawAnims(canvas, paint);
		synchronized (players) {
			ImgMgr.drawPlayersInfo(canvas, paint, players);
		}
		BtnMgr.drawSpecialBtns(canvas, paint);
		//绘制小提示框
		MsgMgr.drawMsgs(canvas, paint);
		if(netMode) {
			MsgMgr.drawReady(players, canvas, paint);
		}
		// Java reads this as (not loading and not exiting) or single mode, so single mode always
		// draws cards and buttons.
		if(G.status != G.STATUS_LOADING && !Game.exitGame || !netMode) {
			ImgMgr.drawMyHandCards(canvas, paint);
			ImgMgr.drawMyLastCards(canvas, paint);
			ImgMgr.drawBottomCards(canvas, paint, this);
			BtnMgr.drawNormalBtns(canvas, paint);
		
			// 提示快点语音
			if(!netMode && G.CLOCK_STAY_TIME - ImgMgr.time >= G.GAME_WAIT_TIME && !ImgMgr.kuaidian && G.curPlayer == G.me) {
				Player player = players.get(Math.random() > 0.5 ? Player.LEFT_INDEX : Player.RIGHT_INDEX);
				MusicService.playSound(player.sex, Card.KUAI_DIAN1);
				MsgMgr.append(player, Integer.valueOf(R.string.kuai_dian));
				ImgMgr.kuaidian = true;
			}
	
			// When the clock runs out on the local player's turn, bidding defaults to a pass, and
			// play defaults to the current tip cards, which may be empty and so count as a pass.
			if(ImgMgr.time == 0) {
				if(G.status == G.STATUS_ENTER) {		// 叫分时时间中止，默认不叫
					if(G.curPlayer == G.me) {
						notCall();
					}
				}else if(G.status == G.STATUS_BEGIN || G.status == G.STATUS_EXCITING) {
					if(G.curPlayer == G.me) {
						G.me.willCards.clear();
						if(tipCards == null) {
							tipCards = playerAI.getTipCard(G.me, G.lastPlayer, lastCardStyle, lastRets, tipNum);
						}
						G.me.willCards.addAll(tipCards);
						cardMgr.commitCard(G.me);
					}
				}
			}
		}
	}
	
	/**
	 * Clears per-round state; the clock is stopped first so an old countdown cannot fire a timeout
	 * into the new round.
	 */
	private void init() 
	{
		ImgMgr.stopClock();		// 先停止旧时钟
		callCount = 0;
		lastCallPlayer = null;
		if(!netMode) {
			G.status = G.STATUS_ENTER;
		}else{
			G.status = G.STATUS_LOADING;
			game.sendMsg(Game.START_ONLINE_GAME);
		}
		lordCount = 0;
		ImgMgr.cleanCards = true;
		ImgMgr.startSound = true;
		MusicService.exciting = false;
		G.startMusicService(1, (byte) 0);
		
		// Saved before bottomScore is cleared.
		lastBottomScore = bottomScore;
		bottomScore = 0;
		scoreMultiple = 1;
		showBottomCard = false;	
		G.lastPlayer = null;
		G.curPlayer = netMode ? null : G.me;
		lastCardStyle = null;
		lastRets = null;
		tipCards = null;
		tipNum = 0;
		BtnMgr.initBtns();
		if(netMode) {
			MsgMgr.clearReadys(players);
		}
	}
	
	public void beginNewGame()
	{
		// init has to run before dealing because it resets curPlayer, which dealing then sets
		// again.
		init();
		
		if(netMode) {
			for(Player player : players) {
				player.cleanCard();
			}
		}
		// Only single mode or the online dealer shuffles; the other clients take their hands from
		// netCards.
		if(!netMode || G.me.distributor) {
			if(G.gameMode == G.GAME_MODE_FUN) {
				bottomCards = cardMgr.distributeCard3(players);	// 固定发牌
			}else {
				if(testCard == 1) {
					bottomCards = cardMgr.distributeCard3(players);
					testCard = 0;
				}else {
					bottomCards = cardMgr.distributeCard(players);	// 正常发牌
				}
			}
			G.curPlayer = G.me;
			if(!netMode) {
				ImgMgr.beginClock();
			}
		}
		if(netMode) {
			if(G.me.distributor) {		// 发牌
				// The dealer starts bidding only in the send callback, so the clock does not run
				// before the others have their cards.
				OnlineMgr.sendCleanCards(bottomCards, players, new OnlineMgr.Callback() {
					@Override
					public void execute(boolean ret, CmdVO c) {
						G.status = G.STATUS_ENTER;
						ImgMgr.beginClock();
					}
				});
			}else if(netCards != null) {		// 从网络读取牌
				bottomCards = new ArrayList<Card>();
				for(Integer index : GameView.netCards.get(BOTTOM_KEY)) {
					bottomCards.add(ImgMgr.cards[index]);
				}
				for(Player player : players) {
					for(Integer index : GameView.netCards.get(player.id)) {
						player.cards.add(ImgMgr.cards[index]);
					}
					// The player whose id matches distributorId bids first.
					if(distributorId != null && distributorId.equals(player.id)) {
						G.curPlayer = player;
					}
				}
				// Cleared so the next round cannot use these hands again.
				netCards.clear();
				netCards = null;
				G.status = G.STATUS_ENTER;
				ImgMgr.beginClock();
			}
		}
		if(G.curPlayer == G.me) {
			BtnMgr.showScoreBtns(bottomScore);
		}
	}
	
	/**
	 * Rejects a player with any missing field or a negative icon index, so loadLeft and loadRight
	 * return null for incomplete network data.
	 */
	private boolean validate(Player vo) {
		if(vo == null || vo.id == null || 
			vo.iconIndex == null || vo.iconIndex < 0 || 
			vo.name == null || vo.score == null) {
			return false;
		}
		return true;
	}
	
	private Player loadLeft(Player player)
	{
		if(!validate(player)) {
			return null;
		}
		// The icon index and score are passed through S.get before use.
		int index = S.get(player.iconIndex);
		Bitmap img = BitmapFactory.decodeResource(getResources(), Info.images[index]);
		final int height = img.getHeight();
		player.computer = true;
		player.score = S.get(player.score);
		player.name = S.get(player.name);
		player.x = G.cardMargin;
		player.y = 5;
		player.icon = img;
		
		// Message bubbles sit right of the icon and 20 px below it.
		player.msgX = player.x + player.icon.getWidth() + 20;
		player.msgY = height + 20;		// 20=20像素偏差
		return player;
	}
	
	private Player loadRight(Player player)
	{
		if(!validate(player)) {
			return null;
		}
		int index = S.get(player.iconIndex);
		Bitmap img = BitmapFactory.decodeResource(getResources(), Info.images[index]);
		final int width = img.getWidth();
		final int height = img.getHeight();
		
		player.computer = true;
		player.score = S.get(player.score);
		player.name = S.get(player.name);
		// Aligns the icon against the right margin.
		player.x = G.winWidth - G.cardMargin - width;
		player.y = 5;
		player.icon = img;
		
		player.msgY = height + 20;		// 20=20像素偏差
		return player;
	}
	
	private Player loadMe()
	{
		G.me.computer = false;
		G.me.title = PlayerMgr.findTitle(G.me.score);
		G.me.icon = BitmapFactory.decodeResource(getResources(), Info.images[G.me.iconIndex]);
		G.me.x = G.cardMargin;
		// Places my icon above the hand cards: cardHeight is one card's height (a fifth of the
		// poker sheet), plus a 30 px margin.
		G.me.y = G.winHeight - cardHeight - G.me.icon.getHeight() - 30;
		ImgMgr.bossImg = BitmapFactory.decodeResource(getResources(), R.drawable.image0);
		
		G.me.msgX = G.me.x + G.me.icon.getWidth() + 10;
		G.me.msgY = G.me.y - G.me.icon.getHeight() - 5;
		return G.me;
	}
	
	/**
	 * Rebuilds the opponents from netPlayers after a connection change or a new seating, keeping
	 * only G.me in the list.
	 */
	public void loadNetPlayers()
	{
		if(outline) {		// 重新进入游戏
			// Coming back during a round cancels it and returns to the ready screen.
			if(G.status == G.STATUS_ENTER || G.status == G.STATUS_BEGIN || G.status == G.STATUS_EXCITING) {
				G.me.distributor = false;
				MsgMgr.clearReadys(players);
				game.sendMsg(Game.SHOW_READY);
			}
			G.toast(R.string.outline);
			outline = false;
			G.status = G.STATUS_LOADING;
		}
		// 牌局进行中时倍加牌分
		if(G.status == G.STATUS_ENTER || G.status == G.STATUS_BEGIN || G.status == G.STATUS_EXCITING) {
			G.me.distributor = false;
			MsgMgr.clearReadys(players);
			synchronized (players) {
				for (Player player : players) {
					int score = player.score;
					// Every player gets last round's bid (3 if it was 0) times the multiple times
					// 2; for example bid 0 and multiple 1 give each player 6 points.
					score += (lastBottomScore == 0 ? 3 : lastBottomScore) * scoreMultiple * 2;
					player.score = score;
				}
			}
			G.toast(R.string.double_score);
			game.sendMsg(Game.SHOW_READY);
		}
		G.status = G.STATUS_LOADING;
		Iterator<Player> iterator = players.iterator();
		while(iterator.hasNext()) {
			Player player = iterator.next();
			if(player != G.me) {
				iterator.remove();
			}
		}
		if(!players.contains(G.me)) {
			synchronized (players) {
				players.add(loadMe());
			}
		}
		if(GameView.netPlayers != null) {
			// Seats are numbered 1 to 3; left is the seat after mine and right the one after that,
			// so seat 2 gets 3 on the left and 1 on the right.
			if(GameView.myLocation.byteValue() == 1) {	
				left = loadLeft(GameView.netPlayers.get((byte) 2));
				right = loadRight(GameView.netPlayers.get((byte) 3));
			}else if(GameView.myLocation.byteValue() == 2) {	
				left = loadLeft(GameView.netPlayers.get((byte) 3));
				right = loadRight(GameView.netPlayers.get((byte) 1));
			}else if(GameView.myLocation.byteValue() == 3) {	
				left = loadLeft(GameView.netPlayers.get((byte) 1));
				right = loadRight(GameView.netPlayers.get((byte) 2));
			}
			
			synchronized (players) {
				if(left != null && !players.contains(left)) {
					players.add(left);
				}
				if(right != null && !players.contains(right)) {
					players.add(right);
				}
			}
			if(MsgMgr.readyMsgs != null) {
				MsgMgr.readyMsgs.clear();
			}
			// Turn order runs left to me to right and back to left; links are set only for players
			// who were loaded.
			if(players.contains(left)) {
				left.next = G.me;
			}
			if(players.contains(right)) {
				G.me.next = right;
			}
			if(players.contains(left) && players.contains(right)) {
				right.next = left;
			}
		}
	}
	
	public void loadPlayers()
	{
		// First half of the icons are male and the second half female; with 10 images random1 is 0
		// to 4 and random2 is 5 to 9, and subtracting half gives name index 0 to 4.
		int random1 = (int) (Math.random() * (Info.images.length / 2));		// 男人
		int random2 = (int) (Math.random() * (Info.images.length / 2)) + 5;	// 女人
		
		Bitmap img1 = BitmapFactory.decodeResource(getResources(), Info.images[random1]);
		Bitmap img2 = BitmapFactory.decodeResource(getResources(), Info.images[random2]);
		
		final int width = img1.getWidth();
		final int height = img1.getHeight();

		Player left = new Player();
		left.id = Player.LEFT_ID;
		left.iconIndex = random1;
		left.sex = 0;
		left.name = maleNames[random1];
		left.computer = true;
		left.x = G.cardMargin;
		left.y = 5;
		left.score = scores[0];
		left.icon = img1;
		
		Player right = new Player();
		right.id = Player.RIGHT_ID;
		right.name = femaleNames[random2 - Info.images.length / 2];
		right.computer = true;
		right.iconIndex = random2;
		right.sex = 1;
		right.score = scores[1];
		right.x = G.winWidth - G.cardMargin - width;
		right.y = 5;
		right.icon = img2;
	
		G.me.computer = false;
		G.me.x = G.cardMargin;
		G.me.icon = BitmapFactory.decodeResource(getResources(), Info.exist(G.me.iconIndex));
		G.me.y = G.winHeight - cardHeight - G.me.icon.getHeight() - 30;
		
		// Turn order for single mode: me, right, left, then me again.
		left.next = G.me;
		G.me.next = right;
		right.next = left;
		
		players.add(left);
		players.add(right);
		players.add(G.me);
		ImgMgr.bossImg = BitmapFactory.decodeResource(getResources(), R.drawable.image0);
		
		left.msgX = left.x + left.icon.getWidth() + 20;
		left.msgY = height + 20;// 20=20像素偏差
		right.msgY = height + 20;// 20=20像素偏差
		G.me.msgX = G.me.x + G.me.icon.getWidth() + 10;
		G.me.msgY = G.me.y - G.me.icon.getHeight() - 5;
		right.position = 1;
		// In single mode the local player always deals.
		G.me.distributor = true;
	}
	
	private void loadImage()
	{
		ImgMgr.initImgs();
		BtnMgr.loadBtns();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// 判断按钮点击
		if (action == MotionEvent.ACTION_DOWN) {
			// A button press is handled first and uses up the event, so a card under a button is
			// not toggled.
			Btn ub = BtnMgr.findBtn(x, y);
			if (ub != null) {
				MusicService.playSound(Card.CLICK);
				ub.selected = true;
				handlerButton(ub);
				return true;
			}
			if(netMode) {
				Player player = PlayerMgr.findPlayer(players, x, y);
				if(player != null) {
					Game.clickPlayer = player;
					game.sendMsg(Game.DIALOG_INFO);
					return true;
				}
			}
		}
		// Once a single-mode round has ended, touches only reach buttons.
		if(!netMode && G.status == G.STATUS_END) {
			return true;
		}

		// Stores the previous card index before a new one is computed; ACTION_UP sets the marker
		// so the next touch always counts.
		lastIndex = index;
		if(action == MotionEvent.ACTION_UP) {
			lastIndex = 22;
		}
		if((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) 
				&& x > ImgMgr.cardBeginX && x < G.winWidth - ImgMgr.cardBeginX && y > ImgMgr.cardBeginY) {
			if(G.status == G.STATUS_BEGIN || G.status == G.STATUS_EXCITING) {
				// Card position from x; for example, with cardBeginX 40 and cardStep 30, x = 115
				// gives (115-40)/30 = 2. Positions past the last, narrower card are clamped to the
				// last index.
				index = (byte) ((x - ImgMgr.cardBeginX) / G.cardStep);
				if(index >= G.me.cards.size()) {
					index = (byte) (G.me.cards.size() - 1);
				}
				// While sliding, each card toggles only once when the finger enters it, not on
				// every move event.
				if(event.getAction() != MotionEvent.ACTION_MOVE || lastIndex != index) {	// 手指滑动过程中针对同一个牌只保留一次事件
					MusicService.playSound(Card.CLICK);
					Card mv = G.me.cards.get(index);
					// A tap toggles the card in or out of the selection.
					if(G.me.willCards.contains(mv)) {
						G.me.willCards.remove(mv);
					}else{
						G.me.willCards.add(mv);
					}
				}
			}
		}
		return true;
	}
	
	// 显示赢牌者的牌
	public void showWinner(final Player winner)
	{
		G.sleep(G.SHOW_END_CARDS_TIME);
		G.me.distributor = false;
		G.isWin = MusicService.playResultMusic(winner);	// 播放赢得声音

		G.status = G.STATUS_END;
		
		// Base points are bid times multiple; with bid 3 and multiple 2 this is 6, so a winning
		// lord gets +12 and each farmer -6, and a losing lord gets -12 while each farmer gets +6.
		final int score = bottomScore * scoreMultiple;
		//----------明细-积分-----------
		if(G.curPlayer.lord) {
			// In fun mode only result is set, for display; scores stay the same.
			if(G.gameMode != G.GAME_MODE_FUN) {
				G.curPlayer.score += score * 2;
			}
			G.curPlayer.result = score * 2;
			for (Player player : players) {
				if(!player.lord) {
					if(G.gameMode != G.GAME_MODE_FUN) {
						player.score -= score;
					}
					player.result = -1 * score;
				}
			}
		}else {
			for (Player player : players) {
				if(player.lord) {
					if(G.gameMode != G.GAME_MODE_FUN) {
						player.score -= score * 2;
					}
					player.result = -2 * score;
				}else {
					if(G.gameMode != G.GAME_MODE_FUN) {
						player.score += score;
					}
					player.result = score;
				}
			}
		}
		
		BtnMgr.resetHandleBtns();
		Game.levelUp = false;
		if(G.gameMode != G.GAME_MODE_FUN && !netMode) {
			Game.levelUp = PlayerMgr.updateScore(G.me);
		}
		// Data for the score board: p1 is the player seated before me and p2 the one after me.
		final Message m = new Message();
		Bundle b = new Bundle();
		b.putSerializable("me", G.me);
		for(Player player : players) {
			if(player.next == G.me) {
				b.putSerializable("p1", player);
			}
			if(G.me.next == player) {
				b.putSerializable("p2", player);
			}
		}
		m.setData(b);
		
		// 通知服务器分数更新
		if(netMode && G.me == winner) {
			Map<Integer, Integer> scores = new HashMap<Integer, Integer>();
			for(Player player: players) {
				scores.put(player.id, player.result);
			}
			OnlineMgr.sendCmd("end", J.toJson(scores));
		}
		//----------明细-积分-----------
		
		//-------比较结果-----
		if(G.gameMode == G.GAME_MODE_TASK) {
			G.me.winner = G.me == winner;
			G.me.rounds = S.get(G.me.rounds) + 1;
			G.me.taskRounds = S.get(G.me.taskRounds) + 1;
			if(!G.isWin) {
				G.me.loseRounds = S.get(G.me.loseRounds) + 1;
			}
			G.me.leftScore = players.get(Player.LEFT_INDEX).score;
			G.me.rightScore = players.get(Player.RIGHT_INDEX).score;
			G.me.lastStyle = CardMgr.getCardStyle(G.me.lastCards);		// 最后牌型
			
			// After a success the task moves on, and both success and failure reset the round
			// counters; m.what carries the outcome to the activity.
			int ret = TaskMgr.judge(G.me);
			switch (ret) {
			case TaskMgr.SUCCESS:
				G.me.taskId = S.get(G.me.taskId) + 1;
				G.me.rounds = 0;
				G.me.loseRounds = 0;
				break;
			case TaskMgr.FAILED:
				G.me.rounds = 0;
				G.me.loseRounds = 0;
				break;
			default:
				break;
			}
			if(!netMode) {
				PlayerMgr.saveOrUpdate(G.me);
			}
			m.what = ret;
		}
		//-------比较结果-----
		
		G.sleep(G.SHOW_SCORE_BOARD_TIME);
		game.sendMsg(m);
	}
	
	/**
	 * Caller must have set lastCallPlayer. The lord takes the three bottom cards and leads; a
	 * computer lord in single mode plays right away.
	 */
	private void endCall()
	{
		lastCallPlayer.cards.addAll(bottomCards);
		cardMgr.sortCards(lastCallPlayer.cards);
		
		showBottomCard = true;
		lastCallPlayer.lord = true;	//地主
		G.status = G.STATUS_BEGIN;
		G.curPlayer = lastCallPlayer;
		if(G.me == lastCallPlayer) {
			BtnMgr.showHandleBtns();
		}else if(!netMode){
			G.sleep(G.PLAYER_STEP_TIME);
			cardMgr.commitCard(lastCallPlayer);
		}
		ImgMgr.beginClock();
	}
	
	/**
	 * Records a bid, moves the turn, and either goes on bidding or ends it.
	 */
	public void callScore(int score, Player player)
	{
		lastCallPlayer = player;
		callCount++;		// 叫分数目
		
		MusicService.playSound(player.sex, Card.BU_JIAO + score);
		MsgMgr.append(player, "" + score + "分");
		if(!netMode) {
			G.sleep(G.PLAYER_STEP_TIME);
		}
		bottomScore = score;
		G.curPlayer = player;
		if(player == G.me) {
			BtnMgr.resetScoreBtns();
			if(netMode) {
				OnlineMgr.sendCmd("call", Integer.valueOf(score), G.me.id);
			}
		}
		// A bid of 3 ends bidding at once; for example 1, pass, 2 makes callCount 3 and goes to
		// endCall with the 2-bidder as lord.
		if(bottomScore <= 2 && (callCount <= 2 || lastCallPlayer == null)) {		// 3分最高，结束叫分
			G.curPlayer = player.next;
			ImgMgr.beginClock();
			if(G.curPlayer == G.me) {
				BtnMgr.showScoreBtns(bottomScore);
			}else if(!netMode){
				willCall();
			}
		}else{
			endCall();
		}
	}
	
	/**
	 * A pass from G.curPlayer; after the third bid or pass, bidding ends with the last bidder as
	 * lord, or with a new deal if no one bid.
	 */
	public void notCall()
	{
		callCount++;		// 叫分数目
		MusicService.playSound(G.curPlayer.sex, Card.BU_JIAO);
		MsgMgr.append(G.curPlayer,"不叫");
		if(!netMode) {
			G.sleep(G.PLAYER_STEP_TIME);
		}
		if(G.curPlayer == G.me) {
			BtnMgr.resetScoreBtns();
			if(netMode) {
				OnlineMgr.sendCmd("call", Integer.valueOf(0), G.me.id);
			}
		}
		
		if(callCount > 2) {		// 叫分结束，无人叫分则重新发牌
			if(lastCallPlayer == null) {
				beginNewGame();
			}else {
				endCall();
			}
		}else{
			if(G.curPlayer != null) {
				G.curPlayer = G.curPlayer.next;
			}
			ImgMgr.beginClock();
			if(G.curPlayer == G.me) {
				BtnMgr.showScoreBtns(bottomScore);
			}else if(!netMode){
				willCall();
			}
		}
	}
	
	/**
	 * Computer bid: half the time it passes; otherwise it rolls 1 to 3, and a roll at or below the
	 * current bid is raised to bid+1 or 3, so with bid 2 a roll of 1 becomes 3.
	 */
	private void willCall() 
	{
		if(Math.random() > 0.5) {
			int score = (int) (Math.random() * 3 + 1);
			if(score <= bottomScore && bottomScore < 3) {
				score = Math.random() > 0.5 ? (bottomScore + 1) : 3;
			}
			callScore(score, G.curPlayer);
		}else{
			notCall();
		}
	}
	
	/**
	 * Passing is allowed only when another player made the last play; when leading, it asks for a
	 * selection instead.
	 */
	private void bc()
	{
		tipNum = 0;
		if(G.lastPlayer != null && G.lastPlayer != G.me) {
			G.me.willCards.clear();	// 不出
			cardMgr.commitCard(G.me);
		}else {
			BtnMgr.bcBtn.selected = false;
			G.toast(R.string.select_cards);
		}
	}

	/**
	 * Checks the selected cards against the last play and commits them, or clears the selection
	 * and shows an error.
	 */
	private void cp()
	{
		tipNum = 0;
		if(G.me.willCards.size() > 0) {
			CardStyle thisStyle = CardMgr.getCardStyle(G.me.willCards);
			if(thisStyle == null) {
				G.me.willCards.clear();
				G.toast(R.string.wrong_cards);
				BtnMgr.cpBtn.selected = false;
				return;
			}
			// 不是上家，不是完美王炸，就要判断类型
			if(G.lastPlayer != null && G.lastPlayer != G.me && thisStyle != CardStyle.DoubleKing) {		// 不是首出
				if(thisStyle == CardStyle.Bomb) {	// 上家为炸，特殊处理
					if(lastCardStyle == CardStyle.Bomb) {
						// Both bombs are compared by the card at index 3 of each four-card set.
						int v = CardMgr.getRealValue(G.me.willCards.get(3));
						int ov = CardMgr.getRealValue(G.lastPlayer.lastCards.get(3));
						if(v <= ov){
							G.me.willCards.clear();
							G.toast(R.string.wrong_cards);
							BtnMgr.cpBtn.selected = false;
							return;
						}
					}
				}else if(thisStyle != lastCardStyle) {	// 类型与上家不同
					G.me.willCards.clear();
					G.toast(R.string.wrong_cards);
					BtnMgr.cpBtn.selected = false;
					return;
				}else if (G.me.willCards.size() != G.lastPlayer.lastCards.size()) {
					G.toast(R.string.wrong_cards);
					BtnMgr.cpBtn.selected = false;
					return;
				}else{
					// Equal types are compared by the value of the main group: singles group 0,
					// pairs group 1, triples and their variants group 2, four-with-two group 3.
					List<Card>[] rets = CardMgr.arrangeCard(G.me.willCards);
					int v = 0, ov = 0;
					if(thisStyle == CardStyle.MultiSingle || thisStyle == CardStyle.Single) {
						v = CardMgr.getRealValue(rets[0].get(0));
						ov = CardMgr.getRealValue(lastRets[0].get(0));
					}else if(thisStyle == CardStyle.Double || thisStyle == CardStyle.MultiDouble) {
						v = CardMgr.getRealValue(rets[1].get(0));
						ov = CardMgr.getRealValue(lastRets[1].get(0));
					}else if(thisStyle == CardStyle.Triple || thisStyle == CardStyle.TripleAndOne || thisStyle == CardStyle.TripleAndTwo
							|| thisStyle == CardStyle.MultiTriple || thisStyle == CardStyle.MultiTripleSwingDouble || thisStyle == CardStyle.MultiTripleSwingSingle) {
						v = CardMgr.getRealValue(rets[2].get(0));
						ov = CardMgr.getRealValue(lastRets[2].get(0));
					}else if(thisStyle == CardStyle.FourAndTwo) {
						v = CardMgr.getRealValue(rets[3].get(0));
						ov = CardMgr.getRealValue(lastRets[3].get(0));
					}
					if(v <= ov){
						G.me.willCards.clear();
						G.toast(R.string.wrong_cards);
						BtnMgr.cpBtn.selected = false;
						return;
					}
				}
			}
			lastCardStyle = thisStyle;
			cardMgr.commitCard(G.me);
		}
		else{
			BtnMgr.cpBtn.selected = false;
			G.toast(R.string.select_cards);
		}
	}

	private void handlerButton(final Btn ub)
	{
		// Runs after BTN_DELAY_TIME so the pressed button is drawn highlighted before it acts; the
		// handler was made in the constructor, so this runs on that thread's looper.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(ub == BtnMgr.score1Btn)
					callScore(1, G.me);
				else if(ub == BtnMgr.score2Btn)
					callScore(2, G.me);
				else if(ub == BtnMgr.score3Btn)
					callScore(3, G.me);
				else if(ub == BtnMgr.bjBtn)
					notCall();
				else if(ub == BtnMgr.tipBtn) {
					G.me.willCards.clear();
					tipCards = playerAI.getTipCard(G.me, G.lastPlayer, lastCardStyle, lastRets, tipNum);
					G.me.willCards.addAll(tipCards);
					if(tipCards.isEmpty()) {	// 没有提示牌
						if(tipNum > 0) {
							tipNum = 0;
							tipCards = playerAI.getTipCard(G.me, G.lastPlayer, lastCardStyle, lastRets, tipNum);
						}else {
							bc();
						}
					}else {
						tipNum++;
					}
					BtnMgr.tipBtn.selected = false;
				}
				else if(ub == BtnMgr.cpBtn)
					cp();
				else if(ub == BtnMgr.bcBtn)
					bc();
				else if(ub == BtnMgr.qxBtn) {
					BtnMgr.qxBtn.selected = false;
					G.me.willCards.clear();
					tipNum = 0;
				}else if(ub == BtnMgr.settingBtn) {
					BtnMgr.settingBtn.selected = false;
					game.sendMsg(Game.DIALOG_SETTING);
				}else if(ub == BtnMgr.taskBtn) {
					BtnMgr.taskBtn.selected = false;
					game.sendMsg(Game.DIALOG_TASK);
				}
			}
		}, G.BTN_DELAY_TIME);
	}

}
