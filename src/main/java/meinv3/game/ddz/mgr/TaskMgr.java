/*
 * Evaluates the player's current task and derives its settings from the tasks string array. Each
 * task string is split by split into fields. The first field that S.valid accepts against
 * placeholder picks the kind of goal, and the text after the last separator is the score
 * multiplier. getTaskContent fills the n, m and k tokens of the matching intro with the player's
 * counts.
 */
package meinv3.game.ddz.mgr;

import android.content.res.Resources;

import mivedor.game.ddzdd.R;

import java.util.Arrays;
import java.util.List;

import meinv3.game.ddz.logic.CardStyle;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.S;

public class TaskMgr {

	public static final byte TYPE_ONE = 0;
	public static final byte TYPE_TWO = 1;
	public static final byte TYPE_THREE = 2;
	public static final byte TYPE_FOUR = 3;
	public static final byte TYPE_FIVE = 4;
	public static final byte SUCCESS = 1;
	public static final byte FAILED = 2;
	public static final byte ING = 3;
	
	/**
	 * judge sets this when the player's score is below 50.
	 */
	public static boolean out = false;
	private static Resources res = G.context.getResources();
	
	public static CardStyle[] styles;
	private static String split;
	private static String split2;
	private static String placeholder;
	private static String n ;
	private static String m ;
	private static String k ;
	
	
	public static String[] tasks;
	public static String[] taskIntros;
	
	
	static{
		if (tasks == null){
			tasks = res.getStringArray(R.array.tasks);
		}
		if (taskIntros == null){
			taskIntros = res.getStringArray(mivedor.game.ddzdd.R.array.tasks_info);
		}
		if (styles == null){
			styles = new CardStyle[4];
			styles[0] = CardStyle.Single;
			styles[1] = CardStyle.Double;
			styles[2] = CardStyle.TripleAndOne;
			styles[3] = CardStyle.TripleAndTwo;
		}
		if (split == null){
			split = res.getString(mivedor.game.ddzdd.R.string.split);
		}
		if (split2 == null){
			split2 = res.getString(mivedor.game.ddzdd.R.string.split2);
		}
		if (placeholder == null){
			placeholder = res.getString(mivedor.game.ddzdd.R.string.placeholder);
		}
		if (n == null){
			n = res.getString(mivedor.game.ddzdd.R.string.n);
		}
		if (m == null){
			m = res.getString(mivedor.game.ddzdd.R.string.m);
		}
		if (k == null){
			k = res.getString(mivedor.game.ddzdd.R.string.k);
		}
	}
	/**
	 * Checks the player's current task.
	 * @return SUCCESS, FAILED or ING
	 */
	public static byte judge(Player player){
		out = player.score < 50;
		
		int rounds = player.rounds;
		int loseRounds = player.loseRounds;
		// taskId is 1-based; a null taskId falls back to the first task.
		String[] fields = TaskMgr.tasks[player.taskId == null ? 0 : player.taskId-1].split(split);
		if (S.valid(fields[TYPE_ONE], placeholder)){
			int styleIndex = Integer.parseInt(fields[TYPE_ONE]);
			// Type one: the player won the round with a last play in the required style from
			// styles.
			return player.winner && player.lastStyle == styles[styleIndex] ? SUCCESS : ING;
		}else if (S.valid(fields[TYPE_TWO], placeholder)){
			// Type two holds n and m joined by split2, meaning win m of at most n rounds. With n =
			// 5 and m = 3, 4 rounds with 1 loss give 3 wins and SUCCESS, while 3 losses exceed 5 -
			// 3 and give FAILED.
			String[] nm = fields[TYPE_TWO].split(split2);
			int n = Integer.parseInt(nm[0]);
			int m = Integer.parseInt(nm[1]);
			if (rounds <= n && loseRounds <= n-m){
				return rounds-loseRounds >= m ? SUCCESS : ING;
			}else{
				return FAILED;
			}
		}else if (S.valid(fields[TYPE_THREE], placeholder)){
			int n = Integer.parseInt(fields[TYPE_THREE]);
			// Type three: n wins in a row; any loss resets rounds to 0 and fails the task.
			if (loseRounds > 0){
				player.rounds = 0;
				return FAILED;
			}
			return rounds >= n ? SUCCESS : ING;
		}else if (S.valid(fields[TYPE_FOUR], placeholder)){
			// Type four succeeds if any card of the last play has one of the listed values;
			// otherwise it falls through to ING below.
			List<String> list = Arrays.asList(fields[TYPE_FOUR].split(split2));
			for (Card c : player.lastCards) {
				if (list.contains(String.valueOf(c.getValue()))){
					return SUCCESS;
				}
			}
		}else if (S.valid(fields[TYPE_FIVE], placeholder)){
			// Type five: both opponents are brought to a score of 0 or less.
			return player.leftScore <= 0 && player.rightScore <= 0 ? SUCCESS : ING;
		}
		return ING;
	}
	
