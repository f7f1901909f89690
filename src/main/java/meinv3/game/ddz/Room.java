/*
 * Shows the online lobby's desks and manages joining seats, viewing player profiles, editing one's
 * own profile and logging out. Requests go out through OnlineMgr.sendCmd, and replies come back to
 * deal keyed by command name. deal updates the desk grid, starts the Game activity, or parses a
 * profile that handle then shows through openInfo. A seat click finds its desk in desks.vos: a
 * free seat is joined, and a taken seat has its player's info requested. G.status and the music
 * service calls in onResume and onStop follow the same pattern as the other screens.
 */
package meinv3.game.ddz;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.reflect.TypeToken;

import mivedor.game.ddzdd.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.adapter.MyAdapter;
import meinv3.game.ddz.mgr.OnlineMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;
import meinv3.game.ddz.util.S;
import meinv3.game.ddz.view.GameView;
import meinv3.game.ddz.vo.CmdVO;
import meinv3.game.ddz.vo.DeskVO;
import meinv3.game.ddz.widget.DeskGrid;
import meinv3.game.ddz.widget.MyDialog;

public class Room extends Base implements AdapterView.OnItemSelectedListener {
	/**
	 * login stays true until logout sends its command once. modifyHead records that a new avatar
	 * was picked and is applied on the next save.
	 */
	private boolean login = true, modifyHead;
	/**
	 * Gson target types: a join reply maps seat location bytes to players, and a list reply is the
	 * desk list.
	 */
	private Type joinType = new TypeToken<Map<Byte, Player>>() {
	}.getType();
	private Type listType = new TypeToken<List<DeskVO>>() {
	}.getType();
	/**
	 * Holds the profile parsed in deal until handle, on the message path, opens it.
	 */
	private Player infoPlayer;
	private DeskGrid desks;
	private ImageSwitcher switcher;
	private MyDialog exitDialog, joinDialog, infoDialog, myInfoDialog, changeHeadDialog;
	/**
	 * DIALOG_INFO_* are message codes sent from deal; DIALOG_CHANGE_HEAD is a showDialog id.
	 */
	public final static byte DIALOG_INFO_SUCCESS = 2, DIALOG_INFO_FAILED = 3, DIALOG_CHANGE_HEAD = 4;
	private RadioButton male, female;
	private ImageButton head;
	private EditText nick;
	private TextView nickTv;
	private int imgPosition;
	private Button sure;

	protected void create() {
		setContentView(R.layout.room);
		desks = (DeskGrid) findViewById(R.id.desks);
	}

	@Override
	protected void handle(Message msg) {
		// Base's handling runs first; only the info outcomes are handled here.
		super.handle(msg);
		switch (msg.what) {
		case DIALOG_INFO_SUCCESS:
			openInfo(infoPlayer);
			break;
		case DIALOG_INFO_FAILED:
			MyDialog.change(infoDialog, R.string.tip, R.string.loading_failed, R.string.close);
			break;
		}
	}

	@Override
	protected void deal(boolean success, CmdVO c) {
		super.deal(success, c);
		if ("list".equals(c.cmd)) {
			if (success) {
				// A failed list reply leaves the current grid unchanged.
				desks.vos = J.fromJson(c.content, listType);
				desks.setAdapter(this);
			}
		} else if ("join".equals(c.cmd)) {
			// If the join dialog was cancelled before the reply came, the seat taken on the server
			// is given up with leaveDesk instead of entering the game.
			if (!MyDialog.exist(joinDialog)) {
				OnlineMgr.sendCmd("leaveDesk");
			} else {
				MyDialog.dismiss(joinDialog);
				Intent intent = new Intent(this, Game.class);
				// Players are handed to GameView through a static map, and netMode is set before
				// the Game activity starts.
				GameView.netPlayers = J.fromJson(c.content, joinType);
				G.netMode = true;
				startActivity(intent);
			}
		} else if ("logout".equals(c.cmd)) {
			OnlineMgr.close();
		} else if ("info".equals(c.cmd)) {
			// The profile is used only while the loading dialog is still open; a null parse result
			// reports failure.
			if (MyDialog.exist(infoDialog)) {
				infoPlayer = J.fromJson(c.content, Player.class);
				sendMsg(infoPlayer != null ? DIALOG_INFO_SUCCESS : DIALOG_INFO_FAILED);
			}
		} else if ("modify".equals(c.cmd)) {
			// Only the exact content "modifySuccess" counts as success; any other reply shows the
			// failure toast.
			if ("modifySuccess".equals(c.content))
				G.toast(R.string.modify_success);
			else
				G.toast(R.string.modify_failed);
		}
	}

