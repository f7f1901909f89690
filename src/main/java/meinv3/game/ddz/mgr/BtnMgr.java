/*
 * Creates, positions, shows and hides every on-screen button as shared static state. loadBtns must
 * run once btnWidth, btnHeight and the window and card sizes are set. Later calls do nothing
 * because btns is already built. The bid buttons and the action buttons take the same four slots
 * in one row at the bottom right. Callers switch which group shows through the show and reset
 * methods, then drawing and hit-testing walk btns in load order.
 */
package meinv3.game.ddz.mgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import mivedor.game.ddzdd.R;

import java.util.ArrayList;
import java.util.List;

import meinv3.game.ddz.model.Btn;
import meinv3.game.ddz.util.G;

/**
 * 按钮管理
 *
 */
public class BtnMgr {
	
	/**
	 * Both counts are 4, so the two rows come out the same width and line up.
	 */
	private static final byte SCORE_BTN_NUM = 4;//叫分按钮数量
	private static final byte HANDLE_BTN_NUM = 4;//操作按钮数量
	public static int beginBtnX;//第一个按钮的开始X位置
	public static int beginBtnY;//按钮的开始y
	public static int btnWidth;
	public static int btnHeight;
	
	public static List<Btn> btns;
	public static Btn score1Btn;//一分
	public static Btn score2Btn;//二份
	public static Btn score3Btn;//三份
	public static Btn bjBtn;
	
	public static Btn bcBtn;
	public static Btn cpBtn;
	public static Btn qxBtn;
	public static Btn tipBtn;
	
	public static Btn settingBtn;// 设置按钮
	public static Btn taskBtn;//帮助按钮
	
	
	/**
	 * 加载按钮
	 */
	public static void loadBtns(){
		if(btns==null){
			btns = new ArrayList<Btn>();
			score1Btn = loadScoreBtn(R.drawable.btn_01,0);
			score2Btn = loadScoreBtn(R.drawable.btn_02,1);
			score3Btn = loadScoreBtn(R.drawable.btn_03,2);
			bjBtn = loadScoreBtn(R.drawable.btn_bj,3);
			cpBtn = loadHandleBtn(R.drawable.btn_cp,0);
			bcBtn = loadHandleBtn(R.drawable.btn_bc,1);
			tipBtn = loadHandleBtn(R.drawable.btn_tip,2);
			qxBtn = loadHandleBtn(R.drawable.btn_qx,3);
			// The setting and help buttons sit near the top, right of centre; help follows
			// setting's image width plus half a mini card width of gap.
			int sbx = G.winWidth/2+ImgMgr.miniCardWidth*2;
			int sby = 10;
			settingBtn = loadOtherBtn(R.drawable.btn_setting, sbx, sby);
			sbx+=settingBtn.getImg().getWidth()+ImgMgr.miniCardWidth/2;
			taskBtn = loadOtherBtn(R.drawable.btn_help, sbx, sby);
			if(G.netMode){
				settingBtn.show = true;
			}
		}
	}

	/**
	 * 重置分数按钮初始状态
	 */
	public static void resetScoreBtns(){
		score1Btn.reset();
		score2Btn.reset();
		score3Btn.reset();
		bjBtn.reset();
	}
	
	
	/**
	 * 显示叫分按钮
	 */
	public static void showScoreBtns(int maxScore){
		// A button shows only when its score beats the current high bid. For example, maxScore 1
		// shows the 2 and 3 buttons plus bjBtn, which always shows.
		score1Btn.show = maxScore<1;
		score2Btn.show = maxScore<2;
		score3Btn.show = maxScore<3;
		bjBtn.show = true;
	}
	
	
	/**
	 * 初始化按钮状态
	 */
	public static void initBtns(){
		resetScoreBtns();
		resetHandleBtns();
		settingBtn.show = true; // 设置按钮常显
		// The task button stays visible only in GAME_MODE_TASK; every other mode resets it.
		if(G.gameMode!=G.GAME_MODE_TASK){//只有模式2显示任务按钮
			taskBtn.reset();
		}else{
			taskBtn.show = true;
		}
		
	}
	
