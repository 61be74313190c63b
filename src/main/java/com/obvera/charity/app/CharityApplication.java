/*
 * Application object created once per process that starts location, chat SDK and push services and
 * holds the signed-in user's session. Session values such as user id, name, head image URL, remark
 * and token sit in public fields. Their getters fill them lazily from SharedUtil storage, and
 * setInfoNull clears both fields and stored keys. Chat account data, meaning contacts, id,
 * password, login state and logout, is delegated to one static helper. Location results reach the
 * screen through logMsg, which writes to whatever TextView is assigned to mLocationResult.
 */
package com.obvera.charity.app;

import android.app.Application;
import android.util.Log;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.obvera.charity.bean.Cityinfo;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.easemob.chatuidemo.db.User;
import com.obvera.charity.util.BaiduPushUtils;
import com.obvera.charity.util.SharedUtil;
import com.obvera.charity.util.easemob.DemoHXSDKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序入口
 */
public class CharityApplication extends Application {

    /**
     * Static and created when the class loads, so every caller shares this one helper.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    // 登录用户名
    public String currentUserNick = "";
    public String userImagurl2 = "";
    // 用户备注
    public String userRemerk = "";
    public List<Map<String, String>> typeList;
    public List<Map<String, String>> earanceList;
    // 定位大对象
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    public UserInfo userInfo;
    public HashMap<String, ArrayList<Cityinfo>> couny_map;
    public HashMap<String, ArrayList<String>> city_map;
    public TextView logMsg;
    public TextView mLocationResult;
    private ArrayList<String> province_list;
    public String tokenValue2;
    // 用户id
    public String userId2;
    public String userName2;
    
    public ArrayList<Cityinfo> allCityList;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // 定位小球
        mLocationClient = new LocationClient(getApplicationContext());
        // Only constructed here; its callback passes the received city to logMsg.
        mMyLocationListener = new MyLocationListener();
        // 环信易用
        boolean sdkInited = hxSDKHelper.onInit(this);
        Log.d("lcc", "链接环信 ：" + sdkInited);
        // 消息推送
        PushManager
                .startWork(getApplicationContext(),
                        0, BaiduPushUtils
                                .getMetaValue(getApplicationContext(),
                                        "api_key"));
    }

    // 定位监听
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String city = location.getCity();
            logMsg(city);
        }
    }

    public ArrayList<String> getProvince_list() {
        // When the list contains "全国", the first two entries are removed, e.g. ["全国", "A", "B",
        // "C"] becomes ["B", "C"]. This changes the stored list, so the check repeats on later
        // calls while "全国" remains. A list with fewer than two entries makes the second remove
        // throw IndexOutOfBoundsException.
        if (province_list != null && province_list.contains("全国")) {
            province_list.remove(0);
            province_list.remove(0);
        }
        return province_list;
    }

    public void setProvince_list(ArrayList<String> province_list) {
        this.province_list = province_list;
    }
    
    /**
     * Prefixes two spaces; does nothing while no result view is set, and any exception from
     * setText is printed, not thrown.
     */
    public void logMsg(String str) {
        try {
            if (mLocationResult != null) {
            	mLocationResult.setText("  "+str);
            } 
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Writes null to the four stored keys too, so the lazy getters find nothing to reload;
     * userRemerk and the chat helper's state are left as they are.
     */
    public void setInfoNull() {
        // 清空application中的存值
        tokenValue2 = null;
        userId2 = null;
        userInfo = null;
        userImagurl2 = "";
        userName2 = null;
        // 清空本地存值
        SharedUtil.putString(this.getApplicationContext(), "save_userurl", null);
        SharedUtil.putString(this.getApplicationContext(), "save_userid", null);
        SharedUtil
                .putString(this.getApplicationContext(), "save_username", null);
        SharedUtil.putString(this.getApplicationContext(), "tokenValue", null);

    }

    /**
     * 获取内存中好友user list
     * 
     * @return
     */
    public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    /**
     * 设置好友user list到内容中
     * 
     * @param contactList
     */
    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    /**
     * 获取当前登陆用户名
     * 
     * @return
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     * 
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     * 
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     * 
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     */
    public void logout(EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
    }

    public boolean isLogEase() {
        return hxSDKHelper.isLogined();
    }

    /**
     * Each getter reads storage only when its field is empty: id and name when null, head image
     * and remark when null or "", token when null or blank after trimming. A loaded value stays
     * until setInfoNull or direct assignment.
     */
    public String getUserId_2() {
        if (userId2 == null) {
            userId2 = SharedUtil.getString(getApplicationContext(), "save_userid");
        }
        return userId2;
    }
    
    public String getCurrentUserName(){
        if (userName2 == null) {
            userName2 = SharedUtil.getString(getApplicationContext(), "save_username");
        }
        return userName2;
    }

    public String getUserheadImag() {
        if (userImagurl2 == null || userImagurl2.equals("")) {
            userImagurl2 = SharedUtil.getString(getApplicationContext(),
                    "save_userurl");
        }
        return userImagurl2;
    }

    public String getUserRemerk() {
        if (userRemerk == null || userRemerk.equals("")) {
            userRemerk = SharedUtil.getString(getApplicationContext(),
                    "save_remerk");
        }
        return userRemerk;
    }

    public String getTokenValue() {
        // Logs only whether the token is non-null, before and after the storage lookup, never its
        // value.
        Log.d("lcc", "tokenValue2==1===>" + (tokenValue2 != null));

        if (tokenValue2 == null || tokenValue2.trim().equals("")) {
            tokenValue2 = SharedUtil
                    .getString(getApplicationContext(), "tokenValue");
        }

        Log.d("lcc", "tokenValue2==2===>" + (tokenValue2 != null));
        return tokenValue2;
    }

}