	/**
	 * Builds the profile view; own profile (the same object as G.me) gets its own dialog, while
	 * another player's replaces the loading content of infoDialog.
	 */
	private void openInfo(Player p) {
		View view = View.inflate(this, R.layout.online_info, null);
		if (p == G.me) {
			// An id of 0 gets only close, so without the sure button that profile cannot be
			// edited.
			if (p.id != 0) {
				myInfoDialog = MyDialog.create(R.string.personal, view, R.string.sure, R.string.close);
				sure = MyDialog.getBtn(myInfoDialog, R.string.sure);
			} else {
				myInfoDialog = MyDialog.create(R.string.personal, view, R.string.close);
			}
		} else {
			infoDialog = MyDialog.change(infoDialog, R.string.personal, view, R.string.close);
		}

		// Both name widgets live in the view; the profile opens in read-only mode with the text
		// label showing.
		nick = (EditText) view.findViewById(R.id.nick);
		nick.setVisibility(View.GONE);
		nickTv = (TextView) view.findViewById(R.id.nick_tv);
		nickTv.setVisibility(View.VISIBLE);
		head = (ImageButton) view.findViewById(R.id.head);
		head.setOnClickListener(this);

		male = (RadioButton) view.findViewById(R.id.male);
		female = (RadioButton) view.findViewById(R.id.female);

		if (p != null) {
			// A missing sex is shown as male.
			if (p.sex == null || p.sex == Player.MALE) {
				male.setChecked(true);
			} else {
				female.setChecked(true);
			}

			head.setImageResource(Info.images[S.get(p.iconIndex)]);
			nick.setText(p.name);
			((TextView) view.findViewById(R.id.score)).setText(p.score == null ? "0" : p.score.toString());
			((TextView) view.findViewById(R.id.title)).setText(p.title == null ? PlayerMgr.findTitle(0) : p.title);
			((TextView) view.findViewById(R.id.win_rounds)).setText(p.win == null ? "0" : p.win.toString());
			((TextView) view.findViewById(R.id.lose_rounds)).setText(p.lose == null ? "0" : p.lose.toString());

			// Rounds are recomputed from the displayed texts, so null counts add in as 0: win 12
			// and lose 8 show 20.
			int win = Integer.parseInt(((TextView) view.findViewById(R.id.win_rounds)).getText().toString());
			Integer rounds = Integer.parseInt(((TextView) view.findViewById(R.id.lose_rounds)).getText().toString()) + win;
			((TextView) view.findViewById(R.id.rounds)).setText(rounds.toString());

			// Read-only mode also copies the name from the edit box into the label.
			setWidgetsStatus(false);
		}
	}

