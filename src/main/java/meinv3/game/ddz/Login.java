/*
 * Runs the login screen: it fills the account and password fields from the last saved player,
 * starts online logins and rank requests on background threads, and manages the saved-account
 * drop-down and delete dialog. OnlineMgr.sendCmd is given this activity, and its replies arrive in
 * deal(). deal() turns each reply into a message code for sendMsg, and handle() then rewrites the
 * matching dialog. The static loginDialog and the static acc/pwd/isRemberPwd fields are shared
 * with other code. selectedAccounts links the delete dialog's checkboxes to the invert and delete
 * buttons.
 */
package meinv3.game.ddz;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import mivedor.game.ddzdd.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.adapter.MyAdapter;
import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.mgr.OnlineMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.mgr.SaveMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;
import meinv3.game.ddz.util.S;
import meinv3.game.ddz.vo.CmdVO;
import meinv3.game.ddz.widget.MyDialog;

public class Login extends Base implements AdapterView.OnItemClickListener, MyAdapter.ViewCallback {
	// 对话框的id
	public static final byte DIALOG_LOGIN_FAILE = 3, DIALOG_LOGIN_SUCCESS = 4, // 登录
			DIALOG_DELETE_ACCOUNT = 5, DIALOG_DEL_CONFIRM = 6, // 删除
			DIALOG_RANK_SUCCESS = 7, DIALOG_RANK_FAILED = 8;// 排行榜

	private ListView listView;
	// 按钮
	private Button singleGame, register, help, // 单机游戏，注册，帮助
			tour, convert, cancelDel, rank, // 游客登录，反选，取消删除，排行
			delAccount, moreGame; // 删除账号，更多游戏

	private ImageButton moreAccount;

	private Button loginBtn; // 登录按钮
	// 复选框
	private CheckBox autoLogin, rememberPwd;

	private AutoCompleteTextView accountET;
	private EditText pwdET;

	private MyDialog delAccountDialog, // 删除对话框
			exitDialog, // 退出对话框
			delConfirmDialog, rankDialog;

	/**
	 * deal() and handle() check MyDialog.exist on it first, so a reply that arrives after the user
	 * closed the dialog is ignored.
	 */
	private static MyDialog loginDialog; // 登录对话框

	private MyAdapter adapter;
	private List<Map<Object, Object>> data;

	private List<Player> vos;
	private List<Player> rankPlayers;
	private Player lastVO;

	/**
	 * Pending credentials: onResume uses them for one login and then resets them to null/false, so
	 * each set is acted on once.
	 */
	public static boolean isRemberPwd;

	public static String acc, pwd;

	/**
	 * Filled by onCheckedChanged, inverted by the invert button, and cleared after a delete or
	 * when the delete dialog is dismissed.
	 */
	public List<String> selectedAccounts = new ArrayList<String>(); // 选择删除的账号

	/**
	 * Gson needs a TypeToken here because a plain Class cannot express the generic List<Player> or
	 * Map<String, String>.
	 */
	private Type rankType = new TypeToken<List<Player>>() {
	}.getType();
	private Type loginType = new TypeToken<Map<String, String>>() {
	}.getType();

	private Thread loginThread;

	/**
	 * Taken from G.status before onResume sets it to STATUS_LOGIN, so auto-login can tell whether
	 * the screen was entered straight from the welcome screen.
	 */
	private byte lastStatus;

	@Override
	protected void create() {
		setContentView(R.layout.login);

		// The welcome activity is finished once this screen exists, so Back cannot return to it.
		Activity welcome = G.activityMap.get(Welcome.class);
		if (welcome != null)
			welcome.finish();

		initSounds();
		initWidgets();
	}

