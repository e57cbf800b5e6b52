package cn.selrevan.ams.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.core.ConfigurableObjectInputStream;

import cn.selrevan.ams.support.exception.AppException;

/**
 * Bean工具
 */
public final class AmsBeanUtils {

    private AmsBeanUtils() {
    }

    /**
     * 复制同名属性, 目标对象在前
     * <p>
     * 目标对象上不存在或不可写的属性被忽略, 属性类型须可赋值。
     *
     * @param dest 目标对象
     * @param orig 源对象
     */
    public static void copyProperties(Object dest, Object orig) {
        BeanUtils.copyProperties(orig, dest);
    }

    /**
     * 使用Spring BeanUtils复制同名属性, 目标对象在前
     *
     * @param target 目标对象
     * @param source 源对象
     */
    public static void copyPropertiesForSpring(Object target, Object source) {
        BeanUtils.copyProperties(source, target);
    }

    /**
     * 读取属性值, 对象为Map时按键读取
     *
     * @param bean 对象或Map
     * @param name 属性名
     * @return 属性值
     */
    public static Object getProperty(Object bean, String name) {
        if (bean instanceof Map) {
            return ((Map<?, ?>) bean).get(name);
        }
        return PropertyAccessorFactory.forBeanPropertyAccess(bean).getPropertyValue(name);
    }

    /**
     * 通过序列化深度复制对象数组, 反序列化使用本类的类加载器
     *
     * @param objs 对象数组, 元素须可序列化
     * @return 复制后的数组, 入参为null时返回null
     */
    public static Object[] cloneBySerializable(Object[] objs) {
        if (objs == null) {
            return null;
        }
        byte[] bytes = SerializationUtils.serialize(objs);
        try (ObjectInputStream in = new ConfigurableObjectInputStream(new ByteArrayInputStream(bytes),
                AmsBeanUtils.class.getClassLoader())) {
            return (Object[]) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new AppException("对象深度复制失败", e);
        }
    }
}
