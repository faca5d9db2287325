/*
 * Pulls values out of JSON response text with fastjson. getValue and getValues search every
 * nesting level through find, while getOneKeyValue reads only the outermost object.
 */
package com.quadanix.gdata.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 从接口响应的 JSON 中取值
 */
public class ResponseUtil {

    /**
     * 响应中任意层级下 key 的值，没有时为 null
     */
    public static String getValue(String json, String key) {
        Object value = find(JSON.parse(json), key);
        // A matched object or array is returned as its JSON text through toString, and a number is
        // returned as its string form.
        return value == null ? null : value.toString();
    }

    /**
     * 响应最外层 key 的值
     */
    public static String getOneKeyValue(String json, String key) {
        return JSONObject.parseObject(json).getString(key);
    }

    /**
     * 任意层级下 arrayKey 数组中每个元素的 key 的值
     */
    public Set<Object> getValues(String json, String arrayKey, String key) {
        Set<Object> values = new LinkedHashSet<>();
        // A missing arrayKey gives an empty set. If the first match for arrayKey is not an array,
        // the cast throws ClassCastException. The LinkedHashSet drops repeated values and keeps
        // first-seen order.
        JSONArray array = (JSONArray) find(JSON.parse(json), arrayKey);
        for (int i = 0; array != null && i < array.size(); i++) {
            values.add(array.getJSONObject(i).get(key));
        }
        return values;
    }

    /**
     * Depth-first search that returns the first hit. A key in the current object wins over
     * anything nested below it: for {"a":{"id":1},"id":2} and key id, it returns 2. If the key is
     * present but holds null, this object returns null without searching its children, and the
     * caller's loop moves on to the next sibling.
     */
    private static Object find(Object node, String key) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.containsKey(key)) {
                return object.get(key);
            }
            node = object.values();
        }
        if (node instanceof Iterable) {
            for (Object child : (Iterable<?>) node) {
                Object value = find(child, key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
