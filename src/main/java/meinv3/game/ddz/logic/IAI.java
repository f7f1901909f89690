package meinv3.game.ddz.logic;

import java.util.List;

import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;

/**
 * 电脑AI
 */
public interface IAI {

	/**
	 * 智能获取出牌
	 * @param currentPlayer
	 * @param previousPlayer
	 * @param previousStyleEnum
	 * @param previousRets
	 * @return
	 */
	public List<Card> getBestCard(Player currentPlayer,Player previousPlayer,CardStyle previousStyleEnum,List<Card>[] previousRets);
	
	/**
	 * 智能获取由用户指定数量排除牌
	 * @param currentPlayer
	 * @param previousPlayer
	 * @param previousStyleEnum
	 * @param previousRets
	 * @param exceptNum
	 * @return
	 */
	public List<Card> getBestCard(Player currentPlayer,Player previousPlayer,CardStyle previousStyleEnum,List<Card>[] previousRets,int exceptNum);
	

	
	/**
	 * 获取提示牌
	 * @param currentPlayer
	 * @param previousPlayer
	 * @param previousStyleEnum
	 * @param previousRets
	 * @param exceptNum
	 * @return
	 */
	 public List<Card> getTipCard(Player currentPlayer,Player previousPlayer,CardStyle previousStyleEnum,List<Card>[] previousRets,int exceptNum); 
}