	public static int getTaskNums(){
		return tasks.length;
	}
	
	public static int[] loadScores(Player player){
		// Both CPU opponents start at INIT_CPU_SCORE unless, in task mode, the task's fifth field
		// gives a starting score.
		int[] scores = {Player.INIT_CPU_SCORE,Player.INIT_CPU_SCORE};
		if (G.gameMode == G.GAME_MODE_TASK){
			int taskId = player.taskId == 0 ? 1 : player.taskId.intValue();
			int rounds = player.rounds;
			
			String scoreField = tasks[taskId-1].split(split)[TYPE_FIVE];
			if (S.valid(scoreField, placeholder)){
				if (rounds == 0){	//总轮数为0, 才需要设置分数
					scores[0] = Integer.parseInt(scoreField);
					scores[1] = Integer.parseInt(scoreField);
				}else{	//总轮数不为0, 使用上次结束时, 各个玩家的积分.
					scores[0] = player.leftScore;
					scores[1] = player.rightScore;
				}
			}
		}
		return scores;
		
	}

	public static String getTaskContent(Player player){
		StringBuilder content = new StringBuilder(taskIntros[player.taskId-1]);
		Integer rounds = player.rounds == null ? 0 : player.rounds;
		Integer loseRounds = player.loseRounds != null ? player.loseRounds : 0;
		// k is replaced by rounds; otherwise n is replaced by rounds and m by wins, so 4 rounds
		// with 1 loss give "4" and "3".
		if (content.indexOf(k) != -1){
			S.replace(content, k, rounds.toString());
		}else if (content.indexOf(n) != -1){
			S.replace(content, n, rounds.toString());
			S.replace(content, m, String.valueOf(rounds-loseRounds));
		}
		return content.toString();
	}
	
	public static byte loadMultiple(Integer taskId){
		byte multiple;
		if (G.gameMode == G.GAME_MODE_NORMAL){
			multiple = G.NORMAL_MULTIPLE;
		}else if (G.gameMode == G.GAME_MODE_FUN){
			multiple = G.FUN_MULTIPLE;
		}else{
			taskId = taskId == 0 ? 1 : taskId;
			// The +1 skips one character, so split is expected to be a single character. A last
			// segment of "3" gives multiple 3, and the byte cast truncates values above 127.
			String s = tasks[taskId-1].substring(tasks[taskId-1].lastIndexOf(split)+1);
			multiple = (byte)Integer.parseInt(s);
		}
		
		return multiple;
	}
	
	public static String getIntroStr(Integer taskId){
		taskId = taskId == 0 ? 1 : taskId;
		// Puts the same last-segment multiplier into the task_intro text in place of placeholder.
		String multiple = tasks[taskId-1].substring(tasks[taskId-1].lastIndexOf(split)+1);
		String s = res.getString(mivedor.game.ddzdd.R.string.task_intro);
		return s.replace(placeholder, multiple);
	}
}
