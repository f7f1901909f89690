/*
 * Holds one playing card as a value, colour and optional index plus its bitmap, and gathers the
 * integer codes the game uses for ranks, hand styles and other events.
 */
package meinv3.game.ddz.model;

import android.graphics.Bitmap;

/**
 * Card does not override equals or hashCode, so lists and sets compare cards by identity.
 */
public class Card {
	/**
	 * ONE, TWO, SMALL_KING and BIG_KING take the codes 14 to 17, so in numeric order they follow
	 * one another in that sequence.
	 */
	public static final int SMALL_KING = 16;
	public static final int BIG_KING = 17;
	public static final int ZHA_DAN = 40;
	public static final int WANG_ZHA = 39; // 王炸
	public static final int CLEAN_CARD = 49; // 清牌
	public static final int DA_NI1 = 54; // 大你1
	public static final int DA_NI2 = 55; // 大你2
	public static final int DA_NI3 = 56; // 大你3
	public static final int ONE = 14;

	public static final int TWO = 15;
	public static final int BOMB = 48;

	public static final int PLANE = 47; // 飞机
	public static final int FLOWER = 46;
	public static final int SEND_CARD = 45; // 发牌
	public static final int BU_YAO1 = 41; // 不要1
	public static final int BU_YAO2 = 42; // 不要2
	public static final int BU_YAO3 = 43; // 不要3
	public static final int BU_YAO4 = 44; // 不要4
	public static final int FEI_JI = 31; // 飞机
	public static final int LIAN_DUI = 32; // 连对
	public static final int SAN_DAI_YI = 33;
	public static final int SAN_DAI_YI_DUI = 34;
	public static final int SAN_GE = 35; // 三个
	public static final int SHUN_ZI = 36; // 顺子
	public static final int SI_DAI_ER = 37; // 四带二
	public static final int SI_DAI_LIANG_DUI = 38; // 四带两对
	public static final int KUAI_DIAN1 = 60; // 快点1
	public static final int YI_FEN = 51; // 一分
	public static final int ER_FEN = 52; // 二分
	public static final int SAN_FEN = 53; // 三分
	public static final int BU_JIAO = 50; // 不叫
	public static final int CLICK = 57;// 点赞
	public static final int WIN = 58;
	public static final int LOSE = 59;
	/**
	 * transient keeps the bitmap out of Java serialization, and Gson also skips transient fields
	 * by default, so it is absent from JSON output.
	 */
	private transient Bitmap img;
	/**
	 * All fields are boxed and may be null; the three-argument constructor leaves index null, and
	 * name is only ever set through setName.
	 */
	private Integer value;
	private Integer index;
	private String name;
	private Integer color;

	public Card(Integer value, Bitmap img, Integer color) {
		this.value = value;
		this.img = img;
		this.color = color;
	}

	public Card(Integer index, Integer value, Bitmap img, Integer color) {
		this.index = index;
		this.value = value;
		this.img = img;
		this.color = color;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	/**
	 * Only value and color are printed; index, name and image are left out.
	 */
	@Override
	public String toString() {
		return "Card [value=" + value + ", color=" + color + "]";
	}

}
