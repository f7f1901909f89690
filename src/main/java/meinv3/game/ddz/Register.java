/*
 * Runs the account registration screen. The form is checked by PlayerMgr.validateRegister, and a
 * valid Player is sent as JSON through OnlineMgr on a background thread while a progress dialog
 * offers cancel. The server reply reaches deal, which turns it into a message code. handle then
 * reshapes that same dialog into a network-error, account-exists or success prompt. On the success
 * prompt, yes copies the account, password and remember choice into Login's static fields and
 * finishes the activity.
 */
package meinv3.game.ddz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import meinv3.game.ddz.mgr.OnlineMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;
import meinv3.game.ddz.vo.CmdVO;
import meinv3.game.ddz.widget.MyDialog;

public class Register extends Base implements AdapterView.OnItemSelectedListener {
	/**
	 * DIALOG_CHANGE_HEAD and DIALOG_RESET are showDialog ids built in onCreateDialog;
	 * DIALOG_REGISTER_FAILE and DIALOG_REGISTER_SUCCESS are message codes that deal passes to
	 * handle.
	 */
	public static final byte DIALOG_CHANGE_HEAD = 3, DIALOG_REGISTER_FAILE = 4, DIALOG_RESET = 5, DIALOG_REGISTER_SUCCESS = 6;
	private RadioButton male;
	private Button reset, register;
	private ImageButton head;
	private EditText accountET, pwdET, pwdConfirmET;
	private MyDialog resetDialog, registerDialog, changeHeadDialog;
	/**
	 * Index into Info.images for the chosen avatar; it stays 0 until the gallery reports a
	 * selection, and it is sent with the registration.
	 */
	private int imgPosition;
	private MyAdapter adapter;
	private ImageSwitcher switcher;
	private Gallery gallery;
	/**
	 * Assigned only when handle builds the success prompt, so it is set before that prompt's yes
	 * button can be clicked.
	 */
	private CheckBox remember_pwd;
	private Thread registerThread;

	protected void create() {
		setContentView(R.layout.register);
		initWidgets();
	}

