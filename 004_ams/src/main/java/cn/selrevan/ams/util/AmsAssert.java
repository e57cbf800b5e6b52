package cn.selrevan.ams.util;

import cn.selrevan.ams.support.exception.ExceptionUtil;

/**
 * 断言工具, 断言不成立时抛出平台异常AppException
 * <p>
 * 判空规则与AmsUtils.isNull相同。
 */
public final class AmsAssert {

    private AmsAssert() {
    }

    /**
     * 断言对象非空
     *
     * @param obj 对象
     */
    public static void notNull(Object obj) {
        notNull(obj, "参数不能为空");
    }

    /**
     * 断言对象非空
     *
     * @param obj     对象
     * @param message 异常信息
     */
    public static void notNull(Object obj, String message) {
        if (AmsUtils.isNull(obj)) {
            ExceptionUtil.throwAppException(message);
        }
    }

    /**
     * 断言多个对象全部非空
     *
     * @param message 异常信息
     * @param objs    对象列表
     */
    public static void notNull(String message, Object... objs) {
        if (!AmsUtils.isNotNull(objs)) {
            ExceptionUtil.throwAppException(message);
        }
    }

    /**
     * 断言三个对象全部非空
     *
     * @param obj1    对象1
     * @param obj2    对象2
     * @param obj3    对象3
     * @param message 异常信息
     */
    public static void notNull(Object obj1, Object obj2, Object obj3, String message) {
        notNull(message, obj1, obj2, obj3);
    }

    /**
     * 断言对象为空
     *
     * @param obj     对象
     * @param message 异常信息
     */
    public static void isNull(Object obj, String message) {
        if (AmsUtils.isNotNull(obj)) {
            ExceptionUtil.throwAppException(message);
        }
    }

    /**
     * 断言字符串长度不小于指定长度
     *
     * @param text      字符串
     * @param minLength 最小长度
     * @param message   异常信息
     */
    public static void hasLength(String text, int minLength, String message) {
        if (text == null || text.length() < minLength) {
            ExceptionUtil.throwAppException(message);
        }
    }

    /**
     * 直接失败
     *
     * @param message 异常信息
     */
    public static void fail(String message) {
        ExceptionUtil.throwAppException(message);
    }
}
