/*
 * Abstract SurfaceView that drives its own render loop on a background thread. The constructor
 * registers the view as its holder's callback and derives screen-based sizes into static fields of
 * G, ImgMgr and BtnMgr. surfaceCreated sets flag and starts a thread running run. On each frame
 * run locks the canvas, calls the subclass onDraw, overlays the fade grid, posts the canvas and
 * passes span to G.sleep. surfaceDestroyed clears flag so the loop ends after its current frame.
 */
package meinv3.game.ddz.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import mivedor.game.ddzdd.R;

import meinv3.game.ddz.mgr.BtnMgr;
import meinv3.game.ddz.mgr.ImgMgr;
import meinv3.game.ddz.util.G;

public abstract class BaseView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	
	private int span;//刷屏速度
	
	protected Canvas canvas;
	protected Paint paint;
	public Activity activity;
	private static int color=Color.BLACK;//颜色黑色
	private byte range=START;//渐出范围
	private static final byte step=1;//渐变速度
	private static final byte START=32,END=0;
	public Thread thread;
	public volatile boolean flag;
	
	public BaseView(Context context,int span,AttributeSet set) {
		super(context,set);
		activity=(Activity)context;
		this.span=span;
		this.getHolder().addCallback(this);		
		this.init();
	}

	private void init(){
		G.msgColor=activity.getResources().getColor(R.color.login_tv);
		G.numColor=activity.getResources().getColor(R.color.login_tv);
		G.winWidth=activity.getWindowManager().getDefaultDisplay().getWidth();
        G.winHeight=activity.getWindowManager().getDefaultDisplay().getHeight();
        // Sizes follow the screen. At 1280x720 a card is 98x120 and a mini card 58x72, cardStep is
        // (1280-98)/21 = 56 and cardMargin is 28, so 22 overlapped cards span 21 steps plus one
        // card width (1274) and fit the width.
        ImgMgr.cardWidth=G.winWidth/13;
        ImgMgr.cardHeight=G.winHeight/6;
        ImgMgr.miniCardWidth=ImgMgr.cardWidth*3/5;
        ImgMgr.miniCardHeight=ImgMgr.cardHeight*3/5;
        G.cardStep=(G.winWidth-ImgMgr.cardWidth)/21;
        G.cardMargin=G.cardStep/2;
        // Integer division happens before the square root: 1280*720/1200 = 768, which gives
        // normalSize 27 and msgSize 32.
        G.normalSize=(int)Math.sqrt(G.winWidth*G.winHeight/1200);
        G.msgSize=G.normalSize+5;
        BtnMgr.btnWidth=3*ImgMgr.cardWidth/2;
        BtnMgr.btnHeight=2*BtnMgr.btnWidth/3;
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(G.normalSize);		
		paint.setTypeface(G.normalType);
		this.setKeepScreenOn(true);//不黑屏
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(this.thread==null||!this.thread.isAlive()){
			try{
				//将状态标志置为已启动
				this.flag=true;
				thread=new Thread(this);
				thread.start();
			}catch(IllegalThreadStateException e){
				thread.resume();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//线程状态置为停止
		this.flag=false;
		G.destroyThread(thread);
	}
	
	/**
	 * 渐变画窗口
	 */
	private void drawWindow(){
		// Draws black squares of side range at every 32-pixel cell, so at 32 the screen is covered
		// and each frame shrinks range by one; after 32 frames range reaches 0 and nothing more is
		// drawn.
		if(range!=END){
			paint.setColor(color);
			for(int i=0;i<=G.winWidth/32;i++){
				for(int j=0;j<=G.winHeight/32;j++){
					canvas.drawRect(i*32, j*32, i*32+range, j*32+range, paint);
				}
			}
			if(range>END){
				range--;
				if(range<END){
					range=END;
					return;
				}
			}
		}
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void run() {
		while(this.flag){
			// Reset each pass so finally only unlocks a canvas locked in this pass; lockCanvas
			// gives null while no surface is available, and that frame is skipped.
			this.canvas=null;
			try{
				//取得要进行绘制的视图
				synchronized ( this.getHolder()) {
					this.canvas=this.getHolder().lockCanvas();
					Log.v("enc", "canvas:"+canvas);
					if(canvas!=null){
						//绘制背景
						this.onDraw(canvas);
						//画渐变窗口
						this.drawWindow();
					}
				}
			}finally{
				//画布非空时必须解锁并提交
				if(null!=canvas){
					this.getHolder().unlockCanvasAndPost(canvas);
				}
			}
			G.sleep(span);
		}
		
	}

}
