/*
 * Runs the card-game screen: it turns handler messages and network commands into dialogs,
 * score-board popups and calls on the game view, and turns button presses and keys into new
 * rounds, ready toggles or leaving. handle() records each message code in `what`; the code's own
 * cases open settings, task or info dialogs or reset the ready button, and any other code opens
 * the score board from the bundled players. When that popup is dismissed, onDismiss() uses the
 * same `what` to pick the follow-up dialog. deal() parses server commands with Gson and updates
 * shared game state held in G and GameView.
 */
package meinv3.game.ddz;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import mivedor.game.ddzdd.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.mgr.OnlineMgr;
import meinv3.game.ddz.mgr.PlayerMgr;
import meinv3.game.ddz.mgr.SaveMgr;
import meinv3.game.ddz.mgr.TaskMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;
import meinv3.game.ddz.util.S;
import meinv3.game.ddz.view.GameView;
import meinv3.game.ddz.vo.CmdVO;
import meinv3.game.ddz.widget.MyDialog;

public class Game extends Base implements View.OnTouchListener, PopupWindow.OnDismissListener {
  public final static byte DIALOG_SUCCESS = 1;//任务成功
  public final static byte DIALOG_FAILED = 2;//任务失败
  public final static byte DIALOG_OUT = 3;//出局
  public final static byte DIALOG_FAILED_OUT = 4;//本次失败并出局
  public final static byte DIALOG_SETTING = 5;//设置
  public final static byte DIALOG_TASK = 6;//当前关
  public final static byte START_ONLINE_GAME = 7;//开始联机游戏
  public final static byte DIALOG_INFO = 8;//信息
  public final static byte SHOW_READY = 10;//准备
  /**
   * Cleared on create and set once the player confirms leaving, so other screens can tell the game
   * was quit.
   */
  public static boolean exitGame = false;
  /**
   * Player whose info was requested; a DIALOG_INFO message shows it and then clears it back to
   * null.
   */
  public static Player clickPlayer;
  /**
   * When true, the end-of-round score board is joined by a level-up toast image.
   */
  public static boolean levelUp = false;
  private Button more, exit, backBoard, ready;//按钮
  private ListView lv;
  private SimpleAdapter adapter;
  private PopupWindow scoreBoard;//记分牌
  private MyDialog failedDialog, successDialog, outDialog, failedOutDialog, exitDialog, infoDialog, taskTipDialog;
  private GameView gv;
  /**
   * Gson loses generic parameters to erasure, so these TypeToken types carry the full map and list
   * shapes needed to parse command content.
   */
  private Type joinType = new TypeToken<Map<Byte, Player>>() {
  }.getType();//玩家类型
  private Type cardType = new TypeToken<Map<Integer, List<Integer>>>() {
  }.getType();//牌局类型
  private Type cardType2 = new TypeToken<List<Integer>>() {
  }.getType();//出牌类型
  /**
   * Last message code from handle(); onDismiss() reads it to decide what follows the score board,
   * so a later message replaces that choice.
   */
  private byte what;

  @Override
  protected void create() {
    exitGame = false;
    setContentView(R.layout.game);
    UmengUpdateAgent.update(this);

    String value = MobclickAgent.getConfigParams(this, "isshowwandoujia");
    Log.v("enc", "value:" + value);
    gv = (GameView) findViewById(R.id.game_view);
    initWidgets();
  }

