/*
 * Holds a nearby user's id, nickname, avatar and distance as parsed from the server.
 */
package com.obvera.charity.bean;

public class NearbyInfo {
	private String id;
	private String fdNickName;
	private String fdHeadImage;
	/** metres, as the server gives it */
	private String distance;

	public String getId() {
		return id;
	}

	public String getFdNickName() {
		return fdNickName;
	}

	public String getFdHeadImage() {
		return fdHeadImage;
	}

	public String getDistance() {
		return distance;
	}
}
