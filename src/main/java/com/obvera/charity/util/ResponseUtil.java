/*
 * Decides whether a server reply counts as success and, when it does not, shows the server message
 * as a toast.
 */
package com.obvera.charity.util;

import android.content.Context;
import android.widget.Toast;

import com.obvera.charity.R;

import java.util.Map;

public class ResponseUtil {
    public static boolean isSuccess(Context mContext, Map<String, ?> map) {
        return isSuccess(mContext, map, true);
    }

    /**
     * Success when code is "0", when message is null or empty, or when code is "-999" or "-998";
     * for example, code "5" with message "busy" returns false and toasts "busy" if isShow is true.
     * Both map values are cast to String.
     */
    public static boolean isSuccess(Context mContext, Map<String, ?> map, boolean isShow) {
        boolean isSuccess = false;
        String resultCode =(String) map.get("code");
        String resultMsg = (String)map.get("message");
        if (resultCode.equals("0")) {
        	  isSuccess = true;
      } 
      else if (resultMsg == null || resultMsg.equals("")) {
    	  isSuccess = true;
  	}
        else {
            switch (resultCode) {
                case "-999":
                case "-998":
                    isSuccess = true;
                    break;
                default:
                	if (isShow){
                		MyToast.showMessage(mContext, resultMsg, Toast.LENGTH_SHORT);
                	}

                	break;
            }
        }
        return isSuccess;
    }
    /**
     * Only code "0" succeeds; with isLogin set, code "-999" or "-998" opens the login screen and
     * toasts to_login, and every other failure toasts msg.
     */
    public static boolean isSuccess(Context context

    		, String code

    		, String msg,boolean isLogin) {

    	boolean isSuccess = false;

    	if (code != null && code.equals("0")) {

    		isSuccess = true;

    	} else {

    		if (isLogin && code != null

    				&& (code.equals("-999") || code

    						.equals("-998"))) {

    			LoginAgainUtil.toLogin(context);

    			MyToast.showMessage(context, R.string.to_login);
    		} else {

    			MyToast.showMessage(context, msg);
    		}
    	}
    	return isSuccess;
    }
}
