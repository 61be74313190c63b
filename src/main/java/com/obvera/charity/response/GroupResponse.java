/*
 * Fixes the response info to a list of GroupInfo.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.GroupInfo;

public class GroupResponse extends BaseReponse<List<GroupInfo>> {
}
