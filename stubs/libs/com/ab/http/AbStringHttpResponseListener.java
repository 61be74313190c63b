package com.ab.http;

// Stand-in for AndBase's AbStringHttpResponseListener (com.ab.http): receives the response body as a String.
public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public abstract void onSuccess(int requestCode, int statusCode, String content);
}
