/*
 * Fixes the response info to a list of FetchInfo.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.FetchInfo;

public class FetchResponse extends BaseReponse<List<FetchInfo>> {
}
