/*
 * Fixes the response info to a UserInfo.
 */
package com.obvera.charity.response;

import com.obvera.charity.bean.UserInfo;

public class UserInfoReponse extends BaseReponse<UserInfo> {
}
