/*
 * Wraps a single result object in the standard response. It can only be built through the factory
 * methods, because the constructor is private. data is fixed once set, while status stays mutable.
 */
package cn.selrevan.ams.pojo.dto.standard;

import cn.selrevan.ams.portal.SysBaseDefine;

/**
 * 单对象响应报文
 */
public class EntityResponse<T> extends Response {

    private static final long serialVersionUID = 1L;

    private final T data;
    /**
     * 状态，如302表示需要跳转
     */
    private Integer status;

    private EntityResponse(String retCode, String retMsg, T data) {
        super(retCode, retMsg);
        this.data = data;
    }

    public static <T> EntityResponse<T> build(T data) {
        return new EntityResponse<>(SysBaseDefine.TRANS_RET_CODE_DEFAULT, SysBaseDefine.TRANS_RET_MSG_DEFAULT, data);
    }

    /**
     * Keeps the data together with a caller-chosen code and message, so a failure reply can still
     * carry a payload.
     */
    public static <T> EntityResponse<T> buildFail(T data, String code, String msg) {
        return new EntityResponse<>(code, msg, data);
    }

    public T getData() {
        return data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
