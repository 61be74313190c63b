/*
 * Holds a city's id, name and pinyin initial, and orders cities by that initial with "#" after
 * every letter.
 */
package com.obvera.charity.bean;

/**
 * 城市，按拼音首字母排序，"#" 排最后
 */
public class Cityinfo implements Comparable<Cityinfo> {
	private String id;
	private String city_name;
	/**
	 * Must be set before sorting or comparing, since compareTo reads it on both objects.
	 */
	private String firstLetter;

	public Cityinfo() {
	}

	public Cityinfo(String id, String city_name) {
		this.id = id;
		this.city_name = city_name;
	}

	public String getId() {
		return id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	@Override
	public int compareTo(Cityinfo another) {
		// Equal initials compare as 0, so a stable sort keeps cities of one letter in their input
		// order.
		if (firstLetter.equals(another.firstLetter)) {
			return 0;
		}
		// Without these two checks "#" would sort first, since its character code is below every
		// letter.
		if (firstLetter.equals("#")) {
			return 1;
		}
		if (another.firstLetter.equals("#")) {
			return -1;
		}
		return firstLetter.compareTo(another.firstLetter);
	}
}
