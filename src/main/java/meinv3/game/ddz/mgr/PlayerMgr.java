/*
 * Stores the local player's profile and the list of remembered login accounts as JSON strings in
 * preferences, under the single_setting and accounts_setting keys. Each change goes through a
 * fresh SaveMgr. Profile reads go back to storage through find() each time. Scores map to titles
 * through the score and title resource arrays. Login accounts come back newest first, with this
 * class as the comparator.
 */
package meinv3.game.ddz.mgr;

import com.google.gson.reflect.TypeToken;

import mivedor.game.ddzdd.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;

public class PlayerMgr implements Comparator<Player> {
	
	public static final byte FIRST_ID = 1;
	private static SaveMgr saveMgr ;
	/**
	 * findTitle treats these as ascending thresholds, matched index for index with titles.
	 */
	private static int[] scores;
	private static String[] titles;
	public static String accounts_setting;
	public static String single_setting;
	private static Type listType;
	private static PlayerMgr mgr;
	static{
		if (scores == null){
			scores = G.context.getResources().getIntArray(R.array.score);
		}
		if (titles == null){
			titles = G.context.getResources().getStringArray(R.array.title);
		}
		if (accounts_setting == null){
			accounts_setting = G.context.getString(R.string.accounts_setting);
		}
		if (single_setting == null){
			single_setting = G.context.getString(R.string.single_setting);
		}
		if (listType == null){
			listType = new TypeToken<List<Player>>(){}.getType();
		}
		if (mgr == null){
			mgr = new PlayerMgr();
		}
		
	}
	/**
	 * A player with no id, or an id below 1, is new: it gets the stored id plus one (or 1 when
	 * nothing valid is stored), fresh stats and replaces the stored profile. Otherwise each
	 * non-null field is copied onto the stored profile, which keeps its own id. Returns the id
	 * saved, or -1 for null.
	 */
	public static int saveOrUpdate(Player player){
		if (player == null){
			return -1;
		}
		Player old = find();
		String s = null;
		if (player.id == null || player.id < FIRST_ID){
			if (old == null  || old.id == null ||old.id < FIRST_ID ){
				player.id = (int) PlayerMgr.FIRST_ID;
			}else{
				player.id = old.id+1;
			}
			player.score = Player.INIT_SCORE;
			player.title = findTitle(Player.INIT_SCORE);
			player.taskId = 1;
			player.rounds = 0;
			player.taskRounds = 0;
			player.loseRounds = 0;
			s = J.toJson(player);
		}else{
			if (old == null || old.id == null || old.id < FIRST_ID){
				old = new Player();
				old.id = (int) PlayerMgr.FIRST_ID;
			}
			
			if (player.name != null){
				old.name = player.name;
			}
			if (player.title != null){
				old.title = player.title;
			}
			if (player.score != null){
				old.score = player.score;
				old.title = findTitle(player.score);
			}
			if (player.iconIndex != null){
				old.iconIndex = player.iconIndex;
			}
			if (player.sex != null){
				old.sex = player.sex;
			}
			if (player.taskId != null){
				old.taskId = player.taskId;
			}
			if (player.rounds != null){
				old.rounds = player.rounds;
			}
			if (player.taskRounds != null){
				old.taskRounds = player.taskRounds;
			}
			if (player.loseRounds != null){
				old.loseRounds = player.loseRounds;
			}
			if (player.leftScore != null){
				old.leftScore = player.leftScore;
			}
			if (player.rightScore != null){
				old.rightScore = player.rightScore;
			}
			
			player = old;
			s = J.toJson(player);
		}
		save(PlayerMgr.single_setting, s);
		return player.id;
	}
	/**
	 * Stores the new score and its title, and also writes the title back into the argument.
	 * Returns true only for a promotion, where the title changed and the score rose.
	 */
	public static boolean updateScore(Player player){
		Player p = find();
		String lastTitle = p.title;
		Integer lastScore = p.score == null ? 0 : p.score;
		Integer score = player.score == null ? 0 : player.score;
		String title = findTitle(score);
		player.title = title;
		p.score = score;
		p.title = title;
		save(single_setting, J.toJson(p));
		return !title.equals(lastTitle) && score > lastScore;
	}
	public static Player find(){
		String s = new SaveMgr(G.context).get(PlayerMgr.single_setting, null);
		// A missing or blank value means there is no profile, so null is returned.
		return s == null || "".equals(s.trim()) ? null : J.fromJson(s, Player.class);
		
	}
	public static void delete(){
		// Putting a null string through SharedPreferences.Editor removes the key, so find()
		// returns null afterwards.
		save(single_setting, null);
	}
	/**
	 * Finds the first threshold above the score and takes the title just before it. With
	 * thresholds {0, 100, 500}, a score of 150 stops at index 2 and gets titles[1], and -5 stops
	 * at index 0 and is clamped to titles[0]. A score of 500 or more takes the last title, and a
	 * null score counts as 0.
	 */
	public static String findTitle(Integer score){
		score = score == null ? 0 : score;
		int index = 0;
		if (score < scores[scores.length-1]){
			for (int i = 0 ; i < scores.length; i++){
				if (scores[i] > score){
					index = i-1;
					break;
				}
			}
			index = index < 0 ? 0 : index;
			return titles[index];
		}else{
			return titles[titles.length-1];
		}
		
	}
	
