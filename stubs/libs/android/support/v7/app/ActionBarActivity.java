package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

// Stand-in for appcompat-v7's ActionBarActivity (android.support.v7.app): a support-v4 FragmentActivity whose
// support action bar hands on to the framework action bar.
public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	/** Returns View, as the framework of appcompat's time did (the app passes it where View and IBinder overloads meet). */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			// Never null here, unlike appcompat's, which gives null without an action bar.
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
