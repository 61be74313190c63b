/*
 * Wraps the framework ActionBar; appcompat's real ActionBar is abstract.
 */
package android.support.v7.app;

// Stand-in for appcompat-v7's ActionBar (android.support.v7.app): hands each call on to the framework ActionBar.
public class ActionBar {

	private android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setCustomView(int resId) {
		bar.setCustomView(resId);
	}

	public void setDisplayShowCustomEnabled(boolean show) {
		bar.setDisplayShowCustomEnabled(show);
	}

	public void setDisplayShowHomeEnabled(boolean show) {
		bar.setDisplayShowHomeEnabled(show);
	}

	public void setDisplayShowTitleEnabled(boolean show) {
		bar.setDisplayShowTitleEnabled(show);
	}

	public void hide() {
		bar.hide();
	}

	public int getHeight() {
		return bar.getHeight();
	}
}
