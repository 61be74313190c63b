package com.ab.http;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

// Stand-in for AndBase's AbRequestParams (com.ab.http): text fields plus file parts for a multipart upload.
public class AbRequestParams {

	LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	/** Each part: {name, file name, File or byte[]}. */
	List<Object[]> fileParams = new ArrayList<Object[]>();
	boolean containFile;

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		remove(key);
		fileParams.add(new Object[] { key, file.getName(), file });
	}

	public void put(String key, String fileName, byte[] data) {
		remove(key);
		putSameKey(key, fileName, data);
	}

	public void putSameKey(String key, String fileName, byte[] data) {
		fileParams.add(new Object[] { key, fileName, data });
	}

	public void setContainFile(boolean containFile) {
		this.containFile = containFile;
	}

	public LinkedHashMap<String, String> getUrlParams() {
		return urlParams;
	}

	private void remove(String key) {
		for (Iterator<Object[]> it = fileParams.iterator(); it.hasNext();) {
			if (it.next()[0].equals(key)) {
				it.remove();
			}
		}
	}
}