	/**
	 * 显示操作按钮
	 */
	public static void showHandleBtns(){
		qxBtn.show = true;
		cpBtn.show = true;
		tipBtn.show = true;
		bcBtn.show = true;
	}

	/**
	 * 重置操作按钮状态
	 */
	public static void resetHandleBtns(){
		cpBtn.reset();
		tipBtn.reset();
		bcBtn.reset();
		qxBtn.reset();
	}
	
	/**
	 * 绘画特殊按钮
	 * @param canvas
	 * @param paint
	 */
	public static void drawSpecialBtns(Canvas canvas, Paint paint){
		settingBtn.draw(canvas, paint);
	}
	
	/**
	 * 绘画普通按钮
	 * @param canvas
	 * @param paint
	 */
	public static void drawNormalBtns(Canvas canvas, Paint paint){
		// settingBtn is skipped here because drawSpecialBtns draws it, so calling both does not
		// draw it twice.
		for (Btn ub : btns) {
			if(ub!=settingBtn){
				ub.draw(canvas, paint);
			}
		}
	}
	

	
	/**
	 * 找到点击按钮
	 * @param x
	 * @param y
	 * @return
	 */
	public static Btn findBtn(float x,float y){
		// Returns the first button in load order whose isClick matches, or null when none does.
		for (Btn ub : btns) {
			if(ub.isClick(x, y)){
				return ub;
			}
		}
		return null;
	}
	
	/**
	 * 加载按钮
	 * @param resId
	 * @param index 位置序号
	 * @param btnSize 按钮总数
	 * @return
	 */
	private static Btn loadBtn(int resId,int index,int btnSize){
		Bitmap img = null;
		Bitmap sbImg = null;
		Bitmap img01 =null;
		int btnGap = 10; // 按钮间距
		int addwidth = btnWidth  + btnGap;
		int btnlength = addwidth*btnSize;
		 
		
		// With btnWidth 100, addwidth is 110 and a four-button row spans 440, so the row starts
		// 440 plus cardMargin from the right edge. Index 2 lands at beginBtnX+220. The row sits 15
		// pixels above the cards.
		beginBtnX = G.winWidth -(btnlength+G.cardMargin);
		beginBtnY = G.winHeight -(ImgMgr.cardHeight+btnHeight+15);
	 	// The image is scaled to two button widths and split into left and right halves, giving
	 	// Btn its two bitmaps.
	 	img01 = ImgMgr.getBitmap(resId,btnWidth*2,btnHeight);
	 	img= Bitmap.createBitmap(img01, 0,0,btnWidth,btnHeight);
	 	sbImg=Bitmap.createBitmap(img01, btnWidth,0,btnWidth,btnHeight);
		Btn btn  = new Btn(img,sbImg,beginBtnX+index*addwidth,beginBtnY, btnWidth,btnHeight);
		btns.add(btn);
		return btn;
	}	

	
	private static Btn loadOtherBtn(int reid, int x, int y){
		Bitmap img0 = BitmapFactory.decodeResource(G.context.getResources(), reid);
		// Unlike loadBtn, this keeps the resource's own size and halves its width for the two
		// states.
		int width = img0.getWidth()/2;
		int height = img0.getHeight();
		Bitmap img = Bitmap.createBitmap(img0,0,0,width,height);
		Bitmap simg = Bitmap.createBitmap(img0,width,0,width,height);
		Btn btn  = new Btn(img,simg,x,y, width,height);
		btns.add(btn);
		return btn;
	}
	
	private static Btn loadScoreBtn(int resId,int index){
		return loadBtn(resId, index,SCORE_BTN_NUM);
	}
	
	private static Btn loadHandleBtn(int resId,int index){
		return loadBtn(resId, index,HANDLE_BTN_NUM);
	}
}
