/*
 * Each instance loads hosts.properties from the classpath once in its constructor, then looks up
 * service addresses by key. getURL gives null for a key the file lacks.
 */
package com.quadanix.gdata.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 按名称取各环境服务的地址，地址配置在 hosts.properties
 */
public class HostUtils {
    private final Properties hosts = new Properties();

    public HostUtils() {
        try (InputStream in = HostUtils.class.getResourceAsStream("/hosts.properties")) {
            hosts.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("读取 hosts.properties 失败", e);
        }
    }

    public String getURL(String name) {
        return hosts.getProperty(name);
    }
}
