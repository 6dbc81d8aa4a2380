package com.ixvoro.general.knowledge.quiz.mind.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SummeryLevelTest extends QuizTestBase {

	private static SummeryLevel open(Intent summary) {
		return Robolectric.buildActivity(SummeryLevel.class, summary).setup().get();
	}

	private static Intent summary(int levelId, String levelName, int newRating, int oldRating) {
		return new Intent(RuntimeEnvironment.getApplication(), SummeryLevel.class)
				.putExtra("Level_ID", levelId).putExtra("Level_Name", levelName)
				.putExtra("New_Ratings", newRating).putExtra("Old_Rating", oldRating);
	}

	private static int image(SummeryLevel screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.sorry_img)).getDrawable())
				.getCreatedFromResId();
	}

	private static String level(int id) {
		DBclass db = new DBclass(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getAllLevelSection();
		c.moveToPosition(id - 1);
		String level = c.getString(2) + " " + c.getString(5);
		c.close();
		db.close();
		return level;
	}

	@Test
	public void fourStarsUnlockTheNextLevelAndPlayShowsIt() throws Exception {
		SummeryLevel screen = open(RoundTest.playLevelOne(8));

		assertEquals(4, (int) ((RatingBar) screen.findViewById(R.id.ratingbar)).getRating());
		assertEquals("Level 1", RoundTest.text(screen, R.id.title_text));
		assertEquals("Unlock 0", level(2));
		assertEquals(R.drawable.congratulations, image(screen));
		assertEquals("You are eligible for next level. Enjoy your next level",
				RoundTest.text(screen, R.id.msg_level_summary));

		screen.findViewById(R.id.summary_question).performClick();
		assertEquals(QuestionSummary.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.Level_Play).performClick();
		assertEquals(LevelSection.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		GridView grid = openGrid();
		assertEquals(android.view.View.INVISIBLE, grid.getAdapter().getView(1, null, grid)
				.findViewById(R.id.lock_image).getVisibility());
	}

	@Test
	public void unlockAndRatingRules() throws Exception {
		openGrid();

		SummeryLevel screen = open(summary(1, "Level 1", 3, 0));
		assertEquals("Lock 0", level(2));
		assertEquals(R.drawable.sorry_img_dis, image(screen));
		assertEquals("You are not eligible for next level. Needed 4 or 5 star to eligible for the next level",
				RoundTest.text(screen, R.id.msg_level_summary));

		open(summary(1, "Level 1", 5, 0));
		assertEquals("Unlock 0", level(2));
		screen = open(summary(1, "Level 1", 4, 3));
		assertEquals("Unlock 4", level(1));
		assertEquals(R.drawable.congratulations, image(screen));
		open(summary(1, "Level 1", 4, 4));
		open(summary(1, "Level 1", 2, 4));
		assertEquals("Unlock 4", level(1));

		screen = open(summary(3, "Level 3", 1, 0));
		assertEquals(R.drawable.congratulations, image(screen));
		screen.onBackPressed();
		assertEquals(LevelSection.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(level(3).startsWith("Unlock"));
	}
}
