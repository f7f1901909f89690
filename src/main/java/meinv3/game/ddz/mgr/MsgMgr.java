/*
 * Shows speech-bubble messages beside players. Queued bubbles live in a synchronized list that
 * drawMsgs paints each frame, and a posted Handler task removes each one later. Ready bubbles are
 * cached per player id in readyMsgs, which must be assigned from outside; until then drawReady
 * draws nothing. Loading the class reads G.context, so the context has to exist first.
 */
package meinv3.game.ddz.mgr;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;

import mivedor.game.ddzdd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.model.Msg;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;

/**
 * @Description 消息显示
 */
public class MsgMgr {
	public static List<Msg> messages;
	public static Handler handler;
	public static Map<Integer, Msg>readyMsgs;// 准备界面消息
	private static String readyStr = G.context.getString(R.string.ready);;
	static {
		messages = Collections.synchronizedList(new ArrayList<Msg>());
	}

	/**
	 * A negative time keeps the bubble until it is removed elsewhere, 0 uses G.MSG_TIME, and a
	 * positive value is a delay in ms. Width grows per character: 4 characters at msgSize 20 gives
	 * 100.
	 */
	public static void append(final Player p, Object obj, long time) {
		obj = getParam(obj);
		String msg = obj.toString();
		int w = msg.length() * G.msgSize + 20;
		int h = G.msgSize * 3;

		int x = p.msgX;
		if (G.me.next == p)// 玩家在右边
			x = p.x - w - 10;
		int y = p.msgY;
		final Msg m = new Msg(x, y, w, h, msg);
		messages.add(m);
		if (time >= 0) {
			handler.postDelayed(new Runnable() {

				public void run() {
					synchronized (messages) {
						Iterator<Msg> iterator = messages.iterator();
						while (iterator.hasNext()) {
							// Matched by identity, so an equal message queued separately is not
							// removed.
							if (m == iterator.next()) {
								iterator.remove();
							}
						}
					}
				}
			}, time <= 0 ? G.MSG_TIME : time);
		}
	}

	/**
	 * Passes 0, so the default display time applies.
	 */
	public static void append(Player p, Object obj) {
		append(p, obj, 0);
	}

	public static void drawMsgs(Canvas map, Paint pt) {
		float size = pt.getTextSize();
		pt.setColor(G.msgColor);
		pt.setTextSize(G.msgSize);
		synchronized (messages) {
			for (Msg m : messages) {
				drawMsg(m, map, pt);
			}
		}
		pt.setTextSize(size);
	}

	private static void drawMsg(Msg m, Canvas map, Paint pt) {
		int y = m.y;
		int x = m.x;
		// Bubbles in the lower half move down by the clock's height and 30 px right, so they clear
		// the clock. The text below gets the same shift.
		if (m.y>G.winHeight/2) {
			y+=ImgMgr.clock.getHeight();
			x+=30;
		}
		int crr = pt.getColor();
		pt.setColor(G.context.getResources().getColor(R.color.login_solid));
		RectF rect = new RectF(x, y, x + m.w, y + m.h);
		map.drawRoundRect(rect, 5, 5, pt);
		Path p = new Path();
		// The tail points right for bubbles on the right half, left for the upper left, and from
		// the lower corner for the bottom player.
		if (x > G.winWidth / 2) {
			p.moveTo(x + m.w+10, y + 3);// 起始
			p.lineTo(x + m.w, y + m.h / 3);// 终点
			p.lineTo(x + m.w, y + m.h * 2 / 3);// 最后一个点
		} else if(y<G.winHeight/2){
			p.moveTo(x - 10, y + 3);
			p.lineTo(x , y + m.h / 3);
			p.lineTo(x , y + m.h * 2 / 3);
		}else{// 底部玩家消息
			p.moveTo(x - 10, y + m.h-3);
			p.lineTo(x , y + m.h / 3);
			p.lineTo(x , y + m.h * 2 / 3);
		}
		p.close();
		map.drawPath(p, pt);

		// The original paint color is restored before the text, so text uses the color set in
		// drawMsgs.
		pt.setColor(crr);
		if (m.msg != null) {
			int xx= m.x + 10;
			int yy = m.y + m.h * 7 / 12;
			if (m.y>G.winHeight/2) {
				yy+=ImgMgr.clock.getHeight();
				xx+=30;
			}
			map.drawText(m.msg, xx,
					yy, pt);
		}
	}

	private static Object getParam(Object obj) {
		if (obj instanceof String) {
			obj = obj.toString();
		} else if (obj instanceof Integer) {
			// An Integer is treated as a string resource id.
			obj = G.context.getResources().getString(
					Integer.valueOf(obj.toString()));
		} else if (obj == null) {
			obj = "";
		}
		return obj;
	}
	public static void drawReady(List<Player> players,Canvas map, Paint pt) {
		if (readyMsgs != null) {
			synchronized (players) {
				for (Player p : players) {
					// Each bubble is built once per player id. It is drawn only while that player
					// is ready, and their cards are cleared every such frame.
					if (readyMsgs.get(p.id)==null) {
						int w = readyStr.length() * G.msgSize + 20;
						int h = G.msgSize * 3;
						int x = p.msgX;
						if (G.me.next == p)// 玩家在右边
							x = p.x - w - 10;
						int y = p.msgY;
						final Msg m = new Msg(x, y, w, h, 
								readyStr);
						readyMsgs.put(p.id, m);
					}
					if (p.ready) {
						p.cleanCard();
						drawMsg(readyMsgs.get(p.id), map, pt);
					}
				}
			}
		}
	}
	/**
	 * Clearing the cache means the bubbles are rebuilt with fresh positions on the next drawReady.
	 */
	public static void clearReadys(List<Player> players) {
		if (players != null) {
			synchronized ( players) {
				for (Player p:players) {
					p.ready = false;
				}
				if (readyMsgs != null) {
					synchronized (readyMsgs) {
						readyMsgs.clear();
					}
				}
			}
		}
	}
}
