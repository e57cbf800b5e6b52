package cn.selrevan.ams.support.annotation.enums;

/**
 * 交易进出枚举
 */
public enum TradeInOut {
    /**
     * 输入
     */
    INPUT,
    /**
     * 输出
     */
    OUTPUT;
}
