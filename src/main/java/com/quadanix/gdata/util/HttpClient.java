/*
 * Sends POST requests over HttpURLConnection and returns the response body as a UTF-8 string. Both
 * shorter overloads funnel into the three-argument post: one sends no body, and the other
 * serialises a map to JSON with fastjson.
 */
package com.quadanix.gdata.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 发送 POST 请求，返回响应体
 */
public class HttpClient {

    public String post(String url, Map<String, String> headers, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Headers must not be null because forEach is called on the map. All headers are set
            // before any body is written.
            headers.forEach(conn::setRequestProperty);
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 400 or above reads the error stream, so an error body comes back as text
            // rather than as an exception. When that stream is null the result is an empty string.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("请求失败：" + url, e);
        }
    }

    public String post(String url, Map<String, String> headers) {
        return post(url, headers, null);
    }

    public String postJsonObject(String url, Map<String, String> headers, Map<String, Object> params) {
        return post(url, headers, JSON.toJSONString(params));
    }
}
