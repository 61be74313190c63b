/*
 * SAX handler that turns a province, city and district XML tree into a list of province names, a
 * map from province name to its city names, and a map from city name to its districts as Cityinfo
 * objects. Each name comes from the element's first attribute. Province and city tags open fresh
 * lists that later tags fill, and closing tags store the current list under the current name, so
 * city tags must sit inside province tags and district tags inside city tags.
 */
package com.obvera.charity.util;

import com.obvera.charity.bean.Cityinfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlPareserHandler extends DefaultHandler{
	private ArrayList<String> province_list=new ArrayList<String>();
	private HashMap<String,ArrayList<String>> city_map=new HashMap<String, ArrayList<String>>();
	private HashMap<String,ArrayList<Cityinfo>> couny_map=new HashMap<String, ArrayList<Cityinfo>>();
	private ArrayList<String> cityList ;
	private ArrayList<Cityinfo> counyList ;
	private String currentProvice;
	private String currentCity;
	
	public ArrayList<String> getProvince_list() {
		return province_list;
	}

	public HashMap<String, ArrayList<String>> getCity_map() {
		return city_map;
	}

	public HashMap<String, ArrayList<Cityinfo>> getCouny_map() {
		return couny_map;
	}

	@Override
	public void startDocument() throws SAXException {
		// 文档开始时触发
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 当读到字符数据的时候，会触发这个方法

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 每次读到一个开始标签的时候，都会触发这个方法
		if (qName.equals("province")) {

			  String strProvince=attributes.getValue(0);
				  
			  // Whenever the name contains the suffix character anywhere, its last character is
			  // dropped; cities and districts below are trimmed the same way.
			  if(strProvince.indexOf("省")!=-1){
			  strProvince = strProvince.substring(0, strProvince.length()-1);
			  } 
			  province_list.add(strProvince);
	          currentProvice=strProvince;
			  cityList= new ArrayList<String>();
		} else if (qName.equals("city")) {

			String srtCity = attributes.getValue(0);
			if(srtCity.indexOf("市")!=-1){
			srtCity = srtCity.substring(0,srtCity.length()-1);
			}
			cityList.add(srtCity);
			counyList=new ArrayList<Cityinfo>();
			currentCity=srtCity;
		} else if (qName.equals("district")) {

			String srtCouny = attributes.getValue(0);
			if(srtCouny.indexOf("县")!=-1)
			{
				srtCouny = srtCouny.substring(0,srtCouny.length()-1);
			}
			else if(srtCouny.indexOf("区")!=-1)
			{
				srtCouny = srtCouny.substring(0,srtCouny.length()-1);
			}
			// Districts whose trimmed name equals this literal are left out.
			if(!srtCouny.equals("其他")){
			Cityinfo cityinfo =new Cityinfo();
			cityinfo.setCity_name(srtCouny);
			counyList.add(cityinfo);
			}
	
			
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// 每次读到一个结束标签的时候，都会触发这个方法
		if (qName.equals("city")) {
			// Stores the same list object again at every city close, so the entry always points to
			// the province's growing list.
			city_map.put(currentProvice, cityList);
			
		} else if (qName.equals("district")) {
			// Keyed by city name alone, so a city name found in two provinces keeps only the later
			// district list, and a city with no districts gets no entry.
			couny_map.put(currentCity, counyList);
			
		}
	}
}
