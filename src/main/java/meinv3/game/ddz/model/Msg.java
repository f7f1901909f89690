package meinv3.game.ddz.model;

/**
 * A message bubble drawn beside a player: its box and its text.
 */
public class Msg {
	public int x, y, w, h;
	public String msg;

	public Msg(int x, int y, int w, int h, String msg) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.msg = msg;
	}
}
