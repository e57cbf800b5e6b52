/*
 * Contract for error types that expose a string error code.
 */
package cn.selrevan.ams.support.exception;

public interface ErrorCode {

    /**
     * 获取错误编码
     *
     * @return
     */
    String getCode();
}
