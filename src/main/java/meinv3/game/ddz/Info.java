/*
 * Manages the one saved player profile and serves as the launch point for the game modes. When a
 * player is stored, the screen is in view mode: the game buttons work and the profile fields are
 * locked. Without a player it opens in edit mode, where the sure button checks the nickname and
 * then creates or updates the player through PlayerMgr. Choosing a head, deleting the profile and
 * the low-score warning each use a dialog that onCreateDialog builds once. The static G.status and
 * G.gameMode pass state to other screens and to the music service.
 */
package meinv3.game.ddz;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import mivedor.game.ddzdd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.adapter.MyAdapter;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.mgr.TaskMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.widget.MyDialog;

/**
 * Handles clicks through the onClick override (after Base's own handling) and gets head-gallery
 * selections as its item-selected listener.
 */
public class Info extends Base implements AdapterView.OnItemSelectedListener {

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	public static final byte DIALOG_DELETE = 1;
	public static final byte DIALOG_TASK = 2;
	public static final byte DIALOG_CHANGE_HEAD = 3;

	// 头像图片数组
	public static int images[] = { R.drawable.image1, R.drawable.image2,
			R.drawable.image3, R.drawable.image4, R.drawable.image5,
			R.drawable.image6, R.drawable.image7, R.drawable.image8,
			R.drawable.image9, R.drawable.image10 };

	private Button delete;
	private Button normal, task, fun;
	private ImageButton head;
	private RadioButton male, female;

	/**
	 * These statics are rebound by initWidgets each time the screen is created.
	 */
	private static EditText nickEt;
	private static TextView nameTv;

	private Gallery gallery;
	private ImageSwitcher switcher;

	private static Button sure;

	/**
	 * Each dialog stays null until onCreateDialog first builds it, and is reused after that.
	 */
	private MyDialog changeHeadDialog, deleteDialog, taskDialog;

	private TextView score, title;

	// gallery头像选择
	private int imgPosition;
	// 头像是否修改过
	private boolean modifyHead;

	private MyAdapter adapter;
	
	/**
	 * Null means no profile is stored, which keeps the screen in edit mode.
	 */
	private Player player;

	@Override
	protected void create() {
		setContentView(R.layout.info);

		// Widgets must be bound before initPlayer writes values into them.
		initWidgets();

		initPlayer();
	}

	private void initWidgets() {
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		sure = (Button) findViewById(R.id.sure);
		delete = (Button) findViewById(R.id.delete);

		normal = (Button) findViewById(R.id.normal_mode);
		fun = (Button) findViewById(R.id.fun_mode);
		task = (Button) findViewById(R.id.task_mode);

		head = (ImageButton) findViewById(R.id.head);
		nickEt = (EditText) findViewById(R.id.nick);
		nameTv = (TextView) findViewById(R.id.nick_tv);
		score = (TextView) findViewById(R.id.score);
		title = (TextView) findViewById(R.id.title);

		head.setOnClickListener(this);
	}

