/*
 * Plain holder that satisfies AmsComponentInfo for query results. Name, path, version, priority
 * and author are settable fields. Description and context always return null, and componentInit
 * does nothing.
 */
package cn.selrevan.ams.pojo.dto;

import cn.selrevan.ams.support.component.AmsComponentInfo;

/**
 * 组件自身信息查询DTO对象
 */
public class ComponentInfoDTO implements AmsComponentInfo {

	private String componentName; // 内部组件编号(不重复条件)
	private String componentPath; 
	private String componentVersion;
	/**
	 * The priority is boxed and unset by default, so a new instance reports null.
	 * ComponentContext.getComponents needs non-null priorities to sort more than one entry.
	 */
	private Integer componentPriority;
	private String componentAuthor;

	@Override
	public String getComponentVersion() {
		return componentVersion;
	}
	public void setComponentVersion(String componentVersion) {
		this.componentVersion = componentVersion;
	}
	/**
	 * 获取组件名称
	 * @return String componentName
	 */
	@Override
	public String getComponentName() {
		return componentName;
	}
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	/**
	 * 获得组件描述 - 对于组件设计、目的、用途、作用的简单描述
	 * @return
	 */
	@Override
	public String getDescription(){
		return null;
	}
	/**
	 * 获得组件上下文对象
	 * @return
	 */
	@Override
	public Object getComponentContext(){
		return null;
	}
	/**
	 * 获得组件优先级 - 组件初始化顺序
	 * @return
	 */
	@Override
	public Integer getComponentPriority(){
		return this.componentPriority;
	}

	/**
	 * Empty, so calling initialisation on this object has no side effects.
	 */
	@Override
	public void componentInit() {
	}
	
	public void setComponentPriority(Integer componentPriority) {
		this.componentPriority = componentPriority;
	}
	public String getComponentPath() {
		return componentPath;
	}
	public void setComponentPath(String componentPath) {
		this.componentPath = componentPath;
	}
	/**
	 * Author and path have their own accessors only; they are not among the AmsComponentInfo
	 * methods this class overrides.
	 */
	public String getComponentAuthor() {
		return componentAuthor;
	}
	public void setComponentAuthor(String componentAuthor) {
		this.componentAuthor = componentAuthor;
	}

}
