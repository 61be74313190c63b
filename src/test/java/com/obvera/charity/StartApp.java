/*
 * Walks the app from LoadActivity through at most three started screens without asserting
 * anything. Each screen is saved as a PNG named by a running count and the activity's class, and
 * the texts it shows are printed. On the first-run guide it also moves to the last page and taps
 * that page's button. Native graphics mode is what makes drawing the view tree produce real
 * pixels.
 */
package com.obvera.charity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.obvera.charity.activity.FirstguideActivity;
import com.obvera.charity.activity.LoadActivity;

/**
 * The start (not a test; run by name, see README): launches the app from LoadActivity with the backend stand-in up,
 * follows it to its first screens, writes each as target/screens/NN-Name.png and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	/**
	 * Running count of screenshots, so the files sort in the order the screens were reached:
	 * 01-LoadActivity.png, then 02-, and so on.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LoadActivity.class).setup().get();
		show(screen);
		for (int i = 0; i < 3; i++) {
			// Three seconds of main-looper time let the current screen's delayed start run; if no
			// activity was started, the walk stops.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The next screen is built from the class in the started intent and receives that
			// intent, so it sees the extras the previous screen set.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// About two seconds of real time (40 × 50 ms) with idling in between let background
			// loads post their results before the screenshot is taken.
			for (int w = 0; w < 40; w++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			show(screen);
			if (screen instanceof FirstguideActivity) {
				// the guide's last page and its button, as a user swipes and taps
				ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_pager);
				pager.setCurrentItem(2);
				shadowOf(Looper.getMainLooper()).idle();
				show(screen);
				// Several pages are children of the pager at once, and only a button that is
				// visible is clicked.
				for (int p = 0; p < pager.getChildCount(); p++) {
					View button = pager.getChildAt(p).findViewById(R.id.textView_list_main);
					if (button.getVisibility() == View.VISIBLE) {
						button.performClick();
					}
				}
			}
		}
	}

	/**
	 * Lays the decor view out at exactly 480×800 and draws it into a bitmap of the same size, so
	 * every PNG has the same dimensions and nothing is cropped.
	 */
	private void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + a.getClass().getSimpleName() + " (" + f + ")\n" + texts(root));
	}
}
