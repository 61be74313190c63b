package com.ab.http;

import java.io.File;

// Stand-in for AndBase's AbFileHttpResponseListener (com.ab.http): the response body is saved to the given file.
public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	File file;

	public AbFileHttpResponseListener(File file) {
		this.file = file;
	}

	public abstract void onSuccess(int statusCode, File file);
}
