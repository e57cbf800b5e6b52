/*
 * Factories for mutable lists and maps. The Guava factories return a plain ArrayList and HashMap,
 * so callers may add or remove entries freely.
 */
package cn.selrevan.ams.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

/**
 * 集合工具, 返回的集合都可修改
 */
public final class AmsCollectionUtils {

    private AmsCollectionUtils() {
    }

    /**
     * 以给定元素创建ArrayList
     *
     * @param elements 元素
     */
    @SafeVarargs
    public static <T> List<T> newArrayList(T... elements) {
        return Lists.newArrayList(elements);
    }

    /**
     * 创建空HashMap
     */
    public static <K, V> Map<K, V> newHashMap() {
        return Maps.newHashMap();
    }

    /**
     * 创建含一个键值对的HashMap
     *
     * @param key   键
     * @param value 值
     */
    public static <K, V> Map<K, V> newHashMap(K key, V value) {
        // A plain HashMap, so a null key or value is accepted.
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
