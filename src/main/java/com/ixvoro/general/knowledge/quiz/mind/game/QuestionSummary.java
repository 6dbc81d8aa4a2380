/*
 * Shows a read-only list of per-question results for the last quiz, loaded from the database on a
 * worker thread. onCreate sets up the screen and starts the loader thread. The thread clears and
 * refills five parallel lists from the summary cursor, then messages the handler. On success the
 * handler attaches the adapter on the UI thread, and the adapter reads the same lists by row
 * position. Row styling depends on the stored status text and the timer text.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;

import java.util.ArrayList;

public class QuestionSummary extends Activity {

	private Button btn_Back;
	/**
	 * Parallel lists: index i in each one describes the same question row. They are filled
	 * together in one loop, so they stay the same length, which getCount and getView rely on.
	 */
	private ArrayList<String> arl_Question_Name, arl_Right_Answer,
			arl_Right_or_Wrong_Check, arl_Timer, arl_Wrong_Answer;
	private TextView Title_Text;
	private DBclass db;
	private ListView Question_Result_List;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.questionsummary);

		btn_Back = (Button) findViewById(R.id.btn_back);
		arl_Question_Name = new ArrayList<String>();
		arl_Right_Answer = new ArrayList<String>();
		arl_Right_or_Wrong_Check = new ArrayList<String>();
		arl_Wrong_Answer = new ArrayList<String>();
		arl_Timer = new ArrayList<String>();
		Title_Text = (TextView) findViewById(R.id.title_text);
		Question_Result_List = (ListView) findViewById(R.id.question_results_list);

		Typeface Ft = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.FontName));
		Title_Text.setTypeface(Ft);

		btn_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The list stays empty until the worker thread posts its success message, because the
		// adapter is set only in the handler.
		new Question_Summary_Section().start();
	}

	public void onBackPressed() {

		finish();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * UI thread. Messages sent from the worker therefore run here, where touching the ListView is
	 * allowed; what 0 means the load finished and 1 means it failed.
	 */
	final Handler handler_Summary_Section = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Question_Result_List
						.setAdapter(new Question_Summary_Adapter(
								QuestionSummary.this));
			} else if (msg.what == 1) {
				Log.v("log_tag", "Error");
			}
		}
	};

	class Question_Summary_Section extends Thread {
		public void run() {
			// Clearing first keeps a rerun from appending duplicate rows to the previous results.
			arl_Question_Name.clear();
			arl_Right_Answer.clear();
			arl_Right_or_Wrong_Check.clear();
			arl_Timer.clear();
			arl_Wrong_Answer.clear();
			db = new DBclass(QuestionSummary.this);
			try {
				db.open();
				Cursor c = db.getAllQuestionSummary();
				String Question_Name, Right_Answer, Wrong_Answer, Right_Or_Wrong, Time_Taken;
				// Columns 1 to 5 are read and column 0 is skipped. An empty cursor leaves all
				// lists empty, but message 0 is still sent, giving a list with no rows.
				while (c.moveToNext()) {
					Question_Name = c.getString(1);
					Right_Answer = c.getString(2);
					Wrong_Answer = c.getString(3);
					Right_Or_Wrong = c.getString(4);
					Time_Taken = c.getString(5);

					arl_Question_Name.add(Question_Name);
					arl_Right_Answer.add(Right_Answer);
					arl_Right_or_Wrong_Check.add(Right_Or_Wrong);
					arl_Timer.add(Time_Taken);
					arl_Wrong_Answer.add(Wrong_Answer);

				}
				c.close();
				handler_Summary_Section.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				handler_Summary_Section.sendEmptyMessage(1);
			} finally {
				// Runs after both success and failure, so the database is closed however the load
				// ends.
				db.close();
			}
		}
	}

	/**
	 * getItem returns the position itself rather than row data; row content comes only from the
	 * outer activity's lists.
	 */
	public class Question_Summary_Adapter extends BaseAdapter {
		private Context mContext;
		private Activity activity;
		public final String ImageLoader = null;

		public Question_Summary_Adapter(Activity a) {
			activity = a;
		}

		public int getCount() {
			return arl_Question_Name.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row is reused as is, so every styled property must be set again below or
			// it keeps the previous row's value.
			if (convertView == null) {
				vi = getLayoutInflater().inflate(R.layout.custom_summary_questions, null);
			}
			RelativeLayout Wrong_Ans_Section = (RelativeLayout) vi
					.findViewById(R.id.wrong_ans_rela);
			TextView Question_Name = (TextView) vi.findViewById(R.id.Question_Name);
			TextView Right_Answer = (TextView) vi.findViewById(R.id.Right_Answer);
			TextView Wrong_Answer = (TextView) vi.findViewById(R.id.Wrong_Answer);
			TextView Result_Right_Wrong = (TextView) vi.findViewById(R.id.question_result);
			TextView Time_Taken = (TextView) vi.findViewById(R.id.question_timer);

			Question_Name.setText(arl_Question_Name.get(position));
			Right_Answer.setText(arl_Right_Answer.get(position));
			Wrong_Answer.setText(arl_Wrong_Answer.get(position));
			Result_Right_Wrong.setText(arl_Right_or_Wrong_Check.get(position));
			Time_Taken.setText(arl_Timer.get(position));

			// Only the exact strings "Right" and "Wrong" change visibility and colour. "Right"
			// hides the wrong-answer block and colours the status green; "Wrong" shows the block
			// in red.
			if (arl_Right_or_Wrong_Check.get(position).equals("Right")) {
				Wrong_Ans_Section.setVisibility(View.GONE);
				Result_Right_Wrong.setTextColor(Color.GREEN);
			} else if (arl_Right_or_Wrong_Check.get(position).equals("Wrong")) {
				Wrong_Ans_Section.setVisibility(View.VISIBLE);
				Result_Right_Wrong.setTextColor(Color.RED);
				Wrong_Answer.setTextColor(Color.RED);
			}

			// Checked after the status, so a timeout overrides it. For example, status "Wrong"
			// with timer text "Sorry... Your Time is UP" ends with the wrong-answer block hidden
			// and a red shortened time message.
			if (arl_Timer.get(position).equals("Sorry... Your Time is UP")) {
				Wrong_Ans_Section.setVisibility(View.GONE);
				Time_Taken.setText("Sorry... Time is UP");
				Time_Taken.setTextColor(Color.RED);
			} else {
				// A recycled row may still hold a timed-out row's red.
				Time_Taken.setTextColor(Question_Name.getTextColors());
			}
			return vi;
		}


	}

}
