/*
 * Pairs a hand's CardStyle with the cards that make it up; the list is stored as passed rather
 * than copied, so later changes to that list show through getCrads.
 */
package meinv3.game.ddz.logic;

import java.util.List;

import meinv3.game.ddz.model.Card;

/**
 * User 玩家
 *  出牌 类
 *
 */
public class UserCardStyle {
		/**
		 * Both fields can be replaced at any time through the setters.
		 */
		private CardStyle style;
		private List<Card> crads;
		
		public UserCardStyle(CardStyle style, List<Card> crads) {
			super();
			this.style = style;
			this.crads = crads;
		}
		public CardStyle getStyle() {
			return style;
		}
		public void setStyle(CardStyle style) {
			this.style = style;
		}
		public List<Card> getCrads() {
			return crads;
		}
		public void setCrads(List<Card> crads) {
			this.crads = crads;
		}
		@Override
		public String toString() {
			return "UserCardStyle [style=" + style + ", crads=" + crads + "]";
		}
		
}