	/**
	 * Switches the profile between editing and viewing, and moves the name text between the
	 * EditText and the TextView so the one shown holds the current value; the sure button's label
	 * changes with the mode.
	 */
	private void setWidgetsStatus(boolean modifying) {
		if (modifying) {
			head.setClickable(true);
			nick.setVisibility(View.VISIBLE);
			nickTv.setVisibility(View.GONE);
			nick.setText(nickTv.getText());
			if (sure != null)
				sure.setText("确定");
			male.setClickable(true);
			female.setClickable(true);
		} else {
			// Leaving edit mode discards any avatar pick that was not saved.
			modifyHead = false;
			head.setClickable(false);
			nick.setVisibility(View.GONE);
			nickTv.setVisibility(View.VISIBLE);
			nickTv.setText(nick.getText());
			if (sure != null)
				sure.setText("修改");
			male.setClickable(false);
			female.setClickable(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After logout the list is not fetched again.
		if (login) {
			// When coming from the login screen, the desk list arrives as JSON in the intent;
			// otherwise it is requested from the server.
			if (G.status == G.STATUS_LOGIN) {
				desks.vos = J.fromJson(getIntent().getStringExtra("list"), listType);
				desks.setAdapter(this);
			} else {
				OnlineMgr.sendCmd("list", null, null, this);
			}
		}
		G.status = G.STATUS_ROOM;
		G.startMusicService((byte) 3);
		G.startMusicService(0, (byte) 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sends the music command only if no other screen has set G.status since this one resumed.
		if (G.status == G.STATUS_ROOM) {
			G.startMusicService((byte) 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.room, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_personal:
			openInfo(G.me);
			break;
		}
		// Always reports the item as handled.
		return true;
	}

	private void join(String deskId, Byte location) {
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress, null);
		((TextView) v.findViewById(R.id.progress_tv)).setText(R.string.joining);
		joinDialog = MyDialog.create(R.string.tip, v, R.string.cancel);

		// The seat is recorded before the request, so it is already set when the join reply starts
		// the game.
		GameView.myLocation = location;
		// Payload is "deskId:location", e.g. desk "12" gives "12:" followed by the location byte's
		// decimal value.
		OnlineMgr.sendCmd("join", deskId + ":" + location, null, this);
	}

	public void logout() {
		// The guard keeps logout from being sent twice.
		if (login) {
			OnlineMgr.sendCmd("logout", null, this);
			login = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation through the exit dialog instead of leaving directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MusicService.playSound(Card.CLICK);
			showDialog(DIALOG_EXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_EXIT:
			if (exitDialog == null)
				exitDialog = MyDialog.create(R.string.tip, R.string.exit_room, R.string.yes, R.string.no);
			dialog = exitDialog.dialog;
			break;
		case DIALOG_CHANGE_HEAD:
			if (changeHeadDialog == null) {
				List<Map<Object, Object>> data = new ArrayList<Map<Object, Object>>();
				for (int i : Info.images) {
					Map<Object, Object> map = new HashMap<Object, Object>();
					map.put("id", i);
					data.add(map);
				}
				MyAdapter adapter = new MyAdapter(this, data, R.layout.head_item, new String[] { "id" }, new int[] { R.id.head }, null);

				View view = LayoutInflater.from(this).inflate(R.layout.gallery, null);
				Gallery gallery = (Gallery) view.findViewById(R.id.gallery);
				gallery.setAdapter(adapter);
				gallery.setSelection(Info.images.length / 2);
				gallery.setOnItemSelectedListener(this);

				switcher = (ImageSwitcher) view.findViewById(R.id.switcher);
				switcher.setFactory(new ViewSwitcher.ViewFactory() {
					public View makeView() {
						ImageView view = new ImageView(Room.this);
						view.setLayoutParams(new FrameLayout.LayoutParams(60, 60));
						return view;
					}
				});

				changeHeadDialog = MyDialog.create(R.string.choose_head, view, R.string.sure, R.string.cancel);
			}
			dialog = changeHeadDialog.dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		imgPosition = position;
		switcher.setImageResource(Info.images[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Confirming exit logs out before finishing the activity.
		if (v == MyDialog.getBtn(exitDialog, R.string.yes)) {
			logout();
			MyDialog.dismiss(exitDialog);
			finish();
		} else if (v == MyDialog.getBtn(exitDialog, R.string.no) || v == MyDialog.getBtn(infoDialog) || v == MyDialog.getBtn(changeHeadDialog, R.string.close) || v == MyDialog.getBtn(myInfoDialog, R.string.close)) {
			closeDialog();
		} else if (v == head) {
			showDialog(DIALOG_CHANGE_HEAD);
		} else if (v == sure) {
			// Sure toggles between the modes: in edit mode (name box visible) it saves; otherwise
			// it enters edit mode.
			if (nick.getVisibility() == View.VISIBLE) {
				if (modifyHead) {
					G.me.iconIndex = imgPosition;
					modifyHead = false;
				}
				G.me.name = nick.getText().toString();
				// Sex is sent as 0 for male and 1 for female.
				G.me.sex = male.isChecked() ? 0 : 1;
				// G.me is updated locally first; the server's modify reply only decides which
				// toast is shown.
				post(new Runnable() {
					public void run() {
						OnlineMgr.sendCmd("modify", J.toJson(G.me), Room.this);
					}
				});
				setWidgetsStatus(false);
			} else {
				setWidgetsStatus(true);
			}
		} else if (v == MyDialog.getBtn(changeHeadDialog, R.string.sure)) {
			// Only previews the avatar; G.me changes when the profile is saved.
			modifyHead = true;
			head.setImageResource(Info.images[imgPosition]);
			MyDialog.dismiss(changeHeadDialog);
		} else if (v == MyDialog.getBtn(changeHeadDialog, R.string.cancel)) {
			MyDialog.dismiss(changeHeadDialog);
		} else if (v == MyDialog.getBtn(joinDialog, R.string.cancel)) {
			// Closing the join dialog makes deal answer a later join reply with leaveDesk.
			MyDialog.dismiss(joinDialog);
		} else {
			Byte location = Player.NO_LOCATION;
			// Seat buttons and the desk number share the same grandparent view in a desk item;
			// clicks on any other view end at the NO_LOCATION check.
			if (v == ((View) v.getParent().getParent()).findViewById(R.id.seat1)) {
				location = Player.LEFT;
			} else if (v == ((View) v.getParent().getParent()).findViewById(R.id.seat2)) {
				location = Player.RIGHT;
			} else if (v == ((View) v.getParent().getParent()).findViewById(R.id.seat3)) {
				location = Player.BOTTOM;
			}
			if (location == Player.NO_LOCATION)
				return;

			String num = ((TextView) ((View) v.getParent().getParent()).findViewById(R.id.desk_num)).getText().toString();
			DeskVO desk = null;
			// The desk is matched by comparing its id as text with the displayed desk number.
			for (DeskVO vo : desks.vos) {
				if (vo.id.toString().equals(num)) {
					desk = vo;
					break;
				}
			}

			if (desk != null) {
				// a free seat is joined, an occupied one shows its player's info
				if (desk.left == -1 && location == Player.LEFT || desk.right == -1 && location == Player.RIGHT || desk.bottom == -1 && location == Player.BOTTOM) {
					join(num, location);
				} else {
					info(num, location);
				}
			}
		}
	}

	private void closeDialog() {
		MyDialog.dismiss(exitDialog);
		MyDialog.dismiss(infoDialog);
		MyDialog.dismiss(changeHeadDialog);
		MyDialog.dismiss(myInfoDialog);
	}

	private void info(String deskNum, int location) {
		// The loading dialog is later replaced by handle with the profile or a failure notice.
		OnlineMgr.sendCmd("info", deskNum + ":" + location, null, this);

		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.progress, null);
		((TextView) v.findViewById(R.id.progress_tv)).setText(R.string.rank_loading);
		infoDialog = MyDialog.create(R.string.personal, v, R.string.close);
	}
}