	private void initPlayer() {
		player = PlayerMgr.find();
		if (player != null) {
			nickEt.setText(player.name);
			// 0 = male, anything else = female
			if (player.sex == null || player.sex == Player.MALE) {
				male.setChecked(true);
			} else {
				female.setChecked(true);
			}
			// iconIndex holds a drawable id rather than a position; exist maps any id not in
			// images to the first head.
			head.setImageResource(exist(player.iconIndex));
			score.setText(player.score == null ? "0" : player.score.toString());
			// A missing title falls back to the title for a score of 0.
			title.setText(player.title == null ? PlayerMgr
					.findTitle(Integer.valueOf(0)) : player.title);
			setWidgetsStatus(false);
		} else {
			setWidgetsStatus(true);
			score.setText(null);
			title.setText(null);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The normal button and the low-score dialog's enter-normal button both start Game.
		// G.gameMode is set before startActivity so Game can read it.
		if (v == normal || v == MyDialog.getBtn(taskDialog, R.string.enter_normal)) {
			MyDialog.dismiss(taskDialog);
			Intent intent = new Intent(this, Game.class);
			G.gameMode = G.GAME_MODE_NORMAL;
			startActivity(intent);
			System.gc();
		} else if (v == fun) {
			Intent intent = new Intent(this, Game.class);
			G.gameMode = G.GAME_MODE_FUN;
			startActivity(intent);
			System.gc();
		} else if (v == task) {
			if(player == null)
				player = PlayerMgr.find();
			// With a score of 49 or a null score, the dialog offers the normal game instead; with
			// a score of 50 or more, Tasks opens after TaskMgr.out is cleared.
			if (player.score == null || player.score < 50) {
				showDialog(DIALOG_TASK);
			} else {
				TaskMgr.out = false;
				Intent intent = new Intent(this, Tasks.class);
				startActivity(intent);
				System.gc();
			}
		} else if (v == MyDialog.getBtn(taskDialog, R.string.cancel)) {
			MyDialog.dismiss(taskDialog);
		} else if (v == delete) {
			if(player != null)
				showDialog(DIALOG_DELETE);
		} else if (v == sure) {
			// A visible nick field means edit mode, so this press saves; otherwise it switches
			// into edit mode.
			if (nickEt.getVisibility() == View.VISIBLE) {
				if (player != null) {
					if (!validateNick()) {
						return;
					}
					// The stored icon changes only if a head was confirmed in the head dialog.
					if (modifyHead) {
						player.iconIndex = images[imgPosition];
						modifyHead = false;
					}
					player.name = nickEt.getText().toString();
					// The radio state is stored as 0 for male and 1 for female.
					player.sex = male.isChecked() ? 0 : 1;
					PlayerMgr.saveOrUpdate(player);
				}
				// An existing player was saved by the block above and is non-null here, so this
				// branch only creates a new player.
				if (player == null) {
					if (!validateNick()) {
						return;
					}
					player = new Player();
					player.iconIndex = images[imgPosition];
					player.name = nickEt.getText().toString();
					player.score = Player.INIT_SCORE;
					player.sex = male.isChecked() ? 0 : 1;
					// Keeping the id returned by saveOrUpdate makes later saves update this
					// record.
					player.id = PlayerMgr.saveOrUpdate(player);
					
					score.setText(String.valueOf(Player.INIT_SCORE));
					title.setText(PlayerMgr.findTitle(Player.INIT_SCORE));
				}
				// Returning to view mode copies the nick text into nameTv.
				setWidgetsStatus(false);
			} else {
				setWidgetsStatus(true);
			}
		} else if (v == head) {
			showDialog(DIALOG_CHANGE_HEAD);
		} else if (v == MyDialog.getBtn(changeHeadDialog, R.string.sure)) {
			// Confirming only previews the head and marks it; the sure button persists it.
			modifyHead = true;
			head.setImageResource(images[imgPosition]);
			MyDialog.dismiss(changeHeadDialog);
		} else if (v == MyDialog.getBtn(changeHeadDialog, R.string.cancel)) {
			MyDialog.dismiss(changeHeadDialog);
		} else if (v == MyDialog.getBtn(deleteDialog, R.string.yes)) {
			// Removes the stored player and resets to a blank edit mode. With imgPosition at 0, a
			// new player gets images[0] unless another head is chosen.
			score.setText(null);
			title.setText(null);
			PlayerMgr.delete();
			imgPosition = 0;
			head.setImageResource(images[0]);
			nickEt.setText(null);
			player = null;
			setWidgetsStatus(true);
			// setWidgetsStatus never changes sure's enabled state, so it is enabled here
			// explicitly.
			setBtnEnable(sure, true);
			MyDialog.dismiss(deleteDialog);
		} else if (v == MyDialog.getBtn(deleteDialog, R.string.no)) {
			MyDialog.dismiss(deleteDialog);
		}
	}

	/**
	 * Rejects an empty nick and any nick containing a space; for example "a b" shows nick_error.
	 */
	private boolean validateNick() {
		String nick = nickEt.getText().toString();
		if (nick == null || "".equals(nick)) {
			G.toast(R.string.no_nick);
			return false;
		}
		if (nick.indexOf(" ") != -1) {
			G.toast(R.string.nick_error);
			return false;
		}

		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes images directly because the gallery adapter lists images in the
		// same order.
		imgPosition = position;
		switcher.setImageResource(images[imgPosition]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The enabled state uses the btn_text color state list; the disabled state uses the flat btn_d
	 * color.
	 */
	private void setBtnEnable(Button btn, boolean able) {
		btn.setEnabled(able);
		if (able) {
			btn.setTextColor(getResources().getColorStateList(R.color.btn_text));
		} else {
			btn.setTextColor(getResources().getColor(R.color.btn_d));
		}

	}

	/**
	 * True unlocks head, sex and nickname editing while locking the game buttons and delete; false
	 * reverses this.
	 */
	private void setWidgetsStatus(boolean modifying) {
		if (modifying) {
			setBtnEnable(normal, false);
			setBtnEnable(fun, false);
			setBtnEnable(task, false);

			head.setClickable(true);

			nickEt.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.GONE);

			sure.setText("确定");
			setBtnEnable(delete, false);

			male.setClickable(true);
			female.setClickable(true);
			// Sex is reset from the stored player, with male as the default, so an unsaved radio
			// choice is discarded.
			if (player == null || player.sex == null || player.sex != Player.FEMALE) {
				male.setChecked(true);
			} else {
				female.setChecked(true);
			}
		} else {
			// Leaving edit mode drops a head pick that was confirmed but not saved.
			modifyHead = false;
			
			setBtnEnable(normal, true);
			setBtnEnable(task, true);
			setBtnEnable(fun, true);

			head.setClickable(false);

			nickEt.setVisibility(View.GONE);
			nameTv.setVisibility(View.VISIBLE);
			nameTv.setText(nickEt.getText());

			sure.setText("修改");

			setBtnEnable(delete, true);

			male.setClickable(false);
			female.setClickable(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back plays the click sound, then falls through to the default handling.
			MusicService.playSound(Card.CLICK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh the player unless coming back from status 1 or this screen (9)
		if(G.status != G.STATUS_LOGIN && G.status != G.STATUS_INFO) {
			// Score and title are read again from storage here, so changes made elsewhere show up;
			// a missing title shows a fixed literal.
			player = PlayerMgr.find();
			if (player != null) {
				score.setText(player.score == null ? "0" : player.score.toString());
				title.setText(player.title == null ? "包身工" : player.title);
			}
		}
		
		// Set after the check above, so onStop can tell whether the status has changed since this
		// resume.
		G.status = G.STATUS_INFO;
		G.startMusicService((byte) 3);
		G.startMusicService(0, (byte) 0);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs only while G.status still equals STATUS_INFO.
		if(G.status == G.STATUS_INFO)
			G.startMusicService((byte) 1);
	}

	/**
	 * Called for showDialog ids. Each MyDialog is created once and its underlying dialog returned;
	 * unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		View layout = null;
		List<Map<Object, Object>> data;
		switch (id) {
		case DIALOG_DELETE:
			if (deleteDialog == null) {
				deleteDialog = MyDialog.create(R.string.tip,
						R.string.delete_ask, R.string.yes, R.string.no);
			}
			dialog = deleteDialog.dialog;
			break;
		case DIALOG_TASK:
			if (taskDialog == null) {
				taskDialog = MyDialog.create(R.string.tip,
						R.string.score_not_enough, R.string.enter_normal, R.string.cancel);
			}
			dialog = taskDialog.dialog;
			break;
		case DIALOG_CHANGE_HEAD:
			if (changeHeadDialog == null) {
				// One map per head under key "id", which the adapter binds to R.id.head in
				// head_item.
				data = new ArrayList<Map<Object, Object>>();
				Map<Object, Object> map = null;
				for (int image : images) {
					map = new HashMap<Object, Object>();
					map.put("id", image);
					data.add(map);
				}
				adapter = new MyAdapter(Info.this, data,
						R.layout.head_item, new String[] { "id" },
						new int[] { R.id.head }, null);
				layout = LayoutInflater.from(this).inflate(
						R.layout.gallery, null);
				gallery = (Gallery) layout.findViewById(R.id.gallery);
				gallery.setAdapter(adapter);
				// Starts at index 5, the middle of the ten heads.
				gallery.setSelection(images.length / 2);
				gallery.setOnItemSelectedListener(this);

				switcher = (ImageSwitcher) layout.findViewById(R.id.switcher);
				switcher.setFactory(new ViewSwitcher.ViewFactory() {
					@Override
					public View makeView() {
						ImageView v = new ImageView(Info.this);
						// The switcher's views are 60 by 60; FrameLayout.LayoutParams takes
						// pixels.
						v.setLayoutParams(new FrameLayout.LayoutParams(60, 60));
						return v;
					}
				});

				changeHeadDialog = MyDialog.create(R.string.choose_head,
						layout, R.string.sure, R.string.cancel);
			}

			dialog = changeHeadDialog.dialog;

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	/**
	 * Returns id unchanged if it appears in images, otherwise images[0]; a stale or unknown id
	 * therefore shows image1.
	 */
	public static int exist(int id) {
		for(int i : images) {
			if(i == id)
				return id;
		}
		
		return images[0];
	}
}
