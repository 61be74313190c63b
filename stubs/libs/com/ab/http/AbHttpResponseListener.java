package com.ab.http;

// Stand-in for AndBase's AbHttpResponseListener (com.ab.http): the callbacks shared by every response listener.
public abstract class AbHttpResponseListener {

	public abstract void onStart(int requestCode);

	public abstract void onFinish(int requestCode);

	public abstract void onFailure(int requestCode, int statusCode, String content, Throwable error);
}
