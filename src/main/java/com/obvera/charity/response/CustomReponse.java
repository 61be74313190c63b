/*
 * Fixes the response info to a CustomList.
 */
package com.obvera.charity.response;

import com.obvera.charity.bean.CustomList;

public class CustomReponse extends BaseReponse<CustomList> {
}
