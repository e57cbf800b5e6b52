/*
 * With all four types bound to Object, each conversion instantiates the source object's own class.
 */
package cn.selrevan.ams.assembler;

import org.springframework.stereotype.Component;

@Component
public class CommonConvertor implements Convertor<Object, Object, Object, Object> {
}
