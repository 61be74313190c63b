package com.ab.task;

// Stand-in for AndBase's AbTaskItem (com.ab.task): holds the listener of one AbTask run.
public class AbTaskItem {

	private AbTaskListener listener;

	public AbTaskListener getListener() {
		return listener;
	}

	public void setListener(AbTaskListener listener) {
		this.listener = listener;
	}
}
