package com.ab.task;

// Stand-in for AndBase's AbTaskListener (com.ab.task): get() runs in the background, update() on the main thread.
public class AbTaskListener {

	public void get() {
	}

	public void update() {
	}
}