	public static List<Player> getLoginPlayers(){
		String s = new SaveMgr(G.context).get(accounts_setting, null);
		if (s == null || "".equals(s.trim())){
			return null;
		}
		
		List<Player> list = J.fromJson(s, listType);
		if (list == null || list.isEmpty()){
			return null;
		}
		// Sorted by newest lastLoginTime first; an entry without a time compares equal to
		// everything.
		Collections.sort(list, mgr);
		return list;
	}
	
	/**
	 * Keeps one entry per account: any stored entry with the same account is removed, then vo is
	 * appended. An entry without both account and pwd is not saved.
	 */
	public static void saveLoginPlayer(Player vo){
		if (vo == null || vo.account == null || vo.pwd == null){
			return;
		}
		List<Player> list = getLoginPlayers();
		if (list == null){
			list = new ArrayList<Player>();
		}
		
		for (Iterator<Player> iterator = list.iterator(); iterator.hasNext();) {
			Player v = iterator.next();
			if (v.account.equals(vo.account)){
				iterator.remove();
			}
		}
		
		list.add(vo);
		save(accounts_setting, J.toJson(list));
	}
	
	public static void delLoginPlayer(String account){
		List<Player> list = getLoginPlayers();
		if (list == null){
			return;
		}
		
		for (Iterator<Player> iterator = list.iterator(); iterator.hasNext();) {
			Player v = iterator.next();
			if (v.account.equals(account)){
				iterator.remove();
			}
		}
		save(accounts_setting, J.toJson(list));
	}
	
	public static void delLoginPlayer(List<String> accounts){
		for (Iterator<String> iterator = accounts.iterator(); iterator.hasNext();) {
			String account = iterator.next();
			delLoginPlayer(account);
		}
	}
	
	public static Player getLastLoginPlayer(){
		List<Player> list = getLoginPlayers();
		return list == null ? null : list.get(0);
	}

	@Override
	public int compare(Player object1, Player object2) {
		if (object1 == null || object1.lastLoginTime == null ||
				object2 == null || object2.lastLoginTime == null){
			return 0;
		}
		return Long.compare(object2.lastLoginTime, object1.lastLoginTime);
	}
	/**
	 * Commits at once, so each save is one synchronous preferences write.
	 */
	private static void save(String file ,String value){
		saveMgr = new SaveMgr(G.context);
		saveMgr.update(file, value);
		saveMgr.commit();
	}
	
	/**
	 * Checks run in order, and the first failure shows its toast and returns null. The account
	 * must be present, have no spaces and be at least 6 characters, the password the same, and the
	 * confirmation present and equal.
	 */
	public static Player validateRegister(String account , String pwd , String pwd_confirm ,
			int imgPosition ,int sex){
		Player player = null;
		if (account == null || "".equals(account)){
			G.toast(R.string.no_account);
		}else if (account.indexOf(" ") != -1){	
			G.toast(R.string.account_error);
		}else if (account.length() < 6){
			G.toast(R.string.account_short);
		}else if (pwd == null || "".equals(pwd)){
			G.toast(R.string.no_pwd);
		}else if (pwd.indexOf(" ") != -1){
			G.toast(R.string.pwd_error);
		}else if (pwd.length() < 6){
			G.toast(R.string.pwd_short);
		}else if (pwd_confirm == null || "".equals(pwd_confirm)){
			G.toast(R.string.no_confirm_pwd);
		}else if (!pwd.equals(pwd_confirm)){
			G.toast(R.string.pwd_different);
		}else{
			player = new Player(account, account, pwd_confirm, imgPosition, sex);
		}
		return player;
	}
	
	public static Player validateLogin(String account , String pwd){
		Player player = null;
		if (account == null || "".equals(account)){
			G.toast(R.string.no_account);
		}else if (account.indexOf(" ") != -1){	
			G.toast(R.string.account_error);
		}else if (account.length() < 6){
			G.toast(R.string.account_short);
		}else if (pwd == null || "".equals(pwd)){
			G.toast(R.string.no_pwd);
		}else if (pwd.indexOf(" ") != -1){	
			G.toast(R.string.pwd_error);
		}else if (pwd.length() < 6){
			G.toast(R.string.pwd_short);
		}else{
			player = new Player(account, pwd);
		}
		return player;
	}
	
	/**
	 * Returns the first player in list order whose icon contains the point. The bounds are strict,
	 * so a point on an edge misses. The list is locked so that code synchronizing on it cannot
	 * change it during the scan.
	 */
	public static Player findPlayer(List<Player> players ,float x,float y){
		synchronized (players){
			Player p;
			for (Iterator<Player> iterator = players.iterator(); iterator.hasNext();) {
				p = iterator.next();
				if (x > p.x && x < p.x + p.icon.getWidth() && y > p.y && y < p.y + p.icon.getHeight()){
					return p;
				}
			}
			return null;
		}
		
	}
}
