/*
 * Builds request header maps for the distributor and driver clients, each carrying a freshly
 * obtained token plus the matching appcode.
 */
package com.quadanix.gdata.config;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {
    /**
     * 分销端请求头
     */
    public static Map<String, String> distributionHeader() {
        Map<String, String> header = new HashMap<>();
        // Every call logs in again through GainToken, which costs two HTTP requests per header map
        // built.
        header.put("atoken", GainToken.getDistributorToken());
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("appcode", "804");
        return header;
    }

    /**
     * 司机端请求头
     */
    public static Map<String, String> driverSideHeader(String mobile) {
        Map<String, String> header = new HashMap<>();
        header.put("atoken", GainToken.getDriverSideToken(mobile));
        header.put("Content-Type","application/json;charset=UTF-8");
        header.put("appcode", "805");
        header.put("d","8");
        return header;
    }
}
