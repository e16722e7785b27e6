/*
 * Joins the configured base URL to a relative path.
 */
package com.netease.cc.constants;

public final class UrlHelper {

    /**
     * The live API's base URL is the setting (system property) cc.api.url, by default this
     * machine.
     */
    public static String getFullUrl(String path) {
        return System.getProperty("cc.api.url", "http://localhost") + path;
    }
}
