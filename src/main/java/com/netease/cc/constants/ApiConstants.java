/*
 * Relative API paths, joined to the base URL by UrlHelper.getFullUrl.
 */
package com.netease.cc.constants;

public final class ApiConstants {

    public static final String SKIN_INFO_URL = "/v1/skin/info";
}
