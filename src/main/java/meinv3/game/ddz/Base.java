/*
 * Shared base for the game's screens. On creation each screen goes fullscreen, sends volume keys
 * to the music stream, shows an interstitial ad, registers itself in G.activityMap by class and
 * then calls the subclass's create(). Online results from execute are reposted through the handler
 * to deal, and messages from sendMsg reach handle; by default both only open a notice dialog when
 * the concrete class is exactly Game or Room. The settings dialog applies volume, brightness and
 * toggle changes live through the listener methods and commits them through SaveMgr when
 * dismissed. Dismissing a force-exit or time-out notice sets Game.exitGame and finishes the
 * registered Game and Room screens.
 */
package meinv3.game.ddz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.ddz.Di.gl.pzw;
import com.umeng.analytics.MobclickAgent;

import mivedor.game.ddzdd.R;

import java.util.HashMap;

import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.mgr.OnlineMgr;
import meinv3.game.ddz.mgr.SaveMgr;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.service.MusicService;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.vo.CmdVO;
import meinv3.game.ddz.widget.MyDialog;

public abstract class Base extends Activity implements
DialogInterface.OnDismissListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener,OnlineMgr.Callback{

	/**
	 * TIME_OUT is the message what-value that handle() tests for.
	 */
	public static final byte DIALOG_EXIT=-1,DIALOG_NET_ERROR=-2,TIME_OUT=-3;
	/**
	 * The brightness bar runs 0..100 and maps to window brightness 0.0..1.0.
	 */
	public static final byte BRIGHTNESS_BAR_MAX = 100;
	
	private SeekBar volumnBar,brightnessBar;
	private float curBrightness;
	private CheckBox musicBox,soundBox,vibrateBox,animBox;
	/**
	 * Assigned in openSettingDialog; onCheckedChanged and the settings branch of onDismiss rely on
	 * it being set there first.
	 */
	private SaveMgr saveMgr;
	private Dialog settingDialog;
	private MyDialog forceExitDialog,timeOutDialog;


	//注意非静态
	public Handler handler=new Handler(){
		// Forwards every message to handle(), so subclasses override handle() rather than the
		// handler.
		public void handleMessage(Message msg){
			Base.this.handle(msg);
		}
	};
	
	//主要用于在线模式
	@Override
	public void execute(final boolean success, final CmdVO vo) {
		// Reposting onto the handler runs deal() on the handler's looper thread, where dialogs and
		// views may be touched.
		post(new Runnable() {
			@Override
			public void run() {
				deal(success, vo);
			}
		});
	}
	
	/**
	 * 默认实现处理强制退出
	 * 其它需要实现的在子类实现
	 */
	protected void deal(boolean success, CmdVO vo) {
		// Constant-first equals gives false for a null cmd instead of throwing.
		if("forceExit".equals(vo.cmd)){
			// Exact class comparison, so subclasses of Game or Room get no dialog.
			if(getClass()==Game.class || getClass()==Room.class){
				// onClick and onDismiss recognise this dialog by comparing against this field.
				forceExitDialog=MyDialog.create(R.string.tip, R.string.force_exit, R.string.sure);
			}
		}
	}
	
	public void post(Runnable task) {
		handler.post(task);
	}
	public void sendMsg(Message msg) {
		handler.sendMessage(msg);
	}
	public void sendMsg(int what) {
		handler.sendEmptyMessage(what);
	}

	// 默认实现处理超时
	// 其他需要实现的在子类实现
	protected void handle(Message msg) {
		if (msg.what == TIME_OUT) {
			if(getClass()==Game.class || getClass()==Room.class){
				timeOutDialog = MyDialog.create(R.string.tip, R.string.time_out,R.string.sure);
			}
		}
	}

	@Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

	void BaiTongChaP() {
		AppUnionSDK aus = AppUnionSDK.getInstance(this);
		aus.initSdk();
		aus.showInterstitialAd(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pzw.s(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Hardware volume keys then adjust the same stream the volume bar controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.BaiTongChaP();
    	// Keyed by class, so a newer instance of the same screen replaces the older entry.
    	if(G.activityMap==null)G.activityMap=new HashMap<Object, Activity>();
    	G.context=this;
    	G.activityMap.put(getClass(), this);
        // Runs last, so the subclass sees the window flags and registration already in place.
        create();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	// Brightness is a per-window attribute, so it is reapplied on every resume;
    	// G.INIT_BRIGHTNESS is used when nothing is stored.
    	float bright=new SaveMgr(this).get("brightness", G.INIT_BRIGHTNESS);
    	setBrightness(bright);
    	G.context=this;
    	if (G.normalType == null) G.normalType = Typeface.SANS_SERIF;
		// Fonts are loaded once and shared by later screens.
		if (G.numType == null) G.numType = Typeface.createFromAsset(getAssets(), "fonts/num.ttf");
    }
    
    protected abstract void create();
    protected void killThread(final Thread thread){
    	// G.destroyThread runs on a fresh thread so the caller does not wait on it.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				G.destroyThread(thread);
			}
		}).start();
    }
    
    public void openSettingDialog(){
		saveMgr=new SaveMgr(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView=(ViewGroup)inflater.inflate(R.layout.dialog_setting,null,true);
		settingDialog=new Dialog(this, R.style.Theme_Dialog);
		settingDialog.setOnDismissListener(this);
		settingDialog.show();
		settingDialog.getWindow().setContentView(menuView);
		//音量
		volumnBar=(SeekBar)settingDialog.findViewById(R.id.volumn_bar);
		// Bar range equals the music stream's maximum, so progress maps one-to-one onto volume
		// steps.
		volumnBar.setMax(MusicService.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumnBar.setProgress(MusicService.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
		volumnBar.setOnSeekBarChangeListener(this);
		//亮度
		SaveMgr mgr=new SaveMgr(this);
		curBrightness=mgr.get("brightness", G.INIT_BRIGHTNESS);
		brightnessBar=(SeekBar)settingDialog.findViewById(R.id.brightness_bar);
		brightnessBar.setMax(BRIGHTNESS_BAR_MAX);
		// A stored brightness of 0.4 gives progress 40.
		brightnessBar.setProgress((int) (curBrightness*BRIGHTNESS_BAR_MAX));
		brightnessBar.setOnSeekBarChangeListener(this);
		//音乐
		musicBox=(CheckBox)settingDialog.findViewById(R.id.music_box);
		// Each toggle defaults to on when no value is stored.
		musicBox.setChecked(mgr.get("music", true));
		musicBox.setOnCheckedChangeListener(this);
		//音效
		soundBox=(CheckBox)settingDialog.findViewById(R.id.sound_box);
		soundBox.setChecked(mgr.get("sound", true));
		soundBox.setOnCheckedChangeListener(this);
		//震动
		vibrateBox=(CheckBox)settingDialog.findViewById(R.id.vibrate_box);
		vibrateBox.setChecked(mgr.get("vibrate", true));
		vibrateBox.setOnCheckedChangeListener(this);
		//动画
		animBox=(CheckBox)settingDialog.findViewById(R.id.anim_box);
		animBox.setChecked(mgr.get("anim", true));
		animBox.setOnCheckedChangeListener(this);
    }

	@Override
	public void onClick(View v) {
		// Every click plays the click sound before the dialog buttons are checked.
		MusicService.playSound(Card.CLICK);
		if(v == MyDialog.getBtn(forceExitDialog)) {
			MyDialog.dismiss(forceExitDialog);
		}else if(v == MyDialog.getBtn(timeOutDialog)) {
			MyDialog.dismiss(timeOutDialog);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(	buttonView==musicBox){
			// Only the changed flag is replaced; the other two keep their current values in
			// MusicService.
			MusicService.setVoiceMode(isChecked, MusicService.needSound, MusicService.needVibrate);
			saveMgr.update("music", isChecked);
		}else if(	buttonView==soundBox){
			MusicService.setVoiceMode(MusicService.needMusic, isChecked, MusicService.needVibrate);
			saveMgr.update("sound", isChecked);
		}else if(	buttonView==vibrateBox){
			MusicService.setVoiceMode(MusicService.needMusic, MusicService.needSound, isChecked);
			saveMgr.update("vibrate", isChecked);
		}else if(	buttonView==animBox){
			ImgMgr.needAnim=isChecked;
			saveMgr.update("anim", isChecked);
		}
		MusicService.playSound(Card.CLICK);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The setProgress calls in openSettingDialog arrive with fromUser false and are ignored
		// here.
		if(fromUser){
			if(volumnBar==seekBar){
				MusicService.setVolumn(progress);
			}else if(brightnessBar==seekBar){
				// Progress 40 gives 40 / 100f = 0.4; setBrightness then clamps the value.
				curBrightness=Integer.valueOf(progress)/Integer.valueOf(BRIGHTNESS_BAR_MAX).floatValue();
				setBrightness(curBrightness);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog==settingDialog){
			// Brightness is saved only here, and this commit also persists the toggle updates made
			// in onCheckedChanged.
			saveMgr.update("brightness", curBrightness);
			saveMgr.commit();
		}else if(dialog==MyDialog.getDialog(forceExitDialog) || dialog==MyDialog.getDialog(timeOutDialog)) {
			Game.exitGame=true;//退出游戏
			// Only the time-out notice also closes the online connection.
			if(dialog==MyDialog.getDialog(timeOutDialog)){
				OnlineMgr.close();
			}
			Activity game=G.activityMap.get(Game.class);
			Activity room=G.activityMap.get(Room.class);
			// Either screen may be missing from the map, so each is null-checked before finishing.
			if(game!=null)game.finish();
			if(room!=null)room.finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void setBrightness(float brightness) {
		// Clamping to G.MIN_BRIGHTNESS..G.MAX_BRIGHTNESS keeps a stored or dragged value of 0 from
		// darkening the screen fully.
		if (brightness < G.MIN_BRIGHTNESS)
			brightness = G.MIN_BRIGHTNESS;
		if (brightness > G.MAX_BRIGHTNESS)
			brightness = G.MAX_BRIGHTNESS;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The update entry only shows a toast and performs no check.
			case R.id.menu_update:
				G.toast(R.string.already_new);
				break;
			case R.id.menu_setting:
				// Builds a new dialog and new SaveMgr on each selection.
				openSettingDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