	// 当消息队列中有消息，此方法被调用，然后不停地根据消息的不同进行UI界面的改变
	@Override
	protected void handle(Message msg) {
		super.handle(msg);
		switch (msg.what) {
		// On a network failure the connection is closed and the progress dialog becomes a failure
		// notice with a sure button.
		case DIALOG_NET_ERROR:
			OnlineMgr.close(); // 关闭网络连接
			if (MyDialog.exist(loginDialog)) {
				MyDialog.change(loginDialog, R.string.tip, R.string.login_faile,
						R.string.sure);
			}
			break;

		case DIALOG_LOGIN_FAILE:
			if (MyDialog.exist(loginDialog)) {
				MyDialog.change(loginDialog, R.string.tip,
						R.string.account_pwd_error, R.string.close);
			}
			break;

		// The values typed at login time are stored with a timestamp, so the next onResume can
		// prefill them through getLastLoginPlayer.
		case DIALOG_LOGIN_SUCCESS:
			Player vo = new Player(accountET.getText().toString(), pwdET
					.getText().toString(), rememberPwd.isChecked(), autoLogin
					.isChecked());
			vo.lastLoginTime = System.currentTimeMillis();
			PlayerMgr.saveLoginPlayer(vo); // 保存/更新
			MyDialog.dismiss(loginDialog);
			break;
		case DIALOG_RANK_SUCCESS:
			if (MyDialog.exist(rankDialog)) {
				// rankPlayers was set by deal() before it sent this code; each player becomes a
				// name/score/title row through getMap.
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Player p : rankPlayers)
					data.add(getMap(p));
				View v = LayoutInflater.from(this).inflate(R.layout.rank, null);
				ListView lv = (ListView) v.findViewById(R.id.rank);
				lv.setAdapter(new SimpleAdapter(this, data, R.layout.rank_item,
						new String[] { "name", "score", "title" }, new int[] {
								R.id.nick, R.id.score, R.id.title }));

				MyDialog.change(rankDialog, R.string.rank, v, R.string.close);
			}
			break;
		case DIALOG_RANK_FAILED:
			if (MyDialog.exist(rankDialog)) {
				MyDialog.change(rankDialog, R.string.rank,
						R.string.loading_failed, R.string.close);
			}
			break;
		}
	}

	@Override
	protected void deal(boolean success, CmdVO c) {
		if ("login".equals(c.cmd)) { // 登录
			// The worker thread that sent the login command is stopped as soon as any login reply
			// arrives.
			killThread(loginThread);

			if (MyDialog.exist(loginDialog)) {
				if (!success) {
					sendMsg(DIALOG_NET_ERROR);
					return;
				}

				// The reply is a JSON object of strings: "login" holds the player as nested JSON,
				// and "list" is passed to Room without being parsed.
				Map<String, String> loginInfo = J.fromJson(c.content, loginType);

				Player vo = null;

				if (loginInfo != null) {
					vo = J.fromJson(loginInfo.get("login"), Player.class); // 获取登录用户
				}
				if (vo != null) {
					// 登录成功
					G.me = vo;
					G.me.name = S.get(vo.name);
					G.me.iconIndex = S.get(vo.iconIndex);
					G.me.score = S.get(vo.score);
					sendMsg(DIALOG_LOGIN_SUCCESS);
					Intent intent = new Intent(getApplicationContext(),
							Room.class);
					intent.putExtra("list", loginInfo.get("list")); // 跳转至房间
					startActivity(intent);
				} else {
					sendMsg(DIALOG_LOGIN_FAILE);
					return;
				}
			}
		} else if ("rank".equals(c.cmd)) {
			if (MyDialog.exist(rankDialog)) {
				rankPlayers = J.fromJson(c.content, rankType);

				// If the rank JSON cannot be parsed into a list (null), the dialog shows the
				// loading-failed text instead.
				sendMsg(rankPlayers != null ? DIALOG_RANK_SUCCESS
						: DIALOG_RANK_FAILED);
			}
		}
	}

	// 初始化组件
	private void initWidgets() {
		singleGame = (Button) findViewById(R.id.single);

		register = (Button) findViewById(R.id.register);
		moreGame = (Button) findViewById(R.id.more_game);
		help = (Button) findViewById(R.id.help);

		tour = (Button) findViewById(R.id.tour);
		rank = (Button) findViewById(R.id.rank);

		loginBtn = (Button) findViewById(R.id.login);

		autoLogin = (CheckBox) findViewById(R.id.auto_login);
		rememberPwd = (CheckBox) findViewById(R.id.remember_pwd);

		pwdET = (EditText) findViewById(R.id.pwd);
		accountET = (AutoCompleteTextView) findViewById(R.id.account);
		if (accountET != null)
			accountET.setTypeface(G.normalType);

		moreAccount = (ImageButton) findViewById(R.id.more_account);

		// 给组件设置事件监听器
		singleGame.setOnClickListener(this);
		moreGame.setOnClickListener(this);
		help.setOnClickListener(this);

		if (accountET != null)
			accountET.setOnItemClickListener(this);
		if (autoLogin != null)
			autoLogin.setOnCheckedChangeListener(this);
		if (rememberPwd != null)
			rememberPwd.setOnCheckedChangeListener(this);
		if (moreAccount != null)
			moreAccount.setOnClickListener(this);
	}

	/**
	 * Clears both fields and both checkboxes; used when the account now in the field is one of
	 * those being deleted.
	 */
	public void resetPanel() {
		pwdET.setText(null);
		accountET.setText(null);
		autoLogin.setChecked(false);
		rememberPwd.setChecked(false);
	}

	public void initSounds() {
		SaveMgr mgr = new SaveMgr(this);
		MusicService.initSounds(this);

		// Each setting defaults to true when it has never been saved.
		MusicService.needMusic = mgr.get("music", true);
		MusicService.needSound = mgr.get("sound", true);
		MusicService.needVibrate = mgr.get("vibrate", true);
		ImgMgr.needAnim = mgr.get("anim", true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 单机开始游戏
		if (v == singleGame) {
			G.netMode = false;
			Intent intent = new Intent(this, Info.class);
			startActivity(intent);
		} else {
			// Confirming exit finishes every tracked activity except this one, then shuts down G
			// and the connection, finishes this activity and ends the process.
			if (v == MyDialog.getBtn(exitDialog, R.string.yes)) { // 点击确定退出按钮
				MyDialog.dismiss(exitDialog);
				for (Map.Entry<Object, Activity> e : G.activityMap.entrySet()) { // 关闭所有打开的Activity
					Activity a = e.getValue();
					if (a != null && e.getKey() != Login.class) {
						a.finish();
					}
				}

				G.exit();
				OnlineMgr.close();
				finish();
				System.exit(0);
			} else if (v == MyDialog.getBtn(exitDialog, R.string.no)) { // 点击取消按钮
				MyDialog.dismiss(exitDialog);
			} else if (v == register) {
				G.netMode = false;
				Intent intent = new Intent(this, Register.class);
				startActivity(intent);
			} else if (v == loginBtn) {
				// 开始登录
				Player vo = PlayerMgr.validateLogin(accountET.getText()
						.toString(), pwdET.getText().toString());

				// A null result from validateLogin means no login is started.
				if (vo != null) {
					login(vo);
				}
			} else if (v == MyDialog.getBtn(loginDialog, R.string.cancel)
					|| v == MyDialog.getBtn(loginDialog, R.string.sure)
					|| v == MyDialog.getBtn(loginDialog, R.string.close)) {
				MyDialog.dismiss(loginDialog);
				// Cancel (still connecting) and sure (after a network error) also close the
				// connection; close, shown after a wrong account or password, keeps it open.
				if (v != MyDialog.getBtn(loginDialog, R.string.close))
					OnlineMgr.close();
			} else if (v == moreAccount) {
				// The drop-down lists the accounts of the saved players; nothing is shown when
				// there are none (null).
				vos = PlayerMgr.getLoginPlayers();

				if (vos != null) {
					List<String> accounts = new ArrayList<String>();
					for (Player vo : vos) {
						accounts.add(vo.account);
					}

					accountET.setAdapter(new ArrayAdapter<String>(this,
							R.layout.login_item, accounts));
					accountET.showDropDown();
				}
			} else if (v == delAccount) {
				if (selectedAccounts.isEmpty()) {
					G.toast(R.string.no_selected);
				} else {
					showDialog(DIALOG_DEL_CONFIRM);
				}
			} else if (v == MyDialog.getBtn(delConfirmDialog, R.string.yes)) {
				// The account field is cleared before deletion if its text is among the selected
				// accounts.
				if (selectedAccounts.contains(accountET.getText().toString())) {
					resetPanel();
				}

				PlayerMgr.delLoginPlayer(selectedAccounts);
				selectedAccounts.clear();
				MyDialog.dismiss(delConfirmDialog);
				// Reopening rebuilds the rows from the updated saved list; openDelAccountsDialog
				// reuses the existing dialog.
				openDelAccountsDialog(PlayerMgr.getLoginPlayers());
				G.toast(R.string.del_success);
			} else if (v == MyDialog.getBtn(delConfirmDialog, R.string.no)) {
				MyDialog.dismiss(delConfirmDialog);
			} else if (v == cancelDel) {
				MyDialog.dismiss(delAccountDialog);
			} else if (v == convert) {
				// Inverts the selection for every row: with rows a, b, c and only a selected, b
				// and c end up selected.
				for (Map<Object, Object> map : data) {
					String account = map.get("account").toString();

					if (selectedAccounts.contains(account))
						selectedAccounts.remove(account);
					else
						selectedAccounts.add(account);

				}
				// The refresh runs dealViews again for the visible rows, which set each checkbox
				// from selectedAccounts.
				adapter.notifyDataSetChanged();

			} else if (v == tour) {
				// A guest login passes a null player, so login() sends J.toJson(null) as the
				// payload.
				login(null);
			} else if (v == rank) {
				// The request goes out on its own thread, while openRank shows a loading dialog at
				// once; deal() fills that dialog when the reply comes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						OnlineMgr.sendCmd("rank", Login.this);

					}
				}).start();
				openRank();
			} else if (v == MyDialog.getBtn(rankDialog, R.string.close)) {
				MyDialog.dismiss(rankDialog);
			} else if (v == help) {
				Intent intent = new Intent(this, Help.class);
				startActivity(intent);
			} else if (v == moreGame) {
				G.toast(R.string.hope);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays a click and asks for confirmation through the exit dialog instead of closing
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicService.playSound(Card.CLICK);
			showDialog(DIALOG_EXIT); // 退出对话框
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_EXIT: // 退出
			// Each dialog is built on first use and kept in a field, so later showDialog calls
			// reuse it.
			if (exitDialog == null)
				exitDialog = MyDialog.create(R.string.tip, R.string.exit_ask,
						R.string.yes, R.string.no);
			dialog = exitDialog.dialog;
			break;
		case DIALOG_DEL_CONFIRM: // 删除账号
			if (delConfirmDialog == null)
				delConfirmDialog = MyDialog.create(R.string.tip,
						R.string.del_ask, R.string.yes, R.string.no);
			dialog = delConfirmDialog.dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	// 实例化Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	// 点击删除
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		int id = item.getItemId();
		switch (id) {
		case R.id.menu_delete:
			// 首先查找缓存内是否有账号，如果有则打开删除对话框，没有则提示用户
			List<Player> playerList = PlayerMgr.getLoginPlayers();
			if (playerList == null || playerList.isEmpty()) {
				G.toast(R.string.no_del_accounts);
			} else {
				openDelAccountsDialog(playerList);
			}
			break;
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastStatus = G.status;
		// Fields are prefilled from the last saved player only when the status was not already
		// STATUS_LOGIN.
		if (G.status != G.STATUS_LOGIN) {
			lastVO = PlayerMgr.getLastLoginPlayer();

			initLoginInfo(lastVO, false);
		}
		// Auto-login runs only when coming from the welcome screen and initLoginInfo has ticked
		// autoLogin from the saved player.
		if (autoLogin != null && lastStatus == G.STATUS_WELCOME
				&& autoLogin.isChecked()) {
			Player vo = PlayerMgr.validateLogin(lastVO.account, lastVO.pwd);
			if (vo != null) {
				login(vo);
			}
		}
		G.status = G.STATUS_LOGIN;
		G.startMusicService((byte) 3);
		G.startMusicService(0, (byte) 0);

		// Both pending credentials must be non-null and non-empty; the login then uses a new
		// Player built from acc and pwd.
		if (acc != null && pwd != null && !"".equals(acc) && !"".equals(pwd)) {
			accountET.setText(acc);
			pwdET.setText(pwd);
			rememberPwd.setChecked(isRemberPwd);
			autoLogin.setChecked(false);

			Player vo = PlayerMgr.validateLogin(acc, pwd);
			if (vo != null) {
				login(new Player(acc, pwd));
			}

			acc = null;
			pwd = null;
			isRemberPwd = false;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The music service call runs only if the status is still STATUS_LOGIN when the screen
		// stops.
		if (G.status == G.STATUS_LOGIN) {
			G.startMusicService((byte) 1);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
		// Checking autoLogin also checks rememberPwd, and unchecking rememberPwd also unchecks
		// autoLogin, so auto-login never runs without a stored password.
		if (buttonView == autoLogin) {
			if (isChecked)
				rememberPwd.setChecked(true);
		} else if (buttonView == rememberPwd) {
			if (!isChecked)
				autoLogin.setChecked(false);
		} else {
			// Any other checkbox is a delete-list row; its account text is found through the row's
			// grandparent view, and it is added once or removed.
			final View view = ((View) (buttonView.getParent().getParent()))
					.findViewById(R.id.account);
			if (view instanceof TextView) {
				TextView t = (TextView) view;

				if (buttonView.isChecked()) {
					String text = t.getText().toString();
					if (!selectedAccounts.contains(text))
						selectedAccounts.add(text);
				}

				else
					selectedAccounts.remove(t.getText().toString());
			}
		}
	}

	/**
	 * Creates a fresh progress dialog with a cancel button, stores it in the static field, and
	 * sends the player as JSON on a new thread; the reply arrives in deal().
	 */
	public void login(final Player vo) {
		View view = getLayoutInflater().inflate(R.layout.progress, null);
		((TextView) view.findViewById(R.id.progress_tv))
				.setText(R.string.logining);

		loginDialog = MyDialog.create(R.string.tip, view, R.string.cancel);

		loginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 发送登录信息到服务器，接收返回信息。
				OnlineMgr.sendCmd("login", J.toJson(vo), Login.this);
			}
		});
		loginThread.start();
	}

	/**
	 * A null player gives a null map; the title is worked out from the score by
	 * PlayerMgr.findTitle.
	 */
	private Map<String, Object> getMap(Player p) {
		Map<String, Object> map = null;
		if (p != null) {
			map = new HashMap<String, Object>();
			map.put("name", p.name);
			map.put("score", p.score);
			map.put("title", PlayerMgr.findTitle(p.score));
		}
		return map;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (vos != null) {
			// position indexes the drop-down's filtered accounts, so the account picked is looked up
			// in vos. click=true keeps the text the drop-down already inserted.
			for (Player vo : vos)
				if (vo.account.equals(parent.getItemAtPosition(position)))
					initLoginInfo(vo, true);
		}
	}

	/**
	 * Order matters: the last check wins. For example, autoLogin=true with rememberPwd=false first
	 * ticks all boxes, then clears the password and both boxes. With click=true the account text
	 * is left as the drop-down set it.
	 */
	private void initLoginInfo(Player v, boolean click) {
		if (v != null) {
			if (!click)
				accountET.setText(v.account);
			if (v.rememberPwd != null && v.rememberPwd) {
				pwdET.setText(v.pwd);
				rememberPwd.setChecked(true);
			}
			if (v.autoLogin == null || !v.autoLogin)
				autoLogin.setChecked(false);
			if (v.autoLogin != null && v.autoLogin) {
				pwdET.setText(v.pwd);
				rememberPwd.setChecked(true);
				autoLogin.setChecked(true);
			}

			if (v.rememberPwd == null || !v.rememberPwd) {
				pwdET.setText(null);
				rememberPwd.setChecked(false);
				autoLogin.setChecked(false);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dialog == MyDialog.getDialog(loginDialog)) {
			// The thread is stopped only when the dialog has a cancel button, which login() gives
			// it.
			if (MyDialog.getBtn(loginDialog, R.string.cancel) != null) {
				killThread(loginThread);
			}
		} else if (dialog == MyDialog.getDialog(delAccountDialog)) {
			// Closing the delete dialog in any way drops the selection, so a later opening starts
			// with nothing selected.
			selectedAccounts.clear();
		}
	}

	/**
	 * The "check" value in each row is always false; the real checkbox state comes from
	 * selectedAccounts in dealViews.
	 */
	private void openDelAccountsDialog(List<Player> playerList) {
		data = new ArrayList<Map<Object, Object>>();
		if (playerList != null) {
			for (Player p : playerList) {
				Map<Object, Object> map = new HashMap<Object, Object>();
				map.put("account", p.account);
				map.put("check", false);
				data.add(map);
			}
		} else
			data = null;

		adapter = new MyAdapter(this, data, mivedor.game.ddzdd.R.layout.del_account_item, new String[] {
				"account", "check" }, new int[] { R.id.account, R.id.check }, this);

		// The dialog view and its buttons are built once; later calls only swap in the new adapter
		// and show the dialog again if it is hidden.
		if (delAccountDialog == null) {
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					mivedor.game.ddzdd.R.layout.del_account, null);

			delAccount = (Button) v.findViewById(R.id.delete_account);
			convert = (Button) v.findViewById(R.id.convert);
			cancelDel = (Button) v.findViewById(R.id.cancel_del);

			delAccount.setOnClickListener(this);
			convert.setOnClickListener(this);
			cancelDel.setOnClickListener(this);

			listView = (ListView) v.findViewById(R.id.account_list);
			listView.setAdapter(adapter);
			delAccountDialog = MyDialog.create(R.string.del_account_tip, v,
					null, null); // 创建删除账号对话框
		} else {
			listView.setAdapter(adapter);

			if (!delAccountDialog.dialog.isShowing())
				delAccountDialog.dialog.show();
		}
	}

	/**
	 * The listener is attached before setChecked, so a state change here goes back through
	 * onCheckedChanged; the contains check there stops duplicate entries.
	 */
	@Override
	public void dealViews(Map<Integer, View> holder, int position) {
		CheckBox box = (CheckBox) holder.get(R.id.check);
		TextView tv = (TextView) holder.get(R.id.account);
		box.setOnCheckedChangeListener(this);
		String txt = tv.getText().toString();
		box.setChecked(selectedAccounts.contains(txt));
	}

	/**
	 * This loading dialog is later replaced in place by handle() with the rank list or a failure
	 * message.
	 */
	private void openRank() {
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.progress, null);
		((TextView) v.findViewById(R.id.progress_tv))
				.setText(R.string.rank_loading);
		rankDialog = MyDialog
				.create(R.string.rank, v, R.string.close);
	}
}
