// A stand-in for the game's server, which cannot be had: a plain program that speaks the line
// protocol the client's OnlineMgr uses (one JSON object per line, CRLF, UTF-8; see PROTOCOL.md).
// Accounts live in memory (plus guests, id 0), desks have three seats (1 left, 2 right, 3 bottom),
// and ready, unready, start, call and card are relayed among the three at a desk.
// Run: GameServer [port] (127.0.0.1, port 9527 by default). A test: start(port), then close().
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GameServer {
	public static final int PORT = 9527, DESKS = 12;
	private static final Gson gson = new Gson();
	private static final Type POINTS = new TypeToken<Map<Integer, Integer>>() {
	}.getType();

	/** One line of the protocol, as the client's CmdVO. */
	static class Cmd {
		Integer playerId;
		String cmd, content, requestCode;

		Cmd(Integer playerId, String cmd, String content, String requestCode) {
			this.playerId = playerId;
			this.cmd = cmd;
			this.content = content;
			this.requestCode = requestCode;
		}
	}

	/** The fields of a register, login or modify request. */
	static class Form {
		String name, account, pwd;
		Integer iconIndex, sex;
	}

	/** The thresholds and titles of res/values/arrays.xml score and title. */
	private static final int[] SCORES = { 0, 50, 100, 200, 500, 1000, 2000, 5000 };
	private static final String[] TITLES = { "\u5305\u8eab\u5de5", "\u77ed\u5de5", "\u957f\u5de5",
			"\u4f43\u6237", "\u8d2b\u519c", "\u4e2d\u519c", "\u5bcc\u519c", "\u5730\u4e3b" };

	/** A player as the client reads it; the password stays out of the JSON. */
	static class Player {
		Integer id, iconIndex, sex, score = 0, win = 0, lose = 0;
		String name, account, title = title(0);
		boolean ready;
		transient String pwd;
	}

	/** A desk; its fields are the client's DeskVO (a seat holds its player's iconIndex, -1 when empty). */
	static class Desk {
		Integer id, num, left, right, bottom;
		boolean leftReady, rightReady, bottomReady, begining;
		transient Conn[] seats = new Conn[4];

		Desk row() {
			num = 0;
			for (int s = 1; s <= 3; s++)
				if (seats[s] != null) num++;
			left = seats[1] == null ? -1 : seats[1].player.iconIndex;
			right = seats[2] == null ? -1 : seats[2].player.iconIndex;
			bottom = seats[3] == null ? -1 : seats[3].player.iconIndex;
			leftReady = seats[1] != null && seats[1].player.ready;
			rightReady = seats[2] != null && seats[2].player.ready;
			bottomReady = seats[3] != null && seats[3].player.ready;
			return this;
		}
	}

	/** One client connection. */
	static class Conn {
		final Socket socket;
		final OutputStream out;
		Player player;
		Desk desk;
		int seat;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		void send(Cmd c) {
			try {
				out.write((gson.toJson(c) + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// the reader thread sees the drop
			}
		}
	}

	private final ServerSocket server = new ServerSocket();
	private final Thread acceptor = new Thread(this::accept, "game-server");
	private final Set<Conn> conns = new LinkedHashSet<>();
	private final Map<String, Player> accounts = new LinkedHashMap<>();
	private final Desk[] desks = new Desk[DESKS];
	private int guests;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		GameServer s = start(port);
		System.out.println("Game server stand-in listening on 127.0.0.1:" + port);
		s.acceptor.join();
	}

	/** Listens on 127.0.0.1:port and serves clients on background threads until close(). */
	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	private GameServer(int port) throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		for (int i = 0; i < DESKS; i++) {
			desks[i] = new Desk();
			desks[i].id = i + 1;
		}
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Stops listening and closes every connection. */
	public void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Conn c : conns) {
				try {
					c.socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void accept() {
		try {
			while (true) {
				Conn c = new Conn(server.accept());
				synchronized (this) {
					conns.add(c);
				}
				Thread t = new Thread(() -> serve(c), "game-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Conn c) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(),
					StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				Cmd m = parse(line, Cmd.class);
				if (m != null && m.cmd != null) {
					synchronized (this) {
						handle(c, m);
					}
				}
			}
		} catch (IOException e) {
			// dropped
		}
		synchronized (this) {
			conns.remove(c);
			if (c.player != null) leaveDesk(c, "outline");
		}
		try {
			c.socket.close();
		} catch (IOException e) {
		}
	}

	private void handle(Conn c, Cmd m) {
		Player me = c.player;
		Desk d = c.desk;
		switch (m.cmd) {
		case "heartbeat":
			reply(c, m, null);
			break;
		case "register": {
			Form f = parse(m.content, Form.class);
			int id = 0;
			if (f != null && f.account != null && f.pwd != null && !accounts.containsKey(f.account)) {
				Player p = new Player();
				p.id = id = accounts.size() + 1;
				p.account = f.account;
				p.pwd = f.pwd;
				p.name = f.name != null ? f.name : f.account;
				p.iconIndex = f.iconIndex != null ? f.iconIndex : 0;
				p.sex = f.sex != null ? f.sex : 0;
				accounts.put(f.account, p);
			}
			reply(c, m, String.valueOf(id));
			break;
		}
		case "login": {
			Player p;
			if (m.content == null) {
				p = new Player();
				p.id = 0;
				p.name = "\u6e38\u5ba2" + ++guests;
				p.iconIndex = 0;
				p.sex = 0;
			} else {
				Form f = parse(m.content, Form.class);
				p = f == null ? null : accounts.get(f.account);
				if (p == null || !p.pwd.equals(f.pwd)) {
					reply(c, m, null);
					break;
				}
			}
			for (Conn o : new ArrayList<>(conns)) {
				if (o != c && o.player == p) {
					leaveDesk(o, "update");
					o.player = null;
					o.send(new Cmd(null, "forceExit", null, null));
				}
			}
			if (me != null) leaveDesk(c, "update");
			c.player = p;
			Map<String, String> r = new HashMap<>();
			r.put("login", gson.toJson(p));
			r.put("list", deskList());
			reply(c, m, gson.toJson(r));
			break;
		}
		case "rank": {
			List<Player> list = new ArrayList<>(accounts.values());
			list.sort((a, b) -> b.score - a.score);
			reply(c, m, gson.toJson(list));
			break;
		}
		case "list":
			reply(c, m, deskList());
			break;
		case "info": {
			int[] at = at(m.content);
			Conn o = at == null ? null : desks[at[0] - 1].seats[at[1]];
			reply(c, m, o == null ? null : gson.toJson(o.player));
			break;
		}
		case "join": {
			int[] at = at(m.content);
			if (me == null || at == null || desks[at[0] - 1].seats[at[1]] != null) break;
			leaveDesk(c, "update");
			d = desks[at[0] - 1];
			d.seats[at[1]] = c;
			c.desk = d;
			c.seat = at[1];
			String map = seatMap(d);
			reply(c, m, map);
			toOthers(c, new Cmd(null, "update", map, null));
			pushList();
			break;
		}
		case "modify": {
			Form f = parse(m.content, Form.class);
			if (me != null && f != null) {
				if (f.name != null) me.name = f.name;
				if (f.sex != null) me.sex = f.sex;
				if (f.iconIndex != null) me.iconIndex = f.iconIndex;
			}
			reply(c, m, me != null && f != null ? "modifySuccess" : "modifyFaile");
			break;
		}
		case "logout":
			if (me != null) leaveDesk(c, "update");
			c.player = null;
			reply(c, m, null);
			break;
		case "leaveDesk":
			if (me != null) leaveDesk(c, "update");
			break;
		case "ready":
		case "unready":
			if (d == null) break;
			me.ready = "ready".equals(m.cmd);
			toOthers(c, relay(m));
			if (me.ready && !d.begining && d.row().leftReady && d.rightReady && d.bottomReady) {
				// all three are ready: the last one to get ready deals
				for (int s = 1; s <= 3; s++)
					d.seats[s].player.ready = false;
				d.begining = true;
				c.send(new Cmd(null, "start", null, null));
			}
			pushList();
			break;
		case "start":
			// the dealer's cards: answered to the dealer, relayed to the other two
			if (d == null) break;
			d.begining = true;
			reply(c, m, null);
			toOthers(c, relay(m));
			break;
		case "call":
		case "card":
			if (d != null) toOthers(c, relay(m));
			break;
		case "end": {
			// points per player id; playerId is set when that player leaves mid-round
			if (d == null) break;
			Map<Integer, Integer> points = parse(m.content, POINTS);
			for (int s = 1; s <= 3 && points != null; s++) {
				Player p = d.seats[s] == null ? null : d.seats[s].player;
				Integer n = p == null ? null : points.get(p.id);
				if (n != null) {
					p.score += n;
					p.title = title(p.score);
					if (n > 0) p.win++;
					if (n < 0) p.lose++;
				}
			}
			d.begining = false;
			if (m.playerId != null) leaveDesk(c, "update");
			else pushList();
			break;
		}
		default:
			break;
		}
	}

	/** Frees c's seat and tells the others at the desk with cmd ("update" or "outline"). */
	private void leaveDesk(Conn c, String cmd) {
		Desk d = c.desk;
		if (d == null) return;
		d.seats[c.seat] = null;
		d.begining = false;
		c.desk = null;
		c.player.ready = false;
		String map = seatMap(d);
		for (int s = 1; s <= 3; s++)
			if (d.seats[s] != null) d.seats[s].send(new Cmd(null, cmd, map, null));
		pushList();
	}

	/** The desk list to every logged-in player who is not at a desk. */
	private void pushList() {
		String list = deskList();
		for (Conn o : conns)
			if (o.player != null && o.desk == null) o.send(new Cmd(null, "list", list, null));
	}

	private void toOthers(Conn c, Cmd cmd) {
		for (int s = 1; s <= 3; s++)
			if (c.desk.seats[s] != null && c.desk.seats[s] != c) c.desk.seats[s].send(cmd);
	}

	private static void reply(Conn c, Cmd m, String content) {
		c.send(new Cmd(null, m.cmd, content, m.requestCode));
	}

	private static Cmd relay(Cmd m) {
		return new Cmd(m.playerId, m.cmd, m.content, null);
	}

	private String deskList() {
		return gson.toJson(Arrays.stream(desks).map(Desk::row).toList());
	}

	private static String seatMap(Desk d) {
		Map<Integer, Player> map = new TreeMap<>();
		for (int s = 1; s <= 3; s++)
			if (d.seats[s] != null) map.put(s, d.seats[s].player);
		return gson.toJson(map);
	}

	/** The title of the last threshold not above the score; the first one below it. */
	static String title(int score) {
		int i = SCORES.length - 1;
		while (i > 0 && SCORES[i] > score)
			i--;
		return TITLES[i];
	}

	/** "deskId:seat" as {deskId, seat}, or null when it names no seat. */
	private static int[] at(String content) {
		try {
			String[] a = content.split(":");
			int desk = Integer.parseInt(a[0]), seat = Integer.parseInt(a[1]);
			return desk >= 1 && desk <= DESKS && seat >= 1 && seat <= 3 ? new int[] { desk, seat } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static <T> T parse(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
