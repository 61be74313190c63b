/*
 * Loads the province, city and county lists from the province_data.xml asset with a SAX handler,
 * keeps them in this object's fields and publishes them on the shared CharityApplication, then
 * flattens every city name into one list sorted by pinyin initial. The getters return the
 * application's copies when set, so data loaded by one CityManager is seen by later ones; the
 * province and all-city getters load on demand. The nested JSONParser turns JSON strings into
 * lists and maps.
 */
package com.obvera.charity.util;

import android.app.Activity;
import android.content.Context;

import com.ab.util.AbCharacterParser;
import com.obvera.charity.app.CharityApplication;
import com.obvera.charity.bean.Cityinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * 城市
 * <p>
 */
public class CityManager {

	private ArrayList<String> province_list = new ArrayList<String>();

	private Context context;

	private JSONParser parser;

	private HashMap<String, ArrayList<String>> city_map = new HashMap<String, ArrayList<String>>();

	private HashMap<String, ArrayList<Cityinfo>> couny_map = new HashMap<String, ArrayList<Cityinfo>>();

	private ArrayList<Cityinfo> allCityList = new ArrayList<Cityinfo>();

	private CharityApplication application;

	public CityManager(Context context) {

		this.context = context;
		// The context must be an Activity whose application is a CharityApplication; any other
		// context makes these casts throw ClassCastException.
		application = (CharityApplication) ((Activity) context).getApplication();
		parser = new JSONParser();
	}

	public boolean LoadCity() {
		try {
			// Any I/O, parser setup or XML error returns false before the fields or the
			// application are changed; the handler's results are copied only after a full parse.
			InputStream input = context.getAssets().open("province_data.xml");
			SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
			SAXParser localSAXParser = localSAXParserFactory.newSAXParser();

			XmlPareserHandler localXmlPareserHandler = new XmlPareserHandler();
			localSAXParser.parse(input, localXmlPareserHandler);
			input.close();

			province_list = localXmlPareserHandler.getProvince_list();
			city_map = localXmlPareserHandler.getCity_map();
			couny_map = localXmlPareserHandler.getCouny_map();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		}
		application.setProvince_list(province_list);
		application.city_map = city_map;
		application.couny_map = couny_map;
		// HashMap iteration order is unspecified, so this flattened list has no useful order until
		// filledData sorts it; only names are set here, first letters are added there.
		for (String key : city_map.keySet()) {
			ArrayList<String> vaule = city_map.get(key);
			for (int i = 0; i < vaule.size(); i++) {
				Cityinfo cityinfo = new Cityinfo();
				cityinfo.setCity_name(vaule.get(i));
				allCityList.add(cityinfo);
			}
		}
		allCityList = filledData(allCityList);
		application.allCityList = allCityList;
		return true;
	}

	public ArrayList<String> getProvinceList() {
		if (application.getProvince_list() != null) {
			return application.getProvince_list();
		}
		// When LoadCity fails, province_list is still the empty list this object started with.
		LoadCity();
		return province_list;
	}

	public HashMap<String, ArrayList<String>> getCityMap() {
		// Unlike getProvinceList this never loads; if the application holds no map, this object's
		// own map is returned.
		if (application.city_map != null) {
			return application.city_map;
		}
		return city_map;
	}

	public HashMap<String, ArrayList<Cityinfo>> getCounyMap() {
		if (application.couny_map != null) {
			return application.couny_map;
		}
		return couny_map;

	}

	public ArrayList<Cityinfo> getALlCityList() {
		if (application.allCityList != null) {
			return application.allCityList;
		}
		LoadCity();
		return allCityList;
	}

	/**
	 * 按拼音首字母生成排序后的城市列表
	 * 
	 * @param list
	 * @return
	 */
	private ArrayList<Cityinfo> filledData(List<Cityinfo> list) {
		// Builds new Cityinfo objects holding only the name and a first letter, so other fields of
		// the input entries are not carried over.
		ArrayList<Cityinfo> mSortList = new ArrayList<Cityinfo>();
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		for (int i = 0; i < list.size(); i++) {
			Cityinfo sortModel = new Cityinfo();
			sortModel.setCity_name(list.get(i).getCity_name());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getCity_name());
			// Example: a name whose pinyin is "beijing" gives "B"; a first character outside A–Z
			// after upper-casing, such as a digit, gives "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setFirstLetter(sortString.toUpperCase());
			} else {
				sortModel.setFirstLetter("#");
			}
			mSortList.add(sortModel);
		}
		// Order comes from Cityinfo's own compareTo.
		Collections.sort(mSortList);
		return mSortList;

	}

	public static class JSONParser {
		/**
		 * Reads the JSON array under key as strings; on a JSON error the list ends with the marker
		 * "失败" after any items already read.
		 */
		public ArrayList<String> getJSONParserResult(String JSONString, String key) {

			ArrayList<String> list = new ArrayList<String>();
			try {
				JSONObject dataJson = new JSONObject(JSONString);
				JSONArray data = dataJson.getJSONArray(key);

				for (int o = 0; o < data.length(); o++) {
					list.add(data.getString(o));
				}
			} catch (JSONException e1) {
				list.add("失败");
				return list;
			}

			return list;
		}

		/**
		 * Expects pairs like ["P",["a","b"]] under key, giving the entry "P" -> [a, b]; a later
		 * pair with the same key replaces an earlier one, and any JSON error returns null instead
		 * of a partial map.
		 */
		public HashMap<String, ArrayList<String>> getJSONParserResultArray(String JSONString, String key) {
			HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(JSONString);

				JSONArray data = dataJson.getJSONArray(key);
				for (int o = 0; o < data.length(); o++) {
					JSONArray cityinfo = (JSONArray) data.get(o);
					JSONArray city = (JSONArray) cityinfo.get(1);
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < city.length(); i++) {
						list.add(city.getString(i));
					}

					hashMap.put("" + cityinfo.get(0), list);
				}
			} catch (JSONException e) {

				hashMap = null;
				return hashMap;
			}

			return hashMap;
		}

		public HashMap<String, ArrayList<Cityinfo>> getJSONParserResultArray2(String JSONString, String key) {
			HashMap<String, ArrayList<Cityinfo>> hashMap = new HashMap<String, ArrayList<Cityinfo>>();
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(JSONString);

				JSONArray data = dataJson.getJSONArray(key);
				for (int o = 0; o < data.length(); o++) {
					JSONArray cityinfo = (JSONArray) data.get(o);
					JSONArray city = (JSONArray) cityinfo.get(1);
					ArrayList<Cityinfo> list = new ArrayList<Cityinfo>();
					for (int i = 0; i < city.length(); i++) {
						JSONArray city_array = (JSONArray) city.get(i);
						// Each inner entry must be an array of at least two strings, passed in
						// order to the two-argument Cityinfo constructor.
						list.add(new Cityinfo(city_array.getString(0), city_array.getString(1)));
					}

					hashMap.put("" + cityinfo.get(0), list);
				}
			} catch (JSONException e) {

				hashMap = null;
				return hashMap;
			}

			return hashMap;
		}

		/**
		 * Keeps the names in the same order as the input.
		 */
		public ArrayList<String> toArrayList(ArrayList<Cityinfo> oldlist) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < oldlist.size(); i++) {
				list.add(oldlist.get(i).getCity_name());

			}
			return list;

		}
	}

}
