/*
 * Shared steps for the goods tests built on AppTest. launch brings the app from splash to home;
 * pull, comment and send drive touch input and the comment popup; rows, tap and count read and act
 * on list adapters by the text their row views show. rows and tap render each row the same way,
 * trimmed with inner newlines turned into spaces, so a line taken from rows can be passed straight
 * to tap. count works on the newline-joined text that rows produces.
 */
package com.obvera.charity.goods;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvera.charity.AppTest;
import com.obvera.charity.activity.HomePageActivity;
import com.obvera.charity.activity.LoadActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Helpers of the home, search and goods tests. */
public abstract class GoodsAppTest extends AppTest {

	/** The app started as a returning user starts it: splash, then home. */
	protected HomePageActivity launch() throws Exception {
		// The flag must be written before the splash is built; setting FirstGuide to false is what
		// makes the launch behave as a returning user's.
		context().getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).edit().putBoolean("FirstGuide", false).commit();
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Advances the main looper's clock by two seconds so delayed work posted by the splash can
		// run; the wait below then covers the start of home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("home", new Check() {
			public boolean ok() {
				return shadowOf(load).peekNextStartedActivity() != null;
			}
		});
		return follow(load, HomePageActivity.class);
	}

	/** A finger drag on the view: down, then a move by dy (positive pulls down, negative pulls up). */
	protected static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// All three events share down time t and x 100, and the move and up land at y 500 + dy;
		// for example, dy -300 ends at y 200, a pull upward.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0);
		MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500 + dy, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(move);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
	}

	/** Writes a comment in the detail's comment box and sends it. */
	protected static void comment(android.app.Activity detail, String text) {
		detail.findViewById(com.obvera.charity.R.id.goods_detail_comment).performClick();
		send(text);
	}

	/** Adds the text to what the open comment box holds and sends it. */
	protected static void send(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		// The comment box is the latest popup window the application has shown, so one must
		// already be open; idling first lets it appear.
		View box = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		android.widget.EditText input = (android.widget.EditText) box.findViewById(com.obvera.charity.R.id.chat_input);
		// Appends rather than replaces, so any text already in the box is kept.
		input.setText(input.getText() + text);
		box.findViewById(com.obvera.charity.R.id.chat_send).performClick();
	}

	/** The texts of the list's rows as its adapter draws them. */
	protected static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = lv.getAdapter();
		// A list with no adapter gives an empty string instead of an exception.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row view is built fresh from the adapter with no recycled view, so rows off
			// screen are included too, and each row becomes exactly one line.
			sb.append(texts(a.getView(i, null, lv)).trim().replace('\n', ' ')).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row of the list whose text is the given one. */
	protected static void tap(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			// The match is on the whole normalised row text, not on a part of it.
			if (texts(row).trim().replace('\n', ' ').equals(text)) {
				// The row's position is also passed as its id.
				lv.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(lv));
	}

	/** Number of rows that contain the text. */
	protected static int count(String shown, String text) {
		int n = 0;
		for (String row : shown.split("\n")) {
			// Counts lines, not occurrences, so a row holding the text twice counts once; the
			// trailing newline from rows adds no line, since split drops trailing empty strings.
			n += row.contains(text) ? 1 : 0;
		}
		return n;
	}
}
