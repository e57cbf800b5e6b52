package cn.selrevan.ams.util;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 通用判空工具
 * <p>
 * null、空串、空集合、空Map和空数组都视为空。
 */
public final class AmsUtils {

    private AmsUtils() {
    }

    /**
     * 判断对象是否为空
     *
     * @param obj 对象
     * @return null、空串、空集合、空Map或空数组时返回true
     */
    public static boolean isNull(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    /**
     * 判断对象是否非空
     *
     * @param obj 对象
     * @return 与isNull相反
     */
    public static boolean isNotNull(Object obj) {
        return !isNull(obj);
    }

    /**
     * 判断多个对象是否全部非空
     *
     * @param objs 对象列表
     * @return 全部非空时返回true
     */
    public static boolean isNotNull(Object... objs) {
        if (objs == null) {
            return false;
        }
        for (Object obj : objs) {
            if (isNull(obj)) {
                return false;
            }
        }
        return true;
    }
}
