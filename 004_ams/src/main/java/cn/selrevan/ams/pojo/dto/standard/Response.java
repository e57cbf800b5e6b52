/*
 * Builds the standard reply with a return code, a message and an ordered map of extra fields,
 * through static success and failure factories. Subclasses pass the code and message to the
 * protected constructor. JsonAnyGetter makes Jackson write each extra entry as a top-level
 * property next to retCode and retMsg, in insertion order.
 */
package cn.selrevan.ams.pojo.dto.standard;

import cn.selrevan.ams.portal.SysBaseDefine;
import cn.selrevan.ams.support.exception.ExceptionCode;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 标准响应报文
 * <p>
 * retCode为000000表示成功，失败时默认为9999
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 返回码
     */
    private String retCode;
    /**
     * 返回信息
     */
    private String retMsg;
    /**
     * 扩展字段，与返回码平级输出
     */
    private final Map<String, Object> extFields = new LinkedHashMap<>();

    protected Response(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public static Response buildSucc() {
        return buildSucc(SysBaseDefine.TRANS_RET_MSG_DEFAULT);
    }

    public static Response buildSucc(String msg) {
        return new Response(SysBaseDefine.TRANS_RET_CODE_DEFAULT, msg);
    }

    public static Response buildFail(String msg) {
        return buildFail(ExceptionCode.DEFAULT_EXCEPTION.getCode(), msg);
    }

    public static Response buildFail(String code, String msg) {
        return new Response(code, msg);
    }

    /**
     * 添加扩展字段
     */
    public void putExtField(String name, Object value) {
        // Putting a name that already exists replaces its value but keeps its first position,
        // since the map is a LinkedHashMap.
        this.extFields.put(name, value);
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    @JsonAnyGetter
    public Map<String, Object> getExtFields() {
        return extFields;
    }

}
