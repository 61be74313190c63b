/*
 * Three linked scroll wheels for province, city and district. The caller fills the lists and maps
 * through the setters, then calls initView, which inflates the layout, loads the wheels and
 * attaches one listener per wheel. When a wheel stops on a new index, its listener reloads the
 * wheels below it from the maps, resets them to index 0 and updates the stored names and code.
 * Every stop then posts REFRESH_VIEW to handler, which passes the stored names and code to the
 * OnSelectingListener; the temp index fields remember where each wheel last stopped.
 */
package com.obvera.charity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvera.charity.R;
import com.obvera.charity.bean.Cityinfo;

import java.util.ArrayList;
import java.util.HashMap;

public class CityPicker extends LinearLayout {
    private ScrollerNumberPicker provincePicker;
    private ScrollerNumberPicker cityPicker;
    private ScrollerNumberPicker counyPicker;
    private Context context;
    /**
     * Start at -1 so the first stop on any wheel counts as a change.
     */
    private int tempProvinceIndex=-1;
    private int temCityIndex=-1;
    private int tempCounyIndex = -1;
    /**
     * The only message code that handler acts on.
     */
    private static final int REFRESH_VIEW = 0x001;
    // 自定义滚轮选择器选择监听器
    private OnSelectingListener onSelectingListener;
    public CityPicker(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * city_map is keyed by province name and couny_map by city name; the setters replace them, and
     * initView and the listeners read them.
     */
    private ArrayList<String> province_list=new ArrayList<String>();
    private HashMap<String,ArrayList<String>> city_map=new HashMap<String, ArrayList<String>>();
    private HashMap<String,ArrayList<Cityinfo>> couny_map=new HashMap<String, ArrayList<Cityinfo>>();

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

     public ArrayList<String> getProvince_list() {
        return province_list;
    }
    public void setProvince_list(ArrayList<String> province_list) {
        this.province_list = province_list;
    }
    public HashMap<String, ArrayList<String>> getCity_map() {
        return city_map;
    }
    public void setCity_map(HashMap<String, ArrayList<String>> city_map) {
        this.city_map = city_map;
    }
    public HashMap<String, ArrayList<Cityinfo>> getCouny_map() {
        return couny_map;
    }
    public void setCouny_map(HashMap<String, ArrayList<Cityinfo>> couny_map) {
        this.couny_map = couny_map;
    }
    
    /**
     * Copies the district names in list order, so a district wheel index matches the same index in
     * the Cityinfo list when city_code is looked up.
     */
    public ArrayList<String>toArrayList(ArrayList<Cityinfo>oldlist)
    {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < oldlist.size(); i++) {
            list.add(oldlist.get(i).getCity_name());
          }
    	  return list;
    }
    // 选择地址后对应的省名称，市名称，县名称
    private String province_name = "福建";
    private String city_name = "厦门";
    private String couny_name = "湖里";
    private String city_code  = "101010100";
    /**
     * Filled only by getCity_string.
     */
    private String city_string;//返回的地址
    // 初始化界面
    public void initView(final Context context) {

        // Returns before inflating, which leaves the wheel fields null.
        if (province_list == null || couny_map == null || city_map == null) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.city_picker,
                null);
        addView(view);
        provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
        cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
        counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);

        // 初始化地址数据
        provincePicker.setData(province_list);
        // The city wheel starts with the cities of the province at index 2.
        cityPicker.setData(city_map.get(province_list.get(2)));

        // The district wheel takes the districts of city index 7 in that province, or of city
        // index 0 when that entry is null.
        counyPicker.setData(toArrayList(couny_map.get(city_map.get(province_list.get(2)).get(7)==null?city_map.get(province_list.get(2)).get(0)
                :city_map.get(province_list.get(2)).get(7))));

        // Places each wheel on the index used above to load its data; the district wheel starts at
        // index 1.
        provincePicker.setDefault(2);
        cityPicker.setDefault(7);
        counyPicker.setDefault(1);
        
        // 省级滚轮选择监听
        provincePicker
                .setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                    public void endSelect(int id, String text) {
                         if (text.equals("") || text == null)
                            return;

                         // Only a move to a different province reloads the lower wheels.
                         if(tempProvinceIndex!=id) {
                     // If either lower wheel shows no text, the listener returns before recording
                     // the index or sending the refresh.
                     String selectCity =cityPicker.getSelectedText();
                      if( selectCity == null || selectCity.equals(""))
                              return;
                     String selectCouny = counyPicker.getSelectedText();
                         if(selectCouny == null || selectCouny.equals(""))
                                 return;
                      if (temCityIndex<0) {
                     temCityIndex=0;
                              }
                   if (tempCounyIndex <0) {
                           tempCounyIndex=0;
                         }

                             province_name=text;
                             // The province text is the key into city_map; the city and district
                             // wheels go back to index 0, and their names are read back from the
                             // wheels.
                             cityPicker.setData(city_map.get(text));
                             cityPicker.setDefault(0);
                             temCityIndex=0;
                             city_name =cityPicker.getSelectedText();
                             counyPicker.setData(toArrayList(couny_map.get(cityPicker.getSelectedText())));
                             counyPicker.setDefault(0);
                             tempCounyIndex=0;
                             couny_name = counyPicker.getSelectedText();

                             // city_code becomes the id of the first district of the newly shown
                             // city.
                             city_code=couny_map.get(city_name).get(0).getId();
                         }
                        // The index is recorded and the refresh sent even when the index did not
                        // change, so the listener hears about every stop.
                        tempProvinceIndex=id;
                         Message message = new Message();
                      message.what = REFRESH_VIEW;
                              handler.sendMessage(message);
                                            }

                    public void selecting(int id, String text) {
                            }
                });

        // 市级滚轮选择监听
        cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                    public void endSelect(int id, String text) {
                            if (text.equals("") || text == null)
                                   return;
                            if(temCityIndex!=id) {
                               String  selectPrivince= provincePicker.getSelectedText();
                               if( selectPrivince == null|| selectPrivince.equals(""))
                                      return;
                              String selectCouny = counyPicker.getSelectedText();
                                 if (selectCouny == null ||selectCouny.equals(""))
                                      return;
                              if (tempCounyIndex <0) {
                                  tempCounyIndex=0;
                               }
                              if (tempProvinceIndex <0) {
                                     tempProvinceIndex=0;
                              }

                            city_name = text;

                          // Only the district wheel is reloaded; the province name stays as it
                          // was.
                          counyPicker.setData(toArrayList(couny_map.get(text)));
                          counyPicker.setDefault(0);
                          tempCounyIndex=0;
                         couny_name = counyPicker.getSelectedText();
                            city_code=couny_map.get(city_name).get(0).getId();
                           }
                         temCityIndex=id;
                           Message message = new Message();
                            message.what = REFRESH_VIEW;
                           handler.sendMessage(message);
                      }

                    public void selecting(int id, String text) {
                     }
               });

         // 县级滚轮选择监听
        counyPicker
                  .setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
                            public void endSelect(int id, String text) {
                               if (text.equals("") || text == null)
                                        return;
                            if(tempCounyIndex!=id) {
                              String selectPrivince=provincePicker.getSelectedText();
                               if(selectPrivince==null|| selectPrivince.equals(""))
                                        return;
                                    String selectCity= cityPicker.getSelectedText();
                                 if( selectCity==null|| selectCity.equals(""))
                                        return;
                                 if (temCityIndex<0) {
                                      temCityIndex=0;
                                  }
                                   if (tempProvinceIndex <0) {
                                        tempProvinceIndex=0;
                                   }
                               couny_name = text;
                               // Looks up the code by wheel index in the current city's Cityinfo
                               // list, which toArrayList keeps in the same order as the wheel.
                               city_code=couny_map.get(city_name).get(id).getId();
                              }
                             tempCounyIndex=id;
                                    Message message = new Message();
                                  message.what = REFRESH_VIEW;
                                  handler.sendMessage(message);
                       }

                     public void selecting(int id, String text) {

                         }
               });

    }

     // 通知监听器当前选择
     @SuppressLint("HandlerLeak")
   Handler handler = new Handler() {
        @Override
       public void handleMessage(Message msg) {
               super.handleMessage(msg);
          // The Handler is bound to the looper of the thread that built the view, so the listener
          // runs after the wheel callback has returned and gets the stored names and code, not the
          // wheels' current text.
          switch (msg.what) {
           case REFRESH_VIEW:
                         if (onSelectingListener != null)
                                 onSelectingListener.selected(true,
                                         province_name, city_name, couny_name,city_code);

                            break;
                  default:
                                    break;
                   }
       }

    };

    // 自定义监听器接口
    public interface OnSelectingListener {
        /**
         * selected is always true when called from this class.
         */
        public void selected(boolean selected, String prvi, String city, String couny,String code);
   }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
         this.onSelectingListener = onSelectingListener;
    }

   /**
    * These getters return the stored names, which change only inside the wheel listeners.
    */
   public String getprovince_name()
    {
       return province_name;
   }

     public String getcity_name()
      {
          return city_name;
      }
     public String getcouny_name()
      {
        return couny_name;
      }
    public  String getCity_code(){return city_code;}

    /**
     * Reads the three wheels directly rather than the stored names and joins their texts with no
     * separator.
     */
    public  String getCity_string(){
         city_string =provincePicker.getSelectedText()+
                        cityPicker.getSelectedText() + counyPicker.getSelectedText();
             return  city_string;
      }
}
