/*
 * Finds the constant of an EnumCode enum whose getCode() equals the given string, by a linear scan
 * over every constant of the class.
 */
package cn.selrevan.ams.util;

import cn.selrevan.ams.support.codevalue.EnumCode;

/**
 * 代码值枚举工具
 */
public final class AmsEnumUtils {

    private AmsEnumUtils() {
    }

    /**
     * 按代码值取枚举常量
     *
     * @param enumClass 实现EnumCode的枚举类
     * @param code      代码值
     * @return 代码值相同的常量, 没有时返回null
     */
    public static EnumCode valueOfCode(Class<? extends EnumCode> enumClass, String code) {
        EnumCode[] constants = enumClass.getEnumConstants();
        // getEnumConstants returns null when the class is not an enum type, so such a class gives
        // null here instead of failing in the loop.
        if (null == constants) {
            return null;
        }
        for (EnumCode constant : constants) {
            if (constant.getCode().equals(code)) {
                return constant;
            }
        }
        return null;
    }
}
