/*
 * Represents one seat at the table together with its account record: login fields, score and round
 * counters, and the live card lists used during play. The string constants name a table and its
 * columns for storing players, while LEFT, RIGHT, BOTTOM and the _INDEX bytes identify seats.
 * Cards move from cards to lastCards through commitCards, either from willCards or from a given
 * list, and cleanCard empties every list. Each list is a synchronized wrapper, and the methods
 * also lock on the list itself for multi-step work so other threads see whole updates.
 */
package meinv3.game.ddz.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meinv3.game.ddz.logic.CardStyle;

public class Player implements Serializable {

	public static final byte NO_LOCATION = -1;

	/**
	 * Location codes run 1 to 3 while index codes run 0 to 2; the two sets overlap in value, so
	 * keep them apart when looking up seats.
	 */
	public static final byte LEFT = 1;
	public static final byte LEFT_INDEX = 0;
	public static final byte RIGHT = 2;
	public static final byte RIGHT_INDEX = 1;
	public static final byte BOTTOM = 3;
	public static final byte ME_INDEX = 2;

	public static final byte MALE = 0;
	public static final byte FEMALE = 1;

	public static final Integer INIT_SCORE = 0;
	public static final Integer INIT_CPU_SCORE = 100;
	public static final Integer LEFT_ID = -1;
	public static final Integer RIGHT_ID = -2;

	public static final String TABLE = "player";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ACCOUNT = "account";
	public static final String PWD = "pwd";
	public static final String ICON_INDEX = "iconIndex";
	public static final String SEX = "sex";
	public static final String SCORE = "score";
	public static final String ROUNDS = "rounds";
	public static final String LOSE_ROUNDS = "loseRounds";
	public static final String TASK_ID = "taskId";
	public static final String RESULT = "result";
	public static final String TITLE = "title";
	public static final String LEFT_SCORE = "leftScore";
	public static final String RIGHT_SCORE = "rightScore";

	public Integer win;
	public Integer lose;
	public Integer escape;
	public Integer id;

	public String name;
	public Integer position;
	public Integer sex;
	public String account;
	public String pwd;
	public Integer score;
	public Boolean rememberPwd;
	public Boolean autoLogin;
	public Integer iconIndex;
	public Integer rounds;
	public Integer loseRounds;
	public Integer taskRounds;
	public String title;
	public Integer leftScore;
	public Integer rightScore;
	
	public Integer result;

	public Integer taskId;
	public Boolean computer;
	public CardStyle lastStyle;

	/**
	 * transient keeps these links to other players and the icon bitmap out of serialization, so
	 * writing one player does not write its neighbours.
	 */
	public transient Player privous;
	public transient Player next;
	public transient Bitmap icon;
	public boolean lord;
	public boolean distributor;
	public boolean ready = false;

	public boolean winner;
	public int deskId;
	public boolean deskMaster;

	public int msgX, msgY;
	public int x, y;
	/**
	 * Collections.synchronizedList guards single calls only; iteration still needs an explicit
	 * lock on the list, as getCard takes.
	 */
	public List<Card> cards = Collections
			.synchronizedList(new ArrayList<Card>());
	public List<Card> lastCards = Collections
			.synchronizedList(new ArrayList<Card>());
	public List<Card> willCards = Collections
			.synchronizedList(new ArrayList<Card>());

	public List<Player> partners = Collections
			.synchronizedList(new ArrayList<Player>());

	public Long lastLoginTime;
	

	public Player() {
	}

	public Player(String account, String pwd) {
		this.account = account;
		this.pwd = pwd;
	}

	public Player(String account, String pwd, Boolean rememberPwd,
			Boolean autoLogin) {
		this.account = account;
		this.pwd = pwd;
		this.rememberPwd = rememberPwd;
		this.autoLogin = autoLogin;
	}

	public Player(String name, String account, String pwd, Integer iconIndex,
			Integer sex) {
		this.name = name;
	
		this.account = account;
		this.pwd = pwd;
		this.iconIndex = iconIndex;
		this.sex = sex;
	}

	/**
	 * Among the flags only lord is reset; ready, winner, distributor and the others keep their
	 * values.
	 */
	public void cleanCard() {
		synchronized (cards) {
			cards.clear();
		}
		synchronized (lastCards) {
			lastCards.clear();
		}
		synchronized (partners) {
			partners.clear();
		}
		synchronized (willCards) {
			willCards.clear();
		}
		lord = false;
	}

	/**
	 * willCards is committed before it is cleared; clearing first would commit an empty list and
	 * leave the hand unchanged.
	 */
	public void commitCards() {
		commitCards(willCards);
		synchronized (this.willCards) {
			this.willCards.clear();
		}
	}

	public void commitCards(List<Card> nowCards) {
		synchronized (cards) {
			// Because Card keeps identity equality, removeAll drops only these exact Card objects,
			// not other cards with the same value and color.
			cards.removeAll(nowCards);
		}
		synchronized (lastCards) {
			// lastCards is replaced rather than appended, so after the call it holds exactly
			// nowCards.
			lastCards.clear();
			lastCards.addAll(nowCards);
		}
	}

	public Card getCard(int value, int color) {
		synchronized (cards) {
			for (Card card : cards) {
				// getValue and getColor return Integer and are unboxed for ==, so a card with a
				// null value or color throws NullPointerException here.
				if (card.getValue() == value && card.getColor() == color) {
					return card;
				}
			}
		}
		return null;
	}

}
