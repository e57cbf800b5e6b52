package cn.selrevan.ams.support.codevalue;

/**
 * 代码值枚举接口，数据字典枚举(@DataDic)须实现此接口
 */
public interface EnumCode {

    /**
     * 获取代码值
     *
     * @return 代码
     */
    String getCode();

    /**
     * 获取代码描述
     *
     * @return 描述
     */
    String getDesc();
}
