/*
 * Shows the outcome of a finished level and updates level progress in the database. The level id,
 * new and old star counts and level name come from intent extras. The new count is shown on a
 * rating bar that cannot be changed. The next level's lock state decides what happens: a locked
 * level is unlocked for 4 or 5 stars, and for an unlocked level the current level's rating is
 * saved only when it improved. Buttons lead to the level list or the question summary, and
 * StartApp ad lifecycle calls are passed on in onResume and onPause.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class SummeryLevel extends Activity {
	private int New_Ratings, Old_Ratings, Level_ID;
	private String Level_Name;
	private RatingBar Summary_Rating;
	private Button LevelGame, QuestionSummary;
	private TextView Title_Text, txt_Level_Msg_Eligible_Or_Not;
	private DBclass db;
	private ImageView Sorry_Img_Dis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.level_summary);
		StartAppSDK.init(this,getResources().getString(R.string.App_ID),true);
		Bundle bundle = getIntent().getExtras();
		// Without extras, the ints stay 0 and Level_Name stays null. Note that the old rating is
		// read from the key "Old_Rating", not "Old_Ratings".
		if (bundle != null) {
			Level_ID = bundle.getInt("Level_ID");
			New_Ratings = bundle.getInt("New_Ratings");
			Old_Ratings = bundle.getInt("Old_Rating");
			Level_Name = bundle.getString("Level_Name").toString().trim();
		}

		Log.v("log_tag", "Ratings New  " + New_Ratings);
		Log.v("log_tag", "Ratings Old  " + Old_Ratings);

		LevelGame = (Button) findViewById(R.id.Level_Play);
		QuestionSummary = (Button) findViewById(R.id.summary_question);
		Title_Text = (TextView) findViewById(R.id.title_text);
		Sorry_Img_Dis = (ImageView) findViewById(R.id.sorry_img);
		txt_Level_Msg_Eligible_Or_Not = (TextView) findViewById(R.id.msg_level_summary);

		Title_Text.setText(Level_Name);
		Typeface Ft = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.FontName));
		Title_Text.setTypeface(Ft);

		Summary_Rating = (RatingBar) findViewById(R.id.ratingbar);

		LevelGame
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						Intent LevelIntent = new Intent(SummeryLevel.this,
								LevelSection.class);
						startActivity(LevelIntent);
						finish();
					}
				});
		QuestionSummary
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						Intent QuestionSummaryIntent = new Intent(
								SummeryLevel.this, QuestionSummary.class);
						startActivity(QuestionSummaryIntent);
						// This activity is not finished, so pressing back from the summary returns
						// to this screen.
						startAppAds.showAd();
					}
				});

		Summary_Rating.setRating(New_Ratings);
		// Returning true consumes every touch, so the stars only display the result. Together with
		// setFocusable(false), the bar also cannot be changed by focus navigation.
		Summary_Rating.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		Summary_Rating.setFocusable(false);

		db = new DBclass(this);
		db.open();
		// From here on Level_ID means the next level, so finishing level 3 checks and unlocks
		// level 4.
		Level_ID = Level_ID + 1;
		// If the next level has no row, the congratulations screen is shown and nothing in the
		// database changes.
		if (DBclass.CheckIdDataAlreadyInDBorNot(Level_ID)) {
			Log.v("log_tag", "Yes");
			Cursor CheckLvl = db.Check_Lock_Or_Unlock(Level_ID);
			// Used when the cursor has no row. This value matches neither branch below, so the
			// image and message keep their layout defaults.
			String LvlLocker = "result not found";
			if (CheckLvl.moveToFirst()) {
				LvlLocker = CheckLvl.getString(0);
			}
			CheckLvl.close();
			Log.v("log_tag", "Check Data " + LvlLocker);

			if (LvlLocker.equals("Lock")) {
				// Unlocking needs at least 4 stars: 3 stars leaves the next level locked. In this
				// branch the new rating is not written.
				if (New_Ratings == 4 || New_Ratings == 5) {
					db.Update_Level_Section_Locker(Level_ID, "Unlock");
					Sorry_Img_Dis.setImageDrawable(getResources().getDrawable(
							R.drawable.congratulations));
					txt_Level_Msg_Eligible_Or_Not.setText("You are eligible for next level."+" Enjoy your next level");
				} else {
					Log.v("log_tag", "Needed 4 or 5 Star To unlock Next Level");
					Sorry_Img_Dis.setImageDrawable(getResources().getDrawable(
							R.drawable.sorry_img_dis));
					txt_Level_Msg_Eligible_Or_Not.setText("You are not eligible for next level."+" Needed 4 or 5 star to eligible for the next level");
				}

			} else if (LvlLocker.equals("Unlock")) {
				Log.v("log_tag", "Level Already Unlock");
				Sorry_Img_Dis.setImageDrawable(getResources().getDrawable(
						R.drawable.congratulations));
				txt_Level_Msg_Eligible_Or_Not.setText("Great Nice Level."+" Enjoy Quiz Game");
				// Only an improvement is stored, and it is keyed by the current Level_Name, not
				// the incremented id. Old 3 and new 5 writes 5; old 5 and new 3 keeps 5.
				if (New_Ratings > Old_Ratings) {
					Log.v("log_tag", "New Rating Max");
					db.Update_Level_Section_Ratings(Level_Name, New_Ratings);
				} else if (New_Ratings < Old_Ratings) {
					Log.v("log_tag", "New Rating Min");
				} else if (New_Ratings == Old_Ratings) {
					Log.v("log_tag", "Equal Rating");
				}
			}

		} else {
			Log.v("log_tag", "No");
			Sorry_Img_Dis.setImageDrawable(getResources().getDrawable(
					R.drawable.congratulations));
			txt_Level_Msg_Eligible_Or_Not.setText("Great Nice Level."+" Enjoy Quiz Game");
		}
		db.close();
	}

	@Override
	public void onBackPressed() {
		// Back always goes to the level list and finishes this screen, instead of returning to the
		// game screen behind it.
		Intent LevelIntent = new Intent(this, LevelSection.class);
		startActivity(LevelIntent);
		finish();

	}
	
	/*** Start App **/
	
	private StartAppAd startAppAds = new StartAppAd(this);
	
	@Override
	public void onResume() {
	    super.onResume();
	    startAppAds.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    startAppAds.onPause();
	}

}
