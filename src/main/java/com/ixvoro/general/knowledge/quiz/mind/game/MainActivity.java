/*
 * Runs one timed ten-question quiz round for a level section and then hands the result to the
 * SummeryLevel screen. A background thread reads the section's questions from a JSON address into
 * parallel lists, and the main-thread handler shows the first one and starts a 30-second
 * countdown. Each option button pauses the countdown and asks for confirmation; Yes scores the
 * choice and records a summary row, and the result dialog then moves every index to the next
 * question. A timeout does the same through MyCount.onFinish. After the tenth question, the
 * right-answer count becomes a 1 to 5 rating, which is saved only if it beats the stored one, and
 * the summary rows are written to the database.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.Json.AllWebservice;
import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;
import com.ixvoro.general.knowledge.quiz.mind.game.custom.dialog.CustomDialog;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity 
{
	final Context context = this;
	/**
	 * These five indexes, plus answerIndex, point at the current question in the parallel lists.
	 * They start at 0 and are raised by one together in each of the three "next question" paths,
	 * so all of them always hold the same value.
	 */
	private int questionIndex;
	/**
	 * Moved only in the congratulations path and read only by log calls, so its value has no
	 * effect on play.
	 */
	private int questionIdIndex;
	private int indexA;
	private int indexB;
	private int indexC;
	private int indexD;
	
	private int answerIndex = 0;
	
	/**
	 * Filled by GK_Questions in step, so entry i of every list belongs to the same question.
	 * Answer holds "1" to "4", naming which of OptionA to OptionD is correct.
	 */
	private ArrayList<String> Question;
	private ArrayList<String> OptionA;
	private ArrayList<String> OptionB;
	private ArrayList<String> OptionC;
	private ArrayList<String> OptionD;
	private ArrayList<String> Answer;
	private ArrayList<String> Question_ID;
	
	/**
	 * Summary_Question gains its entry when a question is shown; the other four gain theirs when
	 * that question is answered or times out. The save loop reads all five by Summary_Question's
	 * index, so they must be the same length when the round ends.
	 */
	private ArrayList<String> Summary_Question;
	private ArrayList<String> Summary_Right_Answer;
	private ArrayList<String> Summary_Wrong_Answer;
	private ArrayList<String> Summary_Timer;
	private ArrayList<String> Summary_Right_Or_Wrong;
	
	private DBclass db;
	
	private Button btn_quit,btn_OptionA,btn_OptionB,btn_OptionC,btn_OptionD;
	private TextView txt_Question,txt_CountDownTimer,Title_Text;
	
	private String Call_Question_URL;
	private String Call_Level_Name;
	private int Call_Level_ID;
	/**
	 * Rating already stored for this section, as passed in by the caller. The new rating is
	 * written only when it is higher than this.
	 */
	private int Call_Level_Ratings;
	/**
	 * Starts at 0 as an int field and rises once per confirmed right answer; the rating bands are
	 * chosen from it.
	 */
	private int Right_Count;
	/**
	 * Rises on each confirmed wrong answer and on each timeout; it is only written to the log.
	 */
	private int Wrong_Count = 0;
	/**
	 * Stays at its default 0 when Right_Count is 0, because no rating band matches; in that case
	 * nothing is written to the ratings table.
	 */
	private int Ratings;
	/**
	 * Last millisUntilFinished seen by onTick. The No buttons restart the timer from it, and the
	 * Yes buttons derive the elapsed seconds from it.
	 */
	private Long remainingMillis;
	/**
	 * Whole seconds spent on the current question, stored as text in Summary_Timer.
	 */
	private Long Final_Timer;
	ProgressDialog dialog;
	
	/**
	 * Built with the activity as its context. The activity forwards its pause and resume to it,
	 * and the ad is shown just after the summary screen is started.
	 */
	private StartAppAd startAppAds = new StartAppAd(MainActivity.this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; Android rejects
		// the request once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		// The ad SDK is set up with the app id from the string resources before any ad is
		// requested.
		StartAppSDK.init(this, getResources().getString(R.string.App_ID), true);
		
		// The caller passes the level id, the stored rating, the section name and the question
		// URL. Without extras these fields keep their defaults: 0 and null.
		Bundle b1 = getIntent().getExtras();
		if (b1 != null)
		{
			Call_Level_ID = b1.getInt("LevelID");
			Call_Level_Ratings = b1.getInt("SectionRating");
			Call_Level_Name = b1.getString("SectionName").toString();
			Call_Question_URL = b1.getString("SectionURL").toString();
			
		}
		Log.v("log_tag","Level Rating "+Call_Level_Name);
		btn_OptionA = (Button)findViewById(R.id.optionA);
		btn_OptionB = (Button)findViewById(R.id.optionB);
		btn_OptionC = (Button)findViewById(R.id.optionC);
		btn_OptionD = (Button)findViewById(R.id.optionD);
		btn_quit = (Button)findViewById(R.id.btn_quit);
		
		txt_Question = (TextView) findViewById(R.id.question_name);
		txt_CountDownTimer = (TextView) findViewById(R.id.countdown_timer);
		Title_Text = (TextView) findViewById(R.id.title_text);
		Title_Text.setText(Call_Level_Name);
		
		// The asset path of the font comes from a string resource, and only the title uses the
		// font.
		Typeface myCustomFont=Typeface.createFromAsset(getAssets(), getResources().getString(R.string.FontName));
		Title_Text.setTypeface(myCustomFont);
		
		// These lists must exist before the loader thread starts, because the thread appends to
		// them directly.
		Question = new ArrayList<String>();
		OptionA = new ArrayList<String>();
		OptionB = new ArrayList<String>();
		OptionC = new ArrayList<String>();
		OptionD = new ArrayList<String>();
		Answer = new ArrayList<String>();
		
		Question_ID = new ArrayList<String>();
		
		Summary_Question = new ArrayList<String>();
		Summary_Right_Answer = new ArrayList<String>();
		Summary_Wrong_Answer = new ArrayList<String>();
		Summary_Timer = new ArrayList<String>();
		Summary_Right_Or_Wrong = new ArrayList<String>();
		
		// This spinner stays up until the handler receives a message or the offline branch below
		// dismisses it.
		dialog = ProgressDialog.show(MainActivity.this, "","Please Wait......", true);
		
		// With no connection, no thread is started; the alert's OK closes the screen.
		if(Internet_Check.checkInternetConnection(getApplicationContext()))
		{
			new GK_Questions().start();
		}
		else
		{
			Alert_dialog();
			dialog.dismiss();
		}  
		
		btn_quit.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The timer is cancelled first so that onFinish cannot fire after the activity has
				// finished. There is none when no question was shown.
				if (counter != null)
					counter.cancel();
				finish();
			}
		});
		
		// Pauses the countdown and asks the player to confirm option A. The B, C and D listeners
		// differ only in which Answer value counts as right and which button's text is recorded as
		// the wrong choice.
		btn_OptionA.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				btn_OptionA.setClickable(true);
				btn_OptionB.setClickable(true);
				btn_OptionC.setClickable(true);
				btn_OptionD.setClickable(true);
				
				// Cancelling stops the ticks, so remainingMillis keeps the last value and can be
				// used to resume.
				counter.cancel();
				CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
				builder.setTitle(getResources().getString(R.string.freeze_title));
				builder.setMessage(getResources().getString(R.string.freeze_msg));
				
				// A cancelled CountDownTimer cannot be resumed. For example, paused at 17400 ms,
				// No starts a new 17.4-second timer.
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								
								// Resume the countdown from where it was paused
								counter = new MyCount(remainingMillis, 1000);
								counter.start();
							}
						});
				
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int which) 
							{
								dialog.dismiss();
								// Integer division truncates. For example, remainingMillis 17400
								// gives 17400/1000 = 17, so 30 - 17 = 13 seconds are recorded.
								// Ticks come about once a second, so the figure has one-second
								// resolution.
								Final_Timer = 30-(remainingMillis/1000);
								// "1" means option A is the right one. The summary row stores A's
								// text as the right answer and "---" in the wrong-answer column.
								if(Answer.get(answerIndex).equals("1"))
								{
									Right_Count = Right_Count+1;
									Log.v("log_tag","Right "+Right_Count);
									
									Summary_Right_Or_Wrong.add("Right");
									Summary_Right_Answer.add(OptionA.get(indexA));
									Summary_Wrong_Answer.add("---");
									Summary_Timer.add(Long.toString(Final_Timer));
									
									// questionIndex never exceeds 9, so this dialog always opens
									// here. Its button then decides whether the next question
									// follows or the round ends.
									if(questionIndex<10)
									{
										showCongratulationsQuestionDialog(getResources().getString(R.string.congo_title), getResources().getString(R.string.congo_msg), getResources().getString(R.string.congo_next_btn_msg));
									}
								}
								else
								{
									Wrong_Count = Wrong_Count+1;
									Log.v("log_tag","Wrong "+Wrong_Count);
									
											// The correct option's text is taken from the list
											// chosen by Answer, and the tapped button's text is
											// recorded as the wrong choice. An Answer outside "1"
											// to "4" matches no branch, so no row is added and no
											// dialog opens.
											if(Answer.get(answerIndex).equals("1"))
											{
												Log.v("log_tag","Answer.get(Ans) "+Answer.get(answerIndex));
												
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionA.get(indexA));
												Summary_Wrong_Answer.add(btn_OptionA.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("2"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionB.get(indexB));
												Summary_Wrong_Answer.add(btn_OptionA.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("3"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionC.get(indexC));
												Summary_Wrong_Answer.add(btn_OptionA.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("4"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionD.get(indexD));
												Summary_Wrong_Answer.add(btn_OptionA.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
								}
							}
						});

				// Not cancelable, so Back or an outside touch cannot dismiss it while the
				// countdown is stopped; only Yes or No continues.
				Dialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			}
		});
		
		// Same confirm flow as option A; here option B is right when Answer is "2".
		btn_OptionB.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				btn_OptionA.setClickable(true);
				btn_OptionB.setClickable(true);
				btn_OptionC.setClickable(true);
				btn_OptionD.setClickable(true);
				
				counter.cancel();
				CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
				builder.setTitle(getResources().getString(R.string.freeze_title));
				builder.setMessage(getResources().getString(R.string.freeze_msg));
				
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								counter = new MyCount(remainingMillis, 1000);
								counter.start();
							}
						});

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int which) 
							{
								dialog.dismiss();
								// Same elapsed-seconds formula as for option A, e.g. 9800 ms left
								// gives 30 - 9 = 21.
								Final_Timer = 30-(remainingMillis/1000);
								if(Answer.get(answerIndex).equals("2"))
								{
									Summary_Right_Or_Wrong.add("Right");
									Summary_Right_Answer.add(OptionB.get(indexB));
									Summary_Wrong_Answer.add("---");
									Summary_Timer.add(Long.toString(Final_Timer));
									
									Right_Count = Right_Count+1;
									Log.v("log_tag","Right "+Right_Count);
									
									if(questionIndex<10)
									{
										showCongratulationsQuestionDialog(getResources().getString(R.string.congo_title), getResources().getString(R.string.congo_msg), getResources().getString(R.string.congo_next_btn_msg));
									}
								}
								else
								{
									Wrong_Count = Wrong_Count+1;
									Log.v("log_tag","Wrong "+Wrong_Count);
									
											if(Answer.get(answerIndex).equals("1"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionA.get(indexA));
												Summary_Wrong_Answer.add(btn_OptionB.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("2"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionB.get(indexB));
												Summary_Wrong_Answer.add(btn_OptionB.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("3"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionC.get(indexC));
												Summary_Wrong_Answer.add(btn_OptionB.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("4"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionD.get(indexD));
												Summary_Wrong_Answer.add(btn_OptionB.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
								}
							}
						});

				Dialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			}
		});
		
		// Same confirm flow as option A; option C is right when Answer is "3".
		btn_OptionC.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				btn_OptionA.setClickable(true);
				btn_OptionB.setClickable(true);
				btn_OptionC.setClickable(true);
				btn_OptionD.setClickable(true);
				
				counter.cancel();
				CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
				builder.setTitle(getResources().getString(R.string.freeze_title));
				builder.setMessage(getResources().getString(R.string.freeze_msg));

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								counter = new MyCount(remainingMillis, 1000);
								counter.start();
							}
						});

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int which) 
							{
								dialog.dismiss();
								// Elapsed seconds as for option A; a pause at 29999 ms gives 30 -
								// 29 = 1.
								Final_Timer = 30-(remainingMillis/1000);
								if(Answer.get(answerIndex).equals("3"))
								{
									Summary_Right_Or_Wrong.add("Right");
									Summary_Right_Answer.add(OptionC.get(indexC));
									Summary_Wrong_Answer.add("---");
									Summary_Timer.add(Long.toString(Final_Timer));
									
									Right_Count = Right_Count+1;
									Log.v("log_tag","Right "+Right_Count);
									
									if(questionIndex<10)
									{
										showCongratulationsQuestionDialog(getResources().getString(R.string.congo_title), getResources().getString(R.string.congo_msg), getResources().getString(R.string.congo_next_btn_msg));
									}
								}
								else
								{
									Wrong_Count = Wrong_Count+1;
									Log.v("log_tag","Wrong "+Wrong_Count);
									
											if(Answer.get(answerIndex).equals("1"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionA.get(indexA));
												Summary_Wrong_Answer.add(btn_OptionC.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("2"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionB.get(indexB));
												Summary_Wrong_Answer.add(btn_OptionC.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("3"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionC.get(indexC));
												Summary_Wrong_Answer.add(btn_OptionC.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("4"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionD.get(indexD));
												Summary_Wrong_Answer.add(btn_OptionC.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
								}
							}
						});

				Dialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			}
		});
		
		// Same confirm flow as option A; option D is right when Answer is "4".
		btn_OptionD.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				btn_OptionA.setClickable(true);
				btn_OptionB.setClickable(true);
				btn_OptionC.setClickable(true);
				btn_OptionD.setClickable(true);
				
				counter.cancel();
				CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
				builder.setTitle(getResources().getString(R.string.freeze_title));
				builder.setMessage(getResources().getString(R.string.freeze_msg));

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								counter = new MyCount(remainingMillis, 1000);
								counter.start();
							}
						});

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int which) 
							{
								dialog.dismiss();
								// Elapsed seconds as for option A; 500 ms left gives 30 - 0 = 30.
								Final_Timer = 30-(remainingMillis/1000);
								if(Answer.get(answerIndex).equals("4"))
								{
									Right_Count = Right_Count+1;
									Log.v("log_tag","Right "+Right_Count);
									
									Summary_Right_Or_Wrong.add("Right");
									Summary_Right_Answer.add(OptionD.get(indexD));
									Summary_Wrong_Answer.add("---");
									Summary_Timer.add(Long.toString(Final_Timer));
									
									if(questionIndex<10)
									{
										showCongratulationsQuestionDialog(getResources().getString(R.string.congo_title), getResources().getString(R.string.congo_msg), getResources().getString(R.string.congo_next_btn_msg));
									}
								}
								else
								{
									Wrong_Count = Wrong_Count+1;
									Log.v("log_tag","Wrong "+Wrong_Count);
									
											if(Answer.get(answerIndex).equals("1"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionA.get(indexA));
												Summary_Wrong_Answer.add(btn_OptionD.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("2"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionB.get(indexB));
												Summary_Wrong_Answer.add(btn_OptionD.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("3"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionC.get(indexC));
												Summary_Wrong_Answer.add(btn_OptionD.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
											else if(Answer.get(answerIndex).equals("4"))
											{
												Summary_Right_Or_Wrong.add("Wrong");
												Summary_Right_Answer.add(OptionD.get(indexD));
												Summary_Wrong_Answer.add(btn_OptionD.getText().toString());
												Summary_Timer.add(Long.toString(Final_Timer));
												
												showSorryQuestionDialog(getResources().getString(R.string.sorry_title), getResources().getString(R.string.sorry_msg), getResources().getString(R.string.sorry_next_btn_msg));
											}
								}
							}
						});

				Dialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			}
		});
	
	}
	
	/**
	 * Result dialog after a right answer. Its button either loads the next question into the views
	 * and restarts the countdown, or ends the round by saving the rating and summary and opening
	 * SummeryLevel.
	 */
	private void showCongratulationsQuestionDialog(String Title,String Message,String Button_Text)
	{
		
		CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setPositiveButton(Button_Text,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				
				// Indexes 0 to 8 advance and index 9, the tenth question, ends the round. For
				// example, after answering index 8, the view moves to index 9, and the next answer
				// finishes.
				if(questionIndex<9)
				{
					// Each view reads the entry at index+1 before that index is raised, so text
					// and indexes end on the same question.
					txt_Question.setText(Question.get(questionIndex+1));
					questionIndex = questionIndex+1;
					
					btn_OptionA.setText(OptionA.get(indexA+1));
					btn_OptionB.setText(OptionB.get(indexB+1));
					btn_OptionC.setText(OptionC.get(indexC+1));
					btn_OptionD.setText(OptionD.get(indexD+1));
					
					indexA = indexA+1;
					indexB = indexB+1;
					indexC = indexC+1;
					indexD = indexD+1;
					
					Log.v("log_tag","Answer "+Answer.get(answerIndex+1));
					answerIndex = answerIndex+1;
					
					// Added after the increment, so the new question's summary entry lines up with
					// the row its answer will add later.
					Summary_Question.add(Question.get(questionIndex));
					
					// A fresh full 30-second countdown that ticks every second for the new
					// question.
					counter = new MyCount(30000, 1000);
					counter.start();
					
					Log.v("log_tag","ID "+Question_ID.get(questionIdIndex+1));
					questionIdIndex = questionIdIndex+1;
				}
				else
				{
					Log.v("log_tag","Final Wrong "+Wrong_Count);
					Log.v("log_tag","Final Right "+Right_Count);
					
					db = new DBclass(MainActivity.this);
					db.open();
				    
					// Map the number of right answers to a 1-5 rating; only store it if it beats the saved one
					if(Right_Count == 1 || Right_Count==2)
					{
						Ratings=1;
						// Only a rating lower than the new one is replaced. For example,
						// Right_Count 6 gives Ratings 3: a stored 2 is updated to 3, while a
						// stored 3 or 4 is left alone and only logged.
						if(Call_Level_Ratings == 1)
						{
							Log.v("log_tag","Ratings 1");
						}
						else if(Call_Level_Ratings > 1)
						{
							Log.v("log_tag","Ratings Greater 1");
						}
						else if(Call_Level_Ratings < 1)
						{
							Log.v("log_tag","Ratings Less Than 1");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 3 || Right_Count==4)
					{
						Ratings=2;
						if(Call_Level_Ratings == 2)
						{
							Log.v("log_tag","Ratings 2");
						}
						else if(Call_Level_Ratings > 2)
						{
							Log.v("log_tag","Ratings Greater 2");
						}
						else if(Call_Level_Ratings < 2)
						{
							Log.v("log_tag","Ratings Less Than 2");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 5 || Right_Count==6)
					{
						Ratings=3;
						if(Call_Level_Ratings == 3)
						{
							Log.v("log_tag","Ratings 3");
						}
						else if(Call_Level_Ratings > 3)
						{
							Log.v("log_tag","Ratings Greater 3");
						}
						else if(Call_Level_Ratings < 3)
						{
							Log.v("log_tag","Ratings Less Than 3");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 7 || Right_Count==8)
					{
						Ratings=4;
						if(Call_Level_Ratings == 4)
						{
							Log.v("log_tag","Ratings 4");
						}
						else if(Call_Level_Ratings > 4)
						{
							Log.v("log_tag","Ratings Greater 4");
						}
						else if(Call_Level_Ratings < 4)
						{
							Log.v("log_tag","Ratings Less Than 4");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 9 || Right_Count==10)
					{
						Ratings=5;
						if(Call_Level_Ratings == 5)
						{
							Log.v("log_tag","Ratings 5");
						}
						else if(Call_Level_Ratings > 5)
						{
							Log.v("log_tag","Ratings Greater 5");
						}
						else if(Call_Level_Ratings < 5)
						{
							Log.v("log_tag","Ratings Less Than 5");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
				
					// The rating connection is closed, and a new one is opened for the summary
					// rows.
					db.close();
					
					db = new DBclass(MainActivity.this);
					db.open();
					// DeleteAll runs before the inserts, so the rows written below follow it in
					// order.
					db.DeleteAll();
					// One insert per question shown, reading the same index from all five summary
					// lists.
					for(int i=0;i<Summary_Question.size();i++)
					{
						db.InsertQuestionSummary(Summary_Question.get(i),Summary_Right_Answer.get(i),Summary_Wrong_Answer.get(i),Summary_Timer.get(i),Summary_Right_Or_Wrong.get(i));
						
					}
					db.close();
					
					// Both the new and the old rating are sent so the summary screen can compare
					// them; Ratings is 0 when no answer was right.
					Intent i = new Intent(MainActivity.this,SummeryLevel.class);
					i.putExtra("Level_ID",Call_Level_ID);
					i.putExtra("Level_Name",Call_Level_Name);
					i.putExtra("New_Ratings",Ratings);
					i.putExtra("Old_Rating",Call_Level_Ratings);
					startActivity(i);
					// finish runs right after startActivity, so Back from the summary screen does
					// not return to the finished round; the ad is then shown.
					finish();
					
					startAppAds.showAd();
				}
			}
		});
		
		Dialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * Result dialog after a wrong answer; its flow matches showCongratulationsQuestionDialog
	 * except that questionIdIndex is not moved.
	 */
	private void showSorryQuestionDialog(String Title,String Message,String Button_Text)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setPositiveButton(Button_Text,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				
				// Same rule as the right-answer path: below index 9 the next question loads, at 9
				// the round ends.
				if(questionIndex<9)
				{
					txt_Question.setText(Question.get(questionIndex+1));
					questionIndex = questionIndex+1;
					
					btn_OptionA.setText(OptionA.get(indexA+1));
					btn_OptionB.setText(OptionB.get(indexB+1));
					btn_OptionC.setText(OptionC.get(indexC+1));
					btn_OptionD.setText(OptionD.get(indexD+1));
					
					indexA = indexA+1;
					indexB = indexB+1;
					indexC = indexC+1;
					indexD = indexD+1;
					
					Log.v("log_tag","Answer "+Answer.get(answerIndex+1));
					answerIndex = answerIndex+1;
					
					// As in the right-answer path, the entry is added for the question now on
					// screen.
					Summary_Question.add(Question.get(questionIndex));
					
					counter = new MyCount(30000, 1000);
					counter.start();
				}
				else
				{
					Log.v("log_tag","Final Wrong "+Wrong_Count);
					Log.v("log_tag","Final Right "+Right_Count);
					
					db = new DBclass(MainActivity.this);
					db.open();
				    
					// Same banding: 1–2 right gives 1, 3–4 gives 2, 5–6 gives 3, 7–8 gives 4, 9–10
					// gives 5, each saved only over a lower stored rating.
					if(Right_Count == 1 || Right_Count==2)
					{
						Ratings=1;
						if(Call_Level_Ratings == 1)
						{
							Log.v("log_tag","Ratings 1");
						}
						else if(Call_Level_Ratings > 1)
						{
							Log.v("log_tag","Ratings Greater 1");
						}
						else if(Call_Level_Ratings < 1)
						{
							Log.v("log_tag","Ratings Less Than 1");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 3 || Right_Count==4)
					{
						Ratings=2;
						if(Call_Level_Ratings == 2)
						{
							Log.v("log_tag","Ratings 2");
						}
						else if(Call_Level_Ratings > 2)
						{
							Log.v("log_tag","Ratings Greater 2");
						}
						else if(Call_Level_Ratings < 2)
						{
							Log.v("log_tag","Ratings Less Than 2");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 5 || Right_Count==6)
					{
						Ratings=3;
						if(Call_Level_Ratings == 3)
						{
							Log.v("log_tag","Ratings 3");
						}
						else if(Call_Level_Ratings > 3)
						{
							Log.v("log_tag","Ratings Greater 3");
						}
						else if(Call_Level_Ratings < 3)
						{
							Log.v("log_tag","Ratings Less Than 3");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 7 || Right_Count==8)
					{
						Ratings=4;
						if(Call_Level_Ratings == 4)
						{
							Log.v("log_tag","Ratings 4");
						}
						else if(Call_Level_Ratings > 4)
						{
							Log.v("log_tag","Ratings Greater 4");
						}
						else if(Call_Level_Ratings < 4)
						{
							Log.v("log_tag","Ratings Less Than 4");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
					else if(Right_Count == 9 || Right_Count==10)
					{
						Ratings=5;
						if(Call_Level_Ratings == 5)
						{
							Log.v("log_tag","Ratings 5");
						}
						else if(Call_Level_Ratings > 5)
						{
							Log.v("log_tag","Ratings Greater 5");
						}
						else if(Call_Level_Ratings < 5)
						{
							Log.v("log_tag","Ratings Less Than 5");
							db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
						}
					}
				
					db.close();
					
					db = new DBclass(MainActivity.this);
					db.open();
					db.DeleteAll();
					// All five lists have one entry per question by now, because the last answer's
					// row was added before its dialog opened.
					for(int i=0;i<Summary_Question.size();i++)
					{
						db.InsertQuestionSummary(Summary_Question.get(i),Summary_Right_Answer.get(i),Summary_Wrong_Answer.get(i),Summary_Timer.get(i),Summary_Right_Or_Wrong.get(i));
						
					}
					db.close();
					
					Intent i = new Intent(MainActivity.this,SummeryLevel.class);
					i.putExtra("Level_ID",Call_Level_ID);
					i.putExtra("Level_Name",Call_Level_Name);
					i.putExtra("New_Ratings",Ratings);
					i.putExtra("Old_Rating",Call_Level_Ratings);
					startActivity(i);
					finish();
					
					startAppAds.showAd();
				}
			}
		});

		Dialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * Countdown for one question. Each tick stores the remaining time and shows whole seconds;
	 * when it ends, a time-up dialog treats the question as wrong and then advances or ends the
	 * round.
	 */
	public class MyCount extends CountDownTimer 
	{
		  public MyCount(long millisInFuture, long countDownInterval) 
		  {
			   super(millisInFuture, countDownInterval);
			   
		  } 
		  @Override 
		  public void onFinish() 
		  {
						   // The dialog is built and shown from onFinish, which CountDownTimer
						   // calls on the thread that started it, here the main thread.
						   CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
						   builder.setTitle(getResources().getString(R.string.timeup_title));
						   builder.setMessage(getResources().getString(R.string.timeup_msg));
						   builder.setPositiveButton("OK",new DialogInterface.OnClickListener() 
						   {
								public void onClick(DialogInterface dialog,int which) 
								{
									dialog.dismiss();
										   
									// On a timeout, the row is finished here rather than in a Yes
									// handler: the right answer comes from Answer, the
									// wrong-answer column gets "---", and the timer column gets a
									// message instead of seconds.
									if(questionIndex<9)
									{
										if(Answer.get(answerIndex).equals("1"))
										{
											Summary_Right_Answer.add(OptionA.get(indexA));
										}
										else if(Answer.get(answerIndex).equals("2"))
										{
											Summary_Right_Answer.add(OptionB.get(indexB));
										}
										else if(Answer.get(answerIndex).equals("3"))
										{
											Summary_Right_Answer.add(OptionC.get(indexC));
										}
										else if(Answer.get(answerIndex).equals("4"))
										{
											Summary_Right_Answer.add(OptionD.get(indexD));
										}
										
										// These three adds, plus the right-answer add above,
										// complete the row for the question that just timed out,
										// before the next question's entry is added.
										Summary_Timer.add("Sorry... Your Time is UP");
										Summary_Wrong_Answer.add("---");
										Summary_Right_Or_Wrong.add("Wrong");
										
										txt_Question.setText(Question.get(questionIndex+1));
										questionIndex = questionIndex+1;
										
										// The next question's entry is added only after the
										// previous row is complete, which keeps all five lists
										// aligned.
										Summary_Question.add(Question.get(questionIndex));
										
										btn_OptionA.setText(OptionA.get(indexA+1));
										btn_OptionB.setText(OptionB.get(indexB+1));
										btn_OptionC.setText(OptionC.get(indexC+1));
										btn_OptionD.setText(OptionD.get(indexD+1));
										
										indexA = indexA+1;
										indexB = indexB+1;
										indexC = indexC+1;
										indexD = indexD+1;
										
										Log.v("log_tag","Answer "+Answer.get(answerIndex+1));
										answerIndex = answerIndex+1;
										
										// The timed-out question is replaced, and a new full
										// countdown starts for it.
										counter = new MyCount(30000, 1000);
										counter.start();
									}
									else
									{
										Log.v("log_tag","Final Wrong "+Wrong_Count);
										Log.v("log_tag","Final Right "+Right_Count);
										
										// On the last question, its row is completed before
										// saving, because the save loop below reads every list at
										// each index.
										if(Answer.get(answerIndex).equals("1"))
										{
											Summary_Right_Answer.add(OptionA.get(indexA));
										}
										else if(Answer.get(answerIndex).equals("2"))
										{
											Summary_Right_Answer.add(OptionB.get(indexB));
										}
										else if(Answer.get(answerIndex).equals("3"))
										{
											Summary_Right_Answer.add(OptionC.get(indexC));
										}
										else if(Answer.get(answerIndex).equals("4"))
										{
											Summary_Right_Answer.add(OptionD.get(indexD));
										}
										
										Summary_Timer.add("Sorry... Your Time is UP");
										Summary_Wrong_Answer.add("---");
										Summary_Right_Or_Wrong.add("Wrong");
										
										db = new DBclass(MainActivity.this);
										db.open();
										
										// Same rating bands and same only-if-higher rule as the
										// answer paths.
										if(Right_Count == 1 || Right_Count==2)
										{
											Ratings=1;
											if(Call_Level_Ratings == 1)
											{
												Log.v("log_tag","Ratings 1");
											}
											else if(Call_Level_Ratings > 1)
											{
												Log.v("log_tag","Ratings Greater 1");
											}
											else if(Call_Level_Ratings < 1)
											{
												Log.v("log_tag","Ratings Less Than 1");
												db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
											}
										}
										else if(Right_Count == 3 || Right_Count==4)
										{
											Ratings=2;
											if(Call_Level_Ratings == 2)
											{
												Log.v("log_tag","Ratings 2");
											}
											else if(Call_Level_Ratings > 2)
											{
												Log.v("log_tag","Ratings Greater 2");
											}
											else if(Call_Level_Ratings < 2)
											{
												Log.v("log_tag","Ratings Less Than 2");
												db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
											}
										}
										else if(Right_Count == 5 || Right_Count==6)
										{
											Ratings=3;
											if(Call_Level_Ratings == 3)
											{
												Log.v("log_tag","Ratings 3");
											}
											else if(Call_Level_Ratings > 3)
											{
												Log.v("log_tag","Ratings Greater 3");
											}
											else if(Call_Level_Ratings < 3)
											{
												Log.v("log_tag","Ratings Less Than 3");
												db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
											}
										}
										else if(Right_Count == 7 || Right_Count==8)
										{
											Ratings=4;
											if(Call_Level_Ratings == 4)
											{
												Log.v("log_tag","Ratings 4");
											}
											else if(Call_Level_Ratings > 4)
											{
												Log.v("log_tag","Ratings Greater 4");
											}
											else if(Call_Level_Ratings < 4)
											{
												Log.v("log_tag","Ratings Less Than 4");
												db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
											}
										}
										else if(Right_Count == 9 || Right_Count==10)
										{
											Ratings=5;
											if(Call_Level_Ratings == 5)
											{
												Log.v("log_tag","Ratings 5");
											}
											else if(Call_Level_Ratings > 5)
											{
												Log.v("log_tag","Ratings Greater 5");
											}
											else if(Call_Level_Ratings < 5)
											{
												Log.v("log_tag","Ratings Less Than 5");
												db.Update_Level_Section_Ratings(Call_Level_Name, Ratings);
											}
										}
										
										db.close();
										
										db = new DBclass(MainActivity.this);
										db.open();
										// As in the other end-of-round paths, DeleteAll runs first
										// and one row per shown question follows.
										db.DeleteAll();
										for(int i=0;i<Summary_Question.size();i++)
										{
											db.InsertQuestionSummary(Summary_Question.get(i),Summary_Right_Answer.get(i),Summary_Wrong_Answer.get(i),Summary_Timer.get(i),Summary_Right_Or_Wrong.get(i));
											
										}
										db.close();
										
										Intent i = new Intent(MainActivity.this,SummeryLevel.class);
										i.putExtra("Level_ID",Call_Level_ID);
										i.putExtra("Level_Name",Call_Level_Name);
										i.putExtra("New_Ratings",Ratings);
										i.putExtra("Old_Rating",Call_Level_Ratings);
										startActivity(i);
										finish();
										
										startAppAds.showAd();
									}
								}
						   });
					
						   Dialog alert = builder.create();
						   alert.setCancelable(false);
						   alert.show();
						  
						   // Counted as soon as the dialog is shown, before OK is pressed.
						   Wrong_Count = Wrong_Count+1;
						   Log.v("log_tag","Wrong "+Wrong_Count);
		   		}
		  
	 
		  @Override 
		  public void onTick(long millisUntilFinished) 
		  {
			  // Kept so a paused question can resume from here and the elapsed time can be worked
			  // out.
			  remainingMillis = millisUntilFinished;
		   
		   // Integer division shows whole seconds, e.g. 29500 ms shows 29 and 999 ms shows 0.
		   txt_CountDownTimer.setText(""+millisUntilFinished / 1000);
		  }
	 }

	/**
	 * Null until the first question is shown; replaced by a new MyCount whenever a question starts
	 * or a pause ends.
	 */
	MyCount counter;
	
	// Shows the first question once the questions have been loaded
	final Handler GK_Handler = new Handler() 
	{
		// Created in a field initializer while the activity is built on the main thread, so
		// messages run on that thread's looper. 0 means the questions are ready and 1 means
		// loading failed.
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:	
				// Every index is 0 here, so the first question fills the views, gets its summary
				// entry and starts the first countdown.
				txt_Question.setText(Question.get(questionIndex));
			
				btn_OptionA.setText(OptionA.get(indexA));
				btn_OptionB.setText(OptionB.get(indexB));
				btn_OptionC.setText(OptionC.get(indexC));
				btn_OptionD.setText(OptionD.get(indexD));
				
				Log.v("log_tag","Answer  - - -  "+Answer.get(answerIndex));
				Log.v("log_tag","QuestionID  - - -  "+Question_ID.get(questionIdIndex));
				
				Summary_Question.add(Question.get(questionIndex));
				counter = new MyCount(30000, 1000);
				counter.start();
				// The spinner is removed only after the first question is on screen.
				dialog.dismiss();
				break;
			case 1:
				// The questions could not be read: the error alert's OK closes this screen.
				Alert_dialog();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	// Loads the section's questions in the background
	class GK_Questions extends Thread 
	{
		/**
		 * Runs off the main thread and only appends to the shared lists; the views are reached
		 * through GK_Handler. A null array leaves the lists empty, which the size check turns into
		 * message 1.
		 */
		public void run() 
		{
			try 
			{
				JSONArray GK_Array = AllWebservice.getJSONfromURL(Call_Question_URL);
				for (int i = 0; GK_Array != null && i < GK_Array.length(); i++) 
				{
					JSONObject GK_obj = GK_Array.optJSONObject(i);
					// A non-object entry stops reading, and the questions read so far are kept.
					if (GK_obj == null) 
						break;
					else 
					{
						// getString throws JSONException when a key is missing, which can leave
						// the lists at different lengths. The catch then sends 1, so they are
						// never shown.
						Question_ID.add(GK_obj.getString("QuestionID"));
						Question.add(GK_obj.getString("Question"));
						OptionA.add(GK_obj.getString("OptionA"));
						OptionB.add(GK_obj.getString("OptionB"));
						OptionC.add(GK_obj.getString("OptionC"));
						OptionD.add(GK_obj.getString("OptionD"));
						Answer.add(GK_obj.getString("Answer"));
					}
				}
				// The UI is updated through the handler, because views may only be touched on the
				// main thread. A round needs ten questions; fewer, or none read, is an error.
				GK_Handler.sendEmptyMessage(Question.size() < 10 ? 1 : 0);
			}
			catch (JSONException e) 
			{
				// A missing key aborts the loop, so no question is shown and the error alert is.
				Log.e("log_tag", "Error parsing data " + e.toString());
				GK_Handler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Used both when offline and when loading fails. OK is the only way out, and it closes this
	 * screen.
	 */
	private void Alert_dialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
		alertDialog.setTitle("Connection Error");
		alertDialog.setMessage("Please Check your internet connection");

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{    
		  public void onClick(DialogInterface dialog, int which) 
		    {
		        finish();
		    }               
		    });                                                   
		// Not cancelable, so the screen never stays open without a question.
		alertDialog.setCancelable(false);

		alertDialog.show();
	}
	
	/** Called when the activity comes to the foreground */
	@Override
	public void onResume() 
	{
		super.onResume();
		// Forwards the lifecycle to the ad object so it follows the activity.
		startAppAds.onResume();
		
	}
	
	/** Called when leaving the activity */
	@Override
	public void onPause() 
	{
		super.onPause();
		// Forwards the pause to the ad object to match onResume.
		startAppAds.onPause();
	}
	
	@Override
	public void onBackPressed() 
	{
		// The timer is cancelled first so that a pending onFinish cannot open a dialog after
		// finish. There is none when no question was shown.
		if (counter != null)
			counter.cancel();
		// finish is called directly instead of super.onBackPressed; once the timer is stopped, the
		// screen closes.
		finish();
	}
}