  @Override
  protected void handle(Message msg) {
    super.handle(msg);
    // Codes 1–4 have no case below and reach the default branch, so a round-end message sent with
    // DIALOG_SUCCESS, DIALOG_FAILED or DIALOG_OUT first opens the score board and only on its
    // dismissal shows that dialog.
    what = (byte) msg.what;
    switch (what) {
      case DIALOG_SETTING:
        openSettingDialog();
        break;
      case DIALOG_TASK:
        String content = TaskMgr.getTaskContent(G.me);
        taskTipDialog = MyDialog.create(TaskMgr.getIntroStr(G.me.taskId), content, R.string.sure);
        break;
      case START_ONLINE_GAME:
        OnlineMgr.sendCmd("unready", G.me.id);
        ready.setText(R.string.ready);
        setBtnVisibility(false);
        break;
      case DIALOG_INFO:
        // Posted rather than run inline so the info dialog opens after this message finishes;
        // clickPlayer is cleared afterwards so a repeat message with no new click does nothing.
        if (clickPlayer != null) post(new Runnable() {
          public void run() {
            openInfo(clickPlayer);
            clickPlayer = null;
          }
        });
        break;
      case SHOW_READY:
        ready.setVisibility(View.VISIBLE);
        ready.setText(R.string.ready);
        break;
      case TIME_OUT:
        break;
      default:
        // Round end: the bundle carries the three players' results as "me", "p1" and "p2", listed
        // in that order as rows of the score board.
        Bundle b = msg.getData();
        Player meS = (Player) b.getSerializable("me");
        Player p1S = (Player) b.getSerializable("p1");
        Player p2S = (Player) b.getSerializable("p2");
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        lists.add(getMap(meS));
        lists.add(getMap(p1S));
        lists.add(getMap(p2S));
        adapter = new SimpleAdapter(this, lists, R.layout.score_board_item, new String[]{"name", "result", "score"}, new int[]{R.id.nick, R.id.result, R.id.score});
        openScoreBoard();
        if (levelUp) {
          ImageView im = new ImageView(this);
          im.setImageResource(R.drawable.levelup);
          Toast toast = new Toast(this);
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
          toast.setDuration(Toast.LENGTH_SHORT);
          toast.setView(im);
          toast.show();
        }
        break;
    }
  }

  @Override
  protected void deal(boolean success, CmdVO cmd) {
    super.deal(success, cmd);
    if ("update".equals(cmd.cmd)) {
      // "update" and "outline" both replace the whole seat map; "outline" also flags the view
      // before it reloads players.
      GameView.netPlayers = J.fromJson(cmd.content, joinType);
      gv.loadNetPlayers();
    } else if ("outline".equals(cmd.cmd)) {
      GameView.netPlayers = J.fromJson(cmd.content, joinType);
      gv.outline = true;
      gv.loadNetPlayers();
    } else if ("start".equals(cmd.cmd)) {
      GameView.netCards = J.fromJson(cmd.content, cardType);
      // A null content marks this client as dealer; otherwise the sender's id is kept as the
      // dealer.
      if (cmd.content == null) G.me.distributor = true;
      else GameView.distributorId = cmd.playerId;
      gv.beginNewGame();
    } else if ("call".equals(cmd.cmd)) {
      // Calls are applied only if they come from the player whose turn it is; a score of 0 means
      // the player declined to call.
      if (G.curPlayer != null && G.curPlayer.id.equals(cmd.playerId)) {
        int score = Integer.parseInt(cmd.content);
        if (score == 0) gv.notCall();
        else {
          gv.callScore(score, G.curPlayer);
        }
      }
    } else if ("card".equals(cmd.cmd)) {
      if (G.curPlayer != null && G.curPlayer.id.equals(cmd.playerId)) {
        // willCards is emptied first, so empty content or the literal "null" commits an empty
        // selection, which is a pass.
        G.curPlayer.willCards.clear();
        if (cmd.content != null && !"null".equals(cmd.content)) {
          List<Card> sel = new ArrayList<Card>();
          List<Integer> cardIds = J.fromJson(cmd.content, cardType2);
          if (cardIds != null) {
            for (Integer value : cardIds) {
              // Ids outside the card image table are dropped: with content "[3,-1]" only cards[3]
              // is selected.
              if (value != null && value >= 0 && value < ImgMgr.cards.length) sel.add(ImgMgr.cards[value]);
            }
          }
          G.curPlayer.willCards.addAll(sel);
        }
        gv.cardMgr.commitCard(G.curPlayer);
      }
    } else if ("ready".equals(cmd.cmd)) {
      // Ready flags are matched by id against each seated player; an unknown id changes nothing.
      for (Player p : gv.players) {
        if (cmd.playerId.equals(p.id)) p.ready = true;
      }
    } else if ("unready".equals(cmd.cmd)) {
      for (Player p : gv.players) {
        if (cmd.playerId.equals(p.id)) p.ready = false;
      }
    }
  }

