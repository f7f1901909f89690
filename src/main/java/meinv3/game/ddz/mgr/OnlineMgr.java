/*
 * Keeps one TCP connection to the game server and exchanges CmdVO messages over it, one JSON
 * object per line. The receive thread opens the socket and then reads lines, while a second thread
 * sends heartbeats. Each outgoing command is tagged with a request code. A reply that carries a
 * registered code goes to its Callback, and any other message is routed by its cmd to the Room,
 * Game or Base screen. When the read loop ends, close() runs, so the next send reconnects.
 */
package meinv3.game.ddz.mgr;

import android.app.Activity;

import com.google.gson.Gson;

import mivedor.game.ddzdd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meinv3.game.ddz.Base;
import meinv3.game.ddz.Game;
import meinv3.game.ddz.Room;
import meinv3.game.ddz.model.Card;
import meinv3.game.ddz.model.Player;
import meinv3.game.ddz.util.G;
import meinv3.game.ddz.util.J;
import meinv3.game.ddz.view.GameView;
import meinv3.game.ddz.vo.CmdVO;

public class OnlineMgr implements Runnable {
	public static final int Time_OUT = 70000;
	/**
	 * Seconds that sendData waits for the output stream before it fails the command: 20 * 1000 =
	 * 20000 ms.
	 */
	private static final byte CMD_OVER_TIME = 20;
	/**
	 * Read once when the class loads, so G.context must already be set by then; run() parses PORT
	 * to an int.
	 */
	private static final String IP = G.context.getString(R.string.ip);
	private static final String PORT = G.context.getString(R.string.port);
	private static OnlineMgr singleton;

	/**
	 * Called on the receive thread with true and the reply, or on the sending thread with false
	 * and the command that was not sent.
	 */
	public interface Callback {
		void execute(boolean success, CmdVO vo);
	}

	private long cmdStart;
	private Thread heartThread;
	private InputStream in;
	/**
	 * Volatile because run() assigns it on the receive thread while sendData polls it from the
	 * callers' threads.
	 */
	private volatile OutputStream out;
	private Socket socket;
	private boolean stop;
	private Gson gson;

	private Thread reciveMsgThread;

	/**
	 * Synchronized because sender threads add entries while the receive thread looks them up and
	 * removes them.
	 */
	private Map<String, Callback> callbacks = Collections.synchronizedMap(new HashMap<String, Callback>());

