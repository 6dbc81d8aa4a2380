/*
 * Shows a grid of quiz levels after comparing a version number from the server with the one saved
 * in preferences. At start a background thread fetches that version, and its handler either
 * downloads the level list and stores unseen levels in the local database, or goes straight to
 * reading the local levels. Each worker thread reports to a main-thread Handler with message 0 for
 * success or 1 for failure, and the handlers show the dialogs and start the next step. Every path
 * that fills the grid runs Local_Level_Section, which refills six parallel lists that the adapter
 * reads by position. An activity result with request code 1 and a rating of 4 or 5 unlocks the
 * next level id and reloads the grid.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.Json.AllWebservice;
import com.ixvoro.general.knowledge.quiz.mind.game.Json.URLS;
import com.ixvoro.general.knowledge.quiz.mind.game.SQLite.DBclass;
import com.ixvoro.general.knowledge.quiz.mind.game.custom.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelSection extends Activity {

	private GridView customGridView;
	private DBclass db;
	/**
	 * The Server_* lists are parallel: index i of each holds one field of the i-th downloaded
	 * level object. They are created fresh on each download and read only by handler.
	 */
	private ArrayList<String> Server_Section_ID;
	private ArrayList<String> Server_Section_Level;
	private ArrayList<String> Server_Section_URL;
	private ArrayList<String> Server_Section_Locker;
	private ArrayList<String> Server_Section_Image_URL;
	private ArrayList<String> Server_Section_Ratings;

	/**
	 * The Local_* lists are parallel, one entry per database row. They are created once in
	 * onCreate and cleared before each reload, so they must exist before any Local_Level_Section
	 * starts.
	 */
	private ArrayList<String> Local_Section_ID;
	private ArrayList<String> Local_Section_Level;
	private ArrayList<String> Local_Section_URL;
	private ArrayList<String> Local_Section_Locker;
	private ArrayList<String> Local_Section_Image_URL;
	private ArrayList<String> Local_Section_Ratings;

	private TextView Title_Text;

	private String Level_PHP = "LevelSection.php";
	private String Update_PHP = "Update.php";
	/**
	 * Both download threads write this flag, and it decides which message they send.
	 */
	boolean valid_json = true;
	private int Old_Level_Rating;
	private int Level_ID_Check;
	private int new_Update;

	/**
	 * Version parsed from the first object of the update response; handler saves it to preferences
	 * after a successful level download.
	 */
	private int Check_Update;
	ProgressDialog dialogs;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private StartAppAd startAppAds = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levelsection);
		
		StartAppSDK.init(this, getResources().getString(R.string.App_ID), true);

		// The image loader must be initialised before the adapter calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext
				()));

		// Every grid image shows the level background drawable while loading, for an empty URI and
		// on failure; images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.level_background)
				.showImageForEmptyUri(R.drawable.level_background)
				.showImageOnFail(R.drawable.level_background).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		customGridView = (GridView) findViewById(R.id.gridView1);

		Title_Text = (TextView) findViewById(R.id.title_text);

		Local_Section_ID = new ArrayList<String>();
		Local_Section_Level = new ArrayList<String>();
		Local_Section_Ratings = new ArrayList<String>();
		Local_Section_Locker = new ArrayList<String>();
		Local_Section_URL = new ArrayList<String>();
		Local_Section_Image_URL = new ArrayList<String>();

		// Font style
		Typeface font = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.FontName));

		Title_Text.setTypeface(font);

		// For Get New_Update Version Value Stored in SharedPreferences
		SharedPreferences preferences = getSharedPreferences("Updation",
				MODE_PRIVATE);
		// Read once here; Update_handler compares the server version against this value, not
		// against what a download writes back.
		new_Update = preferences.getInt("Update", 0);

		// ProgressDialogState
		dialogs = ProgressDialog.show(LevelSection.this, "",
				"Check Updation......", true);
		if (Internet_Check.checkInternetConnection(getApplicationContext())) {
			new Level_Update_Section().start();
		} else {
			Alert_dialog();
			dialogs.dismiss();
		}
	}

	/**
	 * Runs off the main thread because the network fetch blocks. Only the first array element's
	 * Updation field is read, and the result goes to Update_handler.
	 */
	private class Level_Update_Section extends Thread {
		public void run() {
			try {
				JSONArray json_array;
				json_array = AllWebservice.getJSONfromURL(URLS.webservice_path
						+ Update_PHP);
				// No answer, an empty array, or a first element that is not an object, counts as
				// failure and leads to the connection dialog.
				if (json_array == null || json_array.optJSONObject(0) == null) {
					valid_json = false;
				} else {
					valid_json = true;
					JSONObject jsonobject = json_array.optJSONObject(0);
					if (jsonobject != null) {
						Check_Update = Integer.parseInt(jsonobject
								.getString("Updation"));
						valid_json = true;
					} else {
						valid_json = false;
					}
				}
				if (valid_json) {
					Update_handler.sendEmptyMessage(0);
				} else {
					Update_handler.sendEmptyMessage(1);
				}

			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				Update_handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created in a field initializer on the main thread, so it runs on the UI thread and may show
	 * dialogs. Example: saved version 2 and server version 3 start a download; saved 3 and server
	 * 3 only read local data.
	 */
	final Handler Update_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				if (new_Update < Check_Update) {
					Log.v("log_tag", "Update ");

					// Connect to server to check data updation
					if (Internet_Check.checkInternetConnection(getApplicationContext())) {
						new Level_Section().start();
					} else {
						Alert_dialog();
						dialogs.dismiss();
					}

				} else {
					// No updation
					Log.v("log_tag", "Not Update ");

					// Select Used Specific Level Section Data to Display
					new Local_Level_Section().start();

				}
			} else if (msg.what == 1) {
				Alert_Dialog_Connection();
				Log.v("log_tag", " Not Final SQLite Data");
				dialogs.dismiss();
			}
		}
	};

	// Level_Section --- Start
	// Get Each Level Data From Server
	private class Level_Section extends Thread {
		/**
		 * Any element that is not an object stops the loop with a failure, and any object missing
		 * one of the six keys throws JSONException. Both lead to message 1, so handler never reads
		 * partly filled lists.
		 */
		public void run() {
			try {
				JSONArray json_array;
				json_array = AllWebservice.getJSONfromURL(URLS.webservice_path
						+ Level_PHP);
				if (json_array != null && json_array.optJSONObject(0) != null) {
					valid_json = true;
					Server_Section_ID = new ArrayList<String>();
					Server_Section_URL = new ArrayList<String>();
					Server_Section_Level = new ArrayList<String>();
					Server_Section_Locker = new ArrayList<String>();
					Server_Section_Ratings = new ArrayList<String>();
					Server_Section_Image_URL = new ArrayList<String>();

					for (int i = 0; i < json_array.length(); i++) {
						JSONObject jsonobject = json_array.optJSONObject(i);
						if (jsonobject != null) {
							Server_Section_ID.add(jsonobject.getString("ID"));
							Server_Section_URL.add(jsonobject.getString("URL"));
							Server_Section_Level.add(jsonobject
									.getString("Level"));
							Server_Section_Locker.add(jsonobject
									.getString("Locker"));
							Server_Section_Ratings.add(jsonobject
									.getString("Ratings"));
							Server_Section_Image_URL.add(jsonobject
									.getString("Level_Image"));
							valid_json = true;
						} else {
							valid_json = false;
							break;
						}
					}
				} else {
					valid_json = false;
				}
				if (valid_json) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}

			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * On success, inserts each downloaded level whose Level value is not already reported as
	 * stored. Existing rows, including their Locker state, are not overwritten by this handler.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				Log.v("log_tag", "Final SQLite Data");

				db = new DBclass(LevelSection.this);
				db.open();
				// All six Server lists are appended together, so sizing the loop on one of them
				// covers the others.
				for (int i = 0; i < Server_Section_Level.size(); i++) {
					if (DBclass
							.CheckIsDataAlreadyInDBorNot(Server_Section_Level
									.get(i)) == true) {
						Log.v("log_tag", "Yes");
					} else {
						db.InsertLevel(Server_Section_ID.get(i),
								Server_Section_Level.get(i),
								Server_Section_URL.get(i),
								Server_Section_Locker.get(i),
								Server_Section_Image_URL.get(i),
								Server_Section_Ratings.get(i));
						Log.v("log_tag", "No");
					}

				}
				db.close();

				// Storing Value in SharedPreferences Update
				SharedPreferences.Editor Updation_editor = getSharedPreferences(
						"Updation", MODE_PRIVATE).edit();
				// The server version is saved only once its levels are stored, so a failed fetch
				// is tried again on the next start.
				Updation_editor.putInt("Update", Check_Update);
				Updation_editor.commit();

				// Select Used Specific Level Section Data to Display
				new Local_Level_Section().start();

			} else if (msg.what == 1) {
				Alert_Dialog_Connection();
				Log.v("log_tag", " Not Final SQLite Data");
			}
			// Runs on both outcomes, so on success the dialog closes while Local_Level_Section is
			// still reading.
			dialogs.dismiss();
		}
	};

	// Level_Section --- END
	// Select Used Specific Level Section Data to Display
	class Local_Level_Section extends Thread {
		/**
		 * Runs on a background thread and replaces the list contents with the current database
		 * rows. The same lists are read by the adapter.
		 */
		public void run() {

			Local_Section_ID.clear();
			Local_Section_Level.clear();
			Local_Section_URL.clear();
			Local_Section_Ratings.clear();
			Local_Section_Locker.clear();
			Local_Section_Image_URL.clear();

			String Local_ID;
			String Local_Level;
			String Local_URL;
			String Local_Locker;
			String Local_Ratings;
			String Local_Image_URL;

			// Reassigns the shared db field, which handler and onActivityResult also set.
			db = new DBclass(LevelSection.this);

			try {
				db.open();
				Cursor c = db.getAllLevelSection();
				while (c.moveToNext()) {
					Local_ID = c.getString(0);
					Local_Level = c.getString(1);
					// The code reads cursor columns as 0 ID, 1 Level, 2 Locker, 3 image URL, 4 URL
					// and 5 ratings. This order differs from InsertLevel's argument order.
					Local_Locker = c.getString(2);
					Local_Image_URL = c.getString(3);
					Local_URL = c.getString(4);
					Local_Ratings = c.getString(5);

					Local_Section_ID.add(Local_ID);
					Local_Section_Level.add(Local_Level);
					Local_Section_URL.add(Local_URL);
					Local_Section_Locker.add(Local_Locker);
					Local_Section_Image_URL.add(Local_Image_URL);
					Local_Section_Ratings.add(Local_Ratings);
				}
				c.close();

				handler_Local_Section.sendEmptyMessage(0);

			} catch (Exception e) {
				e.printStackTrace();
				handler_Local_Section.sendEmptyMessage(1);
			} finally {
				db.close();
			}

		}
	}

	/**
	 * A new adapter is set on each success so the grid rereads the refilled lists.
	 */
	final Handler handler_Local_Section = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// For GridView display level & image in grid structure
				customGridView.setAdapter(new ImageAdapter());
				
			} else if (msg.what == 1) {

				Log.v("log_tag", "Error");

			}
			dialogs.dismiss();
		}
	};

	// Show Alertdialog When Connection Error -- START
	private void Alert_dialog() {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(LevelSection.this);
		alertDialog.setTitle("Connection Error");
		alertDialog.setMessage("Please Check your internet connection");
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alertDialog.show();
	}

	// Show Alertdialog When Connection Error -- END

	// Customised Grid Adapter -- START
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Caches the child views of a recycled cell so getView skips repeated lookups.
		 */
		class ViewHolder {
			RatingBar custom_Ratings;
			ImageView Level_Image;
			ImageView Lock_Image;
		}

		@Override
		public int getCount() {
			// All six Local lists have the same length, so the URL list's size is the cell count.
			return Local_Section_URL.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.customrow_grid, parent, false);

				holder = new ViewHolder();
				holder.Level_Image = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.Lock_Image = (ImageView) convertView
						.findViewById(R.id.lock_image);
				holder.custom_Ratings = (RatingBar) convertView
						.findViewById(R.id.ratingbar);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The ratings string is parsed as a float, so a non-numeric value throws
			// NumberFormatException.
			holder.custom_Ratings.setRating(Float
					.parseFloat(Local_Section_Ratings.get(position)));
			// Rating bar is display-only: swallow all touches
			holder.custom_Ratings.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			holder.custom_Ratings.setFocusable(false);
			// A Locker value other than "Unlock" or "Lock" leaves visibility as it was on the
			// recycled view.
			if (Local_Section_Locker.get(position).equals("Unlock")) {
				holder.custom_Ratings.setVisibility(View.VISIBLE);
				holder.Lock_Image.setVisibility(View.INVISIBLE);
			} else if (Local_Section_Locker.get(position).equals("Lock")) {
				holder.custom_Ratings.setVisibility(View.INVISIBLE);
				holder.Lock_Image.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on every bind and captures this cell's position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.v("log_tag", "Gridview Click");
					// Only unlocked levels open MainActivity. ID and rating are parsed as integers
					// here, so a rating such as "3.5" shows on the bar but throws on click.
					if (Local_Section_Locker.get(position).equals("Unlock")) {
                        Intent intent = new Intent(LevelSection.this, MainActivity.class);
                        // Pass Sections Details in MainActivity
                        intent.putExtra("LevelID", Integer.parseInt(Local_Section_ID.get(position)));
                        intent.putExtra("SectionRating", Integer.parseInt(Local_Section_Ratings.get(position)));
                        intent.putExtra("SectionName", Local_Section_Level.get(position));
                        intent.putExtra("SectionURL", Local_Section_URL.get(position));
                        startActivity(intent);
                        // The activity finishes after starting MainActivity, and the ad is then
                        // shown.
                        finish();
						startAppAds.showAd();
                    } else if (Local_Section_Locker.get(position).equals("Lock")) {
                        Log.v("log_tag", "Section " + Local_Section_Locker.get(position));
                    }
				}
			});
			// Loads the level image with the shared options. The listeners are empty, so loading
			// progress and failures are not acted on.
			imageLoader.displayImage(Local_Section_Image_URL.get(position),
					holder.Level_Image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						}
					});

			return convertView;
		}

	}

	// Customised Grid Adapter -- END
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only a successful result for request code 1; missing extras default to -1.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Level_ID_Check = data.getIntExtra("Check_Level_ID", -1);
			Old_Level_Rating = data.getIntExtra("Ratings", -1);
			// The next level is the returned id plus one, for example level 3 returned with rating
			// 5 unlocks id 4. A rating of -1 falls to the default branch.
			Level_ID_Check = Level_ID_Check + 1;
			Log.v("log_tag",
					"Level Data Old_Level_Rating " + Old_Level_Rating);
			db = new DBclass(LevelSection.this);
			db.open();
			// Only an id found in the database is updated, so the level after the last one is left
			// alone.
			if (DBclass.CheckIdDataAlreadyInDBorNot(Level_ID_Check)) {
				Log.v("log_tag", "Yes");
				switch (Old_Level_Rating) {

					case 4:
						db.Update_Level_Section_Locker(Level_ID_Check, "Unlock");
						break;

					case 5:
						db.Update_Level_Section_Locker(Level_ID_Check, "Unlock");
						break;

					default:
						Log.v("log_tag", "Needed 4 or 5 Star To unlock Next Level");
						break;
				}
			} else {
				Log.v("log_tag", "No");
			}
			db.close();

			// Select Used Specific Level Section Data to Display
			new Local_Level_Section().start();

		}
	}

	/**
	 * A dialog that cannot be cancelled: Home closes the activity, and Retry reruns the whole
	 * update chain as onCreate does.
	 */
	private void Alert_Dialog_Connection() {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				LevelSection.this);
		builder.setTitle(getResources().getString(R.string.Alert_Dialog_Connection));
		builder.setMessage(getResources().getString(R.string.Alert_Dialog_Msg));
		builder.setNegativeButton("Home",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setPositiveButton("Retry",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Reassigns dialogs so the handlers later dismiss this new progress
						// dialog.
						dialogs = ProgressDialog.show(LevelSection.this, "",
								"Check Updation......", true);
						if (Internet_Check
								.checkInternetConnection(getApplicationContext())) {
							new Level_Update_Section().start();
						} else {
							Alert_dialog();
							dialogs.dismiss();
						}
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	public void onBackPressed() {

		// Back closes the activity directly.
		finish();
	}

}
