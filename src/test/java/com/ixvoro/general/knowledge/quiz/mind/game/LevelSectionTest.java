/*
 * Checks the level screen against the local quiz server. It covers which levels the grid shows and
 * locks, when the server's update version triggers a new level download, how stored ratings
 * survive that download, the no-network and bad-answer dialogs, and what tapping a cell starts.
 * Tests that need a misbehaving server build one over a temporary folder, point
 * URLS.webservice_path at it and stop it in finally. Lock state is read both from freshly inflated
 * cells and from the level rows in the database.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.Json.URLS;
import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import quizserver.QuizServer;

public class LevelSectionTest extends QuizTestBase {

	/**
	 * Inflates a fresh cell and asserts that the lock image and the rating bar are never both
	 * shown or both hidden, so every cell is either locked or shows stars. The lock image alone
	 * then decides the result.
	 */
	private static boolean locked(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		assertEquals(cell.findViewById(R.id.lock_image).getVisibility() == View.VISIBLE,
				cell.findViewById(R.id.ratingbar).getVisibility() != View.VISIBLE);
		return cell.findViewById(R.id.lock_image).getVisibility() == View.VISIBLE;
	}

	/**
	 * Stores the version that the app compares with the server's Update.php answer, under key
	 * Update in the Updation preferences. commit writes synchronously, so the next activity built
	 * sees the value.
	 */
	private static void storeVersion(int version) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Updation", Context.MODE_PRIVATE)
				.edit().putInt("Update", version).commit();
	}

	@Test
	public void levelGridShowsTheServerLevels() throws Exception {
		GridView grid = openGrid();

		// The served data has three levels. Only the first starts unlocked, and each starts with
		// rating 0.
		assertEquals(3, grid.getAdapter().getCount());
		assertFalse(locked(grid, 0));
		assertTrue(locked(grid, 1));
		assertTrue(locked(grid, 2));
		assertEquals("Level 1 Unlock 0", level(1));
		assertEquals("Level 2 Lock 0", level(2));
		assertEquals("Level 3 Lock 0", level(3));
	}

	@Test
	public void onlyANewerServerVersionDownloadsLevelsAndStoredLevelsStay() throws Exception {
		// Seeds level 2 as unlocked with rating 3 before any download, to show that a later
		// download keeps that row's state.
		DBclass db = new DBclass(RuntimeEnvironment.getApplication()).open();
		db.InsertLevel("2", "Level 2", server.base() + "level2.json", "Unlock",
				server.base() + "level2.png", "3");
		db.close();

		// With stored version 1 no download happens, so only the seeded row is listed. With 0 the
		// server's answer counts as newer, so all three levels are written, while level 2 keeps
		// Unlock and 3.
		storeVersion(1);
		assertEquals(1, openGrid().getAdapter().getCount());

		storeVersion(0);
		GridView grid = openGrid();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Level 1 Unlock 0", level(1));
		assertEquals("Level 2 Unlock 3", level(2));
		assertEquals("Level 3 Lock 0", level(3));
		assertFalse(locked(grid, 1));
	}

	@Test
	public void noNetworkShowsConnectionErrorAndOkCloses() {
		// Clearing the active network makes the activity report no connection during setup, before
		// any request is made.
		takeNetworkAway();
		LevelSection activity = Robolectric.buildActivity(LevelSection.class).setup().get();

		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Connection Error", alert.getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMissingOrEmptyUpdateAnswerOffersRetryAndHome() throws Exception {
		// The temporary folder starts empty, so Update.php answers 404 until the file is written
		// and the first request fails.
		File data = Files.createTempDirectory("quiz").toFile();
		File update = new File(data, "Update.php");
		QuizServer empty = new QuizServer(data);
		URLS.webservice_path = empty.base();
		try {
			LevelSection activity = Robolectric.buildActivity(LevelSection.class).setup().get();
			// Waits for the custom dialog, recognised by its dialog_positive button, rather than
			// for any dialog.
			waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.Alert_Dialog_Connection),
					((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

			// Writing a valid answer before tapping retry lets the retried request succeed. After
			// that the grid loads and the dialog closes.
			Files.writeString(update.toPath(), "[{\"Updation\":\"0\"}]");
			click(dialog, R.id.dialog_positive);
			GridView grid = (GridView) activity.findViewById(R.id.gridView1);
			waitUntil(() -> grid.getAdapter() != null);
			assertFalse(dialog.isShowing());
			assertFalse(activity.isFinishing());

			// An empty JSON array is handled like a missing answer: the same dialog appears, and
			// its negative button finishes the activity.
			Files.writeString(update.toPath(), "[]");
			activity = Robolectric.buildActivity(LevelSection.class).setup().get();
			waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative) != null);
			click(ShadowDialog.getLatestDialog(), R.id.dialog_negative);
			assertTrue(activity.isFinishing());
		} finally {
			empty.stop();
		}
	}

	@Test
	public void aFailedLevelDownloadIsFetchedAgainOnTheNextStart() throws Exception {
		File data = Files.createTempDirectory("quiz").toFile();
		// A server version of 1 makes the app download the levels, but LevelSection.php answers
		// [], so no level is stored.
		Files.writeString(new File(data, "Update.php").toPath(), "[{\"Updation\":\"1\"}]");
		File levels = new File(data, "LevelSection.php");
		Files.writeString(levels.toPath(), "[]");
		QuizServer failing = new QuizServer(data);
		URLS.webservice_path = failing.base();
		try {
			LevelSection activity = Robolectric.buildActivity(LevelSection.class).setup().get();
			// The activity's dialogs field is its progress dialog, and its closing marks the end
			// of the failed download.
			waitUntil(() -> !activity.dialogs.isShowing());
			// Restoring the full level list and reopening the grid shows all three levels. So the
			// failed attempt did not store the server's version, and the next start downloads
			// again.
			Files.copy(new File(QuizServer.DATA, "LevelSection.php").toPath(), levels.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			assertEquals(3, openGrid().getAdapter().getCount());
		} finally {
			failing.stop();
		}
	}

	@Test
	public void tappingAnUnlockedLevelOpensItAndALockedOneDoesNothing() throws Exception {
		GridView grid = openGrid();
		LevelSection activity = (LevelSection) grid.getContext();

		// Cell 1 is locked, so clicking it starts nothing and keeps the screen open.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Clicking unlocked cell 0 starts MainActivity with the level's id, stored rating, name
		// and question-list URL, and finishes the grid screen.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent level = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), level.getComponent().getClassName());
		assertEquals(1, level.getIntExtra("LevelID", -1));
		assertEquals(0, level.getIntExtra("SectionRating", -1));
		assertEquals("Level 1", level.getStringExtra("SectionName"));
		assertEquals(server.base() + "level1.json", level.getStringExtra("SectionURL"));
		assertTrue(activity.isFinishing());
	}
}
