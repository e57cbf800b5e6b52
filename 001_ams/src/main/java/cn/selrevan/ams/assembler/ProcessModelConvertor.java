/*
 * Converts between the ProcessModel view object and the WorkflowDesignInfo entity with an Orika
 * mapper that is built once, in a static block, to copy same-named properties in both directions.
 * dtoToEntity relies on that mapping alone, while entityToDto runs it first and then sets the key
 * fields by hand.
 */
package cn.selrevan.ams.assembler;

import cn.selrevan.ams.pojo.vo.ProcessModel;
import cn.selrevan.ams.repository.entity.WorkflowDesignInfo;
import cn.selrevan.ams.util.AmsDateUtils;

import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

import org.springframework.stereotype.Component;

@Component
public class ProcessModelConvertor {

	private static MapperFactory mapperFactory;

	static {
		mapperFactory = new DefaultMapperFactory.Builder().build();
		mapperFactory.classMap(ProcessModel.class,
				WorkflowDesignInfo.class).byDefault().register();
	}

	/**
	 * 将工作流设计相关的模型DTO转换为模型实体
	 */
	public WorkflowDesignInfo dtoToEntity(ProcessModel processModel) {
		return mapperFactory.getMapperFacade().map(processModel,
				WorkflowDesignInfo.class);
	}
	
	public ProcessModel entityToDto(WorkflowDesignInfo designInfo) {
		ProcessModel model=mapperFactory.getMapperFacade().map(designInfo, ProcessModel.class);
		
		// Id and version are turned into strings with toString, so the entity must carry a
		// non-null id and version or this throws NullPointerException.
		model.setId(designInfo.getId().toString());
		model.setKey(designInfo.getKey());
		model.setName(designInfo.getName());
		model.setVersion(designInfo.getVersion().toString());
		model.setDeploymentId(designInfo.getDeploymentId());
		model.setMetaInfo(designInfo.getMetaInfo());
		
		if(null!=designInfo.getResourceBytes()) {
			// Decoded with the platform default charset, because no charset is given.
			model.setResourceString(new String(designInfo.getResourceBytes()));
		}
		
		if(null!=designInfo.getLastUpdateTime()) {
			// Formatted with AmsDateUtils.getString18 only when present; otherwise the field keeps
			// whatever the mapper copied.
			model.setLastUpdateTime(AmsDateUtils.getString18(designInfo.getLastUpdateTime()));
		}
		return model;
	}

}
