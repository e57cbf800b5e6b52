/*
 * Abstract one-action request base; it adds only a serialVersionUID to Request.
 */
package cn.selrevan.ams.pojo.dto.standard;

/**
 * 命令方式请求对象基类 - 每次请求为一种行为
 */
public abstract class CommandRequest extends Request {

    private static final long serialVersionUID = 1L;

}
