/*
 * Keeps one process-wide registry of components keyed by name, plus a map of shared objects keyed
 * by their exact Class. getInstance lazily creates the single instance. addComponent fills the
 * registry, and getComponents reads it back as a new list sorted by priority.
 */
package cn.selrevan.ams.factory.domain;

import cn.selrevan.ams.support.component.AmsComponentInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组件级上下文信息
 *  1、框架所有组件信息
 *  2、框架所有组件共享对象
 */
public class ComponentContext {

	/**
	 * A second addComponent with the same name replaces the earlier entry; it does not add
	 * another.
	 */
	private final Map<String, AmsComponentInfo> componentObjects = new HashMap<>();
	/**
	 * Lookup matches the registered Class exactly, so an object stored under an interface is not
	 * found by its implementation class.
	 */
	private final Map<Class<? extends Object>, Object> sharedObjects = new HashMap<>();

	private ComponentContext() {}

	private static ComponentContext singleton = null;
	public static synchronized ComponentContext getInstance() {
		if(singleton == null) {
			singleton = new ComponentContext();
		}
		return singleton;
	}	
	
	/**
	 * 注册共享对象到框架
	 * @param <S>
	 * @param sharedType
	 * @param object
	 */
	public <S> void setSharedObject(Class<S> sharedType, S object) {
		this.sharedObjects.put(sharedType, object);
	}
	
	/**
	 * 获取注册到框架的共享对象
	 * @param <S>
	 * @param sharedType
	 * @return 共享对象
	 */
	@SuppressWarnings("unchecked")
	public <S> S getSharedObject(Class<S> sharedType) {
		return (S) this.sharedObjects.get(sharedType);
	}

	/**
	 * 获取注册到框架的所有组件
	 * @return 组件对象列表
	 */
	public List<AmsComponentInfo> getComponents(){
		List<AmsComponentInfo> components = new ArrayList<>();
		for (AmsComponentInfo component : componentObjects.values()) {
            components.add(component);
		}
		// 按优先级升序排序(优先级数字小的排前面)
		components.sort(Comparator.comparing(AmsComponentInfo :: getComponentPriority));
		return components;
	}
	
	public void addComponent(String name, AmsComponentInfo componentInfo) {
		this.componentObjects.put(name, componentInfo);
	}

}
