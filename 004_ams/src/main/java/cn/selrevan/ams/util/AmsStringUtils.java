package cn.selrevan.ams.util;

import org.apache.commons.lang3.StringUtils;

import com.google.common.base.CaseFormat;

/**
 * 字符串工具
 */
public final class AmsStringUtils {

    private AmsStringUtils() {
    }

    /**
     * 是否为null或空串
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    /**
     * 是否非null且非空串
     */
    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    /**
     * 为null或空串时返回默认值
     *
     * @param str          字符串
     * @param defaultValue 默认值
     */
    public static String getOrDefault(String str, String defaultValue) {
        return StringUtils.defaultIfEmpty(str, defaultValue);
    }

    /**
     * 左补字符到指定长度
     *
     * @param str     字符串
     * @param size    长度
     * @param padChar 补位字符
     */
    public static String leftPad(String str, int size, char padChar) {
        return StringUtils.leftPad(str, size, padChar);
    }

    /**
     * 首字母大写, 如 userId 转为 UserId
     */
    public static String toUpperFirstCode(String str) {
        return StringUtils.capitalize(str);
    }

    /**
     * 下划线转驼峰, 如 USER_ID 或 user_id 转为 userId
     */
    public static String underscoreToCamel(String str) {
        return str == null ? null : CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, str);
    }

    /**
     * 驼峰转大写下划线, 如 userId 转为 USER_ID
     */
    public static String camelToUnderscore(String str) {
        return str == null ? null : CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, str);
    }
}
