/*
 * Checks the question summary screen, which lists the rows stored for the last round. One test
 * fills those rows by playing level 1 through RoundTest with nine right answers. The other inserts
 * rows directly to check how each kind of row is drawn: the verdict's colour, whether the
 * wrong-answer line shows, and the timer text.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QuestionSummaryTest extends QuizTestBase {

	/**
	 * Builds the screen and waits until its list has an adapter, so rows are not read before they
	 * are loaded.
	 */
	private static ListView openSummary() throws InterruptedException {
		ListView list = (ListView) Robolectric.buildActivity(QuestionSummary.class).setup().get()
				.findViewById(R.id.question_results_list);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int colour(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	private static boolean wrongAnswerShown(View row) {
		return row.findViewById(R.id.wrong_ans_rela).getVisibility() == View.VISIBLE;
	}

	@Test
	public void summaryListsTheRoundInOrderAndBackCloses() throws Exception {
		// Nine right answers then one wrong: row 0 is Right, and row 9 is Wrong with Iron as the
		// chosen answer.
		RoundTest.playLevelOne(9);
		ListView list = openSummary();

		assertEquals(10, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Which city is home to the Musée du Louvre?", text(first, R.id.Question_Name));
		assertEquals("Paris", text(first, R.id.Right_Answer));
		assertEquals("Right", text(first, R.id.question_result));
		View last = list.getAdapter().getView(9, null, list);
		assertEquals("Which metal is liquid at room temperature?", text(last, R.id.Question_Name));
		assertEquals("Mercury", text(last, R.id.Right_Answer));
		assertEquals("Iron", text(last, R.id.Wrong_Answer));
		assertEquals("Wrong", text(last, R.id.question_result));

		QuestionSummary screen = (QuestionSummary) list.getContext();
		screen.findViewById(R.id.btn_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rowsShowRightWrongAndTimeUp() throws Exception {
		DBclass db = new DBclass(RuntimeEnvironment.getApplication()).open();
		// The argument order is question, right answer, wrong answer, timer, verdict, with ---
		// standing for no wrong answer. The timer text "Sorry... Your Time is UP" marks a timeout.
		db.InsertQuestionSummary("Q1", "A1", "---", "4", "Right");
		db.InsertQuestionSummary("Q2", "A2", "B2", "7", "Wrong");
		db.InsertQuestionSummary("Q3", "A3", "---", "Sorry... Your Time is UP", "Wrong");
		db.close();
		ListView list = openSummary();

		View right = list.getAdapter().getView(0, null, list);
		assertEquals(Color.GREEN, colour(right, R.id.question_result));
		assertEquals(false, wrongAnswerShown(right));
		assertEquals("4", text(right, R.id.question_timer));

		// Passing the previous row as convertView checks that a recycled view is reset: the
		// wrong-answer line hidden for row 0 shows again here.
		View wrong = list.getAdapter().getView(1, right, list);
		assertEquals(Color.RED, colour(wrong, R.id.question_result));
		assertEquals(true, wrongAnswerShown(wrong));
		assertEquals("B2", text(wrong, R.id.Wrong_Answer));

		View timeUp = list.getAdapter().getView(2, null, list);
		assertEquals(Color.RED, colour(timeUp, R.id.question_result));
		assertEquals(false, wrongAnswerShown(timeUp));
		// A time-up row shows a shortened message instead of the stored text, and hides the
		// wrong-answer line even though its verdict is Wrong.
		assertEquals("Sorry... Time is UP", text(timeUp, R.id.question_timer));
	}
}
