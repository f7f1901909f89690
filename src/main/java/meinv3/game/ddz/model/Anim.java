/*
 * Plays a sequence of bitmaps as a frame animation, advancing one frame whenever more than step
 * milliseconds have passed between draw calls. Frames come from resource ids decoded through
 * ImgMgr or from ready bitmaps, and the single-image constructors wrap into one-element arrays.
 */
package meinv3.game.ddz.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import meinv3.game.ddz.mgr.ImgMgr;

public class Anim {
	private long lastTime = 0;
	private byte frame = 0;
	private byte length = 0;
	private Bitmap[] maps = null;
	private boolean loop = false;
	public boolean end = false;
	private int step = 100;

	public Anim(int[] ids, boolean loop, int step) {
		this.loop = loop;
		this.step = step;
		length = (byte) ids.length;
		maps = new Bitmap[length];
		for (int i = 0; i < length; i++) {
			maps[i] = ImgMgr.decodeBitmap(ids[i]);
		}
	}

	public Anim(Bitmap[] maps, boolean loop, int step) {
		this.maps = maps;
		this.loop = loop;
		this.step = step;
		length = (byte) maps.length;
	}

	public Anim(Bitmap map, boolean loop, int step) {
		this(new Bitmap[] { map }, loop, step);
	}

	public Anim(int id, boolean loop, int step) {
		this(new int[] { id }, loop, step);
	}

	public void drawAnimation(Canvas canvas, Paint paint, int x, int y) {
		if (end) {
			frame = 0;
			lastTime = 0;
			return;
		}

		if (lastTime == 0)
			lastTime = System.currentTimeMillis();
		canvas.drawBitmap(maps[frame], x, y, paint);
		long time = System.currentTimeMillis();
		// Example: three frames, step 100, loop false; once the third frame has shown for over 100
		// ms, frame wraps to 0 and end turns true, so later calls draw nothing until end is
		// cleared.
		if (time - lastTime > step) {
			lastTime = time;
			frame++;
			if (frame >= length) {
				frame = 0;
				end = !loop;
			}
		}

	}

}
