/*
 * Trade type dictionary entries, each with a two-digit code and a description, exposed as a data
 * dictionary through DataDic.
 */
package cn.selrevan.ams.support.annotation.enums;

import cn.selrevan.ams.support.annotation.DataDic;
import cn.selrevan.ams.support.codevalue.EnumCode;

/**
 * 交易类型
 */
@DataDic(dataType = "TradeType", dataTypeName = "交易类型")
public enum TradeType implements EnumCode {
    /**
     * 普通交易
     */
    TYPE_TRANS("01", "普通交易"),
    /**
     * 查询交易
     */
    TYPE_QUERY("02", "查询交易");

    private String code;
    private String desc;

    TradeType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Returns the stored code, for example 02 for TYPE_QUERY.
     */
    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
