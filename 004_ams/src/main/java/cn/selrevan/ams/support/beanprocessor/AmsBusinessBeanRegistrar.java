/*
 * Works out the packages to scan from the importing class's AmsApplication attributes and runs
 * AmsBusinessBeanScanner over them while Spring registers bean definitions. When no
 * scanBasePackages are given, the importing class's own package is used.
 */
package cn.selrevan.ams.support.beanprocessor;

import cn.selrevan.ams.support.autoconfigure.annotation.AmsApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.SimpleBeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ClassUtils;

/**
 * 由@AmsApplication导入，在容器创建任何业务bean之前运行AmsBusinessBeanScanner，
 * 将@DataDic字典与@AmsConfig配置类登记到AmsConfigUtil。
 * <p>
 * 扫描结果写入独立的注册表：@AmsConfig类本身是@Component，由常规组件扫描注册到容器；
 * 字典枚举无需成为容器bean。
 */
public class AmsBusinessBeanRegistrar implements ImportBeanDefinitionRegistrar {

    private static final Logger logger = LoggerFactory.getLogger(AmsBusinessBeanRegistrar.class);

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(
                importingClassMetadata.getAnnotationAttributes(AmsApplication.class.getName()));
        // attributes is null when the importing class carries no AmsApplication attributes, and
        // that case also falls back to the class's package. Example: importing class a.b.App with
        // no packages scans a.b.
        String[] basePackages = attributes == null ? new String[0] : attributes.getStringArray("scanBasePackages");
        if (basePackages.length == 0) {
            basePackages = new String[] {ClassUtils.getPackageName(importingClassMetadata.getClassName())};
        }
        logger.info("扫描业务配置与数据字典:{}", String.join(",", basePackages));
        // A new SimpleBeanDefinitionRegistry is created on each call, so no definitions from an
        // earlier run carry over.
        new AmsBusinessBeanScanner(registry, new SimpleBeanDefinitionRegistry()).doScan(basePackages);
    }
}