	/**
	 * Returns at once; the connection is opened later on reciveMsgThread, so the first sends may
	 * wait in sendData.
	 */
	private OnlineMgr() {
		gson = new Gson();
		reciveMsgThread = new Thread(this);
		reciveMsgThread.start();

		heartThread = new Thread(new Runnable() {
			public void run() {
				// Sends a heartbeat every 50 seconds, except while G.status is ENTER, BEGIN or EXCITING.
				while (!Thread.currentThread().isInterrupted()) {
					if (G.status != G.STATUS_ENTER && G.status != G.STATUS_BEGIN
							&& G.status != G.STATUS_EXCITING) {
						try {
							sendData(new CmdVO("heartbeat"));
							Thread.sleep(50000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}
		});
		heartThread.start();
	}

	public static synchronized OnlineMgr getInstance() {
		if (singleton == null) {
			singleton = new OnlineMgr();
		}
		return singleton;
	}

	/**
	 * Setting stop and closing the socket ends the blocking readLine. Clearing the singleton means
	 * the next getInstance opens a new connection and starts new threads. With no connection open,
	 * nothing is done.
	 */
	public static synchronized void close() {
		OnlineMgr mgr = singleton;
		if (mgr == null) {
			return;
		}
		mgr.stop = true;
		mgr.reciveMsgThread.interrupt();
		mgr.heartThread.interrupt();
		try {
			if (mgr.socket != null) {
				mgr.socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		singleton = null;
	}

	/**
	 * Packs the deal into a map from GameView.BOTTOM_KEY and from each player id to card indexes,
	 * in hand order, and sends it as a "start" command from G.me.
	 */
	public static void sendCleanCards(List<Card> bottomCards,
			List<Player> players, Callback callback) {
		Map<Integer, List<Integer>> cards = new HashMap<Integer, List<Integer>>();
		List<Integer> bottomIndexs = new ArrayList<Integer>();
		for (Card c : bottomCards) {
			bottomIndexs.add(c.getIndex());
		}
		cards.put(GameView.BOTTOM_KEY, bottomIndexs);
		for (Player p : players) {
			List<Integer> indexs = new ArrayList<Integer>();
			for (Card c : p.cards) {
				indexs.add(c.getIndex());
			}
			cards.put(p.id, indexs);
		}
		sendCmd("start", J.toJson(cards), G.me.id, callback);
	}

	public static void sendCmd(String cmd) {
		sendCmd(cmd, null, null, null);
	}

	public static void sendCmd(String cmd, Callback callback) {
		sendCmd(cmd, null, null, callback);
	}

	public static void sendCmd(String cmd, Integer playerId) {
		sendCmd(cmd, null, playerId, null);
	}

	public static void sendCmd(String cmd, String content) {
		sendCmd(cmd, content, null);
	}

	public static void sendCmd(String cmd, String content, Callback callback) {
		sendCmd(cmd, content, null, callback);
	}

	public static void sendCmd(String cmd, Integer content, Integer playerId) {
		// content must not be null, because toString() is called on it before anything is sent.
		sendCmd(cmd, content.toString(), playerId, null);
	}

	public static void sendCmd(String cmd, String content, Integer playerId,
			Callback callback) {
		OnlineMgr mgr = getInstance();
		// The request code is the current milliseconds followed by a random 0..99999, so 5000 and
		// 42 give "500042"; startReciveMessage matches replies on this key.
		StringBuilder requestCode = new StringBuilder(
				String.valueOf(System.currentTimeMillis()))
				.append((int) (Math.random() * 100000));
		CmdVO vo = new CmdVO(playerId, cmd, content, requestCode.toString());

		if (callback != null) {
			mgr.callbacks.put(requestCode.toString(), callback);
		}

		mgr.sendData(vo);
	}

	private void sendData(CmdVO vo) {
		try {
			cmdStart = System.currentTimeMillis();
			// Spins until run() assigns out; if 20000 ms pass since cmdStart, the command fails
			// instead.
			while (out == null) {
				if (System.currentTimeMillis() - cmdStart > CMD_OVER_TIME * 1000) {
					fail(vo);
					return;
				}
			}

			// The CRLF ending matches the line framing that startReciveMessage reads; the bytes
			// use the platform default charset.
			this.out.write((gson.toJson(vo) + "\r\n").getBytes());
			this.out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			fail(vo);
		}
	}

	// Removes the command's callback and tells it false: the command was never sent.
	private void fail(CmdVO vo) {
		Callback callback = callbacks.remove(vo.requestCode);
		if (callback != null) {
			callback.execute(false, vo);
		}
	}

	/**
	 * Routes a message that has no waiting callback. If the target activity is missing from
	 * G.activityMap, the message is dropped, and a cmd not listed here is ignored.
	 */
	protected void handleMsg(CmdVO c) {
		if ("list".equals(c.cmd) || "info".equals(c.cmd)) {
			Activity room = G.activityMap.get(Room.class);
			if (room instanceof Room) {
				((Room) room).execute(true, c);
			}
		} else if ("update".equals(c.cmd) || "start".equals(c.cmd)
				|| "call".equals(c.cmd) || "card".equals(c.cmd)
				|| "ready".equals(c.cmd) || "unready".equals(c.cmd)
				|| "outline".equals(c.cmd)) {
			Activity game = G.activityMap.get(Game.class);
			if (game instanceof Game) {
				((Game) game).execute(true, c);
			}
		} else if ("forceExit".equals(c.cmd)) {
			((Base) G.context).execute(true, c);
		}
	}

	public void run() {
		try {
			if (socket == null) {
				// Connects once per instance. Reads block at most Time_OUT (70 s); a timeout
				// reaches the catch below and calls sendMsg(Base.TIME_OUT).
				socket = new Socket(IP, new Integer(PORT));
				socket.setSoTimeout(Time_OUT);
			}
			if (socket != null) {
				in = socket.getInputStream();
				out = socket.getOutputStream();
				startReciveMessage();
			}
		} catch (Exception e) {
			if (e instanceof SocketTimeoutException) {
				((Base) G.context).sendMsg(Base.TIME_OUT);
			}
			e.printStackTrace();
		}
		// A connection that ended without close(), by the server or by an error, is closed here,
		// so the next send opens a new one. The check and the close hold the class lock together,
		// so a newer connection opened meanwhile is never the one closed.
		synchronized (OnlineMgr.class) {
			if (singleton == this) {
				close();
			}
		}
	}

	public void startReciveMessage() throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				"utf-8"));

		String line;
		CmdVO c;
		// readLine returns null when the server closes the stream, which ends the loop normally.
		while (!stop && (line = reader.readLine()) != null) {			
			c = gson.fromJson(line, CmdVO.class);

			if (c.requestCode != null) {
				Callback callback = callbacks.get(c.requestCode);

				if (callback != null) {
					// The callback runs on this thread before its entry is removed, so a slow
					// callback delays every later message; a code with no registered callback
					// falls through to handleMsg.
					callback.execute(true, c);
					callbacks.remove(c.requestCode);
					continue;
				}
			}

			handleMsg(c);
		}
	}
}
