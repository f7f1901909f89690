/*
 * Activity that shows the task levels as a grid of cells: levels up to the player's current taskId
 * appear as numbered buttons, and later ones appear locked. onResume loads the player record and
 * the best record, then builds a count-only MyAdapter of TaskMgr.getTaskNums() cells, which calls
 * back into dealViews for each cell. onClick routes every click. A numbered cell opens either a
 * "done" dialog for a finished task or a start dialog that launches Game in task mode. The retry
 * button asks for confirmation, then resets and saves the player's task progress. The global
 * G.status decides whether a resume reloads the data.
 */
package meinv3.game.ddz;

import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import mivedor.game.ddzdd.R;

import java.util.Map;

import meinv3.game.ddz.adapter.MyAdapter;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.mgr.SaveMgr;
import meinv3.game.ddz.mgr.TaskMgr;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.widget.MyDialog;

public class Tasks extends Base implements MyAdapter.ViewCallback {

	/**
	 * Dialog id passed to showDialog and resolved in onCreateDialog.
	 */
	public static final byte DIALOG_TASK_AGAIN = 2;
	private TextView taskRounds, taskStatus, bestRecord;
	private Button taskAgain;
	/**
	 * Current task number: cells numbered at or below it are unlocked, and the cell equal to it is
	 * highlighted.
	 */
	private Integer taskId;
	private GridView gv;
	private MyAdapter adapter;
	private Player player;
	private MyDialog taskAgainDialog, goDialog, sureDialog;

	@Override
	protected void create() {
		setContentView(R.layout.tasks);
		// Placeholder until initInfo replaces it with the stored player's taskId.
		if (taskId == null || taskId == 0)
			taskId = 1;
		initWidgets();
	}

	/**
	 * 初始化页面控件
	 */
	private void initWidgets() {
		gv = (GridView) findViewById(R.id.tasks);
		taskStatus = (TextView) findViewById(R.id.task_status);
		taskRounds = (TextView) findViewById(R.id.task_rounds);
		bestRecord = (TextView) findViewById(R.id.best_record);
		taskAgain = (Button) findViewById(R.id.task_again);
	}

