/*
 * Obtains login tokens for the distributor and driver clients by posting an SMS request and then a
 * login request to the same host, then reads the token field out of the login response. Both
 * methods are static and share one HTTP client and one host resolved when the class loads.
 */
package com.quadanix.gdata.config;

import com.quadanix.gdata.util.HostUtils;
import com.quadanix.gdata.util.HttpClient;
import com.quadanix.gdata.util.ResponseUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取分销端和司机端token
 */
public class GainToken {
    private static Logger LOG = LoggerFactory.getLogger(GainToken.class);
    private static HttpClient hs = new HttpClient();
    /**
     * Resolved once when the class loads, so a host change needs a restart.
     */
    private static String logisticsApiHost = new HostUtils().getURL("qa-logistics-api");

    /**
     * 分销端获取token
     */
    public static String getDistributorToken() {
        String url = logisticsApiHost + "/sendSms";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("appcode", "804");
        String params = "{\"phone\":\"13800000000\"}";
        // The SMS response is only logged; login goes ahead whatever it returns.
        LOG.info(hs.post(url, headers, params));
        String url1 = logisticsApiHost + "/login";
        // Unlike the driver login, this body carries a platformCode, while the request reuses the
        // appcode header of the SMS call.
        String params1 = "{\"phone\":\"13800000000\",\"smsCode\":\"0000\",\"platformCode\":802}";
        String token = ResponseUtil.getValue(hs.post(url1, headers, params1), "token");
        LOG.info("获取token完成");
        return token;
    }

    /**
     * 司机端获取token
     */
    public static String getDriverSideToken(String mobile) {
        String url = logisticsApiHost + "/sendSms";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("appcode", "805");
        String params = "{\"phone\":\"" + mobile + "\"}";
        LOG.info(hs.post(url, headers, params));
        String url1 = logisticsApiHost + "/login";
        String params1 = "{\"phone\":\"" + mobile + "\",\"smsCode\":\"0000\"}";
        String token = ResponseUtil.getValue(hs.post(url1, headers, params1), "token");
        LOG.info("获取token完成");
        return token;
    }

}
