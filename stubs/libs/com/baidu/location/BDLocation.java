// Stand-in for Baidu location's BDLocation (com.baidu.location): the place LocationClient reports.
package com.baidu.location;

public class BDLocation {
	private final String province;
	private final String city;
	private final String district;
	private final double latitude;
	private final double longitude;

	BDLocation(String province, String city, String district, double latitude, double longitude) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
