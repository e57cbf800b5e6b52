package cn.selrevan.ams.assembler;

/**
 * 用户信息的dto、entity转换器
 *
 */
public class UserInfoConvertor implements Convertor<Object, Object, Object, Object> {
}
