/*
 * Wraps a list of NearbyInfo items; getContents returns null until setContents is called.
 */
package com.obvera.charity.bean;

import java.util.List;

public class NearByList {

	private List<NearbyInfo> contents;
	public List<NearbyInfo> getContents() {
		return contents;
	}
	public void setContents(List<NearbyInfo> contents) {
		this.contents = contents;
	}
	
	
}
