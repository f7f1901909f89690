/*
 * A two-image on-screen button: it draws img2 while selected and img1 otherwise, and draws only
 * while show is true.
 */
package meinv3.game.ddz.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Btn {

	public Bitmap img1;
	public Bitmap img2;
	public int x;
	public int y;
	public int w;
	public int h;
	public boolean selected = false;
	public boolean show = false;

	public Btn(Bitmap img1, Bitmap img2, int x, int y, int w, int h) {
		this.img1 = img1;
		this.img2 = img2;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public Bitmap getImg() {
		return selected ? img2 : img1;
	}

	public void reset() {
		selected = false;
		show = false;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (show)
			canvas.drawBitmap(getImg(), x, y, paint);
	}

	/**
	 * Bounds are strict, so a touch exactly on an edge misses, and a hidden button never reports a
	 * click.
	 */
	public boolean isClick(float downX, float downY) {
		return show && downX > x && downX < x + w && downY > y && downY < y + h;
	}

}
