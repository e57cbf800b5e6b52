/*
 * Static registry for startup scan results: dictionary items grouped by data type, and
 * configuration instances keyed by the name of the parent class or interface they implement.
 * Dictionary access is synchronized, and its getter returns a new map with new lists. Beans sit in
 * a concurrent map. getBean prefers a container-managed instance when the application context is
 * available and otherwise falls back to the registered object.
 */
package cn.selrevan.ams.support.config;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.pojo.bo.DataDicConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * 业务配置缓存：启动扫描得到的数据字典枚举(@DataDic)和业务配置类(@AmsConfig)
 */
public final class AmsConfigUtil {

    private static final Logger logger = LoggerFactory.getLogger(AmsConfigUtil.class);

    /**
     * 字典分组 -> 字典项
     */
    private static final Map<String, List<DataDicConfig>> amsDataDic = new LinkedHashMap<>();

    /**
     * 父类名或接口名 -> @AmsConfig配置类实例
     */
    private static final Map<String, Object> amsBeans = new ConcurrentHashMap<>();

    private AmsConfigUtil() {
    }

    /**
     * 加入一个字典项，同一分组内相同代码的项被替换
     *
     * @param dataType      字典分组
     * @param dataDicConfig 字典项
     */
    public static synchronized void addAmsDataDic(String dataType, DataDicConfig dataDicConfig) {
        // The group list is created on first use. A replaced item leaves its position and the new
        // one is appended, so order follows the latest add.
        List<DataDicConfig> configs = amsDataDic.computeIfAbsent(dataType, key -> new ArrayList<>());
        configs.removeIf(config -> config.getDataNo().equals(dataDicConfig.getDataNo()));
        configs.add(dataDicConfig);
    }

    /**
     * 获取全部枚举字典(副本)
     *
     * @return 字典分组 -> 字典项
     */
    public static synchronized Map<String, List<DataDicConfig>> getAmsDataDic() {
        // Returns a new map of new lists, so callers cannot change the registry's grouping through
        // the result; the items themselves are shared.
        Map<String, List<DataDicConfig>> copy = new LinkedHashMap<>();
        amsDataDic.forEach((dataType, configs) -> copy.put(dataType, new ArrayList<>(configs)));
        return copy;
    }

    /**
     * 按父类名或接口名登记配置类实例
     *
     * @param typeName 父类或接口的全名
     * @param bean     配置类实例，为null时不登记
     */
    public static void addBean(String typeName, Object bean) {
        if (bean != null) {
            amsBeans.put(typeName, bean);
        }
    }

    /**
     * 获取配置实现：优先按类型名登记的@AmsConfig实现(容器已启动时取其容器实例)，
     * 其次容器中唯一的该类型bean，都没有时返回null；不抛异常
     *
     * @param type 父类或接口
     * @return 实现实例或null
     */
    public static <T> T getBean(Class<T> type) {
        Object registered = amsBeans.get(type.getName());
        ApplicationContext context = AppContext.getContext();
        if (context == null) {
            return type.cast(registered);
        }
        try {
            // Looks up by the registered object's concrete class when there is one, otherwise by
            // the requested type. The two booleans include non-singletons and forbid eager
            // initialization.
            Class<?> lookupType = registered != null ? registered.getClass() : type;
            String[] names = context.getBeanNamesForType(lookupType, true, false);
            if (names.length == 1) {
                return type.cast(context.getBean(names[0]));
            }
            // Zero or several matches fall through to the registered object, which is null when
            // nothing was registered.
            if (names.length > 1) {
                logger.debug("类型[{}]存在多个实现{}", lookupType.getName(), names);
            }
        } catch (Exception e) {
            logger.warn("从容器获取[" + type.getName() + "]失败:" + e.getMessage());
        }
        return type.cast(registered);
    }
}
