/*
 * Tests the Room screen against the server: seat heads drawn from server-pushed desk lists,
 * another player's info dialog, editing one's own profile, leaving with confirmation, and the two
 * ways an open Game and Room are both closed. Its helpers find desk views by position and seat id.
 * seated is also used by OnlineGameTest to put the app at desk 1 seat 3. OnlineTest's start and
 * stop wrap each test.
 */
package meinv3.game.ddz;

import static meinv3.game.ddz.OnlineTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meinv3.game.ddz.util.G;
import mivedor.game.ddzdd.R;

/** Room against the server stand-in: desks, seats, info, personal edit, logout; kicked and timed out. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	OnlineTest online = new OnlineTest();

	@Before
	public void start() throws IOException {
		online.start();
	}

	@After
	public void stop() throws Exception {
		online.stop();
	}

	static View seat(Room room, int desk, int seat) {
		// Lets a pushed list redraw before the views are read.
		idle(100);
		// Desks are numbered from 1, so the child index is desk − 1; the array's slot 0 is unused
		// so that seats 1 to 3 index it directly.
		return ((ViewGroup) room.findViewById(R.id.desks)).getChildAt(desk - 1)
				.findViewById(new int[] { 0, R.id.seat1, R.id.seat2, R.id.seat3 }[seat]);
	}

	static int head(View v) {
		// A head is identified by the resource id its background drawable was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	@Test
	public void roomShowsSeatsAndInfoEditsMineAndLogsOut() throws Exception {
		Client b = Client.login("player2", "1:1");
		b.send("end", java.util.Map.of(b.id, 60)); // as when leaving mid-round: 60 points, and up
		b.send("join", "1:1");
		b.next("join");
		Room room = room("player1");
		assertEquals(Info.images[1], head(seat(room, 1, 1)));
		assertEquals(R.drawable.seat_empty, head(seat(room, 1, 2)));
		Client.login("player3", "2:3"); // pushed to Room as a new desk list
		until(() -> head(seat(room, 2, 3)) == Info.images[1]);

		click(seat(room, 1, 1));
		until(() -> dialog().findViewById(R.id.nick_tv) != null && "player2".equals(dialogText(R.id.nick_tv)));
		// The 60-point score shows the same title string as player2's row in the rank test.
		assertEquals("短工", ((TextView) dialog().findViewById(R.id.cont_layout).findViewById(R.id.title)).getText());
		click(dialog().findViewById(R.id.yes));

		shadowOf(room).clickMenuItem(R.id.menu_personal);
		Dialog mine = dialog();
		assertEquals("player1", dialogText(R.id.nick_tv));
		click(mine.findViewById(R.id.yes)); // Sure: edit
		click(mine.findViewById(R.id.head));
		((Gallery) dialog().findViewById(R.id.gallery)).setSelection(4);
		idle();
		click(dialog().findViewById(R.id.yes));
		((TextView) mine.findViewById(R.id.nick)).setText("nick1");
		click(mine.findViewById(R.id.female));
		click(mine.findViewById(R.id.yes)); // Sure: send
		until(() -> str(R.string.modify_success).equals(toast()));
		b.send("rank", null);
		// The edit reached the server: icon 4, sex 1, name nick1, with player1's score and record
		// still at 0.
		assertTrue(b.next("rank").content.contains("\"iconIndex\":4,\"sex\":1,\"score\":0,\"win\":0,\"lose\":0,\"name\":\"nick1\""));

		LoginTest.back(room);
		assertEquals(str(R.string.exit_room), cont());
		assertFalse(room.isFinishing()); // it asks first
		click(dialog().findViewById(R.id.yes));
		assertTrue(room.isFinishing());
	}

	static Game seated(Client b) throws Exception {
		Room room = room("player1");
		click(seat(room, 1, 3));
		return opened(Game.class);
	}

	@Test
	public void forceExitInGameEndsGameAndRoom() throws Exception {
		Game game = seated(Client.login("player2", "1:1"));
		Activity room = G.activityMap.get(Room.class);
		// Logging player1 in again from a socket makes the server force the app's session out.
		Client.login("player1", null);
		until(() -> str(R.string.force_exit).equals(cont()));
		click(dialog().findViewById(R.id.yes));
		// One confirmation closes both screens and sets Game.exitGame.
		assertTrue(game.isFinishing() && room.isFinishing() && Game.exitGame);
	}

	@Test
	public void timeOutEndsGameAndRoomAndClosesTheConnection() throws Exception {
		Client b = Client.login("player2", "1:1");
		Game game = seated(b);
		Activity room = G.activityMap.get(Room.class);
		game.sendMsg(Base.TIME_OUT); // as OnlineMgr does when a read times out
		idle();
		assertEquals(str(R.string.time_out), cont());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()); // no score board
		click(dialog().findViewById(R.id.yes));
		assertTrue(game.isFinishing() && room.isFinishing());
		// The outline command reaches b, and its content is a JSON object whose first key is "1".
		assertEquals("{\"1\":", b.next("outline").content.substring(0, 5));
	}
}
