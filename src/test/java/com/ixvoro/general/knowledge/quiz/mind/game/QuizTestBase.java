package com.ixvoro.general.knowledge.quiz.mind.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;

import com.ixvoro.general.knowledge.quiz.mind.game.Json.URLS;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	protected static GridView openGrid() throws InterruptedException {
		GridView grid = (GridView) Robolectric.buildActivity(LevelSection.class).setup().get()
				.findViewById(R.id.gridView1);
		waitUntil(() -> grid.getAdapter() != null);
		return grid;
	}

	/** Lets the app's worker threads run and hands their messages to the main looper. */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static void click(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		shadowOf(getMainLooper()).idle();
	}
}
