/*
 * Scans base packages for classes annotated AmsConfig or DataDic and reworks the bean definitions
 * found, which go into the custom registry handed to the superclass. The default registry is only
 * read, to log name clashes. Each constant of a DataDic enum becomes a DataDicConfig stored in
 * AmsConfigUtil under its dataType. AmsConfig classes are instantiated once and stored in
 * AmsConfigUtil by superclass and interface names, while every other match keeps its definition
 * but is built through AmsBusinessBeanFactory.
 */
package cn.selrevan.ams.support.beanprocessor;

import cn.selrevan.ams.pojo.bo.DataDicConfig;
import cn.selrevan.ams.support.annotation.AmsConfig;
import cn.selrevan.ams.support.annotation.DataDic;
import cn.selrevan.ams.support.config.AmsConfigUtil;
import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.ScannedGenericBeanDefinition;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Ams业务包路径扫描器
 *
 */
public final class AmsBusinessBeanScanner extends ClassPathBeanDefinitionScanner {
	private static final Logger logger = LoggerFactory.getLogger(AmsBusinessBeanScanner.class);
	private BeanDefinitionRegistry defaultRegistry;

	public AmsBusinessBeanScanner(BeanDefinitionRegistry defaultRegistry, BeanDefinitionRegistry customRegistry) {
		// Passing false turns off the default stereotype filters, so only the two include filters
		// added in doScan select candidates.
		super(customRegistry,false);
		this.defaultRegistry = defaultRegistry;
	}


	@Override
	public Set<BeanDefinitionHolder> doScan(String... basePackages) {
		// 过滤 AmsConfig、DataDic注解类
		this.addIncludeFilter(new AnnotationTypeFilter(AmsConfig.class));
		this.addIncludeFilter(new AnnotationTypeFilter(DataDic.class));
		// 先进行常规扫描
		Set<BeanDefinitionHolder> beanDefinitions = super.doScan(basePackages);
		// 替换扫描到的bean定义的实现类
		for (BeanDefinitionHolder holder : beanDefinitions) {

			// Classpath scanning yields ScannedGenericBeanDefinition, whose annotation metadata
			// drives the rest of this loop.
			ScannedGenericBeanDefinition definition = (ScannedGenericBeanDefinition) holder.getBeanDefinition();
			// 默认注册中已存在同名定义时记录日志
			if (defaultRegistry.containsBeanDefinition(holder.getBeanName())) {
				BeanDefinition orgBeanDefinition = defaultRegistry.getBeanDefinition(holder.getBeanName());
				logger.debug("自定义扫描到:" + orgBeanDefinition);
			}

			AnnotationMetadata meta = definition.getMetadata();
			Boolean isAmsConfig = meta.hasAnnotation(AmsConfig.class.getName());
			Boolean isDataDic = meta.hasAnnotation(DataDic.class.getName());

			// 加载数据字典
			if(isDataDic){
				// This runs before the AmsConfig branch, so a class carrying both annotations is
				// loaded as a dictionary and also registered as a config bean.
				dataDicExecute(meta);
			}

			// AmsConfig类注册
			if (isAmsConfig) {
				amsConfigExecute(meta);
			} else {	// 其他非此类注解的源类交由AmsBusinessBeanFactory工厂注册
				// Only non-AmsConfig matches reach here; the factory receives the original class
				// name through the innerClassName property.
				definition.getPropertyValues().add("innerClassName", meta.getClassName());
				definition.setBeanClass(AmsBusinessBeanFactory.class);
			}
		}
		return beanDefinitions;
	}

	/**
	 * 将数据字典枚举的各项注册到字典缓存
	 *
	 * @param meta
	 */
	private void dataDicExecute(AnnotationMetadata meta) {
		// 初始化数据字典
		try {
			Map<String,Object> annotationMap = meta.getAnnotationAttributes(DataDic.class.getName());
			Class<?> dataDicClazz = Class.forName(meta.getClassName());
			if(dataDicClazz.isEnum()){
				// getCode and getDesc are looked up by name on the enum, so it must expose both,
				// as EnumCode implementations do; a missing one lands in the catch below.
				Class<Enum> clazz = (Class<Enum>) Class.forName(dataDicClazz.getName());
				Enum[] enumConstants = clazz.getEnumConstants();
				Method getCode = clazz.getMethod("getCode");
				Method getDesc = clazz.getMethod("getDesc");
				// 枚举遍历
				for(Enum enumField : enumConstants){
					Object codeObj = getCode.invoke(enumField);
					AmsAssert.notNull(codeObj,"枚举类[" + meta.getClassName() +"]的[getCode]返回不能为空");
					Object descObj = getDesc.invoke(enumField);
					AmsAssert.notNull(descObj,"枚举类[" + meta.getClassName() +"]的[getDesc]返回不能为空");
					String code = codeObj.toString();
					String desc = descObj.toString();
					// These attributes are reread for each constant but are the same for all of
					// them; forceRefresh comes back as true when the annotation leaves it out.
					String dataType = (annotationMap.get("dataType")).toString();
					String dataTypeName = (annotationMap.get("dataTypeName")).toString();
					boolean forceRefresh = (Boolean)(annotationMap.get("forceRefresh"));
					// 生成值本体对象
					DataDicConfig dataDicConfig = new DataDicConfig(code, desc, dataType, dataTypeName, forceRefresh);
					AmsConfigUtil.addAmsDataDic(dataType, dataDicConfig);
				}
			}
		} catch (Exception e) {
			// Any reflection or assertion failure is logged and reported through ExceptionUtil
			// with the class name.
			logger.error("请检查字典[" + meta.getClassName() + "]定义是否正确", e);
			ExceptionUtil.throwAppException("字典枚举类错误，请检查[" + meta.getClassName() + "]");
		}
	}

	@Override
	public boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
		return super.isCandidateComponent(beanDefinition);
	}

	/**
	 * 业务配置类进行单例化和注册
	 *
	 * @param meta
	 */
	private void amsConfigExecute(AnnotationMetadata meta) {
		// 接口名称们
		String[] interfaces = meta.getInterfaceNames();
		// 类本体
		Object bean = null;
		// This needs an accessible no-argument constructor; if creation fails, the stack trace is
		// printed and bean stays null.
		try {
			// 直接构建一次单例,交由ams2存入缓存
			bean = Class.forName(meta.getClassName()).newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		/**
		 * 加入类缓存<br>
		 * 1.父类不为Object时按父类名加入<br>
		 * 2.按其实现的各接口名加入
		 */
		if (!Object.class.getName().equals(meta.getSuperClassName())) {
			// For example, class C extends Base implements A, B is stored three times, under Base,
			// A and B, all pointing to the same instance.
			AmsConfigUtil.addBean(meta.getSuperClassName(), bean);
		}

		for (String interfaceName : interfaces) {
			AmsConfigUtil.addBean(interfaceName, bean);
		}
	}


}
