/*
 * Two-valued status enum whose codes come from SysBaseDefine constants. Its DataDic annotation
 * places it in group ValidStatus, so it can serve as a dictionary source.
 */
package cn.selrevan.ams.pojo.enumvalue;

import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.support.annotation.DataDic;
import cn.selrevan.ams.support.codevalue.EnumCode;

/**
 * 有效状态
 */
@DataDic(dataType = "ValidStatus", dataTypeName = "有效状态")
public enum ValidStatus implements EnumCode {
    /**
     * 有效
     */
    VALID(SysBaseDefine.STATUS_VALID, "有效"),
    /**
     * 无效
     */
    INVALID(SysBaseDefine.STATUS_INVALID, "无效");

    private String code;
    private String desc;

    ValidStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