	/**
	 * 初始化数据
	 */
	private void initInfo() {
		player = PlayerMgr.find();
		taskId = player.taskId;
		SaveMgr mgr = new SaveMgr(this);
		// A stored zero means no record yet, so the label shows "无" instead of 0.
		int record = mgr.get("bestRecord", 0);
		if (record != 0)
			bestRecord.setText(String.valueOf(record));
		else
			bestRecord.setText("无");
		// Null or non-positive rounds means no task was played, so the retry button is disabled.
		if (player.taskRounds == null || player.taskRounds <= 0) {
			taskStatus.setText(R.string.task_not_start);
			taskRounds.setText(String.valueOf(0));
			setBtnEnable(false);
		} else {
			// A taskId beyond the task count means every task is finished; for example, with 10
			// tasks, a taskId of 11 shows task_end.
			if (taskId > TaskMgr.getTaskNums())
				taskStatus.setText(R.string.task_end);
			else
				taskStatus.setText(R.string.task_ing);
			taskRounds.setText(String.valueOf(player.taskRounds));
			setBtnEnable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data and the grid are rebuilt only when another screen has changed G.status, so progress
		// made elsewhere is picked up; a resume while still in STATUS_TASK keeps the current grid.
		if (G.status != G.STATUS_TASK) {
			initInfo();
			adapter = new MyAdapter(this, R.layout.tasks_item,
					new int[] { R.id.btn }, this, TaskMgr.getTaskNums());
			gv.setAdapter(adapter);
		}
		G.status = G.STATUS_TASK;
		G.startMusicService((byte) 3);
		G.startMusicService(0, (byte) 0);
	}

	/**
	 * 重新挑战按钮的可用状态
	 * 
	 * @param able
	 */
	private void setBtnEnable(boolean able) {
		if (taskAgain != null) {
			taskAgain.setEnabled(able);
			// The enabled state uses the pressable color list, while the disabled state uses a
			// single flat color.
			if (able)
				taskAgain.setTextColor(getResources().getColorStateList(
						R.color.btn_text));
			else
				taskAgain
						.setTextColor(getResources().getColor(R.color.btn_d));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TASK_AGAIN:
			// The dialog is built once and reused on later showDialog calls.
			if (taskAgainDialog == null)
				taskAgainDialog = MyDialog.create(R.string.tip,
						R.string.task_again_ask, R.string.yes, R.string.no);
			dialog = taskAgainDialog.dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Music is switched only if no other screen has changed G.status since this one was shown.
		if (G.status == G.STATUS_TASK) {
			G.startMusicService((byte) 1);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == MyDialog.getBtn(goDialog, R.string.begin_task)) {
			G.gameMode = G.GAME_MODE_TASK;
			Intent in = new Intent(this, Game.class);
			startActivity(in);
			MyDialog.dismiss(goDialog);
			System.gc();
		} else if (v == MyDialog.getBtn(goDialog, R.string.cancel)
				|| v == MyDialog.getBtn(sureDialog)) {
			MyDialog.dismiss(goDialog);
			MyDialog.dismiss(sureDialog);
		} else if (v == taskAgain) {
			showDialog(DIALOG_TASK_AGAIN);
		} else if (v == MyDialog.getBtn(taskAgainDialog, R.string.no)) {
			MyDialog.dismiss(taskAgainDialog);
		} else if (v == MyDialog.getBtn(taskAgainDialog, R.string.yes)) {
			// Resets progress to task 1. notifyDataSetChanged makes dealViews relock every cell
			// above 1, and the record is saved before initInfo, because initInfo reloads the
			// player through PlayerMgr.find().
			MyDialog.dismiss(taskAgainDialog);
			player.taskId = 1;
			player.taskRounds = 0;
			player.rounds = 0;
			player.loseRounds = 0;
			taskId = 1;
			adapter.notifyDataSetChanged();
			PlayerMgr.saveOrUpdate(player);
			initInfo();
		} else {
			// Any other click is a grid cell. Locked cells carry no text, so they return here
			// without opening a dialog.
			String btnText = ((Button) v).getText().toString();
			if (btnText == null || "".equals(btnText))
				return;
			// Cell text is the 1-based task number, so cell "3" reads taskIntros[2].
			int id = Integer.parseInt(((Button) v).getText().toString());
			StringBuilder sb = new StringBuilder(TaskMgr.taskIntros[id - 1]);
			// For a finished task, the intro is cut at its first newline and the have_done text is
			// appended; for example, "A\nB" becomes "A" followed by have_done.
			if (taskId > id) {
				int n = sb.indexOf("\n");
				if (n != -1) {
					sb.replace(n, sb.length(), "");
				}
				sureDialog = MyDialog.create(TaskMgr.getIntroStr(id),
						sb.append(getResources().getString(R.string.have_done))
								.toString(), R.string.sure);
			} else
				goDialog = MyDialog.create(TaskMgr.getIntroStr(id),
						TaskMgr.getTaskContent(player), R.string.begin_task,
						R.string.cancel);
		}
	}

	@Override
	public void dealViews(Map<Integer, View> holder, int position) {
		Button btn = (Button) holder.get(R.id.btn);
		// Positions are 0-based. With taskId 3, positions 0–2 show numbers 1–3, position 2 is
		// highlighted, and positions 3 and later are locked.
		if (position + 1 <= taskId) {
			btn.setBackgroundResource(R.drawable.btn);
			btn.setText(String.valueOf(position + 1));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			btn.setTypeface(G.numType);
			if (position + 1 == taskId)
				btn.setTextColor(getResources().getColorStateList(
						R.color.btn_text));
			else {
				btn.setTextColor(getResources().getColor(R.color.login_tv));
			}
		} else
			btn.setBackgroundResource(R.drawable.lock);
		// Every cell, locked or not, routes its clicks to onClick.
		btn.setOnClickListener(this);
	}
}