  /**
   * 初始化组件
   */
  private void initWidgets() {
    more = (Button) findViewById(R.id.more);
    exit = (Button) findViewById(R.id.exit);
    backBoard = (Button) findViewById(R.id.back_board);
    ready = (Button) findViewById(R.id.ready);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Menu starts a test deal, but only offline; both Menu and Back return true so the system does
    // not act on them.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      MusicService.playSound(Card.CLICK);
      if (!G.netMode) {
        gv.testCard = 1;//测试用
        gv.beginNewGame();
        setBtnVisibility(false);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      MusicService.playSound(Card.CLICK);
      openExitDialog();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 联机个人信息
   *
   * @param p 玩家
   */
  private void openInfo(Player p) {
    View v = View.inflate(this, R.layout.online_info, null);
    infoDialog = MyDialog.create(R.string.personal, v, R.string.close);
    // The dialog is already created from the inflated view, so a null player leaves the fields at
    // their layout defaults.
    if (p == null) return;
    if (p.sex == null || p.sex == 0) ((RadioButton) v.findViewById(R.id.male)).setChecked(true);
    else ((RadioButton) v.findViewById(R.id.female)).setChecked(true);
    ((ImageButton) v.findViewById(R.id.head)).setImageResource(Info.images[S.get(p.iconIndex)]);
    ((TextView) v.findViewById(R.id.nick_tv)).setText(p.name);
    ((TextView) v.findViewById(R.id.score)).setText(p.score == null ? "0" : p.score.toString());
    ((TextView) v.findViewById(R.id.title)).setText(p.title == null ? PlayerMgr.findTitle(0) : p.title);
    ((TextView) v.findViewById(R.id.win_rounds)).setText(p.win == null ? "0" : p.win.toString());
    ((TextView) v.findViewById(R.id.lose_rounds)).setText(p.lose == null ? "0" : p.lose.toString());
    // Rounds is the sum of the two texts just set, which hold "0" for null counts; win 5 and lose
    // 3 shows 8.
    Integer rds = Integer.parseInt(((TextView) v.findViewById(R.id.win_rounds)).getText().toString()) + Integer.parseInt(((TextView) v.findViewById(R.id.lose_rounds)).getText().toString());
    ((TextView) v.findViewById(R.id.rounds)).setText(rds.toString());
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Each result dialog is built on first request and kept, so later showDialog calls reuse the
    // same instance and its buttons.
    switch (id) {
      case DIALOG_SUCCESS:
        if (successDialog == null) {
          successDialog = MyDialog.create(R.string.tip, R.string.task_success, R.string.sure);
        }
        return successDialog.dialog;
      case DIALOG_FAILED:
        if (failedDialog == null) {
          failedDialog = MyDialog.create(R.string.tip, R.string.task_failed, R.string.task_goon, R.string.exit);
        }
        return failedDialog.dialog;
      case DIALOG_OUT:
        if (outDialog == null) {
          outDialog = MyDialog.create(R.string.tip, R.string.score_not_enough, R.string.enter_normal, R.string.sure);
        }
        return outDialog.dialog;
      case DIALOG_FAILED_OUT:
        if (failedOutDialog == null) {
          failedOutDialog = MyDialog.create(R.string.tip, R.string.task_failed_out, R.string.enter_normal, R.string.sure);
        }
        return failedOutDialog.dialog;
      default:
        return super.onCreateDialog(id);
    }
  }

  /**
   * 退出提示框
   */
  private void openExitDialog() {
    // Message is picked by mode, and net mode overrides it: during play (enter, begin or exciting
    // status) it warns about leaving mid-round.
    int msgRes = R.string.exit_normal_ask;
    if (G.gameMode == G.GAME_MODE_FUN) msgRes = R.string.exit_fun_ask;
    if (G.gameMode == G.GAME_MODE_TASK) msgRes = R.string.exit_task_ask;
    if (G.netMode) {
      if (G.status == G.STATUS_ENTER || G.status == G.STATUS_BEGIN || G.status == G.STATUS_EXCITING) msgRes = R.string.exit_ing_ask;
      else msgRes = R.string.exit_online_ask;
    }
    exitDialog = MyDialog.create(R.string.tip, msgRes, R.string.yes, R.string.no);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // "More" and the failed-task "go on" button both start a fresh round and hide the end-of-round
    // buttons.
    if (v == more || v == MyDialog.getBtn(failedDialog, R.string.task_goon)) {
      closeDialog();
      gv.beginNewGame();
      setBtnVisibility(false);
    } else if (v == exit) {
      openExitDialog();
    } else if (v == MyDialog.getBtn(exitDialog, R.string.yes)
            || v == MyDialog.getBtn(failedDialog, R.string.exit)
            || v == MyDialog.getBtn(successDialog)
            || v == MyDialog.getBtn(outDialog, R.string.sure)
            || v == MyDialog.getBtn(failedOutDialog, R.string.sure)) {
      // Every confirmation that leaves the game shares this path: flag the exit, close dialogs,
      // switch music, notify the server if online, then finish.
      exitGame = true;
      closeDialog();
      G.startMusicService((byte) 2);
      if (G.netMode) {
        post(new Runnable() {
          @Override
          public void run() {
            // Leaving mid-round charges a penalty of 2 × bottom score × multiple, with bottom
            // score 3 if none was set; bottom 0 and multiple 2 gives 12, taken from this player
            // and credited to each other player via "end".
            if (G.status == G.STATUS_ENTER || G.status == G.STATUS_BEGIN || G.status == G.STATUS_EXCITING) {
              Map<Integer, Integer> points = new HashMap<Integer, Integer>();
              points.put(G.me.id, (-2) * (gv.lastBottomScore == 0 ? 3 : gv.lastBottomScore) * gv.scoreMultiple);
              G.me.score -= (2 * (gv.lastBottomScore == 0 ? 3 : gv.lastBottomScore)) * gv.scoreMultiple;
              for (Player p : gv.players) {
                if (p != G.me) points.put(p.id, (2 * (gv.lastBottomScore == 0 ? 3 : gv.lastBottomScore)) * gv.scoreMultiple);
              }
              OnlineMgr.sendCmd("end", J.toJson(points), G.me.id, null);
            } else OnlineMgr.sendCmd("leaveDesk");
          }
        });
        // Reset here, not in the posted runnable, so the local flags are cleared before finish().
        G.me.ready = false;
        G.me.distributor = false;
      }
      finish();
      System.gc();
    } else if (v == MyDialog.getBtn(exitDialog, R.string.no)) {
      MyDialog.dismiss(exitDialog);
    } else if (v == MyDialog.getBtn(outDialog, R.string.enter_normal)
            || v == MyDialog.getBtn(failedOutDialog, R.string.enter_normal)) {
      // Falling back to normal mode resets both computer players' scores and the multiple before
      // dealing, so the new round starts from normal-mode values.
      G.gameMode = G.GAME_MODE_NORMAL;
      closeDialog();
      setBtnVisibility(false);
      gv.players.get(Player.LEFT_INDEX).score = Player.INIT_CPU_SCORE;
      gv.players.get(Player.RIGHT_INDEX).score = Player.INIT_CPU_SCORE;
      G.multiple = G.NORMAL_MULTIPLE;
      gv.beginNewGame();
    } else if (v == backBoard) {
      closeDialog();
      setBtnVisibility(false);
      openScoreBoard();
    } else if (v == MyDialog.getBtn(taskTipDialog)) {
      MyDialog.dismiss(taskTipDialog);
    } else if (v == ready) {
      // Toggles readiness, sending the matching command and relabelling the button to offer the
      // opposite action.
      if (G.me.ready) {
        OnlineMgr.sendCmd("unready", G.me.id);
        G.me.ready = false;
        ready.setText(R.string.ready);
      } else {
        OnlineMgr.sendCmd("ready", G.me.id);
        G.me.ready = true;
        ready.setText(R.string.unready);
      }
    } else if (v == MyDialog.getBtn(infoDialog)) {
      MyDialog.dismiss(infoDialog);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    G.startMusicService((byte) 3);
    // Returning mid-round keeps the current status; otherwise the screen restarts at loading
    // online or at enter offline.
    if (G.status != G.STATUS_EXCITING && G.status != G.STATUS_BEGIN && G.status != G.STATUS_ENTER) {
      G.status = G.netMode ? G.STATUS_LOADING : G.STATUS_ENTER;
      G.startMusicService(1, (byte) 0);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Changes the music only if the activity stops while a round is in progress.
    if (G.status == G.STATUS_BEGIN || G.status == G.STATUS_ENTER || G.status == G.STATUS_EXCITING) G.startMusicService((byte) 1);
  }

  /**
   * 记分牌
   */
  private void openScoreBoard() {
    ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.score_board, null, true);
    lv = (ListView) menuView.findViewById(R.id.scores);
    lv.setAdapter(adapter);
    // Popup spans two thirds of the window width and five sixths of its height; a 1280×720 window
    // gives 853×600.
    scoreBoard = new PopupWindow(menuView, G.winWidth * 2 / 3, G.winHeight * 5 / 6, true);
    // A non-null background lets the popup react to outside touches and the back key; any touch
    // dismissal then runs onDismiss().
    scoreBoard.setBackgroundDrawable(new BitmapDrawable());
    scoreBoard.setOnDismissListener(this);
    scoreBoard.setTouchInterceptor(this);
    scoreBoard.setAnimationStyle(R.style.Anim_ScoreBoard);
    scoreBoard.showAtLocation((View) findViewById(R.id.parent), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    scoreBoard.update();
  }

  /**
   * Maps a player onto the "name", "result" and "score" keys bound to the score-board row views; a
   * null player yields a null entry.
   */
  private Map<String, Object> getMap(Player p) {
    Map<String, Object> item = null;
    if (p != null) {
      item = new HashMap<String, Object>();
      item.put("name", p.name);
      item.put("result", p.result);
      item.put("score", p.score);
    }
    return item;
  }

  @Override
  public void onDismiss() {
    switch (what) {
      case DIALOG_SUCCESS:
        // A task id past the task count means the last task was passed; the round count is saved
        // as best when no record exists (stored 0) or it beats the old one, e.g. 12 replaces 15.
        if (G.me.taskId > TaskMgr.getTaskNums()) {
          SaveMgr sm = new SaveMgr(this);
          if (sm.get("bestRecord", 0) == 0 || G.me.taskRounds < sm.get("bestRecord", 0)) {
            sm.update("bestRecord", G.me.taskRounds);
            sm.commit();
          }
        }
        showDialog(DIALOG_SUCCESS);
        break;
      case DIALOG_FAILED:
        // When the player is out of the task run, the task list activity is finished before the
        // out dialog appears.
        if (TaskMgr.out) {
          Tasks t = ((Tasks) G.activityMap.get(Tasks.class));
          t.finish();
          showDialog(DIALOG_FAILED_OUT);
        } else showDialog(DIALOG_FAILED);
        break;
      case DIALOG_OUT:
        if (TaskMgr.out) {
          Tasks t = ((Tasks) G.activityMap.get(Tasks.class));
          t.finish();
          showDialog(DIALOG_OUT);
        } else setBtnVisibility(true);
        break;
      default:
        // Any other code just brings back the end-of-round buttons.
        setBtnVisibility(true);
        break;
    }
  }

  /**
   * 关闭所有模式对话框
   */
  private void closeDialog() {
    // Info and task-tip dialogs are not closed here; they are dismissed only by their own buttons.
    MyDialog.dismiss(outDialog);
    MyDialog.dismiss(exitDialog);
    MyDialog.dismiss(successDialog);
    MyDialog.dismiss(failedDialog);
    MyDialog.dismiss(failedOutDialog);
    if (scoreBoard != null) scoreBoard.dismiss();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Any touch routed through the popup closes the score board; returning false lets the touch
    // carry on as usual.
    if (scoreBoard != null) scoreBoard.dismiss();
    return false;
  }

  private void setBtnVisibility(boolean v) {
    int visibility = v ? View.VISIBLE : View.GONE;
    // Online play shows only the ready button; offline shows more, exit and back-to-board.
    if (G.netMode) {
      ready.setVisibility(visibility);
    } else {
      more.setVisibility(visibility);
      exit.setVisibility(visibility);
      backBoard.setVisibility(visibility);
    }
  }
}
