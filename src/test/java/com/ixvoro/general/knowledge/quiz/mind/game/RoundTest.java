/*
 * Plays level 1 of the served data through MainActivity and checks the rules of a round. Each tap
 * asks for confirmation, and the countdown freezes while that dialog is open; a verdict dialog
 * follows. Thirty seconds without an answer is a timeout, and after ten questions the round ends
 * on SummeryLevel with a star rating. The file also checks that a stored rating only rises, that
 * quit and back leave the round, and that unreadable question lists show the connection error.
 * startLevelOne and playLevelOne are shared with the summary tests.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import quizserver.QuizServer;

public class RoundTest extends QuizTestBase {

	/** Level 1's right options, question by question, as stubs/server/data/level1.json has them. */
	private static final int[] RIGHT = { R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD,
			R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD, R.id.optionA, R.id.optionB };

	/**
	 * Option B when A is right, otherwise A, so the result is never the right option.
	 */
	private static int wrong(int question) {
		return RIGHT[question] == R.id.optionA ? R.id.optionB : R.id.optionA;
	}

	/** Opens level 1 from the grid, as a player does, and waits for its first question. */
	static MainActivity startLevelOne() throws InterruptedException {
		GridView grid = openGrid();
		// Goes through the grid so the intent carries the level's extras exactly as the app builds
		// them.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent level = shadowOf((LevelSection) grid.getContext()).getNextStartedActivity();
		MainActivity round = Robolectric.buildActivity(MainActivity.class, level).setup().get();
		// Waits until the question text is filled, which happens only once the question list has
		// been fetched.
		waitUntil(() -> text(round, R.id.question_name).length() > 0);
		return round;
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText()
				.toString();
	}

	/** Taps the option, says Yes, and returns the title of the dialog that judges it. */
	private static String answer(MainActivity round, int option) {
		// The tap opens a confirm dialog, and its positive button confirms. The latest dialog
		// after that is the verdict, and its positive button moves on to the next question or ends
		// the round.
		round.findViewById(option).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
		String verdict = dialogTitle();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
		return verdict;
	}

	private static String timeOut(MainActivity round) {
		// 31 s of looper time runs the 30 s countdown out, which leaves the time-up dialog
		// showing.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
		String verdict = dialogTitle();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
		return verdict;
	}

	/** Plays a round with the given number of right answers first and wrong ones after. */
	static Intent playLevelOne(int rightAnswers) throws InterruptedException {
		// With rightAnswers 9, questions 0 to 8 are answered right and question 9 wrong.
		MainActivity round = startLevelOne();
		for (int i = 0; i < 10; i++) {
			answer(round, i < rightAnswers ? RIGHT[i] : wrong(i));
		}
		assertTrue(round.isFinishing());
		// The intent started by the finished round, which is the level summary.
		return shadowOf(round).getNextStartedActivity();
	}

	@Test
	public void aRoundJudgesEachAnswerAndEndsOnTheLevelSummary() throws Exception {
		MainActivity round = startLevelOne();
		assertEquals("Level 1", text(round, R.id.title_text));
		assertEquals("Which city is home to the Musée du Louvre?", text(round, R.id.question_name));
		assertEquals("Paris", text(round, R.id.optionA));
		assertEquals("30", text(round, R.id.countdown_timer));

		// After 10.5 s the countdown reads 20. The tap then freezes it, so 5 s more still leave it
		// at 20.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10500));
		round.findViewById(R.id.optionA).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(round.getString(R.string.freeze_title), dialogTitle());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("20", text(round, R.id.countdown_timer));
		// The negative button cancels the answer and resumes the countdown.
		click(confirm, R.id.dialog_negative);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Resumed from 20 s left, not 30: the first tick after a resume lands a few ms late.
		int left = Integer.parseInt(text(round, R.id.countdown_timer));
		assertTrue(left == 17 || left == 18);

		String congratulations = round.getString(R.string.congo_title);
		assertEquals(congratulations, answer(round, R.id.optionA));
		assertEquals("How many continents are there?", text(round, R.id.question_name));
		// Read before answering, so 30 - secondLeft is the time stored for question two.
		int secondLeft = Integer.parseInt(text(round, R.id.countdown_timer));
		assertEquals(round.getString(R.string.sorry_title), answer(round, wrong(1)));
		assertEquals(round.getString(R.string.timeup_title), timeOut(round));
		// Questions 3 to 8 are right and question 9 times out, which makes 7 right answers in all
		// and therefore 4 stars.
		for (int i = 3; i < 9; i++) {
			assertEquals(congratulations, answer(round, RIGHT[i]));
		}
		timeOut(round);

		Intent summary = shadowOf(round).getNextStartedActivity();
		assertEquals(SummeryLevel.class.getName(), summary.getComponent().getClassName());
		assertEquals(1, summary.getIntExtra("Level_ID", -1));
		assertEquals("Level 1", summary.getStringExtra("Level_Name"));
		// Old_Rating is level 1's stored rating before the round, 0. The new 4 is stored because
		// it is higher.
		assertEquals(4, summary.getIntExtra("New_Ratings", -1));
		assertEquals(0, summary.getIntExtra("Old_Rating", -1));
		assertEquals("Level 1 Unlock 4", level(1));

		DBclass db = new DBclass(round).open();
		Cursor rows = db.getAllQuestionSummary();
		assertEquals(10, rows.getCount());
		rows.moveToFirst();
		// Columns 1 to 5 are question, right answer, wrong answer, verdict and timer. Right
		// answers and timeouts store --- as the wrong answer, and a timeout stores the time-up
		// text as its timer.
		assertEquals("Which city is home to the Musée du Louvre?|Paris|---|Right|" + (30 - left), row(rows));
		rows.moveToNext();
		assertEquals("How many continents are there?|Seven|Five|Wrong|" + (30 - secondLeft), row(rows));
		rows.moveToNext();
		assertEquals("Which planet is known as the Red Planet?|Mars|---|Wrong|Sorry... Your Time is UP",
				row(rows));
		rows.moveToLast();
		assertEquals("Which metal is liquid at room temperature?|Mercury|---|Wrong|Sorry... Your Time is UP",
				row(rows));
		rows.close();
		db.close();
	}

	private static String row(Cursor c) {
		return c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4)
				+ "|" + c.getString(5);
	}

	@Test
	public void ratingBandsFollowTheRightAnswers() throws Exception {
		// Stars are half the right answers rounded up: 0 gives 0, 1 or 2 give 1, 3 or 4 give 2,
		// and so on up to 9 or 10 giving 5.
		int[] stars = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
		for (int right = 0; right <= 10; right++) {
			DBclass db = new DBclass(RuntimeEnvironment.getApplication()).open();
			// The rating is reset to 0 first, because a stored rating is never lowered and each
			// pass must be able to store its own value.
			db.Update_Level_Section_Ratings("Level 1", 0);
			db.close();
			assertEquals(stars[right], playLevelOne(right).getIntExtra("New_Ratings", -1));
			assertEquals("Level 1 Unlock " + stars[right], level(1));
		}
	}

	@Test
	public void aStoredRatingIsNeverLowered() throws Exception {
		// Six right answers give 3 stars. Two right answers then give 1, which the summary
		// receives as new while the stored 3 stays.
		playLevelOne(6);
		assertEquals("Level 1 Unlock 3", level(1));
		Intent summary = playLevelOne(2);
		assertEquals(1, summary.getIntExtra("New_Ratings", -1));
		assertEquals(3, summary.getIntExtra("Old_Rating", -1));
		assertEquals("Level 1 Unlock 3", level(1));
	}

	@Test
	public void quitAndBackLeaveTheRound() throws Exception {
		MainActivity round = startLevelOne();
		round.findViewById(R.id.btn_quit).performClick();
		assertTrue(round.isFinishing());

		round = startLevelOne();
		round.onBackPressed();
		assertTrue(round.isFinishing());

		// With no connection no question is ever shown: the alert stays until OK, and quit and back
		// still close the screen.
		takeNetworkAway();
		round = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Back does not dismiss the connection alert.
		alert.onBackPressed();
		assertTrue(alert.isShowing());
		round.findViewById(R.id.btn_quit).performClick();
		assertTrue(round.isFinishing());
		round = Robolectric.buildActivity(MainActivity.class).setup().get();
		round.onBackPressed();
		assertTrue(round.isFinishing());
	}

	@Test
	public void aQuestionListThatCannotBeReadShowsTheErrorAndOkCloses() throws Exception {
		File data = Files.createTempDirectory("quiz").toFile();
		// no_answer.json holds only QuestionID, Question, OptionA and OptionB, and
		// not_objects.json holds a string instead of objects. missing.json is absent, so the
		// server answers 404 for it.
		Files.writeString(new File(data, "no_answer.json").toPath(),
				"[{\"QuestionID\":\"1\",\"Question\":\"Q\",\"OptionA\":\"A\",\"OptionB\":\"B\"}]");
		Files.writeString(new File(data, "not_objects.json").toPath(), "[\"Q\"]");
		QuizServer broken = new QuizServer(data);
		try {
			for (String list : new String[] { "no_answer.json", "not_objects.json", "missing.json" }) {
				Intent level = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
						.putExtra("SectionName", "Level 1").putExtra("SectionURL", broken.base() + list);
				MainActivity round = Robolectric.buildActivity(MainActivity.class, level).setup().get();
				// All three cases end in the same Connection Error alert, and its OK button
				// finishes the round.
				waitUntil(() -> "Connection Error"
						.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
				ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
				shadowOf(getMainLooper()).idle();
				assertTrue(round.isFinishing());
			}
		} finally {
			broken.stop();
		}
	}
}
