/*
 * Wraps one shared Jackson ObjectMapper for turning an object into JSON text, and JSON text back
 * into a Map or an instance of a given class; properties with no matching field are skipped when
 * reading. Each method rethrows Jackson's checked JsonProcessingException as the unchecked
 * AppException with a message, so callers need no try block.
 */
package cn.selrevan.ams.util;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import cn.selrevan.ams.support.exception.AppException;

/**
 * JSON工具(Jackson), 反序列化时忽略未知属性
 */
public final class AmsJsonUtils {

    /**
     * Shared by every call; an ObjectMapper may be used from many threads once it is configured,
     * and it is configured only here, at class load.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private AmsJsonUtils() {
    }

    /**
     * 对象转JSON字符串
     */
    public static String objectToJson(Object obj) {
        try {
            return OBJECT_MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new AppException("对象转JSON失败", e);
        }
    }

    /**
     * JSON字符串转Map, 数组转为ArrayList; 非法JSON抛出AppException
     */
    public static Map<String, Object> jsonToMap(String json) {
        try {
            // The anonymous TypeReference keeps the generic Map<String, Object> type at run time;
            // nested JSON objects come back as maps too.
            return OBJECT_MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (JsonProcessingException e) {
            throw new AppException("JSON解析失败", e);
        }
    }

    /**
     * JSON字符串转对象, "null"转为null
     *
     * @param json  JSON字符串
     * @param clazz 目标类型
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new AppException("JSON解析失败", e);
        }
    }
}
