/*
 * Runs the app's launcher screen under Robolectric against a local quiz server and reports what it
 * shows. The server's base address goes into URLS.webservice_path before the activity is built, so
 * the app's requests reach that server. The launcher class comes from the package manager rather
 * than being named here. After polling until the level grid is filled and its images are cached,
 * it prints each cell's lock or star state and renders the window into target/start-screen.png.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.ixvoro.general.knowledge.quiz.mind.game.Json.URLS;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import quizserver.QuizServer;

/**
 * The start, not a test: starts the quiz server stand-in, points the app at it, launches the
 * manifest's launcher activity under Robolectric, prints what each level cell shows and writes a
 * screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		QuizServer server = new QuizServer(QuizServer.DATA);
		URLS.webservice_path = server.base();
		System.out.println("Quiz server stand-in at " + server.base());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixvoro.general.knowledge.quiz.mind.game");
		// Class.forName on the launch intent's component lets the manifest decide which activity
		// starts. setup() then drives that activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		// Polls at most 100 times, 100 ms apart (about 10 s), until the grid has an adapter and
		// the image loader's memory cache holds as many keys as the grid has cells. Idling the
		// main looper delivers results posted from other threads. On timeout it goes on with
		// whatever has loaded.
		for (int i = 0; i < 100 && (grid.getAdapter() == null
				|| ImageLoader.getInstance().getMemoryCache().keys().size() < grid.getAdapter().getCount()); i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		ListAdapter adapter = grid.getAdapter();
		// The null check keeps an adapter that never arrived from throwing here. Passing a null
		// convertView makes getView inflate a fresh cell each time.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, grid);
			RatingBar stars = (RatingBar) cell.findViewById(R.id.ratingbar);
			// A visible lock image counts as locked; otherwise the rating bar's value is cut to
			// whole stars.
			System.out.println("Level cell " + (i + 1) + ": "
					+ (cell.findViewById(R.id.lock_image).getVisibility() == View.VISIBLE ? "locked"
							: "unlocked, " + (int) stars.getRating() + " of 5 stars"));
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out decor view's size, so the whole window is drawn. Under the
		// class's NATIVE graphics mode the draw produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		server.stop();
	}
}
