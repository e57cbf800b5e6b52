package cn.selrevan.ams.support.component;

/**
 * 引擎组件元数据定义, 被标记的组件应实现自身元数据
 * 实现此接口的类应被AmsComponent接口标记
 *
 */
public interface AmsComponentInfo {
	//微服务名
	String getComponentName();

	//微服务版本号
	default String getComponentVersion() {
		return "";
	}

	//启动优先级
	default Integer getComponentPriority(){
		// Used when not overridden. Version defaults to an empty string and context to null.
		return 10;
	}

	//微服务描述
	String getDescription();

	//额外固定环境/属性信息
	default Object getComponentContext() {
		return null;
	}

	//启动自定义定制初始化
	default void componentInit(){

	}
}
