/*
 * Shared Robolectric setup for the quiz tests. Before each test it starts a quiz server on a
 * loopback port over the stubs/server/data folder and makes that address URLS.webservice_path;
 * after each test it stops the server. The helpers open the level grid, wait for work posted back
 * to the main looper, remove the network, read texts and stored level rows, and click custom
 * dialog buttons.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.Json.URLS;
import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quizserver.QuizServer;

/** Runs each test against the quiz server stand-in, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestBase {

	protected QuizServer server;

	@Before
	public void startServer() throws Exception {
		server = new QuizServer(QuizServer.DATA);
		URLS.webservice_path = server.base();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Builds a new LevelSection on every call. The returned grid always has an adapter, because
	 * otherwise waitUntil fails the test.
	 */
	protected static GridView openGrid() throws InterruptedException {
		GridView grid = (GridView) Robolectric.buildActivity(LevelSection.class).setup().get()
				.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter() != null);
		return grid;
	}

	/** Lets the app's worker threads run and hands their messages to the main looper. */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 600 rounds of 25 ms, about 15 s. The final assert re-checks the condition and
		// fails the test on timeout.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static void takeNetworkAway() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The stored level with this id (its row in id order): name, locker and rating. */
	protected static String level(int id) {
		DBclass db = new DBclass(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getAllLevelSection();
		// The cursor position is the id minus 1, so id 1 reads the first row. Columns 1, 2 and 5
		// are joined with spaces, for example "Level 1 Unlock 0".
		c.moveToPosition(id - 1);
		String level = c.getString(1) + " " + c.getString(2) + " " + c.getString(5);
		c.close();
		db.close();
		return level;
	}

	protected static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		// Idling after the click runs whatever the listener posted, such as opening the next
		// dialog.
		shadowOf(getMainLooper()).idle();
	}
}
