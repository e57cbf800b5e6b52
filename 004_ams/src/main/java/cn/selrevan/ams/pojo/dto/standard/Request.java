/*
 * Empty serializable base that marks request objects; it adds no fields.
 */
package cn.selrevan.ams.pojo.dto.standard;

import java.io.Serializable;

/**
 * 请求对象基类
 */
public abstract class Request implements Serializable {

    private static final long serialVersionUID = 1L;

}
