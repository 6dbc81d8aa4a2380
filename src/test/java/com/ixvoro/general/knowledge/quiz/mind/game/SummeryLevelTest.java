/*
 * Checks the level summary screen, which is built from the four extras a finished round sends. It
 * covers the rating shown, the image and message for passing or failing, whether the next level is
 * unlocked, whether the stored rating is raised, and where the buttons lead. One test gets its
 * intent from a played round; the other builds intents by hand to walk through the unlock and
 * rating rules.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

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

	/**
	 * Returns the drawable resource id the image view was created from, so tests can tell the
	 * congratulations and sorry images apart.
	 */
	private static int image(SummeryLevel screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.sorry_img)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void fourStarsUnlockTheNextLevelAndPlayShowsIt() throws Exception {
		// Eight right answers give 4 stars, which is enough to unlock level 2.
		SummeryLevel screen = open(RoundTest.playLevelOne(8));

		assertEquals(4, (int) ((RatingBar) screen.findViewById(R.id.ratingbar)).getRating());
		assertEquals("Level 1", text(screen, R.id.title_text));
		assertEquals("Level 2 Unlock 0", level(2));
		assertEquals(R.drawable.congratulations, image(screen));
		assertEquals("You are eligible for next level. Enjoy your next level",
				text(screen, R.id.msg_level_summary));

		screen.findViewById(R.id.summary_question).performClick();
		assertEquals(QuestionSummary.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.Level_Play).performClick();
		assertEquals(LevelSection.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// A new grid reads the database again, so the unlock made by the summary shows on cell 1.
		GridView grid = openGrid();
		assertEquals(android.view.View.INVISIBLE, grid.getAdapter().getView(1, null, grid)
				.findViewById(R.id.lock_image).getVisibility());
	}

	@Test
	public void unlockAndRatingRules() throws Exception {
		// Opening the grid first stores the served level rows, which the summary then updates.
		openGrid();

		// Three stars fail: level 2 stays locked and the sorry image shows.
		SummeryLevel screen = open(summary(1, "Level 1", 3, 0));
		assertEquals("Level 2 Lock 0", level(2));
		assertEquals(R.drawable.sorry_img_dis, image(screen));
		assertEquals("You are not eligible for next level. Needed 4 or 5 star to eligible for the next level",
				text(screen, R.id.msg_level_summary));

		// Five stars unlock level 2. A new 4 over an old 3 raises level 1 to 4, while 4 over 4 and
		// 2 over 4 leave it at 4.
		open(summary(1, "Level 1", 5, 0));
		assertEquals("Level 2 Unlock 0", level(2));
		screen = open(summary(1, "Level 1", 4, 3));
		assertEquals("Level 1 Unlock 4", level(1));
		assertEquals(R.drawable.congratulations, image(screen));
		open(summary(1, "Level 1", 4, 4));
		open(summary(1, "Level 1", 2, 4));
		assertEquals("Level 1 Unlock 4", level(1));

		// For level 3, the last of the three served levels, even 1 star shows the congratulations
		// image, and level 3's stored row stays as it was. Back on this screen starts the level
		// grid.
		screen = open(summary(3, "Level 3", 1, 0));
		assertEquals(R.drawable.congratulations, image(screen));
		screen.onBackPressed();
		assertEquals(LevelSection.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Level 3 Lock 0", level(3));
	}
}