	@Override
	protected void handle(Message msg) {
		// Each case first checks that registerDialog still exists, so a reply arriving after the
		// user dismissed it changes nothing on screen.
		switch (msg.what) {
		case DIALOG_NET_ERROR:
			// A network failure closes the connection before the dialog reports that registration
			// failed.
			OnlineMgr.close();
			if (MyDialog.exist(registerDialog))
				MyDialog.change(registerDialog, R.string.tip, R.string.regist_faile, R.string.sure);
			break;
		case DIALOG_REGISTER_FAILE:
			if (MyDialog.exist(registerDialog))
				MyDialog.change(registerDialog, R.string.tip, R.string.account_exist, R.string.close);
			break;
		case DIALOG_REGISTER_SUCCESS:
			if (MyDialog.exist(registerDialog)) {
				View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.register_to_login, null);
				remember_pwd = (CheckBox) v.findViewById(R.id.remember_pwd);
				MyDialog.change(registerDialog, R.string.tip, v, R.string.yes, R.string.no);
			}
			break;
		default:
			break;
		}
	}

	protected void deal(boolean success, CmdVO c) {
		if ("register".equals(c.cmd)) {
			// The reply ends the worker thread first; it is then dropped if the progress dialog
			// was dismissed meanwhile.
			killThread(registerThread);

			if (MyDialog.exist(registerDialog)) {
				if (!success) {
					sendMsg(DIALOG_NET_ERROR);
				} else if (c.content != null && c.content.length() > 0) {
					// The content is read as the new account id: "15" gives 15 > 0 and the success
					// prompt, while "0" or "-1" leads to the account-exists prompt; null or empty
					// content sends no message.
					Integer id = new Integer(c.content);
					sendMsg(id > 0 ? DIALOG_REGISTER_SUCCESS : DIALOG_REGISTER_FAILE);
				}
			}
		}
	}

	private void initWidgets() {
		male = (RadioButton) findViewById(R.id.male);
		reset = (Button) findViewById(R.id.reset);
		register = (Button) findViewById(R.id.register);
		head = (ImageButton) findViewById(R.id.head);
		accountET = (EditText) findViewById(R.id.account);
		pwdET = (EditText) findViewById(R.id.pwd);
		pwdConfirmET = (EditText) findViewById(R.id.pwd_confirm);
		((RadioButton) findViewById(R.id.male)).setChecked(true);

		head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == register) {
			// A null result means the inputs failed validation and nothing is sent; sex is taken
			// from the male radio button alone.
			final Player vo = PlayerMgr.validateRegister(accountET.getText().toString(), pwdET.getText().toString(), pwdConfirmET.getText().toString(), imgPosition, male.isChecked() ? Player.MALE : Player.FEMALE);

			if (vo != null) {
				View view = getLayoutInflater().inflate(R.layout.progress, null);
				((TextView) view.findViewById(R.id.progress_tv)).setText(R.string.registering);
				registerDialog = MyDialog.create(R.string.tip, view, R.string.cancel);

				// The send runs off the UI thread; the thread is kept in a field so deal and
				// onDismiss can stop it.
				registerThread = new Thread(new Runnable() {
					public void run() {
						register(vo);
					}
				});

				registerThread.start();
			}
		} else if (v == head) {
			showDialog(DIALOG_CHANGE_HEAD);
		} else if (v == MyDialog.getBtn(changeHeadDialog, R.string.sure)) {
			head.setImageResource(Info.images[imgPosition]);
			MyDialog.dismiss(changeHeadDialog);
		} else if (v == MyDialog.getBtn(changeHeadDialog, R.string.cancel)) {
			MyDialog.dismiss(changeHeadDialog);
		} else if (v == MyDialog.getBtn(registerDialog, R.string.sure) || v == MyDialog.getBtn(registerDialog, R.string.no) || v == MyDialog.getBtn(registerDialog, R.string.close) || v == MyDialog.getBtn(registerDialog, R.string.cancel)) {
			MyDialog.dismiss(registerDialog);
			// Sure (after a network error) and cancel (while waiting) also close the connection;
			// no and close, from the success and account-exists prompts, keep it open.
			if (v != MyDialog.getBtn(registerDialog, R.string.no) && v != MyDialog.getBtn(registerDialog, R.string.close))
				OnlineMgr.close();
		} else if (v == MyDialog.getBtn(resetDialog, R.string.yes)) {
			reset();
		} else if (v == MyDialog.getBtn(resetDialog, R.string.no)) {
			MyDialog.dismiss(resetDialog);
		} else if (v == reset) {
			showDialog(DIALOG_RESET);
		} else if (v == MyDialog.getBtn(registerDialog, R.string.yes)) {
			// Yes exists only on the success prompt, so the form fields still hold the registered
			// account here.
			MyDialog.dismiss(registerDialog);
			Login.acc = accountET.getText().toString();
			Login.pwd = pwdET.getText().toString();
			Login.isRemberPwd = remember_pwd.isChecked();
			finish();
		}
	}

	private void reset() {
		MyDialog.dismiss(resetDialog);
		accountET.setText(null);
		pwdET.setText(null);
		pwdConfirmET.setText(null);
		male.setChecked(true);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_RESET:
			// Dialogs are built on first request and reused on later showDialog calls.
			if (resetDialog == null)
				resetDialog = MyDialog.create(R.string.tip, R.string.reset_ask, R.string.yes, R.string.no);
			dialog = resetDialog.dialog;
			break;
		case DIALOG_CHANGE_HEAD:
			if (changeHeadDialog == null) {
				List<Map<Object, Object>> data = new ArrayList<Map<Object, Object>>();
				// One adapter row per avatar resource, bound through its "id" key to the head view
				// in head_item.
				for (int i : Info.images) {
					Map<Object, Object> map = new HashMap<Object, Object>();
					map.put("id", i);
					data.add(map);
				}
				adapter = new MyAdapter(this, data, R.layout.head_item, new String[] { "id" }, new int[] { R.id.head }, null);

				View view = LayoutInflater.from(this).inflate(R.layout.gallery, null);
				gallery = (Gallery) view.findViewById(R.id.gallery);
				gallery.setAdapter(adapter);
				// Starting in the middle, e.g. index 4 of 9 images, lets the gallery scroll both
				// ways.
				gallery.setSelection(Info.images.length / 2);
				gallery.setOnItemSelectedListener(this);

				switcher = (ImageSwitcher) view.findViewById(R.id.switcher);
				switcher.setFactory(new ViewSwitcher.ViewFactory() {
					public View makeView() {
						ImageView view = new ImageView(Register.this);
						// FrameLayout.LayoutParams takes pixels, so each preview is 60 by 60
						// pixels.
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
	protected void onResume() {
		super.onResume();
		G.status = G.STATUS_REGISTER;
		G.startMusicService((byte) 3);
		G.startMusicService(0, (byte) 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When a screen that sets G.status in its onResume (as Room does) takes over, its onResume
		// runs before this onStop, so the music command here is sent only if no such screen
		// replaced this one.
		if (G.status == G.STATUS_REGISTER) {
			G.startMusicService((byte) 1);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Gallery selection updates both the stored index and the preview; the head button changes
		// only when sure is pressed.
		imgPosition = position;
		switcher.setImageResource(Info.images[imgPosition]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void register(Player vo) {
		OnlineMgr.sendCmd("register", J.toJson(vo), this);
	}

	@Override
	public void onDismiss(DialogInterface di) {
		super.onDismiss(di);
		// Dismissal stops the worker only while the dialog still offers cancel, that is while the
		// request is pending; the later prompts replace that button.
		if (di == MyDialog.getDialog(registerDialog))
			if (MyDialog.getBtn(registerDialog, R.string.cancel) != null)
				killThread(registerThread);
	}
}
